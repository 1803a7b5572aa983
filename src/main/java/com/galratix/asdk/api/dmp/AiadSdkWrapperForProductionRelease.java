/*
 * Forwards each tracking event to the static AIADSDK API, with boot and first boot reading their
 * event ID lists from DmmSdk settings. Each forwarding method catches any Exception and prints its
 * stack trace, so SDK failures do not reach AiadSdkWrapper. The one exception is syncWithOlgId,
 * which throws UnsupportedOperationException.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;

import com.a_i_ad.AIADSDK;
import com.galratix.asdk.api.DmmSdk;

class AiadSdkWrapperForProductionRelease implements IAiadSdkWrapper {

    @Override
    public void boot() {
        try {
            AIADSDK.boot(DmmSdk.getSettings().getBootEventIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void firstBoot() {
        try {
            // Same AIADSDK.boot call as boot; only the ID list read from settings differs.
            AIADSDK.boot(DmmSdk.getSettings().getFirstBootEventIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        try {
            AIADSDK.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(long eventId, String memberId) {
        try {
            AIADSDK.login(eventId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void signUp(long eventId, String memberId) {
        try {
            AIADSDK.signUp(eventId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void spend(long eventId, String memberId, double amount) {
        try {
            AIADSDK.spend(eventId, memberId, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncWithOlgId(String memberId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void upgrade(long eventId, String memberId) {
        try {
            // Upgrade events are reported through AIADSDK.promote with the caller's event ID.
            AIADSDK.promote(eventId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
