/*
 * Drives the sync practice screen under Robolectric with a real-time clock shadow, inside the
 * kit's setUp and tearDown. Those clear preferences, the cached paper and this paper's recordings
 * around each test. Most tests open a set whose package the kit has unzipped and wait for the
 * first item's audio. They then record through a microphone fed a tone and check the scores shown
 * on each page and those kept, plus the state restored from the server. The last three tests cover
 * a package with no item files, the first-run tips screen, and the running time of a homework
 * practice.
 */
package com.zaltator.secondary.ui.learn.syncpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.event.PointFinishedEvent;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.common.DoingExerciseTipsAct;
import com.zaltator.secondary.ui.learn.work.TaskTestKit;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.widget.SyncPraciticeViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The practice of a sync practice set: a page for each item of its paper, played, recorded, scored and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTestKit.RealTimeClock.class)
public class SyncPracticeActTest {

    @Before
    public void setUp() {
        SyncPracticeTestKit.setUp();
    }

    @After
    public void tearDown() {
        SyncPracticeTestKit.tearDown();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the screen's guard against repeated taps pass, then taps. */
    private static void tap(View view) {
        // Advancing the paused main looper by 1000 ms runs pending posts and moves its clock on,
        // so a guard that ignores taps too close together lets this click through.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.performClick();
    }

    /**
     * The student taps record, reads the item (a voice-like tone) and taps again. The main looper
     * stays still while he reads, so the screen's countdown of the item's time does not end the
     * recording first.
     */
    private static void read(SyncPracticeAct screen) throws InterruptedException {
        // Reads for 0.8 s by default; the second item in the scoring test uses 0.5 s.
        read(screen, 0.8);
    }

    private static void read(SyncPracticeAct screen, double seconds) throws InterruptedException {
        // The mic is loaded with a tone of the given length, and its spoken count drops to zero
        // once the tone has been read out.
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(seconds));
        View record = screen.findViewById(R.id.cpcsi_record_statu3);
        tap(record);
        // Polls on the test thread with Thread.sleep rather than idling the looper, for at most 60
        // s; if the tone is never taken, the loop still ends and the second tap stops the
        // recording anyway.
        long end = System.currentTimeMillis() + 60000;
        while (mic.spoken.getCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A plain click with no idle before it, so the looper has not run at all while the tone
        // was read.
        record.performClick();
    }

    @Test
    public void theItemsOfThePaperAreShownAndTheFirstIsPlayed() throws Exception {
        SyncPracticeAct screen = SyncPracticeTestKit.open(SyncPracticeTestKit.downloaded());
        EngineTestKit.await("the item played", () -> AudioPlayHelper.getInstance().isPlaying());
        View root = screen.getWindow().getDecorView();
        assertEquals("Unit 1 听说", text(root, R.id.tv_topbar_title));
        // The progress reads 1/2 while the adapter below reports three pages; both numbers are
        // pinned here.
        assertEquals("1/2", text(root, R.id.tv_subject_prog));
        SyncPraciticeViewPager pager = screen.findViewById(R.id.svp_pracitice_content);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    private static boolean scoreShown(SyncPraciticeViewPager pager, int item) {
        // Each page is found by its Integer position tag; a page not yet built gives null, which
        // counts as not scored.
        View page = pager.findViewWithTag(item);
        return page != null && page.findViewById(R.id.v_get_score_tips_bg).getVisibility() == View.VISIBLE;
    }

    /** The score an item's page shows, out of 100, back on the engine's scale of 5. */
    private static float shownScore(SyncPraciticeViewPager pager, int item) {
        // Strips the suffix and divides by 20, so a shown 86分 gives 4.3, on the same scale as the
        // kept value.
        return Integer.parseInt(text(pager.findViewWithTag(item), R.id.tv_curr_score).replace("分", "")) / 20f;
    }

    @Test
    public void anItemIsRecordedAndScoredAndTheNextReadAtOnceGetsItsOwnScore() throws Exception {
        SyncPracticeAct screen = SyncPracticeTestKit.open(SyncPracticeTestKit.downloaded());
        EngineTestKit.await("the item played", () -> AudioPlayHelper.getInstance().isPlaying());
        read(screen);
        SyncPraciticeViewPager pager = screen.findViewById(R.id.svp_pracitice_content);
        EngineTestKit.await("the first score shown", () -> scoreShown(pager, 0));
        // The engine's score, out of 5, shown out of 100.
        String score = text(pager.findViewWithTag(0), R.id.tv_curr_score);
        // The text must be digits followed by 分, and the number must lie above 50 and at most 100.
        assertTrue(score, score.matches("\\d+分"));
        int shown = Integer.parseInt(score.replace("分", ""));
        assertTrue(score, shown > 50 && shown <= 100);

        // The next item, read at once: its score reaches its own page, and each is kept.
        tap(screen.findViewById(R.id.btn_next_subject));
        EngineTestKit.await("the second item shown", () -> pager.getCurrentItem() == 1);
        // A shorter tone read straight after the move must land on page 1 and leave page 0's score
        // alone.
        read(screen, 0.5);
        EngineTestKit.await("the second score shown", () -> scoreShown(pager, 1));

        // A one-slot array lets the lambda keep the map it last read; generic array creation needs
        // the raw new Map[1].
        Map<String, String>[] kept = new Map[1];
        // Polls the kept scores of set 6002 until the second item's key appears, by then both
        // items have been scored.
        EngineTestKit.await("both scores kept", () -> (kept[0] = EngineTestKit.keptScores("6002")).containsKey("1_2"));
        // Each kept value is on the scale of 5, and one point out of 100 is 0.05 on it, so the
        // delta allows the shown score's rounding.
        assertEquals(shownScore(pager, 0), Float.parseFloat(kept[0].get("1_1")), 0.05);
        assertEquals(shownScore(pager, 1), Float.parseFloat(kept[0].get("1_2")), 0.05);
    }

    /** Keeps the PointFinishedEvent that the practice posts. */
    public static class Finished {
        /**
         * volatile because onEvent may be called on a thread other than the one running the test's
         * await loop.
         */
        volatile PointFinishedEvent event;

        public void onEvent(PointFinishedEvent event) {
            this.event = event;
        }
    }

    @Test
    public void aScoreThatEndsOffScreenIsSavedAndTheEndIsPosted() throws Exception {
        SetMockBean set = SyncPracticeTestKit.downloaded();
        SyncPracticeAct screen = SyncPracticeTestKit.open(set);
        EngineTestKit.await("the item played", () -> AudioPlayHelper.getInstance().isPlaying());
        Finished finished = new Finished();
        // Registered after the screen is open and unregistered in finally, so a failed wait leaves
        // no subscriber on the default bus for later tests.
        EventBus.getDefault().register(finished);
        try {
            read(screen);
            // The student goes back to the unit list while the recording is scored.
            SyncPracticeTestKit.onTop(new ComponentName(screen, SyncPracticeSelectUnitAct.class));
            EngineTestKit.await("the end of the scoring posted", () -> finished.event != null);
        } finally {
            EventBus.getDefault().unregister(finished);
        }
        // Finishing the screen and then dropping the cached paper means the reopened practice can
        // only learn of the score from the server.
        screen.finish();

        // The score is on the server: the practice opened afresh (its local copy dropped) goes on
        // at the next item, and its list of items shows the first one scored.
        SyncPracticeTestKit.forgetPractice();
        SyncPracticeAct again = SyncPracticeTestKit.open(set);
        SyncPraciticeViewPager pager = again.findViewById(R.id.svp_pracitice_content);
        // Reopened, the screen moves to index 1, the item after the one already scored.
        EngineTestKit.await("the next item shown", () -> pager.getCurrentItem() == 1);
        // Tapping the title opens the popup that lists the items, read back as the latest popup
        // window.
        tap(again.findViewById(R.id.tv_topbar_title));
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView items = pop.getContentView().findViewById(R.id.lv);
        assertEquals(2, items.getAdapter().getCount());
        View first = items.getAdapter().getView(0, null, items);
        assertEquals("hello", text(first, R.id.tv_word));
        // The scored first item shows rbv_score_prog, and the unscored second item shows
        // tv_score_prog.
        assertEquals(View.VISIBLE, first.findViewById(R.id.rbv_score_prog).getVisibility());
        assertEquals(View.VISIBLE, items.getAdapter().getView(1, null, items).findViewById(R.id.tv_score_prog).getVisibility());
        // The same 1000 ms idle as tap, so the row click passes the guard; the pager is back at
        // index 0 straight after it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Shadows.shadowOf(items).performItemClick(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPaperWithoutItemsShowsThePackageErrorAndIsDropped() throws Exception {
        SetMockBean set = SyncPracticeTestKit.downloaded();
        File folder = new File(EtsUtils.getUnZipFilePath(set.getFileName()));
        for (String item : new String[]{"1_1", "1_2", "2_1"}) {
            // Each item's json is deleted from the unzipped folder, and every delete must succeed,
            // so the test fails if the package layout is not as expected.
            assertTrue(new File(folder, item + "/" + item + ".json").delete());
        }
        SyncPracticeAct screen = SyncPracticeTestKit.open(set);
        EngineTestKit.await("the error shown", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该试题文件损坏，无法正常做题。\n请重新下载该试题。", text(dialog.getWindow().getDecorView(), R.id.message));
        // The screen removes the whole unzipped folder while the error is showing, before OK is
        // pressed.
        assertFalse(folder.exists());
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK on the dialog finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFirstPracticeShowsItsTipsBeforeItPlays() throws Exception {
        // Undoes the kit's setUp, which marks the tips as seen, so this open starts the tips
        // screen first.
        EtsUtils.setExamWasTips(false);
        SyncPracticeAct screen = SyncPracticeTestKit.open(SyncPracticeTestKit.downloaded());
        Intent[] tips = new Intent[1];
        // The one-slot array holds the intent once found, because getNextStartedActivity takes it
        // off the queue.
        EngineTestKit.await("the tips opened", () -> tips[0] != null
                || (tips[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(DoingExerciseTipsAct.class.getName(), tips[0].getComponent().getClassName());
        // A second of looper time with no result from the tips must not start the audio.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(AudioPlayHelper.getInstance().isPlaying());

        // RESULT_OK from the tips starts the item's audio and marks the tips as seen.
        Shadows.shadowOf(screen).receiveResult(tips[0], Activity.RESULT_OK, null);
        EngineTestKit.await("the item played", () -> AudioPlayHelper.getInstance().isPlaying());
        assertTrue(EtsUtils.getExamWasTips());
    }

    @Test
    public void aHomeworkPracticeTimesItselfOnFromItsLargerUseTimeAndReportsIt() throws Exception {
        SyncPracticeTestKit.downloaded();
        HomeworkListItemRes homework = TaskTestKit.homework("5003");
        // The server has 300 s of the homework, this device 200 s.
        EtsUtils.setWorkUseTime("5003", "1", 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncPracticeAct.class);
        intent.putExtra("key_homework_item_bean", homework);
        ActivityController<SyncPracticeAct> controller = Robolectric.buildActivity(SyncPracticeAct.class, intent).setup();
        SyncPracticeAct screen = SyncPracticeTestKit.onTop(controller.get());
        View root = screen.getWindow().getDecorView();
        // 05:00 is 300 s, the larger of the two use times, shown as minutes and seconds.
        assertEquals("05:00", text(root, R.id.tv_topbar_right));
        // Two seconds of looper time tick the timer on to 05:02, that is 302 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("05:02", text(root, R.id.tv_topbar_right));

        // Pausing and stopping the screen sends the use time, and the server's homework then reads
        // 302.
        controller.pause().stop();
        EngineTestKit.await("the use time reported", () -> TaskTestKit.homework("5003").getUse_time() == 302);
    }
}
