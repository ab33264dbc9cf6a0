package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson 工具类
 */
public class GsonTool {

    private static final Gson GSON = new Gson();

    /**
     * JSON 字符串转对象，JSON 格式错误时为 null
     *
     * @param json JSON 字符串
     * @param type 目标类型，如 new TypeToken&lt;List&lt;Patient&gt;&gt;(){}.getType()
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
