/*
 * Converts between Date and yyyy-MM-dd text. A new SimpleDateFormat is built on each call, so no
 * formatter state is shared between callers.
 */
package cn.lorvebex.dfusionlibrary.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类，格式 yyyy-MM-dd
 */
public class DateTimeTool {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 日期转字符串（yyyy-MM-dd）
     */
    public static String parseDateString(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(date);
    }

    /**
     * 字符串（yyyy-MM-dd）转日期，空串或无法解析时为 null
     */
    public static Date parseDate(String date) {
        if (date == null || date.trim().length() == 0) return null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        // Strict mode rejects out-of-range fields such as "2021-02-30" instead of rolling them
        // into the next month. parse still accepts trailing text after a valid date.
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
