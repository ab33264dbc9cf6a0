package cn.lorvebex.medicalcamera.stubs;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 本机替身服务的入口：在 127.0.0.1 的一个端口上同时提供诊所服务器（/v1/）、人脸分析服务（/face/v1/）、
 * 短信服务（/sms/）和版本更新服务（/update/），并把 App 的地址设置（系统属性）指向它们。
 */
public class Stubs {

    /** 版本服务报告的最新版本号（整数）和版本名，未给出时读这两个系统属性，再没有就是 App 自己的版本 */
    private static final String PROPERTY_VERSION_CODE = "medicalcamera.stubs.versionCode";
    private static final String PROPERTY_VERSION_NAME = "medicalcamera.stubs.versionName";

    private final HttpServer server;
    private final String baseUrl;
    private final UpdateService update;

    private Stubs(int port, int versionCode, String versionName) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        update = new UpdateService(versionCode, versionName);
        server.createContext("/v1/", new ClinicServer(getServerUrl()));
        server.createContext("/face/v1/", new FaceService());
        server.createContext("/sms/", new SmsService());
        server.createContext("/update/", update);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stubs");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** 启动全部替身，port 为 0 时用空闲端口；最新版本取系统属性 medicalcamera.stubs.versionCode / versionName */
    public static Stubs start(int port) throws IOException {
        return start(port, Integer.parseInt(System.getProperty(PROPERTY_VERSION_CODE, String.valueOf(UpdateService.APP_VERSION_CODE))),
                System.getProperty(PROPERTY_VERSION_NAME, UpdateService.APP_VERSION_NAME));
    }

    /** 启动全部替身，版本服务报告最新版本 versionCode / versionName */
    public static Stubs start(int port, int versionCode, String versionName) throws IOException {
        return new Stubs(port, versionCode, versionName);
    }

    /** 如 http://127.0.0.1:8080/v1/ */
    public String getServerUrl() {
        return baseUrl + "v1/";
    }

    public String getFaceUrl() {
        return baseUrl + "face/v1/";
    }

    public String getSmsUrl() {
        return baseUrl + "sms/";
    }

    public String getUpdateUrl() {
        return baseUrl + "update/";
    }

    public UpdateService getUpdate() {
        return update;
    }

    /** 设置 App 读取的地址属性，使其请求本机替身 */
    public Stubs setSystemProperties() {
        System.setProperty("medicalcamera.server", getServerUrl());
        System.setProperty("medicalcamera.face", getFaceUrl());
        System.setProperty("medicalcamera.sms", getSmsUrl());
        System.setProperty("medicalcamera.update", getUpdateUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** 用法：Stubs [端口，默认 0] [最新版本号 版本名]；启动后打印各地址，直到进程结束 */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Stubs stubs = args.length > 2 ? start(port, Integer.parseInt(args[1]), args[2]) : start(port);
        System.out.println("-Dmedicalcamera.server=" + stubs.getServerUrl());
        System.out.println("-Dmedicalcamera.face=" + stubs.getFaceUrl());
        System.out.println("-Dmedicalcamera.sms=" + stubs.getSmsUrl());
        System.out.println("-Dmedicalcamera.update=" + stubs.getUpdateUrl());
        System.out.println("latest version: " + stubs.getUpdate().getVersionCode() + " " + stubs.getUpdate().getVersionName());
    }

    // ---------------------------- 各替身共用的小工具 ----------------------------

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 查询串的参数（已解码） */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** multipart/form-data 的一个部分 */
    static class Part {
        String name;
        String fileName;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** 按出现顺序拆分 multipart/form-data 请求体，分隔符取自请求体第一行 */
    static Map<String, List<Part>> multipart(byte[] body) {
        Map<String, List<Part>> parts = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) return parts;
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        int start = lineEnd + 2;
        while (true) {
            int end = text.indexOf(delimiter, start);
            if (end < 0) break;
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (headerEnd > 0 && headerEnd < end) {
                String headers = new String(text.substring(start, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = headerValue(headers, "name");
                part.fileName = headerValue(headers, "filename");
                part.data = text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                parts.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
            }
            start = end + delimiter.length();
            if (text.startsWith("--", start)) break;
            start += 2;
        }
        return parts;
    }

    private static String headerValue(String headers, String key) {
        int index = headers.indexOf(" " + key + "=\"");
        if (index < 0) index = headers.indexOf(";" + key + "=\"");
        if (index < 0) return null;
        int begin = index + key.length() + 3;
        return headers.substring(begin, headers.indexOf('"', begin));
    }
}
