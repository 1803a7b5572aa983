/*
 * Implements every wrapper method by writing one debug line under the AIADSDK tag and sending
 * nothing. AiadSdkWrapper.generateInstance picks it for builds that are neither staging nor
 * production release, so event calls can be traced in the log.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;
import android.util.Log;

public class EmptyAiadSdkWrapper implements IAiadSdkWrapper {

    @Override
    public void boot() {
        Log.d("AIADSDK", "#### AIAD boot(dry run)");
    }

    @Override
    public void firstBoot() {
        Log.d("AIADSDK", "#### AIAD (first)boot(dry run)");
    }

    @Override
    public void init(Context context) {
        Log.d("AIADSDK", "#### AIAD init(dry run)");
    }

    @Override
    public void login(long eventId, String memberId) {
        Log.d("AIADSDK", "#### AIAD login(dry run) eventId=" + eventId + " memberId=" + memberId);
    }

    @Override
    public void signUp(long eventId, String memberId) {
        // Logs the member ID but not the event ID, unlike login, spend and upgrade.
        Log.d("AIADSDK", "#### AIAD signUp(dry run), memberId=" + memberId);
    }

    @Override
    public void spend(long eventId, String memberId, double amount) {
        Log.d("AIADSDK", "#### AIAD spend(dry run) eventId=" + eventId + " memberId=" + memberId + " amount=" + amount);
    }

    @Override
    public void syncWithOlgId(String memberId) {
        // Unlike the production wrapper, this does not throw.
        Log.d("AIADSDK", "#### AIAD syncWithOlgId(dry run), memberId=" + memberId);
    }

    @Override
    public void upgrade(long eventId, String memberId) {
        Log.d("AIADSDK", "#### AIAD upgrade(dry run) eventId=" + eventId + " memberId=" + memberId);
    }

}
