/*
 * Turns a string into one uppercase letter that is used to group place names. Only the first
 * character is read, and the loop always leaves after one pass. A character in the range U+4E00 to
 * U+9FA5 becomes toneless lowercase pinyin through pinyin4j, using the first of its readings, so
 * "北京" gives "bei" and then "B". Any other character is kept as it is, so "abc" gives "A".
 */
package cn.lorvebex.dfusionlibrary.window.place;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AddressTool {
    /**
     * 将字符串转换为拼音的第一个字母
     */
    public static String convertToFirstPinyin(String chStr) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        //只取str字符串中第一个字符的拼音
        char[] chars = chStr.toCharArray();
        StringBuilder outStr = null;
        for(int i = 0; i < chars.length; i++){
            outStr = new StringBuilder();
            //取得每一个汉字的字符数字并转化为拼音[]
            char mChar = chars[i];
            String charStr = Character.toString(mChar);
            try {
                // The pattern is tested against a one-character string, so it only checks whether
                // that single character lies in the common CJK range.
                if(charStr.matches("[\\u4E00-\\u9FA5]+"))
                    outStr.append(PinyinHelper.toHanyuPinyinStringArray(mChar, defaultFormat)[0]);
                else
                    outStr.append(mChar);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
            //取得首字母
            break;
        }
        return outStr.toString().substring(0, 1).toUpperCase();
    }
}
