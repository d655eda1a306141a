/*
 * Opens the main screen against seeded server data and reads the three homework pages of its task
 * tab, or the join-a-class view when the student has no class. The server handle lets a test
 * change the signed-in account's class before the screen is built, and that class decides what the
 * tab loads. Pages are found in the ViewPager by their tag. Each page is polled until the expected
 * adapter appears, because the homework arrives only after loading.
 */
package com.zaltator.secondary.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.Empty2TaskAdapter;
import com.zaltator.secondary.adapter.EmptyTaskAdapter;
import com.zaltator.secondary.adapter.TabTaskAdapter;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.secondary.ui.learn.work.TaskTestKit;
import com.zaltator.secondary.ui.learn.work.WorkDetailAct;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInServer;

/** The task tab of the main screen against the stand-in: the class's homework, or joining a class. */
@RunWith(RobolectricTestRunner.class)
public class TabTaskFrgTest {
    /**
     * Kept so that a test can edit the seeded account before MainTabAct is built.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TaskTestKit.setUp();
    }

    /** The list of a page (0 to do, 1 finished, 2 expired). */
    private static ListAdapter adapter(Activity activity, int position) {
        // Pages are matched on their tag, which holds the page position, not on child index,
        // because a ViewPager's children need not be in page order. Null means no child yet
        // carries that position.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tvp_task_content);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) page.getTag() == position) {
                return ((ListView) page.findViewById(R.id.lv_work)).getAdapter();
            }
        }
        return null;
    }

    /** The list of a page once it shows homework. */
    private static TabTaskAdapter page(Activity activity, int position) {
        // Null while the page still holds another adapter, such as an empty-page one, so the await
        // keeps polling.
        ListAdapter adapter = adapter(activity, position);
        return adapter instanceof TabTaskAdapter ? (TabTaskAdapter) adapter : null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheClassHomeworkByStatusAndOpensOne() {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // All three pages must have their homework adapters before any count is read.
        TaskTestKit.await("the homework of each status",
                () -> page(main, 0) != null && page(main, 1) != null && page(main, 2) != null);
        TabTaskAdapter toDo = page(main, 0);
        // There are four to-do items, and the same number, 4, shows as the tab's message count.
        assertEquals(4, toDo.getCount());
        // To do by the nearest deadline; handed in shows the score, expired the completion.
        assertEquals("Unit 1 单词跟读", text(toDo.getView(0, null, null), R.id.tv_tab_task_title));
        // getView with no recycled view and no parent inflates a fresh row on each call.
        View composition = toDo.getView(1, null, null);
        assertEquals("我最喜欢的季节", text(composition, R.id.tv_tab_task_title));
        assertEquals("完成度 : 100%,未交卷", text(composition, R.id.tv_tab_task_complete));
        assertEquals("4", text(main.getWindow().getDecorView(), R.id.tv_tab_task_msg_num));
        assertEquals("86/100分", text(page(main, 1).getView(0, null, null), R.id.tv_tab_task_score));
        assertEquals("完成度 : 40%", text(page(main, 2).getView(0, null, null), R.id.tv_tab_task_complete));

        composition.findViewById(R.id.layout_work).performClick();
        // The tap starts the screen directly, so the intent is read without waiting.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WorkDetailAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("5001", ((HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean")).getId());
    }

    @Test
    public void classWithoutHomeworkShowsTheEmptyPages() {
        // Class 302 has no homework, so the to-do page gets one empty adapter and the other two
        // pages get a second kind.
        server.state().accounts.get("13800000001").class_id = "302";
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        TaskTestKit.await("the empty pages", () -> adapter(main, 0) instanceof EmptyTaskAdapter
                && adapter(main, 1) instanceof Empty2TaskAdapter && adapter(main, 2) instanceof Empty2TaskAdapter);
    }

    @Test
    public void studentWithoutAClassIsLedToJoinOne() {
        // An empty class id leads to the join-a-class view in place of the pager.
        server.state().accounts.get("13800000001").class_id = "";
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        TaskTestKit.await("the join-a-class view",
                () -> main.findViewById(R.id.layout_tab_task_addclass).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tvp_task_content).getVisibility());
        assertFalse(EtsUtils.getIsAddTeacher("9001"));

        main.findViewById(R.id.tv_tab_task_addclass).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AddClassSearchTeacherAct.class.getName(), intent.getComponent().getClassName());
        // The join screen is handed resource 1 for binding a teacher.
        assertEquals(1, intent.getIntExtra("key_add_teacher_bind_resid", 0));
    }
}
