/*
 * Stand-in for androidx.fragment (not served here): this class hands on to android.app.Fragment.
 * It holds only the members that the SDK's fragments call or override.
 */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose work is done by a platform fragment ({@link PlatformFragment}) that this one
 * owns: the framework drives the platform fragment, which forwards each lifecycle callback to its
 * owner. The accessors read the platform fragment.
 */
public class Fragment {

    private final PlatformFragment mPlatformFragment;

    public Fragment() {
        mPlatformFragment = new PlatformFragment();
        mPlatformFragment.mOwner = this;
    }

    /** The platform fragment that a transaction adds in place of this one. */
    PlatformFragment getPlatformFragment() {
        return mPlatformFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * @return the activity the fragment is attached to, or null when it is not attached
     */
    public final FragmentActivity getActivity() {
        return (FragmentActivity) mPlatformFragment.getActivity();
    }

    public View getView() {
        return mPlatformFragment.getView();
    }

    public final String getString(int resId) {
        return mPlatformFragment.getString(resId);
    }

    public void setRetainInstance(boolean retain) {
        mPlatformFragment.setRetainInstance(retain);
    }

    /**
     * The platform fragment that the framework drives. Public, static and with a public no-arg
     * constructor, as the framework requires. One that the framework re-creates from saved state
     * has no owner and does nothing.
     */
    @SuppressWarnings("deprecation")
    public static class PlatformFragment extends android.app.Fragment {

        private Fragment mOwner;

        public PlatformFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mOwner != null) {
                mOwner.onCreate(savedInstanceState);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (mOwner != null) {
                return mOwner.onCreateView(inflater, container, savedInstanceState);
            }
            return null;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mOwner != null) {
                mOwner.onActivityCreated(savedInstanceState);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (mOwner != null) {
                mOwner.onStart();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mOwner != null) {
                mOwner.onResume();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mOwner != null) {
                mOwner.onDestroy();
            }
        }
    }
}
