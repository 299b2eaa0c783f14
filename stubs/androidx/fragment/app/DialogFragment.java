// Replacement for androidx.fragment.app.DialogFragment: an android.app.DialogFragment that tells when it is destroyed and ignores a second dismiss.
package androidx.fragment.app;

import androidx.lifecycle.LifecycleOwner;

public class DialogFragment extends android.app.DialogFragment implements LifecycleOwner {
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

    /** A second call, or one after removal, does nothing. */
    @Override
    public void dismiss() {
        if (isAdded()) super.dismiss();
    }
}
