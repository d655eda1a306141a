/*
 * Sets the edge behaviour of StringUtils under Robolectric: phone and number checks, parsing and
 * rounding, time formats, answer and keyword matching, course codes, star and colour thresholds,
 * record names and CDN urls, and text cleanup. Each test feeds values on both sides of a rule, so
 * a failing assertion points at the rule that moved.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The string rules that logins, answer checking, scores and compositions rest on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void phoneAndDigitChecks() {
        // Input is trimmed first; exactly eleven digits pass, while ten digits, a letter or null
        // fail.
        assertTrue(StringUtils.isPhone(" 13800000000 "));
        assertFalse(StringUtils.isPhone("1380000000"));
        assertFalse(StringUtils.isPhone("1380000000a"));
        assertFalse(StringUtils.isPhone(null));
        assertTrue(StringUtils.isDigitsNum("012345", 6));
        assertFalse(StringUtils.isDigitsNum("12345", 6));
        assertTrue(StringUtils.isNum("-12"));
        assertFalse(StringUtils.isNum("1.5"));
    }

    @Test
    public void numbersParseRoundHalfUpAndDropTrailingZeros() {
        assertEquals(0f, StringUtils.parseFloat("abc"), 0f);
        // Bad text gives 0 and parseInt cuts 3.9 to 3; one-place rounding lifts 2.25 to 2.3, and
        // parseInt5 lifts 2.5 to 3.
        assertEquals(3, StringUtils.parseInt("3.9"));
        assertEquals(0, StringUtils.parseInt(null));
        assertEquals(2.3f, StringUtils.parseFloat("2.25", 1), 0f);
        assertEquals(3, StringUtils.parseInt5("2.5"));
        // Only zeros after the point go, so 600 stays; 6.499 to two places is 6.50, shown as 6.5.
        assertEquals("6.5", StringUtils.removeLastZero("6.50"));
        assertEquals("6", StringUtils.removeLastZero("6.00"));
        assertEquals("600", StringUtils.removeLastZero("600"));
        assertEquals("6.5", StringUtils.removeLastZero(6.499f, 2));
        assertEquals(8f, StringUtils.parseFloatMinScale(7f, 2f), 0f);
    }

    @Test
    public void timesShowHoursOnlyWhenThereAreAny() {
        // 3725 s is 1 h 2 min 5 s, while 125 s has no whole hour, so no hour field is shown.
        assertEquals("01:02:05", StringUtils.secondFormat(3725));
        assertEquals("02:05", StringUtils.secondFormat(125));
        assertEquals("01:05:05", StringUtils.formatTimeOnMilliSecond(3905000));
        assertEquals("00:30", StringUtils.formatTimeOnMilliSecond(30000));
        assertEquals("00:00", StringUtils.formatTimeOnMilliSecond(0));
        assertEquals("10", StringUtils.getTextIndex(9));
    }

    @Test
    public void answerMatchesAnyAlternativeWordByWord() {
        // Alternatives split on slash, and spaces are trimmed and collapsed. With the third flag
        // false this mixed-case input fails, and swapped words never match.
        assertTrue(StringUtils.answerIsOk(" Hello   World ", "hi/hello world", true, true));
        assertFalse(StringUtils.answerIsOk("Hello World", "hi/hello world", false, true));
        assertFalse(StringUtils.answerIsOk("world hello", "hello world", true, true));
        // A leading "//" stands for an answer that is "/" itself.
        assertTrue(StringUtils.answerIsOk("/", "//a", true, true));
        assertTrue(StringUtils.answerIsOk("a", "//a", true, true));
    }

    @Test
    public void blanksGiveAllPartOrNothing() {
        // Blanks are matched in order against answers split on semicolons, giving 2 for all right,
        // 1 for some and 0 for none or all empty. A lone blank is checked against the whole key
        // with its slash alternatives.
        assertEquals(2, StringUtils.answerIsOkSentence(Arrays.asList("Went", " to "), "went;to", true, true));
        assertEquals(1, StringUtils.answerIsOkSentence(Arrays.asList("went", "at"), "went;to", true, true));
        assertEquals(0, StringUtils.answerIsOkSentence(Arrays.asList("x", "y"), "went;to", true, true));
        assertEquals(0, StringUtils.answerIsOkSentence(Arrays.asList(" ", ""), "went;to", true, true));
        assertEquals(2, StringUtils.answerIsOkSentence(Arrays.asList("Went  to"), "go to/went to", true, true));
    }

    @Test
    public void keywordsMatchWholeWordsOrChineseParts() {
        // By default every keyword must appear as a whole word to give 1. With the last flag true,
        // finding all groups gives 2 and finding some gives 1, and a bar separates alternatives
        // within a group.
        assertEquals(1, StringUtils.answerIsOkRwKeyword("I like the cat.", "like;cat", true, true, false));
        assertEquals(0, StringUtils.answerIsOkRwKeyword("I like the cat.", "like;dog", true, true, false));
        assertEquals(0, StringUtils.answerIsOkRwKeyword("concat", "cat", true, true, false));
        assertEquals(2, StringUtils.answerIsOkRwKeyword("我喜欢猫", "喜欢;狗|猫", true, true, true));
        assertEquals(1, StringUtils.answerIsOkRwKeyword("我喜欢猫", "喜欢;狗", true, true, true));
    }

    @Test
    public void courseTypesCompareTrimmedWholeValues() {
        // Codes are trimmed and compared whole, so 44 is not 4.
        assertTrue(StringUtils.isSyncPractice(" 4 "));
        assertFalse(StringUtils.isSyncPractice("44"));
        assertTrue(StringUtils.isBookSync("5"));
        assertFalse(StringUtils.isParcticeExam(null));
        assertTrue(StringUtils.equals2Str("Good  Morning", "hello/good morning"));
        assertFalse(StringUtils.equals2Str("morning good", "good morning"));
    }

    @Test
    public void starsAndScoreColoursByThreshold() {
        // Stars step up at 30 and 90 inclusive, and the rate colour turns orange at 0.6 and green
        // at 0.8.
        assertEquals(1, StringUtils.getNotHalfStarNum(29));
        assertEquals(2, StringUtils.getNotHalfStarNum(30));
        assertEquals(4, StringUtils.getNotHalfStarNum(89));
        assertEquals(5, StringUtils.getNotHalfStarNum(90));
        assertEquals(0xFFFF6268, StringUtils.getColorByScoreRate(0.59f));
        assertEquals(0xFFFEA600, StringUtils.getColorByScoreRate(0.6f));
        assertEquals(0xFF43CB75, StringUtils.getColorByScoreRate(0.8f));
    }

    @Test
    public void recordNamesAndUrls() {
        assertEquals("p9_3_1", StringUtils.getNewRecordName("3_1", "p9"));
        assertEquals("p9_3_1", StringUtils.getNewRecordName("p9_3_1", "p9"));
        assertTrue(StringUtils.isNetRecord("https://host/r/a.mp3"));
        assertFalse(StringUtils.isNetRecord("/sdcard/r/a.mp3"));
        String fileUrl = "http://file.example.com/res/a.zip";
        // Only the first host label changes, and a url on any other host maps back to an empty
        // string.
        String cdnUrl = StringUtils.getCdnUrl(fileUrl);
        assertEquals("http://cdn.example.com/res/a.zip", cdnUrl);
        assertEquals(fileUrl, StringUtils.getFileUrlFromCdnUrl(cdnUrl));
        assertEquals("", StringUtils.getFileUrlFromCdnUrl("http://oss.example.com/res/a.zip"));
    }

    @Test
    public void textCleanupForWordsTagsJsonAndCompositions() {
        assertEquals("apple", StringUtils.getSigleMatchWord(" \"Apple,\" "));
        assertEquals("i", StringUtils.getSigleMatchWord("I,"));
        // Tags act as word breaks with single spaces in the result, and a less-than sign that
        // opens no tag stays.
        assertEquals("a b c d", StringUtils.removeHtmlTag("a<br>b <b>c</b>d"));
        assertEquals("1 < 2", StringUtils.removeHtmlTag("1 < 2"));
        assertEquals("{\"a\":1}", StringUtils.jsonFormat("cb({\"a\":1});"));
        // Both CRLF and LF end a paragraph.
        assertEquals("<P>a</P><P>b</P><P>c</P>", StringUtils.dealCompositionText("a\r\nb\nc"));
        assertEquals("Hi, you. (ok)?", StringUtils.dealCompositionChar("Hi， you。 （ok）？"));
        assertEquals("it\\'s \\\"x\\\" \\\\", StringUtils.replaceCompositionSpecCharacter("it's \"x\" \\"));
    }
}
