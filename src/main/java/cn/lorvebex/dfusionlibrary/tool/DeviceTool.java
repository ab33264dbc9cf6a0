/*
 * Reports OS build strings and this app's version name, package name and last update date. The app
 * values come from getPackageInfo, which VersionTool also uses to read versionCode. getPackageInfo
 * returns null when the package lookup fails, and callers then fall back to an empty string.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Date;

/**
 * 设备与应用信息工具类
 */
public class DeviceTool {

    /**
     * Android 版本，如 "Android 11"
     */
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 系统版本（ROM 版本号）
     */
    public static String getOsVersion() {
        return Build.DISPLAY;
    }

    /**
     * 应用版本名称，取不到时为空串
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用最后更新日期（yyyy-MM-dd），取不到时为空串
     */
    public static String getAppUpdateDate(Context context) {
        PackageInfo info = getPackageInfo(context);
        // lastUpdateTime is in epoch milliseconds; DateTimeTool turns it into a yyyy-MM-dd date.
        return info == null ? "" : DateTimeTool.parseDateString(new Date(info.lastUpdateTime));
    }

    /**
     * 本应用的包信息，取不到时为 null
     */
    static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no optional data, only the basic package fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
