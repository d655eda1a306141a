package com.zaltator.secondary.ui.ecard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the e-card tests share: the seeded student signed in on a freshly seeded stand-in (which
 * gives him no card), a card as the app would hand it to the screens behind the check, waits.
 */
final class EcardTestKit {

    private EcardTestKit() {
    }

    /**
     * Every call starts from a reset server and cleared preferences, so nothing carries over
     * between tests. The returned server lets a test stop it or edit its state.
     */
    static StandInServer signIn() {
        StandInServer server = StandInServer.start();
        server.reset();
        SysSharePrefUtils.clear();
        // The account is keyed by its phone, the same phone the default card carries as its
        // mobile.
        String token = server.state().newToken(server.state().accounts.get("13800000001"));
        // The login info is set directly, so the screens act signed in without the login screen.
        EtsApplication.userLoginInfo = new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"phone\":\"13800000001\"}", UserLoginRespone.class);
        return server;
    }

    /** A card of resource 1 as the card list would hold it; the JSON's fields override. */
    static StudyResourceBean card(String fields) {
        // An empty string gives the defaults alone. Otherwise the text is JSON members without
        // braces, e.g. card("\"status\":\"2\"") gives status 2 with id 8001.
        return new Gson().fromJson("{\"id\":\"8001\",\"resource_id\":1,\"parent_id\":\"9001\","
                + "\"parent_name\":\"七年级英语\",\"grade\":\"七年级\",\"status\":\"1\",\"mobile\":\"13800000001\","
                + "\"mobile_support\":1,\"current_type\":\"0\",\"student_name\":\"李明\",\"class_id\":\"301\","
                + "\"can_change_student_name\":1" + (fields.isEmpty() ? "" : "," + fields) + "}", StudyResourceBean.class);
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    static void await(String what, BooleanSupplier done) {
        // The deadline is wall time. Each pass moves the looper 50 ms and sleeps 20 ms, so replies
        // from other threads can land.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Checked again after the loop, so a timeout fails with the given text.
        assertTrue(what, done.getAsBoolean());
    }

    static void awaitToast(String text) {
        // Only the latest toast counts, so a match followed by another toast does not pass.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent awaitStarted(Activity activity, Class<?> screen) {
        // Held in an array so the lambda can keep the intent once taken. Taking it again would
        // return the next one.
        Intent[] started = new Intent[1];
        await(screen.getSimpleName() + " started", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        // Fails with the class that was started in its place.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }
}
