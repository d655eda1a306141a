/*
 * Drives GuidePageActivity and ResetPasswordAct under Robolectric against a freshly reset
 * StandInServer, typing into fields and clicking buttons as a user would. Local input checks fail
 * at once with a toast, while server answers arrive asynchronously and are awaited by polling the
 * main looper. Verification codes are read back from the server's state rather than received, and
 * the results are checked on both sides: the next screen and EtsApplication.userLoginInfo, and the
 * server's accounts and tokens.
 */
package com.zaltator.secondary.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.ui.ecard.EcardCustomResAct;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.StandInServer;

/**
 * The log-in, register and reset of a password, through the real screens against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterFlowTest {
    /**
     * A seeded student account; NEW_PHONE has no account when a test starts.
     */
    private static final String STUDENT_PHONE = "13800000001";
    private static final String STUDENT_PASSWORD = "abc12345";
    private static final String NEW_PHONE = "13900000002";

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Resets the server so codes, tokens and accounts do not carry over between tests.
        server.reset();
        // Statics of the app outlive a test: no signed-in user and no ticket of an earlier one.
        EtsApplication.userLoginInfo = new UserLoginRespone();
        // Clears the shared preferences, where the login ticket is kept.
        SysSharePrefUtils.clear();
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    private static void await(String what, BooleanSupplier done) {
        // Polls in real time while idle() runs queued looper tasks, and fails with the message if
        // the condition is still false after a minute.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent awaitStarted(Activity activity) {
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // the intent it returns, so the check short-circuits once one is held.
        Intent[] started = new Intent[1];
        await("an activity started", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A click after the listener's guard against repeated taps has passed. */
    private static void click(Activity activity, int id) {
        // Moves the looper clock 600 ms ahead so the listener's guard against repeated taps has
        // passed before the click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static GuidePageActivity fillLogIn(String phone, String password) {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        type(guide, R.id.et_phone, phone);
        type(guide, R.id.et_password, password);
        ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(true);
        return guide;
    }

    /** Asks for a code on the screen and reads what the stand-in sent. */
    private String sendCode(Activity activity, String phone) {
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.btn_get_auth_code);
        awaitToast(StringConstant.STR_LOGIN_HAS_BEEN_AUTHCODE);
        // Returns null if the server stored no code for that phone.
        return server.state().codes.get(phone);
    }

    @Test
    public void newUserRegistersAndReachesTheChoiceOfACardOrTheGrade() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // The guide page title may only be present after the looper has run.
        await("the first guide page", () -> guide.findViewById(R.id.tv_guide_page_title) != null);
        assertEquals(StringConstant.STR_GUIDE_PAGE_TITLE[0],
                ((TextView) guide.findViewById(R.id.tv_guide_page_title)).getText().toString());

        // Switches the form to register mode, which shows the register layout.
        click(guide, R.id.tv_switch_mode);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_register).getVisibility());
        String code = sendCode(guide, NEW_PHONE);
        type(guide, R.id.et_auth_code, code);
        type(guide, R.id.et_name, "王芳");
        type(guide, R.id.et_password, "pass1234");
        ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(true);
        click(guide, R.id.btn_submit);

        // A new account has no stage or grade yet, so registering leads to the card screen rather
        // than the main screen.
        Intent next = awaitStarted(guide);
        assertEquals(EcardCustomResAct.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals(NEW_PHONE, EtsApplication.userLoginInfo.getPhone());
        Account account = server.state().accounts.get(NEW_PHONE);
        assertEquals("王芳", account.name);
        assertEquals("pass1234", account.password);
    }

    @Test
    public void returningUserLogsInAndReachesMainTabThenGoesOnByTicket() {
        // The student chose the school stage, grade and region at an earlier log-in.
        Account student = server.state().accounts.get(STUDENT_PHONE);
        // With all four ids set, the login skips the choice screens and goes straight to
        // MainTabAct.
        student.school_year_id = "263833";
        student.grade_id = "263835";
        student.province_id = "110000";
        student.city_id = "110101";

        GuidePageActivity guide = fillLogIn(STUDENT_PHONE, STUDENT_PASSWORD);
        click(guide, R.id.btn_submit);
        assertEquals(MainTabAct.class.getName(), awaitStarted(guide).getComponent().getClassName());
        assertEquals(student.name, EtsApplication.userLoginInfo.getUserName());

        // The next start logs in by the ticket, with nothing typed.
        EtsApplication.userLoginInfo = new UserLoginRespone();
        GuidePageActivity restarted = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        assertEquals(MainTabAct.class.getName(), awaitStarted(restarted).getComponent().getClassName());
        assertEquals(STUDENT_PHONE, EtsApplication.userLoginInfo.getPhone());

        // A ticket that the server no longer knows leaves the user on the form.
        server.state().tokens.clear();
        GuidePageActivity afterLogout = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        awaitToast(StringConstant.EC_MSG_40003);
        assertNull(Shadows.shadowOf(afterLogout).getNextStartedActivity());
        assertEquals("", SysSharePrefUtils.getStrVal("key_login_ticket", ""));
    }

    @Test
    public void badInputIsRefusedWithTheAppMessages() {
        // Each submit breaks one rule: an empty phone, a five-character password, then an
        // unchecked agreement. These checks are local, so the toast is read without waiting.
        GuidePageActivity guide = fillLogIn("", STUDENT_PASSWORD);
        click(guide, R.id.btn_submit);
        assertEquals(StringConstant.STR_LOGIN_PHONE_FORMAT_ERROR, ShadowToast.getTextOfLatestToast());

        type(guide, R.id.et_phone, STUDENT_PHONE);
        type(guide, R.id.et_password, "abc12");
        click(guide, R.id.btn_submit);
        assertEquals(StringConstant.STR_LOGIN_PWD_6_2, ShadowToast.getTextOfLatestToast());

        type(guide, R.id.et_password, STUDENT_PASSWORD);
        ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(false);
        click(guide, R.id.btn_submit);
        assertEquals(StringConstant.STR_LOGIN_SELECT_PROTECT, ShadowToast.getTextOfLatestToast());

        ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(true);
        // A wrong password reaches the server, so its toast is awaited.
        type(guide, R.id.et_password, "wrong-password");
        click(guide, R.id.btn_submit);
        awaitToast("手机号或密码错误");

        click(guide, R.id.tv_switch_mode);
        String code = sendCode(guide, NEW_PHONE);
        // A three-digit code is refused locally.
        type(guide, R.id.et_auth_code, "123");
        click(guide, R.id.btn_submit);
        assertEquals(StringConstant.STR_LOGIN_AUTHCODE_4, ShadowToast.getTextOfLatestToast());
        // Picks a four-digit code that differs from the one sent, so the form accepts it and the
        // server rejects it.
        type(guide, R.id.et_auth_code, code.equals("0000") ? "0001" : "0000");
        click(guide, R.id.btn_submit);
        awaitToast(StringConstant.STR_AUTHCODE_ERROR);

        // None of the failures started a screen, signed a user in or created the new account.
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
        assertNull(EtsApplication.userLoginInfo.getToken());
        assertNull(server.state().accounts.get(NEW_PHONE));
    }

    @Test
    public void passwordIsResetAndTheNewOneLogsIn() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // The forgotten-password link starts ResetPasswordAct, which is then built from that
        // intent.
        click(guide, R.id.tv_forget_password);
        Intent resetIntent = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(ResetPasswordAct.class.getName(), resetIntent.getComponent().getClassName());

        ResetPasswordAct reset = Robolectric.buildActivity(ResetPasswordAct.class, resetIntent).setup().get();
        String code = sendCode(reset, STUDENT_PHONE);
        assertNotNull(code);
        type(reset, R.id.et_auth_code, code);
        type(reset, R.id.et_password, "newpass99");
        click(reset, R.id.btn_submit);
        // A successful reset shows its toast and closes the reset screen.
        awaitToast(StringConstant.STR_LOGIN_RESET_PWD_SUCCESS);
        assertTrue(reset.isFinishing());

        type(guide, R.id.et_phone, STUDENT_PHONE);
        type(guide, R.id.et_password, STUDENT_PASSWORD);
        ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(true);
        click(guide, R.id.btn_submit);
        // The old password is refused after the reset.
        awaitToast("手机号或密码错误");

        type(guide, R.id.et_password, "newpass99");
        click(guide, R.id.btn_submit);
        // The new password signs in and starts the next screen.
        assertNotNull(awaitStarted(guide));
        assertEquals(STUDENT_PHONE, EtsApplication.userLoginInfo.getPhone());
    }
}
