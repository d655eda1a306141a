/*
 * Checks the book repeat study screen for both kinds of set: a text shows in the essay view and a
 * dialogue in the dialogue view, with the other view gone. Pressing play runs the set's recording
 * on the main looper's clock. The checks then read the play time, the colours of the sentences or
 * lines, and the play button's tag once the sound has ended. A last test opens the menu's popup
 * and sends a volume change broadcast to see the bar follow the music stream.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.DialogueHolder;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.widget.HtmlTextView;
import com.zaltator.secondary.widget.TextDialogueScorllView;
import com.zaltator.secondary.widget.TextEssayScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The study of a text or a dialogue: its sentences, and its recording played with the sentence heard
 * lit; and the volume bar of its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRepeatStudyActTest {

    @Before
    public void setUp() {
        BookRepeatTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookRepeatTestKit.tearDown();
    }

    static BookRepeatStudyAct open(SetMockBean set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookRepeatStudyAct.class);
        intent.putExtra("key_set_mock_bean", set);
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        BookRepeatStudyAct screen = Robolectric.buildActivity(BookRepeatStudyAct.class, intent).setup().get();
        BookRepeatTestKit.onTop(screen);
        return screen;
    }

    static void idle(long millis) {
        // Every wait runs on the paused main looper, so timed work posted by the screen only
        // happens when this moves its clock.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The colour that the essay gives the start of the sentence. */
    static int colourOf(TextView essay, String sentence) {
        Spanned text = (Spanned) essay.getText();
        int at = text.toString().indexOf(sentence);
        // Reads the spans over the sentence's first character only; several colour spans can cover
        // it, and the last one returned is taken. A sentence missing from the text gives index -1,
        // and if no span is found there the indexing throws.
        ForegroundColorSpan[] spans = text.getSpans(at, at + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void theTextPlaysWithTheSentenceHeardLit() throws Exception {
        BookRepeatStudyAct screen = open(BookRepeatTestKit.downloaded());
        TextEssayScrollView essay = screen.findViewById(R.id.layout_essay);
        assertEquals(View.VISIBLE, essay.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_dialogue).getVisibility());
        TextView text = BookRepeatTestKit.views(essay, HtmlTextView.class).get(0);
        assertEquals("I like my school. It is big and clean.", text.getText().toString());
        TextView time = screen.findViewById(R.id.tv_bookrepeat_play_time);
        // The recording lasts two seconds, shown as played time over total in minutes and seconds.
        assertEquals("00:00/00:02", time.getText().toString());

        idle(1000);
        screen.findViewById(R.id.iv_bookrepeat_play_status).performClick();
        idle(1500);
        assertTrue(AudioPlayHelper.getInstance().isPlaying());
        // After 1.5 s of play the time shows the whole second 00:01, and the first sentence now
        // has a different colour from the second.
        assertEquals("00:01/00:02", time.getText().toString());
        assertEquals(0xffbbbbbb, colourOf(text, "I like"));
        assertEquals(0xff3c3c3c, colourOf(text, "It is big"));

        // Another 1.5 s takes play past the two-second end, so the player has stopped and the play
        // button's tag is back to 0.
        idle(1500);
        assertFalse(AudioPlayHelper.getInstance().isPlaying());
        assertEquals(0, screen.findViewById(R.id.iv_bookrepeat_play_status).getTag());
    }

    /**
     * A dialogue (set 6102 is locked: the test opens it past the e-card check, as the unit list
     * hands it on): each line with its speaker, the line heard lit.
     */
    @Test
    public void aDialoguePlaysWithItsSpeakersAndTheLineHeardLit() throws Exception {
        BookRepeatStudyAct screen = open(BookRepeatTestKit.downloaded("6102"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_essay).getVisibility());
        TextDialogueScorllView dialogue = screen.findViewById(R.id.layout_dialogue);
        assertEquals(View.VISIBLE, dialogue.getVisibility());
        List<DialogueHolder> lines = new ArrayList<>();
        for (LinearLayout row : BookRepeatTestKit.views(dialogue, LinearLayout.class)) {
            // Only rows tagged with a DialogueHolder are dialogue lines; other layouts in the tree
            // are skipped.
            if (row.getTag() instanceof DialogueHolder) {
                lines.add((DialogueHolder) row.getTag());
            }
        }
        assertEquals(2, lines.size());
        assertEquals("T", lines.get(0).mIvRoleIcon.getText().toString());
        assertEquals("Tom", lines.get(0).mTvRoleText.getText().toString());
        assertEquals("Amy", lines.get(1).mTvRoleText.getText().toString());
        assertEquals("Yes, it is big and clean.", lines.get(1).mTvSententce.getText().toString());

        idle(1000);
        screen.findViewById(R.id.iv_bookrepeat_play_status).performClick();
        idle(1500);
        // As in the text, after 1.5 s the first line's sentence and the second's differ in colour,
        // and the second line's speaker name shares the colour of its sentence.
        assertEquals(0xffbbbbbb, lines.get(0).mTvSententce.getCurrentTextColor());
        assertEquals(0xff3c3c3c, lines.get(1).mTvSententce.getCurrentTextColor());
        assertEquals(0xff3c3c3c, lines.get(1).mTvRoleText.getCurrentTextColor());
    }

    /** While the volume bar shows, it follows the device's volume keys (SoundChanageRecevier). */
    @Test
    public void theVolumeBarFollowsTheDevicesVolume() throws Exception {
        BookRepeatStudyAct screen = open(BookRepeatTestKit.downloaded());
        idle(1000);
        screen.findViewById(R.id.layout_topbar_right).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        SeekBar bar = pop.getContentView().findViewById(R.id.sb_phone_size);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Picks a volume other than the bar's current progress, 4 if it is at 3 and 3 otherwise,
        // so the bar must move for the check to pass.
        int volume = bar.getProgress() == 3 ? 4 : 3;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The screen learns of the change only through this broadcast; the 100 ms idle lets the
        // main looper deliver it.
        screen.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(100);
        assertEquals(volume, bar.getProgress());
    }
}
