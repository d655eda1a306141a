package com.zaltator.secondary.ui.frg;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.awaitStarted;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ForecastDataBean;
import com.zaltator.secondary.model.bean.ForecastRankExtBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.learnatlas.ForecastDetailAct;
import com.zaltator.secondary.ui.learnatlas.LearnAtlasAct;
import com.zaltator.secondary.ui.learnatlas.RankAct;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.widget.tabview.ExamRadarView;
import com.zaltator.secondary.widget.webview.RankWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The exam tab of the main screen, behind the e-card check (the card of resource 1 set as the
 * learn tab would have kept it): the forecast radar and rank computed by the stand-in from the
 * seeded scores, and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class TabExamFrgTest {
    /**
     * Kept so a test can stop the server or change its accounts.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = LearnTestKit.signIn();
        LearnTestKit.holdEcard("0");
    }

    @After
    public void tearDown() {
        // Shown dialogs are closed, so none stays open into the next test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    private static MainTabAct openExamTab() {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        main.goTabExam();
        return main;
    }

    private static String text(MainTabAct main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static ExamRadarView radar(MainTabAct main) {
        return (ExamRadarView) main.findViewById(R.id.rv_tab_exam_atlas);
    }

    private static int radarType(MainTabAct main) {
        // The field is private and read by name, so renaming it fails only at run time.
        return ReflectionHelpers.getField(radar(main), "mRadarType");
    }

    private static void awaitForecast(MainTabAct main) {
        // A forecast shows as a number ending in that character. The other states these tests show
        // do not end with it.
        await("the forecast score", () -> text(main, R.id.tv_tab_exam_forecast_status).endsWith("分"));
    }

    @Test
    public void radarShowsTheForecastOfTheSeededScoresAndOpensItsScreens() {
        MainTabAct main = openExamTab();
        awaitForecast(main);

        assertEquals("英语预测分: ", text(main, R.id.tv_tab_exam_forecast_type));
        // The 86.4 handed to the detail screen shows here as 86分.
        assertEquals("86分", text(main, R.id.tv_tab_exam_forecast_status));
        // The open skills with their rates; viewing is not part of this resource's forecast.
        List<String> axes = ReflectionHelpers.getField(radar(main), "mProgressTextData");
        assertEquals(Arrays.asList("听(75%)", "读(70%)", "写(60%)", "说(83%)"), axes);
        // No class bound on the card: the area's ranking, the student above the threshold.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_rank_content).getVisibility());
        assertEquals("预测分北京排行,我排第4名", text(main, R.id.tv_tab_exam_ranking_tip));

        click(main.findViewById(R.id.layout_tab_exam_forecast));
        Intent forecast = awaitStarted(main);
        assertEquals(ForecastDetailAct.class.getName(), forecast.getComponent().getClassName());
        // The screen gets the unrounded score, 86.4 within 0.01.
        assertEquals(86.4f, ((ForecastDataBean) forecast.getSerializableExtra("key_forecast_data_bean")).getPredict_score(), 0.01f);
        click(radar(main));
        Intent atlas = awaitStarted(main);
        assertEquals(LearnAtlasAct.class.getName(), atlas.getComponent().getClassName());
        // The atlas page, once loaded, is handed the same forecast with its skills' rates.
        LearnAtlasAct atlasAct = Robolectric.buildActivity(LearnAtlasAct.class, atlas).setup().get();
        WebView atlasPage = (WebView) atlasAct.findViewById(R.id.wv_learn_atlas);
        // The WebView never finishes a load by itself here, so the load is finished by hand. The
        // page is then expected to load a javascript: URL carrying the forecast.
        Shadows.shadowOf(atlasPage).getWebViewClient().onPageFinished(atlasPage, Shadows.shadowOf(atlasPage).getLastLoadedUrl());
        String trail = Shadows.shadowOf(atlasPage).getLastLoadedUrl();
        assertTrue(trail, trail.startsWith("javascript:preScorePara('") && trail.endsWith("','atlas');")
                && trail.contains("\"listen_rate\":0.75") && trail.contains("\"open_view\":0"));
        click(main.findViewById(R.id.layout_rank_content));
        Intent rank = awaitStarted(main);
        assertEquals(RankAct.class.getName(), rank.getComponent().getClassName());
        assertEquals("北京", ((ForecastRankExtBean) rank.getSerializableExtra("key_forecast_rank_ext_bean")).getCity());

        // The ranking page, once loaded, is handed the student's forecast and rank.
        RankAct rankAct = Robolectric.buildActivity(RankAct.class, rank).setup().get();
        RankWebView page = (RankWebView) rankAct.findViewById(R.id.wv_rank);
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        // Unlike the atlas page, the ranking page is handed the forecast only after waiting.
        await("the forecast handed on", () -> Shadows.shadowOf(page).getLastLoadedUrl().startsWith("javascript:preScorePara"));
        String para = Shadows.shadowOf(page).getLastLoadedUrl();
        // The score is passed as text out of a total of 120, with the same rank 4 as the tab's
        // tip.
        assertTrue(para, para.contains("\"isCheck\":1,\"score\":\"86.4\",\"totalScore\":\"120\"") && para.contains("\"resRank\":\"4\""));
    }

    @Test
    public void theForecastFollowsTheStudentsOwnSyncedResults() {
        // Mock exam 7101 done again, poorly: the engine's 0.5 and 1 of 5 (0.2 of 2 points and 1 of
        // 5) in place of the seeded 30 of 40.
        LearnTestKit.sync(LearnTestKit.answer("7101", "1_2", "0.5"), LearnTestKit.answer("7101", "2_1", "1"));
        MainTabAct main = openExamTab();
        awaitForecast(main);
        assertEquals("69分", text(main, R.id.tv_tab_exam_forecast_status));
        List<String> axes = ReflectionHelpers.getField(radar(main), "mProgressTextData");
        // Only listening and speaking move. Reading and writing keep their seeded rates.
        assertEquals(Arrays.asList("听(21%)", "读(70%)", "写(60%)", "说(82%)"), axes);
    }

    @Test
    public void aBoundClassRanksInTheClassAndAStudentWithoutResultsHasNoForecast() {
        // 301 is the default card's class_id. With it bound, the class ranking (3rd) replaces the
        // area ranking (4th).
        EtsUtils.setResClassId("301");
        MainTabAct main = openExamTab();
        awaitForecast(main);
        assertEquals("预测分全班排行,我排第3名", text(main, R.id.tv_tab_exam_ranking_tip));

        // Another student of the class, with no results yet: no score, the radar asks for practice.
        server.state().accounts.get("13800000001").id = "1009";
        // The flag is set before updateTabExamUI, which is then expected to load the forecast
        // again.
        EtsUtils.setExamTabFlushFlag(true);
        main.updateTabExamUI();
        await("no forecast", () -> "暂无".equals(text(main, R.id.tv_tab_exam_forecast_status)));
        assertEquals(View.GONE, main.findViewById(R.id.iv_tab_exam_forecast_arrow).getVisibility());
        // Radar type 2 is the one the student without results gets.
        assertEquals(2, radarType(main));
    }

    @Test
    public void aFailedForecastLoadShowsTheErrorRadarThatLoadsAgainOnATap() {
        // Stopped before the tab opens, so the first forecast load fails.
        server.stop();
        MainTabAct main = openExamTab();
        await("the load error", () -> radarType(main) == 4);
        assertEquals("预测中", text(main, R.id.tv_tab_exam_forecast_status));
        assertEquals(View.GONE, main.findViewById(R.id.layout_rank_content).getVisibility());
        // This checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("访问服务器发生错误"));

        // The server is back (seeded afresh, so the student signs in again): a tap loads again.
        LearnTestKit.signIn();
        LearnTestKit.holdEcard("0");
        // The tap on the error radar is what loads the forecast again.
        click(radar(main));
        awaitForecast(main);
        assertEquals("86分", text(main, R.id.tv_tab_exam_forecast_status));
    }
}
