/*
 * Runs BookSyncAct over a book sync package that BookSyncTestKit unpacks, either a set or a
 * homework, with some subjects marked as practised beforehand so the screen opens part way
 * through. A test moves through it by taps on views, by calling the web page's script interface
 * directly, and by advancing the main looper. Results are read from visible views, from the scores
 * EngineTestKit reads back for the set id "6001", and from the intents the screen starts.
 * BookSyncTestKit.setUp and tearDown run around every test. The last test checks the word picker's
 * colour marks on their own, with no screen open.
 */
package com.zaltator.secondary.ui.learn.booksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.work.TaskTestKit;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The practice of a book sync set: a page for each word or question, played, recorded and scored
 * through the engine, checked; the next subject; the hand-in of a homework at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSyncActTest {

    @Before
    public void setUp() {
        BookSyncTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookSyncTestKit.tearDown();
    }

    /**
     * Reads the text of a TextView on the screen; the cast fails if the id names another kind of
     * view.
     */
    private static String text(BookSyncAct screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the screen's guard against repeated taps pass, then taps. */
    private static void tap(View view) {
        // Moving the main looper's clock one second forward also runs whatever the screen posted
        // within that second, before the tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.performClick();
    }

    /** The page of the current section at the position. */
    private static View page(BookSyncAct screen, int position) {
        // Each page of the section is the parent of its web view, so page-level views are looked
        // up through it.
        return (View) screen.getWebView(position).getParent();
    }

    /** What the page's script hands back when its choices are asked for. */
    private static void pageAnswers(BookSyncAct screen, String answers) {
        WordExamWebView.WebInteract page = (WordExamWebView.WebInteract) Shadows.shadowOf(screen.getWebView(0))
                .getJavascriptInterface("webInteract");
        // Calls the page's "webInteract" script interface directly with the answers for question
        // "2_1", as the page itself would after a commit.
        page.kttb_getChoice(answers, "2_1", 2, 2, 0);
    }

    @Test
    public void theFirstWordIsShownAndPlayed() throws Exception {
        BookSyncAct screen = BookSyncTestKit.open(BookSyncTestKit.downloaded());
        // The first word's sound starts playing as soon as the screen opens, before any tap.
        BookSyncTestKit.await("the word played", () -> AudioPlayHelper.getInstance().isPlaying());
        assertEquals("Unit 1 单词", text(screen, R.id.tv_topbar_title));
        // Progress counts subjects over the whole set: four in all, starting at the first.
        assertEquals("1/4", text(screen, R.id.tv_subject_prog));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_simple_read).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cpcs_simple_read_record_statu).getVisibility());
    }

    @Test
    public void aWordIsRecordedAndScored() throws Exception {
        BookSyncAct screen = BookSyncTestKit.open(BookSyncTestKit.downloaded());
        BookSyncTestKit.await("the word played", () -> AudioPlayHelper.getInstance().isPlaying());
        // The microphone is set to give a tone, so the engine has something to score.
        EngineTestKit.Mic mic = EngineTestKit.Mic.speak(EngineTestKit.tone(0.8));
        tap(screen.findViewById(R.id.cpcs_simple_read_record_statu));
        // The word is said on the wall clock while the screen's looper waits, then the record
        // button is tapped again to end the recording.
        assertTrue("the microphone heard", mic.spoken.await(60, TimeUnit.SECONDS));
        screen.findViewById(R.id.cpcs_simple_read_record_statu).performClick();
        View panel = page(screen, 0).findViewById(R.id.fl_mulit_dimensions);
        // The wait is given 10, where the other waits use the kit's default.
        BookSyncTestKit.await("the score shown", () -> panel.getVisibility() == View.VISIBLE, 10);
        // The engine's score, out of 5, shown out of 100.
        String score = ((TextView) panel.findViewById(R.id.tv_curr_score)).getText().toString();
        assertTrue(score, score.matches("\\d+分"));
        int shown = Integer.parseInt(score.replace("分", ""));
        // A score between 51 and 100 shows the tone scored above half marks after the conversion.
        assertTrue(score, shown > 50 && shown <= 100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_simple_read_next_subject).getVisibility());
        // The score is kept under the subject key "1_1" of set "6001", the same store the later
        // tests read.
        BookSyncTestKit.await("the score kept", () -> EngineTestKit.keptScores("6001").containsKey("1_1"));
    }

    @Test
    public void aCheckedChoiceShowsItsAnswersAndIsKept() throws Exception {
        SetMockBean set = BookSyncTestKit.downloaded();
        // With "1_1" and "1_2" practised, the screen resumes at the first unpractised subject, the
        // third of four.
        BookSyncTestKit.practised(set, null, "1_1", "1_2");
        BookSyncAct screen = BookSyncTestKit.open(set);
        assertEquals("3/4", text(screen, R.id.tv_subject_prog));
        tap(screen.findViewById(R.id.tv_commit));
        pageAnswers(screen, "[{\"id\":\"choose_2_1\",\"answer\":\"a\"},{\"id\":\"choose_2_2\",\"answer\":\"A\"}]");
        BookSyncTestKit.await("the answers shown", () -> screen.findViewById(R.id.btn_next_subject_common).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_commit).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_restart).getVisibility());
        Map<String, String>[] kept = new Map[1];
        // The kept map is read again on each check until both choice questions, "2_1" and "2_2",
        // are in it.
        BookSyncTestKit.await("the answers kept", () -> (kept[0] = EngineTestKit.keptScores("6001")).size() == 2);
        assertEquals(1f, Float.parseFloat(kept[0].get("2_1")), 0.001);
        // The answer "a" for "2_1" is kept as 1 and "A" for "2_2" as 0.
        assertEquals(0f, Float.parseFloat(kept[0].get("2_2")), 0.001);
    }

    @Test
    public void aCheckedWordShowsItsAnswerAndTheMarkIsKept() throws Exception {
        SetMockBean set = BookSyncTestKit.downloaded();
        // With three subjects practised, the screen opens on the last one, 4/4, a written word.
        BookSyncTestKit.practised(set, null, "1_1", "1_2", "2_1");
        BookSyncAct screen = BookSyncTestKit.open(set);
        assertEquals("4/4", text(screen, R.id.tv_subject_prog));
        tap(screen.findViewById(R.id.tv_checkanswer));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The check runs through the page's script, so the last loaded URL names the check
        // function.
        assertTrue(Shadows.shadowOf(screen.getWebView(0)).getLastLoadedUrl().contains("kttb_checkWriteAns"));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_checkanswer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_answerresult).getVisibility());

        // Marked right, the tone of a right answer plays; on the last word the check comes back.
        BookSyncTestKit.playable(new File(FileConstantUtils.getCommonDir(), "material/correct.wav"), 300);
        tap(screen.findViewById(R.id.tv_goodanswer));
        BookSyncTestKit.await("the check back", () -> screen.findViewById(R.id.tv_checkanswer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_answerresult).getVisibility());
        Map<String, String>[] kept = new Map[1];
        // Marking the word right keeps a score of 1 under its key "3_1".
        BookSyncTestKit.await("the mark kept", () -> (kept[0] = EngineTestKit.keptScores("6001")).containsKey("3_1"));
        assertEquals(1f, Float.parseFloat(kept[0].get("3_1")), 0.001);
    }

    @Test
    public void nextSubjectGoesOnIntoTheNextSection() throws Exception {
        SetMockBean set = BookSyncTestKit.downloaded();
        BookSyncTestKit.practised(set, null, "1_1", "1_2");
        BookSyncAct screen = BookSyncTestKit.open(set);
        // Tapping the title opens the word picker as a popup window.
        tap(screen.findViewById(R.id.tv_topbar_title));
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        android.widget.GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.customgrid);
        // Position 1 of the first section's grid is its second word, so progress becomes 2/4.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        BookSyncTestKit.await("the word picked", () -> "2/4".equals(text(screen, R.id.tv_subject_prog))
                && page(screen, 1).findViewById(R.id.v_history).getVisibility() == View.VISIBLE);
        // The history button appears only for a word already practised; tapping it shows that
        // earlier score.
        tap(page(screen, 1).findViewById(R.id.v_history));
        BookSyncTestKit.await("the word's score shown", () -> screen.findViewById(R.id.btn_simple_read_next_subject).getVisibility() == View.VISIBLE);
        assertEquals("80分", ((TextView) page(screen, 1).findViewById(R.id.tv_curr_score)).getText().toString());

        // Next subject on the last word of section 1 moves into section 2, whose choice page shows
        // the commit button.
        tap(screen.findViewById(R.id.btn_simple_read_next_subject));
        BookSyncTestKit.await("the next section", () -> "3/4".equals(text(screen, R.id.tv_subject_prog)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_commit).getVisibility());
    }

    @Test
    public void theLastAnswerOfAHomeworkOpensItsHandIn() throws Exception {
        HomeworkListItemRes work = TaskTestKit.homework("5002");
        BookSyncTestKit.unzip(work.getFileName());
        // Every subject but the choices of section 2 is practised, so committing them is the
        // homework's last answer.
        BookSyncTestKit.practised(null, work, "1_1", "1_2", "3_1");
        BookSyncAct screen = BookSyncTestKit.open(work);
        assertEquals("3/4", text(screen, R.id.tv_subject_prog));
        tap(screen.findViewById(R.id.tv_commit));
        pageAnswers(screen, "[{\"id\":\"choose_2_1\",\"answer\":\"A\"},{\"id\":\"choose_2_2\",\"answer\":\"B\"}]");
        BookSyncTestKit.await("the answers shown", () -> screen.findViewById(R.id.btn_next_subject_common).getVisibility() == View.VISIBLE);
        Intent[] started = new Intent[1];
        BookSyncTestKit.await("the hand-in opened", () -> (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(WorkCommitTipsAct.class.getName()));
        // The hand-in screen receives the same homework bean, checked by its id "5002".
        assertEquals("5002", ((HomeworkListItemRes) started[0].getSerializableExtra("key_homework_item_bean")).getId());
    }

    @Test
    public void aPackageWithoutItsSoundShowsThePackErrorAndIsCleared() throws Exception {
        SetMockBean set = BookSyncTestKit.downloaded();
        File folder = new File(EtsUtils.getUnZipFilePath(set.getFileName()));
        // Removing one sound file from the unpacked package is enough for the screen to report the
        // package as broken.
        assertTrue(new File(folder, "material/hello.wav").delete());
        BookSyncAct screen = BookSyncTestKit.open(set);
        BookSyncTestKit.await("the pack error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        // Accepting the error finishes the screen and removes the unpacked folder.
        assertFalse(folder.exists());
    }

    /** In the question list, a read word out of more than 20 points is right from 60 percent of them. */
    @Test
    public void aReadWordOutOfMoreThanTwentyPointsIsMarkedRightByItsShare() {
        List<BookSyncPracticeContentBean> words = new ArrayList<>();
        for (float score : new float[]{2, 20}) {
            BookSyncPracticeContentBean word = new BookSyncPracticeContentBean();
            word.setCategory("read_word");
            // Each word has one answer worth 25 points, more than the 20 the rule is about.
            AnswerBean answer = new AnswerBean("1", "", 25);
            // Scores 2 and 20 out of 25: 2 is 8 percent, below 60, and 20 is 80 percent, at or
            // above it.
            answer.setmCurrScore(score);
            word.setAnswerBeen(Collections.singletonList(answer));
            words.add(word);
        }
        WordSelectPop pop = new WordSelectPop(RuntimeEnvironment.getApplication());
        // The picker takes a list of sections; here one section holds both words.
        pop.setData(Collections.singletonList(words));
        ListView list = pop.getContentView().findViewById(R.id.lv);
        GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.customgrid);
        int[] colours = new int[2];
        for (int i = 0; i < colours.length; i++) {
            ImageView mark = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_num_status);
            // The colour is read from the mark's GradientDrawable, so another drawable type breaks
            // the cast.
            colours[i] = ((GradientDrawable) mark.getDrawable()).getColor().getDefaultColor();
        }
        // 2 of 25 gets the colour 0xFFFF6268 and 20 of 25 gets 0xFF3AD56F, so the two scores fall
        // on opposite sides of the 60 percent line.
        assertEquals(0xFFFF6268, colours[0]);
        assertEquals(0xFF3AD56F, colours[1]);
    }
}
