package com.zaltator.secondary.ui.learn.phonogram;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.SetListRequest;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ZipUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * What the phonogram tests share: the signed-in student on the stand-in, over Wi-Fi, holding the
 * e-card of resource 1 as the app keeps it once the learn tab's check passes (the stand-in grants
 * none, so the tests begin behind the check); the lessons of the phonogram column (6) of resource
 * 1 as the map hands them on (6601 free, 6602 locked); lesson 6601's package where its download
 * leaves it.
 */
final class PhonogramTestKit {
    static final File PACKAGE = new File("stubs/server/data/files/learn/set_6601");

    private PhonogramTestKit() {
    }

    /**
     * The e-card type goes straight to LearnTestKit.holdEcard. The order matters: the helpers are
     * bound and their posted work is run before the preferences are cleared, and the e-card is
     * kept only after the clear.
     */
    static StandInServer setUp(String ecardType) {
        StandInServer server = EngineTestKit.setUp();
        // The app binds its player and recorder before the student first taps them.
        AudioPlayHelper.getInstance();
        RecorderHelper.getInstance();
        // This runs whatever the player and recorder posted to the main looper now, so it lands
        // before the clear instead of inside a test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        SysSharePrefUtils.clear();
        LearnTestKit.holdEcard(ecardType);
        // A paper left by an earlier run would otherwise be reused in place of the one in this
        // run's package.
        forgetPaper();
        LearnTestKit.onWifi();
        return server;
    }

    static void tearDown() {
        // The recording is stopped first, so no answer file is still being written when the record
        // folder is emptied.
        RecorderHelper.getInstance().stopRecord();
        forgetPaper();
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6601"));
        File[] records = new File(SystemConstant.APP_BASE_USER_DIR, "record").listFiles();
        // listFiles gives null when the record folder doesn't exist yet, so the loop then deletes
        // nothing.
        for (int i = 0; records != null && i < records.length; i++) {
            // Only the recordings of lesson 6601 are removed; those of other lessons stay.
            if (records[i].getName().contains("6601")) {
                FileUtils.deleteFile(records[i].getPath());
            }
        }
    }

    /** Drops the paper of lesson 6601 that the app keeps with its answers. */
    static void forgetPaper() {
        ETSCache.getDataCache().remove("paper_cache_data_new_paper6601_phone13800000001_res1");
    }

    /** The lessons of the phonogram column of resource 1, as the map keeps them. */
    static List<SetMockBean> lessons() {
        return LearnTestKit.sets("6");
    }

    /** Lesson 6601 with its package unzipped where the download leaves it, its sounds playable. */
    static SetMockBean downloaded() throws IOException {
        SetMockBean set = lessons().get(0);
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), set.getFileName() + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(StandInServer.zip(PACKAGE));
        }
        File folder = new File(EtsUtils.getUnZipFilePath(set.getFileName()));
        // The length is read after try-with-resources has closed the stream, so it counts every
        // written byte.
        ZipUtil.unExamZip(zip.getPath(), folder.getPath(), zip.length());
        // The device's player plays each sound for two seconds.
        for (String sound : new String[]{"intro/intro_3.mp3", "material/1_1.wav", "material/1_2.wav"}) {
            // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay. Sounds not
            // listed here have no media info.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(new File(folder, sound)).toString()),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        return set;
    }

    /** Puts the screen on top of the device's task, as UIUtils.isActForeground asks the system. */
    static <T extends Activity> T onTop(T screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The task list is replaced, not added to, so this screen is the only task the system
        // reports.
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
        return screen;
    }
}
