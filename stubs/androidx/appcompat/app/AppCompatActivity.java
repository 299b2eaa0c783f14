// Replacement for androidx.appcompat.app.AppCompatActivity: the app's activity base, a FragmentActivity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds no AppCompat features.
 */
public class AppCompatActivity extends FragmentActivity {
}
