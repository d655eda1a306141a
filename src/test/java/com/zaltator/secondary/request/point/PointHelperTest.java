/*
 * Drives PointHelper, PointUtils and the PointRequestHelper queue end to end against a local
 * server. Each test writes a WAV recording with EngineTestKit, usually encodes it to Ogg beside
 * it, builds a request, and then polls the shared scored and error fields that the listeners fill.
 * setUp gives every test a paper with one section and one item, 2_1 in paper p1. The requests and
 * the sync content below use the same ids, so their scores land on that item. Waits poll with
 * await instead of blocking, so a field must be reset before it is waited on again, as score() and
 * the offline test do.
 */
package com.zaltator.secondary.request.point;

import static com.zaltator.secondary.logic.EngineTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.PointResData;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.third.processaudio.ProcessAudio;
import com.zaltator.secondary.utils.PointUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Scoring a recording over HTTP against the server stand-in: upload, mark, poll, the result XML
 * fetched and kept, the score synced; silence is told apart from speech, and the server's errors
 * reach the retries the code has.
 */
@RunWith(RobolectricTestRunner.class)
public class PointHelperTest {
    /**
     * The sentence to be read: setUp puts it on the practice item, and request() sends it as the
     * text the recording is scored against.
     */
    private static final String TEXT = "Good morning, Miss Li.";

    /**
     * A fresh folder for each test, so the WAV, Ogg and result XML files of one test never meet
     * those of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PaperBean paper;
    /**
     * These are volatile so that a write made on whichever thread delivers the result is seen by
     * the test thread polling it. JUnit builds a new instance for each test, so both fields start
     * null every time.
     */
    private volatile PointResData scored;
    private volatile String error;

    @Before
    public void setUp() {
        EngineTestKit.setUp();
        SectionItemBean item = new SectionItemBean();
        item.setmOperId("2_1");
        item.setPaperId("p1");
        item.setCategory("read_sentence");
        item.setPointTxt(TEXT);
        item.setFileName("p1");
        SectionBean section = new SectionBean();
        section.setmCategory("read_sentence");
        section.setmSectionItemBean(Collections.singletonList(item));
        paper = new PaperBean();
        paper.setmId("p1");
        paper.setmSectionBeanList(Collections.singletonList(section));
    }

    /** The recording as the app leaves it: the WAV file and its Speex/Ogg encoding beside it. */
    private File record(String name, short[] samples) throws Exception {
        // The encoder reports its output path through a callback, so the path goes into a one-slot
        // array that the lambda can write, and await holds until it is set.
        File wav = EngineTestKit.wav(new File(folder.getRoot(), name), samples);
        String[] ogg = new String[1];
        ProcessAudio.speexProcssFile("", wav.getAbsolutePath(), (streamId, path) -> ogg[0] = path);
        await("encoded", () -> ogg[0] != null);
        return wav;
    }

    /**
     * Each call builds a fresh listener over the shared fields. onError keeps only the message, so
     * tests compare against that text, and the data passed with an error is dropped.
     */
    private PointHelper.PointListener listener() {
        return new PointHelper.PointListener() {
            @Override
            public void onSuccess(PointResData data) {
                scored = data;
            }

            @Override
            public void onError(String msg, PointResData data) {
                error = msg;
            }
        };
    }

    /** A request for the recording as PointUtils makes one for a practice item. */
    private PointRequestBean request(File wav, boolean ogg) {
        // The ogg flag tells setWovpath whether to score the encoded file. Result XML goes to a
        // res folder under this test's root.
        PointRequestBean bean = new PointRequestBean();
        bean.setTxt(TEXT);
        bean.setType("read_sentence");
        bean.setSet_id("p1");
        bean.setEntity_Order("2_1");
        bean.setResource_id("r1");
        bean.setPointResXmlDir(new File(folder.getRoot(), "res").getAbsolutePath());
        bean.setWovpath(wav.getAbsolutePath(), ogg);
        bean.setPointTimeInfo(new PointTimeInfo());
        bean.setPracticeType(PointHelper.PRACTICE_TYPE);
        return bean;
    }

