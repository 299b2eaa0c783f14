/*
 * Checks under Robolectric that GoogleAppId reads the app's google_app_id string from the app's
 * own package or from a named override package, refuses a null context, and that StringResources
 * gives null for an unknown name and names the app's own package as the resource package.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAppIdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The value each lookup should match, read directly from the app's resources.
     */
    private final String appId = context.getString(com.norvefen.intervaltimer.R.string.google_app_id);

    @Test
    public void readsTheAppsIdFromItsOwnPackageOrTheOverride() {
        assertEquals(appId, GoogleAppId.getGoogleAppId(context, "ignored", null));
        assertEquals(appId, GoogleAppId.getGoogleAppId(context, "ignored", "com.norvefen.intervaltimer"));
        // An override naming a package that is not installed gives null rather than falling back
        // to the app's own id.
        assertNull(GoogleAppId.getGoogleAppId(context, "ignored", "no.such.pkg"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesANullContext() {
        GoogleAppId.getGoogleAppId(null, "google_app_id", null);
    }

    @Test
    public void unknownNamesGiveNullAndThePackageComesFromTheResources() {
        assertNull(StringResources.findStringResource("no_such_string", context.getResources(), context.getPackageName()));
        assertEquals("com.norvefen.intervaltimer", StringResources.getResourcePackage(context));
    }
}
