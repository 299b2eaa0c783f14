package checks;

import android.content.Context;

/**
 * Preconditions on the Context handed to the resource lookups.
 */
public final class AppContextChecks {
    private AppContextChecks() {}

    /**
     * Throws IllegalArgumentException only for null; any non-null Context passes.
     */
    public static void checkContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
    }
}
