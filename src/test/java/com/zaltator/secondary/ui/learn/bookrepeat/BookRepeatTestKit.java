package com.zaltator.secondary.ui.learn.bookrepeat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.zaltator.secondary.logic.EngineTestKit;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * What the book repeat tests share: the signed-in student on the stand-in, over Wi-Fi; the
 * book repeat sets of resource 1 as the course page hands them on (set 6101 is free, so no
 * e-card is needed); its package as a finished download leaves it; the common tip sounds; the
 * screen on top of the device; and a microphone that speaks in step with the main looper's clock.
 */
final class BookRepeatTestKit {
    static final File PACKAGE = new File("stubs/server/data/files/learn/set_6101");

    private BookRepeatTestKit() {
    }

    static StandInServer setUp() {
        StandInServer server = EngineTestKit.setUp();
        SysSharePrefUtils.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return server;
    }

    static void tearDown() {
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6101"));
        FileUtils.deleteFile(EtsUtils.getCommonFilePathStr());
    }

    /** The book repeat sets (first column 9) of resource 1, as the course page keeps them. */
    static List<SetMockBean> sets() {
        List<SetMockBean> sets = new ArrayList<>();
        SetListRequest request = new SetListRequest(RuntimeEnvironment.getApplication());
        request.setResource_id(1);
        request.setFirst_column_id("9");
        request.setUiDataListener(new UIDataListener<SetListRes>() {
            @Override
            public void onSuccess(SetListRes data) {
                EtsUtils.dealSetListRes(1, "9", data);
                sets.addAll(data.getData());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
        EngineTestKit.await("the book repeat sets", () -> !sets.isEmpty());
        return sets;
    }

    /** Set 6101 with its package unzipped where the download leaves it, its text playable. */
    static SetMockBean downloaded() throws IOException {
        SetMockBean set = sets().get(0);
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "set_6101.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(StandInServer.zip(PACKAGE));
        }
        ZipUtil.unExamZip(zip.getPath(), EtsUtils.getUnZipFilePath(set.getFileName()), zip.length());
        EngineTestKit.playable(new File(EtsUtils.getUnZipFilePath(set.getFileName()), "material/text.wav"));
        return set;
    }

    /** The common tip sounds that the exam plays after each score, as the common download leaves them. */
    static void tipSounds() throws IOException {
        File material = new File(EtsUtils.getCommonFilePathStr(), "material");
        List<String> names = new ArrayList<>(java.util.Arrays.asList("correct.wav", "error.wav"));
        for (int i = 1; i <= 8; i++) {
            names.add("des" + i + ".mp3");
        }
        for (String name : names) {
            EngineTestKit.playable(EngineTestKit.wav(new File(material, name), EngineTestKit.tone(0.3)));
        }
    }

    /** Puts the screen on top of the device's task, as UIUtils.isActForeground asks the system. */
    static void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Each new recording hears the next of the given utterances, at once, then silence as long as
     * it lasts. (The app's own waits on other threads move the main looper's clock as they please,
     * so a microphone that spoke in step with either clock could be cut short.)
     */
    static void speak(short[]... utterances) {
        int[] next = {0};
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> {
            short[] samples = next[0] < utterances.length ? utterances[next[0]] : new short[0];
            next[0]++;
            return new Mic(EngineTestKit.bytes(samples));
        });
    }

    /** The views of a type in the tree, in drawing order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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

    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        private final byte[] pcm;
        private int position;

        Mic(byte[] pcm) {
            this.pcm = pcm;
        }

        @Override
        public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
            if (position >= pcm.length) {
                try {
                    Thread.sleep(Math.max(1, size * 1000L / (2 * EngineTestKit.RATE)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = position + i < pcm.length ? pcm[position + i] : 0;
            }
            position += size;
            return size;
        }
    }
}
