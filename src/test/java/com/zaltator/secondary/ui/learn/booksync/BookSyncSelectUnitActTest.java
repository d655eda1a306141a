/*
 * Walks the book sync path from the course page. The page is opened for course type and column 5
 * and its grid is awaited. A tap on the first unit starts the unit list, and a tap on that list's
 * first row must download set 6001 and start its practice. That practice gets the set whose
 * paper.res now sits unzipped.
 */
package com.zaltator.secondary.ui.learn.booksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/**
 * The units of the book sync course page: a tapped unit opens its list of sets; a tapped set is
 * downloaded and opens its practice.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSyncSelectUnitActTest {

    @Before
    public void setUp() {
        BookSyncTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookSyncTestKit.tearDown();
    }

    /** The grid of the course page, once it shows the units. */
    private static GridView units(CourseActivity page) {
        // Polls the page's window for a GridView that has child views, keeping the last such grid
        // found; the wait fails if none has any within BookSyncTestKit.await's minute.
        GridView[] grid = new GridView[1];
        BookSyncTestKit.await("the units shown", () -> {
            for (GridView view : LearnTestKit.views(page.getWindow().getDecorView(), GridView.class)) {
                if (view.getChildCount() > 0) {
                    grid[0] = view;
                }
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    @Test
    public void aUnitOfTheCoursePageIsDownloadedAndOpensItsPractice() {
        // Column 5 matches the first column of the sets BookSyncTestKit.sets() picks for resource
        // 1.
        Intent course = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("course_type", "5").putExtra("course_name", "课本同步").putExtra("course_column_id", "5");
        CourseActivity page = Robolectric.buildActivity(CourseActivity.class, course).setup().get();
        GridView grid = units(page);
        // Each tap is made only after pastTapGuard, before the grid cell here and again before the
        // row.
        LearnTestKit.pastTapGuard();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = LearnTestKit.awaitStarted(page);
        assertEquals(BookSyncSelectUnitAct.class.getName(), intent.getComponent().getClassName());

        // The unit list is built from the intent the page started and put on top of the task.
        BookSyncSelectUnitAct screen = BookSyncTestKit.onTop(Robolectric.buildActivity(BookSyncSelectUnitAct.class, intent).setup().get());
        assertEquals("Unit 1", ((TextView) screen.findViewById(R.id.tv_topbar_title)).getText().toString());
        ListView list = screen.findViewById(R.id.lv_content);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Unit 1 单词", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("未练习", ((TextView) row.findViewById(R.id.tv_no_exciese)).getText().toString());

        LearnTestKit.pastTapGuard();
        row.performClick();
        Intent[] started = new Intent[1];
        // The condition ends the wait on its first hit, so the intent it took off the queue stays
        // in the array.
        BookSyncTestKit.await("the practice opened", () -> (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(BookSyncAct.class.getName(), started[0].getComponent().getClassName());
        SetMockBean set = (SetMockBean) started[0].getSerializableExtra("key_set_mock_bean");
        assertEquals("6001", set.getId());
        assertTrue(new File(EtsUtils.getUnZipFilePath(set.getFileName()), "paper.res").exists());
    }
}
