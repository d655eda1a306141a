package com.zaltator.secondary.logic;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.point.AudioBatchSyncMobileRequest;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailListRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailRequest;
import com.zaltator.secondary.service.AudioPlayService;
import com.zaltator.secondary.service.RecordService;
import com.zaltator.secondary.service.VideoService;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.VideoPlayUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the engine's tests share: the device around the app (its services bound as Android binds
 * them, a media player that plays a file for the length of its samples, a microphone that speaks
 * given samples in real time), the signed-in student on the server stand-in, and waits that run
 * the main looper.
 */
public final class EngineTestKit {
    public static final int RATE = 16000;

    private EngineTestKit() {
    }

    /**
     * Starts the stand-in afresh and signs in its seeded student. The engine's helpers keep their
     * services in statics, so they are dropped here and bound again to this test's services.
     */
    public static StandInServer setUp() {
        StandInServer server = StandInServer.start();
        server.reset();
        String token = server.state().newToken(server.state().accounts.get("13800000001"));
        EtsApplication.userLoginInfo = new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"phone\":\"13800000001\"}", UserLoginRespone.class);
        AudioPlayHelper.mAudioPlayHelper = null;
        RecorderHelper.mRecorderHelper = null;
        VideoPlayUtils.mInstance = null;
        // The queues of scores to fetch and to sync are the app's statics too.
        PointRequestHelper.getInstance().clear();
        AudioSyncMobileRequestHelper.getInstance().init();
        bind(AudioPlayService.class);
        bind(RecordService.class);
        bind(VideoService.class);
        return server;
    }

    private static void bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(type);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    /**
     * Runs the main looper, its clock going 100 ms a turn, until the condition holds; for at most
     * a minute.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Syncs answers of a set as the practice screens do (m/audio/batch-sync-v2), for the homework
     * when one is named; the server's reply.
     */
    public static AudioSyncMobileRes sync(String setId, String homeworkId, AudioSyncMobileRequestBean... answers) {
        AudioSyncMobileRes[] reply = new AudioSyncMobileRes[1];
        AudioBatchSyncMobileRequest request = new AudioBatchSyncMobileRequest(RuntimeEnvironment.getApplication());
        AudioSyncMobileRequestBean set = new AudioSyncMobileRequestBean();
        set.setSet_id(setId);
        set.setHomework_id(homeworkId);
        set.setResourceId("1");
        Collections.addAll(set.audioSyncMobileRequestBeanList, answers);
        request.setAudioSyncMobileRequestBean(set);
        request.setUiDataListener(new UIDataListener<AudioSyncMobileRes>() {
            @Override
            public void onSuccess(AudioSyncMobileRes data) {
                reply[0] = data;
            }
        });
        request.sendPostRequest();
        await("the sync", () -> reply[0] != null);
        return reply[0];
    }

    /** The scores the stand-in keeps for the student's practice of the set of resource 1, by entity_order. */
    public static Map<String, String> keptScores(String setId) {
        Map<String, String> scores = new HashMap<>();
        boolean[] answered = {false};
        SetGetScoreDetailRequest request = new SetGetScoreDetailRequest(RuntimeEnvironment.getApplication());
        request.setResource_id("1");
        request.setSet_id(setId);
        request.setUiDataListener(new UIDataListener<SetGetScoreDetailListRes>() {
            @Override
            public void onSuccess(SetGetScoreDetailListRes data) {
                for (SetGetScoreDetailItemRes item : data.getScore()) {
                    scores.put(item.getEntity_id() + "_" + item.getOrder(), item.getReal_score());
                }
                answered[0] = true;
            }
        });
        request.sendPostRequest();
        await("the scores kept", () -> answered[0]);
        return scores;
    }

    /** Lets the media player play the WAV file, for as long as its samples last. */
    public static File playable(File wav) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(wav).toString()),
                new ShadowMediaPlayer.MediaInfo((int) ((wav.length() - 44) * 1000 / (2 * RATE)), 0));
        return wav;
    }

    /** A voice-like tone (220 Hz, about -15 dBFS) for the given seconds. */
    public static short[] tone(double seconds) {
        short[] samples = new short[(int) (seconds * RATE)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (6000 * Math.sin(2 * Math.PI * 220 * i / RATE));
        }
        return samples;
    }

    public static byte[] bytes(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    /** Writes the samples as a 16 kHz mono WAV file, as the app records them. */
    public static File wav(File file, short[] samples) throws IOException {
        file.getParentFile().mkdirs();
        byte[] data = bytes(samples);
        int[] header = {0x46464952, 36 + data.length, 0x45564157, 0x20746d66, 16, 1 | 1 << 16, RATE, 2 * RATE, 2 | 16 << 16, 0x61746164, data.length};
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int value : header) {
                out.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
            }
            out.write(data);
        }
        return file;
    }

    /**
     * The microphone: each read gives the next samples as a real one would, taking as long as
     * they last; when they are all said it gives silence, and spoken opens.
     */
    public static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        public final CountDownLatch spoken = new CountDownLatch(1);
        private final byte[] pcm;
        private int position;

        private Mic(short[] samples) {
            pcm = bytes(samples);
        }

        /** Makes every new AudioRecord hear these samples. */
        public static Mic speak(short[] samples) {
            Mic mic = new Mic(samples);
            ShadowAudioRecord.setSourceProvider((AudioRecord record) -> mic);
            return mic;
        }

        @Override
        public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
            int count = Math.min(size, pcm.length - position);
            if (count > 0) {
                System.arraycopy(pcm, position, buffer, offset, count);
                position += count;
            } else {
                spoken.countDown();
                count = size;
                Arrays.fill(buffer, offset, offset + size, (byte) 0);
            }
            try {
                Thread.sleep(Math.max(1, count * 1000L / (2 * RATE)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return count;
        }
    }

    /**
     * The device's clock for a test that records: a sleep off the main thread takes its time, as
     * on a device, and moves no clock. (Robolectric's own sleep returns at once and moves the
     * main looper's clock on, so the recorder's timing thread would flood the looper with its
     * volume reports and end each take on the looper's clock at once.)
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealTimeClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Resetter
        public static void reset() {
            ShadowPausedSystemClock.reset();
        }
    }
}
