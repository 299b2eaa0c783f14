package app.resources;

import android.content.Context;
import android.text.TextUtils;

import checks.AppContextChecks;

/**
 * Reads the google_app_id string resource, from packageOverride when non-empty, else from the
 * resolved package.
 */
public abstract class GoogleAppId {
    // The looked-up resource name is always "google_app_id"; appIdResourceName is not read.
    public static String getGoogleAppId(Context context, String appIdResourceName, String packageOverride) {
        AppContextChecks.checkContext(context);

        // Empty or null override falls back to getResourcePackage.
        return StringResources.findStringResource("google_app_id", context.getResources(), TextUtils.isEmpty(packageOverride) ? StringResources.getResourcePackage(context) : packageOverride);
    }
}
