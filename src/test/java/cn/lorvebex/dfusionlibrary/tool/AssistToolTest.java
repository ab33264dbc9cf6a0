/*
 * Plain JUnit tests for two AssistTool helpers. judgeIdDCardValidate returns an empty string for a
 * valid number and otherwise one message naming the failed check. getAge formats the gap between
 * two yyyy-MM-dd dates as years and months.
 */
package cn.lorvebex.dfusionlibrary.tool;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** 身份证校验的各个原因与年龄文字 */
public class AssistToolTest {

    @Test
    public void idCardReasons() {
        // Three valid forms: 18 digits, 18 characters ending in a lowercase x, and 15 digits.
        assertEquals("", AssistTool.judgeIdDCardValidate("110105201503071235"));
        assertEquals("", AssistTool.judgeIdDCardValidate("11010519491231002x"));
        assertEquals("", AssistTool.judgeIdDCardValidate("110105800101123"));
        assertEquals("身份证号码长度应该为15位或18位。", AssistTool.judgeIdDCardValidate("1101052015030712"));
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。",
                AssistTool.judgeIdDCardValidate("11010520150307A235"));
        assertEquals("身份证月份无效。", AssistTool.judgeIdDCardValidate("110105201513071235"));
        assertEquals("身份证日期无效。", AssistTool.judgeIdDCardValidate("110105201503321235"));
        assertEquals("身份证生日无效。", AssistTool.judgeIdDCardValidate("110105201502301235"));
        // The year is taken from the clock plus one, so the future-birthday case stays in the
        // future whenever the test runs.
        String nextYear = new SimpleDateFormat("yyyy", Locale.CHINA).format(Calendar.getInstance().getTime());
        nextYear = String.valueOf(Integer.parseInt(nextYear) + 1);
        assertEquals("身份证生日不在有效范围。", AssistTool.judgeIdDCardValidate("110105" + nextYear + "01011235"));
        assertEquals("身份证地区编码错误。", AssistTool.judgeIdDCardValidate("990105201503071235"));
        // Differs from the first valid number only in its last character, so only the final check
        // fails.
        assertEquals("身份证无效，不是合法的身份证号码。", AssistTool.judgeIdDCardValidate("110105201503071236"));
    }

    @Test
    public void ageText() {
        assertEquals("6岁6月", AssistTool.getAge("2015-03-07", "2021-09-07"));
        // 未到当月生日不算满月
        assertEquals("6岁5月", AssistTool.getAge("2015-03-07", "2021-09-06"));
        assertEquals("7岁", AssistTool.getAge("2015-03-07", "2022-03-07"));
        // One day short of a full year gives only months, with no year part.
        assertEquals("11月", AssistTool.getAge("2015-03-07", "2016-03-06"));
        assertEquals("0月", AssistTool.getAge("2015-03-07", "2015-03-07"));
        // An end date before the birth date, a null date, or an impossible date such as 02-30 all
        // give an empty string.
        assertEquals("", AssistTool.getAge("2015-03-07", "2015-03-06"));
        assertEquals("", AssistTool.getAge(null, "2015-03-06"));
        assertEquals("", AssistTool.getAge("2015-02-30", "2016-03-06"));
    }
}
