/*
 * Reports a notch only on Android 9 or later, and only when the decor view's root insets exist and
 * carry a display cutout.
 */
package com.valrovan.sdk.callback;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏判断：Android 9 起看窗口是否带 DisplayCutout。
 */
public class NotchScreenUtil {
    public static boolean isNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the view is attached, so calling this too early
        // returns false.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
