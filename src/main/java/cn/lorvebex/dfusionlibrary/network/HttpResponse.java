/*
 * Reads values out of a JSON response body whose data sits under an "_embedded" object. The newer
 * methods parse the body with `JsonTool` and look up keys under "_embedded", except `getTotal`,
 * which reads "page" from the top level. The deprecated methods go through `MapTool` maps instead
 * and read every key, "page" included, under "_embedded".
 */
package cn.lorvebex.dfusionlibrary.network;

import cn.lorvebex.dfusionlibrary.tool.JsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResponse {

    //----------------------------  新方法 ----------------------------

    public static JSONObject getJsonObj(String body, String key) {
        return JsonTool.getObj(getEmbedded(body), key);
    }

    public static JSONArray getJsonArray(String body, String key) {
        return JsonTool.getArray(getEmbedded(body), key);
    }

    public static String getMsg(String body) {
        return JsonTool.getString(getEmbedded(body), "message");
    }

    public static int getTotal(String body) {
        // Unlike the other newer methods, this reads "page" from the body's root, not from
        // "_embedded".
        return JsonTool.getInt(JsonTool.getObj(JsonTool.toJson(body), "page"), "totalElements");
    }

    private static JSONObject getEmbedded(String body) {
        return JsonTool.getObj(JsonTool.toJson(body), "_embedded");
    }

    //----------------------------  已废弃方法 ----------------------------

    @Deprecated
    public static Map<String, Object> getMap(String body, String key) {
        Map<String, Object> embeddedMapObj = getEmbeddedMapObject(body);
        return MapTool.convertToMap(embeddedMapObj.get(key));
    }

    @Deprecated
    public static List<Object> getList(String body, String key) {
        Map<String, Object> embeddedMapObj = getEmbeddedMapObject(body);
        return MapTool.converToList(embeddedMapObj.get(key));
    }

    @Deprecated
    public static String getMessage(String body) {
        Map<String, Object> map = getEmbeddedMapObject(body);
        // A message is returned only when present and non-empty, so "" gives null, the same as a
        // missing key.
        if (map.containsKey("message")) {
            String message = (String) map.get("message");
            if (message.length() > 0)
                return message;
        }

        return null;
    }

    @Deprecated
    public static Integer getCode(String body) {
        Map<String, Object> map = getEmbeddedMapObject(body);
        if (map.containsKey("code")) {
            Object code = map.get("code");

            // The code may arrive as a number or as a numeric string, e.g. "200" gives 200; any
            // other type gives null.
            if (code instanceof Integer)
                return (Integer) code;
            if (code instanceof String)
                return Integer.parseInt((String) code);
        }

        return null;
    }

    @Deprecated
    public static int getElementsTotal(String body) {
        Map<String, Object> embeddedMapObj = getEmbeddedMapObject(body);
        // Unlike `getTotal`, this looks for "page" inside "_embedded".
        Map<String, Object> pageMap = MapTool.convertToMap(embeddedMapObj.get("page"));
        Object totalObj = pageMap.get("totalElements");

        // Accepts an Integer or a numeric string such as "42"; anything else counts as 0.
        if (totalObj instanceof Integer)
            return (Integer) totalObj;
        if (totalObj instanceof String)
            return Integer.parseInt((String) totalObj);

        return 0;
    }

    private static Map<String, Object> getEmbeddedMapObject(String body) {
        Map<String, Object> map = MapTool.convertToMap(body);
        // The "_embedded" value is converted again so that callers get it as a map of its own
        // keys.
        return MapTool.convertToMap(map.get("_embedded"));
    }
}
