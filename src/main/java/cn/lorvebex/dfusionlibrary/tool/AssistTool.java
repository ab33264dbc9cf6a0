/*
 * Stateless static checks and formatters: phone number match, random digit strings, password
 * strength, http and video path tests, ID card validation, and age text. ID card validation runs
 * the length, digit, birth date, area and check-digit tests in that order and returns the first
 * failure message, or an empty string. getAge parses its dates through DateTimeTool and counts
 * whole months.
 */
package cn.lorvebex.dfusionlibrary.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 辅助工具类：手机号、随机数、密码强度、路径类型、身份证、年龄
 */
public class AssistTool {

    /**
     * 手机号：1 开头、第二位 3~9 的 11 位数字
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 视频文件扩展名
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "webm", "ts"};

    /**
     * 身份证前17位的加权因子
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 身份证校验码，下标为加权和除以11的余数
     */
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 身份证前两位的省级行政区代码
     */
    private static final String[] ID_CARD_AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34",
            "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91"};

    /**
     * 是否手机号码（11位）
     */
    public static boolean isPhoneNumber(String phone) {
        // Trims before a full match, so surrounding spaces are allowed but a leading +86 fails; a
        // null phone throws.
        return PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 生成 length 位随机数字串（可以 0 开头）
     */
    public static String getRandomNumber(int length) {
        // A length of zero or less gives an empty string.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++)
            builder.append(random.nextInt(10));
        return builder.toString();
    }

    /**
     * 密码强度：弱、中、强
     * 数字、小写字母、大写字母、其他字符算四类；不足6位或只有一类为弱，三类及以上且不少于8位为强，其余为中
     */
    public static String judgePasswordStrength(String password) {
        // A null or empty password gives an empty string rather than a rating.
        if (password == null || password.length() == 0)
            return "";

        boolean digit = false, lower = false, upper = false, other = false;
        for (char c : password.toCharArray()) {
            // Only ASCII digits and letters have their own kinds; full-width digits or Chinese
            // characters count as other.
            if (c >= '0' && c <= '9') digit = true;
            else if (c >= 'a' && c <= 'z') lower = true;
            else if (c >= 'A' && c <= 'Z') upper = true;
            else other = true;
        }
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);

        // "Abc12" is under 6 characters, so weak; "abcdefgh" has one kind, so weak; "abc123" has 6
        // characters and 2 kinds, so medium; "Abc12345" has 8 characters and 3 kinds, so strong.
        if (password.length() < 6 || kinds <= 1)
            return "弱";
        if (kinds >= 3 && password.length() >= 8)
            return "强";
        return "中";
    }

    /**
     * 是否网络地址（http:// 或 https:// 开头）
     */
    public static boolean isHttp(String path) {
        if (path == null) return false;
        String lower = path.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * 按扩展名判断是否视频文件
     */
    public static boolean isVideo(String path) {
        if (path == null) return false;
        // With no dot, lastIndexOf gives -1, so the whole path is compared; "a.mp4?x=1" yields
        // "mp4?x=1" and does not match.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return Arrays.asList(VIDEO_EXTENSIONS).contains(extension);
    }

    /**
     * 身份证号码校验（15位或18位）
     *
     * @return 有效时为空串，否则为原因
     */
    public static String judgeIdDCardValidate(String idCard) {
        // Uppercasing lets a lowercase x check digit match 'X'; a null input throws.
        String id = idCard.toUpperCase(Locale.ROOT);
        if (id.length() != 15 && id.length() != 18)
            return "身份证号码长度应该为15位或18位。";

        // 15位号码转为前17位
        String id17 = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6, 15);
        if (!id17.matches("\\d{17}"))
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";

        // 出生日期
        String birthday = id17.substring(6, 14);
        // Month and day range checks give specific messages before the strict parse catches
        // impossible dates such as the 30th of February.
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        if (month < 1 || month > 12)
            return "身份证月份无效。";
        if (day < 1 || day > 31)
            return "身份证日期无效。";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects 0230 instead of rolling it into March.
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(birthday);
        } catch (ParseException e) {
            return "身份证生日无效。";
        }
        // Rejects birth dates in the future or more than 150 years before now.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -150);
        if (birthDate.after(new Date()) || birthDate.before(earliest.getTime()))
            return "身份证生日不在有效范围。";

        // 地区编码
        if (!Arrays.asList(ID_CARD_AREA_CODES).contains(id17.substring(0, 2)))
            return "身份证地区编码错误。";

        // 18位号码的校验码
        if (id.length() == 18) {
            // The weighted sum of the first 17 digits mod 11 indexes the check code table; a
            // remainder of 2 requires X.
            int sum = 0;
            for (int i = 0; i < 17; i++)
                sum += (id17.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            // Only 18-digit numbers carry a check digit, so 15-digit ones skip this test.
            if (id.charAt(17) != ID_CARD_CHECK_CODES[sum % 11])
                return "身份证无效，不是合法的身份证号码。";
        }

        return "";
    }

    /**
     * 根据出生日期和检查日期（yyyy-MM-dd）计算年龄
     * 满1岁为“N岁M月”，整岁时为“N岁”；不满1岁为“M月”（不满1月为“0月”）。
     * 日期为空、无法解析或检查日期早于出生日期时为空串。
     */
    public static String getAge(String birthday, String checkDate) {
        // Either date failing to parse gives an empty string.
        Date birth = DateTimeTool.parseDate(birthday);
        Date check = DateTimeTool.parseDate(checkDate);
        if (birth == null || check == null)
            return "";

        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar c = Calendar.getInstance();
        c.setTime(check);

        // Birth on the 20th, check on the 10th of the same month three years later: 36 months,
        // less one for the unreached day, gives 35, shown as "2岁11月".
        int months = (c.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + (c.get(Calendar.MONTH) - b.get(Calendar.MONTH));
        // 未到当月的生日，不算满这个月
        if (c.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))
            months--;
        // A check date before the birth date, including an earlier day in the same month, gives a
        // negative count and so an empty string.
        if (months < 0)
            return "";

        int year = months / 12;
        int month = months % 12;
        if (year == 0)
            return month + "月";
        if (month == 0)
            return year + "岁";
        return year + "岁" + month + "月";
    }
}
