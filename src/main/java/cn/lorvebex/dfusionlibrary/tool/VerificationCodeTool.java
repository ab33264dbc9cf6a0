package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码工具类
 */
public class VerificationCodeTool {

    /**
     * 短信服务地址，可用系统属性 medicalcamera.sms 指定
     */
    private static final String SMS_SERVER = System.getProperty("medicalcamera.sms", "https://sms.sample-host.example/");

    /**
     * 发送短信：POST {SMS_SERVER}send，JSON {"phone", "appId", "templateId", "params"}
     * 发送失败时由 HttpRequestHanderCallBack 默认的 onReqFailed 提示原因
     *
     * @param context    上下文
     * @param phone      手机号
     * @param params     模板参数，如 {序号, 验证码}
     * @param appId      短信应用 ID
     * @param templateId 短信模板 ID
     */
    public static void sendMessage(Context context, String phone, String[] params, String appId, String templateId) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("appId", appId);
        body.put("templateId", templateId);
        body.put("params", Arrays.asList(params));

        HttpRequest.sendPost(context, SMS_SERVER, "send", body, new HttpRequestHanderCallBack() {
        }, false);
    }
}
