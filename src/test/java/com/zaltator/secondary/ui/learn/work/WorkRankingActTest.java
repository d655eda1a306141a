/*
 * Drives the commit tips and ranking screens under Robolectric, using data prepared through
 * TaskTestKit and EngineTestKit. Each test first hands a homework in, by a submit or by syncing
 * spoken answers. It then opens a screen with that homework as an intent extra and waits on
 * TaskTestKit.await until the loaded rank, rows or failure view appear. rankRows turns every
 * adapter row into one "rank name score" string, so a whole ranking is compared as a single list.
 * TaskTestKit.setUp runs before each test.
 */
package com.zaltator.secondary.ui.learn.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Handing a homework in up to the commit tips, and the class ranking, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkRankingActTest {

    @Before
    public void setUp() {
        TaskTestKit.setUp();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and any load
     * it starts there has begun when it is returned. The homework always travels under the same
     * extra key.
     */
    static <T extends Activity> T open(Class<T> screen, HomeworkListItemRes homework) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("key_homework_item_bean", homework);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id that is absent or not a text view fails with an
     * exception rather than a false result.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void submitIsAcceptedAndTheCommitTipsShowTheRank() {
        HomeworkListItemRes homework = TaskTestKit.homework("5001");
        // The submit of homework 5001 must be accepted before the tips screen opens for the same
        // homework.
        assertEquals("12.0", TaskTestKit.submit("5001", 660).getPoint());

        WorkCommitTipsAct tips = open(WorkCommitTipsAct.class, homework);
        // The rank arrives asynchronously, so reading the text before it is visible would give the
        // layout's initial content.
        TaskTestKit.await("the rank", () -> tips.findViewById(R.id.tv_ranking).getVisibility() == View.VISIBLE);
        assertEquals("2", text(tips.getWindow().getDecorView(), R.id.tv_ranking));
        // In Robolectric a click only records the started intent and does not build the ranking
        // screen, so only the class name of the next started activity is checked.
        tips.findViewById(R.id.btn_goto_ranking).performClick();
        assertEquals(WorkRankingAct.class.getName(),
                Shadows.shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rows of a homework's ranking once it has the given count: rank, name and score. */
    private static List<String> rankRows(HomeworkListItemRes homework, int count) {
        WorkRankingAct ranking = open(WorkRankingAct.class, homework);
        ListView list = (ListView) ranking.findViewById(R.id.lv_rank);
        // Waits for an adapter with exactly the expected count; a ranking with a different number
        // of rows keeps waiting until the timeout fails the test.
        TaskTestKit.await("the ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, and that
            // row is read directly without being attached to the list.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tv_rank_num) + " " + text(row, R.id.tv_rank_name) + " "
                    + text(row, R.id.tv_rank_score));
        }
        return rows;
    }

    @Test
    public void rankingListsTheClassByScoreUnderTheStudentsOwnRank() {
        // The first row is the student's own entry, and it appears again in the class list below,
        // which runs from rank 1 by score. A class of three therefore gives four rows.
        assertEquals(Arrays.asList("2 李明 86/100分", "1 张华 92/100分", "2 李明 86/100分", "3 王芳 78/100分"),
                rankRows(TaskTestKit.homework("5003"), 4));
    }

    /** An answer of book sync set 6001 as the practice syncs it: an engine score out of 5 when spoken, else marks. */
    private static AudioSyncMobileRequestBean answer(String entityOrder, String score) {
        // entityOrder is split on the underscore, so "1_2" gives entity id "1" and order "2"; a
        // string with no underscore throws ArrayIndexOutOfBoundsException. The same score is set
        // as score, real score and score detail.
        AudioSyncMobileRequestBean answer = new AudioSyncMobileRequestBean();
        answer.setClient_time();
        answer.setEntity_id(entityOrder.split("_")[0]);
        answer.setOrder(entityOrder.split("_")[1]);
        answer.setScore(score);
        answer.setReal_score(score);
        answer.setScore_detail(score, "");
        return answer;
    }

    /**
     * A book sync homework has no submit: once the answers synced for it complete its set, it is
     * handed in with their average (each answer against its item's full marks) and ranked.
     */
    @Test
    public void spokenHomeworkIsDoneOnceItsSyncedAnswersCompleteIt() {
        AudioSyncMobileRes synced = EngineTestKit.sync("6001", "5002", answer("1_1", "4.5"), answer("1_2", "3.5"),
                answer("2_1", "1"), answer("2_2", "0"), answer("3_1", "1"));
        // With these five answers the set reads 100 complete. The average traced below is 0.9 +
        // 0.7 + 1 + 0 + 1 = 3.6, and 3.6 / 5 = 0.72, so it reads 72.
        assertEquals(100, synced.getComplete());
        // 0.9, 0.7, 1, 0 and 1 of their full marks.
        assertEquals(72, synced.getAvg_point());
        // The homework is fetched again after the sync, so the finished flag and average come from
        // the server and not from the sync response.
        HomeworkListItemRes done = TaskTestKit.homework("5002");
        assertTrue(done.isFinishedList());
        assertEquals(72f, done.getAvg_point(), 0f);
        // Only one student is ranked, so there are two rows: the own entry and the one-line class
        // list.
        assertEquals(Arrays.asList("1 李明 72/100分", "1 李明 72/100分"), rankRows(done, 2));
    }

    @Test
    public void rankingThatFailsToLoadShowsTheLoadFailedView() {
        // A homework with only an id set, and an id the server does not know, so the ranking load
        // fails.
        HomeworkListItemRes unknown = new HomeworkListItemRes();
        unknown.setId("9999");
        WorkRankingAct ranking = open(WorkRankingAct.class, unknown);
        TaskTestKit.await("the load-failed view",
                () -> ranking.findViewById(R.id.layout_duck_load_fail).getVisibility() == View.VISIBLE);
    }
}
