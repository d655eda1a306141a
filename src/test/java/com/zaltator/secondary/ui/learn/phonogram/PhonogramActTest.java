/*
 * Exercises the phonogram screens under Robolectric: the web map of lessons, a lesson's study
 * pages, its exam and its trophy. Each screen is built directly with the extras the screen before
 * it would send. The map is driven without a real browser: the test ends the page load through the
 * shadow's WebViewClient, then collects the javascript: URLs the screen loads as main-looper tasks
 * run. Lesson taps arrive through the page's navInteract interface. Recordings feed a tone through
 * EngineTestKit's microphone and wait in real time, and each test starts with
 * PhonogramTestKit.setUp and ends with its tearDown.
 */
package com.zaltator.secondary.ui.learn.phonogram;

import static com.zaltator.secondary.logic.EngineTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.frg.TabLearnFrg;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.ViewPagerWithPoint;
import com.zaltator.secondary.widget.webview.NavBaseWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The phonogram map of lessons, a lesson's study, its exam and its trophy. */
@RunWith(RobolectricTestRunner.class)
public class PhonogramActTest {

    @After
    public void tearDown() {
        PhonogramTestKit.tearDown();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** The map as the learn tab opens it for the phonogram column. */
    private static PhonogramMapAct openMap() {
        // Type and column id "6" are the extras the learn tab sends for the phonogram card, as
        // theLearnTabOpensTheMapOfThePhonogramColumn asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramMapAct.class)
                .putExtra("course_type", "6").putExtra("course_name", "自然拼读").putExtra("course_column_id", "6");
        return PhonogramTestKit.onTop(Robolectric.buildActivity(PhonogramMapAct.class, intent).setup().get());
    }

    /**
     * Ends the load of the map page as the web view does, and returns the calls that the screen
     * then makes into the page, in order.
     */
    private static List<String> finishPage(NavBaseWebView web) {
        // Robolectric's WebView renders nothing, so onPageFinished is called by hand with the last
        // loaded URL. That call sets off the screen's calls into the page.
        ShadowWebView shadow = Shadows.shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        return jsCalls(web);
    }

    /** The calls that the screen makes into the page while the main looper runs what is due. */
    private static List<String> jsCalls(NavBaseWebView web) {
        // Each call into the page shows up as a change of the shadow's last loaded URL. For
        // example, setLockData followed by initWaverStar changes the URL twice, so both are
        // collected.
        ShadowWebView shadow = Shadows.shadowOf(web);
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        String last = shadow.getLastLoadedUrl();
        // Tasks run one at a time so every URL change is seen, stopping when the looper is idle or
        // after 200 tasks, so a task that keeps reposting cannot hang the test.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
            String url = shadow.getLastLoadedUrl();
            // A change to a URL that is not javascript:, such as the page itself, is not counted
            // as a call.
            if (!url.equals(last) && url.startsWith("javascript:")) {
                calls.add(url);
            }
            last = url;
        }
        return calls;
    }

