package common;

import com.norvefen.intervaltimer.R;

/**
 * Resource ids shared by the helper library.
 */
public final class ResourceIds {
    // Any resource of the app's own package; its package name is the resource package.
    public static final int anchorResource = R.string.app_name;

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ResourceIds() {}
}
