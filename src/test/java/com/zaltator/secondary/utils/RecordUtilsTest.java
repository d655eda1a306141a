/*
 * Runs a recording through RecorderHelper with the engine test kit's fake microphone and checks
 * the listener callbacks and the files written. setUp resets the kit and sends a stream score
 * pack, so the recording belongs to a question. Callbacks come on other threads while the test
 * polls with await, so the events are kept in a thread-safe list and encoded is volatile. One test
 * speaks a tone and checks the WAV header, the samples and the Ogg Speex file. The other stops at
 * once and expects the empty callback with no file left.
 */
package com.zaltator.secondary.utils;

import static com.zaltator.secondary.logic.EngineTestKit.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.request.report.PointTimeInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Recording through the record service: the microphone's samples end up in a 16 kHz WAV file and
 * are encoded to Speex in Ogg beside it; a recording with next to no sound is reported empty.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * CopyOnWriteArrayList lets recorder threads append while the test thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by finshRecord; volatile so the polling thread sees the path.
     */
    private volatile String encoded;

    @Before
    public void setUp() {
        EngineTestKit.setUp();
        // As the app does before each recording: a new question for the stream scorer (the long
        // link is down here, so the recording is scored from its file).
        AudioStreamScorePack pack = new AudioStreamScorePack();
        pack.paperId = "p1";
        pack.questId = "2_1";
        AudioStreamPointManager.sendAudioStreamScorePack(pack);
    }

    /**
     * Names each lifecycle callback in events; recording and streamData stay empty since only the
     * order of the lifecycle events is checked.
     */
    private final RecordUtils.RecordListener listener = new RecordUtils.RecordListener() {
        @Override
        public void startRecord(File file) {
            events.add("start");
        }

        @Override
        public void stopRecord(File file) {
            events.add("stop");
        }

        @Override
        public void recording(long time, int volume) {
        }

        @Override
        public void finshRecord(File file, String path, PointTimeInfo pointTimeInfo) {
            encoded = path;
            events.add("finish");
        }

        @Override
        public void recordEmpty() {
            events.add("empty");
        }

        @Override
        public void recordError() {
            events.add("error");
        }

        @Override
        public void streamData(byte[] data, int len) {
        }

        @Override
        public void recordPermissionForbidden() {
            events.add("forbidden");
        }
    };

    @Test
    public void recordsToWavAndEncodesSpeexInOgg() throws Exception {
        short[] voice = EngineTestKit.tone(0.5);
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(voice);
        File wav = new File(folder.getRoot(), "record/p1_q1_1.wav");
        RecorderHelper.getInstance().startRecord(wav, listener);
        // The test waits until mic.spoken counts down to zero before stopping, so the whole tone
        // reaches the recording.
        await("the microphone heard", () -> mic.spoken.getCount() == 0);
        RecorderHelper.getInstance().stopRecord();
        // Encoding finishes after stop, so the test polls until finshRecord sets the path.
        await("the recording encoded", () -> encoded != null);

        assertEquals(Arrays.asList("start", "stop", "finish"), events);
        byte[] file = Files.readAllBytes(wav.toPath());
        // The 44-byte WAV header is little-endian: offset 22 holds the channel count (1), offset
        // 24 the sample rate (16000), and offset 40 the data size, which must equal the file
        // length minus the header.
        ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(file.length - 44, header.getInt(40));
        // The samples follow the header unchanged, in the kit's bytes() form of the tone.
        byte[] said = EngineTestKit.bytes(voice);
        assertArrayEquals(said, Arrays.copyOfRange(file, 44, 44 + said.length));

        // The Ogg file sits beside the WAV with .ogg appended. It starts with OggS, holds the
        // padded Speex name at offset 28, and must be under a quarter of the WAV's size.
        assertEquals(wav.getAbsolutePath() + ".ogg", encoded);
        byte[] ogg = Files.readAllBytes(new File(encoded).toPath());
        assertEquals("OggS", new String(ogg, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("Speex   ", new String(ogg, 28, 8, StandardCharsets.US_ASCII));
        assertTrue("compressed", ogg.length < file.length / 4);
    }

    @Test
    public void recordingStoppedAtOnceIsEmpty() throws Exception {
        EngineTestKit.Mic.speak(EngineTestKit.tone(0.5));
        File wav = new File(folder.getRoot(), "record/p1_q2_1.wav");
        RecorderHelper.getInstance().startRecord(wav, listener);
        // Stopping right after start leaves too little sound, so recordEmpty fires instead of
        // finish.
        await("recording", () -> events.contains("start"));
        RecorderHelper.getInstance().stopRecord();
        await("the end of the recording", () -> events.contains("empty"));
        // The sleep gives a late finish callback time to appear before asserting it never came;
        // the WAV must also be gone.
        Thread.sleep(200);
        assertFalse(events.contains("finish"));
        assertFalse(wav.exists());
    }
}
