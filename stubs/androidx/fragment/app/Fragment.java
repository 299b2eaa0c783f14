// Replacement for androidx.fragment.app.Fragment: an android.app.Fragment with the support names the app calls.
package androidx.fragment.app;

import android.app.FragmentManager;

import androidx.lifecycle.LifecycleOwner;

public class Fragment extends android.app.Fragment implements LifecycleOwner {
    private boolean destroyed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public FragmentActivity requireActivity() {
        FragmentActivity activity = (FragmentActivity) getActivity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    /** The manager dialogs are shown with; this stand-in gives the host's, where the activity finds them too. */
    public FragmentManager getParentFragmentManager() {
        return getFragmentManager();
    }
}
