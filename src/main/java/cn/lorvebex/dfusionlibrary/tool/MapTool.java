/*
 * Converts between JSON text, plain objects and Map/List trees. Objects that are not strings, maps
 * or lists are first written out by a shared Gson with HTML escaping off, so characters such as <
 * and = stay literal, then parsed back through org.json. toMap, toList and toValue walk that tree
 * recursively: every JSONObject becomes a LinkedHashMap, every JSONArray an ArrayList, and JSON
 * null becomes Java null. A Map or List input is returned as the same instance, so changes to the
 * result change the input.
 */
package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map、List 与 JSON 互转工具类
 * 由 JSON 得到的数字：整数为 Integer（超出范围为 Long），小数为 Double；JSON null 为 null
 */
public class MapTool {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Map 转 JSON 字符串
     */
    public static String convertToJson(Map map) {
        return GSON.toJson(map);
    }

    /**
     * List 转 JSON 字符串
     */
    public static String convertToJson(List list) {
        return GSON.toJson(list);
    }

    /**
     * 转为 Map：可以是 JSON 字符串、Map 或普通对象（如 Patient，按字段转换）
     * null 或无法转换时为空 Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertToMap(Object object) {
        if (object == null)
            return new LinkedHashMap<>();
        // The cast is unchecked: a Map with non-String keys passes through as it is.
        if (object instanceof Map)
            return (Map<String, Object>) object;

        String json = object instanceof String ? (String) object : GSON.toJson(object);
        try {
            // A JSON array string, or an object Gson writes as something other than a JSON object
            // (a number, say), makes JSONObject throw, and the result is an empty map.
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new LinkedHashMap<>();
        }
    }

    /**
     * 转为 List：可以是 JSON 数组字符串或 List
     * null 或无法转换时为空 List
     */
    @SuppressWarnings("unchecked")
    public static List<Object> converToList(Object object) {
        if (object == null)
            return new ArrayList<>();
        if (object instanceof List)
            return (List<Object>) object;

        // Arrays and non-List collections are written by Gson as JSON arrays, so a String[]
        // becomes a List of its elements.
        String json = object instanceof String ? (String) object : GSON.toJson(object);
        try {
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps the keys in the order the JSONObject iterator returns them.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(toValue(array.opt(i)));
        return list;
    }

    private static Object toValue(Object value) {
        // null covers opt on a missing index; JSONObject.NULL is the marker org.json uses for a
        // JSON null.
        if (value == null || value == JSONObject.NULL)
            return null;
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray)
            return toList((JSONArray) value);
        return value;
    }
}
