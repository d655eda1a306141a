/*
 * Checks the book repeat score detail screen end to end. Two sentence answers are synced through
 * EngineTestKit, and the result is posted on the EventBus to the open unit list, whose row then
 * shows the average. Tapping that row starts the detail screen, whose list is read row by row. The
 * head row carries the total and the dimension scores, and each later row one sentence with its
 * score.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.resource.SetMockBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The score of a text, opened from its unit once the challenge's scores are synced: the total,
 * each dimension, and each sentence with its score.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRepeatScoreDetailActTest {

    @Before
    public void setUp() {
        BookRepeatTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookRepeatTestKit.tearDown();
    }

    /** A sentence's answer as the challenge syncs it: engine score and dimensions out of 5, real score out of 1. */
    static AudioSyncMobileRequestBean answer(String order, String score, String fluency, String accuracy, String integrity) {
        AudioSyncMobileRequestBean answer = new AudioSyncMobileRequestBean();
        answer.setClient_time();
        answer.setSet_id("6101");
        answer.setEntity_id("1");
        answer.setOrder(order);
        answer.setScore(score);
        // The real score is the engine score over 5: "4.0" gives 0.8 and "3.0" gives 0.6; a score
        // that is not a number makes parseFloat throw.
        answer.setReal_score(String.valueOf(Float.parseFloat(score) / 5));
        // The score goes in first, then fluency, accuracy and integrity in that order; the other
        // fields are fixed for every sentence.
        answer.setScore_detail(score, "", fluency, accuracy, integrity, "0", "0", "read_sentence", true);
        answer.setUpload_file_id("");
        answer.setDetail_file_id("");
        return answer;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theScoreShowsEachDimensionAndSentence() throws Exception {
        List<SetMockBean> sets = Collections.singletonList(BookRepeatTestKit.downloaded());
        AudioSyncMobileRes synced = EngineTestKit.sync("6101", null,
                answer("1", "4.0", "4.0", "3.0", "4.5"), answer("2", "3.0", "4.0", "4.0", "3.5"));
        BookRepeatSelectUnitAct units = BookRepeatSelectUnitActTest.open(sets);
        // Hands the synced result to the unit list through the default EventBus, as a finished
        // score sync would, so the row for set 6101 turns to its scored layout.
        EventBus.getDefault().post(new SyncScoreFinishedEvent("6101", null, "9", "9", "", synced));
        View row = BookRepeatSelectUnitActTest.row(units, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_bookrepeat_has_score).getVisibility());
        // The average of 4 and 3 out of 5, in percent.
        assertEquals(70, synced.getAvg_point());
        assertEquals("70分", text(row, R.id.tv_bookrepeat_score));

        // Advances the paused main looper's clock by a second, running whatever it had posted,
        // before the row is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        row.findViewById(R.id.layout_bookrepeat_has_score).performClick();
        Intent intent = Shadows.shadowOf(units).getNextStartedActivity();
        assertEquals(BookRepeatScoreDetailAct.class.getName(), intent.getComponent().getClassName());
        // The detail screen is built from the very intent the tap started, so it reads the same
        // extras.
        BookRepeatScoreDetailAct detail = Robolectric.buildActivity(BookRepeatScoreDetailAct.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.lv_score_detail_content);
        // Three rows: the head with the totals, then one row for each of the two synced sentences.
        EngineTestKit.await("the sentences", () -> list.getAdapter().getCount() == 3);
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("70", text(head, R.id.tv_bookrepeat_total_score));
        // Fluency 4.0 and 4.0, and integrity 4.5 and 3.5, both average 4 of 5, shown as 80;
        // accuracy 3.0 and 4.0 average 3.5, shown as 70.
        assertEquals("80分", text(head, R.id.tv_full_text));
        assertEquals("80分", text(head, R.id.tv_fluency_text));
        assertEquals("70分", text(head, R.id.tv_accuracy_text));
        assertEquals(View.INVISIBLE, head.findViewById(R.id.tv_standard).getVisibility());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("I like my school.", text(first, R.id.tv_content).trim());
        // Each sentence row shows its engine score over 5 as a percentage: 4.0 gives 80 and 3.0
        // gives 60.
        assertEquals("80", text(first, R.id.tv_score));
        assertEquals("60", text(list.getAdapter().getView(2, null, list), R.id.tv_score));
    }
}
