// Replacement for androidx.activity.OnBackPressedCallback: an enabled flag and the back handler.
package androidx.activity;

/**
 * Not abstract, unlike AndroidX; an unhandled back does nothing.
 */
public class OnBackPressedCallback {
    private boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Called by the dispatcher. */
    public void handleOnBackPressed() {
    }
}
