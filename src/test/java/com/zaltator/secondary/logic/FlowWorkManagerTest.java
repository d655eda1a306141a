/*
 * Runs FlowWorkManager through a small paper the way an exam screen would, and logs each screen
 * callback into a list that the test compares with the expected order. The inner Screen implements
 * ExamViewOperHelper. It records each request and then posts the manager's continuation calls
 * (newStartStep, finshedStep) on the main looper, so a step is driven only after the manager has
 * handed it to the screen. EngineTestKit supplies the playable media and the microphone. EventBus
 * registration lets the test see the UpdatePracticeExamItemList event. Tear-down releases the
 * manager and deletes the unpacked "e101" folder and every recording whose name starts with
 * "e101_", so one run leaves no files for the next.
 */
package com.zaltator.secondary.logic;

import static com.zaltator.secondary.logic.EngineTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.UpdatePracticeExamItemList;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.ExamSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The flow of a small exam through FlowWorkManager, driven as an exam screen drives it: the page
 * shown, the question played, the wait, the answer recorded; then the exam ends, the answer is
 * scored by the server stand-in and synced, and the screen hears that the scores are in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowWorkManagerTest {
    /**
     * Screen callbacks append here from whatever thread the manager calls them on, while await
     * reads it from the test thread. A copy-on-write list lets contains and assertEquals iterate a
     * snapshot that never changes under them.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    /**
     * All continuations the Screen sends back to the manager are posted through this handler, so
     * they run on the main looper rather than inside the callback that asked for them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The step beans name the same "e101" base directory, and the tests write their media files
     * under material/ in this folder.
     */
    private final File paperDir = new File(FileConstantUtils.getCacheUnZipDir(), "e101");
    private FlowWorkManager flow;
    private EngineTestKit.Mic mic;
    /**
     * Written by onEvent when EventBus delivers, and polled by await on the test thread, so it is
     * volatile.
     */
    private volatile UpdatePracticeExamItemList updated;

    @Before
    public void setUp() {
        EngineTestKit.setUp();
        // EventBus 2 finds subscriber methods by the onEvent name, so this registration is what
        // routes UpdatePracticeExamItemList to onEvent below.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // flow stays null if a test fails before it builds the manager, and release would then
        // throw.
        if (flow != null) {
            flow.release();
        }
        FileUtils.deleteFile(paperDir);
        // listFiles returns null when the record directory does not exist, which the loop below
        // replaces with an empty array.
        File[] recorded = new File(SystemConstant.APP_BASE_USER_DIR, "record").listFiles((dir, name) -> name.startsWith("e101_"));
        for (File file : recorded == null ? new File[0] : recorded) {
            file.delete();
        }
    }

    public void onEvent(UpdatePracticeExamItemList event) {
        updated = event;
    }

    /**
     * Builds one flow step for the single item: the type selects what the manager asks of the
     * screen, and time is the seconds passed on to play, wait or record. The index arguments place
     * it at section 0, item 0 and step index under operId "2_1", matching the item built in
     * paper().
     */
    private static ChildPaperItemBean step(String type, String file, int time, int index) {
        ChildPaperItemBean step = new ChildPaperItemBean();
        step.setmType(type);
        step.setmFileName(file);
        step.setmPlayTime(time);
        step.setmPlayHint("");
        step.setmFileParams("1");
        step.setBaseDirName("e101");
        step.setChildPaperIndex(0, 0, index, "2_1");
        return step;
    }

    /** A paper of one section with one question, 2 points, whose flow is the steps given. */
    private static PaperBean paper(ChildPaperItemBean... steps) {
        // The max score of 2 set below is the bound the first test checks the recorded answer's
        // score against. The ids "e101" and "2_1" reappear in the expected answer file name
        // "e101_2_1.wav".
        ChildPaperBean flow = new ChildPaperBean();
        flow.setmFlowWorkBeanList(new ArrayList<>(Arrays.asList(steps)));
        SectionItemBean item = new SectionItemBean();
        item.setmOperId("2_1");
        item.setmCaption("subitem");
        item.setItemCount(1);
        item.setmMaxScore(2);
        item.setCategory("read_chapter");
        item.setPaperId("e101");
        item.setFileName("e101");
        item.setPointTxt("It is a fine day. We go to the park.");
        item.setPracticeType(true);
        item.setmChildPaperBean(flow);
        SectionBean section = new SectionBean();
        section.setmCategory("read_chapter");
        section.setmSectionItemBean(new ArrayList<>(Collections.singletonList(item)));
        PaperBean paper = new PaperBean();
        paper.setmId("e101");
        paper.setmSectionBeanList(new ArrayList<>(Collections.singletonList(section)));
        return paper;
    }

    @Test
    public void smallExamRunsInOrderAndIsScored() throws Exception {
        // Writes a 1.5 second tone as the question audio. The later "play 2" expectation means the
        // screen is asked to play for 2 seconds for this 1.5 second file.
        EngineTestKit.playable(EngineTestKit.wav(new File(paperDir, "material/q1.wav"), EngineTestKit.tone(1.5)));
        // The microphone produces a 1.5 second tone, and the Screen's record callback waits until
        // it has been spoken.
        mic = EngineTestKit.Mic.speak(EngineTestKit.tone(1.5));
        // Four steps with times 0, 0, 1 and 3 seconds, expected to reach the screen as page, play
        // 2, wait 1 and record 3.
        PaperBean paper = paper(step("view.html", "2_1.html", 0, 0), step("file.audio", "q1.wav", 0, 1),
                step("wait", "", 1, 2), step("answer.record", "2_1", 3, 3));
        flow = new FlowWorkManager(paper, 0, true, new Screen());
        flow.setWorkResId("r1");
        flow.setmEngineArea("1");
        flow.startFlowWork();

        // Steps arrive asynchronously, so the test waits for "end" before comparing. The exact
        // list then also shows that no step repeated.
        await("the exam ended", () -> steps.contains("end"));
        assertEquals(Arrays.asList("page 2_1.html", "play 2", "wait 1", "record 3", "end"), steps);
        // Scoring finishes after the exam ends, so it is awaited separately.
        await("the answer scored", () -> steps.contains("scored"));
        // The recorded answer lands in the first entry of the item's history answer list.
        AnswerBean answer = paper.getmSectionBeanList().get(0).getmSectionItemBean().get(0).getmHistoryAnswerBeanList().get(0);
        assertEquals("2_1", answer.getmId());
        assertEquals("e101_2_1.wav", answer.getmAnswer());
        // The score must fall strictly between 1 and 2 on the item's 2-point scale. On failure the
        // assertion message shows the actual score.
        assertTrue(String.valueOf(answer.getmCurrScore()), answer.getmCurrScore() > 1 && answer.getmCurrScore() < 2);
        // Set only by onEvent, so this waits for the EventBus post.
        await("the exam's list told", () -> updated != null);
    }

    @Test
    public void videoThatCannotPlayIsReportedAsABrokenPack() throws Exception {
        // A tone file saved under an mp4 name.
        File video = EngineTestKit.wav(new File(paperDir, "material/v1.mp4"), EngineTestKit.tone(1));
        // Makes Robolectric's shadow MediaPlayer throw this IOException when that file is set as
        // its data source, which should send the manager to examPackError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(video).toString()), new IOException("not a video"));
        flow = new FlowWorkManager(paper(step("main.video", "v1.mp4", 0, 0)), 0, true, new Screen());
        flow.startFlowWork();
        await("the broken video reported", () -> steps.contains("broken"));
    }

    /** The exam screen: it shows each step and, when the step's time is over, goes on. */
    private class Screen implements ExamViewOperHelper {
        @Override
        public void loadPager(ChildPaperItemBean item) {
            // Logs the page, then posts newStartStep so the manager carries on after loadPager has
            // returned.
            steps.add("page " + item.getmFileName());
            main.post(() -> flow.newStartStep(item));
        }

        @Override
        public void play(int seconds, String text, int from) {
            steps.add("play " + seconds);
            // Ends the step after the requested seconds on the main looper; 2 seconds gives a 2000
            // ms delay.
            main.postDelayed(() -> flow.finshedStep(), seconds * 1000L);
        }

        @Override
        public void wait(int seconds, int max, String name) {
            steps.add("wait " + seconds);
            // Same as play: the wait step ends once its seconds have passed.
            main.postDelayed(() -> flow.finshedStep(), seconds * 1000L);
        }

        @Override
        public void record(int seconds, int max, String name) {
            steps.add("record " + seconds);
            // The student answers, and the answer's time is up when it is said.
            new Thread(() -> {
                try {
                    mic.spoken.await();
                } catch (InterruptedException e) {
                    return;
                }
                main.post(() -> flow.finshedStep());
            }).start();
        }

        @Override
        public void finsheExam() {
            // The marker that the first test's await watches for before it compares the step list.
            steps.add("end");
        }

        @Override
        public void examPointFinshed() {
            // Marks that scoring finished; awaited after "end".
            steps.add("scored");
        }

        @Override
        public void examPackError() {
            // The marker the video test waits for.
            steps.add("broken");
        }

        @Override
        public void examPackErrorOnSelect(int selectPoint) {
            // Logged with the point index, though neither test expects it.
            steps.add("missing " + selectPoint);
        }

        /**
         * These callbacks do nothing, and the value-returning ones below give fixed zero or null
         * results.
         */
        @Override
        public void clearMsg() {
        }

        @Override
        public void playOrStop() {
        }

        @Override
        public void answerOver() {
        }

        @Override
        public void nextStep() {
        }

        @Override
        public void preStep() {
        }

        @Override
        public float chanageScore() {
            return 0;
        }

        @Override
        public void chanageText(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public void scoreError(int evaltype, int headIndex, int itemIndex, int type, String msg) {
        }

        @Override
        public void showSoundWave(long dbSum, int volume) {
        }

        @Override
        public void showRecordPermissionForbidden() {
        }

        @Override
        public void showSuferView() {
        }

        @Override
        public void hidenSuferView() {
        }

        @Override
        public void jumpNextFlowwork(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public void finsheSectionExam(int evaltype, int headIndex) {
        }

        @Override
        public void finsheChildPaperExam(String paperId, String childPaperId, boolean b, DialoguePaperItemBean item) {
        }

        @Override
        public void toastTips(String toastTips) {
        }

        @Override
        public void setSubjectBg(String subjectBg) {
        }

        @Override
        public ExamSurfaceView getSurfaceView() {
            return null;
        }

        @Override
        public DialoguePaperItemBean getDialogueItemById(String paperId, String childPaperId, String itemId) {
            return null;
        }

        @Override
        public void sectionUploadPointFinshed(int valuationBase, int currentSectionIndex) {
        }

        @Override
        public void sectionScoreFinshed(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public void executePause(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public int getCurrPageIndex() {
            return 0;
        }
    }
}
