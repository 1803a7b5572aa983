/*
 * Sends the tracking events for Unity production builds through AIADSDK. Most methods catch and
 * print any Exception, but two methods behave differently. init has no try block, so failures
 * reach the caller. spend throws UnsupportedOperationException. OLGID linking is sent as an
 * AIADSDK.signUp event under a fixed event ID, whereas login, sign-up and upgrade use the IDs
 * passed in from AiadSdkWrapper's settings lists.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;

import com.a_i_ad.AIADSDK;
import com.galratix.asdk.api.DmmSdk;

/**
 * AI'S AD Platformタグ設置仕様に基づいて各種イベントの送信を行うクラス。<br>
 * <br>
 * <code>boot()</code><br>
 * <code>firstBoot()</code><br>
 * <code>init(Context context)</code><br>
 * <code>login(String memberId)</code><br>
 * <code>signUp(String memberId)</code><br>
 * <code>syncWithOlgId(String memeberId)</code><br>
 * <code>upgrade(String memberId)</code><br>
 * のみ利用可能です。
 */
public final class AiadSdkWrapperUnity implements IAiadSdkWrapper {

    // OLGID連携イベントID
    private static final long SYNC_WITH_OLGID_EVENT_ID = 1164L;

    /**
     * アプリ起動イベント。
     */
    @Override
    public void boot() {
        try {
            AIADSDK.boot(DmmSdk.getSettings().getBootEventIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初回起動イベント。
     */
    @Override
    public void firstBoot() {
        try {
            // First boot uses AIADSDK.boot as well, with the first-boot ID list from settings.
            AIADSDK.boot(DmmSdk.getSettings().getFirstBootEventIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初期化。
     * 
     * @param context Context
     */
    @Override
    public void init(Context context) {
        // This call has no try block, so an exception from AIADSDK.init propagates through
        // AiadSdkWrapper.init to its caller.
        AIADSDK.init(context);
    }

    /**
     * ログインイベント。
     * 
     * @param memberId メンバーID相当
     */
    @Override
    public void login(long eventId, String memberId) {
        try {
            AIADSDK.login(eventId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新規登録イベント。
     * 
     * @param memberId メンバーID相当
     */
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
        // AiadSdkWrapper.spend reaches this for every event ID, including the two common spend
        // IDs, so it throws on the first call.
        throw new UnsupportedOperationException();
    }

    /**
     * OLGID連携イベント。
     * 
     * @param memberId メンバーID相当
     */
    @Override
    public void syncWithOlgId(String memberId) {
        try {
            // OLGID linking reuses AIADSDK.signUp with the fixed SYNC_WITH_OLGID_EVENT_ID and does
            // not read any settings list.
            AIADSDK.signUp(SYNC_WITH_OLGID_EVENT_ID, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * アップグレードイベント。
     * 
     * @param memberId メンバーID相当
     */
    @Override
    public void upgrade(long eventId, String memberId) {
        try {
            // Upgrade is reported through AIADSDK.promote with the caller's event ID.
            AIADSDK.promote(eventId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
