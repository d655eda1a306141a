package com.zaltator.secondary.ui.mistake;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.event.MistakeUpdateEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeUpdateRequest;
import com.zaltator.secondary.request.mistake.MistakeUpdateRes;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAct;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAnswerAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The mistakes book and its list of mistakes to correct, against the stand-in's seeded ones. */
@RunWith(RobolectricTestRunner.class)
public class MistakeBookActTest {

    @Before
    public void setUp() {
        MistakeTestKit.setUp();
    }

    /**
     * This overload reads a label on a screen; the overload below reads one inside an adapter row.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static MistakeListAct openList(int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MistakeListAct.class);
        intent.putExtra("mistake_type", "105");
        intent.putExtra("mistake_audio_num", count);
        return Robolectric.buildActivity(MistakeListAct.class, intent).setup().get();
    }

    /** The list's rows, each "kind date", once it has the number of rows. */
    private static List<String> rows(MistakeListAct screen, int count) {
        ListView list = (ListView) screen.findViewById(R.id.lv_mistake_list);
        // Waits for the adapter to exist and to hold exactly count rows, so a list that is still
        // loading or refilling is not read early.
        MistakeTestKit.await(count + " mistakes", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // getView with no recycled view inflates a fresh row each time, so reading rows does
            // not depend on which rows the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_type) + " " + text(row, R.id.tv_time));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theBookCountsTheMistakesAndOpensTheListOfTheirKind() {
        MistakeBookAct book = Robolectric.buildActivity(MistakeBookAct.class).setup().get();
        // The counts come from a request, so the test waits on the total first and only then reads
        // the other two labels.
        MistakeTestKit.await("the counts", () -> "2".equals(text(book, R.id.tv_mistake_total_num)));
        assertEquals("2", text(book, R.id.tv_mistake_audio_num));
        assertEquals("Corrected(1)", text(book, R.id.tv_correct_num));

        // The kind's row starts the list with kind "105" and that kind's count of 2; tapping the
        // corrected label below starts a screen with the corrected count of 1.
        book.findViewById(R.id.layout_mistake_audio).performClick();
        Intent list = Shadows.shadowOf(book).getNextStartedActivity();
        assertEquals(MistakeListAct.class.getName(), list.getComponent().getClassName());
        assertEquals("105", list.getStringExtra("mistake_type"));
        assertEquals(2, list.getIntExtra("mistake_audio_num", 0));
        book.findViewById(R.id.tv_correct_num).performClick();
        assertEquals(1, Shadows.shadowOf(book).getNextStartedActivity().getIntExtra("mistake_audio_num", 0));
    }

    @Test
    public void theListShowsTheMistakesToCorrectNewestFirst() {
        MistakeListAct list = openList(2);
        // Newest first: the mistake dated 2024-09-19 comes before the one dated 2024-09-18.
        assertEquals(Arrays.asList("朗读句子 2024-09-19", "话题简述 2024-09-18"), rows(list, 2));
        assertEquals("Listening and speaking mistakes (2)", text(list, R.id.tv_topbar_title));
        // Opened with none, the list fills once an update of the mistakes comes.
        MistakeListAct empty = openList(0);
        EventBus.getDefault().post(new MistakeUpdateEvent(null));
        assertEquals(2, rows(empty, 2).size());
    }

    /** The mistakes update that the score screens post after a practice (sync 0) or a mistake's (sync 1); its corrected count. */
    private static int update(int sync, String mistakeId) {
        // Starts at -1 so the wait can tell "no reply yet" apart from a reply of 0 corrected.
        int[] corrected = {-1};
        MistakeUpdateRequest request = new MistakeUpdateRequest(RuntimeEnvironment.getApplication());
        // Sync 0 follows a practice and sync 1 follows a mistake's practice; type 1, set 7101 and
        // resource 1 match the answers synced before each call.
        request.setSync(sync);
        request.setType(1);
        request.setMistakeId(mistakeId);
        request.setSetId("7101");
        request.setResourceId("1");
        // Only onSuccess is handled, so an error reply leaves -1 and the wait fails after a
        // minute.
        request.setUiDataListener(new UIDataListener<MistakeUpdateRes>() {
            @Override
            public void onSuccess(MistakeUpdateRes data) {
                corrected[0] = data.getCorrectCount();
            }
        });
        request.sendPostRequest();
        MistakeTestKit.await("the update", () -> corrected[0] >= 0);
        return corrected[0];
    }

    @Test
    public void aMockExamAnsweredBadlyAddsAMistakeThatAWrongAnswerKeepsAndARightOneCorrects() {
        // Mock exam 7101 answered badly: the engine's 0.5 of 5, 0.2 of the 2 points of its
        // listening question.
        LearnTestKit.sync(LearnTestKit.answer("7101", "1_2", "0.5"));
        // The poor answer corrects nothing (0) and adds a mistake, so the list goes from two rows
        // to three with today's row first, dated in the list's yyyy-MM-dd form.
        assertEquals(0, update(0, ""));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList("听后选择 " + today, "朗读句子 2024-09-19", "话题简述 2024-09-18"), rows(openList(3), 3));

        // The mistake practised: still wrong (the engine's 2.5 of 5, 1 of 2 points) it stays;
        // right (5 of 5) it leaves the book.
        String id = MistakeTestKit.mistakes(0).get(0).getId();
        // Trace: with "2.5" the update corrects 0 and 3 mistakes remain; with "5" it corrects 1
        // and 2 remain, the two seeded ones.
        for (String score : new String[]{"2.5", "5"}) {
            AudioSyncMobileRequestBean answer = LearnTestKit.answer("7101", "1_2", score);
            answer.setMistakeId(id);
            LearnTestKit.sync(answer);
            assertEquals("5".equals(score) ? 1 : 0, update(1, id));
            assertEquals("5".equals(score) ? 2 : 3, MistakeTestKit.mistakes(0).size());
        }
    }

