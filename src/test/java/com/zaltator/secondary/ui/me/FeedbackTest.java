/*
 * Signs a user in on a fresh server from MeTestKit and checks what the two feedback screens send
 * to the m/feedback/submit path. The bodies are read back from the server's reports in recorded
 * order. Each screen sends two of them: first one with system_type "11" carrying the app log, then
 * one with system_type "2". On UserFeed2Act that second body holds the typed text and contact.
 */
package com.zaltator.secondary.ui.me;

import static com.zaltator.secondary.ui.me.MeTestKit.awaitToast;
import static com.zaltator.secondary.ui.me.MeTestKit.click;
import static com.zaltator.secondary.ui.me.MeTestKit.signIn;
import static com.zaltator.secondary.ui.me.MeTestKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zaltator.secondary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Feedback: the log of the app is uploaded and its address sent, then the user's text.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // The server returned by MeTestKit.freshServer is kept, so its reports can be read after
        // the screen acts.
        server = MeTestKit.freshServer();
        signIn();
    }

    /**
     * Keeps only the bodies of reports sent to m/feedback/submit, in the order the server recorded
     * them.
     */
    private List<JsonObject> feedbacks() {
        List<JsonObject> bodies = new ArrayList<>();
        for (JsonObject report : server.state().reports) {
            if ("m/feedback/submit".equals(report.get("path").getAsString())) {
                bodies.add(report.getAsJsonObject("body"));
            }
        }
        return bodies;
    }

    @Test
    public void emptyFeedbackIsRefusedAndAFilledOneSentWithTheLog() {
        UserFeed2Act feed = Robolectric.buildActivity(UserFeed2Act.class).setup().get();
        click(feed, R.id.btn_commit_feekback);
        awaitToast("反馈内容不能为空");
        // An empty text is refused on the screen with a toast, and nothing is sent.
        assertTrue(feedbacks().isEmpty());

        type(feed, R.id.et_feedback_content, "听力音频无法播放");
        type(feed, R.id.et_qq_code, "12345");
        click(feed, R.id.btn_commit_feekback);
        awaitToast("反馈成功");
        assertTrue(feed.isFinishing());

        List<JsonObject> sent = feedbacks();
        assertEquals(2, sent.size());
        assertEquals("11", sent.get(0).get("system_type").getAsString());
        // The first body carries the upload address of the log rather than any typed text.
        assertTrue(sent.get(0).get("feedback_content").getAsString().contains("/uploads/"));
        assertEquals("2", sent.get(1).get("system_type").getAsString());
        assertEquals("听力音频无法播放", sent.get(1).get("feedback_content").getAsString());
        assertEquals("12345", sent.get(1).get("contact").getAsString());
    }

    @Test
    public void feedbackPageSendsTheLogOnceLoaded() {
        UserFeedbackAct feedback = Robolectric.buildActivity(UserFeedbackAct.class).setup().get();
        WebView page = feedback.findViewById(R.id.webview_feedback);
        assertTrue(feedbacks().isEmpty());

        // Robolectric's WebView does not load pages, so the page-finished callback is invoked by
        // hand, and this is what starts the two sends.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "https://support.qq.com/product/18120");
        MeTestKit.await("the log and the feedback sent", () -> feedbacks().size() == 2);
        assertEquals("11", feedbacks().get(0).get("system_type").getAsString());
        assertEquals("2", feedbacks().get(1).get("system_type").getAsString());
    }
}