    /** The page's tap on a lesson, as the map page reports it. */
    private static void tapLesson(NavBaseWebView web, String id, String isExist, String isLock) {
        ((NavBaseWebView.NavInteract) Shadows.shadowOf(web).getJavascriptInterface("navInteract"))
                .onWordItemClick(id, isExist, isLock);
        // Idling runs what the interface call posted to the main thread, so its dialog or download
        // has begun before the caller checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when no dialog was shown or the latest one is already dismissed, so assertNull can
     * check that a tap showed nothing.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theMapShowsOpenLockedAndFinishedLessonsAndOpensAnOpenOne() {
        PhonogramTestKit.setUp("0");
        LearnTestKit.commonFiles();
        PhonogramMapAct map = openMap();
        NavBaseWebView web = map.findViewById(R.id.nbwv_content);
        // String.valueOf turns a null URL into "null", so endsWith does not throw before the first
        // load.
        await("the map page", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).endsWith("/word-map.html"));
        assertEquals(View.GONE, map.findViewById(R.id.layout_duck_load_fail).getVisibility());

        // Under card type "0", lesson 6601 is open and 6602 locked, and the waver marks 6601 as
        // the current lesson.
        assertEquals(Arrays.asList("javascript:setLockData([{\"id\":\"6601\",\"lock\":0},{\"id\":\"6602\",\"lock\":1}]);",
                "javascript:initWaverStar('6601');"), finishPage(web));

        // A lesson's score outside homework redraws the map: a finished lesson gets its stars and
        // the next one becomes the current one; a homework's score of the lesson does not count.
        AudioSyncMobileRes res = new AudioSyncMobileRes();
        // With complete at 100, lesson 6601 counts as finished, and the map then receives 5 stars
        // for it.
        res.setAvg_point(95);
        res.setComplete(100);
        // The only difference from the post two lines below is the second field, 5003 here, which
        // makes this the homework case, so no calls reach the page.
        EventBus.getDefault().post(new SyncScoreFinishedEvent("6601", "5003", "6", "6", "", res));
        assertTrue(jsCalls(web).isEmpty());
        EventBus.getDefault().post(new SyncScoreFinishedEvent("6601", "", "6", "6", "", res));
        assertEquals(Arrays.asList("javascript:setLockData([{\"id\":\"6601\",\"lock\":0},{\"id\":\"6602\",\"lock\":1}]);",
                "javascript:initStarNum([{\"id\":\"6601\",\"star\":5}]);", "javascript:initWaverStar('6602');"), jsCalls(web));

        // A lesson that the map lists and the server does not yet have asks the student to wait.
        tapLesson(web, "6603", "0", "0");
        // isExist "0" marks a lesson the server lacks, and the wait dialog is recognised by its
        // background view.
        assertTrue(shownDialog().findViewById(R.id.iv_download_wait_bg) != null);
        shownDialog().dismiss();

        // The open lesson is downloaded, then its study opens.
        tapLesson(web, "6601", "1", "0");
        // The download finishes before the study starts, so the started intent is polled rather
        // than read once.
        Intent[] study = new Intent[1];
        await("the study opened", () -> study[0] != null || (study[0] = Shadows.shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(PhonogramStudyAct.class.getName(), study[0].getComponent().getClassName());
        SetMockBean lesson = (SetMockBean) study[0].getSerializableExtra("key_set_mock_bean");
        assertEquals("6601", lesson.getId());
        assertTrue(lesson.isFileExists());
    }

    @Test
    public void theLearnTabOpensTheMapOfThePhonogramColumn() {
        PhonogramTestKit.setUp("0");
        // loadHome keeps resource 1's home where the tab reads it, and updateUIData below draws
        // the modules from it.
        LearnTestKit.loadHome();
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class, new Intent(RuntimeEnvironment.getApplication(),
                MainTabAct.class).putExtra("key_go_tab_learn", true)).setup().get();
        // The tab's own load stops at the check (the stand-in's card list is empty); past it, the
        // tab draws the home that it keeps.
        LearnTestKit.awaitStarted(main);
        ((TabLearnFrg) main.getFragmentManager().findFragmentByTag("main_tab_1")).updateUIData();
        // The phonogram cell is searched by column name across every GridView in the module list.
        // Each adapter may still be null or empty while the tab draws, hence the null check and
        // the polling.
        GridView[] grid = new GridView[1];
        int[] position = {-1};
        await("the phonogram card", () -> {
            for (GridView view : LearnTestKit.views(main.findViewById(R.id.lrv_module), GridView.class)) {
                for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
                    if ("自然拼读".equals(((LearnModuleBean) view.getAdapter().getItem(i)).getColumn_name())) {
                        grid[0] = view;
                        position[0] = i;
                    }
                }
            }
            return grid[0] != null;
        });
        // Item clicks pass through the same tap guard as the course tests, so the second of
        // main-looper time comes first.
        LearnTestKit.pastTapGuard();
        Shadows.shadowOf(grid[0]).performItemClick(position[0]);
        // The first practice asks for the shared files, then opens the map.
        await("the material prompt", () -> shownDialog() != null);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        Intent map = LearnTestKit.awaitStarted(main);
        assertEquals(PhonogramMapAct.class.getName(), map.getComponent().getClassName());
        assertEquals("6", map.getStringExtra("course_type"));
        assertEquals("6", map.getStringExtra("course_column_id"));
    }

