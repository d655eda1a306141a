package com.zaltator.secondary.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.ui.loginregister.UserPrivacyTipAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import standin.StandInServer;

/**
 * The splash against the server stand-in, whose config holds privacy version 1: a new version
 * opens the privacy tip, whose answer decides whether the guide page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        // Resetting the server and clearing the saved settings leaves no privacy version stored,
        // so every test starts with the tip being asked.
        StandInServer.start().reset();
        SysSharePrefUtils.clear();
    }

    /**
     * Runs the main looper, without moving the clock, until the splash starts a screen or the
     * time is up.
     */
    private static Intent awaitStarted(Activity activity, long millis) {
        // The deadline is wall-clock time. idle() runs only tasks already due, so the splash's
        // delayed step can't fire while this polls.
        long end = System.currentTimeMillis() + millis;
        Intent started;
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return started;
    }

    /** The tip opened by the splash, answered with a click on the button. */
    private static void answerTip(SplashScreenActivity splash, int button) {
        Intent tipIntent = awaitStarted(splash, 10000);
        assertEquals(UserPrivacyTipAct.class.getName(), tipIntent.getComponent().getClassName());
        UserPrivacyTipAct tip = Robolectric.buildActivity(UserPrivacyTipAct.class, tipIntent).setup().get();
        tip.findViewById(button).performClick();
        assertTrue(tip.isFinishing());
        // Robolectric doesn't hand a finished activity's result back to its caller. It is passed
        // to the splash with the tip's result code.
        Shadows.shadowOf(splash).receiveResult(tipIntent, Shadows.shadowOf(tip).getResultCode(), null);
    }

    @Test
    public void acceptedTipLeadsToTheGuideAndIsNotAskedAgain() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        answerTip(splash, R.id.btn_agree);
        assertEquals(GuidePageActivity.class.getName(), awaitStarted(splash, 10000).getComponent().getClassName());
        // Accepting stores the version from the config, "1".
        assertEquals("1", EtsUtils.getPrivacyVersion());

        // With version 1 stored, this second splash opens no tip.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The config answered, the tip stays shut; the splash goes on after its second.
        assertNull(awaitStarted(again, 1500));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(GuidePageActivity.class.getName(), awaitStarted(again, 10000).getComponent().getClassName());
    }

    @Test
    public void declinedTipClosesTheApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        answerTip(splash, R.id.btn_disagree);
        assertTrue(splash.isFinishing());
        // Three seconds of looper time, longer than the splash's wait, still start nothing once
        // the tip has been declined.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        // Declining stores no version, so the next start asks again.
        assertNull(EtsUtils.getPrivacyVersion());
    }
}
