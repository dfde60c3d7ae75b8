/*
 * Every lookup goes through getId, which asks Resources.getIdentifier for the name under a
 * resource type (layout, id, string, style) in the app's own package.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package (0 when there is none).
 */
public class ResourceUtils {
    public static final String TAG = "ResourceUtils";

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static String getString(Context context, String name) {
        // A missing name makes getStringId return 0, and getString(0) throws
        // Resources.NotFoundException rather than returning null.
        return context.getString(getStringId(context, name));
    }
}
