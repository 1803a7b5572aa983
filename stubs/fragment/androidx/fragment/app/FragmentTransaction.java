/*
 * Stand-in for androidx.fragment (not served here): this class hands on to android.app.Fragment
 * through a platform fragment transaction. It holds only the members the SDK's host uses.
 */
package androidx.fragment.app;

/**
 * A transaction over a platform fragment transaction: each stand-in fragment is added as its
 * platform fragment.
 */
@SuppressWarnings("deprecation")
public class FragmentTransaction {

    private final android.app.FragmentManager mPlatformManager;
    private final android.app.FragmentTransaction mPlatformTransaction;

    FragmentTransaction(android.app.FragmentManager platformManager,
            android.app.FragmentTransaction platformTransaction) {
        mPlatformManager = platformManager;
        mPlatformTransaction = platformTransaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mPlatformTransaction.add(containerViewId, fragment.getPlatformFragment());
        return this;
    }

    public int commit() {
        return mPlatformTransaction.commit();
    }

    /**
     * Commits and runs the transaction at once (commit then executePendingTransactions, which
     * the platform has on every API level).
     */
    public void commitNow() {
        mPlatformTransaction.commit();
        mPlatformManager.executePendingTransactions();
    }
}
