/*
 * Stand-in for androidx.fragment (not served here): this class hands on to android.app.Fragment
 * through the platform fragment manager. It holds only the members the SDK's host uses.
 */
package androidx.fragment.app;

/**
 * A fragment manager over an activity's platform fragment manager.
 */
@SuppressWarnings("deprecation")
public class FragmentManager {

    private final android.app.FragmentManager mPlatformManager;

    FragmentManager(android.app.FragmentManager platformManager) {
        mPlatformManager = platformManager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mPlatformManager, mPlatformManager.beginTransaction());
    }
}
