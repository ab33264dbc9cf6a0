/*
 * Wraps org.json reads so that a null object, a missing key or a wrong type yields null or 0
 * instead of an exception. This lets calls be chained straight from toJson's possibly-null result.
 */
package cn.lorvebex.dfusionlibrary.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 读取工具类：参数为 null、键不存在或类型不符时不抛异常
 */
public class JsonTool {

    /**
     * 字符串转 JSONObject，为空或格式错误时为 null
     */
    public static JSONObject toJson(String json) {
        // Blank input returns null before the constructor runs, so no exception or stack trace is
        // produced.
        if (json == null || json.trim().length() == 0) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取对象，没有时为 null
     */
    public static JSONObject getObj(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * 读取数组，没有时为 null
     */
    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /**
     * 读取字符串，没有或为 null 时为 null
     */
    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give null.
        // Other values, such as numbers, come back in their text form.
        if (json == null || json.isNull(key)) return null;
        return json.optString(key);
    }

    /**
     * 读取整数，没有或不是数字时为 0
     */
    public static int getInt(JSONObject json, String key) {
        // optInt converts numeric strings like "12" and truncates doubles; anything else gives the
        // fallback 0.
        return json == null ? 0 : json.optInt(key, 0);
    }
}
