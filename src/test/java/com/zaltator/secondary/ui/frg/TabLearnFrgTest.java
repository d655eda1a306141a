/*
 * Drives MainTabAct opened on its learn tab under Robolectric, with LearnTestKit signing in,
 * setting the held e-cards and loading the home, and StandInServer answering and recording the
 * app's requests. Each test starts the activity through openLearnTab, reaches the TabLearnFrg by
 * its fragment tag, and finds views by id or by exact text. Each tap that opens a screen is
 * followed by one awaitStarted, which yields the intent the activity started for that tap. Dialogs
 * are read through ShadowDialog, and any left showing are closed after every test.
 */
package com.zaltator.secondary.ui.frg;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.awaitStarted;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.click;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.texts;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.ui.banner.BannerAct;
import com.zaltator.secondary.ui.ecard.EcardListAct;
import com.zaltator.secondary.ui.ecard.EcardRecommendAct;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.phonogram.PhonogramMapAct;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.learn.specialtraining.SpecialColumnAct;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.ui.mistake.MistakeBookAct;
import com.zaltator.secondary.ui.msg.MessageCenterAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The learn tab of the main screen: its e-card check, the home of the resource and the screens
 * that the home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TabLearnFrgTest {

    @After
    public void tearDown() {
        // Closes each dialog that a test left showing, including those that a failing assertion
        // left open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    private static MainTabAct openLearnTab() {
        // The extra set to true makes the main screen open on its learn tab instead of its first
        // tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabAct.class)
                .putExtra("key_go_tab_learn", true);
        // setup() takes the activity through create, start and resume, so the tab's own load has
        // begun by the time it returns.
        return Robolectric.buildActivity(MainTabAct.class, intent).setup().get();
    }

    /**
     * The tab's own load stops at the check (the stand-in's card list is empty); past it, with the
     * card of the given type, the tab draws the home that it keeps.
     */
    private static MainTabAct openHomePastTheCheck(String currentType) {
        // The order matters: the card and the kept home must be in place before the activity is
        // built, because updateUIData below draws from what loadHome kept, not from a new request.
        LearnTestKit.signIn();
        LearnTestKit.holdEcard(currentType);
        EtsUtils.setMistakeSupport(true);
        LearnTestKit.loadHome();
        MainTabAct activity = openLearnTab();
        // Takes the e-card recommendation that the tab's own load starts on the empty card list,
        // so the next awaitStarted in a test yields only a screen opened by its own tap.
        awaitStarted(activity);
        learnTab(activity).updateUIData();
        return activity;
    }

    private static TabLearnFrg learnTab(MainTabAct activity) {
        // The tab is a platform fragment found by the tag "main_tab_1"; the cast fails with a
        // ClassCastException if another fragment holds that tag.
        return (TabLearnFrg) activity.getFragmentManager().findFragmentByTag("main_tab_1");
    }

    /**
     * Returns the first TextView under root whose whole text equals the given text; partial
     * matches do not count.
     */
    private static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        // Throwing AssertionError, not returning null, makes a missing label fail the test with
        // the text that was looked for.
        throw new AssertionError("no text " + text);
    }

    @Test
    public void withoutAnEcardTheHomeIsNotShown() {
        LearnTestKit.signIn();
        MainTabAct activity = openLearnTab();

        // The student's card list is empty: the load stops there and recommends getting a card.
        assertEquals(EcardRecommendAct.class.getName(), awaitStarted(activity).getComponent().getClassName());
        View tab = learnTab(activity).getView();
        // The load-fail layout is shown in place of the home, and the module lists stay empty
        // because no home data was drawn.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_duck_load_fail).getVisibility());
        assertTrue(texts(tab.findViewById(R.id.llm_module)).isEmpty());
        assertTrue(texts(tab.findViewById(R.id.lhm_module)).isEmpty());
    }

    @Test
    public void theHomeShowsTheResourcesModulesAndOpensThem() {
        File cover = new File(EtsUtils.getImageDirPath(), "banner.png");
        // Deleting the cached cover first means the later wait can only pass if this test's banner
        // load fetches the image again.
        cover.delete();
        // Card type "0" gives a home with no status line, as the GONE check below shows.
        MainTabAct activity = openHomePastTheCheck("0");

        View home = learnTab(activity).getView();
        assertEquals("七年级英语", ((TextView) home.findViewById(R.id.tv_tab_learn_ecard_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layout_tab_learn_ecard_status).getVisibility());
        List<String> special = texts(home.findViewById(R.id.llm_module));
        // The list itself is the assertion message, so a failure prints every label the module
        // actually holds.
        assertTrue(special.toString(), special.containsAll(Arrays.asList("听说专项", "更多", "听后选择", "朗读短文")));
        assertTrue(texts(home.findViewById(R.id.lrm_module)).contains("书面表达"));
        assertTrue(texts(home.findViewById(R.id.lhm_module)).contains("听力理解"));

        ImageView[] banner = new ImageView[1];
        // The banner's views are searched again on each check because the banner may fill in after
        // the home is drawn.
        await("the banner", () -> {
            for (ImageView view : views(home.findViewById(R.id.lbv_banner), ImageView.class)) {
                // Only an ImageView with a click listener counts as the banner page; if several
                // have one, the last found is kept.
                banner[0] = view.hasOnClickListeners() ? view : banner[0];
            }
            return banner[0] != null;
        });
        // Its cover, the stand-in's image, is fetched for the banner to show.
        await("the banner's cover", () -> cover.isFile() && BitmapFactory.decodeFile(cover.getPath()) != null);
        // 96 is the width of the image that StandInServer serves, so a decoded width of 96 shows
        // the file was written whole.
        assertEquals(96, BitmapFactory.decodeFile(cover.getPath()).getWidth());
        click(banner[0]);
        Intent page = awaitStarted(activity);
        assertEquals(BannerAct.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/files/learn/banner.html"));

        // The first practice asks for the shared material package, then opens what was tapped.
        click(text(home.findViewById(R.id.llm_module), "更多"));
        // The first practice raises a dialog about the shared material package before anything
        // opens; btn_ok accepts it.
        await("the material prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Intent more = awaitStarted(activity);
        assertEquals(SpecialColumnAct.class.getName(), more.getComponent().getClassName());
        List<?> columns = (List<?>) more.getSerializableExtra("key_learn_special_data");
        // The more screen receives the whole special column list, four columns, as a serialized
        // extra.
        assertEquals(4, columns.size());
        // After the prompt is accepted, checkFileList reports the shared material package as
        // present.
        assertTrue(DownloadCommonUtils.getInstance().checkFileList());
        // The tap is reported with the device's model and its identity, each in its own field.
        JsonObject[] report = new JsonObject[1];
        await("the tap reported", () -> {
            // Every report recorded by the server is scanned and the body of the last one sent to
            // "log-collector/report" is kept.
            for (JsonObject sent : StandInServer.start().state().reports) {
                report[0] = "log-collector/report".equals(sent.get("path").getAsString()) ? sent.getAsJsonObject("body") : report[0];
            }
            return report[0] != null;
        });
        assertEquals(Build.MODEL, report[0].get("model").getAsString());
        // The identity field carries the device id prefixed with "id", separate from the model
        // field.
        assertEquals("id" + DisplayUtils.getDeviceId(), report[0].get("equipmentIdentity").getAsString());

        // The click listener is on the label's parent cell, not on the TextView itself.
        click((View) text(home.findViewById(R.id.llm_module), "听后选择").getParent());
        Intent course = awaitStarted(activity);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("3", course.getStringExtra("course_type"));
        assertEquals("301", course.getStringExtra("course_column_id"));
        // The first column in the list handed to the more screen is the one opened here, "听后选择".
        assertEquals("听后选择", ((LearnModuleBean) columns.get(0)).getColumn_name());
    }

    /**
     * Checks the status line's visibility and text, taps its icon and checks that the dialog shown
     * is titled with the given string resource.
     */
    private static void assertStatusLine(MainTabAct activity, String line, int prompt) {
        View tab = learnTab(activity).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_tab_learn_ecard_status).getVisibility());
        assertEquals(line, ((TextView) tab.findViewById(R.id.tv_tab_learn_ecard_status)).getText().toString());
        click(tab.findViewById(R.id.iv_tab_learn_ecard_status));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(prompt), ((TextView) dialog.findViewById(R.id.tv_title_tips)).getText().toString());
        // Dismissing the dialog leaves no dialog showing before the next check taps the icon
        // again.
        dialog.dismiss();
    }

    @Test
    public void theStatusLineAsksATrialCardToUpgradeBeforeAnExpiredOneToExtend() {
        MainTabAct activity = openHomePastTheCheck("2");
        assertStatusLine(activity, "升级资源将获取所有内容", R.string.str_study_add_ecard_tips3);

        // With a type "3" card held next to type "2", the line still asks to upgrade, so the "2"
        // case takes precedence.
        LearnTestKit.holdEcard("2", "3");
        learnTab(activity).updateUIData();
        assertStatusLine(activity, "升级资源将获取所有内容", R.string.str_study_add_ecard_tips3);

        // Only once type "2" is gone, with "0" and "3" held, does the line change to asking for an
        // extension.
        LearnTestKit.holdEcard("0", "3");
        learnTab(activity).updateUIData();
        assertStatusLine(activity, "延期资源将获取所有内容", R.string.str_ecard_delay);
    }

    /** A tap on the cell of a grid that holds the text. */
    private static void tapCell(View root, String label) {
        // The label's parent is the grid cell and that cell's parent is the GridView; another
        // layout under the label breaks both casts.
        View cell = (View) text(root, label).getParent();
        GridView grid = (GridView) cell.getParent();
        // performItemClick skips the view's own click path, so the tap guard is passed by hand
        // first.
        LearnTestKit.pastTapGuard();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    @Test
    public void theTopBarAndEachModulesEntriesOpenTheirScreens() {
        MainTabAct activity = openHomePastTheCheck("0");
        View home = learnTab(activity).getView();

        click(home.findViewById(R.id.tv_tab_learn_ecard_title));
        assertEquals(EcardListAct.class.getName(), awaitStarted(activity).getComponent().getClassName());
        click(home.findViewById(R.id.layout_tab_learn_top_msg));
        assertEquals(MessageCenterAct.class.getName(), awaitStarted(activity).getComponent().getClassName());
        // The mistake entry is visible only because openHomePastTheCheck turned mistake support
        // on.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_mistake).getVisibility());
        click(home.findViewById(R.id.layout_mistake));
        assertEquals(MistakeBookAct.class.getName(), awaitStarted(activity).getComponent().getClassName());

        View recommended = home.findViewById(R.id.lrv_module);
        tapCell(recommended, "自然拼读");
        // The phonogram entry asks for the material package first, like the special practice in
        // the test above.
        await("the material prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals(PhonogramMapAct.class.getName(), awaitStarted(activity).getComponent().getClassName());
        tapCell(recommended, "课本同步");
        Intent course = awaitStarted(activity);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        // The recommended "课本同步" cell opens CourseActivity with type "5" and its own name as
        // course_name.
        assertEquals("5", course.getStringExtra("course_type"));
        assertEquals("课本同步", course.getStringExtra("course_name"));

        click((View) text(home.findViewById(R.id.lrm_module), "书面表达").getParent());
        course = awaitStarted(activity);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("8", course.getStringExtra("course_type"));
        click((View) text(home.findViewById(R.id.lhm_module), "听力理解").getParent());
        course = awaitStarted(activity);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        // The listening module's entry carries type "89" and column "501", unlike the "3" and
        // "301" of the special practice.
        assertEquals("89", course.getStringExtra("course_type"));
        assertEquals("501", course.getStringExtra("course_column_id"));
    }
}
