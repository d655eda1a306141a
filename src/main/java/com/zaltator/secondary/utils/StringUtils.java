/*
 * Static string helpers for an Android practice app: blank checks, lenient number parsing with
 * BigDecimal rounding, time formatting, regex tests, markup and escape handling, and grading of
 * user answers against standard answers. Nearly every method treats null or whitespace-only input
 * through strEmpty, and the Object-based parsers build on parseFloat(String), which yields 0
 * instead of throwing. Answer grading runs standard answers through dealStandStr to split "/"
 * alternatives, normalizes punctuation with replaceAnswerPunctuation, then matches by tokens or by
 * padded substrings in containRwKeyStr. The paper-type and module-type checks compare a type
 * string with fixed codes through equals2Str, so that method's token and case rules apply to them
 * too. Shared static state is limited to LOG_TAG and the arr pattern table read by removeCssTag.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;

import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.point.PointRequestHelper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */

public class StringUtils {
	
	/**
	 * Tag passed to FileLogUtils.i when a parse fails and the method falls back to a default
	 * value.
	 */
	private static final String LOG_TAG = "StringUtils";

	/**
	 * 判断输入的字符串是否为null 或 空
	 * 
	 * @param src
	 *            :输入的字符串
	 * @return 为null或"" ：返回true；否则返回false
	 */

	public static boolean strEmpty(Object src) {
		// Concatenating with "" turns any object into its toString text, and trim drops characters
		// up to and including the space, so "  " and "\t" both count as empty.
		return src == null || ("" + src).trim().length() < 1;
	}

	/**
	 * 去掉小点点后面的0；如：6.50->6.5；6.00->6
	 * 
	 * @param src
	 * @return
	 */
	public static String removeLastZero(String src) {

		// Blank input becomes "0". Only strings with a dot and at least three characters are
		// trimmed, so "60" keeps its zero and "6." is left as it is. Trace: "6.50" loses one zero
		// to "6.5"; "6.00" loses both zeros to "6." and then the dot to "6".
		if (strEmpty(src)) {
			src = "0";
		} else if (src.contains(".") && src.length() >= 3) {

			while (src.endsWith("0")) {
				src = src.substring(0, src.length() - 1);
			}

			if (src.endsWith(".")) {
				src = src.substring(0, src.length() - 1);
			}
		}

		return src;
	}

	/**
	 * 去掉小点点后面的0；如：6.50->6.5；6.00->6
	 * 
	 * @param obj
	 * @param digits
	 * @return
	 */
	public static String removeLastZero(Object obj, int digits) {
		String tempStr;

		if (obj == null) {
			tempStr = "0";
		} else {
			// Rounds half-up to the given places first, then prints the float; 2.5 with digits 2
			// becomes "2.5", and 3 becomes "3.0" then "3". Floats that Float.toString prints in
			// exponent form, such as 1.0E7, keep that form because they do not end in zero.
			float srcF = parseFloat(obj, digits);
			tempStr = removeLastZero(srcF + "");
		}
		return tempStr;
	}

	/**
	 * 随机生成n位数
	 * 
	 * @param digits
	 * @return
	 */
	public static String getRandomStr(int digits) {

		String tempStr;
		StringBuilder builder = new StringBuilder("");
		// Each digit is drawn on its own from 0 to 9, so the result can begin with 0; a digits
		// value of zero or below gives "".
		Random random = new Random();
		for (int i = 0; i < digits; i++) {
			int temp = random.nextInt(10);
			builder.append(temp);
		}

		tempStr = builder.toString();
		return tempStr;
	}

	/**
	 * Returns the full stack trace text of tr, or "" when tr is null or when any throwable in its
	 * cause chain is an UnknownHostException.
	 */
	public static String execption2Str(Throwable tr) {

		if (tr != null) {

			Throwable temp = tr;

			while (temp != null) {
				if (temp instanceof UnknownHostException) {
					return "";
				}
				temp = temp.getCause();
			}

			// printStackTrace writes through the PrintWriter, and the flush makes sure everything
			// it buffered reaches the StringWriter before it is read.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			pw.flush();
			return sw.toString();

		} else {
			return "";
		}
	}

	/**
	 * Formats a count of seconds as MM:SS, with an HH: prefix only when there is at least one full
	 * hour, padding each part below 10 with a zero. Trace for 3725: hour 1, remainder 125, minute
	 * 2, second 5, giving "01:02:05"; 59 gives "00:59". Hours above 99 print all their digits.
	 */
	public static String secondFormat(int second) {

		int hour;
		int remainderMinute;
		int minute;
		int remainderSecond;
		int seconde;

		StringBuilder buffer = new StringBuilder("");

		hour = second / 3600;
		remainderMinute = second % 3600;

		if (hour > 0) {
			if (hour > 9) {
				buffer.append(hour + ":");
			} else {
				buffer.append("0" + hour + ":");
			}
		}

		minute = remainderMinute / 60;

		if (minute > 9) {
			buffer.append(minute + ":");
		} else {
			buffer.append("0" + minute + ":");
		}

		// Because 3600 is a multiple of 60, second % 60 equals the seconds left after removing
		// whole hours and minutes.
		remainderSecond = second % 60;

		seconde = remainderSecond;

		if (seconde > 9) {
			buffer.append(seconde);
		} else {
			buffer.append("0" + seconde);
		}

		return buffer.toString();
	}

	// *********************** 正则表达式相关方法 begin **************************

	/**
	 * 匹配传入的字符串是否匹配传入的正则表达式
	 * 
	 * @param src
	 *            : 待被正则表达式匹配的字符串
	 * @param regex
	 *            : 正则表达式
	 * @return
	 */
	private static boolean isMatch(String src, String regex) {

		// Blank input fails without running the regex. Other input is trimmed before a
		// whole-string match, so surrounding spaces do not stop a match. The pattern is compiled
		// again on every call.
		boolean result;

		if (strEmpty(src)) {
			result = false;
		} else {
			src = src.trim();

			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(src);
			result = matcher.matches();
		}

		return result;
	}

	/**
	 * 是否是手机号码
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isPhone(String src) {

		// Exactly eleven digits and nothing else; without the UNICODE_CHARACTER_CLASS flag, Java's
		// \d matches only ASCII 0 to 9.
		String regex = "^\\d{11}$";

		return isMatch(src, regex);
	}

	/**
	 * 是否是指定位数的数字，如是否是6位纯数字（非负数）
	 * 
	 * @param src
	 * @param digits
	 * @return
	 */
	public static boolean isDigitsNum(String src, int digits) {
		// The count is spliced into the pattern, so digits must be zero or more; a negative count
		// makes the pattern invalid and Pattern.compile throws. A count of 0 only matches "",
		// which isMatch already rejects as blank.
		String regex = "^\\d{" + digits + "}$";
		return isMatch(src, regex);
	}

