/*
 * Plays generated tone files through the AudioPlayHelper and VideoPlayHelper singletons under
 * Robolectric, and checks the listener callbacks, the reported length and the playing state. The
 * tone lengths given to EngineTestKit.tone, 1.5 and 2 seconds, are what the helpers report back as
 * 1500 and 2000 milliseconds.
 */
package com.zaltator.secondary.logic;

import static com.zaltator.secondary.logic.EngineTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.utils.VideoPlayUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Playing through the services the app binds: an audio file plays to its end, a video starts and
 * tells its length.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHelpersTest {
    /**
     * Files created here are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        EngineTestKit.setUp();
    }

    @Test
    public void audioPlaysToItsEnd() throws Exception {
        File audio = EngineTestKit.playable(EngineTestKit.wav(folder.newFile("q1.wav"), EngineTestKit.tone(1.5)));
        List<String> events = new ArrayList<>();
        // A shared singleton instance, not one made for this test.
        AudioPlayHelper player = AudioPlayHelper.getInstance();
        player.play(audio, new OnAudioPlayStateChanageListener() {
            @Override
            public void onMediaPlayStart() {
                events.add("start");
            }

            @Override
            public void onCompleteListener() {
                events.add("complete");
            }
        });
        await("playing", () -> events.contains("start"));
        // Length in milliseconds, read after start while the file still plays.
        assertEquals(1500, player.getDuring());
        assertTrue(player.isPlaying());
        await("the end of the file", () -> events.contains("complete"));
        // The exact list shows start and complete each came once, in that order.
        assertEquals(List.of("start", "complete"), events);
    }

    @Test
    public void videoStartsAndTellsItsLength() throws Exception {
        File video = EngineTestKit.playable(EngineTestKit.wav(folder.newFile("v1.mp4"), EngineTestKit.tone(2)));
        // An array so the anonymous listener can write to it. -1 means "not called yet", since a
        // real duration and start position are never negative.
        int[] started = {-1, -1};
        VideoPlayHelper.getInstance().play(video, 0, new VideoPlayUtils.VideoPlayListener() {
            @Override
            public void startPlay(int duration, int startPosi) {
                started[0] = duration;
                started[1] = startPosi;
            }

            @Override
            public void playError(Uri uri, Throwable e) {
                // Any playback error fails the test from inside the callback.
                throw new AssertionError(e);
            }
        });
        await("the video started", () -> started[0] >= 0);
        assertEquals(2000, started[0]);
        assertEquals(0, started[1]);
        assertTrue(VideoPlayHelper.getInstance().isPlaying());
    }
}
