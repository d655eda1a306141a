package com.zaltator.secondary.ui.learn.bookrepeat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.SetListRequest;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.ZipUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the book repeat tests share: the signed-in student on the stand-in, over Wi-Fi; the
 * book repeat sets of resource 1 as the course page hands them on (set 6101, a text, is free;
 * set 6102, a dialogue, is locked, so a test opens it past the e-card check); a set's package as
 * a finished download leaves it; the common package with its tip sounds; the
 * screen on top of the device; and, for the exam, a microphone and a device clock in step with
 * the wall clock.
 */
final class BookRepeatTestKit {
    /**
     * Each is given a length for the device's player in tipSounds(), so the exam's tips play and
     * end.
     */
    private static final List<String> TIP_SOUNDS = Arrays.asList("correct.wav", "error.wav", "des1.mp3",
            "des2.mp3", "des3.mp3", "des4.mp3", "des5.mp3", "des6.mp3", "des7.mp3", "des8.mp3");

    private BookRepeatTestKit() {
    }

    static StandInServer setUp() {
        StandInServer server = EngineTestKit.setUp();
        // No preference from an earlier test carries over.
        SysSharePrefUtils.clear();
        LearnTestKit.onWifi();
        return server;
    }

    static void tearDown() {
        // Each test starts with neither set unzipped.
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6101"));
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6102"));
    }

    /** The book repeat sets (first column 9) of resource 1, as the course page keeps them. */
    static List<SetMockBean> sets() {
        return LearnTestKit.sets("9");
    }

    /** Set 6101 (a text) with its package unzipped where the download leaves it, its text playable. */
    static SetMockBean downloaded() throws IOException {
        return downloaded("6101");
    }

    /** The book repeat set of this id, as downloaded(). */
    static SetMockBean downloaded(String id) throws IOException {
        SetMockBean set = null;
        // The last set with the id is kept; an id not among the sets leaves null and fails at
        // getFileName below.
        for (SetMockBean each : sets()) {
            set = id.equals(each.getId()) ? each : set;
        }
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "set_" + id + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // The package is zipped from the server's stub folder for the set.
            out.write(StandInServer.zip(new File("stubs/server/data/files/learn/set_" + id)));
        }
        String folder = EtsUtils.getUnZipFilePath(set.getFileName());
        ZipUtil.unExamZip(zip.getPath(), folder, zip.length());
        // The list of the package's files that ExamFileUtils checks before a set opens.
        FileUtils.writeStringListToFile(FileUtils.getAllFilePathInFolder(folder), folder + "/file_list");
        EngineTestKit.playable(new File(folder, "material/text.wav"));
        return set;
    }

    /** The common package fetched as the app fetches it; the device's player plays each of its tip sounds for 0.3 s. */
    static void tipSounds() {
        LearnTestKit.commonFiles();
        File material = new File(EtsUtils.getCommonFilePathStr(), "material");
        for (String name : TIP_SOUNDS) {
            // 300 ms long, with no delay to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(new File(material, name)).toString()),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    /** Puts the screen on top of the device's task, as UIUtils.isActForeground asks the system. */
    static void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        // The only task, so any screen put on top earlier is replaced.
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Each new recording hears the next of the given utterances, in real time, then silence. */
    static void speak(short[]... utterances) {
        // A concurrent queue, because each recording's Mic polls it from the app's recording
        // threads.
        Queue<short[]> said = new ConcurrentLinkedQueue<>(Arrays.asList(utterances));
        // The provider is asked once for each new recording, so each recording gets its own Mic
        // over the shared queue.
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new Mic(said));
    }

    /**
     * Runs the main looper in step with the wall clock until the condition holds; for at most the
     * given seconds. With RealTimeClock, the app's other threads then keep the same time as the
     * screen's countdowns and the microphone.
     */
    static void await(String what, int seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        long last = System.currentTimeMillis();
        // Sleeps about 10 ms, then idles the looper by exactly the wall time that passed, keeping
        // the looper clock in step with the wall clock.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        // Checked once more after the deadline, so a condition that came true on the last step
        // passes.
        assertTrue(what, done.getAsBoolean());
    }

    /** The views of a type in the tree, in drawing order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The parent comes before its children, which gives drawing order for a plain tree.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The microphone of one recording: it hears the next utterance once it is first read. */
    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        private final Queue<short[]> said;
        private byte[] pcm;
        private int position;

        Mic(Queue<short[]> said) {
            this.said = said;
        }

        @Override
        public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
            // The utterance is taken on the first read, not when the Mic is made; with none left,
            // the recording hears only silence.
            if (pcm == null) {
                short[] next = said.poll();
                pcm = EngineTestKit.bytes(next == null ? new short[0] : next);
            }
            for (int i = 0; i < size; i++) {
                // Past the end of the utterance, the bytes read are zero, which is silence.
                buffer[offset + i] = position + i < pcm.length ? pcm[position + i] : 0;
            }
            position += size;
            try {
                // Sleeps for as long as these bytes take to hear: two bytes a sample at RATE
                // samples a second. At 16000 a second, 3200 bytes sleep 100 ms; the sleep is never
                // under 1 ms.
                Thread.sleep(Math.max(1, size * 1000L / (2 * EngineTestKit.RATE)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The full size is always reported as read, so the recording never sees an end of
            // input.
            return size;
        }
    }
}
