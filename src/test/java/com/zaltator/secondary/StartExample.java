package com.zaltator.secondary;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.ui.loginregister.ChooseGoalAct;
import com.zaltator.secondary.ui.loginregister.ChooseIdentityAct;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.ui.loginregister.UserPrivacyTipAct;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.ui.main.SplashScreenActivity;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start example of the README (mvn -B test -Dtest=StartExample): the app under Robolectric
 * against the server stand-in, from the launcher's SplashScreenActivity through each screen it
 * starts, logged in with the seeded student, to MainTabAct; it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "abc12345";

    private Activity splash;

    @Test
    public void startToMainTab() {
        StandInServer.start().reset();
        SysSharePrefUtils.clear();
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        while (true) {
            show(screen);
            if (screen instanceof MainTabAct) {
                return;
            }
            Intent next = act(screen);
            assertNotNull("no screen follows " + screen.getClass().getSimpleName(), next);
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    /** Does what a user does on the screen and returns the intent of the screen that follows. */
    private Intent act(Activity screen) {
        if (screen instanceof SplashScreenActivity) {
            splash = screen;
        } else if (screen instanceof UserPrivacyTipAct) {
            click(screen, R.id.btn_agree);
            // The splash below the tip gets its answer and goes on.
            Shadows.shadowOf(splash).receiveResult(screen.getIntent(), Shadows.shadowOf(screen).getResultCode(), null);
            return awaitStarted(splash);
        } else if (screen instanceof GuidePageActivity) {
            type(screen, R.id.et_phone, PHONE);
            type(screen, R.id.et_password, PASSWORD);
            ((CheckBox) screen.findViewById(R.id.cb_agreement)).setChecked(true);
            click(screen, R.id.btn_submit);
        } else if (screen instanceof ChooseIdentityAct) {
            clickCell((GridView) screen.findViewById(R.id.gv_identity_school_year), 0);
            clickCell((GridView) screen.findViewById(R.id.gv_identity_grade), 0);
            click(screen, R.id.btn_identity_next);
        } else if (screen instanceof ChooseGoalAct) {
            click(screen, R.id.layout_goal_address);
            Dialog address = ShadowDialog.getLatestDialog();
            System.out.println("  > address dialog, first choice kept");
            address.findViewById(R.id.btn_ok).performClick();
            click(screen, R.id.btn_goal_finish);
        }
        return awaitStarted(screen);
    }

    /**
     * Runs the main looper until the screen starts another; when nothing comes for a second, the
     * clock moves on a second (the splash waits one before the guide).
     */
    private static Intent awaitStarted(Activity screen) {
        for (int second = 0; second < 10; second++) {
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
                if (started != null) {
                    return started;
                }
                sleep();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void click(Activity screen, int id) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View view = screen.findViewById(id);
        System.out.println("  > tap " + label(view));
        view.performClick();
    }

    private static void clickCell(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_grade_name);
        System.out.println("  > tap " + label(cell));
        cell.performClick();
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        System.out.println("  > type " + field.getHint() + ": " + text);
        field.setText(text);
    }

    private static String label(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * Prints the texts and images of the screen's views in sight, top to bottom, once its requests
     * have had half a second and a frame has been laid out.
     */
    private static void show(Activity screen) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  (image: " + view.getContentDescription() + ")");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown.replace("\n", "\n  "));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
