package com.galratix.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.galratix.android.lib.auth.preference.TokenPreference;
import com.galratix.asdk.core.anystore.fragment.UpdateAppFragment;
import com.galratix.asdk.core.store.DmmRequestHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the Robolectric tests: the stand-in server of stubs/ on its loopback port, a fresh
 * application per test (the SDK's process-wide singletons are dropped), and a way to wait for
 * callbacks that background threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected Application app;
    protected StandInServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        for (String[] singleton : new String[][] {
                {"com.galratix.asdk.core.anystore.auth.AuthAgent", "sInstance"},
                {"com.galratix.asdk.core.anystore.auth.AuthBridge", "instance"},
                {"com.galratix.asdk.core.anystore.auth.GamesAuthAgent", "sInstance"},
                {"com.galratix.asdk.core.anystore.download.DownloadClient", "INSTANCE"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        RequestQueue queue = DmmRequestHolder.getRequestQueue();
        if (queue != null) {
            queue.stop();
            Field field = DmmRequestHolder.class.getDeclaredField("sRequestQueue");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Unix time in seconds. */
    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Sets the stored login token's expiry (unix seconds) and, when given, its refresh token. */
    protected void storeToken(long expire, String refreshToken) {
        TokenPreference preference = new TokenPreference(app);
        preference.load();
        preference.tokenExpire = (int) expire;
        if (refreshToken != null) {
            preference.refreshToken = refreshToken;
        }
        preference.save();
    }

    /** Installs the package at version code 108, as the device of the sample host has it. */
    protected void installAt108(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 108;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A game's FragmentActivity that shows UpdateAppFragment in a container. */
    protected static ActivityController<FragmentActivity> hostUpdateScreen() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), UpdateAppFragment.newInstance()).commitNow();
        return controller;
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
