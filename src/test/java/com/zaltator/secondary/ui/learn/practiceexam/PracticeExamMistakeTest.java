package com.zaltator.secondary.ui.learn.practiceexam;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.practiceexam.PracticeExamFlowTest.answer;
import static com.zaltator.secondary.ui.learn.practiceexam.PracticeExamFlowTest.scored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.ui.mistake.MistakeTestKit;
import com.zaltator.secondary.utils.MistakeUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A mistake of the book practised on the mock exam's screens, in a JVM of its own: the mock
 * exam's scoring goes on posting its events to the shared event bus after its test, where this
 * test's wait screen would take them for its own. The app's word on the practice and the book's
 * agree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTestKit.RealTimeClock.class)
public class PracticeExamMistakeTest {

    @Before
    public void setUp() {
        ExamTestKit.setUp();
    }

    @After
    public void tearDown() {
        ExamTestKit.tearDown();
    }

    /**
     * The book's mistake to correct at the index (newest first), its files fetched as the mistake
     * list fetches them on Wi-Fi, opened on the exam's screens as the list opens it.
     */
    private static Activity practise(int index) {
        // Dropping the files makes each test download the mistake's files again instead of reusing
        // an earlier test's.
        MistakeTestKit.dropFiles();
        // On Wi-Fi the download proceeds without a prompt. Otherwise the callback would wait on
        // the user.
        LearnTestKit.onWifi();
        MistakeBean[] ready = new MistakeBean[1];
        // A plain activity is enough here. It only supplies the context for the download.
        MistakeUtils.getInstance().checkWifiAndDownload(Robolectric.buildActivity(Activity.class).setup().get(),
                MistakeTestKit.mistakes(0).get(index), downloaded -> ready[0] = downloaded);
        await("the mistake's files", () -> ready[0] != null);
        // Section 0 and item 0 start the practice at the mistake's first question.
        Intent practice = new Intent(RuntimeEnvironment.getApplication(), PracticeExamAct.class)
                .putExtra("exam_section_index", 0).putExtra("exam_on_start_item_index", 0)
                .putExtra("key_paper_bean", PaperUtils.getInstance().getMistakePaperBean(ready[0], false))
                .putExtra("key_mistake_bean", ready[0])
                .putExtra("key_mistake_entity_bean", PaperUtils.getInstance().getPaperMistakeBean(null, null, ready[0]));
        return Robolectric.buildActivity(PracticeExamAct.class, practice).setup().get();
    }

    /** The answers screen that the scored practice opens, for the mistake: what it says of it. */
    private static String verdict(Activity exam, String mistakeId) {
        Intent scores = scored(exam);
        assertEquals(PracticeExamAnswerAct.class.getName(), scores.getComponent().getClassName());
        // The answers screen must receive the same mistake, or its verdict would be about another
        // one.
        assertEquals(mistakeId, ((MistakeBean) scores.getSerializableExtra("key_mistake_bean")).getId());
        Robolectric.buildActivity(PracticeExamAnswerAct.class, scores).setup();
        // The verdict is shown only as a toast, so the latest toast is taken as the screen's word.
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> ids(List<MistakeBean> mistakes) {
        List<String> ids = new ArrayList<>();
        for (MistakeBean mistake : mistakes) {
            ids.add(mistake.getId());
        }
        return ids;
    }

    @Test
    public void aMistakeAnsweredWellIsClearedAndMovesToTheCorrectedList() {
        // Mistake 202, one question of 10 points, said at length.
        Activity exam = practise(1);
        answer(exam, 4);
        assertEquals("Mistake cleared", verdict(exam, "202"));
        // The list of corrected mistakes is kept in an array slot so the awaited condition can
        // hand it out of the lambda.
        List<MistakeBean>[] corrected = new List[1];
        // The book is updated after the verdict, so the test waits until 202 appears in the
        // corrected list (index 1).
        await("202 corrected in the book", () -> ids(corrected[0] = MistakeTestKit.mistakes(1)).contains("202"));
        // A result of -1 means 202 has left the list still to correct.
        assertEquals(-1, ids(MistakeTestKit.mistakes(0)).indexOf("202"));
        // Its points: 4 s said of the 6 s that the 15 words of its question take, so the engine
        // scored the recording against that text.
        float points = Float.parseFloat(corrected[0].get(ids(corrected[0]).indexOf("202")).getScoreDetail().get(0).getReal_score());
        // The engine's score varies from run to run. A range around full marks proves it scored
        // the speech and not silence.
        assertTrue(String.valueOf(points), points > 7 && points < 9.5);
    }

    @Test
    public void aMistakeAnsweredWithSilenceIsNotClearedAndStaysToCorrect() {
        // Mistake 201: both its questions of 5 points, each a sentence to read, met with silence.
        Activity exam = practise(0);
        // Each call answers one question, with the number of seconds spoken. Zero seconds means
        // silence.
        answer(exam, 0);
        answer(exam, 0);
        assertEquals("Not cleared yet, keep practising", verdict(exam, "201"));
        MistakeBean[] kept = new MistakeBean[1];
        // The list position of 201 is re-read on each check. Its second question's score turning
        // to 0 shows the new judgement has landed.
        await("201 judged again in the book", () -> {
            kept[0] = MistakeTestKit.mistakes(0).get(0);
            return kept[0].getScoreDetail().get(1).getReal_score().startsWith("0");
        });
        // 201 is still newest in the list to correct, so it did not move.
        assertEquals("201", kept[0].getId());
        for (SetGetScoreDetailItemRes question : kept[0].getScoreDetail()) {
            assertEquals(0f, Float.parseFloat(question.getReal_score()), 0.001f);
        }
    }
}