	/**
	 * 是否是数字
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isNum(String src) {

		// 可以正负数
		String regex = "^-?\\d+$";

		// Accepts an optional leading minus and digits only: "-12" passes, while "+12" and "1.5"
		// fail.
		return isMatch(src, regex);
	}

	/**
	 * 是否包含中文
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isContainCN(String str) {
		// Uses find, so one character in the range U+4E00 to U+9FA5 anywhere is enough. A null str
		// makes matcher throw NullPointerException, which the catch turns into false.
		boolean flag = false;

		try {
			String rex = "[\u4e00-\u9fa5]";
			Pattern p = Pattern.compile(rex);
			Matcher m = p.matcher(str);
			if (m.find()) {
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	// *********************** 正则表达式相关方法 end **************************

	/**
	 * 字符串转为float，为空或转换失败时返回0
	 * 
	 * @param attrVal
	 * @return
	 */

	public static float parseFloat(String attrVal) {

		float result;

		// Blank input gives 0 without parsing. Float.valueOf also accepts forms such as "1e3",
		// "NaN" and a trailing "f". Any parse failure is logged and gives 0.
		try {
			if (strEmpty(attrVal)) {
				result = 0f;
			} else {
				result = Float.valueOf(attrVal);
			}
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "parseFloat[" + attrVal + "]");
			result = 0;
		}

