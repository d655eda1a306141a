/*
 * Gives screen sizes in pixels, converts dp to pixels, and reads the status bar height and the
 * device's Android ID. Every method reads through UIUtils.getContext except the status bar height,
 * which uses the context it is given.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 描述：屏幕尺寸与单位换算
 */
public class DisplayUtils {

    public static int dp2Px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * UIUtils.getDensity() + 0.5f);
    }

    public static int getDisplayWidth() {
        return UIUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return UIUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full screen height, system bars included.
     */
    public static int getDisplayRealHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars, unlike the metrics behind getDisplayHeight, which
        // can leave them out.
        getDefDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * @return height and width in pixels, e.g. "1920*1080"
     */
    public static String getDisplayHw() {
        return getDisplayHeight() + "*" + getDisplayWidth();
    }

    public static Display getDefDisplay() {
        WindowManager wm = (WindowManager) UIUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static int getSystemStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such resource.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getDeviceId() {
        return "" + Settings.Secure.getString(UIUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
