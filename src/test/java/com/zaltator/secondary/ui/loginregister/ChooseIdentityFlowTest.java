/*
 * Logs a seeded account in by issuing a token on StandInServer and placing it in the static
 * EtsApplication.userLoginInfo. The test then walks the card screen, the identity screen and the
 * goal screen, building each from the intent the previous one recorded. Assertions cover the
 * toasts for missing choices, the ids passed between screens, the whole chain finishing once the
 * main screen starts, and the choices stored on the server's account. EtsUtils.getStartIntent is
 * checked before and after the flow to show that the saved choice changes the entry screen.
 */
package com.zaltator.secondary.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltator.secondary.R;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.ui.ecard.EcardCustomResAct;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Account;
import standin.StandInServer;

/**
 * A new student chooses the grade over a card, then the school stage and grade, then the exam
 * region, through the real screens against the server stand-in, and reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseIdentityFlowTest {

    /**
     * The server's own account object, read after the flow to see what the server stored.
     */
    private Account account;

    @Before
    public void logIn() {
        StandInServer server = StandInServer.start();
        // Resets the server before the account and token are taken, so the test starts from the
        // seeded state.
        server.reset();
        account = server.state().accounts.get("13800000001");
        String token = server.state().newToken(account);
        // userLoginInfo is a static field, built here from JSON that carries only the token and
        // phone.
        EtsApplication.userLoginInfo = new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"phone\":\"13800000001\"}", UserLoginRespone.class);
    }

    private static void clickCell(GridView grid, int position) {
        // Clicks the tv_grade_name view of a freshly inflated cell, not an item of the GridView
        // itself.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_grade_name).performClick();
    }

    /** A second tap on a button within half a second is dropped (OnViolentClickListener). */
    private static void passClickGuard() {
        // idleFor moves the looper clock one second ahead without real waiting, which is more than
        // the half-second guard.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the activity starts another one, for at most a minute. */
    private static Intent awaitStarted(Activity activity) {
        // The limit is wall-clock time. idle() runs the queued tasks without moving the looper
        // clock, and the sleep gives work off the main thread time to finish. On timeout this
        // returns null instead of failing, and the caller asserts non-null.
        long end = System.currentTimeMillis() + 60000;
        Intent started;
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps going until an intent appears or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        return started;
    }

    @Test
    public void choosingAnIdentityAndAGoalReachesTheMainScreen() {
        assertEquals(ChooseIdentityAct.class.getName(),
                EtsUtils.getStartIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());
        // A new student comes from the choice of a card or the grade, which the choice closes.
        EcardCustomResAct custom = Robolectric.buildActivity(EcardCustomResAct.class).setup().get();
        custom.findViewById(R.id.layout_recommend_res).performClick();
        Intent identityIntent = Shadows.shadowOf(custom).getNextStartedActivity();
        assertEquals(ChooseIdentityAct.class.getName(), identityIntent.getComponent().getClassName());
        // Built from the recorded intent, so any extras the card screen set reach the identity
        // screen.
        ChooseIdentityAct identity = Robolectric.buildActivity(ChooseIdentityAct.class, identityIntent).setup().get();
        GridView stages = (GridView) identity.findViewById(R.id.gv_identity_school_year);
        GridView grades = (GridView) identity.findViewById(R.id.gv_identity_grade);
        assertEquals(2, stages.getAdapter().getCount());

        clickCell(stages, 1);
        // Stage 1 is chosen and then stage 0, so the grade list reflects the last choice.
        clickCell(stages, 0);
        assertEquals("初一", ((TextView) grades.getAdapter().getView(0, null, grades)
                .findViewById(R.id.tv_grade_name)).getText().toString());
        // Next is tapped before any grade is chosen: a toast appears and no screen starts.
        identity.findViewById(R.id.btn_identity_next).performClick();
        assertEquals(identity.getString(R.string.str_choose_identity_no_grade), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(identity).getNextStartedActivity());

        clickCell(grades, 0);
        // Without moving past the guard, this second tap on next would be dropped.
        passClickGuard();
        identity.findViewById(R.id.btn_identity_next).performClick();
        Intent goalIntent = Shadows.shadowOf(identity).getNextStartedActivity();
        assertEquals(ChooseGoalAct.class.getName(), goalIntent.getComponent().getClassName());
        // The school and grade ids travel to the goal screen as extras.
        assertEquals("263833", goalIntent.getStringExtra("key_userinfo_school_id_key"));
        assertEquals("263835", goalIntent.getStringExtra("key_userinfo_grade_id_key"));

        ChooseGoalAct goal = Robolectric.buildActivity(ChooseGoalAct.class, goalIntent).setup().get();
        assertEquals("初中 初一", ((TextView) goal.findViewById(R.id.tv_goal_identity)).getText().toString());
        goal.findViewById(R.id.btn_goal_finish).performClick();
        // Finishing without a region shows the hint and saves nothing.
        assertEquals(goal.getString(R.string.str_choose_goal_address_hint), ShadowToast.getTextOfLatestToast());

        goal.findViewById(R.id.layout_goal_address).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        // The address dialog is confirmed with the selection it opens with.
        address.findViewById(R.id.btn_ok).performClick();
        assertEquals("北京市 东城区", ((TextView) goal.findViewById(R.id.tv_goal_address)).getText().toString());
        passClickGuard();
        goal.findViewById(R.id.btn_goal_finish).performClick();

        // Saving the choice goes to the server, so this waits rather than reading the next intent
        // at once.
        Intent mainIntent = awaitStarted(goal);
        assertNotNull("the main screen is started once the choice is saved", mainIntent);
        assertEquals(MainTabAct.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(goal.isFinishing());
        // Finishing the goal screen also closes the two earlier screens, which are still alive in
        // this test.
        assertTrue("the identity screen closes on ChooseIdentityFinishedEvent", identity.isFinishing());
        assertTrue("so does the choice of a card or the grade", custom.isFinishing());

        // The server account now holds the chosen stage, grade, province and city ids.
        assertEquals("263833", account.school_year_id);
        assertEquals("263835", account.grade_id);
        assertEquals("110000", account.province_id);
        assertEquals("110101", account.city_id);
        assertEquals(MainTabAct.class.getName(),
                EtsUtils.getStartIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());

        MainTabAct main = Robolectric.buildActivity(MainTabAct.class, mainIntent).setup().get();
        // With the choice saved, the main screen stays open.
        assertFalse(main.isFinishing());
    }
}