    @Test
    public void aSweptMistakeThatIsCorrectedLeavesTheListAndTheBookCountsIt() {
        // On Wi-Fi the mistake's files are fetched without a mobile-data confirm dialog.
        LearnTestKit.onWifi();
        // Built first and kept alive, so it gets the update at the end and its counts can be
        // checked.
        MistakeBookAct book = Robolectric.buildActivity(MistakeBookAct.class).setup().get();
        MistakeListAct list = openList(2);
        // Waits until both seeded rows have loaded before the sweep is tapped.
        rows(list, 2);
        // Makes the ActivityManager report one running task whose top activity is the list screen.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(list, MistakeListAct.class);
        Shadows.shadowOf((ActivityManager) list.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));

        // A random mistake to practise: its files are fetched and the exam opens with it.
        list.findViewById(R.id.tv_mistake_sweep).performClick();
        // peek leaves the recorded intent in the queue, so the test can poll until the files are
        // fetched and the exam starts, then take the intent.
        MistakeTestKit.await("the exam", () -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Intent exam = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PracticeExamAct.class.getName(), exam.getComponent().getClassName());
        MistakeBean mistake = (MistakeBean) exam.getSerializableExtra("key_mistake_bean");

        // Every question of it answered right, synced as the engine syncs it.
        boolean isSentences = "720101".equals(mistake.getStruct().getContents().get(0).getRealId());
        List<AudioSyncMobileRequestBean> said = new ArrayList<>();
        for (String order : isSentences ? new String[]{"1", "2"} : new String[]{"1"}) {
            AudioSyncMobileRequestBean answer = LearnTestKit.answer("7201", (isSentences ? "720101_" : "720102_") + order, "5");
            answer.setMistakeId(mistake.getId());
            said.add(answer);
        }
        // All the answers are synced in one call, and each one carries the mistake's id.
        LearnTestKit.sync(said.toArray(new AudioSyncMobileRequestBean[0]));

        // The answers screen as the wait screen opens it once the practice is scored.
        Intent answers = new Intent(RuntimeEnvironment.getApplication(), PracticeExamAnswerAct.class);
        // Copies the exam's extras, including its mistake bean, onto the answers screen's intent;
        // jump type 3 is the value the wait screen uses.
        answers.putExtras(exam);
        answers.putExtra("jump_type_key", 3);
        Robolectric.buildActivity(PracticeExamAnswerAct.class, answers).setup();

        // Only the mistake that was not swept stays, and the title's count drops from 2 to 1.
        assertEquals(Collections.singletonList(isSentences ? "话题简述 2024-09-18" : "朗读句子 2024-09-19"), rows(list, 1));
        assertEquals("Listening and speaking mistakes (1)", text(list, R.id.tv_topbar_title));
        // The book gets the new counts: 1 mistake to correct and 2 corrected, after 2 and 1
        // before.
        MistakeTestKit.await("the new counts", () -> "1".equals(text(book, R.id.tv_mistake_total_num)));
        assertEquals("Corrected(2)", text(book, R.id.tv_correct_num));
    }
}
