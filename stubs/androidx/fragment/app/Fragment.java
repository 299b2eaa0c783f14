// Replacement for androidx.fragment.app.Fragment: an android.app.Fragment with the short names the app calls.
package androidx.fragment.app;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Each real lifecycle hook calls super and then its short form (p0 create, P0 view ready,
 * K0 resume, L0 save), which is empty here, so either form can be overridden.
 */
public class Fragment extends android.app.Fragment implements LifecycleOwner {
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p0(savedInstanceState);
    }

    /** Runs once the view from onCreateView exists, after onActivityCreated. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        P0(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        K0();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        L0(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public void p0(Bundle savedInstanceState) {
    }

    public void P0(Bundle savedInstanceState) {
    }

    public void K0() {
    }

    public void L0(Bundle outState) {
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /** getActivity. */
    public FragmentActivity k() {
        return (FragmentActivity) getActivity();
    }

    public FragmentActivity requireActivity() {
        FragmentActivity activity = k();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    /** requireActivity. */
    public FragmentActivity q1() {
        return requireActivity();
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

    /** getView. */
    public View U() {
        return getView();
    }

    public FragmentManager getParentFragmentManager() {
        return getFragmentManager();
    }

    /** The manager dialogs are shown with; this stand-in gives the host's, where the activity finds them too. */
    public FragmentManager q() {
        return getFragmentManager();
    }

    /** requestPermissions; the result arrives in onRequestPermissionsResult. */
    public void p1(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }
}
