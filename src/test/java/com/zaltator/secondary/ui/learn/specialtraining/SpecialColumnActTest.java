/*
 * Checks that the special-column screen lists the columns of the module the home hands it and
 * starts the course screen for a tapped column. The student is signed in with an e-card before the
 * home is loaded. The module from that load goes into the intent, and the screen is built from it.
 * The list is awaited, and the tap goes through the tap guard before the started intent is checked
 * for the column's type, id and name.
 */
package com.zaltator.secondary.ui.learn.specialtraining;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.awaitStarted;
import static com.zaltator.secondary.ui.learn.page.LearnTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The special columns that the learn home's "more" opens, with the module the home hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialColumnActTest {

    @Test
    public void aSpecialModuleListsItsColumnsAndOpensTheirCourse() {
        // Sign-in and the e-card come before loadHome, so the module handed on is the one this
        // student's home returns.
        LearnTestKit.signIn();
        LearnTestKit.holdEcard("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialColumnAct.class)
                .putExtra("key_learn_special_data", LearnTestKit.loadHome().getLsModule());
        SpecialColumnAct activity = Robolectric.buildActivity(SpecialColumnAct.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_special_column);
        // The rows appear only after the screen's data arrives, so await runs the main looper
        // until four rows are laid out; texts(list) below reads those rows.
        await("the columns listed", () -> list.getChildCount() == 4);
        assertEquals("听说专项", ((TextView) activity.findViewById(R.id.tv_topbar_title)).getText().toString());
        assertTrue(texts(list).containsAll(Arrays.asList("听后选择", "完成: 0/2", "朗读短文", "听后回答")));

        // Without this step, the item click could fall inside the screen's guard against repeated
        // taps and start nothing.
        LearnTestKit.pastTapGuard();
        // Position 1 is the second row; its intent must carry column 302 and the row name checked
        // in the list texts above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // awaitStarted gives back the intent the tap started, and the next three checks read its
        // extras.
        Intent started = awaitStarted(activity);
        assertEquals(CourseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("course_type"));
        assertEquals("302", started.getStringExtra("course_column_id"));
        assertEquals("朗读短文", started.getStringExtra("course_name"));
    }
}
