/*
 * Asks a remote service for the latest version and offers to open the store listing. version sends
 * a GET with the appId. On success it parses the reply with JsonTool and compares versionCode with
 * the installed code from DeviceTool.getPackageInfo. Only when the reply is newer and the Activity
 * is not finishing does it show a two-button dialog, whose confirm button calls gotoAppStore.
 * onReqFailed is overridden to print the message only.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新工具类
 */
public class VersionTool {

    /**
     * 更新服务地址，可用系统属性 medicalcamera.update 指定
     */
    private static final String UPDATE_SERVER = System.getProperty("medicalcamera.update", "https://update.sample-host.example/");

    /**
     * 检查新版本：GET {UPDATE_SERVER}version?appId=...，应答 {"versionCode": 整数, "versionName": "..."}
     * 比安装的 versionCode 新时提示前往应用商店更新；请求失败时不提示
     *
     * @param activity 当前页面
     * @param appId    应用商店中的应用 ID
     */
    public static void version(final Activity activity, String appId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);

        HttpRequest.sendGet(activity, UPDATE_SERVER, "version", params, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                JSONObject json = JsonTool.toJson(result);
                // A malformed or empty reply gives a null json and a latest of 0, which is not
                // above any installed code of 0 or more, so no dialog appears.
                int latest = JsonTool.getInt(json, "versionCode");
                // isFinishing stops a dialog from being attached to an Activity that is closing
                // when the asynchronous reply arrives.
                if (latest <= getVersionCode(activity) || activity.isFinishing())
                    return;

                String name = JsonTool.getString(json, "versionName");
                // The versionName is added only when present, e.g. "发现新版本 2.1，…" or, without a
                // name, "发现新版本，…".
                AlertDialog.showDialog(activity, "发现新版本" + (name == null ? "" : " " + name) + "，是否前往应用商店更新？",
                        "去更新", new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick() {
                                gotoAppStore(activity);
                            }
                        }, "以后再说");
            }

            @Override
            public void onReqFailed(Context context, String message) {
                // 检查更新失败不打扰用户
                System.out.println("检查更新失败：" + message);
            }
        }, false);
    }

    /**
     * 打开应用商店中本应用的页面
     */
    public static void gotoAppStore(Context context) {
        // The market: URI is handled by whichever installed app claims it; if none does,
        // startActivity throws ActivityNotFoundException and a toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK is required when context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastDialog.show(context, "没有找到应用商店");
        }
    }

    /**
     * 安装的版本号
     */
    private static int getVersionCode(Context context) {
        PackageInfo info = DeviceTool.getPackageInfo(context);
        // Returns 0 when the package lookup fails, so any positive remote code then counts as
        // newer.
        return info == null ? 0 : info.versionCode;
    }
}
