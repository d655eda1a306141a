/*
 * Checks ScoreUtils under Robolectric with score-to-colour examples on both sides of each
 * threshold. It covers how an engine score out of five is rescaled and rounded for display, and
 * which colour a score gets. It also checks how sentence and passage text is wrapped in coloured
 * HTML word by word from a SyncPraciticeScoreBean. The helpers at the end build that bean from
 * word and score pairs, and they build the exact markup each coloured word must match.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;

import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How engine scores (0 to 5) become shown scores, and the colour levels of scored text. */
@RunWith(RobolectricTestRunner.class)
public class ScoreUtilsTest {

    private static final String GREEN = "#43CB75";
    /**
     * The trailing space is part of the string getColorStr must return, and composition colours
     * use a different orange, FFA600.
     */
    private static final String ORANGE = "#FEA600 ";
    private static final String RED = "#FF6268";

    @Test
    public void examScoreRescalesFromFiveAndRoundsHalfUp() {
        // 3.7 of 5 on a 15-point scale is 11.1, giving 11, and 2.25 of 5 on a 10-point scale is
        // exactly 4.5, which must round up to 5.
        assertEquals(11, ScoreUtils.getExamScore(15, 3.7f));
        assertEquals(5, ScoreUtils.getExamScore(10, 2.25f));
        assertEquals(20, ScoreUtils.getExamScore(20, 5f));
        assertEquals(8f, ScoreUtils.parseShowScore(4, 10), 0f);
        assertEquals(3.46f, ScoreUtils.parseShowScore("3.456"), 0f);
        // A score as low as 0.01 must come out as 0, while 0.456 only rounds to two places.
        assertEquals(0f, ScoreUtils.parseEngineMinScore("0.01"), 0f);
        assertEquals(0.46f, ScoreUtils.parseEngineMinScore("0.456"), 0f);
    }

    @Test
    public void levelsAreRedBelowSixtyPercentGreenFromEighty() {
        // 2.95 of 5 is 59%, just under orange at 60%, and 4 of 5 is exactly 80%; with a full score
        // of 0 the result is expected red.
        assertEquals(RED, ScoreUtils.getColorStr("2.95", 5));
        assertEquals(ORANGE, ScoreUtils.getColorStr("3", 5));
        assertEquals(GREEN, ScoreUtils.getColorStr("4", 5));
        assertEquals(RED, ScoreUtils.getColorStr("5", 0));
        assertEquals(0xff43CB75, ScoreUtils.getCompositionScoreColor(8, 10));
        assertEquals(0xffFFA600, ScoreUtils.getCompositionScoreColor(6, 10));
        assertEquals(0xffFF6268, ScoreUtils.getCompositionScoreColor(5, 10));
        assertEquals(0xffFF6268, ScoreUtils.getCompositionScoreColor(3, 0));
    }

    @Test
    public void sentenceWordsTakeTheColourOfTheirScoreInOrder() {
        // The word big has no score in the bean yet is still expected green, and each word but the
        // last keeps its following space inside its span.
        SyncPraciticeScoreBean bean = scores("hello", "4.5", "world", "2");
        assertEquals(span(GREEN, "Hello ") + span(GREEN, "big ") + span(RED, "world"),
                ScoreUtils.getSimpleReadSentenceColorText("Hello big world", bean));
        // These two calls expect single-quoted style markup with no semicolon, unlike the span
        // helper.
        assertEquals("<span style='color:#43CB75'>Hi</span>",
                ScoreUtils.getSimpleReadSentenceColorText("Hi", null, false));
        assertEquals("<span style='color:#FF6268'>Hi</span>",
                ScoreUtils.getSimpleReadSentenceColorText("Hi", bean, true));
    }

    @Test
    public void passageWordsAreColouredNumbersGreen() {
        SyncPraciticeScoreBean bean = scores("i", "5", "have", "3.5", "two", "1", "cats", "1");
        // The outer newlines are dropped and the result is quoted. The digit 2 is green though two
        // is scored 1, and cats. keeps its full stop while taking the score of cats.
        assertEquals("\"" + font(GREEN, "I") + font(ORANGE, "have") + font(GREEN, "2") + font(RED, "cats.") + "\"",
                ScoreUtils.getColorAriticeContent("\nI have 2 cats.\n", bean));
    }

    /**
     * Takes word and score pairs, so an odd count of arguments would read past the end of the
     * array.
     */
    private static SyncPraciticeScoreBean scores(String... wordAndScore) {
        SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
        for (int i = 0; i < wordAndScore.length; i += 2) {
            SyncPraciticeScoreBean.SignalWordDetail detail = new SyncPraciticeScoreBean.SignalWordDetail();
            detail.mWord = wordAndScore[i];
            detail.mScore = wordAndScore[i + 1];
            bean.addSingleWordDetail(detail);
        }
        return bean;
    }

    private static String span(String color, String text) {
        return "<span style=\"color:" + color + ";\">" + text + "</span>";
    }

    private static String font(String color, String word) {
        return "<font color='" + color + "'>" + word + " </font>";
    }
}
