package cn.lorvebex.medicalcamera.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 替身：短信服务（VerificationCodeTool.sendMessage 的 POST send，属性 medicalcamera.sms）。
 * 不发短信，把收到的每条（手机号、应用、模板、参数）打印到标准输出，试用的人从这里读验证码。
 */
public class SmsService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/sms/send")) {
            Stubs.sendJson(exchange, 404, new JsonObject());
            return;
        }
        JsonObject sms = JsonParser.parseString(new String(Stubs.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        System.out.println("[短信] 手机号 " + text(sms, "phone") + "，应用 " + text(sms, "appId") + "，模板 " + text(sms, "templateId")
                + "，参数 " + sms.get("params"));
        Stubs.sendJson(exchange, 200, new JsonObject());
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : String.valueOf(object.get(key));
    }
}
