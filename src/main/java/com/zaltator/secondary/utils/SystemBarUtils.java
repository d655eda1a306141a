/*
 * Sets the status bar colour and icon style of an Activity's window. It can paint a solid colour,
 * or make the bar transparent with the content laid under it and a tinted view covering the bar.
 * Light mode and the overlay method both go through setStatusBarColor. The class keeps no
 * per-window state: the overlay view is found again on the decor view by its tag.
 */
package com.zaltator.secondary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：状态栏颜色与样式
 */
public class SystemBarUtils {
    private static final String TRANSLUCENT_VIEW_TAG = "system_bar_translucent_view";
    /**
     * Created eagerly, so getInstance needs no locking and always returns this one object.
     */
    private static final SystemBarUtils mInstance = new SystemBarUtils();

    private SystemBarUtils() {
    }

    public static SystemBarUtils getInstance() {
        return mInstance;
    }

    /**
     * White status bar with dark icons.
     */
    public void setStatusBarLightMode(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
        View decorView = activity.getWindow().getDecorView();
        // OR-ing keeps the flags already set and adds the one that makes the bar icons dark on the
        // white background.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Light icons, for a dark status bar colour.
     */
    public void setStatusBarDarkMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Only the icon flag is cleared; the bar colour is left as it was.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag would stop the window from drawing the colour, and the
        // system-bar-backgrounds flag is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public void addTranslucentView(Activity activity, float alpha) {
        addTranslucentView(activity, alpha, 0, 0, 0);
    }

    /**
     * Lays the content under a transparent status bar and covers the bar with a view of the
     * given colour at the given alpha (0 to 1).
     */
    public void addTranslucentView(Activity activity, float alpha, int red, int green, int blue) {
        setStatusBarColor(activity, Color.TRANSPARENT);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Reusing the tagged view means repeated calls only change its colour instead of stacking
        // views; a new view is as tall as the status bar height DisplayUtils gives.
        View translucentView = decorView.findViewWithTag(TRANSLUCENT_VIEW_TAG);
        if (translucentView == null) {
            translucentView = new View(activity);
            translucentView.setTag(TRANSLUCENT_VIEW_TAG);
            decorView.addView(translucentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getSystemStatusBarHeight(activity)));
        }
        // alpha is scaled to 0..255, e.g. 0.5 gives 127 after the cast truncates.
        translucentView.setBackgroundColor(Color.argb((int) (alpha * 255), red, green, blue));
    }
}
