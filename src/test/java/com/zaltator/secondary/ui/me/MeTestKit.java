package com.zaltator.secondary.ui.me;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.UserLoginRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the me tab's tests share: a fresh stand-in, the student's log-in, waits and clicks. */
final class MeTestKit {
    static final String STUDENT_PHONE = "13800000001";
    static final String STUDENT_PASSWORD = "abc12345";

    private MeTestKit() {
    }

    /** The stand-in as seeded, nobody signed in and no settings kept. */
    static StandInServer freshServer() {
        StandInServer server = StandInServer.start();
        server.reset();
        // Statics of the app and the saved settings outlive a test, so both are reset here.
        EtsApplication.userLoginInfo = new UserLoginRespone();
        SysSharePrefUtils.clear();
        return server;
    }

    /** Logs the seeded student in as the log-in screen does, from this device. */
    static void signIn() {
        // The log-in goes through the app's own request, so the token is one the server issued for
        // this device.
        UserLoginRequest request = new UserLoginRequest(RuntimeEnvironment.getApplication());
        request.setPhone(STUDENT_PHONE);
        request.setPassword(STUDENT_PASSWORD);
        request.setUiDataListener(new UIDataListener<UserLoginRespone>() {
            @Override
            public void onSuccess(UserLoginRespone data) {
                EtsApplication.userLoginInfo = data;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
        // A new UserLoginRespone has no token, so a non-null token means onSuccess has replaced
        // it.
        await("the student signed in", () -> EtsApplication.userLoginInfo.getToken() != null);
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Unlike a plain idle(), each round also moves the looper clock by 50 ms, so delayed
            // tasks fall due while waiting.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent awaitStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns. The array keeps the first one
        // across polls of the lambda.
        Intent[] started = new Intent[1];
        await("an activity started", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A click after the listener's guard against repeated taps has passed. */
    static void click(Activity activity, int id) {
        // 600 ms of looper time passes the half-second guard against repeated taps before the
        // click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
