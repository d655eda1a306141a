package com.zaltator.secondary.ui.learn.practiceexam;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.model.bean.HistoryScoreAnswerBean;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.mistake.MistakeTestKit;
import com.zaltator.secondary.utils.MistakeUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.RecordUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The mock exam as the student takes it: its parts listed, each step of the paper run to the
 * wait-for-score screen, and the scores that arrive; a mistake practised on the same screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTestKit.RealTimeClock.class)
// By name: the mistake's practice first, as the mock exam's scoring goes on posting its events to
// the shared event bus after its test, where a later wait screen would take them for its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
        await(screen.getSimpleName() + " started", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static String tip(Activity exam) {
        return ((TextView) exam.findViewById(R.id.tv_exam_step_tip)).getText().toString();
    }

    /** Waits for the question's recording; the student says the answer (or says nothing) and goes on. */
    private static void answer(Activity exam, boolean said) {
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(1.5));
        await("the answer recording", () -> {
            ExamTestKit.finishPageLoad(exam);
            return tip(exam).startsWith("Recording") && RecordUtils.getInstance().isRecord();
        });
        if (said) {
            ExamTestKit.inRealTime("the answer said", () -> mic.spoken.getCount() == 0);
        }
        exam.findViewById(R.id.tv_exam_next).performClick();
    }

    /** The wait screen that the finished exam opens, run until the scores arrive: the screen it opens then. */
    private static Intent scored(Activity exam) {
        Activity wait = Robolectric.buildActivity(PracticeExamWaitScoreAct.class,
                next(exam, PracticeExamWaitScoreAct.class)).setup().get();
        Intent[] started = new Intent[1];
        ExamTestKit.inRealTime("the scores arrived", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(wait).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aMockExamRunsToTheWaitScreenAndItsScoresArrive() throws Exception {
        Intent subjects = ExamTestKit.downloadedMockExam();
        assertEquals(PracticeExamSubjectListAct.class.getName(), subjects.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(PracticeExamSubjectListAct.class, subjects).setup().get();
        assertEquals(Arrays.asList("听后选择 (2 points)", "朗读短文 (5 points)"),
                texts(list.findViewById(R.id.layout_exam_parts)));

        list.findViewById(R.id.tv_exam_start_all).performClick();
        Activity exam = Robolectric.buildActivity(PracticeExamAct.class, next(list, PracticeExamAct.class)).setup().get();
        PaperBean paper = ((FlowWorkManager) ReflectionHelpers.getField(exam, "mFlowWorkManager")).getPaperBean();
        // The questions to answer aloud, each shown (and waited for): the first is said, then the
        // student goes on; the second page comes once that answer is scored, and is passed over.
        answer(exam, true);
        SectionItemBean first = paper.getmSectionBeanList().get(0).getmSectionItemBean().get(1);
        ExamTestKit.inRealTime("the first answer scored", () -> first.getmHistoryAnswerBeanList() != null
                && !first.getmHistoryAnswerBeanList().isEmpty());
        answer(exam, false);

        Intent scores = scored(exam);
        assertEquals(PracticeExamHistoryScoreAct.class.getName(), scores.getComponent().getClassName());
        assertEquals(3, scores.getIntExtra("jump_type_key", 0));

        Activity history = Robolectric.buildActivity(PracticeExamHistoryScoreAct.class, scores).setup().get();
        ListView parts = (ListView) history.findViewById(R.id.lv_history_score_list);
        await("the scores of the parts", () -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
        HistoryScoreBean listening = (HistoryScoreBean) parts.getAdapter().getItem(0);
        assertEquals("听后选择", listening.getSectionName());
        assertTrue(String.valueOf(listening.getSectionCurScore()), listening.getSectionCurScore() > 0);
        assertEquals(0f, ((HistoryScoreBean) parts.getAdapter().getItem(1)).getSectionCurScore(), 0.01f);

        // A part of the attempt opens its answers: the page of the part, each question's score.
        LearnTestKit.pastTapGuard();
        parts.performItemClick(parts.getChildAt(0), 0, 0);
        Intent answersOfPart = next(history, PracticeExamAnswerAct.class);
        assertEquals(0, answersOfPart.getIntExtra("select_answer_index", -1));
        Activity answers = Robolectric.buildActivity(PracticeExamAnswerAct.class, answersOfPart).setup().get();
        List<HistoryScoreAnswerBean> pages = ReflectionHelpers.getField(answers, "mScoreAnswerData");
        await("the pages of the parts", () -> pages.size() == 2);
        // One answer in the part, with its score out of the question's 2 points.
        String scored = pages.get(0).getSectionWebAnswer();
        assertTrue(scored, scored.matches("\\[\\{\"number\":\"1_2\",\"score\":[1-9][0-9.]*,\"all_score\":2}]"));
        // The part's answer page of the package, once loaded, is handed those scores.
        View[] part = new View[1];
        await("the answer page", () -> (part[0] = ((PracticeExamAnswerAct) answers).getCurView(0)) != null);
        WebView page = (WebView) part[0].findViewById(R.id.awv_content);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url != null && url.endsWith("/set_7101/Answer/Answer/answer_1.html"));
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:setScoreAnswer(" + scored + ");", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aMistakePractisedRunsToItsScore() {
        MistakeTestKit.dropFiles();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
