package com.zaltator.secondary.ui.learn.readwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltator.secondary.R;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkStructRequest;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.learn.work.TaskTestKit;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.widget.webview.ReadWriteWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * The read-write screens against the stand-in's papers (data/readwrite.json): the sync set 6201
 * (part 81 with two choice blanks, keys A and B; part 82 with one blank) and the mock paper 6301
 * (three choice blanks, keys A, B, A; 2 points each), the mock paper 6302 (a choice part and a
 * composition part), and the timed read-write homework 5006 of data/task.json. The tests begin
 * behind the e-card check:
 * the student holds the card that the learn tab checked, and each screen gets the set that its
 * course page hands on for an unlocked set. The templates come with the common files, which the
 * detail screens download from the stand-in. The pages' script is not run here: a test answers as
 * the page does, through the page's webInteraction callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadWriteFlowTest {

    @Before
    public void setUp() {
        TaskTestKit.setUp();
        // The papers' answers that an earlier test left on the device.
        for (String paper : new String[]{"6201", "6301", "6302"}) {
            EtsUtils.setExamStructBean(paper, "", "1", "");
        }
    }

    private static SetMockBean set(String id, String type, String name) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"name\":\"" + name
                + "\",\"lock\":0,\"resId\":1}", SetMockBean.class);
    }

    private static RwSimulationDetailAct openMock(SetMockBean set) {
        RwSimulationDetailAct detail = open(RwSimulationDetailAct.class, new Intent().putExtra("key_set_mock_bean", set));
        downloadTemplates(detail);
        return detail;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = LearnTestKit.awaitStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Without the templates a detail screen shows its retry view, which downloads the common files
     * and then loads the paper; with them (the device keeps them once downloaded) it loads at once.
     */
    private static void downloadTemplates(Activity detail) {
        View retry = detail.findViewById(R.id.layout_duck_load_fail);
        View loading = detail.findViewById(R.id.layout_duck_loading);
        LearnTestKit.await("the retry view or the paper", () -> retry.isShown() || !loading.isShown());
        if (retry.isShown()) {
            LearnTestKit.click(retry);
        }
        LearnTestKit.await("the paper loaded", () -> !retry.isShown() && !loading.isShown());
        assertTrue(EtsUtils.isRwHtmlFileExists());
    }

    /** Answers the exam's current page as its page would when the menu asks it, and waits for the commit screen. */
    private static Intent answerAndGoCommit(ReadWriteExamAct exam, String answers) {
        LearnTestKit.click(exam.findViewById(R.id.layout_menu));
        ReadWriteWebView page = exam.getWebView(0);
        LearnTestKit.await("the page asked for its answers",
                () -> "javascript:getRwAnswerStr();".equals(Shadows.shadowOf(page).getLastLoadedUrl()));
        ((ReadWriteWebView.WebInteract) Shadows.shadowOf(page).getJavascriptInterface("webInteraction"))
                .getRwWord(answers);
        return started(exam, ReadWriteCommitAct.class);
    }

    private static String choices(String... values) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"order\":\"").append(i + 1)
                    .append("\",\"value\":[{\"value\":\"").append(values[i]).append("\"}]}");
        }
        return json.append("]").toString();
    }

    /** A homework's structure as its detail screen hands it on. */
    private static HomeworkStructRes homeworkStruct(String homeworkId) {
        HomeworkStructRes[] got = new HomeworkStructRes[1];
        HomeworkStructRequest request = new HomeworkStructRequest(RuntimeEnvironment.getApplication());
        request.setId(homeworkId);
        request.setResourceId("1");
        request.setUiDataListener(new UIDataListener<HomeworkStructRes>() {
            @Override
            public void onSuccess(HomeworkStructRes data) {
                RwUtils.dealRwStructData(data, true);
                got[0] = data;
            }
        });
        request.sendPostRequest();
        LearnTestKit.await("the structure", () -> got[0] != null);
        return got[0];
    }

    /** The essay of the paper's composition part. */
    private static WorkInfoBean essay(HomeworkStructRes paper) {
        return paper.getComposition().get(0).getQuestion().get(0).getInfo().get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sync: the set's parts load; part A is answered (one right, one wrong) and committed; its score comes back to the list. */
    @Test
    public void syncPartIsAnsweredCommittedAndScored() {
        SetMockBean set = set("6201", "10", "Unit 1 阅读理解");
        RwSyncDetailAct detail = open(RwSyncDetailAct.class, new Intent().putExtra("key_set_mock_bean", set));
        downloadTemplates(detail);
        ListView parts = detail.findViewById(R.id.lv_rw_sync);
        assertEquals(2, parts.getAdapter().getCount());
        View partA = parts.getAdapter().getView(0, null, parts);
        assertEquals("Part A 阅读理解", ((TextView) partA.findViewById(R.id.tv_rw_combination_name)).getText().toString());

        LearnTestKit.click(partA.findViewById(R.id.layout_rw_top_content));
        Intent toExam = started(detail, ReadWriteExamAct.class);
        assertEquals("81", toExam.getStringExtra("key_rw_sync_combination_id"));
        ReadWriteExamAct exam = open(ReadWriteExamAct.class, toExam);
        assertEquals("1/2", text(exam, R.id.tv_partnum));

        ReadWriteCommitAct commit = open(ReadWriteCommitAct.class, answerAndGoCommit(exam, choices("A", "A")));
        assertEquals("已完成(2)", text(commit, R.id.tv_question_finished));
        LearnTestKit.click(commit.findViewById(R.id.tv_commit));
        Intent toAnswers = started(commit, ReadWriteAnswerAct.class);
        ReadWriteAnswerAct answers = open(ReadWriteAnswerAct.class, toAnswers);
        LearnTestKit.await("the score", () -> text(answers, R.id.tv_current_score).equals("2分"));
        assertEquals("/4分", text(answers, R.id.tv_total_score));

        // The answers screen hands 217 up the chain; the list then shows the part's score.
        Shadows.shadowOf(detail).receiveResult(toExam, 217, null);
        LearnTestKit.await("part A scored", () -> "2分/4分".equals(((TextView) parts.getAdapter()
                .getView(0, null, parts).findViewById(R.id.tv_rw_score)).getText().toString()));
    }

    /** The numbers of the answers screen's first part, one cell an answer. */
    private static View[] numbers(ReadWriteAnswerAct answers) {
        ListView list = answers.findViewById(R.id.lv);
        View part = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        GridView grid = part.findViewById(R.id.customgrid);
        View[] cells = new View[grid.getAdapter().getCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = grid.getAdapter().getView(i, null, grid);
        }
        return cells;
    }

    private static int colour(View cell) {
        return ((TextView) cell.findViewById(R.id.tv_num_text)).getCurrentTextColor();
    }

    /** Taps the commit button and waits for its question; gives the question's text. */
    private static String askToCommit(ReadWriteCommitAct commit) {
        Dialog[] shown = new Dialog[1];
        ShadowDialog.reset();
        LearnTestKit.click(commit.findViewById(R.id.tv_commit));
        LearnTestKit.await("the unfinished dialog", () -> (shown[0] = ShadowDialog.getLatestDialog()) != null
                && shown[0].isShowing());
        return ((TextView) shown[0].findViewById(R.id.message)).getText().toString();
    }

    /**
     * Mock: the paper's parts load; answered with one blank left, the commit asks first (cancelled,
     * nothing is handed in), then hands the paper in; the answers screen marks right, wrong and
     * unanswered, and opens an answer on the answer pages.
     */
    @Test
    public void mockPaperWithABlankLeftAsksThenHandsInAndMarksTheAnswers() {
        RwSimulationDetailAct detail = openMock(set("6301", "12", "笔试模拟一"));
        assertEquals("共1个部分", text(detail, R.id.tv_rw_learndetail_totalpart));
        assertEquals("共6分", text(detail, R.id.tv_rw_learndetail_totalscore));
        assertEquals("开始练习", text(detail, R.id.tv_rw_learndetail_practice));
        LearnTestKit.click(detail.findViewById(R.id.tv_rw_learndetail_practice));
        ReadWriteExamAct exam = open(ReadWriteExamAct.class, started(detail, ReadWriteExamAct.class));

        ReadWriteCommitAct commit = open(ReadWriteCommitAct.class, answerAndGoCommit(exam, choices("A", "A", "")));
        assertEquals("未完成(1)", text(commit, R.id.tv_question_unfinished));
        // Cancelled, the question hands nothing in; confirmed, it does.
        assertEquals("还有未完成的练习,确认交卷?", askToCommit(commit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        LearnTestKit.pastTapGuard();
        assertFalse(commit.isFinishing());
        assertNull(Shadows.shadowOf(commit).getNextStartedActivity());
        askToCommit(commit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Intent toAnswers = started(commit, ReadWriteAnswerAct.class);
        assertTrue(toAnswers.getBooleanExtra("key_is_jump_form_exam", false));
        ReadWriteAnswerAct answers = open(ReadWriteAnswerAct.class, toAnswers);
        LearnTestKit.await("the score", () -> text(answers, R.id.tv_current_score).equals("2分"));
        assertEquals("/6分", text(answers, R.id.tv_total_score));
        assertEquals("查看解析", text(answers, R.id.tv_look_analyze));
        View[] cells = numbers(answers);
        assertEquals(0xff2CBD87, colour(cells[0]));
        assertEquals(0xffff6268, colour(cells[1]));
        assertEquals(0xff51B0E6, colour(cells[2]));

        // The wrong answer opens on the answer pages, whose page shows the answers against the keys.
        LearnTestKit.click(cells[1].findViewById(R.id.tv_num_status));
        Intent toDetail = started(answers, ReadWriteAnswerDetailAct.class);
        assertEquals("2", toDetail.getStringExtra("readwrite_order_id"));
        ReadWriteAnswerDetailAct detailPages = open(ReadWriteAnswerDetailAct.class, toDetail);
        LearnTestKit.await("the blank's number", () -> "2/3".equals(text(detailPages, R.id.tv_partnum)));
        ReadWriteWebView page = detailPages.findViewById(R.id.web_question);
        String template = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(template, template.endsWith("/rw-index-2.html"));
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, template);
        LearnTestKit.await("the marked answers", () -> Shadows.shadowOf(page).getLastLoadedUrl().startsWith("javascript:setDxAnswer1("));
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().contains("[\\\"A\\\",\\\"A\\\",\\\"\\\"]"));
    }

    /** The answers screen of a mock paper and of a homework not handed in yet shows their parts instead of loading on. */
    @Test
    public void answersOfPapersNotHandedInYetShowTheirParts() {
        TaskTestKit.commonFilesReady();
        for (Intent intent : new Intent[]{new Intent().putExtra("key_set_mock_bean", set("6301", "12", "笔试模拟一")),
                new Intent().putExtra("key_homework_item_bean", TaskTestKit.homework("5006"))}) {
            ReadWriteAnswerAct answers = open(ReadWriteAnswerAct.class, intent);
            View loading = answers.findViewById(R.id.layout_duck_loading);
            LearnTestKit.await("the parts shown", () -> !loading.isShown());
            assertFalse(answers.findViewById(R.id.layout_duck_load_fail).isShown());
            ListView list = answers.findViewById(R.id.lv);
            assertTrue(list.getAdapter().getCount() > list.getHeaderViewsCount());
        }
    }

    /** Practises the paper of the detail screen, answers every blank and hands it in; gives the answers screen. */
    private static ReadWriteAnswerAct handIn(RwSimulationDetailAct detail, String answers) {
        LearnTestKit.click(detail.findViewById(R.id.tv_rw_learndetail_practice));
        ReadWriteExamAct exam = open(ReadWriteExamAct.class, started(detail, ReadWriteExamAct.class));
        ReadWriteCommitAct commit = open(ReadWriteCommitAct.class, answerAndGoCommit(exam, answers));
        LearnTestKit.click(commit.findViewById(R.id.tv_commit));
        return open(ReadWriteAnswerAct.class, started(commit, ReadWriteAnswerAct.class));
    }

    /**
     * A second try of the mock paper begins from the answers handed in (the detail screen takes them
     * back), keeps one and changes the others: handed in, all three score, at a time shown as a
     * date; the set list then carries the try handed in, which the paper's detail screen shows.
     */
    @Test
    public void aSecondTryKeepsTheAnswerItLeavesAndTheSetListCarriesItsScore() {
        SetMockBean set = set("6301", "12", "笔试模拟一");
        handIn(openMock(set), choices("A", "B", "B"));
        RwSimulationDetailAct again = openMock(set);
        assertEquals("B", EtsUtils.getWorkExamStructBeanById("6301", "", "1").getCombination().get(0)
                .getQuestion().get(0).getInfo().get(1).getExamAnswer());
        ReadWriteAnswerAct answers = handIn(again, choices("a", "B", " A"));
        LearnTestKit.await("the score", () -> text(answers, R.id.tv_current_score).equals("6分"));
        String time = text(answers, R.id.tv_commit_time);
        assertTrue(time, time.matches("提交时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        SetMockBean listed = null;
        for (SetMockBean inList : LearnTestKit.sets("12")) {
            listed = "6301".equals(inList.getId()) ? inList : listed;
        }
        listed.setLock(0);
        RwSimulationDetailAct detail = openMock(listed);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_rw_learndetail_has_scroe).getVisibility());
        assertEquals("6.0分", text(detail, R.id.tv_rw_learndetail_score));
    }

    /**
     * The essay of paper 6302, written on the device, is saved as a draft when the detail screen
     * opens; once the device has lost it, the detail screen brings it back from the draft.
     */
    @Test
    public void aSavedDraftOfThePapersEssayComesBackToTheDetailScreen() {
        SetMockBean set = set("6302", "12", "笔试模拟二");
        assertEquals("共2个部分", text(openMock(set), R.id.tv_rw_learndetail_totalpart));
        HomeworkStructRes paper = EtsUtils.getWorkExamStructBeanById("6302", "", "1");
        essay(paper).setExamAnswerList(Collections.singletonList("My dog is black."));
        EtsUtils.setExamStructBean("6302", "", "1", JsonUtils.toJson(paper));
        openMock(set);
        assertFalse("the draft saved", essay(EtsUtils.getWorkExamStructBeanById("6302", "", "1")).getCommitTime().isEmpty());

        EtsUtils.setExamStructBean("6302", "", "1", "");
        openMock(set);
        assertEquals("My dog is black.", essay(EtsUtils.getWorkExamStructBeanById("6302", "", "1")).getExamAnswer());
    }

    /** The score of the answers screen's part (its index among the parts), "points分/full marks分". */
    private static String partScore(ReadWriteAnswerAct answers, int part) {
        ListView list = answers.findViewById(R.id.lv);
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + part, null, list)
                .findViewById(R.id.tv_partscore)).getText().toString();
    }

    /** Practises paper 6302 from its detail screen with the essay as given and the choice answered B; gives the answers screen. */
    private static ReadWriteAnswerAct handInWithEssay(String essay) {
        RwSimulationDetailAct detail = openMock(set("6302", "12", "笔试模拟二"));
        essay(ReflectionHelpers.getField(detail, "mHomeworkStructRes")).setExamAnswerList(Collections.singletonList(essay));
        LearnTestKit.click(detail.findViewById(R.id.tv_rw_learndetail_practice));
        ReadWriteExamAct exam = open(ReadWriteExamAct.class, started(detail, ReadWriteExamAct.class));
        ReadWriteCommitAct commit = open(ReadWriteCommitAct.class, answerAndGoCommit(exam, choices("B")));
        if (essay.isEmpty()) {
            askToCommit(commit);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        } else {
            LearnTestKit.click(commit.findViewById(R.id.tv_commit));
        }
        ReadWriteAnswerAct answers = open(ReadWriteAnswerAct.class, started(commit, ReadWriteAnswerAct.class));
        LearnTestKit.await("the score", () -> text(answers, R.id.tv_total_score).equals("/17分"));
        return answers;
    }

    /**
     * Paper 6302 handed in with its essay left blank: the blank essay goes to be marked as well, the
     * paper is handed in, and the essay has no mark. Handed in again with the essay written: the
     * essay's mark, out of its 15 points, counts in the paper's 17.
     */
    @Test
    public void aPapersEssayIsMarkedInItsPointsAndABlankOneHasNone() {
        ReadWriteAnswerAct answers = handInWithEssay("");
        assertEquals("0分/15分", partScore(answers, 1));
        assertEquals("2分", text(answers, R.id.tv_current_score));

        answers = handInWithEssay("My family has four people. My father is a doctor and my mother is"
                + " a teacher. I have a little sister. She likes to draw pictures. We live in a small house near"
                + " the park. On Sundays we often go there together. We play games and have a picnic. I love my"
                + " family very much.");
        assertEquals("2分/2分", partScore(answers, 0));
        String essay = partScore(answers, 1);
        assertTrue(essay, essay.matches("[1-9][0-9.]*分/15分"));
        float mark = Float.parseFloat(essay.substring(0, essay.indexOf('分')));
        assertEquals(StringUtils.removeLastZero(StringUtils.parseFloat(2 + mark, 2) + "") + "分",
                text(answers, R.id.tv_current_score));
    }

    /**
     * The timed read-write homework (5006, one minute) runs out on the exam screen: the time-out
     * screen opens, hands the answers in and opens the answers; the exam screen closes on its result.
     */
    @Test
    public void timedHomeworkRunsOutAndIsHandedIn() {
        HomeworkListItemRes hw = TaskTestKit.homework("5006");
        ReadWriteExamAct exam = open(ReadWriteExamAct.class, new Intent()
                .putExtra("key_readwrite_struct_bean", homeworkStruct("5006")).putExtra("key_homework_item_bean", hw));
        assertEquals("01:00", text(exam, R.id.tv_timeout));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Intent timeOut = started(exam, ReadWriteTimeOutAct.class);
        assertEquals("00:00", text(exam, R.id.tv_timeout));

        ReadWriteTimeOutAct act = open(ReadWriteTimeOutAct.class, timeOut);
        assertEquals("Unit 2 限时阅读", text(act, R.id.tv_time_out_title));
        LearnTestKit.click(act.findViewById(R.id.tv_time_out_ok));
        Intent toAnswers = started(act, ReadWriteAnswerAct.class);
        assertTrue(toAnswers.getBooleanExtra("key_is_jump_form_exam", false));
        assertTrue(TaskTestKit.homework("5006").isFinishedList());
        assertTrue(act.isFinishing());
        assertEquals(218, Shadows.shadowOf(act).getResultCode());
        Shadows.shadowOf(exam).receiveResult(timeOut, 218, null);
        assertTrue(exam.isFinishing());
    }
}
