/*
 * Manages the WebView cookie store through CookieManager for the .com and .co.jp sites. Before
 * Lollipop each write is wrapped in CookieSyncManager startSync and sync; from Lollipop on, flush
 * persists it. renewalCookie, called on logout, snapshots both sites' cookies, wipes the store and
 * writes back everything except the login cookies. setSecureId writes the secid cookie for both
 * sites.
 */
package com.galratix.android.lib.auth.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.android.lib.coresdk.utility.StringUtil;

public class CookieUtils {

	private CookieUtils() {
		throw new UnsupportedOperationException();
	}

	private static void setCookies(Context context, String cookies, String domain) {
		if (StringUtil.isEmpty(cookies)) {
			return;
		}

		// The input is a CookieManager.getCookie string such as "a=1; b=2", so each piece is one
		// name=value pair, written back on its own to the given domain.
		String[] list = cookies.split(";");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context).startSync();
		}

		CookieManager cookieManager = CookieManager.getInstance();
		for (String cookie : list) {
			// Login and session cookies are skipped so they do not survive the rebuild; contains
			// matches the name anywhere in the piece.
			if (
				cookie.contains("secid=") ||
				cookie.contains("althash=") ||
				cookie.contains("has_althash=") ||
				cookie.contains("INT_SESID=") ||
				cookie.contains("login_session_id=") ||
				cookie.contains("login_secure_id=")
			)  {
				continue;
			}

			cookieManager.setCookie(domain, cookie);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}

	public static String getComCookie() {
        return CookieManager.getInstance().getCookie("https://www.galratix.com");
	}

	public static String getCoJpCookie() {
        return CookieManager.getInstance().getCookie("https://www.dmm.co.jp");
	}

	public static void removeAllCookie(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context).startSync();
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
		}
	}

	/**
	 * Does work only before Lollipop; on newer versions it returns without touching the store.
	 */
	public static void removeExpiredCookie(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context).startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeExpiredCookie();
		    }
			CookieSyncManager.getInstance().sync();
		}
	}

	public static void renewalCookie(Context context) {
		removeExpiredCookie(context);

		// Both snapshots must be read before removeAllCookie; otherwise nothing would be left to
		// restore.
		String comCookie = getComCookie();
		String coJpCookie = getCoJpCookie();
		removeAllCookie(context);
		setCookies(context, comCookie, ".galratix.com");
		setCookies(context, coJpCookie, ".dmm.co.jp");
	}

	public static void setSecureId(Context context, String secureId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context).startSync();
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The same secure id goes to both sites as a secure cookie scoped to the whole domain.
		cookieManager.setCookie("https://www.galratix.com", String.format("secid=%s; domain=.galratix.com; secure", secureId));
		cookieManager.setCookie("https://www.dmm.co.jp", String.format("secid=%s; domain=.dmm.co.jp; secure", secureId));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}
}