    /**
     * scored is cleared so that a second call in one test can't return the first call's result.
     * error is not cleared: once an error is set, the wait ends at once and assertNull fails.
     */
    private PointResData score(PointRequestBean bean) {
        scored = null;
        PointHelper helper = new PointHelper(RuntimeEnvironment.getApplication());
        helper.setPointListener(listener());
        helper.getPoint(bean);
        await("a score or an error", () -> scored != null || error != null);
        assertNull(error);
        return scored;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void practiceRecordingIsScoredAndSynced() throws Exception {
        // The answer reports this file name back below, so it must stay p1_2_1.wav for that
        // assertion.
        File wav = record("p1_2_1.wav", EngineTestKit.tone(1.2));
        SyncPracticeContentBean content = new SyncPracticeContentBean();
        content.setSectionItemId("2_1");
        content.setRecord("2_1");
        // A two-slot array lets the anonymous listener hand back both the answers and the score
        // detail; slot 0 being set is the sign that the sync finished. The wait also ends on an
        // error, which StatusListener never fills here, since this listener overrides only the
        // success callback.
        Object[] synced = new Object[2];
        new PointUtils(paper, RuntimeEnvironment.getApplication(), "", "sync_practice", "r1", "1")
                .commitSyncRecordGetScore(wav, content, true, new PointTimeInfo(), new StatusListener() {
                    @Override
                    public void syncAnswerFinshed(int s, int i, int c, List<AnswerBean> answers, SyncPraciticeScoreBean bean) {
                        synced[0] = answers;
                        synced[1] = bean;
                    }
                });
        await("the answer synced", () -> synced[0] != null || error != null);
        assertNull(error);

        AnswerBean answer = ((List<AnswerBean>) synced[0]).get(0);
        SyncPraciticeScoreBean detail = (SyncPraciticeScoreBean) synced[1];
        assertEquals("2_1", answer.getmId());
        assertEquals("p1_2_1.wav", answer.getmAnswer());
        // The engine's scores are out of 5.
        assertTrue(answer.getmCurrScore() > 2.5f && answer.getmCurrScore() <= 5);
        // The XML fetched from the result is kept, read for the dimensions and uploaded again.
        assertTrue(new File(detail.mResPath).isFile());
        // The 0.001 tolerance absorbs float rounding on the full fluency mark.
        assertEquals(5, detail.mFluency, 0.001);
        assertTrue(detail.mFull > 0 && detail.mFull < 5);
        assertFalse(answer.getmDetailFileId().isEmpty());
        // The paper passed to PointUtils is changed in place: the synced score is also the first
        // history answer of its only item.
        assertEquals(answer.getmCurrScore(), paper.getmSectionBeanList().get(0).getmSectionItemBean().get(0)
                .getmHistoryAnswerBeanList().get(0).getmCurrScore(), 0.001);
    }

    @Test
    public void silenceIsToldFromSpeech() throws Exception {
        // The two recordings are compared only by order, so the test doesn't depend on exact
        // engine scores. The failure message shows both numbers.
        float full = Float.parseFloat(score(request(record("a.wav", EngineTestKit.tone(1.6)), true)).getScore());
        float half = Float.parseFloat(score(request(record("b.wav", EngineTestKit.tone(0.6)), true)).getScore());
        assertTrue(full + " > " + half, full > half);

        // Silence comes back rejected, which the practice screens report as a dirty read.
        File quiet = record("p1_2_1.wav", new short[16000]);
        // The silent recording uses the practice item's file name and holds only zero samples.
        SyncPracticeContentBean content = new SyncPracticeContentBean();
        content.setSectionItemId("2_1");
        content.setRecord("2_1");
        new PointUtils(paper, RuntimeEnvironment.getApplication(), "", "sync_practice", "r1", "1")
                .commitSyncRecordGetScore(quiet, content, true, new PointTimeInfo(), new StatusListener());
        // Here the error comes from StatusListener, as the code, a space and the message, not from
        // listener().
        await("the score reported", () -> error != null);
        assertEquals(PointUtils.POINT_DIRTY_READ + " 乱读", error);
    }

    @Test
    public void unreadableOggIsScoredFromTheWavFile() throws Exception {
        // The Ogg file is written by hand with a few bytes and no encoder run, while the request
        // still asks for Ogg.
        File wav = EngineTestKit.wav(new File(folder.getRoot(), "c.wav"), EngineTestKit.tone(1.6));
        try (FileOutputStream out = new FileOutputStream(wav.getAbsolutePath() + ".ogg")) {
            out.write("OggS but cut short".getBytes(StandardCharsets.US_ASCII));
        }
        PointRequestBean bean = request(wav, true);
        PointResData data = score(bean);
        // The request's path is rewritten to the WAV file, which shows that scoring fell back to
        // it.
        assertEquals(wav.getAbsolutePath(), bean.getWovpath());
        assertTrue(Float.parseFloat(data.getScore()) > 2.5f && Float.parseFloat(data.getScore()) <= 5);
    }

    @Test
    public void markingThatKeepsFailingIsReportedAfterItsRetries() throws Exception {
        // With ogg false the WAV is sent. The upload id set beforehand is one the server never
        // issued, so every mark request fails, and the test waits only for the final error after
        // whatever retries come first.
        PointRequestBean bean = request(EngineTestKit.wav(new File(folder.getRoot(), "d.wav"), EngineTestKit.tone(1)), false);
        bean.setUpload_file_id("no-such-upload");
        PointHelper helper = new PointHelper(RuntimeEnvironment.getApplication());
        helper.setPointListener(listener());
        helper.getPoint(bean);
        await("the error reported", () -> error != null);
        // startsWith leaves the rest of the message free, and the error text itself serves as the
        // failure message.
        assertTrue(error, error.startsWith("UploadFileHttp.audioMarkReq errorCode = 90002"));
        assertNull(scored);
    }

    @Test
    public void recordingsMadeOfflineWaitAmongTheFailedUntilScoredAgain() throws Exception {
        PointRequestBean bean = request(record("e.wav", EngineTestKit.tone(1.6)), true);
        PointRequestHelper queue = PointRequestHelper.getInstance();
        queue.addPointRequestBean(bean);
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored before scoring again.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = Shadows.shadowOf(connectivity);
        // With no active network, getPoint reports at once: error is asserted right after each
        // call with no await.
        network.setActiveNetworkInfo(null);
        // Twice the listener hears of the network and the recording stays queued, the third time
        // it is put among the failed.
        for (int i = 0; i < 2; i++) {
            error = null;
            // Each round resets error, so the assertion sees this call's report and not the last
            // one's.
            queue.getPoint(listener(), "", "", bean.getWovpath());
            assertEquals("170004", error);
            assertEquals(1, queue.size());
        }
        queue.getPoint(listener(), "", "", bean.getWovpath());
        // The third failure moves the request from the queue to the failed list, where
        // isPointFailedByPaperId finds it by its p1 set id.
        assertEquals(0, queue.size());
        assertEquals(1, queue.sizeOfError());
        assertTrue(queue.isPointFailedByPaperId("p1"));

        network.setActiveNetworkInfo(online);
        error = null;
        // rePoint sends the failed requests to be scored again; this time the result comes
        // asynchronously, hence the await.
        queue.rePoint(listener());
        await("scored again", () -> scored != null || error != null);
        assertNull(error);
        assertTrue(Float.parseFloat(scored.getScore()) > 2.5f && Float.parseFloat(scored.getScore()) <= 5);
    }

    /** A listener of the practice screens' scoring; an error is kept as "code message". */
    private class StatusListener implements PointUtils.IPointStatuListener {
        /**
         * The success callbacks do nothing: a test that needs the synced answers passes its own
         * override instead.
         */
        @Override
        public void syncAnswerFinshed(int s, int i, int c, List<AnswerBean> answers, SyncPraciticeScoreBean bean) {
        }

        @Override
        public void syncAnswerError(int s, int i, int c, String code, String msg) {
            error = code + " " + msg;
        }

        @Override
        public void getScoreFinshed(int s, int i, int c) {
        }

        @Override
        public void getScoreError(int s, int i, int c, int code, String msg) {
            error = code + " " + msg;
        }

        @Override
        public void syncAllAnswerFinshed() {
        }
    }
}
