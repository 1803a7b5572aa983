/*
 * Static facade for AI'S AD tracking events that forwards every call to one IAiadSdkWrapper
 * instance chosen by build type. init must run before any event method, because the event methods
 * use the instance without a null check. Except for spend, each event method first checks
 * isSetAiadEventId and does nothing when it is false. The login, sign-up, upgrade and spend
 * methods read event ID lists from settings and call the delegate once per ID.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.util.Util;

import java.util.List;

/**
 * aiadsdkのwrapperクラス。
 */
public final class AiadSdkWrapper {

    /**
     * Null until init or generateInstance runs, and null again after clearInstance. Every event
     * method dereferences it directly.
     */
    private static IAiadSdkWrapper sAiadSdkWrapperInstance;

    /** ブラウザゲーム共通の消費イベントID */
    private static final long BROWSER_COMMON_SPEND_ID = 984L;

    /** ゲームストア共通の消費イベントID */
    private static final long GAME_STORE_COMMON_SPEND_ID = 1474L;

    /**
     * アプリ起動イベント。
     */
    public static void boot() {
        // boot and firstBoot are skipped when no AIAD event ID is configured; the delegate then
        // reads the boot ID lists itself.
        if (DmmSdk.getSettings().isSetAiadEventId()) {
            sAiadSdkWrapperInstance.boot();
        }
    }

    /**
     * インスタンスをクリアします。
     */
    public static void clearInstance() {
        sAiadSdkWrapperInstance = null;
    }

    /**
     * 初回起動イベント。
     */
    public static void firstBoot() {
        if (DmmSdk.getSettings().isSetAiadEventId()) {
            sAiadSdkWrapperInstance.firstBoot();
        }
    }
    
    /**
     * ラッパーのインスタンスを生成します。
     */
    public static void generateInstance() {
        // Staging is checked first and gets the production wrapper, so it sends real events.
        // Production release gets the Unity or production wrapper. Any other build gets
        // EmptyAiadSdkWrapper, which only logs.
        if (Util.isStaging()) {
            sAiadSdkWrapperInstance = new AiadSdkWrapperForProductionRelease();
        } else if (Util.isProductionRelease()) {
            if (Util.isUnitySdk()) {
                sAiadSdkWrapperInstance = new AiadSdkWrapperUnity();
            } else {
                sAiadSdkWrapperInstance = new AiadSdkWrapperForProductionRelease();
            }
        } else {
            sAiadSdkWrapperInstance = new EmptyAiadSdkWrapper();
        }
    }

    /**
     * 初期化。
     * 
     * @param context Context
     */
    public static void init(Context context) {
        // The delegate is created lazily, so calling init after clearInstance builds a new one for
        // the current build type.
        if (sAiadSdkWrapperInstance == null) {
            generateInstance();
        }
        sAiadSdkWrapperInstance.init(context);
    }

    /**
     * ログインイベント。
     * 
     * @param memberId メンバーID
     */
    public static void login(String memberId) {
        if (!DmmSdk.getSettings().isSetAiadEventId()) {
            return;
        }
        List<Long> eventIds = DmmSdk.getSettings().getLoginEventIds();
        // One delegate call per configured login ID; an empty list sends nothing.
        for (long eventId : eventIds) {
            sAiadSdkWrapperInstance.login(eventId, memberId);
        }
    }

    /**
     * 新規登録イベント。
     * 
     * @param memberId メンバーID
     */
    public static void signUp(String memberId) {
        if (!DmmSdk.getSettings().isSetAiadEventId()) {
            return;
        }
        List<Long> eventIds = DmmSdk.getSettings().getSignUpEventIds();
        for (long eventId : eventIds) {
            sAiadSdkWrapperInstance.signUp(eventId, memberId);
        }
    }

    /**
     * 決済完了イベント。
     * @param amount 消費額
     */
    public static void spend(double amount) {
        // spend has no isSetAiadEventId guard, and the member ID comes from the stored user ID
        // rather than from a parameter.
        String memeberId = DmmSdkCore.getSettings().getUserId();
        List<Long> eventIds = DmmSdk.getSettings().getSpendEventIds();
        for (long eventId : eventIds) {
            sAiadSdkWrapperInstance.spend(eventId, memeberId, amount);
        }
        // After the configured IDs, the same amount is always sent again under both common spend
        // IDs. With two configured IDs, the delegate receives four calls.
        // AiadSdkWrapperUnity.spend throws UnsupportedOperationException, so with that delegate
        // the first call ends this method.
        sAiadSdkWrapperInstance.spend(GAME_STORE_COMMON_SPEND_ID, memeberId, amount);
        sAiadSdkWrapperInstance.spend(BROWSER_COMMON_SPEND_ID, memeberId, amount);
    }

    /**
     * OLGID連携イベント。
     * 
     * @param memberId メンバーID相当
     */
    public static void syncWithOlgId(String memberId) {
        if (!DmmSdk.getSettings().isSetAiadEventId()) {
            return;
        }
        // No event ID list is passed; the delegate chooses the event. The production wrapper
        // throws UnsupportedOperationException here.
        sAiadSdkWrapperInstance.syncWithOlgId(memberId);
    }

    /**
     * アップグレードイベント。
     * 
     * @param memberId メンバーID相当
     */
    public static void upgrade(String memberId) {
        if (!DmmSdk.getSettings().isSetAiadEventId()) {
            return;
        }
        List<Long> eventIds = DmmSdk.getSettings().getUpgradeEventIds();
        for (long eventId : eventIds) {
            sAiadSdkWrapperInstance.upgrade(eventId, memberId);
        }
    }
}
