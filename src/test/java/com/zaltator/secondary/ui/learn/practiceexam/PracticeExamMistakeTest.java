package com.zaltator.secondary.ui.learn.practiceexam;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.practiceexam.PracticeExamFlowTest.answer;
import static com.zaltator.secondary.ui.learn.practiceexam.PracticeExamFlowTest.scored;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.request.mistake.MistakeBean;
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

/**
 * A mistake practised on the mock exam's screens, in a JVM of its own: the mock exam's scoring
 * goes on posting its events to the shared event bus after its test, where this test's wait
 * screen would take them for its own.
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

    @Test
    public void aMistakePractisedRunsToItsScore() {
        MistakeTestKit.dropFiles();
        LearnTestKit.onWifi();
        // Mistake 202, one question to say, its files fetched as the mistake list fetches them on Wi-Fi.
        MistakeBean[] ready = new MistakeBean[1];
        MistakeUtils.getInstance().checkWifiAndDownload(Robolectric.buildActivity(Activity.class).setup().get(),
                MistakeTestKit.mistakes(0).get(1), downloaded -> ready[0] = downloaded);
        await("the mistake's files", () -> ready[0] != null);

        // The exam as the mistake list opens it: the question shown, said, and scored.
        Intent practice = new Intent(RuntimeEnvironment.getApplication(), PracticeExamAct.class)
                .putExtra("exam_section_index", 0).putExtra("exam_on_start_item_index", 0)
                .putExtra("key_paper_bean", PaperUtils.getInstance().getMistakePaperBean(ready[0], false))
                .putExtra("key_mistake_bean", ready[0])
                .putExtra("key_mistake_entity_bean", PaperUtils.getInstance().getPaperMistakeBean(null, null, ready[0]));
        Activity exam = Robolectric.buildActivity(PracticeExamAct.class, practice).setup().get();
        answer(exam, true);
        Intent scores = scored(exam);
        assertEquals(PracticeExamAnswerAct.class.getName(), scores.getComponent().getClassName());
        assertEquals("202", ((MistakeBean) scores.getSerializableExtra("key_mistake_bean")).getId());
    }
}
