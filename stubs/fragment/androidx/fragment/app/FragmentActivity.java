/*
 * Stand-in for androidx.fragment (not served here): this class hands on to android.app.Fragment
 * through the platform fragment manager. It holds only the members the SDK and its host use.
 */
package androidx.fragment.app;

import android.app.Activity;

/**
 * An activity that hosts stand-in fragments.
 */
public class FragmentActivity extends Activity {

    /**
     * @return a fragment manager over this activity's platform fragment manager
     */
    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
