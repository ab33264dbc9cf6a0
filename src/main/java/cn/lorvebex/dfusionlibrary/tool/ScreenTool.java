/*
 * Returns the pixel width and height from the context's display metrics, read fresh on every call
 * with nothing cached.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class ScreenTool {

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
