/*
 * Checks the rules the e-card screens apply to a card: which card counts as usable, when the
 * student's name may be edited, what a disabled card shows, and which grades may be switched to.
 * Each screen is opened with its card and grade list as intent extras and driven by clicks.
 * Results are read from toasts, dialogs, started intents and the values EtsUtils keeps.
 */
package com.zaltator.secondary.ui.ecard;

import static com.zaltator.secondary.ui.ecard.EcardTestKit.awaitStarted;
import static com.zaltator.secondary.ui.ecard.EcardTestKit.awaitToast;
import static com.zaltator.secondary.ui.ecard.EcardTestKit.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The checks that the e-card screens make of a card before they act on it: which card is usable,
 * who may edit the student's info, which grade of a card may be switched to.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardRulesTest {

    /** A dialog left open by another test would keep DialogUtils from showing the next one. */
    @Before
    public void signIn() {
        // Reseeds the server and clears shared preferences, so nothing stored by one test carries
        // into the next.
        EcardTestKit.signIn();
        DialogUtils.hidDlg();
    }

    @After
    public void closeDialogs() {
        // Hidden again so that a dialog this test opened does not outlive it.
        DialogUtils.hidDlg();
    }

    /**
     * The grades go in as a java.util.ArrayList, which is Serializable. With no grades, the extra
     * is an empty list. setup() runs create, start and resume, so clicks work at once.
     */
    private static EcardDetailAct openDetail(StudyResourceBean card, StudyResourceBean... grades) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcardDetailAct.class)
                .putExtra("key_studyresource_bean", card)
                .putExtra("key_parent_ecard_list", new ArrayList<>(Arrays.asList(grades)));
        return Robolectric.buildActivity(EcardDetailAct.class, intent).setup().get();
    }

    @Test
    public void theUsableCardIsTheOneAskedForElseTheFirstUsable() {
        StudyResourceBean disabled = card("\"id\":\"1\",\"status\":\"2\"");
        StudyResourceBean notActivated = card("\"id\":\"2\",\"mobile\":\"\"");
        StudyResourceBean notOnPhones = card("\"id\":\"3\",\"mobile_support\":0");
        StudyResourceBean expired = card("\"id\":\"4\",\"status\":\"3\",\"mobile\":\"\"");
        StudyResourceBean usable = card("\"id\":\"5\"");
        // The asked-for id wins even though that card has status 3 and no mobile. When the
        // asked-for card is disabled, the first usable card in list order is given instead: here
        // the expired card, which comes ahead of card 5.
        assertSame(expired, EtsUtils.getUsableEcardBean("4", Arrays.asList(disabled, notActivated, notOnPhones, expired, usable)));
        assertSame(expired, EtsUtils.getUsableEcardBean("1", Arrays.asList(disabled, notActivated, notOnPhones, expired, usable)));
        // An id not in the list falls back to the first usable card. A list with no usable card
        // gives null.
        assertSame(usable, EtsUtils.getUsableEcardBean("4", Arrays.asList(notActivated, usable)));
        assertNull(EtsUtils.getUsableEcardBean("1", Arrays.asList(disabled, notActivated, notOnPhones)));
    }

    @Test
    public void theNameIsEditedOnlyWhileChangesAreLeftAndNeverEmpty() {
        // With no name changes left, the tap only shows a toast and starts nothing.
        EcardDetailAct locked = openDetail(card("\"can_change_student_name\":0"));
        locked.findViewById(R.id.layout_ecarddetail_student_name).performClick();
        assertEquals(locked.getString(R.string.str_ec_msg_40019), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(locked).getNextStartedActivity());

        StudyResourceBean card = card("");
        // Stored as the current card so that the saved name can be read back from EtsUtils at the
        // end.
        EtsUtils.setEcardBeanInfo(card);
        EcardDetailAct detail = openDetail(card);
        detail.findViewById(R.id.layout_ecarddetail_student_name).performClick();
        Intent editIntent = awaitStarted(detail, EcardEditInfoAct.class);
        EcardEditInfoAct edit = Robolectric.buildActivity(EcardEditInfoAct.class, editIntent).setup().get();
        // The tip is formatted with the number of changes left, which is 1 from the card's
        // can_change_student_name.
        assertEquals(edit.getString(R.string.str_edit_name_count, "1"),
                ((TextView) edit.findViewById(R.id.tv_ecard_editinfo_tip)).getText().toString());
        EditText name = (EditText) edit.findViewById(R.id.et_ecard_editinfo);
        // Whitespace alone counts as empty and is refused with a toast.
        name.setText("  ");
        edit.findViewById(R.id.btn_ecard_save_editinfo).performClick();
        assertEquals(edit.getString(R.string.str_name_not_empty), ShadowToast.getTextOfLatestToast());

        name.setText("李小明");
        // Moves the main looper's clock one second forward, so the two save taps are a second
        // apart.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.btn_ecard_save_editinfo).performClick();
        // Saving goes through the server, so the test waits up to a minute for the edit screen to
        // finish.
        EcardTestKit.await("the name saved", edit::isFinishing);
        // The new name shows on the still-open detail screen and is also kept as the stored
        // student name.
        assertEquals("李小明", ((TextView) detail.findViewById(R.id.tv_ecarddetail_student_name)).getText().toString());
        assertEquals("李小明", EtsUtils.getStudentClassName());
    }

    @Test
    public void aDisabledCardShowsSoAndItsInfoCantBeEdited() {
        EcardDetailAct detail = openDetail(card("\"status\":\"2\",\"number\":\"E100200300\""));
        // Status 2 shows the status image. A tap on the parent phone opens a dialog naming the
        // card's number, not an edit screen.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_ecarddetail_status).getVisibility());
        detail.findViewById(R.id.layout_ecarddetail_student_parentphone).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .contains("E100200300被禁用"));
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aGradeIsSwitchedToOnlyIfItRunsOnPhonesAndActivatingOneIsRefused() {
        StudyResourceBean current = card("");
        EtsUtils.setEcardBeanInfo(current);
        // Three grades are offered in the order passed: the current card, one with no mobile, and
        // one without phone support.
        StudyResourceBean notActivated = card("\"id\":\"8002\",\"resource_id\":2,\"grade\":\"八年级\",\"mobile\":\"\"");
        StudyResourceBean notOnPhones = card("\"id\":\"8003\",\"resource_id\":3,\"grade\":\"九年级\",\"mobile_support\":0");
        EcardDetailAct detail = openDetail(current, current, notActivated, notOnPhones);

        detail.findViewById(R.id.layout_ecarddetail_used).performClick();
        // The grade list is found in the latest popup window the application opened. The second
        // pick below reuses this same ListView.
        ListView grades = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        assertEquals(3, grades.getAdapter().getCount());
        View third = grades.getAdapter().getView(2, null, grades);
        assertEquals("九年级", ((TextView) third.findViewById(R.id.tv_title)).getText().toString());
        // Picking the ninth grade, at position 2, is refused with a toast because its card lacks
        // phone support.
        grades.performItemClick(third, 2, 2);
        assertEquals(detail.getString(R.string.str_ecard_not_support_mobile), ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.layout_ecarddetail_used).performClick();
        // Picking the eighth grade, which has no mobile, asks for confirmation. Confirming sends a
        // request that ends in the failure toast.
        grades.performItemClick(grades.getAdapter().getView(1, null, grades), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        awaitToast("E卡添加失败，请联系客服");
        // After the failure, the current resource and card id are still those of card 8001.
        assertEquals(1, EtsUtils.getResCurrId());
        assertEquals("8001", EtsUtils.getResEcardId());
    }
}
