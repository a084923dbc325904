/*
 * Moves views below the status bar by adding the system status-bar height to their top margin. The
 * height is read once, from the first context passed in, and kept in a shared singleton.
 */
package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配状态栏/刘海屏
 */
public class UIMatchTools {
    private static UIMatchTools sInstance;
    private final int statusBarHeight;

    private UIMatchTools(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform dimension is missing, the height is 0 and margins stay as they are.
        statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static UIMatchTools getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UIMatchTools(context);
        }
        return sInstance;
    }

    /**
     * 把view移到状态栏（刘海）下方
     */
    public void setNotachMargins(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The height is added to the existing margin, so calling this twice on one view shifts it
        // twice. The view's layout params must be margin params, or the cast throws.
        params.topMargin += statusBarHeight;
        view.setLayoutParams(params);
    }
}
