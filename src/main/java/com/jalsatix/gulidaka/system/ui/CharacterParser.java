package com.jalsatix.gulidaka.system.ui;

import com.jalsatix.gulidaka.system.utils.LogUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin with pinyin4j: lower case, no tones, "ü" written as "v". A
 * character with several readings takes the first one; characters that are not Chinese are kept
 * as they are.
 */
public class CharacterParser {

    private static final String TAG = "CharacterParser";
    private static CharacterParser instance;
    /**
     * One shared format, set once in the static block before any lookup.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * Full pinyin of the text, e.g. "张三" gives "zhangsan".
     */
    public String getSelling(String chs) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = toPinyin(c);
            // Characters with no reading are copied unchanged, e.g. "张A" gives "zhangA". The input
            // must not be null.
            builder.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return builder.toString();
    }

    /**
     * First letter of each character's pinyin, e.g. "张三" gives "zs".
     */
    public static String getFirstSpell(String chs) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = toPinyin(c);
            // Characters with no reading are kept whole, e.g. "张3" gives "z3".
            builder.append(pinyin != null ? pinyin.charAt(0) : c);
        }
        return builder.toString();
    }

    /**
     * First pinyin reading of the character, or null when it is not a Chinese character.
     */
    private static String toPinyin(char c) {
        try {
            // This returns null for characters that are not Chinese. The exception comes only from
            // an invalid format combination, and that case is then treated like a non-Chinese
            // character.
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtils.e(TAG, "pinyin failed: " + e.toString());
        }
        return null;
    }
}
