/*
 * Prepends app and device details to a WebView's user agent. overrideUserAgent reads the version
 * name from PackageManager and takes a short app name from trimPackageName. It adds the Android
 * release, default locale and model in a parenthesised group, ahead of the WebView's existing
 * string.
 */
package com.galratix.android.lib.auth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.galratix.android.lib.coresdk.utility.L;

import java.util.Locale;

/**
 * WebViewのUA設定などの共通処理
 */
public final class NetworkUtils {

	private NetworkUtils() {
		throw new UnsupportedOperationException();
	}

	/**
	 * パッケージ名の不要な文字列削除 com.galratix. ～ → ～
	 *
	 * @param info パッケージ
	 * @return パッケージ名
	 */
	private static String trimPackageName(PackageInfo info) {
		// For example, "com.galratix.app.books" becomes "app.books" and then "books".
		String packageName = info.packageName;

		if (packageName.startsWith("com.galratix.")) {
			packageName = packageName.replace("com.galratix.", "");
		}
		if (packageName.startsWith("app.")) {
			packageName = packageName.replace("app.", "");
		}

		return packageName;
	}

	/**
	 * UA書き換え
	 * 渡されたWebViewのuser-agentに追加する
	 * %アプリ名% % バージョン% % 端末、OS情報% WebのUA
	 *
	 * @param webView webView設定
	 * @param context コンテキスト
	 * @return 設定済のWebView
	 */
	public static WebView overrideUserAgent(WebView webView, Context context) {
		// Each part stays 不明 if the package lookup throws, so a user agent is still built.
		String packageName = "不明";
		String versionName = "不明";
		String androidVersion = "不明";
		String locale = "不明";
		String model = "不明";

		String format = "(ANDROID; %s; %s; %s)";

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = info.versionName;

			// If this lookup throws, versionName is already set but the name and device fields
			// stay 不明.
			packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			packageName = trimPackageName(info);

			androidVersion = Build.VERSION.RELEASE;
			locale = Locale.getDefault().toString();
			model = Build.MODEL;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The result is, for example, "books 1.2 (ANDROID; 13; ja_JP; Pixel) " followed by the
		// current UA. Because the current string is kept at the end, a second call on the same
		// WebView adds a second prefix.
		String ua = packageName + " " + versionName + " "
			+ String.format(format, androidVersion, locale, model) + " " + webView.getSettings().getUserAgentString();

		webView.getSettings().setUserAgentString(ua);
		L.d("override User-Agent:" + ua);
		return webView;
	}
}
