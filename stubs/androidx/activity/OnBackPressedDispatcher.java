// Replacement for androidx.activity.OnBackPressedDispatcher: runs the newest enabled callback, else the default back.
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public class OnBackPressedDispatcher {
    private final Runnable defaultBack;
    private final ArrayList<LifecycleOwner> owners = new ArrayList<>();
    private final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable defaultBack) {
        this.defaultBack = defaultBack;
    }

    /**
     * Unlike AndroidX, added whatever the owner's lifecycle state.
     */
    public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
        owners.add(owner);
        callbacks.add(callback);
    }

    /** Callbacks whose owner was destroyed are dropped on the way. */
    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (owners.get(i).isDestroyed()) {
                owners.remove(i);
                callbacks.remove(i);
            } else if (callbacks.get(i).isEnabled()) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        defaultBack.run();
    }
}
