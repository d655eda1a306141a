package com.zaltator.secondary.ui.mistake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.MistakeListAdapter;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.event.MistakeUpdateEvent;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeSummaryRes;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAnswerAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.MistakeUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.SystemConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The corrected mistakes (opened from the mistakes book) against the stand-in's seeded ones. */
@RunWith(RobolectricTestRunner.class)
public class MistakeCorrectActTest {

    @Before
    public void setUp() {
        MistakeTestKit.setUp();
    }

    static MistakeCorrectAct open(int corrected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MistakeCorrectAct.class);
        intent.putExtra("mistake_audio_num", corrected);
        return Robolectric.buildActivity(MistakeCorrectAct.class, intent).setup().get();
    }

    /** The listening and speaking list's rows, each "kind date", once it has the number of rows. */
    static List<String> rows(MistakeCorrectAct screen, int count) {
        ListView list = (ListView) screen.findViewById(R.id.lv_mistake_list);
        // Package-visible like open and tap so other tests in this package can reuse it; it waits
        // for the list to hold exactly count rows.
        MistakeTestKit.await(count + " corrected mistakes", () -> list != null && list.getAdapter() != null
                && list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
        return rows;
    }

    static void tap(MistakeCorrectAct screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_mistake_list);
        // Clicks the button in a freshly inflated row from the adapter, so this works only if the
        // adapter sets the button's listener in getView.
        list.getAdapter().getView(position, null, list).findViewById(R.id.iv_click).performClick();
    }

    @Test
    public void theCorrectedMistakesListWithTheirKindDateAndPreview() {
        MistakeCorrectAct screen = open(1);
        assertEquals("Listening and speaking(1)", ((TextView) screen.findViewById(R.id.tv_audio)).getText().toString());
        assertEquals(Arrays.asList("听后回答 2024-09-17"), rows(screen, 1));
        ListView list = (ListView) screen.findViewById(R.id.lv_mistake_list);
        View row = list.getAdapter().getView(0, null, list);
        // The preview URL is SystemConstant.MISTAKE_PREVIEW followed by the content id 720103; the
        // WebView is shadowed, so only the last URL it was asked to load is compared.
        MistakeTestKit.await("the preview", () -> (SystemConstant.MISTAKE_PREVIEW + "720103")
                .equals(Shadows.shadowOf((android.webkit.WebView) row.findViewById(R.id.webview)).getLastLoadedUrl()));
    }

    @Test
    public void aTrialCardIsOfferedThePurchaseInsteadOfTheMistake() {
        // Stores the e-card that this test's name calls a trial card, before the screen opens.
        EtsUtils.setEcardBeanInfo(new Gson().fromJson("{\"id\":\"8001\",\"resource_id\":1,\"status\":\"1\","
                + "\"current_type\":\"2\"}", StudyResourceBean.class));
        MistakeCorrectAct screen = open(1);
        rows(screen, 1);
        tap(screen, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_buy).getVisibility());
        // Nothing was started: the dialog with its visible buy button takes the place of opening
        // the mistake.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        dialog.dismiss();
    }

    @Test
    public void aMistakeIsDownloadedAfterTheMobileDataConfirmAndOpensInTheAnswers() {
        MistakeCorrectAct screen = open(1);
        rows(screen, 1);
        tap(screen, 0);
        // This test is not set on Wi-Fi, so the tap asks for the mobile-data confirm, and its OK
        // button starts the download.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        MistakeTestKit.await("the answers", () -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent answers = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PracticeExamAnswerAct.class.getName(), answers.getComponent().getClassName());
        MistakeBean mistake = (MistakeBean) answers.getSerializableExtra("key_mistake_bean");
        assertEquals("203", mistake.getId());
        // The bean handed to the answers screen is marked as having its files on disk.
        assertTrue(mistake.isFileExists());
    }

    /** Gets the counts that the mistakes book screens are handed when mistakes are corrected. */
    public static class Counts {
        final List<MistakeSummaryRes> posted = new ArrayList<>();

        public void onEventMainThread(MistakeUpdateEvent event) {
            posted.add(event.getMistakeSummaryRes());
        }
    }

    @Test
    public void correctingAMistakeInTheAnswersMovesItToTheCorrectedListAndPostsTheNewCounts() {
        LearnTestKit.onWifi();
        // The second entry of the to-correct list is the older seeded mistake, 202.
        MistakeBean mistake = MistakeTestKit.mistakes(0).get(1);
        assertEquals("202", mistake.getId());
        // Its files, as the mistake list fetches them before the practice (on Wi-Fi, unasked).
        MistakeBean[] ready = new MistakeBean[1];
        // On Wi-Fi no dialog is shown; the callback gets the bean once the files are in place, and
        // a freshly opened screen serves as the context.
        MistakeUtils.getInstance().checkWifiAndDownload(open(1), mistake, downloaded -> ready[0] = downloaded);
        MistakeTestKit.await("the files", () -> ready[0] != null);
        // The practice's answer, now the engine's 4 of 5 (8 of its 10 points), synced as the
        // engine syncs it.
        AudioSyncMobileRequestBean answer = LearnTestKit.answer("7201", "720102_1", "4");
        answer.setMistakeId("202");
        LearnTestKit.sync(answer);

        Counts counts = new Counts();
        // Registered before the answers screen is built, so its event cannot be missed;
        // unregistered in finally so a failed wait does not leave this subscriber on the default
        // bus.
        EventBus.getDefault().register(counts);
        try {
            // The answers screen as the wait screen opens it once the practice is scored.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeExamAnswerAct.class);
            // The paper and mistake extras are built through PaperUtils from the downloaded
            // mistake, as the wait screen builds them.
            intent.putExtra("key_paper_bean", PaperUtils.getInstance().getMistakePaperBean(mistake, false));
            intent.putExtra("jump_type_key", 3);
            intent.putExtra("key_mistake_bean", mistake);
            intent.putExtra("key_mistake_entity_bean", PaperUtils.getInstance().getPaperMistakeBean(null, null, mistake));
            Robolectric.buildActivity(PracticeExamAnswerAct.class, intent).setup();
            MistakeTestKit.await("the new counts", () -> !counts.posted.isEmpty());
        } finally {
            EventBus.getDefault().unregister(counts);
        }
        // Seeded with 2 to correct and 1 corrected, correcting one gives 1 and 2.
        assertEquals(1, counts.posted.get(0).getToCorrectNum());
        assertEquals(2, counts.posted.get(0).getCorrectNum());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The newly corrected mistake comes first, dated today, ahead of the seeded one.
        assertEquals(Arrays.asList("话题简述 " + today, "听后回答 2024-09-17"), rows(open(2), 2));
    }
}
