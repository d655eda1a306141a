/*
 * Each test starts the StandInServer from its seed data, clears shared preferences and logs in a
 * seeded account. It does so by writing a login response with a fresh token straight into
 * EtsApplication.userLoginInfo, so no login screen runs. Screens are built one at a time with
 * Robolectric: a started activity is only recorded as an intent, and the test uses that intent to
 * build the next screen itself. Server replies arrive outside the main looper's queue, so await
 * keeps idling that looper until the condition holds. Two taps on the same view need
 * passClickGuard between them.
 */
package com.zaltator.secondary.ui.addteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltator.secondary.R;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.classes.ClassBean;
import com.zaltator.secondary.request.classes.TeacherBean;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;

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
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.StandInServer;

/**
 * Joining a class through the real screens against the server stand-in: the teacher is searched by
 * phone, a class of the teacher chosen, and the student's name filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddClassFlowTest {
    private static final String PARENT_ID = "1001";

    private StandInServer server;
    private Account account;

    @Before
    public void logIn() {
        // reset brings back the seed data, so changes made by an earlier test, such as a locked
        // class or a joined class id, do not carry over.
        server = StandInServer.start();
        server.reset();
        SysSharePrefUtils.clear();
        account = server.state().accounts.get("13800000001");
        // The token is one the server issued for this account, so requests made with it act as
        // this account. The JSON sets only the token, phone and name.
        EtsApplication.userLoginInfo = new Gson().fromJson("{\"token\":\"" + server.state().newToken(account)
                + "\",\"phone\":\"13800000001\",\"name\":\"李明\"}", UserLoginRespone.class);
    }

    /**
     * Polls for up to sixty seconds, idling the main looper between checks so that posted
     * callbacks, toasts and activity starts run. held keeps the last check's result, so the
     * assertion reports the condition itself rather than the clock. On interrupt it restores the
     * flag and keeps polling.
     */
    private static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        boolean held;
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, held);
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's record, so the array keeps the
        // one found on the check that succeeded.
        await("an activity started", () -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A second tap on a view within half a second is dropped (OnViolentClickListener). */
    private static void passClickGuard() {
        // Idling one second, twice the guard's window, makes the next tap count.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AddClassSearchTeacherAct openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClassSearchTeacherAct.class);
        intent.putExtra("key_add_teacher_bind_parentid", PARENT_ID);
        intent.putExtra("key_add_teacher_bind_resid", 7);
        return Robolectric.buildActivity(AddClassSearchTeacherAct.class, intent).setup().get();
    }

    /**
     * The class list opens in a popup window, and its rows are the teacher's two seeded classes.
     * The row's own view from the adapter is passed to performItemClick for the given position.
     */
    private static void chooseClass(AddClassConfirmClassAct confirm, int position) {
        confirm.findViewById(R.id.tv_class_choosen).performClick();
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void anUnknownTeacherPhoneIsReported() {
        AddClassSearchTeacherAct search = openSearch();
        EditText phone = (EditText) search.findViewById(R.id.et_teacher_phone);
        // abc fails the format check before any request is made, so the toast is there at once
        // without await.
        phone.setText("abc");
        search.findViewById(R.id.btn_find_class).performClick();
        assertEquals("输入格式错误", ShadowToast.getTextOfLatestToast());

        phone.setText("13900000009");
        // The same button was tapped just before, so the guard must pass first.
        passClickGuard();
        search.findViewById(R.id.btn_find_class).performClick();
        await("the unknown teacher is reported",
                () -> "没有找到该老师，请确认老师账号".equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started for an unknown phone.
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void theSeededTeacherNumberFindsTheTeacher() {
        // The number is read from the seed and not written out, so the test follows whatever the
        // seed holds.
        String number = server.state().school.getAsJsonArray("teachers").get(0).getAsJsonObject().get("number").getAsString();
        AddClassSearchTeacherAct search = openSearch();
        ((EditText) search.findViewById(R.id.et_teacher_phone)).setText(number);
        search.findViewById(R.id.btn_find_class).performClick();
        Intent confirmIntent = awaitStarted(search);
        AddClassConfirmClassAct confirm = Robolectric.buildActivity(AddClassConfirmClassAct.class, confirmIntent).setup().get();
        assertEquals("王老师 老师", ((TextView) confirm.findViewById(R.id.tv_teacher_name)).getText().toString());
    }

    @Test
    public void aKnownTeacherListsClassesAndALockedOneCantBeChosen() {
        // The lock is set on the server's second class before the search, so it arrives with the
        // class list.
        JsonObject second = server.state().school.getAsJsonArray("classes").get(1).getAsJsonObject();
        second.addProperty("locked", 1);
        AddClassSearchTeacherAct search = openSearch();
        ((EditText) search.findViewById(R.id.et_teacher_phone)).setText("13900000001");
        search.findViewById(R.id.btn_find_class).performClick();
        Intent confirmIntent = awaitStarted(search);
        assertEquals(AddClassConfirmClassAct.class.getName(), confirmIntent.getComponent().getClassName());

        AddClassConfirmClassAct confirm = Robolectric.buildActivity(AddClassConfirmClassAct.class, confirmIntent).setup().get();
        assertEquals("王老师 老师", ((TextView) confirm.findViewById(R.id.tv_teacher_name)).getText().toString());
        assertEquals("第一中学", ((TextView) confirm.findViewById(R.id.tv_teacher_school)).getText().toString());
        assertFalse("two classes: none is chosen yet", confirm.findViewById(R.id.btn_next).isEnabled());

        chooseClass(confirm, 1);
        assertEquals("初一(2)班", ((TextView) confirm.findViewById(R.id.tv_class_choosen)).getText().toString());
        confirm.findViewById(R.id.btn_next).performClick();
        // The refusal is checked right after the tap with no await, so it is decided from the
        // class list already loaded.
        assertEquals("班级已被老师设为无法加入", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(confirm).getNextStartedActivity());

        // chooseClass taps tv_class_choosen again, so the guard must pass first.
        passClickGuard();
        chooseClass(confirm, 0);
        confirm.findViewById(R.id.btn_next).performClick();
        Intent editIntent = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(AddClassEditInfoAct.class.getName(), editIntent.getComponent().getClassName());
        // 301 is the first seeded class's id, the same one the join test below sends.
        assertEquals("301", editIntent.getStringExtra("key_add_teacher_classid"));
        assertEquals("初一(1)班", ((ClassBean) editIntent.getSerializableExtra("key_add_class")).getName());
    }

    @Test
    public void joiningNeedsTheStudentNameAndSetsTheClass() {
        // Clearing class_id lets the assertion below show that the join set it.
        account.class_id = "";
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClassEditInfoAct.class);
        intent.putExtra("key_add_teacher_bind_parentid", PARENT_ID);
        intent.putExtra("key_add_teacher_classid", "301");
        intent.putExtra("key_add_teacher", gson.fromJson("{\"name\":\"王老师\",\"school\":\"第一中学\"}", TeacherBean.class));
        intent.putExtra("key_add_class", gson.fromJson("{\"id\":\"301\",\"name\":\"初一(1)班\"}", ClassBean.class));
        AddClassEditInfoAct edit = Robolectric.buildActivity(AddClassEditInfoAct.class, intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.et_student_name);
        // The name field starts from the logged-in user's name.
        assertEquals("李明", name.getText().toString());

        // A name of spaces counts as empty: even with the confirm dialog accepted, the screen
        // refuses with a toast.
        name.setText("   ");
        edit.findViewById(R.id.btn_add_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("学生姓名不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("张三");
        ((EditText) edit.findViewById(R.id.et_student_number)).setText("12");
        passClickGuard();
        edit.findViewById(R.id.btn_add_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await("the class is joined", () -> "成功加入班级".equals(ShadowToast.getTextOfLatestToast()));
        // Both the server's account and the local state, class id and user name, take the new
        // values.
        assertEquals("301", account.class_id);
        assertEquals("张三", account.name);
        assertEquals("301", EtsUtils.getResClassId());
        assertEquals("张三", EtsApplication.userLoginInfo.getUserName());
        // 207 is the result code the screen finishes with after a join.
        assertEquals(207, Shadows.shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
    }
}
