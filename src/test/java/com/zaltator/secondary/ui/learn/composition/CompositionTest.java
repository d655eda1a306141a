/*
 * Opens the composition screens with an intent built as the course page builds it, a SetMockBean
 * for task 7001 of type "8", and checks them against StandInServer. Marks are made either through
 * the edit screen or directly through CompositionMarkRequest, and later tests read them back
 * through the history screen and the set list. Each test signs in first, and the screens' taps go
 * through LearnTestKit so that the tap guard and waits apply. The camera test replaces
 * Robolectric's camera shadow with PageCamera so a picture can be taken.
 */
package com.zaltator.secondary.ui.learn.composition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionMarkRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.CompositionEditText;
import com.zaltator.secondary.widget.webview.CompositionScoreDetailView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Compositions against the stand-in: the task "我最喜欢的季节" (7001, free) opened from a mock set as
 * the course page hands it, photographed, written, marked, and its history and score detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionTest {

    /**
     * The essay whose counts, 35 words, 28 distinct and 5 sentences, give the score of 55 worked
     * out further down.
     */
    private static final String ESSAY = "My favourite season is autumn. The weather is cool and the sky is clear. "
            + "I often fly kites with my friends in the park. We also pick apples on the farm. Autumn makes me happy!";

    @Before
    public void setUp() {
        LearnTestKit.signIn();
    }

    /**
     * Builds task 7001 with the given score sequence id; the score screens and the history are
     * looked up by that id.
     */
    private static SetMockBean task(String seqId) {
        SetMockBean bean = new SetMockBean();
        bean.setId("7001");
        bean.setResId(1);
        bean.setType("8");
        bean.setName("我最喜欢的季节");
        bean.setScore_seq_id(seqId);
        return bean;
    }

    /**
     * A null text leaves the content extra unset, while an empty string still sets it, as the
     * first test does.
     */
    private static <T extends Activity> T open(Class<T> screen, SetMockBean bean, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("key_set_mock_bean", bean);
        if (text != null) {
            intent.putExtra("key_composition_content_text", text);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Marks a text through the app's own request, as the edit screen sends it. */
    private static void mark(String seqId, String text) {
        // A one-element array lets the listener, an inner class, set the flag that the wait reads.
        boolean[] done = new boolean[1];
        CompositionMarkRequest request = new CompositionMarkRequest(RuntimeEnvironment.getApplication());
        request.setResource_id("1");
        request.setComposition_id("7001");
        request.setSequence_id(seqId);
        request.setText(text);
        request.setNeed_mark("0");
        request.setHomework_id("");
        request.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                done[0] = true;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
        // Each mark is waited for before returning, so the two marks of a test reach the server in
        // call order.
        LearnTestKit.await("the mark of " + seqId, () -> done[0]);
    }

    @Test
    public void aWrittenEssayIsMarkedAndItsScoreDetailOpens() {
        CompositionEditAct edit = open(CompositionEditAct.class, task("c41"), "");
        TextView submit = edit.findViewById(R.id.tv_topbar_right);
        // The submit button stays disabled while the essay is empty.
        assertFalse("an empty essay cannot be submitted", submit.isEnabled());

        ((CompositionEditText) edit.findViewById(R.id.et_composition_content)).setText(ESSAY);
        assertTrue(submit.isEnabled());
        LearnTestKit.click(submit);
        // Submitting asks for confirmation first; btn_ok sends the mark.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent detail = LearnTestKit.awaitStarted(edit);
        assertEquals(CompositionScoreDetailAct.class.getName(), detail.getComponent().getClassName());

        CompositionScoreDetailAct score = Robolectric.buildActivity(CompositionScoreDetailAct.class, detail).setup().get();
        CompositionScoreDetailView page = score.findViewById(R.id.webview);
        // The score page loads the result URL with the sequence id appended.
        assertEquals(SystemConstant.COMPOSITION_SCORE_RESULT_URL + "c41", Shadows.shadowOf(page).getLastLoadedUrl());

        // A picture of the page that fails to load leaves the loaded result shown.
        Uri picture = Uri.parse(SystemConstant.COMPOSITION_SCORE_RESULT_URL + "c41/missing.png");
        // The failed request is for a picture, not the main frame, and is delivered with a null
        // error.
        Shadows.shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return picture; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        ((CompositionScoreDetailView.WebInteract) Shadows.shadowOf(page).getJavascriptInterface("webInteract")).finishLoader(true);
        LearnTestKit.pastTapGuard();
        // With the main frame loaded, the picture's failure does not bring up the load-fail
        // layout.
        assertEquals(View.GONE, score.findViewById(R.id.layout_duck_load_fail).getVisibility());
    }

    @Test
    public void anEssayWithoutWordsIsRefusedWithTheAppsMessage() {
        // The text holds digits and punctuation but no words, so the mark is refused.
        CompositionEditAct edit = open(CompositionEditAct.class, task("c42"), "123 ... !!!");
        LearnTestKit.click(edit.findViewById(R.id.tv_topbar_right));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        LearnTestKit.await("the refusal", () -> "评分失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the loading layout is hidden again and no screen is started.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(null, Shadows.shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void theHistoryListsPastMarksNewestFirstAndOpensTheirScoreDetail() {
        mark("c51", "Autumn is cool.");
        // Marked in this order, c52 is newest and lists first.
        mark("c52", ESSAY);
        CompositionHistoryAct history = open(CompositionHistoryAct.class, task("c52"), null);
        ListView list = history.findViewById(R.id.lv_content);
        LearnTestKit.await("two marks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        View oldest = list.getAdapter().getView(1, null, list);
        // 35 words, 28 distinct, 5 sentences: 50*35/120 + 30*28/35 + 20*5/6 = 55.25; 3 words, 1 sentence: 34.6
        assertEquals("55", ((TextView) newest.findViewById(R.id.tv_composition_history_score)).getText().toString());
        assertEquals("35", ((TextView) oldest.findViewById(R.id.tv_composition_history_score)).getText().toString());
        String time = ((TextView) newest.findViewById(R.id.tv_composition_history_time)).getText().toString();
        // The time starts with today's date and a space, so the mark is dated when it is made.
        assertTrue(time, time.startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));

        LearnTestKit.pastTapGuard();
        // Tapping the older row opens its score detail under that row's own sequence id, c51.
        list.performItemClick(oldest, 1, 1);
        Intent detail = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals("c51", ((SetMockBean) detail.getSerializableExtra("key_set_mock_bean")).getScore_seq_id());
    }

    /** After two marks the set list carries the last, and the task opened with it shows its score and history. */
    @Test
    public void theSetListCarriesTheLastMarkAndTheTaskShowsIt() {
        mark("c51", "Autumn is cool.");
        mark("c52", ESSAY);
        SetMockBean listed = null;
        for (SetMockBean set : LearnTestKit.sets("8")) {
            // Keeps the last set with id 7001 in the type "8" list, or null if there is none.
            listed = "7001".equals(set.getId()) ? set : listed;
        }
        assertEquals("c52", listed.getScore_seq_id());
        CompositionAct task = open(CompositionAct.class, listed, null);
        // With past marks, the right top-bar icon is shown to open the history.
        assertEquals(View.VISIBLE, task.findViewById(R.id.iv_topbar_right).getVisibility());
        // The task shows the last mark, 55, out of 100.
        assertEquals("55/100分", ((TextView) task.findViewById(R.id.tv_history_score)).getText().toString());
    }

    /** The camera of the test: its picture is a photographed page (the platform's shadow gives none). */
    @Implements(Camera.class)
    public static class PageCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A white 400 by 600 page, compressed to JPEG at quality 90, is handed only to the
            // jpeg callback; the shutter and raw callbacks are not called.
            Bitmap page = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
            page.eraseColor(0xffffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = PageCamera.class)
    public void aPhotographedPageIsCroppedUploadedAndRecognisedIntoTheEditor() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back camera turned 90 degrees is registered at index 0 for the screen to open.
        ShadowCamera.addCameraInfo(0, back);
        CompositionCameraAct camera = open(CompositionCameraAct.class, task(""), null);
        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        // Robolectric creates no real surface, so each callback registered on the preview is told
        // the surface exists.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }

        LearnTestKit.click(camera.findViewById(R.id.iv_composition_takephoto));
        // The picture leads to the cropper, and cropping sends it on to recognition.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_cropper).getVisibility());
        LearnTestKit.click(camera.findViewById(R.id.iv_composition_crop));
        Intent edit = LearnTestKit.awaitStarted(camera);
        assertEquals(CompositionEditAct.class.getName(), edit.getComponent().getClassName());
        // A blank page holds no recognisable text: the editor opens empty, under the recognition's id.
        assertEquals("", edit.getStringExtra("key_composition_content_text"));
        // Even with no text recognised, the editor gets a sequence id starting with "c", made by
        // the recognition.
        assertTrue(((SetMockBean) edit.getSerializableExtra("key_set_mock_bean")).getScore_seq_id().startsWith("c"));
    }
}
