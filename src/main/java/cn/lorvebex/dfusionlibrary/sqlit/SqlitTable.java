/*
 * Creates tables from class fields, checks existence and row counts, and reads cursor rows back.
 * createTable and SqlitSQLString both use getFields, so column names and inserted values match,
 * and columnType picks each column's type. valueAllJson turns the current row into a JSON object,
 * using textValue to restore the JSON text that SqlitSQLString stored for nested objects.
 * valueString and valueInteger read single columns and return null when a column is missing.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据表工具类
 * 按类的字段建表：整数类型为 INTEGER，小数类型为 REAL，其余为 TEXT（Map、List 等对象存为 JSON 文本）
 */
public class SqlitTable {

    /**
     * A Gson adapter for JsonElement, used with a strict reader so only complete JSON is accepted.
     */
    private static final TypeAdapter<JsonElement> JSON_ELEMENT = new Gson().getAdapter(JsonElement.class);

    /**
     * 表是否存在
     */
    public static boolean tableIsExist(SQLiteDatabase db, String tableName) {
        // The name is bound as a parameter and compared case-sensitively, although SQLite table
        // names are not case-sensitive. count(*) always yields one row.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
        boolean exist = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        return exist;
    }

    /**
     * 表中是否有数据
     */
    public static boolean haveData(SQLiteDatabase db, String tableName) {
        // tableName is joined into the SQL, so it must be a valid identifier; a missing table
        // makes rawQuery throw rather than return false.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + tableName, null);
        boolean have = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        return have;
    }

    /**
     * 按类的字段建表，identity 列为自增主键
     */
    public static void createTable(SQLiteDatabase db, String tableName, Class<?> clazz, String identity) {
        // The identity column is always added, even if the class has no such field. A class with
        // long id, String name, double score and Map extra, with identity "id", gives "(id INTEGER
        // PRIMARY KEY AUTOINCREMENT, name TEXT, score REAL, extra TEXT)". IF NOT EXISTS leaves an
        // existing table unchanged, so new fields get no columns.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append(" (")
                .append(identity).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getFields(clazz)) {
            if (field.getName().equals(identity)) continue;
            sql.append(", ").append(field.getName()).append(" ").append(columnType(field.getType()));
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    /**
     * 删除表
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * 当前行转为 JSON 对象字符串：数字列为数字，文本列为字符串，
     * 存为 JSON 文本的对象或数组还原为 JSON 对象或数组，空值为 null
     */
    public static String valueAllJson(Cursor cursor) {
        JsonObject json = new JsonObject();
        // The type is read per cell, so one column can give different JSON types from row to row.
        // BLOB cells fall to the default branch and become null, like SQL NULL.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Read as long, so values beyond the int range keep their full value.
                    json.addProperty(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    json.addProperty(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    // The stored text '{"a":1}' becomes a nested object {"a":1}, while "hello"
                    // stays a string.
                    json.add(name, textValue(cursor.getString(i)));
                    break;
                default:
                    json.add(name, JsonNull.INSTANCE);
                    break;
            }
        }
        return json.toString();
    }

    /**
     * 读取文本列，列不存在或为空时为 null
     */
    public static String valueString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for an unknown column, which is mapped to null here.
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) return null;
        return cursor.getString(index);
    }

    /**
     * 读取整数列，列不存在或为空时为 null
     */
    public static Integer valueInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) return null;
        // Read with getInt, so the stored value must fit in an int.
        return cursor.getInt(index);
    }

    /**
     * 类（含父类）中参与存储的字段：非 static、非 transient、非编译器生成
     */
    static List<Field> getFields(Class<?> clazz) {
        // Walks from clazz up to, but not including, Object. Subclass fields come first, then each
        // superclass's, and a name declared at two levels appears twice.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as the outer-instance reference of an inner class, are
                // not columns.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
                    continue;
                // Made accessible here so SqlitSQLString can read private fields through
                // Field.get.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * 字段类型对应的列类型
     */
    private static String columnType(Class<?> type) {
        // char, boolean, String and every other type fall through to TEXT.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class)
            return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class)
            return "REAL";
        return "TEXT";
    }

    /**
     * 文本值：是 JSON 对象或数组的文本时还原为 JSON，否则为字符串
     */
    private static JsonElement textValue(String text) {
        // Trimming is only for the shape check; non-JSON text is returned with its whitespace. "
        // [1,2] " becomes an array, while "[not json]" fails to parse and stays a string.
        String trimmed = text.trim();
        if ((trimmed.startsWith("{") && trimmed.endsWith("}")) || (trimmed.startsWith("[") && trimmed.endsWith("]"))) {
            try {
                // 严格解析，只接受完整合法的 JSON
                JsonReader reader = new JsonReader(new StringReader(trimmed));
                reader.setStrictness(Strictness.STRICT);
                JsonElement element = JSON_ELEMENT.read(reader);
                // Requires nothing after the value, so text such as {}{} stays a string.
                if (reader.peek() == JsonToken.END_DOCUMENT)
                    return element;
            } catch (IOException | JsonParseException | IllegalStateException e) {
                // 不是 JSON，按字符串处理
            }
        }
        return new JsonPrimitive(text);
    }
}
