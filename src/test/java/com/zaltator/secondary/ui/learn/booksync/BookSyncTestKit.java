package com.zaltator.secondary.ui.learn.booksync;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.resource.SetListRequest;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ZipUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the book sync tests share: the signed-in student on the stand-in, over Wi-Fi, who has seen
 * the practice tips once, holding the e-card of resource 1 as the learn tab keeps it once its
 * check passes (the stand-in grants none, so the tests begin behind the check); the book sync sets
 * of resource 1 as the course page hands them on; a set's package as a finished download leaves
 * it; the practice screen on top of the device.
 */
final class BookSyncTestKit {
    /**
     * The path is relative to the working directory of the test run.
     */
    static final File PACKAGE = new File("stubs/server/data/files/learn/set_6001");

    private BookSyncTestKit() {
    }

    static StandInServer setUp() {
        StandInServer server = EngineTestKit.setUp();
        // Preferences are cleared before the e-card and the tips flag are written, so those two
        // survive.
        SysSharePrefUtils.clear();
        LearnTestKit.holdEcard("0");
        forgetPractice();
        EtsUtils.setExamWasTips(true);
        LearnTestKit.onWifi();
        return server;
    }

    static void tearDown() {
        // Stopping the recorder keeps a test that ended mid-recording from leaving it running into
        // the next test.
        RecorderHelper.getInstance().stopRecord();
        forgetPractice();
        // Removing the unzipped set makes the next downloaded() unpack it fresh.
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_6001"));
        FileUtils.deleteFile(SystemConstant.APP_BASE_USER_DIR + "/record");
    }

    /** Drops the paper of set 6001 that the app keeps with its answers, for practice and for homework 5002. */
    private static void forgetPractice() {
        // The homework copy of the paper is kept under its own suffix, so both keys are removed.
        String key = "paper_cache_data_new_paper6001_phone13800000001_res1";
        ETSCache.getDataCache().remove(key);
        ETSCache.getDataCache().remove(key + "_work5002");
    }

    /** The book sync sets (first column 5) of resource 1, as the course page keeps them. */
    static List<SetMockBean> sets() {
        return LearnTestKit.sets("5");
    }

    /** Set 6001 with its package unzipped where the download leaves it, its sound playable. */
    static SetMockBean downloaded() throws IOException {
        // The first book sync set is set 6001, which the tests assume.
        SetMockBean set = sets().get(0);
        unzip(set.getFileName());
        return set;
    }

    static void unzip(String fileName) throws IOException {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(StandInServer.zip(PACKAGE));
        }
        // The zip's length is passed along with its path.
        ZipUtil.unExamZip(zip.getPath(), EtsUtils.getUnZipFilePath(fileName), zip.length());
        EngineTestKit.playable(new File(EtsUtils.getUnZipFilePath(fileName), "material/hello.wav"));
    }

    /** Lets the media player play the file, not yet written, for the given milliseconds. */
    static void playable(File file, int millis) {
        // Duration in milliseconds, prepared with no delay; without this entry the media player
        // cannot play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The practice of a set, opened as the unit list opens it. */
    static BookSyncAct open(SetMockBean set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSyncAct.class);
        intent.putExtra("key_set_mock_bean", set);
        return onTop(Robolectric.buildActivity(BookSyncAct.class, intent).setup().get());
    }

    /** The practice of a homework, opened as the homework's detail opens it. */
    static BookSyncAct open(HomeworkListItemRes work) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSyncAct.class);
        intent.putExtra("key_homework_item_bean", work);
        return onTop(Robolectric.buildActivity(BookSyncAct.class, intent).setup().get());
    }

    /**
     * The items of the set practised before, each of their answers scored 4 by the engine (out of
     * 5, so 80 of the item's 100), as the app keeps the paper with its answers (for the set, or for
     * the homework when one is given).
     */
    static void practised(SetMockBean set, HomeworkListItemRes work, String... operIds) {
        // The set may be null when a homework is given, so the type comes from the homework first.
        String type = work != null ? work.getmCourseType() : set.getmCourseType();
        PaperBean paper = PaperUtils.getInstance().getLocalPaperBean(set, work, type);
        for (SectionBean section : paper.getmSectionBeanList()) {
            for (SectionItemBean item : section.getmSectionItemBean()) {
                if (Arrays.asList(operIds).contains(item.getmOperId())) {
                    List<AnswerBean> answers = new ArrayList<>();
                    // One answer is made for each of the item's counted parts.
                    for (int i = 0; i < item.getmItemCount(); i++) {
                        // 100 is the item's full score; a score of 4 out of 5 shows as 80.
                        AnswerBean answer = new AnswerBean(item.getmOperId(), "6001_" + item.getmOperId() + ".wav", 100);
                        answer.setmCurrScore(4);
                        answers.add(answer);
                    }
                    item.setmHistoryAnswerBeanList(answers);
                }
            }
        }
        // The paper is stored under resource "1", and under the homework's id only when there is a
        // homework.
        EtsUtils.setPaperCacheData(work != null, paper, "1", work != null ? work.getId() : "", "");
    }

    static void await(String what, BooleanSupplier done) {
        await(what, done, 100);
    }

    /**
     * Runs the main looper, its clock going the given milliseconds a turn, until the condition
     * holds; for at most a minute. The condition is asked once a turn, so it may take what
     * it looks at. At 10 ms a turn the looper goes no faster than the wall clock, for work timed
     * on the looper that waits on threads (a recording being scored).
     */
    static void await(String what, BooleanSupplier done, int step) {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before the first turn, so one that already holds costs no
        // looper time.
        boolean held = done.getAsBoolean();
        while (!held && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                // The real pause gives the threads the looper waits on time to run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait goes on until its minute is up.
                Thread.currentThread().interrupt();
            }
            held = done.getAsBoolean();
        }
        assertTrue(what, held);
    }

    /** Puts the screen on top of the device's task, as UIUtils.isActForeground asks the system. */
    static <T extends Activity> T onTop(T screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The task list is replaced, so only the latest screen counts as on top.
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
        return screen;
    }
}
