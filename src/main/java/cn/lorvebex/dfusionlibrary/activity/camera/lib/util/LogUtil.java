/*
 * Logs camera messages at info or error level under one shared tag.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.util;

import android.util.Log;

/**
 * 相机日志
 */
public class LogUtil {

    private static final String TAG = "JCameraView";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
