/*
 * Checks the unit list screen built from the set list the course page hands on. Its title and rows
 * come from that extra. A tapped row downloads its set's package, unzips it and starts the
 * practice screen with that set. Rows then follow SyncScoreFinishedEvent posts for the practice
 * and ignore those for a homework. Each test runs inside the sync practice kit's setUp and
 * tearDown.
 */
package com.zaltator.secondary.ui.learn.syncpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The units of the sync practice course page: a row for each set; a tap downloads the set and opens its practice. */
@RunWith(RobolectricTestRunner.class)
public class SyncPracticeSelectUnitActTest {

    @Before
    public void setUp() {
        SyncPracticeTestKit.setUp();
    }

    @After
    public void tearDown() {
        SyncPracticeTestKit.tearDown();
    }

    private static SyncPracticeSelectUnitAct open(List<SetMockBean> sets) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncPracticeSelectUnitAct.class);
        // The list is passed as Serializable, which holds here because unit() returns an
        // ArrayList; the built screen is then put on top of the task.
        intent.putExtra("key_set_mock_bean_list", (Serializable) sets);
        return SyncPracticeTestKit.onTop(Robolectric.buildActivity(SyncPracticeSelectUnitAct.class, intent).setup().get());
    }

    private static View row(SyncPracticeSelectUnitAct screen, int position) {
        ListView list = screen.findViewById(R.id.lv_content);
        // Builds a fresh row from the adapter, not from a laid-out child, so each call reflects
        // the adapter's data at that moment; the tests rebuild it after every event.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedUnitIsDownloadedAndOpensItsPractice() {
        SyncPracticeSelectUnitAct screen = open(SyncPracticeTestKit.unit());
        assertEquals("Unit 1", text(screen.getWindow().getDecorView(), R.id.tv_topbar_title));
        View row = row(screen, 0);
        assertEquals("Unit 1 听说", text(row, R.id.tv_title));
        assertEquals("86分", text(row, R.id.tv_score));

        // Lets the tap guard pass before the row is clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        row.performClick();
        Intent[] started = new Intent[1];
        // The one-slot array keeps the started intent once found, since getNextStartedActivity
        // removes it.
        EngineTestKit.await("the practice opened", () -> started[0] != null || (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(SyncPracticeAct.class.getName(), started[0].getComponent().getClassName());
        SetMockBean set = (SetMockBean) started[0].getSerializableExtra("key_set_mock_bean");
        assertEquals("6002", set.getId());
        // The first item's page inside the unzipped folder shows that the package was downloaded
        // and unzipped before the practice started.
        assertTrue(new File(EtsUtils.getUnZipFilePath(set.getFileName()), "1_1/view/1_1.html").exists());
    }

    private static SyncScoreFinishedEvent scored(String homeworkId, int avg, int complete) {
        AudioSyncMobileRes res = new AudioSyncMobileRes();
        res.setAvg_point(avg);
        res.setComplete(complete);
        // An event for set 6002 with the given homework id, average and completion; the other
        // arguments stay fixed across the tests.
        return new SyncScoreFinishedEvent("6002", homeworkId, "4", "4", "", res);
    }

    @Test
    public void aRowFollowsTheScoresOfItsPracticeButNotOfAHomework() {
        List<SetMockBean> sets = SyncPracticeTestKit.unit();
        // Clearing the score flag makes the row start in its not-practised state.
        sets.get(0).setScore_hasScore(false);
        SyncPracticeSelectUnitAct screen = open(sets);
        assertEquals("未练习", text(row(screen, 0), R.id.tv_no_exciese));

        // An event carrying homework id 5003 belongs to a homework, so the row must stay
        // unchanged.
        EventBus.getDefault().post(scored("5003", 90, 100));
        // idle runs whatever the event's handling posted to the main looper before the row is
        // rebuilt.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未练习", text(row(screen, 0), R.id.tv_no_exciese));

        // An empty homework id marks the practice's own score, and completion 50 shows as a
        // percentage with the score layout gone.
        EventBus.getDefault().post(scored("", 90, 50));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View row = row(screen, 0);
        assertEquals("已完成 50%", text(row, R.id.tv_no_exciese));
        assertEquals(View.GONE, row.findViewById(R.id.layout_has_score).getVisibility());

        // At completion 100, the percentage view is gone and the average shows as 90 with the 分
        // suffix.
        EventBus.getDefault().post(scored("", 90, 100));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        row = row(screen, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_no_exciese).getVisibility());
        assertEquals("90分", text(row, R.id.tv_score));
    }
}
