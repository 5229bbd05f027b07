/*
 * Turns text into pinyin one char at a time with pinyin4j. A fresh output format is built on every
 * call, so the class keeps no state.
 */
package com.privaria.smarthome.Tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class HanziToPinyin {

	/**
	 * Each Chinese character becomes its first lowercase pinyin reading without tone ("格力" gives
	 * "geli"); every other character is kept as it is. Never returns null: null input gives "".
	 */
	public static String getPinYin(String text) {
		if (text == null) {
			return "";
		}

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so lü becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyin = null;
			try {
				// Chars that are not Chinese give null; a thrown exception is caught too, and in
				// both cases the char itself is kept.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (pinyin != null && pinyin.length > 0 && pinyin[0] != null) {
				// Only the first reading of a char with several is used, so the result can differ
				// from the reading meant in context.
				builder.append(pinyin[0]);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
