/*
 * Writes small scoring XML files to a temporary folder and reads them with PointResXmlHelper and
 * ScoreTextManager. dealResXmlFile fills a SyncPraciticeScoreBean and returns true when the
 * reading was rejected. chapter() builds one passage result under a chosen outer tag with a chosen
 * is_rejected flag, so the same body serves the normal, rejected and fallback cases. The tests
 * check how scores are rounded, which words are kept, what a rejection clears, and what a broken
 * file yields.
 */
package com.zaltator.secondary.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.request.point.PointResXmlHelper;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadChapterAccBean;
import com.zaltator.secondary.request.point.pointbase.resbean.XmlResultBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reading the scoring XML: the dimensions and the words of a passage, a rejected reading, the
 * first matching word of a word item, the wider layout tried when the item's own is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTextManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One shared singleton serves every test here.
     */
    private final ScoreTextManager manager = ScoreTextManager.getInstance();

    /**
     * Wraps the body in an XML declaration and an xml_result root, writes it as UTF-8 and returns
     * the absolute path, because both readers take a file path.
     */
    private String xml(String body) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml_result>" + body + "</xml_result>")
                .getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /**
     * The outer tag wraps rec_paper, which wraps an inner read_chapter holding two sentences. The
     * first word, "tom", has two syll children, and the syllable-count assertion expects exactly
     * that.
     */
    private static String chapter(String outer, String rejected) {
        return "<" + outer + " lan=\"en\"><rec_paper><read_chapter content=\"Tom is tall. He runs.\" total_score=\"82.456\""
                + " accuracy_score=\"90\" fluency_score=\"80\" integrity_score=\"70\" standard_score=\"60\""
                + " stress_pronunciation_score=\"50\" is_rejected=\"" + rejected + "\">"
                + "<sentence content=\"Tom is tall.\"><word content=\"tom\" dp_message=\"0\" total_score=\"90\">"
                + "<syll content=\"t aa\" serr_msg=\"0\" syll_accent=\"1\"><phone content=\"t\"/></syll>"
                + "<syll content=\"m\" serr_msg=\"2\" syll_accent=\"0\"/></word>"
                + "<word content=\"is\" dp_message=\"16\" total_score=\"0\"/>"
                + "<word content=\"tall\" dp_message=\"32\" total_score=\"0\"/></sentence>"
                + "<sentence content=\"He runs.\"><word content=\"he\" dp_message=\"0\" total_score=\"70\"/>"
                + "<word content=\"runs\" dp_message=\"0\" total_score=\"75\"/></sentence>"
                + "</read_chapter></rec_paper></" + outer + ">";
    }

    @Test
    public void passageGivesItsDimensionsAndTheWordsReadOrMissed() throws Exception {
        String path = xml(chapter("read_chapter", "false"));
        // The parsed tree mirrors the tags: outer read_chapter, then rec_paper, then the inner
        // read_chapter.
        XmlResultBean result = PointResXmlHelper.getInstance().pointResXmlFileParse(path);
        ReadChapterAccBean scores = result.getRead_chapter().getRec_paper().getRead_chapter();
        assertEquals("82.456", scores.getTotal_score());
        assertEquals(2, scores.getSentenceList().size());
        assertEquals(2, scores.getSentenceList().get(0).getWordList().get(0).getSyllList().size());
        // There is no read_word element in the file, so that branch stays null.
        assertNull(result.getRead_word());

        SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
        // false means the reading was not rejected.
        assertFalse(manager.dealResXmlFile(path, "read_chapter", bean));
        // A total of 82.456 is expected back as 82.46, rounded to two decimals.
        assertEquals(82.46f, bean.mCurrScore, 0.001);
        // The max comes out as 100 although the XML has no such attribute.
        assertEquals(100, bean.mMaxScore, 0.001);
        // integrity_score 70 goes to mFull. Fluency 80, accuracy 90 and standard 60 map by name,
        // and the stress score is not checked.
        assertEquals(70, bean.mFull, 0.001);
        assertEquals(80, bean.mFluency, 0.001);
        assertEquals(90, bean.mAccuracy, 0.001);
        assertEquals(60, bean.mStandard, 0.001);
        // Words read (0) and missed (16) are kept, an inserted one (32) is not.
        StringBuilder words = new StringBuilder();
        for (SyncPraciticeScoreBean.SignalWordDetail word : bean.mSignalWordDetailList) {
            words.append(word.mWord).append(':').append(word.mScore).append(' ');
        }
        assertEquals("tom:90 is:0 he:70 runs:75 ", words.toString());
        SyncPraciticeScoreBean.SignalWordDetail tom = bean.mSignalWordDetailList.get(0);
        // The first syll of "tom" has syll_accent="1", and the built syllable text starts with an
        // apostrophe.
        assertTrue(tom.mSyllable.startsWith("'"));
        // Reads is_rejected for the named layout.
        assertFalse(manager.isHasRejected(path, "read_chapter"));
    }

    @Test
    public void rejectedReadingIsToldAndLeavesNoNegativeScore() throws Exception {
        String path = xml(chapter("read_chapter", "true"));
        SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
        // Negative values are seeded so the rejected path can be seen resetting them to 0.
        bean.mFluency = -1;
        bean.mOldAccuracy = -3;
        // true means rejected.
        assertTrue(manager.dealResXmlFile(path, "read_chapter", bean));
        assertEquals(0, bean.mCurrScore, 0.001);
        // A rejected reading keeps no result path and no word details.
        assertNull(bean.mResPath);
        assertEquals(0, bean.mFluency, 0.001);
        assertEquals(0, bean.mOldAccuracy, 0.001);
        assertTrue(bean.mSignalWordDetailList.isEmpty());
        assertTrue(manager.isHasRejected(path, "read_chapter"));
        // A result of another layout than the item's is not taken for a rejection.
        assertFalse(manager.isHasRejected(path, "read_word"));
    }

    @Test
    public void wordItemTakesTheFirstMatchingWordOfEachSentence() throws Exception {
        // One sentence holds three words. Only the first word equal to the item's content "apple"
        // should be kept, not "an" and not the later "apple" scored 99.
        String path = xml("<read_word><rec_paper><read_word content=\"apple\" total_score=\"66.666\" is_rejected=\"false\">"
                + "<sentence content=\"apple\"><word content=\"an\" dp_message=\"0\" total_score=\"10\"/>"
                + "<word content=\"apple\" dp_message=\"0\" total_score=\"66\"><syll content=\"ae p l\" serr_msg=\"2\"/></word>"
                + "<word content=\"apple\" dp_message=\"0\" total_score=\"99\"/></sentence>"
                + "</read_word></rec_paper></read_word>");
        SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
        assertFalse(manager.dealResXmlFile(path, "read_word", bean));
        // 66.666 rounds to 66.67.
        assertEquals(66.67f, bean.mCurrScore, 0.001);
        assertEquals("apple", bean.mContent);
        assertEquals(1, bean.mSignalWordDetailList.size());
        // The word score is kept as the attribute's text, "66".
        assertEquals("66", bean.mSignalWordDetailList.get(0).mScore);
        // A wrong syllable that ends the word is shown too.
        assertTrue(bean.mSignalWordDetailList.get(0).getErrorText().contains(">æpl</font>"));
    }

    @Test
    public void missingLayoutFallsBackToTheWiderOne() throws Exception {
        // A sentence item answered with a passage result is read as a passage.
        String path = xml(chapter("read_chapter", "false"));
        SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
        // The item asks for read_sentence, but the file holds only a read_chapter result. The
        // reader falls back to it and gives the same 82.46 as the passage test.
        assertFalse(manager.dealResXmlFile(path, "read_sentence", bean));
        assertEquals(82.46f, bean.mCurrScore, 0.001);
        // A file that is no XML gives no score, and no rejection.
        String broken = folder.newFile().getAbsolutePath();
        Files.write(new File(broken).toPath(), "<xml_result><read".getBytes(StandardCharsets.UTF_8));
        // A parse failure yields null rather than an exception.
        assertNull(PointResXmlHelper.getInstance().pointResXmlFileParse(broken));
        SyncPraciticeScoreBean none = new SyncPraciticeScoreBean();
        // An unreadable file is not reported as a rejection.
        assertFalse(manager.dealResXmlFile(broken, "read_chapter", none));
        // -1 is the expected score when nothing could be read.
        assertEquals(-1, none.mCurrScore, 0.001);
    }
}
