/*
 * Builds SQL text. The SELECT, UPDATE and DELETE helpers join caller-given fragments unchanged.
 * The object-based INSERT and UPDATE walk SqlitTable.getFields, skip or match the identity column,
 * and turn each value into a literal with literal(). Column names are field names, so they line up
 * with tables that SqlitTable.createTable built from the same class.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * SQL 语句拼写工具类
 * 按对象拼写 INSERT/UPDATE 时，字段值写为 SQL 字面量：字符串按 SQL 规则转义，
 * Map、List 等对象先转为 JSON 文本（与 SqlitTable.createTable 的列对应）
 */
public class SqlitSQLString {

    /**
     * HTML escaping is off, so characters such as < or = keep their plain form in stored JSON.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * SELECT * FROM 表
     */
    public static String getSQLForSelect(String tableName) {
        return getSQLForSelect(tableName, "*", null, null);
    }

    /**
     * SELECT * FROM 表 WHERE 条件
     */
    public static String getSQLForSelect(String tableName, String where) {
        return getSQLForSelect(tableName, "*", where, null);
    }

    /**
     * SELECT 列 FROM 表 WHERE 条件
     */
    public static String getSQLForSelect(String tableName, String columns, String where) {
        return getSQLForSelect(tableName, columns, where, null);
    }

    /**
     * SELECT 列 FROM 表 [WHERE 条件] [ORDER BY 排序]，条件或排序为空时省略
     */
    public static String getSQLForSelect(String tableName, String columns, String where, String order) {
        // where and order go in unchanged, so they must already be valid SQL; a blank or
        // whitespace-only value drops its clause. For example, ("t", "*", "  ", null) gives
        // "SELECT * FROM t".
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(tableName);
        if (where != null && where.trim().length() > 0)
            sql.append(" WHERE ").append(where);
        if (order != null && order.trim().length() > 0)
            sql.append(" ORDER BY ").append(order);
        return sql.toString();
    }

    /**
     * 按对象的字段插入一行，identity 列（自增主键）不写入
     */
    public static String getSQLForInsert(String tableName, Object object, String identity) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Field field : SqlitTable.getFields(object.getClass())) {
            // Skips the autoincrement key so SQLite assigns it. A null identity matches no field
            // name, so every field is written.
            if (field.getName().equals(identity)) continue;
            if (columns.length() > 0) {
                columns.append(", ");
                values.append(", ");
            }
            columns.append(field.getName());
            // An object with name "Tom's" and age 3 yields columns "name, age" and values
            // "'Tom''s', 3".
            values.append(literal(fieldValue(field, object)));
        }
        return "INSERT INTO " + tableName + " (" + columns + ") VALUES (" + values + ")";
    }

    /**
     * 按对象的字段更新 identity 列等于对象 identity 字段值的行
     */
    public static String getSQLForUpdate(String tableName, Object object, String identity) {
        StringBuilder sets = new StringBuilder();
        Object identityValue = null;
        for (Field field : SqlitTable.getFields(object.getClass())) {
            // The identity field's value becomes the WHERE condition. If no field matches,
            // identityValue stays null and the condition reads "identity = NULL", which matches no
            // row in SQL.
            if (field.getName().equals(identity)) {
                identityValue = fieldValue(field, object);
                continue;
            }
            if (sets.length() > 0) sets.append(", ");
            sets.append(field.getName()).append(" = ").append(literal(fieldValue(field, object)));
        }
        return getSQLForUpdate(tableName, sets.toString(), identity + " = " + literal(identityValue));
    }

    /**
     * UPDATE 表 SET 赋值 WHERE 条件
     */
    public static String getSQLForUpdate(String tableName, String sets, String where) {
        // The WHERE clause is always added, so where must be non-empty SQL; sets is used as given.
        return "UPDATE " + tableName + " SET " + sets + " WHERE " + where;
    }

    /**
     * DELETE FROM 表 WHERE 条件
     */
    public static String getSQLForDelete(String tableName, String where) {
        // where is required and used as given.
        return "DELETE FROM " + tableName + " WHERE " + where;
    }

    private static Object fieldValue(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            // Wraps the checked reflection error in an unchecked one so the builders need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 值转为 SQL 字面量：null 为 NULL，数字原样，字符串转义，其他对象为转义后的 JSON 文本
     */
    private static String literal(Object value) {
        // Types other than numbers and text fall to the JSON branch. A Boolean true becomes
        // 'true', and a map {a=1} becomes '{"a":1}'; sqlEscapeString adds the quotes and doubles
        // any inner single quotes.
        if (value == null)
            return "NULL";
        if (value instanceof Number)
            return value.toString();
        if (value instanceof CharSequence || value instanceof Character)
            return DatabaseUtils.sqlEscapeString(value.toString());
        return DatabaseUtils.sqlEscapeString(GSON.toJson(value));
    }
}
