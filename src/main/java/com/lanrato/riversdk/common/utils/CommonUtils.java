/*
 * Small shared helpers: an activity liveness test, a guarded dialog dismiss, the current time as
 * text and a plain-text clipboard copy.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CommonUtils {
    public static final String TAG = "CommonUtils";

    /**
     * True while the activity can still show windows: not finishing and not destroyed.
     */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Dismisses a showing dialog unless the activity that owns its window is gone.
     */
    public static void dismissWithCheck(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        // A dialog with no owner activity set is dismissed anyway; one whose owner is finishing or
        // destroyed is left showing.
        if (owner == null || isValidActivity(owner)) {
            dialog.dismiss();
        }
    }

    public static String getSystemTimeMillis() {
        // Milliseconds since the epoch, as decimal digits.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void copy2Clipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with the text, under the label "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
