/*
 * Drives CourseActivity under Robolectric for each course type it can be opened with, and reads
 * the cards back from the set grids' adapters and the views they draw. Each test signs in, holds
 * an e-card of type "0", and clears set_7101's unpacked files and zip flag. It then opens the page
 * with a type, name and column id and runs the main looper through LearnTestKit.await until the
 * wanted cards are drawn. Taps first pass the kit's tap guard, and after each test every dialog
 * that was shown is dismissed.
 */
package com.zaltator.secondary.ui.learn.page;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.awaitStarted;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.click;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.texts;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamSubjectListAct;
import com.zaltator.secondary.ui.learn.syncpractice.SyncPracticeSelectUnitAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.PaperUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A course page as the learn tab opens it: its columns and sets from the stand-in, the e-card's
 * lock on them, the download of a set's package, each kind of page and the column picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    /**
     * signIn runs first because it resets the server and clears shared preferences. Deleting
     * set_7101's unpacked folder and clearing its zip flag means the download test always finds
     * the set absent, with isFileExists false.
     */
    @Before
    public void setUp() {
        LearnTestKit.signIn();
        LearnTestKit.holdEcard("0");
        FileUtils.deleteFile(EtsUtils.getUnZipFilePath("set_7101"));
        EtsUtils.setZipFlagClear("set_7101");
    }

    /**
     * ShadowDialog lists every dialog that was shown, including ones the test already dismissed,
     * so none stays up after the test.
     */
    @After
    public void tearDown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /**
     * setup() runs create, start and resume, but the sets arrive later from the server, so callers
     * wait with card before reading any grid.
     */
    private static CourseActivity open(String type, String name, String columnId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("course_type", type).putExtra("course_name", name).putExtra("course_column_id", columnId);
        return Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
    }

    /** The card of a set (or of the unit that begins with it) on one of the course's pages. */
    private static View card(CourseActivity activity, String setId) {
        // A one-element array lets the await lambda hand back the found view, since a lambda may
        // capture only effectively final locals.
        View[] card = new View[1];
        await("the card of set " + setId, () -> (card[0] = findCard(activity, setId)) != null);
        return card[0];
    }

    private static View findCard(CourseActivity activity, String setId) {
        // Child i of a list shows adapter position getFirstVisiblePosition() + i, so only cards
        // that are laid out can be found. An item that is itself a List (a unit's sets) is matched
        // by its first set, which is how card(activity, "6002") finds the Unit 1 cell.
        for (AbsListView grid : views(activity.getWindow().getDecorView(), AbsListView.class)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
                SetMockBean bean = (SetMockBean) (item instanceof List ? ((List<?>) item).get(0) : item);
                if (setId.equals(bean.getId())) {
                    return grid.getChildAt(i);
                }
            }
        }
        // Null keeps card's await polling while the adapters are still empty or not yet laid out.
        return null;
    }

    /** A tap on a card: its own listener, or else the item click of its list. */
    private static void tap(View card) {
        // A second of main-looper time passes first, so a guard against repeated taps does not
        // swallow this one.
        LearnTestKit.pastTapGuard();
        // performClick returns false when the card has no listener of its own. The tap then goes
        // to the parent list's item click at the card's position, which is how the grid cells
        // open.
        if (!card.performClick()) {
            AbsListView list = (AbsListView) card.getParent();
            list.performItemClick(card, list.getPositionForView(card), 0);
        }
    }

    /**
     * Only shown TextViews are counted, in drawing order, so the list is the visible column titles
     * from first to last.
     */
    private static List<String> columns(CourseActivity activity) {
        return texts(activity.findViewById(R.id.ll_fun_title_list));
    }

    private static SetMockBean set(String id, String course) {
        // Reads the set back from EcardCacheData by its id, with 1 and the course type as the
        // other arguments. The tests use it for the set's link and file state once the page has
        // loaded it.
        return EcardCacheData.getInstance().getSetMockBeanByPaperId(id, 1, course, course);
    }

    @Test
    public void anExamCourseListsItsSetsByColumnWithTheLockedOnesLocked() {
        CourseActivity activity = open("1", "模拟考试", "1");

        View free = card(activity, "7101");
        View locked = card(activity, "7102");
        assertEquals(Arrays.asList("中考模拟", "期末模拟"), columns(activity));
        assertEquals("模拟试卷一", ((TextView) free.findViewById(R.id.tv_course_download_title)).getText().toString());
        assertEquals("未练习", ((TextView) free.findViewById(R.id.tv_course_download_status)).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.iv_course_download_lock).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.iv_course_download_icon).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_course_download_lock).getVisibility());

        // A locked set opens the e-card prompt (with the policy control on, the default: extend the
        // card) and downloads nothing.
        click(locked);
        // The prompt is matched by its string resource, and isDownloading on 7102's link shows the
        // tap started no fetch.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.str_ecard_delay),
                ((TextView) prompt.findViewById(R.id.tv_title_tips)).getText().toString());
        assertFalse(DownloadFileHelper.getInstance().isDownloading(set("7102", "1").getLink()));
    }

    @Test
    public void aFreeSetsPackageDownloadsAndUnpacksIntoAPaper() {
        CourseActivity activity = open("1", "模拟考试", "1");
        View free = card(activity, "7101");
        SetMockBean bean = set("7101", "1");
        assertFalse(bean.isFileExists());

        click(free);
        // Off Wi-Fi the package's size is confirmed first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Pressing OK on the size confirmation is what starts the download.
        click(confirm.findViewById(R.id.btn_ok));
        // All three conditions must hold (files on disk, set_7101's zip flag at 1, the bean no
        // longer downloading) so the paper read below comes from a finished unpack.
        await("the package unpacked", () -> bean.isFileExists() && EtsUtils.getZipFlag("set_7101") == 1
                && !bean.isDownloadIng());
        // card is looked up again on each poll because the grid can rebind a different view for
        // the set when it redraws.
        await("the card shows the set ready", () -> card(activity, "7101")
                .findViewById(R.id.iv_course_download_icon).getVisibility() == View.GONE);

        PaperBean paper = PaperUtils.getInstance().getLocalPaperBean(bean, null, "1");
        assertEquals("7101", paper.getmId());
        assertEquals("听后选择", paper.getmSectionBeanList().get(0).getmCaption());
        assertEquals("read_chapter", paper.getmSectionBeanList().get(1).getmCategory());
        assertEquals(2, paper.getmSectionBeanList().get(0).getmSectionItemBean().size());

        // Once there, the set opens its list of subjects.
        click(card(activity, "7101"));
        // awaitStarted takes the intent off the shadow's queue of started activities, so it is
        // read only once.
        Intent started = awaitStarted(activity);
        assertEquals(PracticeExamSubjectListAct.class.getName(), started.getComponent().getClassName());
        assertEquals("7101", ((SetMockBean) started.getSerializableExtra("key_set_mock_bean")).getId());
    }

    @Test
    public void aPackageTheServerLacksFailsOnceAndTheNextWaitingOneStillComes() {
        // The first request asks for the same link ending in _gone.zip, a file the server does not
        // serve. Both go through the helper, and the order in told shows that the failure is
        // reported before the request queued behind it completes.
        String link = set("7101", "1").getLink();
        List<String> told = new CopyOnWriteArrayList<>();
        DownloadFileHelper.getInstance().downloadFileWithoutToast(link.replace(".zip", "_gone.zip"),
                EtsUtils.getDownloadZipDirPath(), tell(told, "gone"));
        DownloadFileHelper.getInstance().downloadFileWithoutToast(link, EtsUtils.getDownloadZipDirPath(), tell(told, "set"));
        // Only the second outcome is awaited; the full-list assert then checks that the failure
        // was reported exactly once and did not stop the next download.
        await("the waiting package", () -> told.contains("set done"));
        assertEquals(Arrays.asList("gone failed", "set done"), told);
    }

    /**
     * Records each outcome as the name plus "done" or "failed". The list is a CopyOnWriteArrayList
     * because the callbacks may arrive on another thread while the test reads it. Start and
     * progress are ignored.
     */
    private static DownloadFileHelper.DownloadFileListener tell(List<String> told, String name) {
        return new DownloadFileHelper.DownloadFileListener() {
            public void onStart() {
            }

            public void onResponse(String filePath) {
                told.add(name + " done");
            }

            public void onFailure(String errorMsg) {
                told.add(name + " failed");
            }

            public void onProgress(long current, long total) {
            }
        };
    }

    @Test
    public void aPackageBeingUnpackedShowsAFullRingAndIsNotFetchedAgain() {
        CourseActivity activity = open("1", "模拟考试", "1");
        card(activity, "7101");
        // Setting set_7101's zip flag by hand puts the set in the unpacking state, and refresh
        // redraws the cards so its ring reads 100.
        EtsUtils.setZipFlag(1, "set_7101", 0);
        activity.refresh();
        await("the unpacking ring", () -> "100".equals(((TextView) card(activity, "7101")
                .findViewById(R.id.tv_course_download_prog)).getText().toString()));

        // A tap on a set being unpacked only shows the processing toast and starts no download of
        // its link.
        click(card(activity, "7101"));
        assertEquals("压缩包处理中", ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadFileHelper.getInstance().isDownloading(set("7101", "1").getLink()));
    }

    @Test
    public void aSyncCourseGroupsItsSetsByUnitAndOpensOnlyTheFreeOnes() {
        // Current type "2" is a trial card, so the locked unit's prompt is the upgrade text rather
        // than the extend text the exam course shows.
        LearnTestKit.holdEcard("2");
        CourseActivity activity = open("4", "同步练习", "4");

        // These cards are whole units: each grid item is a list of sets, found through its first
        // set, 6002 for Unit 1 and 6003 for the unit after it.
        View unit1 = card(activity, "6002");
        View unit2 = card(activity, "6003");
        assertEquals(Arrays.asList("七年级上册", "七年级下册"), columns(activity));
        assertEquals("Unit 1", ((TextView) unit1.findViewById(R.id.tv_course_grid_title)).getText().toString());
        assertEquals("86分", ((TextView) unit1.findViewById(R.id.tv_course_grid_score)).getText().toString());
        assertEquals(View.GONE, unit1.findViewById(R.id.iv_course_grid_lock).getVisibility());
        assertEquals(View.VISIBLE, unit2.findViewById(R.id.iv_course_grid_lock).getVisibility());

        // With a trial e-card a locked unit asks to upgrade it.
        tap(unit2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_study_add_ecard_tips3),
                ((TextView) prompt.findViewById(R.id.tv_title_tips)).getText().toString());
        prompt.dismiss();

        tap(unit1);
        Intent started = awaitStarted(activity);
        assertEquals(SyncPracticeSelectUnitAct.class.getName(), started.getComponent().getClassName());
        // A unit opens with its whole list of sets, and the first of them is the set its card was
        // found by.
        List<?> sets = (List<?>) started.getSerializableExtra("key_set_mock_bean_list");
        assertEquals("6002", ((SetMockBean) sets.get(0)).getId());
    }

    @Test
    public void eachKindOfPageListsItsSetsAndOpensAFreeOneOrPromptsForALockedOne() {
        // Each row holds the course type, the column id, the set whose card is tapped, and the
        // activity that must open. Null means the set is locked under card type "0", so the extend
        // prompt is expected instead.
        String[][] pages = {
                {"3", "301", "3012", null},
                {"9", "9", "6101", "com.zaltator.secondary.ui.learn.bookrepeat.BookRepeatSelectUnitAct"},
                {"8", "8", "7001", "com.zaltator.secondary.ui.learn.composition.CompositionAct"},
                {"10", "10", "6201", "com.zaltator.secondary.ui.learn.readwrite.RwSyncDetailAct"},
                {"12", "12", "6301", null}};
        for (String[] page : pages) {
            CourseActivity activity = open(page[0], "", page[1]);
            tap(card(activity, page[2]));
            if (page[3] == null) {
                // page[0] is the assertion message, so a failure names the course type that broke.
                assertEquals(page[0], activity.getString(R.string.str_ecard_delay),
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_tips)).getText().toString());
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                Intent started = awaitStarted(activity);
                assertEquals(page[3], started.getComponent().getClassName());
                // Some pages receive a single set and others a list. The tapped set is either the
                // single extra or the first of the list.
                Object set = started.hasExtra("key_set_mock_bean") ? started.getSerializableExtra("key_set_mock_bean")
                        : ((List<?>) started.getSerializableExtra("key_set_mock_bean_list")).get(0);
                assertEquals(page[2], ((SetMockBean) set).getId());
            }
            activity.finish();
        }
    }

    @Test
    public void theColumnPickerTurnsToTheColumnAndTheCourseReopensThere() {
        CourseActivity activity = open("1", "模拟考试", "1");
        card(activity, "7101");
        // The unfold control shows the column picker as a PopupWindow, which Robolectric records
        // as the application's latest popup.
        click(activity.findViewById(R.id.ll_navi_unfold));
        PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        Button[] later = new Button[1];
        // The picker's buttons may be filled after it shows, so the search is polled. If several
        // buttons have that title, the last one in drawing order is kept.
        await("the picker's columns", () -> {
            for (Button button : views(picker.getContentView(), Button.class)) {
                later[0] = "期末模拟".equals(button.getText().toString()) ? button : later[0];
            }
            return later[0] != null;
        });
        click(later[0]);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Index 1 is the second column, the one whose button was pressed.
        assertEquals(1, pager.getCurrentItem());
        activity.finish();

        // A fresh page opened with the same extras is checked for the same pager index, so the
        // chosen column persists across openings. Waiting for set 7103's card first lets the page
        // load before the pager is read.
        CourseActivity again = open("1", "模拟考试", "1");
        card(again, "7103");
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
