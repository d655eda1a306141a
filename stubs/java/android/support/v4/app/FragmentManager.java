// Stand-in for the support library's FragmentManager: wraps the platform FragmentManager of an
// Activity, e.g. new FragmentManager(activity.getFragmentManager()).
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mPlatform;

    public FragmentManager(android.app.FragmentManager platform) {
        mPlatform = platform;
    }
}