		return result;
	}

	/**
	 * 强转字符串为int型
	 * 
	 * @param src
	 * @return
	 */
	public static int parseInt(String src) {

		int result;

		try {
			// Parsing as a double first lets decimal text through, and intValue truncates toward
			// zero: "3.9" gives 3 and "-3.9" gives -3. Null or non-numeric text throws inside the
			// try and gives 0.
			result = Double.valueOf(src).intValue();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "parseInt[" + src + "]");
			result = 0;
		}

		return result;
	}

	public static int parseInt5(Object src) {

		// Rounds to one decimal half-up, then adds 0.5 and truncates: 2.46 becomes 2.5, then 3.0,
		// then 3. Because the cast truncates toward zero, negatives move up, so -2.6 becomes -2.1,
		// then -2.
		float temp = parseFloat(src, 1);
		return (int) (temp + 0.5);
	}

	/**
	 * One decimal place, rounded half-up through parseFloat(Object, int).
	 */
	public static float parseFloatD1(Object obj) {

		return parseFloat(obj, 1);
	}

	/**
	 * Two decimal places, rounded half-up through parseFloat(Object, int).
	 */
	public static float parseFloatD2(Object obj) {
		return parseFloat(obj, 2);
	}

	/**
	 * obj为0、minScale不大于0或obj能被minScale整除时原样返回；
	 * 否则取(int)(obj / minScale) + 1倍的minScale。
	 * 
	 * @param obj
	 * @param minScale
	 * @return
	 */
	public static float parseFloatMinScale(float obj, float minScale) {

		// Rounds obj up to the next multiple of minScale when it is not already one. Trace: obj 7
		// and minScale 5 give 7 % 5 = 2, patch = 1 + 1 = 2, result 10. For a negative obj the cast
		// truncates toward zero, so -7 with 5 gives patch 0 and result 0.
		float temp = obj;
		if (obj != 0 && !(minScale <= 0)) {

			if (obj % minScale != 0) {
				int patch = (int) (obj / minScale) + 1;
				temp = patch * minScale;
			}
		}
		return temp;
	}

	/**
	 * The object's text goes through parseFloat(String), so a value that cannot be parsed becomes
	 * 0 before rounding. BigDecimal then receives the float's exact binary value and rounds it
	 * half-up to digit places; 1.25 with digit 1 gives 1.3. "NaN" parses, but BigDecimal rejects
	 * it, so the catch returns 0.
	 */
	public static float parseFloat(Object obj, int digit) {

		float result = 0;

		if (obj == null) {

		} else {

			try {
				Float fSrc = parseFloat(obj + "");

				BigDecimal b = new BigDecimal(fSrc);

				result = b.setScale(digit, BigDecimal.ROUND_HALF_UP)
						.floatValue();

			} catch (Exception e) {
				result = 0;
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Same steps as parseFloat(Object, int), but ROUND_DOWN cuts toward zero: 1.29 with digit 1
	 * gives 1.2, and -1.29 gives -1.2.
	 */
	public static float parseFloatDown(Object obj, int digit) {

		float result = 0;

		if (obj == null) {

		} else {

			try {
				Float fSrc = parseFloat(obj + "");

				BigDecimal b = new BigDecimal(fSrc);

				result = b.setScale(digit, BigDecimal.ROUND_DOWN).floatValue();

			} catch (Exception e) {
				result = 0;
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Null or "" gives "". The text is re-read as UTF-8 and then form-encoded, so a space becomes
	 * "+" and other reserved characters become %XX: "a b&c" gives "a+b%26c". An encoding exception
	 * is printed and gives "".
	 */
	public static String toURLEncoded(String paramString) {

		String result;

		if ((paramString == null) || (paramString.equals(""))) {
			result = "";
		} else {
			try {

				result = URLEncoder.encode(new String(paramString.getBytes(),
						"UTF-8"), "UTF-8");

			} catch (Exception localException) {
				result = "";
				localException.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 保存指定位数的数字
	 * 
	 * @param obj
	 * @param digits
	 * @return
	 */
	public static String reserveDigitsStr(Object obj, int digits) {
		// BigDecimal is built from the object's decimal text, so there is no float error here. It
		// rounds half-up, then goes through a double, so trailing zeros collapse: "2.345" with 2
		// gives "2.35", and "2" with 2 gives "2.0". Null or non-numeric text stays "0".
		String result = "0";
		if (obj == null) {

		} else {

			String numStr = obj + "";

			try {
				BigDecimal b = new BigDecimal(numStr);
				result = b.setScale(digits, BigDecimal.ROUND_HALF_UP)
						.doubleValue() + "";
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Each entry is a regex; removeCssTag deletes every match in array order. Parentheses are
	 * escaped because they are metacharacters. The "#" entry deletes every hash sign in the text,
	 * not only those inside tags.
	 */
	private static String[] arr = {
			"\\(b:1\\)", "\\(s:1\\)", "\\(g:1\\)", "\\(t:1\\)",
			"\\(s:1,g:1\\)", "\\(s:1,t:1\\)", "\\(b:1,g:1\\)",
			"\\(b:1,t:1\\)", "\\(g:1,t:1\\)", "\\(t:1,g:1\\)",
			"\\(s:1,g:1,t:1\\)", "\\(b:1,g:1,t:1\\)", "</p><p>", "#",
			"<italic>", "</italic>", "\\(stop\\)", "<colorred>", "</colorred>",
			"<colorgreen>", "</colorgreen>", "<colorblue>", "</colorblue>",
			"<coloryellow>", "</coloryellow>", "<colorgold>", "</colorgold>",
			"<colorblack>", "</colorblack>", "<leftstyle>", "</leftstyle>",
			"<rightstyle>", "</rightstyle>", "<centerstyle>",
			"</centerstyle>" };

	/**
	 * 去掉css接口返回字符串而预留的正则表达式标签
	 * 
	 * @return
	 */
	public static String removeCssTag(String src) {

		String temp;

		if (strEmpty(src)) {
			temp = "";
		} else {
			temp = src;

			// replaceAll reads each entry as a pattern, so any new entry containing regex
			// metacharacters needs the same escaping as the parenthesised ones.
			for (int i = 0; i < arr.length; i++) {
				String reg = arr[i];
				temp = temp.replaceAll(reg, "");
			}
		}

		return temp;
	}

	/**
	 * 返回原始长度不超多strLen的字符串，超出的以...代替
	 * 
	 * @param value
	 * @param strLen
	 * @return
	 */
	public static String getMaxLengthStr(String value, int strLen) {

		// Trims the text. A result longer than strLen becomes its first strLen - 3 characters plus
		// "...", so the final length equals strLen: "abcdefghij" with 8 gives "abcde...". When
		// truncation happens, strLen must be at least 3, or substring throws.
		String value1;

		if (strEmpty(value)) {
			value1 = "";
		} else {

			value1 = value.trim();

			int currLen = value1.length();

			if (currLen > strLen) {
				value1 = value1.substring(0, strLen - 3) + "...";
			}
		}
		return value1;

	}

	/**
	 * 转成布尔值
	 * 
	 * @param src
	 * @return
	 */
	public static boolean parseBoolean(String src) {

		boolean result;

		try {

			// Boolean.valueOf gives true only for "true" in any letter case; null and any other
			// text give false without an exception.
			result = Boolean.valueOf(src);

		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "parseBoolean[" + src + "]");
			result = false;
		}

		return result;

	}

	/**
	 * Whole numbers only: null, "" and decimal text such as "1.5" throw inside the try and leave
	 * 0, unlike parseInt, which accepts decimals. The result is boxed as a Long.
	 */
	public static Long parseLong(String id) {

		long result = 0;

		try {
			result = Long.valueOf(id);
		} catch (Exception e) {
		}

		return result;
	}

	// ************************* 匹配转换类 begin ******************************

	/**
	 * 获取匹配的单词，如“apple,”转换为“apple"，以字母开头
	 * 
	 * @param src
	 * @return
	 */
	public static String getSigleMatchWord(String src) {

		// Lower-cases the extracted word using the default locale.
		String result;
		result = getSigleMatchWordNoLowCase(src);
		return result.toLowerCase();
	}

	/**
	 * 获取匹配的单词，如“Apple,”转换为“Apple"，以字母开头
	 * 
	 * @param src
	 * @return
	 */
	public static String getSigleMatchWordNoLowCase(String src) {

		// Strips leading and trailing characters that are neither ASCII letters nor digits,
		// keeping inner punctuation. Trace for "  (Apple),": after trim, startIndex is 1 at 'A'
		// and lastIndex is 6 after 'e', giving "Apple"; "don't!" gives "don't". Blank input gives
		// "".
		String result = "";

		if (!strEmpty(src)) {
			int len;
			int startIndex = 0;
			int lastIndex;
			int i;

			src = src.trim();
			len = src.length();
			lastIndex = len;

			for (i = 0; i < len; i++) {

				char ch = src.charAt(i);

				// isNum on a one-character string is true only for a single ASCII digit, because
				// the pattern needs at least one digit after an optional minus.
				if (isLetter(ch) || isNum(ch + "")) {
					startIndex = i;
					break;
				}

			}

			// The end scan stops at startIndex. For "!!,", neither scan finds a letter or
			// digit, so the trimmed input is returned as it is.
			for (i = len - 1; i >= startIndex; i--) {

				char ch = src.charAt(i);

				if (isLetter(ch) || isNum(ch + "")) {
					lastIndex = i + 1;
					break;
				}
			}

			if (lastIndex > startIndex) {
				try {
					result = src.substring(startIndex, lastIndex);
				} catch (Exception e) {
					result = src;
					FileLogUtils.i(LOG_TAG, "getSigleMatchWordNoLowCase[" + src
							+ "]");
				}
			} else {
				result = src;
			}

		}

		return result;
	}

	public static boolean isLetter(char ch) {

		// Only ASCII letters: codes 65 to 90 are 'A' to 'Z' and 97 to 122 are 'a' to 'z', so
		// accented or CJK letters give false.
		return (ch > 64 && ch < 91) || (ch > 96 && ch < 123);
	}

	/**
	 * 单词中是否包含数字
	 * 
	 * @param word
	 * @return
	 */
	public static boolean colorWordWasNum(String word) {
		// True when any ASCII digit appears anywhere in the trimmed word; a blank word gives
		// false.
		return isMatch(word, ".*\\d+.*");
	}

	// ************************* 匹配转换类 end ******************************

	/**
	 * 保证录音名称以试卷id开头：名称按下划线分为两段时，在前面加上"paperId_"
	 * 
	 * @param recordName
	 * @param paperId
	 * @return
	 */
	public static String getNewRecordName(String recordName, String paperId) {

		// Prefixes "paperId_" only when the name splits on "_" into exactly two pieces: "12_3"
		// with paperId "p" gives "p_12_3", while "a_b_c" and "a" stay unchanged. split drops
		// trailing empty pieces, so "a_b_" also counts as two and gets the prefix. A blank
		// argument leaves the name as it is.
		String tempStr;
		if (!strEmpty(recordName) && !strEmpty(paperId)) {

			String[] arr = recordName.split("_");

			if (arr.length == 2) {
				recordName = paperId + "_" + recordName;
			}

			tempStr = recordName;
		} else {
			tempStr = recordName;
		}

		return tempStr;
	}

	public static boolean isNetRecord(String recordStr) {

		// Needs an http or https prefix and a lower-case ".wav" or ".mp3" ending; matching is
		// case-sensitive, so ".WAV" gives false.
		return isUrl(recordStr)
				&& (recordStr.endsWith(".wav") || recordStr.endsWith(".mp3"));
	}

	public static boolean isUrl(String src) {
		return !strEmpty(src)
				&& (src.startsWith("http://") || src.startsWith("https://"));
	}

	public static boolean wasExistScoreFail(String paperId) {
		// Delegates entirely to the PointRequestHelper singleton's state for this paper id.
		return PointRequestHelper.getInstance().isPointFailedByPaperId(paperId);
	}

	public static boolean wasGetScore(String paperId) {

		boolean wasGetScore;

		// True when the helper has a waiting point for the paper, or when its point status for the
		// paper is anything other than 0.
		wasGetScore = PointRequestHelper.getInstance().hasWaitPointByPaperId(
				paperId)
				|| PointRequestHelper.getInstance().getPoint_status(paperId) != 0;

		return wasGetScore;
	}

	/**
	 * 截取第一个"{"到最后一个"}"之间的内容
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String jsonFormat(String jsonStr) {

		if (!strEmpty(jsonStr)) {
			try {
				// Keeps the span from the first '{' to the last '}': text such as prefix({"a":1});
				// becomes {"a":1}. If the last '}' comes before the first '{', substring throws,
				// and the catch returns the input unchanged.
				int start = jsonStr.indexOf('{');
				int end = jsonStr.lastIndexOf('}') + 1;

				if (start >= 0 && end > 0) {
					jsonStr = jsonStr.substring(start, end);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jsonStr;
	}

	/**
	 * 截取第一个"["到最后一个"]"之间的内容
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String jsonArrayFormat(String jsonStr) {

		if (!strEmpty(jsonStr)) {
			try {
				// Indexes are not checked first, so with no '[' the substring call throws and the
				// catch returns the input unchanged.
				jsonStr = jsonStr.substring(jsonStr.indexOf('['),
						jsonStr.lastIndexOf(']') + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jsonStr;
	}

	// ********************************** 用户答案判断 begin *********************************

	/**
	 * 判断两个字符串是否相等,判断标准：以都以"/"分隔词组，词组中以空格分开，但判断是以顺序判断，不以单词判断
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean equals2Str(String str1, String str2) {

		// str2 is split on "/" into alternatives and str1 into whitespace tokens. The result is
		// true if any alternative has the same number of tokens, each equal ignoring case: ("Good
		// Morning", "hi/good morning") gives true. Because only str2 is split on "/", argument
		// order matters in the type checks: isParcticeExam("3/1") is true, because "3/1" offers
		// "1" as an alternative.
		boolean result = false;

		if (str1 == null || str2 == null || strEmpty(str1)) {

		} else {

			String[] arr = str2.trim().split("/");
			// The trim stops leading whitespace from producing an empty first token in the split.
			String[] userAnswer = str1.trim().split("\\s+");

			for (String correctAnswer : arr) {

				boolean isOk = true;
				String[] temp1 = correctAnswer.split("\\s+");

				if (temp1.length != userAnswer.length || temp1.length <= 0) {

				} else {

					for (int i = 0; i < temp1.length; i++) {

						if (temp1[i] == null || userAnswer[i] == null) {
							isOk = false;
							break;

						}

						if (!temp1[i].toLowerCase().equals(
								userAnswer[i].toLowerCase())) {
							isOk = false;
							break;
						}
					}

					if (isOk) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 关键字判断，返回值：0-答错；1-非中文时全部关键字匹配，或中文时部分关键字匹配；2-中文时全部关键字匹配
	 * 
	 * @param userStr
	 * @param keywordStr
	 * @param ignoreCase
	 * @return
	 */
	public static int answerIsOkRwKeyword(String userStr, String keywordStr,
			boolean ignoreCase, boolean isSlashValid, boolean isCN) {

		int i = 0;

		if (strEmpty(userStr) || strEmpty(keywordStr)) {

		} else {

			// 把所有的标点符号替换为空格
			String userTempStr = replaceAnswerPunctuation(userStr);

			// 把所有的连续空格，换为一个空格
			userTempStr = userTempStr.replaceAll(" +", " ").trim();

			userTempStr = " " + userTempStr + " ";

			String[] keyGroupArr = dealStandStr(keywordStr, isSlashValid);

			if (!isCN) {
				// Outside Chinese mode, each "/" group is a ";" list of keywords that must all
				// appear; the first group fully found returns 1. Keywords are not split on "|" on
				// this path.
				for (String keygroup : keyGroupArr) {

					boolean isAllOk = true;

					String[] keyWordArr = keygroup.trim().split(";");

					for (String keyword : keyWordArr) {

						if (containRwKeyStr(userTempStr, keyword, ignoreCase,
								false)) {

						} else {
							isAllOk = false;
							break;
						}
					}

					if (isAllOk) {
						return 1;
					}
				}

			} else {

				// In Chinese mode each ";" keyword may list "|" alternatives, and one of them is
				// enough. Trace for keywordStr "红色|red;apple" and user "a red apple": "红色" misses,
				// " red " hits, and " apple " hits, so the group is complete and 2 is returned.
				// Any single hit, even in an incomplete group, sets isPartOk and gives 1.
				boolean isPartOk = false;

				for (String keygroup : keyGroupArr) {

					boolean isAllOk = true; // 分号隔开的关键字是否全部做在了

					String[] keyWordArr = keygroup.trim().split(";");

					for (String keyword : keyWordArr) {

						boolean isContainPart = false;

						String[] keyPartArr = keyword.trim().split("\\|");

						for (String keyTempStr : keyPartArr) {

							if (containRwKeyStr(userTempStr, keyTempStr,
									ignoreCase, isContainCN(keyTempStr))) {
								isPartOk = true;
								isContainPart = true;
								break;
							}
						}

						if (!isContainPart) {
							isAllOk = false;
						}

					}

					if (isAllOk) {
						return 2;
					}
				}

				if (isPartOk) {
					return 1;
				}

			}

		}

		return i;
	}

	/**
	 * 返回rwAnswer值：0-答错;1-答案中的部分包含了用户的答案; 2-答对;
	 * 
	 * @param orgUserData
	 * @param standStr
	 * @param ignoreCase
	 * @return
	 */
	public static int answerIsOkSentence(List<String> orgUserData,
			String standStr, boolean ignoreCase, boolean isSlashValid) {

		// Returns 0, 1 or 2 as described above. User entries first pass through checkListEmpty,
		// which collapses spaces, converts curly single quotes and empties the list if every entry
		// is blank. A blank standard answer or an empty list scores 0.
		int i = 0;

		List<String> userData = StringUtils.checkListEmpty(orgUserData);

		if (strEmpty(standStr)) {

		} else {

			// Collapsing spaces makes the whole-string comparison and the whitespace split agree
			// on token boundaries.
			standStr = standStr.replaceAll(" +", " ").trim();

			if (userData.size() == 0 || strEmpty(standStr)) {
				return 0;
			}

			String[] standAnswerArr = dealStandStr(standStr, isSlashValid);

			boolean isAllOk = false;
			boolean isPartOk = false;
			int userSize = userData.size();
			String text1;
			String text2;
			// With a single user entry, the whole entry must equal a whole "/" alternative; trim
			// and lower-case apply only when ignoreCase is set.
			if (userSize == 1) {
				if (ignoreCase) {
					text2 = userData.get(0).trim().toLowerCase();
				} else {
					text2 = userData.get(0);
				}

				for (String standAnswer : standAnswerArr) {

					if (ignoreCase) {
						text1 = standAnswer.trim().toLowerCase();
					} else {
						text1 = standAnswer.trim();
					}
					if (TextUtils.equals(text1, text2)) {
						isAllOk = true;
						break;
					}

				}
			} else {
				// With several entries, each alternative splits on ";" if it has one and on
				// whitespace otherwise, and is compared position by position. Trace for
				// "go;to;school" against ["go","to","home"]: the first two positions match,
				// setting isPartOk, and the third does not, so the result is 1. User entries past
				// the alternative's length are ignored.
				for (String standAnswer : standAnswerArr) {

					String[] standArray;

					if (standAnswer.contains(";")) {
						standArray = standAnswer.trim().split(";");
					} else {
						standArray = standAnswer.trim().split("\\s+");
					}

					boolean isOk = true;

					for (int index = 0; index < standArray.length; index++) {
						// Fewer user entries than tokens fails this alternative, but matches
						// already found still count toward the partial result.
						if (index > userSize - 1) {
							isOk = false;
							break;
						}
						if (ignoreCase) {
							text1 = standArray[index].trim().toLowerCase();
						} else {
							text1 = standArray[index].trim();
						}
						if (ignoreCase) {
							text2 = userData.get(index).trim().toLowerCase();
						} else {
							text2 = userData.get(index).trim();
						}
						if (TextUtils.equals(text1, text2)) {
							isPartOk = true;
						} else {
							isOk = false;
						}
					}

					if (isOk) {
						isAllOk = true;
						break;
					}
				}

			}
			if (isAllOk) {
				return 2;
			}
			if (isPartOk) {
				return 1;
			}
		}

		return i;
	}

	/**
	 * 判断用户答案与任一标准答案是否一致（按空白分词后逐个比较）
	 * 
	 * @param userStr
	 * @param standStr
	 * @param ignoreCase
	 * @return
	 */
	public static boolean answerIsOk(String userStr, String standStr,
			boolean ignoreCase, boolean isSlashValid) {

		// Each "/" alternative must match the user text token by token, with the same token count.
		// Trace for standard "a lot of/lots of", user "Lots  of" and ignoreCase true: "a lot of"
		// has three tokens against two, and "lots of" matches, so the result is true. Blank input
		// on either side gives false.
		boolean result = false;

		if (strEmpty(userStr) || strEmpty(standStr)) {

		} else {

			String[] standAnswerArr = dealStandStr(standStr, isSlashValid);
			String[] userAnswerArr = userStr.trim().split("\\s+");

			for (String standAnswer : standAnswerArr) {

				String[] standArray = standAnswer.trim().split("\\s+");

				if (standArray.length == userAnswerArr.length
						&& standArray.length > 0) {

					boolean isOk = true;

					for (int i = 0; i < standArray.length; i++) {

						if (ignoreCase) {

							if (!standArray[i].trim().toLowerCase()
									.equals(userAnswerArr[i].trim()
											.toLowerCase())) {
								isOk = false;
								break;
							}

						} else {

							if (!standArray[i].trim().equals(
									userAnswerArr[i].trim())) {
								isOk = false;
								break;
							}
						}
					}

					if (isOk) {
						return true;
					}

				}
			}
		}

		return result;
	}

	/**
	 * 处理各种类型多重答案，以"/"分隔；以"//"开头时表示答案中含"/"号
	 * 
	 * @param standStr
	 * @param isSlashValid
	 * @return
	 */
	private static String[] dealStandStr(String standStr, boolean isSlashValid) {

		// With isSlashValid, "/" alone stays ["/"], a leading "//" marks "/" itself as the first
		// answer ("//a/b" gives ["/","a","b"]), and "//" gives ["/"]. Without isSlashValid, "/"
		// splits into an empty array, because split drops trailing empty pieces, so the callers
		// find no alternative to match. Null gives an empty array.
		String[] temp;

		if (standStr == null) {
			temp = new String[0];
		} else {

			standStr = standStr.trim();

			if (isSlashValid) {

				if (standStr.length() == 1) {
					temp = new String[1];
					temp[0] = standStr;
				} else if (standStr.startsWith("//")) {

					// 表示正确答案含"/"号

					if (standStr.length() > 2) {

						String[] tempStandAnswerArr = standStr.substring(2,
								standStr.length()).split("/");

						int tempLength = tempStandAnswerArr.length;

						temp = new String[tempLength + 1];
						temp[0] = "/";

						for (int i = 0; i < tempLength; i++) {
							temp[i + 1] = tempStandAnswerArr[i];
						}

					} else {
						temp = new String[1];
						temp[0] = "/";
					}

				} else {

					temp = standStr.split("/");
				}

			} else {
				temp = standStr.split("/");
			}

		}

		return temp;
	}

	/**
	 * srcStr：源字符串；keyStr：包含的子字符串，按ignoreCase决定是否忽略大小写，忽略keyStr中的常见标点符号，且keyStr不能为空字符串
	 * 
	 * @param srcStr
	 * @param keyStr
	 * @param ignoreCase
	 * @param isCN
	 * @return
	 */
	private static boolean containRwKeyStr(String srcStr, String keyStr,
			boolean ignoreCase, boolean isCN) {

		// The key gets the same punctuation and space normalization as the user text. Outside
		// Chinese mode it is padded with spaces for whole-word matching against the padded user
		// text. A key made only of punctuation, such as ".", turns blank and gives false.
		if (srcStr == null || keyStr == null || strEmpty(srcStr)
				|| strEmpty(keyStr)) {
			return false;
		}

		String key = keyStr;
		key = replaceAnswerPunctuation(key);

		key = key.replaceAll(" +", " ").trim();

		if (!isCN) {
			key = " " + key + " ";
		}

		if (strEmpty(key)) {
			return false;
		}

		if (ignoreCase) {
			// Both sides are lower-cased with the default locale before the substring test.
			if (srcStr.toLowerCase().contains(key.toLowerCase())) {
				return true;
			}

		} else {

			if (srcStr.contains(key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 替换答案中的各种标点符号为空格
	 * 
	 * @param answer
	 * @return
	 */
	public static String replaceAnswerPunctuation(String answer) {

		if (answer == null) {
			return "";
		}
		// replaceAll takes patterns, so the ASCII full stop is escaped. ASCII and full-width forms
		// of . , : ; and single and double quotes all become spaces. "\r\n" is replaced only as a
		// pair, so a lone "\n" stays, and question and exclamation marks are left in place.
		return answer

		.replaceAll("\r\n", " ")

		.replaceAll("\\.", " ").replaceAll("。", " ")

		.replaceAll(",", " ").replaceAll("，", " ")

		.replaceAll(":", " ").replaceAll("：", " ")

		.replaceAll(";", " ").replaceAll("；", " ")

		.replaceAll("'", " ").replaceAll("‘", " ").replaceAll("’", " ")

		.replaceAll("\"", " ").replaceAll("“", " ").replaceAll("”", " ");

	}

	/**
	 * 把中文状态下的单引号转为英文
	 * 
	 * @param answer
	 * @return
	 */
	public static String replaceSingleQuotationMark(String answer) {
		if (answer == null) {
			return "";
		}

		// Turning curly single quotes into the ASCII apostrophe lets a typed apostrophe and a
		// curly one compare equal during answer checks.
		return answer.replaceAll("’", "'").replaceAll("‘", "'");
	}

	// ************************* 用户答案判断 end *****************************

	/**
	 * 去掉完整HTML标签(注意，html头标签的空格必须是英文空格" "，尖括号必须是英文尖括号)
	 * 
	 * @param value
	 * @return
	 */
	public static String removeHtmlTag(String value) {

		// Scans the trimmed text and drops each run from a '<' followed by a letter or '/' up to
		// the next '>'. A single space goes where a dropped tag sat between two non-space
		// characters, so "a<br>b" gives "a b" and "<p>x</p>" gives "x". A '<' followed by a space
		// or digit, as in "1 < 2", or with no later '>', is kept as text.
		String value1;
		StringBuffer buffer;
		int i = 0;
		char temp01;
		char temp02;
		char ch;

		if (!strEmpty(value)) {

			value = value.trim();

			buffer = new StringBuffer("");

			while (i < value.length()) {

				ch = value.charAt(i);

				// The i + 1 bound in the test below keeps a '<' at the very end as plain text,
				// whatever temp01 holds.
				temp01 = (i + 1 < value.length()) ? value.charAt(i + 1) : 'a';

				if ('<' == ch
						&& (isLetter(temp01) || temp01 == '/')
						&& (i + 1 < value.length())) {

					int index = -1;

					index = value.indexOf('>', i + 1);

					if (index != -1) {

						i = index + 1;

						temp02 = i < value.length() ? value.charAt(i) : 'a';

						// The space is added only when text follows the tag, the buffer already
						// has text, and neither neighbour is a space, so tags never produce double
						// or edge spaces.
						if (i < value.length() && buffer.length() > 0
								&& ' ' != buffer.charAt(buffer.length() - 1)
								&& temp02 != ' ') {
							buffer.append(' ');
						}

					} else {
						i++;
						buffer.append(ch);
					}

				} else {
					i++;
					buffer.append(ch);
				}
			}

			value1 = buffer.toString();
			value1 = value1.trim();

		} else {
			value1 = value;
		}

		return value1;
	}

	/**
	 * 替换\和"
	 * 
	 * @param answer
	 * @return
	 */
	public static String replaceStr(String answer) {
		if (strEmpty(answer)) {
			return "";
		}
		// Prepares text for a double-quoted string: each backslash is doubled, then each quote
		// gets a backslash, so a"b\ becomes a\"b\\. Replacement strings need doubled backslashes,
		// because replaceAll reads backslash as an escape in the replacement. Trimming happens
		// after escaping.
		return answer.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"",
				"\\\\\"").trim();
	}

	/**
	 * Each quote or backslash gets a fixed prefix before the character itself, whatever precedes
	 * it: ' gets two backslashes, so it's becomes it\\'s; " gets three backslashes, and \ gets
	 * three more, making four in a row. Blank input gives "".
	 */
	public static String replaceAnswerSpecCharacter(String src) {

		String result;

		if (strEmpty(src)) {
			result = "";
		} else {
			StringBuilder buffer = new StringBuilder();
			int i;
			char ch;
			for (i = 0; i < src.length(); i++) {
				ch = src.charAt(i);

				switch (ch) {
				case '\'':
					if (i < 1) {
						buffer.append("\\\\");
						break;
					}

					if ('\\' == src.charAt(i - 1)) {
						buffer.append("\\\\");
						break;
					}

					buffer.append("\\\\");
					break;
				case '"':
					if (i < 1) {
						buffer.append("\\\\\\");
						break;
					}

					if ('\\' == src.charAt(i - 1)) {
						buffer.append("\\\\\\");
						break;
					}

					buffer.append("\\\\\\");

					break;
				case '\\':
					buffer.append("\\\\\\");
					break;
				}

				buffer.append(ch);
			}

			result = buffer.toString();
		}

		return result;
	}

	/**
	 * Builds APP_BASE_USER_DIR/record/<name>.wav, with the name paper-prefixed by
	 * getNewRecordName. It creates the record directory if missing, so the returned file can be
	 * written unless mkdirs fails.
	 */
	public static File getRecordFile(String srcRecord, String paperId) {

		File recordFile;

		String recordName = getNewRecordName(srcRecord, paperId);
		String recordFileName = "/record/" + recordName + ".wav";
		recordFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);

		File recordDirFile = recordFile.getParentFile();
		if (!recordDirFile.exists()) {
			recordDirFile.mkdirs();
		}

		return recordFile;

	}

	/**
	 * 获取非半星个数
	 * 
	 * @param avgStarNum
	 * @return
	 */
	public static int getNotHalfStarNum(int avgStarNum) {

		// Buckets an average score: below 30 gives 1 (negatives included), 30 to 49 gives 2, 50 to
		// 69 gives 3, 70 to 89 gives 4, and 90 or more gives 5. For example, 65 gives 3.
		int starNum;

		if (avgStarNum < 30) {
			starNum = 1;
		} else if (avgStarNum < 50) {
			starNum = 2;
		} else if (avgStarNum < 70) {
			starNum = 3;
		} else if (avgStarNum < 90) {
			starNum = 4;
		} else {
			starNum = 5;
		}

		return starNum;
	}

	public static String getFileUrlFromCdnUrl(String cdnUrl) {

		String fileUrl = "";
		// Only the first 26 characters are searched, and every "cdn" in them becomes "file"; the
		// rest is appended unchanged. Null input, input of 30 characters or fewer, and input
		// without "cdn" in that prefix give "".
		if (cdnUrl != null && cdnUrl.length() > 30) {
			if (cdnUrl.substring(0, 26).contains("cdn")) {
				fileUrl = cdnUrl.substring(0, 26).replace("cdn", "file")
						+ cdnUrl.substring(26);
			}
		}

		return fileUrl;
	}

	public static String getCdnUrl(String url) {
		String fileUrl = "";
		if (url != null && url.length() > 30) {
			// Inverse of getFileUrlFromCdnUrl: every "file" in the first 26 characters becomes
			// "cdn", with the same length rule and "" otherwise.
			if (url.substring(0, 26).contains("file")) {
				fileUrl = url.substring(0, 26).replace("file", "cdn")
						+ url.substring(26);
			}
		}

		return fileUrl;
	}

	/**
	 * Takes the file name after the last "/" of the item's network XML path, cutting anything
	 * after a final ".xml" ("x.xml?v=2" gives "x.xml"). It looks for that name under
	 * mBaseDir/res/<operId>/ and returns the absolute path if the file exists. A blank path, a
	 * path without "/", or a missing file gives "".
	 */
	public static String getXmlPathBySectionItemBean(SectionItemBean sectionItemBean, String mBaseDir) {
		File file;
		String netUrl;
		String fileName;
		int indexPre;
		int indexLast;
		String fileNamePrefix;
		netUrl = sectionItemBean.getmNetResXmlPath();
		if (!strEmpty(netUrl)) {

			indexPre = netUrl.lastIndexOf("/");
			if (indexPre != -1) {

				fileNamePrefix = netUrl.substring(indexPre + 1);
				fileName = fileNamePrefix;
				indexLast = fileNamePrefix.lastIndexOf(".xml");
				if (indexLast != -1) {
					fileNamePrefix = fileNamePrefix.substring(0, indexLast);
					fileName = fileNamePrefix + ".xml";
				}

				file = new File(mBaseDir, "res" + File.separator + sectionItemBean.getmOperId() + File.separator + fileName);
				if (file.exists()) {
					return file.getAbsolutePath();
				}

				file = new File(mBaseDir, "res" + File.separator + sectionItemBean.getmOperId() + File.separator + fileName);
				if (file.exists()) {
					return file.getAbsolutePath();
				}

			}
		}
		return "";
	}

	/**
	 * Below 0.6 takes the first value, 0.6 up to but not including 0.8 the second, and everything
	 * else the third; NaN fails both comparisons and so also gets the third.
	 */
	public static int getColorByScoreRate(float scoreRate) {

		int color;

		if (scoreRate < 0.6f) {
			color = -40344;
		} else if (scoreRate < 0.8f) {
			color = -88576;
		} else {
			color = -12334219;
		}

		return color;
	}

	// ====================================== paperType count begin handler
	// ===============================

	/**
	 * 同步练习
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isSyncPractice(String type) {
		// Unlike the sibling checks, the type is passed first here, so it is the side split into
		// whitespace tokens and a blank type gives false.
		return equals2Str(type, getSyncPracticeType());
	}

	private static String getSyncPracticeType() {
		return "4";
	}

	/**
	 * 模拟考试
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isParcticeExam(String type) {
		return equals2Str(getParcticeExamType(), type);
	}

	private static String getParcticeExamType() {
		return "1";
	}

	/**
	 * 专项训练
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isSpecialTraining(String type) {
		return equals2Str(getSpecialType(), type);
	}

	public static String getSpecialType() {
		return "3";
	}

	/**
	 * 课本同步
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isBookSync(String type) {
		return equals2Str(getBookSyncType(), type);
	}

	private static String getBookSyncType() {
		return "5";
	}

	/**
	 * 音标学习
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isPhonogramStudy(String type) {
		return equals2Str(getPhonogramStudyType(), type);
	}

	private static String getPhonogramStudyType() {
		return "6";
	}

	/**
	 * 单句作文
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isComposition(String type) {
		return equals2Str(getCompositionType(), type);
	}

	private static String getCompositionType() {
		return "8";
	}

	/**
	 * 课本复读
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isBookRepeat(String type) {
		return equals2Str(getBookRepeatType(), type);
	}

	private static String getBookRepeatType() {
		return "9";
	}

	/**
	 * 读写同步练习
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isReadWrite(String type) {
		return equals2Str(getRwSyncType(), type);
	}

	private static String getRwSyncType() {
		return "10";
	}

	/**
	 * 读写模拟
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isRwSimulation(String type) {
		return equals2Str(getRwSimulationType(), type);
	}

	private static String getRwSimulationType() {
		return "12";
	}

	/**
	 * 听力模拟
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isHearSimulation(String type) {
		return equals2Str(getHearSimulationType(), type);
	}

	private static String getHearSimulationType() {
		return "88";
	}

	/**
	 * 听力专项
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isHearSpecial(String type) {
		return equals2Str(getHearSpecialType(), type);
	}
	
	public static String getHearSpecialType() {
		return "89";
	}

	/**
	 * 听力单元
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isUnitHear(String type) {
		return equals2Str(getUnitHearType(), type);
	}

	private static String getUnitHearType() {
		return "92";
	}

	/**
	 * 听力同步
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isHearSync(String type) {
		return equals2Str(getHearSyncType(), type);
	}

	private static String getHearSyncType() {
		return "104";
	}

	/**
	 * 错题重做--听
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isErrorHear(String type) {
		return equals2Str(getErrorHearType(), type);
	}

	public static String getErrorHearType() {
		return "105";
	}

	/**
	 * 错题重做--读写
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isErrorRw(String type) {
		return equals2Str(getErrorRwType(), type);
	}

	public static String getErrorRwType() {
		return "106";
	}

	/**
	 * 错题重做--作文
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isErrorComposition(String type) {
		return equals2Str(getErrorCompositionType(), type);
	}

	public static String getErrorCompositionType() {
		return "107";
	}

	/**
	 * 听说类课程系统模拟考试
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isLsSimulation(String type) {
		// Matches paper codes "1", "88", "92" and "104".
		return isParcticeExam(type) || isHearSimulation(type)
				|| isUnitHear(type) || isHearSync(type);
	}

	/**
	 * 听说类专项练习
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isLsSpecial(String type) {
		// Matches paper codes "3", "89" and "105".
		return isSpecialTraining(type) || isHearSpecial(type)
				|| isErrorHear(type);
	}

	/**
	 * 听说类模拟考试包含错题重做、专项练习
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isPracticeSimulation(String type) {
		return isLsSimulation(type) || isLsSpecial(type);
	}

	/**
	 * 是否支持新结构
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isSupportNewStruct(String type) {
		// Matches paper codes "1", "88", "3" and "89"; unlike isLsSimulation it leaves out "92"
		// and "104".
		return (isParcticeExam(type) || isHearSimulation(type)
				|| isSpecialTraining(type) || isHearSpecial(type));
	}

	/**
	 * 是否使用模拟考试引擎：听说类模拟考试且不是朗读短文
	 * 
	 * @return
	 */
	public static boolean isUseMockEngine(String type, String category) {
		// Needs both a listening-speaking practice code from isPracticeSimulation and a category
		// that SchemaUtils.isReadChapter rejects.
		return isPracticeSimulation(type)
				&& !SchemaUtils.isReadChapter(category);
	}

	// ====================================== paperType count end ===============================

	// ====================================== moduleType begin ===============================

	/**
	 * 同步练习
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isModuleSync(String type) {
		// Module codes run from "1" to "5"; the type is the token side of equals2Str, so a blank
		// type gives false.
		return equals2Str(type, "1");
	}

	/**
	 * 听说专项
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isModuleLsSpecial(String type) {
		return equals2Str(type, "2");
	}

	/**
	 * 读写专项或作文专项，类型相同，统称为读写作文专项
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isModulePpSpecial(String type) {
		return equals2Str(type, "3");
	}

	/**
	 * 模拟考试
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isModuleExam(String type) {
		return equals2Str(type, "4");
	}

	/**
	 * 听力训练
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isModuleHear(String type) {
		return equals2Str(type, "5");
	}

	// ====================================== moduleType end ===============================

	/**
	 * 判断当前试卷是否做完
	 * 
	 * @param paperBean
	 */
	public static boolean paperFinshed(PaperBean paperBean) {
		// A null paper gives false. Otherwise every section item whose caption passes
		// SchemaUtils.isSubItem needs a history answer list at least as long as its item count;
		// other items are skipped, so a paper with no such items counts as finished.
		if (paperBean == null) {
			return false;
		}
		for (SectionBean sectionBean : paperBean
				.getmSectionBeanList()) { // 遍历section
			for (SectionItemBean sectionItemBean : sectionBean
					.getmSectionItemBean()) {
				if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
					if (sectionItemBean.getmHistoryAnswerBeanList() != null
							&& sectionItemBean.getmHistoryAnswerBeanList()
									.size() >= sectionItemBean
									.getmItemCount()) {
						continue;
					}
					return false;
				}
			}
		}
		return true;
	}

	// ss:30, -->"00:30"
	// mm:ss, 2:45 -->"02:45"
	// hh:mm:ss, 1:3:5 -->"01:03:05"
	public static String formatTimeOnMilliSecond(long time) {

		// Zero, negative and 24-hour-or-longer values give "00:00", and leftover milliseconds are
		// dropped. Trace for 3,725,400 ms: hour 1 with 125,400 left, minute 2 with 5,400 left,
		// second 5, giving "01:02:05". The hour part appears only when nonzero.
		String tmp = "00:00";

		if (time > 0 && time < 24 * 60 * 60 * 1000) {

			tmp = "";

			int hour = (int) (time / 3600000L);
			long hourRemainder = time % 3600000L;

			if (hour > 0) {
				if (hour > 9) {
					tmp = hour + ":";
				} else {
					tmp = "0" + hour + ":";
				}
			}

			int minute = (int) (hourRemainder / 60000L);
			long minuteRemainder = hourRemainder % 60000L;

			if (minute > 0) {
				if (minute > 9) {
					tmp += minute + ":";
				} else {
					tmp += "0" + minute + ":";
				}
			} else {
				tmp += "00:";
			}

			int seconde = (int) (minuteRemainder / 1000L);
			if (seconde > 0) {
				if (seconde > 9) {
					tmp += seconde;
				} else {
					tmp += "0" + seconde;
				}
			} else {
				tmp += "00";
			}
		}
		return tmp;
	}

	/**
	 * 获取缓存云端练习对话题的key
	 * 
	 * @param paperId
	 * @param subjectId
	 * @param seq
	 * @return
	 */
	public static String generateDialogueCacheKey(String paperId, String subjectId, String seq) {
		// Plain concatenation, so a null part appears as "null" in the key.
		return "DialogueCacheKey_" + paperId + "_" + subjectId + "_" + seq;
	}
	
	public static String getTextIndex(int position) {
		// Turns a zero-based position into a one-based label padded to two digits: 0 gives "01"
		// and 9 gives "10".
		return (position + 1 < 10 ? "0" + (position + 1) : "" + (position + 1));
	}

	public static String getWorkTitle(long endTime) {

		String text;
		// An endTime of 10 or less gives the no-limit text. Otherwise a day spacing of 0 labels
		// today, +1 yesterday and -1 tomorrow, and larger spacings keep the week-day label from
		// DateUtils.
		if (endTime <= 10) {
			text = "没有时间限制";
		} else {
			int spacDay = DateUtils.getDaySpacing(endTime);

			String weekDay = DateUtils.getWeekStr(endTime);

			if (spacDay == 0) {
				weekDay = "今天";
			} else if (Math.abs(spacDay) <= 1) {
				if (spacDay > 0) {
					weekDay = "昨天";
				} else {
					weekDay = "明天";
				}
			}

			String dateStr = DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm");

			text = dateStr + " (" + weekDay + ") 已截止";
		}

		return text;
	}

	/**
	 * 替换练习强制对齐传递参数的特殊字符
	 * 
	 * @param mStr
	 * @return
	 */
	public static String replaceSpecCharacter(String mStr) {
		String result;
		if (strEmpty(mStr)) {
			result = "";
		} else {

			// "\r\n" becomes "<br />" first, so it is not escaped below. Then ' becomes \', "
			// becomes two backslashes plus the quote, and a backslash becomes three backslashes
			// that take its place. A lone "\n" passes through.
			String s1 = mStr.replaceAll("\r\n", "<br />");

			StringBuilder buffer = new StringBuilder();
			int size = s1.length();
			for (int i = 0; i < size; i++) {
				char ch = s1.charAt(i);

				switch (ch) {
				case '\'':
					buffer.append("\\'");

					break;
				case '"':
					buffer.append("\\\\\"");

					break;
				case '\\':
					buffer.append("\\\\\\");
					break;
				default:
					buffer.append(ch);
					break;
				}

			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * 替换练习强制对齐传递参数的特殊字符
	 * 
	 * @param mStr
	 * @return
	 */
	public static String replacePracticeSpecCharacter(String mStr) {
		String result;
		if (strEmpty(mStr)) {
			result = "";
		} else {

			String s1 = mStr.replaceAll("\r\n", "<br />");

			// Same "\r\n" to "<br />" step as replaceSpecCharacter, followed by the
			// single-backslash escaping of replaceCompositionSpecCharacter.
			result = replaceCompositionSpecCharacter(s1);
		}
		return result;
	}
	
	/**
	 * 替换练习强制对齐传递参数的特殊字符
	 * 
	 * @param mStr
	 * @return
	 */
	public static String replaceCompositionSpecCharacter(String mStr) {

		String result;
		if (strEmpty(mStr)) {
			result = "";
		} else {

			// Each quote, double quote or backslash gets one backslash before it: He said "hi"
			// becomes He said \"hi\". Blank input gives "".
			StringBuilder buffer = new StringBuilder();
			int size = mStr.length();

			for (int i = 0; i < size; i++) {
				char ch = mStr.charAt(i);

				switch (ch) {
				case '\'':
					buffer.append("\\'");

					break;
				case '"':

					buffer.append("\\\"");

					break;
				case '\\':
					buffer.append("\\\\");
					break;
				default:
					buffer.append(ch);
					break;
				}

			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Builds a new list in which each entry has its spaces collapsed, is trimmed and has its curly
	 * single quotes converted. Blank entries are kept when some entry has text, so positions still
	 * line up with standard tokens. If every entry is blank the list is returned empty, and
	 * answerIsOkSentence then scores 0.
	 */
	private static List<String> checkListEmpty(List<String> mData) {

		List<String> mList;

		String tempStr;
		boolean isAllEmpty;

		if (mData == null || mData.size() == 0) {
			mList = new ArrayList<String>();
		} else {

			mList = new ArrayList<String>();
			isAllEmpty = true;
			for (String str : mData) {

				tempStr = str.replaceAll(" +", " ").trim();

				tempStr = StringUtils.replaceSingleQuotationMark(tempStr);

				if (!strEmpty(str)) {
					isAllEmpty = false;
				}

				mList.add(tempStr);
			}

			if (isAllEmpty) {
				mList = new ArrayList<String>();
			}

		}

		return mList;
	}

	/**
	 * 转换作文备考文本数据为作文评测需要参数
	 * 
	 * @param mStr
	 * @return
	 */
	public static String dealCompositionText(String mStr) {

		String mCompositionStr = "";
		if (!strEmpty(mStr)) {
			// "\r\n" is replaced before "\n" so a Windows line break gives one paragraph break,
			// not two: "a\r\nb" gives "<P>a</P><P>b</P>". Blank input gives "".
			mCompositionStr = mStr.replaceAll("\r\n", "</P><P>").replaceAll(
					"\n", "</P><P>");
			mCompositionStr = "<P>" + mCompositionStr + "</P>";
		}
		return mCompositionStr;
	}

	/**
	 * 转换作文中英文标点符号
	 * 
	 * @param mStr
	 * @return
	 */
	public static String dealCompositionChar(String mStr) {
		String mTempStr = "";
		if (!strEmpty(mStr)) {
			// Maps full-width Chinese punctuation to its ASCII form; whitespace-only input gives
			// "" rather than being returned.
			mTempStr = mStr.replaceAll("。", ".").replaceAll("，", ",")
					.replaceAll("：", ":").replaceAll("；", ";")
					.replaceAll("（", "(").replaceAll("）", ")")
					.replaceAll("’", "'").replaceAll("‘", "'")
					.replaceAll("”", "\"").replaceAll("“", "\"")
					.replaceAll("？", "?").replaceAll("！", "!");
		}
		return mTempStr;
	}
	
	public static boolean isNeedParseXml(String courseType, String category) {
		// True only for listening-speaking special codes "3", "89" or "105" whose category
		// SchemaUtils.isReadChapter accepts, the reverse of the category test in isUseMockEngine.
		return StringUtils.isLsSpecial(courseType)
				&& SchemaUtils.isReadChapter(category);
	}

}
