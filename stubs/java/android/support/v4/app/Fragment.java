// Stand-in for the support library's Fragment: the platform Fragment (deprecated but present), whose
// getters (getContext, isHidden, isResumed, startActivityForResult ...) are the ones the code calls.
package android.support.v4.app;

import android.content.Intent;

public class Fragment extends android.app.Fragment {

    /**
     * As with the support library, a result comes back through the host activity's
     * onActivityResult (the platform would hand it to the fragment alone).
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike support Fragment, requestCode passes unencoded.
        getActivity().startActivityForResult(intent, requestCode);
    }
}
