/*
 * Base dialog that drops the system title bar in both constructors, so subclasses draw their own
 * header. Subclasses may call fullScreen to make the window cover the whole screen.
 */
package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: no system title, they draw their own.
 */
public class BaseDialog extends Dialog {
    public static final String TAG = "BaseDialog";

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any content is set; calling it in the constructor
        // makes sure a subclass's later setContentView comes after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The window is stretched to match the parent in both directions and the status bar is hidden;
     * subclasses call this when the dialog should cover the screen.
     */
    protected void fullScreen() {
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
