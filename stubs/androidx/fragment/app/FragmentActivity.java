// Replacement for androidx.fragment.app.FragmentActivity: an android.app.Activity with the support names the app calls.
package androidx.fragment.app;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public class FragmentActivity extends Activity implements LifecycleOwner {
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(this::defaultBack);

    public FragmentManager getSupportFragmentManager() {
        // This gives the platform manager, not the library's FragmentManager type.
        return getFragmentManager();
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    /** Back goes to the newest enabled callback first; without one the activity's own back runs. */
    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    private void defaultBack() {
        super.onBackPressed();
    }
}
