/*
 * Checks and requests runtime permissions for an Activity. requestDenied collects the permissions
 * not yet granted and, if there are any, requests exactly those under one request code. It returns
 * whether anything was missing. The request is asynchronous, so the user's answer arrives later in
 * the Activity's onRequestPermissionsResult, and the boolean reflects only the state before the
 * prompt. disabledSDKOrHasDeniedPermission checks that storage is mounted before checking
 * permissions, so no prompt appears when storage is unavailable.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class PermissionTool {

    /**
     * 申请权限的请求码
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x1001;

    /**
     * 应用需要的危险权限：读写存储、相机、录音
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * 存储权限（打开相册需要）
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 检查应用需要的权限，申请其中还没有授予的
     */
    public static void checkAndRequestPermissions(Activity activity) {
        requestDenied(activity, PERMISSIONS);
    }

    /**
     * 存储卡不可用或存储权限被拒绝时不能打开相册：提示用户（权限被拒绝时再次申请）并返回 true
     */
    public static boolean disabledSDKOrHasDeniedPermission(Activity activity) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastDialog.show(activity, "存储卡不可用，无法打开相册");
            return true;
        }

        if (requestDenied(activity, STORAGE_PERMISSIONS)) {
            ToastDialog.show(activity, "请开启读写权限后再打开相册");
            return true;
        }

        return false;
    }

    /**
     * 申请尚未授予的权限
     *
     * @return 是否有未授予的权限
     */
    private static boolean requestDenied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so ones already granted are not requested
            // again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }

        if (denied.isEmpty())
            return false;

        // The request code 0x1001 lets the Activity's result callback recognise this request.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return true;
    }
}
