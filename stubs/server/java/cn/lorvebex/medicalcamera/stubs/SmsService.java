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
        JsonObject sms = JsonParser.parseString(new String(Stubs.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        System.out.println("[短信] 手机号 " + sms.get("phone").getAsString() + "，应用 " + sms.get("appId").getAsString()
                + "，模板 " + sms.get("templateId").getAsString() + "，参数 " + sms.get("params"));
        Stubs.sendJson(exchange, 200, new JsonObject());
    }
}
