/*
 * Seeds announcements into the StandInServer state by kind, lets SystemMsgManager fetch them and
 * show one through DialogUtils, and then checks which dialog is up. Kind 2 is shown without its
 * tv_know button, and kind 1 is the one that can be closed. hideMessageDialog runs before and
 * after each test, so a dialog left over from one test can't make isShowMessageDialog true in the
 * next.
 */
package com.zaltator.secondary.request.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.mistake.MistakeTestKit;
import com.zaltator.secondary.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The announcements that the main screen checks for when it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgManagerTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = MistakeTestKit.setUp();
        DialogUtils.hideMessageDialog();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogUtils.hideMessageDialog();
    }

    private void announce(String kind, String title) {
        JsonObject announcement = new JsonObject();
        announcement.addProperty("title", title);
        // The detail is the title with a fixed suffix, so the announcements differ by title alone.
        announcement.addProperty("detail", title + "：详情见通知。");
        server.state().announcements.add(kind, announcement);
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void anAnnouncementThatMayNotBeClosedBlocksAndTheClosableOneIsNotShown() {
        announce("2", "系统维护");
        announce("1", "错题本上线");
        SystemMsgManager.showSystemMsgDialog(activity);
        MistakeTestKit.await("the announcement", DialogUtils::isShowMessageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With tv_know hidden, the dialog offers no button to close it.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_know).getVisibility());
        dialog.onBackPressed();
        // Half a second passes inside await after back is pressed, giving any dismissal time to
        // happen before the dialog is checked.
        long end = System.currentTimeMillis() + 500;
        MistakeTestKit.await("half a second", () -> System.currentTimeMillis() > end);
        // The title shows that kind 2 was chosen over the kind 1 announcement seeded alongside it.
        assertEquals("系统维护", title(dialog));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void onceItIsWithdrawnTheNextCheckClosesItAndShowsTheClosableOne() {
        announce("2", "系统维护");
        SystemMsgManager.showSystemMsgDialog(activity);
        MistakeTestKit.await("the announcement", DialogUtils::isShowMessageDialog);
        Dialog blocking = ShadowDialog.getLatestDialog();

        // Once kind 2 is withdrawn on the server, the next check must dismiss the blocking dialog
        // itself and not only show a new one on top.
        server.state().announcements.remove("2");
        announce("1", "错题本上线");
        SystemMsgManager.showSystemMsgDialog(activity);
        // A change in the latest dialog is the sign that the second check has shown its own
        // dialog.
        MistakeTestKit.await("the closable one", () -> ShadowDialog.getLatestDialog() != blocking);
        Dialog closable = ShadowDialog.getLatestDialog();
        assertFalse(blocking.isShowing());
        assertNotSame(blocking, closable);
        assertEquals("错题本上线", title(closable));
        // Tapping tv_know closes the dialog, and DialogUtils then reports none shown.
        closable.findViewById(R.id.tv_know).performClick();
        assertFalse(DialogUtils.isShowMessageDialog());
    }
}
