package app.resources;

import android.content.Context;
import android.content.res.Resources;

import common.ResourceIds;

/**
 * Resolves the resource package name and looks up string resources by name at runtime.
 */
public abstract class StringResources {
    public static String getResourcePackage(Context context) {
        String resourcePackageName;
        try {
            // Look up the package that holds the app's resources.
            resourcePackageName = context.getResources()
                    .getResourcePackageName(ResourceIds.anchorResource);
        } catch (Resources.NotFoundException e) {
            // Fall back to the application's own package name.
            resourcePackageName = context.getPackageName();
        }
        return resourcePackageName;
    }

    /**
     * Returns null when the name is unknown (identifier 0) or the lookup throws, so callers must
     * handle null.
     */
    public static final String findStringResource(String stringResourceName, Resources resource, String packageName) {
        int resId = resource.getIdentifier(stringResourceName, "string", packageName);
        String responseString = null;
        if (resId != 0) {
            try {
                responseString = resource.getString(resId);
            } catch (Resources.NotFoundException e) {
                // No-op because responseString by default equals null.
            }
        }
        return responseString;
    }
}
