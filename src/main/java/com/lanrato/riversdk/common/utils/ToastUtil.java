/*
 * Looks the text up by resource name, so a missing name throws Resources.NotFoundException. Like
 * any Toast, it must be shown from a thread with a Looper, usually the main thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static final String TAG = "ToastUtil";

    /**
     * Shows the string resource with this name as a short toast.
     */
    public static void toastByResName(Context context, String resName) {
        Toast.makeText(context, ResourceUtils.getString(context, resName), Toast.LENGTH_SHORT).show();
    }
}
