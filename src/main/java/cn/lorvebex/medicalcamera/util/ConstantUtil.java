/*
 * Holds process-wide static state that other classes read directly: a close flag, the signed-in
 * user and a lazily built device-info map.
 */
package cn.lorvebex.medicalcamera.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.medicalcamera.model.RegisterUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量工具类
 */

public class ConstantUtil {
    /**
     * This is a public mutable flag with no synchronisation, so readers see whatever was last
     * assigned.
     */
    public static boolean thisActivityClose = false;
    /**
     * Must be assigned before HttpUtil.historyDelete's patch path runs, since that path reads oid,
     * name and organisation fields from it.
     */
    public static RegisterUser user;
    private static Map<String,Object> device;

    /**
     * 获取设备信息
     */
    public static Map<String,Object> device(Context context){
        // Built once on the first call and then cached. Later calls ignore their context argument
        // and return the same map instance.
        if (device==null){
            device = new HashMap<>();
            device.put("device_os",DeviceTool.getAndroidVersion()+" + "+DeviceTool.getOsVersion());
            device.put("app_version", DeviceTool.getAppVersionName(context));
        }
        return device;
    }
}
