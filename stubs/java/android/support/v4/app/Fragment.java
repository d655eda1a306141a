// Stand-in for the support library's Fragment: the platform Fragment (deprecated but present), whose
// getters (getContext, isHidden, isResumed, startActivityForResult ...) are the ones the code calls.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
