/*
 * Runs the homework detail screen against the test server for several kinds of homework. A missing
 * package is downloaded and unzipped before starting. Each type opens its own practice screen. A
 * read-write homework is carried through its commit and answers screens to the commit tips. A
 * handed-in homework shows its score, rank and use time. setUp signs the student in and writes the
 * common files the practice screens read.
 */
package com.zaltator.secondary.ui.learn.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.ui.learn.booksync.BookSyncAct;
import com.zaltator.secondary.ui.learn.composition.CompositionAct;
import com.zaltator.secondary.ui.learn.readwrite.ReadWriteAnswerAct;
import com.zaltator.secondary.ui.learn.readwrite.ReadWriteCommitAct;
import com.zaltator.secondary.ui.learn.readwrite.ReadWriteExamAct;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A homework's detail against the stand-in: its package downloaded, its practice opened by its
 * type, handed in, and once handed in.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailActTest {

    @Before
    public void setUp() {
        TaskTestKit.setUp();
        TaskTestKit.commonFilesReady();
    }

    private static String text(View root, int id) {
        // Reads the text through the helper in WorkRankingActTest, the same one those tests use.
        return WorkRankingActTest.text(root, id);
    }

    private static Intent started(Activity from, Class<?> screen) {
        // The one-slot array keeps the started intent once found, because getNextStartedActivity
        // takes it off the queue; its class is then checked against the expected screen.
        Intent[] next = new Intent[1];
        TaskTestKit.await(screen.getSimpleName() + " started",
                () -> next[0] != null || (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void listeningHomeworkDownloadsItsPackageThenOpensItsPractice() {
        HomeworkListItemRes work = TaskTestKit.homework("5002");
        // Deleting the unzipped package first forces the detail screen to download it.
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath(work.getFileName()));
        assertFalse(work.isFileExists());
        try {
            WorkDetailAct detail = WorkRankingActTest.open(WorkDetailAct.class, work);
            View root = detail.getWindow().getDecorView();
            // The start button's text is the sign the test waits on for the package being ready.
            TaskTestKit.await("the package downloaded and unzipped", () -> "开始做练习".equals(text(root, R.id.tv_practice)));
            assertTrue(work.isFileExists());

            detail.findViewById(R.id.layout_start).performClick();
            assertEquals("5002", ((HomeworkListItemRes) started(detail, BookSyncAct.class)
                    .getSerializableExtra("key_homework_item_bean")).getId());
        } finally {
            // Removes the downloaded package again so later tests do not find it already present.
            FileUtils.deleteFile(EtsUtils.getUnZipFilePath(work.getFileName()));
        }
    }

    /**
     * A read-write homework whose answers were all synced before: the detail merges them into its
     * structure, the exam hands that on to the commit screen, and the hand-in is accepted: the
     * answers screen opens and then the commit tips.
     */
    @Test
    public void readWriteHomeworkIsHandedInFromItsCommitScreen() {
        WorkDetailAct detail = WorkRankingActTest.open(WorkDetailAct.class, TaskTestKit.homework("5005"));
        View root = detail.getWindow().getDecorView();
        TaskTestKit.await("the parts", () -> "共1个部分".equals(text(root, R.id.tv_exam_totalpart)));
        assertEquals("继续做练习(100%，未提交)", text(root, R.id.tv_practice));
        detail.findViewById(R.id.layout_start).performClick();
        Intent toExam = started(detail, ReadWriteExamAct.class);

        // The exam screen itself is not run; the commit screen is built from a copy of the exam's
        // intent with the same extras.
        Intent toCommit = new Intent(toExam).setClass(RuntimeEnvironment.getApplication(), ReadWriteCommitAct.class);
        ReadWriteCommitAct commit = Robolectric.buildActivity(ReadWriteCommitAct.class, toCommit).setup().get();
        assertEquals("已完成(2)", text(commit.getWindow().getDecorView(), R.id.tv_question_finished));
        commit.findViewById(R.id.tv_commit).performClick();
        Intent toAnswers = started(commit, ReadWriteAnswerAct.class);
        HomeworkListItemRes handedIn = (HomeworkListItemRes) toAnswers.getSerializableExtra("key_homework_item_bean");
        // The point the hand-in returns, 2, arrives on the homework passed to the answers screen,
        // and the server now lists 5005 as finished.
        assertEquals(2f, handedIn.getPoint(), 0f);
        assertTrue(TaskTestKit.homework("5005").isFinishedList());

        // Building the answers screen is enough for it to start the commit tips with the same
        // homework.
        ReadWriteAnswerAct answers = Robolectric.buildActivity(ReadWriteAnswerAct.class, toAnswers).setup().get();
        assertEquals("5005", ((HomeworkListItemRes) started(answers, WorkCommitTipsAct.class)
                .getSerializableExtra("key_homework_item_bean")).getId());
    }

    @Test
    public void detailLoadsAndOpensTheWritingScreen() {
        WorkDetailAct detail = WorkRankingActTest.open(WorkDetailAct.class, TaskTestKit.homework("5001"));
        View root = detail.getWindow().getDecorView();
        TaskTestKit.await("the parts", () -> "共15分".equals(text(root, R.id.tv_exam_totalscore)));
        assertEquals("我最喜欢的季节", text(root, R.id.tv_exam_worktitle));
        assertEquals("共1个部分", text(root, R.id.tv_exam_totalpart));
        assertEquals("继续做练习(100%，未提交)", text(root, R.id.tv_practice));
        // The use time gets its own wait, separate from the total score above: 10 min 0 s.
        TaskTestKit.await("the use time", () -> "已用时10分0秒".equals(text(root, R.id.tv_exam_time_limit)));

        detail.findViewById(R.id.layout_start).performClick();
        assertEquals(CompositionAct.class.getName(),
                Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void handedInHomeworkShowsItsScoreRankAndRetry() {
        // Hands 5001 in with 660 s of use time, which the detail shows below as 11 min 0 s.
        TaskTestKit.submit("5001", 660);
        HomeworkListItemRes done = TaskTestKit.homework("5001");
        assertTrue(done.isFinishedList());

        WorkDetailAct detail = WorkRankingActTest.open(WorkDetailAct.class, done);
        View root = detail.getWindow().getDecorView();
        // The rank text is built from the same string resource with 2, so the check follows the
        // resource's wording.
        TaskTestKit.await("my rank", () -> detail.getString(R.string.str_work_my_rank, "2")
                .equals(text(root, R.id.tv_ranking)));
        // The hand-in scored 12 out of the homework's total of 15.
        assertEquals("12/15分", text(root, R.id.tv_score));
        assertEquals("重新做练习", text(root, R.id.tv_practice));
        assertEquals("完成用时11分0秒", text(root, R.id.tv_exam_time_limit));
    }
}
