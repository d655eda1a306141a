package com.zaltator.secondary.ui.me;

import static com.zaltator.secondary.ui.me.MeTestKit.await;
import static com.zaltator.secondary.ui.me.MeTestKit.awaitToast;
import static com.zaltator.secondary.ui.me.MeTestKit.click;
import static com.zaltator.secondary.ui.me.MeTestKit.signIn;
import static com.zaltator.secondary.ui.me.MeTestKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.ui.main.MainTabAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Account;
import standin.StandInServer;

/**
 * The me tab of the main screen: the profile it opens and the log-out from its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TabMeFlowTest {

    private StandInServer server;
    private Account student;

    @Before
    public void setUp() {
        server = MeTestKit.freshServer();
        signIn();
        student = server.state().accounts.get(MeTestKit.STUDENT_PHONE);
    }

    private static MainTabAct openMeTab(ActivityController<MainTabAct> controller) {
        // setup() runs create, start and resume; the click then switches to the me tab so that
        // tab's views are present when the caller looks them up.
        MainTabAct main = controller.setup().get();
        main.findViewById(R.id.tv_main_tab_me).performClick();
        return main;
    }

    @Test
    public void aNewNameIsSavedAndShownOnTheTab() {
        ActivityController<MainTabAct> controller = Robolectric.buildActivity(MainTabAct.class);
        MainTabAct main = openMeTab(controller);
        // Held until the end of the test, so the same label can be checked again after the pause
        // and resume.
        TextView tabName = main.findViewById(R.id.tv_me_username);
        assertEquals(student.name, tabName.getText().toString());

        // MeTestKit.click first idles the main looper 600 ms, so the listener's guard against
        // repeated taps lets this tap through.
        click(main, R.id.iv_me_edit);
        UpdateUserInfoAct profile = Robolectric.buildActivity(UpdateUserInfoAct.class,
                MeTestKit.awaitStarted(main)).setup().get();
        click(profile, R.id.layout_user_name);
        // The name screen is started for a result; this record keeps its intent so the result can
        // be routed back to the profile later.
        ShadowActivity.IntentForResult toName = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        UpdateUserNameAct nameAct = Robolectric.buildActivity(UpdateUserNameAct.class, toName.intent).setup().get();
        // An empty name must be refused with a toast and leave the screen open; only after that is
        // a real name typed.
        type(nameAct, R.id.et_username, "");
        click(nameAct, R.id.btn_save_user_name);
        awaitToast("用户名不能为空");
        assertFalse(nameAct.isFinishing());
        type(nameAct, R.id.et_username, "李华");
        click(nameAct, R.id.btn_save_user_name);
        // Checked right after the click, so saving must set the result and finish the name screen
        // within the click itself.
        assertTrue(nameAct.isFinishing());

        // The name screen's result intent is handed to the profile screen's result handling by
        // hand, which is what starts the save.
        Shadows.shadowOf(profile).receiveResult(toName.intent, Activity.RESULT_OK,
                Shadows.shadowOf(nameAct).getResultIntent());
        await("the name saved", () -> "李华".equals(student.name)
                && "李华".equals(EtsApplication.userLoginInfo.getUserName()));
        assertEquals("李华", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());

        // Pausing and resuming the main screen is what gets the tab to show the new name on the
        // label held since the start.
        controller.pause().resume();
        assertEquals("李华", tabName.getText().toString());
    }

    @Test
    public void logOutFromTheTabsSettingsEndsTheTokenAndGoesBackToTheLogIn() {
        String token = EtsApplication.userLoginInfo.getToken();
        MainTabAct main = openMeTab(Robolectric.buildActivity(MainTabAct.class));
        click(main, R.id.layout_me_setting);
        ShadowActivity.IntentForResult toSettings = Shadows.shadowOf(main).getNextStartedActivityForResult();
        PreSetupAct settings = Robolectric.buildActivity(PreSetupAct.class, toSettings.intent).setup().get();
        click(settings, R.id.layout_set_exit);
        await("the settings closed", settings::isFinishing);
        assertFalse(server.state().tokens.containsKey(token));

        // Only the settings screen's result code is passed on; no data intent goes with it.
        Shadows.shadowOf(main).receiveResult(toSettings.intent, Shadows.shadowOf(settings).getResultCode(), null);
        Intent next;
        // The main screen may have recorded other started activities first, so the queue is
        // drained until the guide page appears; if the queue runs out, next is null and the test
        // fails at the check below.
        do {
            next = Shadows.shadowOf(main).getNextStartedActivity();
        } while (next != null && !GuidePageActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