    @Test
    public void aLockedLessonDoesNotOpen() {
        PhonogramTestKit.setUp("0");
        LearnTestKit.commonFiles();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramMapAct.class)
                .putExtra("course_type", "6").putExtra("course_column_id", "6");
        // The controller is kept so the map can later be taken through a stop and a restart.
        ActivityController<PhonogramMapAct> controller = Robolectric.buildActivity(PhonogramMapAct.class, intent).setup();
        PhonogramMapAct map = PhonogramTestKit.onTop(controller.get());
        NavBaseWebView web = map.findViewById(R.id.nbwv_content);
        await("the map page", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).endsWith("/word-map.html"));
        finishPage(web);
        // With a full card a locked lesson does nothing.
        tapLesson(web, "6602", "1", "1");
        assertNull(shownDialog());

        // With a trial card, back on the map, it offers to buy a card instead.
        LearnTestKit.holdEcard("2");
        // Stopping and restarting the map brings it back to the front with the trial card written
        // just before, and idling runs what that return posts.
        controller.pause().stop().restart().start().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tapLesson(web, "6602", "1", "1");
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.layout_buy).getVisibility());
        // Even with the buy dialog showing, no screen is started for the locked lesson.
        assertNull(Shadows.shadowOf(map).getNextStartedActivity());
    }

    /**
     * The student taps record, says the sound (a voice-like tone) and taps again. The main looper
     * stays still while he speaks, so no countdown of the screen ends the recording first.
     */
    private static void speak(View record) throws InterruptedException {
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(0.8));
        // A second of main-looper time clears the tap guard before the first tap starts recording.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        record.performClick();
        long end = System.currentTimeMillis() + 60000;
        // Only the test thread sleeps, for at most a minute of real time, until the mic's spoken
        // count reaches zero. The second tap then stops the recording.
        while (mic.spoken.getCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        record.performClick();
    }

    /**
     * Several pager pages can hold a media layout with the same id, so the first visible one is
     * taken. Null means no page shows one, as on the first page.
     */
    private static View shownMedia(View root) {
        for (View view : LearnTestKit.views(root, View.class)) {
            if (view.getId() == R.id.layout_phonogram_study_media && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aLessonsStudyPlaysItsSoundAndTheStudentsVoice() throws Exception {
        PhonogramTestKit.setUp("0");
        SetMockBean lesson = PhonogramTestKit.downloaded();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramStudyAct.class)
                .putExtra("key_set_mock_bean", lesson);
        PhonogramStudyAct study = Robolectric.buildActivity(PhonogramStudyAct.class, intent).setup().get();
        ViewPagerWithPoint pager = study.findViewById(R.id.vpwp_phonogram_study);
        // The lesson's study has four pages, and the one shown first has no visible media layout.
        assertEquals(4, pager.getViewPager().getAdapter().getCount());
        assertNull(shownMedia(pager));

        // The third page says the sound and records the student saying it.
        pager.getViewPager().setCurrentItem(2);
        // Idling lets the page change post the toast that is checked next.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击右侧按钮可以回听录音哦~", ShadowToast.getTextOfLatestToast());
        View media = shownMedia(pager);
        // Playing back before any recording only shows a toast.
        media.findViewById(R.id.iv_phonogram_study_record_local).performClick();
        assertEquals("先录音才能回听录音哦~", ShadowToast.getTextOfLatestToast());
        media.findViewById(R.id.cpcs_phonogram_study_play).performClick();
        await("the sound played", () -> AudioPlayHelper.getInstance().isPlaying());

        speak(media.findViewById(R.id.cpcs_phonogram_study_record));
        // Recording stops the lesson's sound that was playing.
        assertFalse(AudioPlayHelper.getInstance().isPlaying());
        File voice = new File(SystemConstant.APP_BASE_USER_DIR, "record/phonogram_6601.wav");
        // The wait is for a file longer than 2048 bytes, well past a WAV header, so it holds audio
        // before EngineTestKit.playable checks it.
        await("the voice recorded", () -> voice.length() > 2048);
        EngineTestKit.playable(voice);
        media.findViewById(R.id.iv_phonogram_study_record_local).performClick();
        await("the voice played", () -> AudioPlayHelper.getInstance().isPlaying());

        study.findViewById(R.id.btn_phonogram_study_exam).performClick();
        Intent exam = Shadows.shadowOf(study).getNextStartedActivity();
        assertEquals(PhonogramExamAct.class.getName(), exam.getComponent().getClassName());
        // After the exam is started, nothing is left playing.
        assertFalse(AudioPlayHelper.getInstance().isPlaying());
    }

    @Test
    public void anExamIsRecordedScoredAndItsTrophyShown() throws Exception {
        PhonogramTestKit.setUp("0");
        SetMockBean lesson = PhonogramTestKit.downloaded();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramExamAct.class)
                .putExtra("key_set_mock_bean", lesson)
                .putExtra(EtsConstant.KEY_JUMP_PHONOEXAM_TYPE, EtsConstant.KEY_JUMPPHONOEXAM_FORM_STUDY);
        PhonogramExamAct exam = PhonogramTestKit.onTop(Robolectric.buildActivity(PhonogramExamAct.class, intent).setup().get());
        TextView progress = exam.findViewById(R.id.tv_phonogram_exam_progress);
        // The exam has two words, so progress starts at 1/2. The first recording moves it to 2/2
        // and the second ends the exam with the trophy.
        assertEquals("1/2", progress.getText().toString());
        exam.findViewById(R.id.iv_phonogram_exam_play).performClick();
        await("the word played", () -> AudioPlayHelper.getInstance().isPlaying());

        View record = exam.findViewById(R.id.cpcs_phonogram_exam_record);
        speak(record);
        await("the next word", () -> "2/2".equals(progress.getText().toString()));
        speak(record);
        Intent[] trophy = new Intent[1];
        await("the trophy opened", () -> trophy[0] != null || (trophy[0] = Shadows.shadowOf(exam).getNextStartedActivity()) != null);
        assertEquals(PhonogramTrophyAct.class.getName(), trophy[0].getComponent().getClassName());
        // The answers reach the server, whose list of lessons then has this one finished.
        await("the lesson finished", () -> PhonogramTestKit.lessons().get(0).getScore_complete() == 100);

        // The trophy is built from the intent the exam started, so it sees the same extras the
        // exam sent.
        PhonogramTrophyAct screen = Robolectric.buildActivity(PhonogramTrophyAct.class, trophy[0]).setup().get();
        String score = ((TextView) screen.findViewById(R.id.tv_phonogram_trophy_score)).getText().toString();
        // Two words, each an engine score out of 5.
        assertTrue(score, score.matches("得分 [0-9.]+ / 10\\.0"));
        // Two words, each scored out of 5, give a total out of 10; scores of 4.5 and 3.0 would
        // show 7.5. The check only bounds the total between 1 and 10 rather than fixing it.
        float got = Float.parseFloat(score.split(" ")[1]);
        assertTrue(score, got >= 1 && got <= 10);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_phonogram_trophy_unfinished).getVisibility());
        // A header row for the section, then a row for each word; a word's row takes the student
        // back to that word of the exam.
        ListView rows = screen.findViewById(R.id.lv_phonogram_trophy);
        // The three rows are the section header and the two words. Position 2 is the second word,
        // and its tap reopens the exam at key_start_index 1, that word's zero-based index.
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("bag", ((TextView) row.findViewById(R.id.tv_trophy_title)).getText().toString());
        row.findViewById(R.id.layout_trophy_item).performClick();
        Intent again = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PhonogramExamAct.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("key_start_index", -1));
    }

    @Test
    public void anUnfinishedExamAsksBeforeLeavingAndItsTrophyCountsWhatIsLeft() throws Exception {
        PhonogramTestKit.setUp("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramExamAct.class)
                .putExtra("key_set_mock_bean", PhonogramTestKit.downloaded());
        PhonogramExamAct exam = Robolectric.buildActivity(PhonogramExamAct.class, intent).setup().get();
        // With words still unanswered, back shows a confirmation instead of finishing the exam.
        exam.onBackPressed();
        assertEquals("再坚持一下就可以完成挑战了,确定退出吗？", ((TextView) shownDialog().findViewById(R.id.message)).getText().toString());
        assertFalse(exam.isFinishing());
        shownDialog().dismiss();

        // The trophy opened here has nothing answered, so it shows a score of 0.0 out of 10.0 and
        // both words as left.
        exam.findViewById(R.id.btn_phonogram_exam_trophy).performClick();
        PhonogramTrophyAct trophy = Robolectric.buildActivity(PhonogramTrophyAct.class,
                Shadows.shadowOf(exam).getNextStartedActivity()).setup().get();
        assertEquals("得分 0.0 / 10.0", ((TextView) trophy.findViewById(R.id.tv_phonogram_trophy_score)).getText().toString());
        TextView left = trophy.findViewById(R.id.tv_phonogram_trophy_unfinished);
        assertEquals("还差2个小题~", left.getText().toString());
        assertEquals(View.VISIBLE, left.getVisibility());
    }
}
