package com.zaltator.secondary.ui.learn.syncpractice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.SetListRequest;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ZipUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * What the sync practice tests share: the signed-in student on the stand-in, over Wi-Fi, who has
 * seen the practice tips once; the unit 1 sets of the sync practice column (4) of resource 1, as
 * the course page hands them on (set 6002 is free, so no e-card is needed); its package as a
 * finished download leaves it, its sounds playable; the screen on top of the device.
 */
final class SyncPracticeTestKit {
    /**
     * Zipped afresh by downloaded() on each call.
     */
    static final File PACKAGE = new File("stubs/server/data/files/learn/set_6002");
    /**
     * The clips under material/ in the package, named like the items 1_1, 1_2 and 2_1.
     */
    static final String[] SOUNDS = {"1_1.wav", "1_2.wav", "2_1.wav"};

    private SyncPracticeTestKit() {
    }

    static StandInServer setUp() {
        StandInServer server = EngineTestKit.setUp();
        SysSharePrefUtils.clear();
        // Set after the clear, so whatever that clears, the tips count as seen.
        EtsUtils.setExamWasTips(true);
        forgetPractice();
        LearnTestKit.onWifi();
        return server;
    }

    static void tearDown() {
        // Stops any recording a failed test left running before its files are deleted below.
        RecorderHelper.getInstance().stopRecord();
        forgetPractice();
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6002"));
        // Only this paper's recordings: the folder is shared with the other practices.
        File[] records = new File(SystemConstant.APP_BASE_USER_DIR, "record").listFiles((dir, name) -> name.startsWith("6002_"));
        // listFiles gives null when the folder is missing or cannot be read.
        for (File record : records == null ? new File[0] : records) {
            record.delete();
        }
    }

    /** Drops the paper of set 6002 that the app keeps with its answers, for practice and for homework 5003. */
    static void forgetPractice() {
        // The key names paper 6002, phone 13800000001 and resource 1. It must match the app's key
        // exactly, or nothing is dropped.
        String key = "paper_cache_data_new_paper6002_phone13800000001_res1";
        ETSCache.getDataCache().remove(key);
        ETSCache.getDataCache().remove(key + "_work5003");
    }

    /** The sets of unit 1 of the sync practice column of resource 1, as the course page groups them. */
    static List<SetMockBean> unit() {
        List<SetMockBean> sets = new ArrayList<>();
        for (SetMockBean set : LearnTestKit.sets("4")) {
            // Both column and unit must match. Set 6002 comes first here, which downloaded() and
            // the unit list test rely on.
            if ("七年级上册".equals(set.getColumn()) && "Unit 1".equals(set.getUnit_name())) {
                sets.add(set);
            }
        }
        return sets;
    }

    /** Set 6002 with its package unzipped where the download leaves it. */
    static SetMockBean downloaded() throws IOException {
        SetMockBean set = unit().get(0);
        // Written over on each call, so every test unzips the package as it is now.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), set.getFileName() + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(StandInServer.zip(PACKAGE));
        }
        ZipUtil.unExamZip(zip.getPath(), EtsUtils.getUnZipFilePath(set.getFileName()), zip.length());
        // Runs after the unzip, because the sounds are keyed by their unzipped paths.
        playable(set);
        return set;
    }

    /**
     * Lets the media player play the sounds of the set's package, each for a second: the clips in
     * the package last a tenth of one, too short for a test to see them play.
     */
    static void playable(SetMockBean set) {
        for (String sound : SOUNDS) {
            File file = new File(EtsUtils.getUnZipFilePath(set.getFileName()), "material/" + sound);
            // Each clip is 1000 ms long with no delay to prepare. The info is keyed by the file:
            // URI, so the app must hand the player that same source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** The practice of a set, opened as the unit list opens it. */
    static SyncPracticeAct open(SetMockBean set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncPracticeAct.class);
        intent.putExtra("key_set_mock_bean", set);
        return onTop(Robolectric.buildActivity(SyncPracticeAct.class, intent).setup().get());
    }

    /** Puts the screen on top of the device's task, as UIUtils.isActForeground asks the system. */
    static <T extends Activity> T onTop(T screen) {
        onTop(new ComponentName(screen, screen.getClass()));
        return screen;
    }

    static void onTop(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The only task, so no other screen counts as on top.
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
