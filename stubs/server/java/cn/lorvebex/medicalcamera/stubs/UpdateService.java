/*
 * Answers every request with HTTP 200 and JSON holding the current version code and name, whatever
 * the method or query; setLatest changes what later replies report.
 */
package cn.lorvebex.medicalcamera.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * 替身：应用商店的版本服务（VersionTool.version 的 GET version?appId=...，属性 medicalcamera.update）。
 * 应答启动时给定的最新版本 {"versionCode", "versionName"}；默认是 App 自己的版本，即没有更新。
 */
public class UpdateService implements HttpHandler {

    /** App 自己的版本（AndroidManifest） */
    static final int APP_VERSION_CODE = 202106240;
    static final String APP_VERSION_NAME = "0.4.12";

    private volatile int versionCode;
    private volatile String versionName;

    UpdateService(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /** 改报的最新版本（测试用） */
    public void setLatest(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("versionCode", versionCode);
        result.addProperty("versionName", versionName);
        Stubs.sendJson(exchange, 200, result);
    }
}
