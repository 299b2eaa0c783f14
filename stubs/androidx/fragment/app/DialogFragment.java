// Replacement for androidx.fragment.app.DialogFragment: an android.app.DialogFragment with the short names the app calls.
package androidx.fragment.app;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Each real lifecycle hook calls super and then its short form (m0 attach, p0 create, F0 pause,
 * u0 destroy), which is empty here. A dismissed or cancelled dialog is removed from its manager
 * asynchronously, which pauses the fragment, so F0 also runs when the dialog closes.
 */
public class DialogFragment extends android.app.DialogFragment implements LifecycleOwner {
    private boolean destroyed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        m0(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p0(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return O1(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        F0();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        u0();
    }

    public void m0(Context context) {
    }

    public void p0(Bundle savedInstanceState) {
    }

    /** onCreateDialog; the default is the framework's plain dialog. */
    public Dialog O1(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void F0() {
    }

    public void u0() {
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /** show. */
    public void V1(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /** dismiss; a second call, or one after removal, does nothing. */
    public void K1() {
        if (isAdded()) dismiss();
    }

    /** getDialog. */
    public Dialog M1() {
        return getDialog();
    }

    /** getActivity. */
    public FragmentActivity k() {
        return (FragmentActivity) getActivity();
    }

    /** getContext. */
    public Context r() {
        return getContext();
    }

    /** getResources. */
    public Resources L() {
        return getResources();
    }

    /** getString. */
    public String S(int resId) {
        return getString(resId);
    }

    /** getArguments. */
    public Bundle p() {
        return getArguments();
    }

    /** setArguments. */
    public void x1(Bundle args) {
        setArguments(args);
    }

    /** startActivity. */
    public void D1(Intent intent) {
        startActivity(intent);
    }
}
