/*
 * Checks the book repeat unit list. It is opened with the sets the course page would hand on, and
 * its first row is read for title, type and the unpractised marker. A tap on that row must
 * download set 6101 and start the study screen with the set whose package now sits unzipped.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.EngineTestKit;
import com.zaltator.secondary.request.resource.SetMockBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.List;

/** The units of the book repeat course page: a row for each set; a tap downloads the set and opens its study. */
@RunWith(RobolectricTestRunner.class)
public class BookRepeatSelectUnitActTest {

    @Before
    public void setUp() {
        BookRepeatTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookRepeatTestKit.tearDown();
    }

    static BookRepeatSelectUnitAct open(List<SetMockBean> sets) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookRepeatSelectUnitAct.class);
        // The list goes in as a single Serializable extra under the key the screen reads; the cast
        // throws if the given list's class is not serializable.
        intent.putExtra("key_set_mock_bean_list", (Serializable) sets);
        BookRepeatSelectUnitAct screen = Robolectric.buildActivity(BookRepeatSelectUnitAct.class, intent).setup().get();
        // Marks the screen as the top activity of the device's task, so the app's foreground
        // checks pass.
        BookRepeatTestKit.onTop(screen);
        return screen;
    }

    static View row(BookRepeatSelectUnitAct screen, int position) {
        ListView list = screen.findViewById(R.id.lv_content);
        // Asks the adapter for a view of the row with no old view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedUnitIsDownloadedAndOpensItsStudy() {
        List<SetMockBean> sets = BookRepeatTestKit.sets();
        BookRepeatSelectUnitAct screen = open(sets);
        assertEquals("Unit 1", ((TextView) screen.findViewById(R.id.tv_topbar_title)).getText().toString());
        View row = row(screen, 0);
        assertEquals("Unit 1 短文复述", text(row, R.id.tv_bookrepeat_title));
        assertEquals("短文", text(row, R.id.tv_bookrepeat_type));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_bookrepeat_no_exciese).getVisibility());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        row.performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes each started intent off the queue, so the first one found
        // is kept in the array and not asked for again.
        EngineTestKit.await("the study opened", () -> started[0] != null || (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(BookRepeatStudyAct.class.getName(), started[0].getComponent().getClassName());
        SetMockBean set = (SetMockBean) started[0].getSerializableExtra("key_set_mock_bean");
        assertEquals("6101", set.getId());
        assertNotNull(new File(set.getFileName()));
        // The download leaves the package unzipped into the folder derived from the set's file
        // name, with paper.Jason in it.
        assertEquals(true, new File(com.zaltator.secondary.utils.EtsUtils.getUnZipFilePath(set.getFileName()), "paper.Jason").exists());
    }
}
