package com.zaltator.secondary.ui.learn.booksync;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zaltator.secondary.logic.EngineTestKit;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the book sync tests share: the signed-in student on the stand-in, over Wi-Fi, who has seen
 * the practice tips once; the book sync sets of resource 1 as the course page hands them on (set
 * 6001 is free, so no e-card is needed); its package as a finished download leaves it; the
 * practice screen on top of the device.
 */
final class BookSyncTestKit {
    static final File PACKAGE = new File("stubs/server/data/files/learn/set_6001");

    private BookSyncTestKit() {
    }

    static StandInServer setUp() {
        StandInServer server = EngineTestKit.setUp();
        SysSharePrefUtils.clear();
        EtsUtils.setExamWasTips(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return server;
    }

    static void tearDown() {
        RecorderHelper.getInstance().stopRecord();
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6001"));
        FileUtils.deleteFile(SystemConstant.APP_BASE_USER_DIR + "/record");
    }

    /** The book sync sets (first column 5) of resource 1, as the course page keeps them. */
    static List<SetMockBean> sets() {
        List<SetMockBean> sets = new ArrayList<>();
        SetListRequest request = new SetListRequest(RuntimeEnvironment.getApplication());
        request.setResource_id(1);
        request.setFirst_column_id("5");
        request.setUiDataListener(new UIDataListener<SetListRes>() {
            @Override
            public void onSuccess(SetListRes data) {
                EtsUtils.dealSetListRes(1, "5", data);
                sets.addAll(data.getData());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
        EngineTestKit.await("the book sync sets", () -> !sets.isEmpty());
        return sets;
    }

    /** Set 6001 with its package unzipped where the download leaves it, its sound playable. */
    static SetMockBean downloaded() throws IOException {
        SetMockBean set = sets().get(0);
        unzip(set.getFileName());
        return set;
    }

    static void unzip(String fileName) throws IOException {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(StandInServer.zip(PACKAGE));
        }
        ZipUtil.unExamZip(zip.getPath(), EtsUtils.getUnZipFilePath(fileName), zip.length());
        EngineTestKit.playable(new File(EtsUtils.getUnZipFilePath(fileName), "material/hello.wav"));
    }

    /** The practice of a set, opened as the unit list opens it. */
    static BookSyncAct open(SetMockBean set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSyncAct.class);
        intent.putExtra("key_set_mock_bean", set);
        return onTop(Robolectric.buildActivity(BookSyncAct.class, intent).setup().get());
    }

    /**
     * Runs the main looper no faster than the clock on the wall, until the condition holds; at
     * most fifteen seconds. The screen times a recording on the looper while the microphone
     * speaks on the wall clock, so a recording waited for this way hears what is said.
     */
    static void awaitSpoken(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Puts the screen on top of the device's task, as UIUtils.isActForeground asks the system. */
    static <T extends Activity> T onTop(T screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
        return screen;
    }
}
