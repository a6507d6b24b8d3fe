/*
 * Stand-in for com.spare.pinyin.PinyinConverter (a Hanzi-to-pinyin tokenizer in the shape of AOSP's
 * HanziToPinyin): Chinese characters become pinyin through the ICU transliterator that Android itself
 * carries (android.icu.text.Transliterator).
 */
package com.spare.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

public class PinyinConverter {

	private static PinyinConverter instance;

	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii");

	public static synchronized PinyinConverter getInstance() {
		if (instance == null) {
			instance = new PinyinConverter();
		}
		return instance;
	}

	/**
	 * One PINYIN token per Chinese character; each run of other characters is one LATIN token (ASCII
	 * letters, digits, spaces) or UNKNOWN token. Null or empty source gives an empty list.
	 */
	public ArrayList<PinYin> convert(String source) {
		ArrayList<PinYin> tokens = new ArrayList<PinYin>();
		if (source == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = 0;
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			i += ch.length();
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				addToken(tokens, runType, run);
				runType = 0;
				PinYin token = new PinYin(PinYin.PINYIN, ch);
				token.target = transliterator.transliterate(ch);
				tokens.add(token);
			} else {
				int type = cp < 128 ? PinYin.LATIN : PinYin.UNKNOWN;
				if (type != runType) {
					addToken(tokens, runType, run);
					runType = type;
				}
				run.append(ch);
			}
		}
		addToken(tokens, runType, run);
		return tokens;
	}

	private static void addToken(ArrayList<PinYin> tokens, int type, StringBuilder run) {
		if (run.length() > 0) {
			PinYin token = new PinYin(type, run.toString());
			token.target = token.source;
			tokens.add(token);
			run.setLength(0);
		}
	}

	public static class PinYin {

		public static final int LATIN = 1;

		public static final int PINYIN = 2;

		public static final int UNKNOWN = 3;

		public int type;

		public String source;

		public String target;

		PinYin(int type, String source) {
			this.type = type;
			this.source = source;
		}
	}
}
