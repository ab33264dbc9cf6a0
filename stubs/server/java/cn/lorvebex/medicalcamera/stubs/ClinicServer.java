package cn.lorvebex.medicalcamera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身：诊所服务器（HttpUtil 的 https://service.sample-host.example/v1/，属性 medicalcamera.server）。
 * 在内存中保存收到的机构、用户、患者记录（childrenGrowDevelopPhysiognomies）和上传的文件，并按
 * HttpUtil 解析的格式（_embedded.名称 列表、page.totalElements、统计对象）应答。
 * 种子数据（机构和一个已认证用户）在 clinic-seed.json。
 */
public class ClinicServer implements HttpHandler {

    private static final String RECORDS = "childrenGrowDevelopPhysiognomies";
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");
    private static final Pattern YEARS = Pattern.compile("(\\d+)岁");

    private final String serverUrl;
    private final JsonArray organizations;
    private final List<JsonObject> users = new ArrayList<>();
    private final TreeMap<Long, JsonObject> records = new TreeMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long nextOid = 1;

    ClinicServer(String serverUrl) throws IOException {
        this.serverUrl = serverUrl;
        try (InputStream in = ClinicServer.class.getResourceAsStream("/clinic-seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            organizations = seed.getAsJsonArray("organizations");
            for (JsonElement user : seed.getAsJsonArray("users")) {
                users.add(user.getAsJsonObject());
            }
        }
        for (JsonElement item : organizations) nextOid = Math.max(nextOid, oid(item.getAsJsonObject()) + 1);
        for (JsonObject item : users) nextOid = Math.max(nextOid, oid(item) + 1);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        Map<String, String> query = Stubs.query(exchange);
        String[] segments = path.split("/");
        try {
            if (method.equals("GET") && path.equals("organizations")) {
                Stubs.sendJson(exchange, 200, embedded("organizations", organizations));
            } else if (method.equals("GET") && path.equals("users/search/login")) {
                sendUsers(exchange, query.get("userPhoneNumber"), query.get("loginPassword"));
            } else if (method.equals("GET") && path.equals("users/search/userPhoneNumber")) {
                sendUsers(exchange, query.get("userPhoneNumber"), null);
            } else if (method.equals("POST") && path.equals("users")) {
                JsonObject user = body(exchange);
                user.addProperty("oid", nextOid++);
                // 新用户未认证，由管理员认证后才能登录
                user.addProperty("userAuthenticationState", 0);
                users.add(user);
                Stubs.sendJson(exchange, 201, user);
            } else if (method.equals("PATCH") && segments.length == 2 && segments[0].equals("users")) {
                JsonObject user = findUser(Long.parseLong(segments[1]));
                if (user == null) notFound(exchange);
                else Stubs.sendJson(exchange, 200, merge(user, body(exchange)));
            } else if (method.equals("GET") && path.equals(RECORDS + "/search/searchIdentity")) {
                Stubs.sendJson(exchange, 200, embedded(RECORDS, searchIdentity(query.get("userId"), query.get("identity"))));
            } else if (method.equals("GET") && path.equals(RECORDS + "/search/statistics")) {
                Stubs.sendJson(exchange, 200, statistics(query.get("userId")));
            } else if (method.equals("GET") && path.equals(RECORDS + "/search/history")) {
                Stubs.sendJson(exchange, 200, history(query));
            } else if (method.equals("PATCH") && path.equals(RECORDS + "/synchronization")) {
                Stubs.sendJson(exchange, 200, synchronization(body(exchange)));
            } else if (method.equals("PATCH") && segments.length == 2 && segments[0].equals(RECORDS)) {
                JsonObject record = records.get(Long.parseLong(segments[1]));
                if (record == null) notFound(exchange);
                else Stubs.sendJson(exchange, 200, merge(record, body(exchange)));
            } else if (method.equals("DELETE") && segments.length == 2 && segments[0].equals(RECORDS)) {
                if (records.remove(Long.parseLong(segments[1])) == null) notFound(exchange);
                else Stubs.send(exchange, 204, null, new byte[0]);
            } else if (method.equals("POST") && path.equals("files")) {
                Stubs.sendJson(exchange, 200, upload(Stubs.multipart(Stubs.readBody(exchange))));
            } else if (method.equals("GET") && segments.length == 3 && segments[0].equals("files") && files.containsKey(path)) {
                Stubs.send(exchange, 200, URLConnection.guessContentTypeFromName(segments[2]), files.get(path));
            } else {
                notFound(exchange);
            }
        } catch (NumberFormatException e) {
            Stubs.sendJson(exchange, 400, message(e.toString()));
        }
    }

    private void sendUsers(HttpExchange exchange, String phone, String password) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonObject user : users) {
            if (string(user, "userPhoneNumber").equals(phone)
                    && (password == null || string(user, "loginPassword").equals(password))) {
                found.add(user);
            }
        }
        Stubs.sendJson(exchange, 200, embedded("users", found));
    }

    private JsonObject findUser(long oid) {
        for (JsonObject user : users) {
            if (oid(user) == oid) return user;
        }
        return null;
    }

    /** 该用户的记录中，院内编号、住院号或身份证号等于 identity 的，新的在前 */
    private JsonArray searchIdentity(String userId, String identity) {
        JsonArray found = new JsonArray();
        for (JsonObject record : userRecords(userId)) {
            JsonObject section01 = record.getAsJsonObject("section01");
            if (identity != null && identity.length() > 0 && (identity.equals(string(section01, "cgdp1_1"))
                    || identity.equals(string(section01, "cgdp1_2")) || identity.equals(string(section01, "cgdp1_3")))) {
                found.add(record);
            }
        }
        return found;
    }

    /** 记录数、检查数、图片数 */
    private JsonObject statistics(String userId) {
        int checks = 0;
        int pictures = 0;
        List<JsonObject> list = userRecords(userId);
        for (JsonObject record : list) {
            pictures += count(record.getAsJsonObject("section01"), "cgdp1_12");
            JsonArray section02 = record.getAsJsonArray("section02");
            if (section02 == null) continue;
            checks += section02.size();
            for (JsonElement check : section02) {
                for (int i = 1; i <= 4; i++) pictures += count(check.getAsJsonObject(), "cgdp2_6_" + i);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("infoCount", list.size());
        result.addProperty("checkCount", checks);
        result.addProperty("pictureCount", pictures);
        return result;
    }

    /** 按 condition 过滤该用户的记录后分页；空值不作条件 */
    private JsonObject history(Map<String, String> query) {
        JsonObject condition = JsonParser.parseString(query.get("condition")).getAsJsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : userRecords(query.get("userId"))) {
            if (matches(record, condition)) found.add(record);
        }
        int page = Integer.parseInt(query.get("page"));
        int size = Integer.parseInt(query.get("size"));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            content.add(found.get(i));
        }
        JsonObject result = embedded(RECORDS, content);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalElements", found.size());
        result.add("page", pageInfo);
        return result;
    }

    private boolean matches(JsonObject record, JsonObject condition) {
        JsonObject section01 = record.getAsJsonObject("section01");
        for (Map.Entry<String, JsonElement> entry : condition.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (key.startsWith("cgdp2_") || value.isJsonNull()) continue;
            if (value.isJsonArray()) {
                // 民族：记录的值在列表中即可
                if (value.getAsJsonArray().size() > 0 && !value.getAsJsonArray().contains(section01.get(key))) return false;
                continue;
            }
            String text = value.getAsString();
            if (text.length() == 0) continue;
            boolean part = key.equals("cgdp1_1") || key.equals("cgdp1_2") || key.equals("cgdp1_3")
                    || key.equals("cgdp1_4") || key.equals("cgdp1_9_3");
            if (part ? !string(section01, key).contains(text) : !string(section01, key).equals(text)) return false;
        }
        // 年龄和检查日期是同一次检查的范围条件
        double ageStart = number(condition, "cgdp2_2_1");
        double ageEnd = number(condition, "cgdp2_2_2");
        int dateStart = date(string(condition, "cgdp2_1_1"));
        int dateEnd = date(string(condition, "cgdp2_1_2"));
        JsonArray section02 = record.getAsJsonArray("section02");
        if (section02 == null) return false;
        for (JsonElement item : section02) {
            JsonObject check = item.getAsJsonObject();
            double age = years(string(check, "cgdp2_2"));
            int date = date(string(check, "cgdp2_1"));
            if ((!Double.isNaN(ageStart) && !(age >= ageStart)) || (!Double.isNaN(ageEnd) && !(age <= ageEnd))) continue;
            if ((dateStart > 0 && !(date >= dateStart)) || (dateEnd > 0 && !(date > 0 && date <= dateEnd))) continue;
            return true;
        }
        return false;
    }

    /** 按 uuid 新增或更新记录，新记录得到 oid */
    private JsonObject synchronization(JsonObject body) {
        // 本地数据库的字段不属于服务器记录
        body.remove("sqlitId");
        body.remove("salitState");
        for (JsonObject record : records.values()) {
            if (string(record, "uuid").equals(string(body, "uuid"))) {
                body.remove("oid");
                return merge(record, body);
            }
        }
        long oid = nextOid++;
        body.addProperty("oid", oid);
        records.put(oid, body);
        return body;
    }

    /** 保存上传的文件，按上传顺序返回各文件在本服务器上的地址 */
    private JsonArray upload(Map<String, List<Stubs.Part>> parts) {
        JsonArray urls = new JsonArray();
        for (List<Stubs.Part> list : parts.values()) {
            for (Stubs.Part part : list) {
                if (part.fileName == null) continue;
                String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                String path = "files/" + (files.size() + 1) + "/" + (name.length() > 0 ? name : "file");
                files.put(path, part.data);
                urls.add(serverUrl + path);
            }
        }
        return urls;
    }

    /** 该用户登记的记录，新的在前 */
    private List<JsonObject> userRecords(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : records.descendingMap().values()) {
            if (record.has("registerUserId") && !record.get("registerUserId").isJsonNull()
                    && String.valueOf(record.get("registerUserId").getAsLong()).equals(userId)) {
                list.add(record);
            }
        }
        return list;
    }

    private static JsonObject merge(JsonObject target, JsonObject changes) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            if (!entry.getKey().equals("oid")) target.add(entry.getKey(), entry.getValue());
        }
        return target;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(Stubs.readBody(exchange), StandardCharsets.UTF_8);
        return text.trim().length() == 0 ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject embedded(String name, JsonArray list) {
        JsonObject embedded = new JsonObject();
        embedded.add(name, list);
        JsonObject result = new JsonObject();
        result.add("_embedded", embedded);
        return result;
    }

    private static JsonObject message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        Stubs.sendJson(exchange, 404, message("not found: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()));
    }

    private static long oid(JsonObject object) {
        return object.get("oid").getAsLong();
    }

    private static String string(JsonObject object, String key) {
        if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()) return "";
        return object.get(key).getAsString();
    }

    private static int count(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key).size() : 0;
    }

    private static double number(JsonObject object, String key) {
        try {
            return Double.parseDouble(string(object, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** 日期文本（年、月、日）转成 yyyyMMdd 数字，无法识别为 0 */
    private static int date(String text) {
        Matcher matcher = DATE.matcher(text);
        if (!matcher.find()) return 0;
        return Integer.parseInt(matcher.group(1)) * 10000 + Integer.parseInt(matcher.group(2)) * 100 + Integer.parseInt(matcher.group(3));
    }

    /** 年龄文本（AssistTool.getAge 写的 "5岁3月"、"8月"）的整岁数，如 5、0；无法识别为 NaN */
    private static double years(String text) {
        Matcher matcher = YEARS.matcher(text);
        if (matcher.find()) return Integer.parseInt(matcher.group(1));
        return text.endsWith("月") ? 0 : Double.NaN;
    }
}
