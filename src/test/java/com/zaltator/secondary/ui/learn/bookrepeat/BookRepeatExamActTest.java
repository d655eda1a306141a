/*
 * Runs the repeat challenge screen, opened from the study screen, with the speech engine fed
 * prepared tones. The device clock keeps wall time, so waits measured in seconds really pass. The
 * test registers itself on the default EventBus to collect the score and answer sync events. One
 * test plays the challenge through to the score detail screen; the other pauses and stops the
 * screen mid-recording, then brings it back and records again.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.event.SyncAnswerFinshedEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The challenge: each sentence heard, repeated and scored, then the scores synced and the score
 * detail opened; and a take cut short by leaving the screen. The device's clock keeps wall time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTestKit.RealTimeClock.class)
public class BookRepeatExamActTest {
    /**
     * Filled by the onEvent handlers. JUnit builds a new instance for each test, so both lists
     * start empty every time.
     */
    private final List<SyncScoreFinishedEvent> scored = new ArrayList<>();
    private final List<SyncAnswerFinshedEvent> synced = new ArrayList<>();

    @Before
    public void setUp() {
        BookRepeatTestKit.setUp();
        // Registered before any screen opens so that no sync event is missed. This EventBus finds
        // the public onEvent methods by their name.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered first so that the default bus holds no reference to this instance after the
        // test.
        EventBus.getDefault().unregister(this);
        BookRepeatTestKit.tearDown();
    }

    public void onEvent(SyncScoreFinishedEvent event) {
        scored.add(event);
    }

    public void onEvent(SyncAnswerFinshedEvent event) {
        synced.add(event);
    }

    /** The challenge as the study opens it. */
    static ActivityController<BookRepeatExamAct> challenge(SetMockBean set) {
        BookRepeatStudyAct study = BookRepeatStudyActTest.open(set);
        // Advances the main looper by one second before tapping the study's challenge button.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        study.findViewById(R.id.tv_to_challenge).performClick();
        Intent intent = Shadows.shadowOf(study).getNextStartedActivity();
        ActivityController<BookRepeatExamAct> exam = Robolectric.buildActivity(BookRepeatExamAct.class, intent).setup();
        BookRepeatTestKit.onTop(exam.get());
        // The controller is returned so that a test can drive the screen's lifecycle.
        return exam;
    }

    @Test
    public void eachSentenceIsRepeatedScoredAndSynced() throws Exception {
        SetMockBean set = BookRepeatTestKit.downloaded();
        BookRepeatTestKit.tipSounds();
        BookRepeatTestKit.speak(EngineTestKit.tone(1.6), EngineTestKit.tone(1.8));
        BookRepeatExamAct exam = challenge(set).get();

        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so once found it is held in a
        // one-element array, which the lambda can write to, and is not polled again.
        BookRepeatTestKit.await("the score detail opened", 60, () -> started[0] != null
                || (started[0] = Shadows.shadowOf(exam).getNextStartedActivity()) != null);
        assertEquals(BookRepeatScoreDetailAct.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("key_is_jump_form_exam", false));
        // Expects exactly one score sync for paper 6101 with an average from 1 to 100, and exactly
        // one answer sync.
        assertEquals(1, scored.size());
        assertEquals("6101", scored.get(0).getPaperId());
        int average = scored.get(0).getAudioSyncMobileRes().getAvg_point();
        assertTrue(String.valueOf(average), average > 0 && average <= 100);
        assertEquals(1, synced.size());
    }

    /**
     * Leaving the screen while a sentence is repeated stops the recording and marks the take as
     * cut short, so that it goes unscored; nothing goes on while away, the button waiting to
     * record again. Back on the screen, a tap records the sentence anew and scores that take.
     */
    @Test
    public void aTakeCutShortByLeavingIsRecordedAgainOnReturn() throws Exception {
        SetMockBean set = BookRepeatTestKit.downloaded();
        BookRepeatTestKit.tipSounds();
        BookRepeatTestKit.speak(EngineTestKit.tone(1.6), EngineTestKit.tone(1.6));
        ActivityController<BookRepeatExamAct> controller = challenge(set);
        BookRepeatExamAct exam = controller.get();
        CircleProgressCenterStatuImg button = exam.findViewById(R.id.cpcsi_timer_progress1);
        TextView score = exam.findViewById(R.id.tv_score);

        // Waits until a recording is live and the button shows the recording icon, so that leaving
        // happens mid-take.
        BookRepeatTestKit.await("the first sentence recorded", 60, () -> RecordUtils.getInstance().isRecord()
                && button.getmCenterResId() == R.mipmap.icon_recording1);
        // Leaving the screen runs onPause and then onStop.
        controller.pause().stop();
        assertFalse(RecordUtils.getInstance().isRecord());
        assertEquals(1, EtsUtils.getStopRecordType());
        assertEquals(R.mipmap.recording, button.getmCenterResId());
        // Six seconds of wall time pass, which the real-time clock allows. Still no score appears,
        // and the button keeps its waiting icon.
        long back = System.currentTimeMillis() + 6000;
        BookRepeatTestKit.await("six seconds away", 20, () -> System.currentTimeMillis() > back);
        assertEquals("", score.getText().toString());
        assertEquals(R.mipmap.recording, button.getmCenterResId());

        controller.restart().resume();
        button.performClick();
        // The tap starts recording at once: the icon changes before any waiting.
        assertEquals(R.mipmap.icon_recording1, button.getmCenterResId());
        BookRepeatTestKit.await("the new take scored", 60, () -> score.getText().length() > 0);
        // The engine's score, out of 5, shown out of 100.
        String shown = score.getText().toString();
        // The score must be digits and dots followed by 分, and at most 100.
        assertTrue(shown, shown.matches("[0-9.]+分") && Float.parseFloat(shown.replace("分", "")) <= 100);
    }
}
