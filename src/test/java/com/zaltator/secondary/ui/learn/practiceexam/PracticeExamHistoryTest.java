/*
 * Checks that a mock exam's history screen lists a past attempt's parts with their scores. A
 * helper syncs one scored answer through the shared AudioSyncMobileRequestHelper and waits for the
 * success callback before the subject list is built. The test taps the list's top-bar button,
 * checks that it starts the history screen, builds that screen from the started intent and waits
 * for its two parts. ExamTestKit's setUp and tearDown bracket each test.
 */
package com.zaltator.secondary.ui.learn.practiceexam;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The history of a mock exam, opened from its subject list: the parts of the attempt kept on the
 * server, each with its score.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeExamHistoryTest {

    @Before
    public void setUp() {
        ExamTestKit.setUp();
    }

    @After
    public void tearDown() {
        ExamTestKit.tearDown();
    }

    /** An answer of an earlier attempt, synced as the exam syncs it. */
    private static void pastAnswer(String entity, String order, String score, String category) {
        AudioSyncMobileRequestBean answer = new AudioSyncMobileRequestBean();
        answer.setResourceId("1");
        answer.setSet_id("7101");
        answer.setEntity_id(entity);
        answer.setOrder(order);
        answer.setScore(score);
        answer.setReal_score(score);
        answer.setScore_detail(score, category);
        AudioSyncMobileRequestHelper.getInstance().addAudioSyncMobileRequestBean(answer);
        // A one-element array, because the anonymous listener cannot assign a local variable that
        // the await lambda then reads.
        boolean[] kept = new boolean[1];
        AudioSyncMobileRequestHelper.getInstance().sendToServer(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                AudioSyncMobileRequestHelper.getInstance().removeOnSuccess();
                kept[0] = true;
            }
        });
        // Blocks until the server has accepted the answer, so the history request made later finds
        // it.
        await("the answer kept", () -> kept[0]);
    }

    @Test
    public void theHistoryListsThePartsOfThePastAttemptWithTheirScores() {
        // The one answer of the attempt: 1.5 points in the listen_choose category, which becomes
        // the first part's current score.
        pastAnswer("1", "2", "1.5", "listen_choose");
        Activity list = Robolectric.buildActivity(PracticeExamSubjectListAct.class,
                ExamTestKit.downloadedMockExam()).setup().get();

        list.findViewById(R.id.tv_topbar_right).performClick();
        // Robolectric records the intent without launching the screen, so it is built from that
        // intent below.
        Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PracticeExamHistoryScoreAct.class.getName(), opened.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(PracticeExamHistoryScoreAct.class, opened).setup().get();
        ListView parts = (ListView) history.findViewById(R.id.lv_history_score_list);
        // The adapter can still be null until the history request returns, so the wait checks for
        // null before it checks the count.
        await("the parts", () -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);

        HistoryScoreBean listening = (HistoryScoreBean) parts.getAdapter().getItem(0);
        assertEquals("听后选择", listening.getSectionName());
        assertEquals(1.5f, listening.getSectionCurScore(), 0.01f);
        // Only the question that can be answered counts; the part's question-less main item gives none.
        assertEquals(2f, listening.getSectionMaxScore(), 0.01f);
        // No answer was synced for the second part, so its current score is 0.
        assertEquals(0f, ((HistoryScoreBean) parts.getAdapter().getItem(1)).getSectionCurScore(), 0.01f);
        // The total is the sum of both parts, 1.5 + 0 = 1.5.
        assertEquals("获得1.5分", ((TextView) history.findViewById(R.id.tv_exam_score)).getText().toString());
    }
}
