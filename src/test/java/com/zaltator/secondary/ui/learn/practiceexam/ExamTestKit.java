package com.zaltator.secondary.ui.learn.practiceexam;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ExamContentAdapter;
import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.ExamViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the mock exam's tests share: the seeded student on a fresh stand-in with the e-card of
 * resource 1 that the learn tab's check would have kept (the exam sits behind it), the engine's
 * services bound; the free mock exam 7101 downloaded from its course page; a web engine that
 * finishes loading each page.
 */
final class ExamTestKit {
    /**
     * Membership is by identity, not equals, so each WebView instance gets onPageFinished at most
     * once.
     */
    private static final Set<WebView> loaded = Collections.newSetFromMap(new IdentityHashMap<WebView, Boolean>());

    private ExamTestKit() {
    }

    static StandInServer setUp() {
        LearnTestKit.signIn();
        LearnTestKit.holdEcard("0");
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_7101"));
        // The zip flag is cleared along with the folder because "unpacked" is judged by the flag
        // being 1. A stale flag would let the card look ready with no files.
        EtsUtils.setZipFlagClear("set_7101");
        // The paper the app kept from the package on an earlier run, which may not be this one's.
        ETSCache.getDataCache().remove("paper_cache_data_new_paper7101_phone13800000001_res1");
        loaded.clear();
        // Old answers are deleted so recordings() returns only the answers made in this test.
        for (File answer : recordings()) {
            answer.delete();
        }
        return EngineTestKit.setUp();
    }

    static void tearDown() {
        // Dialogs still shown would otherwise stay in ShadowDialog's list, and the next test's
        // getLatestDialog could pick them up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /**
     * Downloads mock exam 7101 on the exam course page, as the student does, and taps its ready
     * card: the subject list it opens.
     */
    static Intent downloadedMockExam() {
        Intent course = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("course_type", "1").putExtra("course_name", "模拟考试").putExtra("course_column_id", "1");
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, course).setup().get();
        // A one-slot array, because the lambda can assign only to an effectively final holder.
        View[] card = new View[1];
        await("the card of 7101", () -> (card[0] = card(activity)) != null);
        LearnTestKit.click(card[0]);
        // Tapping a card that isn't downloaded opens a dialog, and its OK button starts the
        // download.
        LearnTestKit.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        SetMockBean set = EcardCacheData.getInstance().getSetMockBeanByPaperId("7101", 1, "1", "1");
        // All three must hold: files present, flag set to 1, and no download still running. Any
        // one alone can be true before the unzip ends.
        await("7101 unpacked", () -> set.isFileExists() && EtsUtils.getZipFlag("set_7101") == 1 && !set.isDownloadIng());
        // The card is looked up again on each check because the grid may rebind its child views as
        // the download state changes.
        await("7101 ready", () -> card(activity) != null
                && card(activity).findViewById(R.id.iv_course_download_icon).getVisibility() == View.GONE);
        LearnTestKit.click(card(activity));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static View card(CourseActivity activity) {
        for (GridView grid : views(activity.getWindow().getDecorView(), GridView.class)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Child i shows adapter position firstVisible + i. Only visible cards are
                // searched, so a 7101 scrolled off screen gives null.
                Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
                if (item instanceof SetMockBean && "7101".equals(((SetMockBean) item).getId())) {
                    return grid.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The answers of the mock exam recorded so far. */
    static File[] recordings() {
        File[] files = new File(SystemConstant.APP_BASE_USER_DIR, "record")
                .listFiles((dir, name) -> name.startsWith("7101_") && name.endsWith(".wav"));
        return files == null ? new File[0] : files;
    }

    /** Runs the main looper at the pace of the clock until the condition holds; at most a minute. */
    static void inRealTime(String what, BooleanSupplier done) {
        // Counted in turns: the looper's clock stands in for System.currentTimeMillis.
        for (int turn = 0; turn < 6000 && !done.getAsBoolean(); turn++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on until the turns run out.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The web engine: the exam's page on screen, once it began loading, finishes loading. */
    static void finishPageLoad(Activity exam) {
        ExamViewPager pager = (ExamViewPager) exam.findViewById(R.id.vp_exam_content);
        WebView view = ((ExamContentAdapter) pager.getAdapter()).getExamWebViewByPosi(pager.getCurrentItem());
        // The view is added to loaded only once it has a client. A page whose client isn't set yet
        // is retried on the next call.
        if (view != null && Shadows.shadowOf(view).getWebViewClient() != null && loaded.add(view)) {
            Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, Shadows.shadowOf(view).getLastLoadedUrl());
        }
    }
}
