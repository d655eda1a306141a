package com.zaltator.secondary.ui.learn.practiceexam;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.bean.HistoryScoreAnswerBean;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The mock exam as the student takes it: its parts listed, each step of the paper run to the
 * wait-for-score screen, and the scores that arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTestKit.RealTimeClock.class)
public class PracticeExamFlowTest {

    @Before
    public void setUp() {
        ExamTestKit.setUp();
    }

    @After
    public void tearDown() {
        ExamTestKit.tearDown();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept in
        // the slot rather than fetched again.
        await(screen.getSimpleName() + " started", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static String tip(Activity exam) {
        return ((TextView) exam.findViewById(R.id.tv_exam_step_tip)).getText().toString();
    }

    /** Runs the question's page and any preparation before it on the clock, until its recording runs. */
    private static void awaitRecording(Activity exam) {
        ExamTestKit.inRealTime("the answer recording", () -> {
            ExamTestKit.finishPageLoad(exam);
            // The tip text and the recorder must agree. The tip alone can change before the
            // recorder has started.
            return tip(exam).startsWith("Recording") && RecordUtils.getInstance().isRecord();
        });
    }

    /**
     * Waits for the question's recording, its page and any preparation before it on the clock; the
     * student says the answer for the given seconds (or, for none, says nothing) and goes on.
     */
    static void answer(Activity exam, double seconds) {
        // The microphone is given its tone before waiting, so the sound is ready the moment
        // recording begins.
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(seconds));
        awaitRecording(exam);
        // When nothing is said there is nothing to wait for, and the answer is skipped at once.
        if (seconds > 0) {
            ExamTestKit.inRealTime("the answer said", () -> mic.spoken.getCount() == 0);
        }
        exam.findViewById(R.id.tv_exam_next).performClick();
    }

    /**
     * Waits for the question's recording, its page and any preparation before it on the clock; the
     * student says the answer and taps nothing, so the recording runs out its time.
     */
    static void say(Activity exam) {
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(1.5));
        awaitRecording(exam);
        ExamTestKit.inRealTime("the answer said", () -> mic.spoken.getCount() == 0);
        // No tap here: the recording ends only when the question's own time runs out.
        await("the answer's time run out", () -> !RecordUtils.getInstance().isRecord());
    }

    /** The wait screen that the finished exam opens, run until the scores arrive: the screen it opens then. */
    static Intent scored(Activity exam) {
        Activity wait = Robolectric.buildActivity(PracticeExamWaitScoreAct.class,
                next(exam, PracticeExamWaitScoreAct.class)).setup().get();
        Intent[] started = new Intent[1];
        // The scores come from the server in real time, so the looper and the clock are both run
        // instead of only idling.
        ExamTestKit.inRealTime("the scores arrived", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(wait).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aMockExamRunsToTheWaitScreenAndItsScoresArrive() throws Exception {
        Intent subjects = ExamTestKit.downloadedMockExam();
        assertEquals(PracticeExamSubjectListAct.class.getName(), subjects.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(PracticeExamSubjectListAct.class, subjects).setup().get();
        // The parts appear in paper order with their full points: 2 for the first part and 5 for
        // the second.
        assertEquals(Arrays.asList("听后选择 (2 points)", "朗读短文 (5 points)"),
                texts(list.findViewById(R.id.layout_exam_parts)));

        list.findViewById(R.id.tv_exam_start_all).performClick();
        Activity exam = Robolectric.buildActivity(PracticeExamAct.class, next(list, PracticeExamAct.class)).setup().get();
        // Both questions answered aloud, each recording left to run out its time: the second's
        // page and preparation follow the first recording at once.
        say(exam);
        say(exam);

        Intent scores = scored(exam);
        assertEquals(PracticeExamHistoryScoreAct.class.getName(), scores.getComponent().getClassName());
        assertEquals(3, scores.getIntExtra("jump_type_key", 0));

        Activity history = Robolectric.buildActivity(PracticeExamHistoryScoreAct.class, scores).setup().get();
        ListView parts = (ListView) history.findViewById(R.id.lv_history_score_list);
        await("the scores of the parts", () -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
        // Item 1's points as the app reckoned them on its 2 full marks, kept by the server.
        PaperBean paper = ReflectionHelpers.getField(ReflectionHelpers.getField(exam, "mFlowWorkManager"), "mPaperBean");
        float reckoned = -1;
        for (SectionItemBean item : paper.getmSectionBeanList().get(0).getmSectionItemBean()) {
            // This keeps the first history answer of item 1_2. It stays -1 if that item is
            // missing, and the next assertion then fails.
            reckoned = "1_2".equals(item.getmOperId()) ? item.getmHistoryAnswerBeanList().get(0).getmCurrScore() : reckoned;
        }
        // The score must be above zero and within the item's 2 full marks.
        assertTrue(String.valueOf(reckoned), reckoned > 0 && reckoned <= 2);
        HistoryScoreBean listening = (HistoryScoreBean) parts.getAdapter().getItem(0);
        assertEquals("听后选择", listening.getSectionName());
        // The tolerance allows for float rounding between the app's figure and the one the server
        // returns.
        assertEquals(reckoned, listening.getSectionCurScore(), 0.001);
        HistoryScoreBean reading = (HistoryScoreBean) parts.getAdapter().getItem(1);
        assertTrue(String.valueOf(reading.getSectionCurScore()), reading.getSectionCurScore() > 0);

        // A part of the attempt opens its answers: the page of the part, each question's score.
        LearnTestKit.pastTapGuard();
        // Position 0 is the first part, and the intent's select_answer_index must repeat it.
        parts.performItemClick(parts.getChildAt(0), 0, 0);
        Intent answersOfPart = next(history, PracticeExamAnswerAct.class);
        assertEquals(0, answersOfPart.getIntExtra("select_answer_index", -1));
        Activity answers = Robolectric.buildActivity(PracticeExamAnswerAct.class, answersOfPart).setup().get();
        List<HistoryScoreAnswerBean> pages = ReflectionHelpers.getField(answers, "mScoreAnswerData");
        // One page per part, filled once the answers arrive.
        await("the pages of the parts", () -> pages.size() == 2);
        // One answer in the part, with those points out of the question's 2.
        String scored = pages.get(0).getSectionWebAnswer();
        // The score appears as StringUtils.removeLastZero renders it to two places, so the JSON
        // matches the app's own text.
        assertEquals("[{\"number\":\"1_2\",\"score\":" + StringUtils.removeLastZero(reckoned, 2) + ",\"all_score\":2}]", scored);
        // The part's answer page of the package, once loaded, is handed those scores.
        View[] part = new View[1];
        await("the answer page", () -> (part[0] = ((PracticeExamAnswerAct) answers).getCurView(0)) != null);
        WebView page = (WebView) part[0].findViewById(R.id.awv_content);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url != null && url.endsWith("/set_7101/Answer/Answer/answer_1.html"));
        // Finishing the load is what makes the page call setScoreAnswer with the part's scores, so
        // that call becomes the last loaded URL.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:setScoreAnswer(" + scored + ");", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
