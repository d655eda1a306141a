package com.zaltator.secondary.ui.learn.booksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.resource.SetMockBean;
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
import java.io.Serializable;
import java.time.Duration;
import java.util.List;

/** The units of the book sync course page: a row for each set; a tap downloads the set and opens its practice. */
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

    @Test
    public void aTappedUnitIsDownloadedAndOpensItsPractice() {
        List<SetMockBean> sets = BookSyncTestKit.sets();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSyncSelectUnitAct.class);
        intent.putExtra("key_set_mock_bean_list", (Serializable) sets);
        BookSyncSelectUnitAct screen = BookSyncTestKit.onTop(Robolectric.buildActivity(BookSyncSelectUnitAct.class, intent).setup().get());
        assertEquals("Unit 1", ((TextView) screen.findViewById(R.id.tv_topbar_title)).getText().toString());
        ListView list = screen.findViewById(R.id.lv_content);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Unit 1 单词", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("未练习", ((TextView) row.findViewById(R.id.tv_no_exciese)).getText().toString());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        row.performClick();
        Intent[] started = new Intent[1];
        BookSyncTestKit.await("the practice opened", () -> (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(BookSyncAct.class.getName(), started[0].getComponent().getClassName());
        SetMockBean set = (SetMockBean) started[0].getSerializableExtra("key_set_mock_bean");
        assertEquals("6001", set.getId());
        assertTrue(new File(EtsUtils.getUnZipFilePath(set.getFileName()), "paper.res").exists());
    }
}
