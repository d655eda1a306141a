package com.zaltator.secondary.ui.learn.booksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.EngineTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** The practice of a book sync set: a page for each word or question, played, recorded and scored, checked. */
@RunWith(RobolectricTestRunner.class)
public class BookSyncActTest {

    @Before
    public void setUp() {
        BookSyncTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookSyncTestKit.tearDown();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the screen's guard against repeated taps pass, then taps. */
    private static void tap(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.performClick();
    }

    @Test
    public void theFirstWordIsShownAndPlayed() throws Exception {
        BookSyncAct screen = BookSyncTestKit.open(BookSyncTestKit.downloaded());
        EngineTestKit.await("the word played", () -> AudioPlayHelper.getInstance().isPlaying());
        View root = screen.getWindow().getDecorView();
        assertEquals("Unit 1 单词", text(root, R.id.tv_topbar_title));
        assertEquals("1/3", text(root, R.id.tv_subject_prog));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_simple_read).getVisibility());
    }

    @Test
    public void aWordIsRecordedAndScored() throws Exception {
        BookSyncAct screen = BookSyncTestKit.open(BookSyncTestKit.downloaded());
        EngineTestKit.await("the word played", () -> AudioPlayHelper.getInstance().isPlaying());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(0.8));
        tap(screen.findViewById(R.id.cpcs_simple_read_record_statu));
        EngineTestKit.await("the microphone heard", () -> mic.spoken.getCount() == 0);
        tap(screen.findViewById(R.id.cpcs_simple_read_record_statu));
        View page = screen.getWebView(0).getRootView();
        EngineTestKit.await("the score shown", () -> screen.findViewById(R.id.fl_mulit_dimensions) != null
                && screen.findViewById(R.id.fl_mulit_dimensions).getVisibility() == View.VISIBLE);
        String score = text(screen.getWindow().getDecorView(), R.id.tv_curr_score);
        assertTrue(score, score.matches("\\d+分") && Integer.parseInt(score.replace("分", "")) > 50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_simple_read_next_subject).getVisibility());
    }
}
