/*
 * Checks the string rules SchemaUtils uses to classify flow steps and item types, the phone symbol
 * lookup, and SharePrefHelper persistence. Suffix rules match a dotted ending in any case,
 * whole-type rules need the full name in any case, and several step rules trim whitespace first.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltator.secondary.utils.helper.SharePrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The item-type rules that every practice screen dispatches on, and the stored preferences. */
@RunWith(RobolectricTestRunner.class)
public class SchemaUtilsTest {

    @Test
    public void suffixTypesMatchByEndingAndIgnoreCase() {
        // Only the dotted ending counts, in any case: a bare "audio" is no audio name, and null
        // gives false rather than an exception.
        assertTrue(SchemaUtils.isHtml("Question.HTML"));
        assertTrue(SchemaUtils.isAudio("x.file.audio"));
        assertFalse(SchemaUtils.isAudio("audio"));
        assertTrue(SchemaUtils.isRecord("a.record"));
        assertFalse(SchemaUtils.isHtml(null));
    }

    @Test
    public void wholeTypesMatchOnlyWhole() {
        // The whole type is compared, ignoring case, so a trailing 2 fails. read_word is a simple
        // reader but read_chapter is not.
        assertTrue(SchemaUtils.isReadSentence("READ_SENTENCE"));
        assertFalse(SchemaUtils.isReadSentence("read_sentence2"));
        assertTrue(SchemaUtils.isSimpleExpression("read_choice"));
        assertTrue(SchemaUtils.isSimpleReader("read_word"));
        assertFalse(SchemaUtils.isSimpleReader("read_chapter"));
        assertTrue(SchemaUtils.wasExecuteFlow("topic"));
        assertFalse(SchemaUtils.wasExecuteFlow("read_word"));
    }

    @Test
    public void pagerTakesHtmlAndVideoUnlessParamIsOne() {
        // isPager takes html even with parameter "1", but video only when the parameter is not
        // "1".
        assertTrue(SchemaUtils.isPager("a.html", "1"));
        assertTrue(SchemaUtils.isPager("a.video", "0"));
        assertFalse(SchemaUtils.isPager("a.video", "1"));
    }

    @Test
    public void pauseAndChangeTextTrimBeforeComparing() {
        // Surrounding spaces or a newline are trimmed for pause, changeText and user audio, but
        // isWait does not trim.
        assertTrue(SchemaUtils.isPause(" Pause "));
        assertTrue(SchemaUtils.isChanageText("changeText\n"));
        assertTrue(SchemaUtils.isPlayRecordAudio(" user.audio"));
        assertFalse(SchemaUtils.isWait(" wait"));
    }

    @Test
    public void phoneSymbolsMapAndUnknownGivesEmpty() {
        // An unknown syllable gives an empty string, not null.
        assertEquals("θ", SyllPhoneUtils.getInstance().getPhoneBySyll("th"));
        assertEquals("", SyllPhoneUtils.getInstance().getPhoneBySyll("xx"));
    }

    @Test
    public void preferencesSurviveANewHelper() {
        Context context = RuntimeEnvironment.getApplication();
        // A second helper on the same preference name reads the value back, so it lives in the
        // named preferences, not in the helper object.
        new SharePrefHelper("test_pref", context).putStr("ticket", "t1");
        assertEquals("t1", new SharePrefHelper("test_pref", context).getStrVal("ticket"));
    }
}
