/*
 * Drives the profile screen through Robolectric against a fresh test server with a signed-in
 * student, and checks that what is picked in its popups reaches that student's account record on
 * the server. Each screen test builds the activity, registers it as the top task because the
 * pickers check for that, clicks a row to open a choice popup and then taps a row of the latest
 * popup. The avatar test follows a photo from the picker's result through the crop screen to an
 * upload stored on the server. The last test drives the photo grid adapter directly to check its
 * selection mark when a cell is reused.
 */
package com.zaltator.secondary.ui.me;

import static com.zaltator.secondary.ui.me.MeTestKit.await;
import static com.zaltator.secondary.ui.me.MeTestKit.awaitToast;
import static com.zaltator.secondary.ui.me.MeTestKit.click;
import static com.zaltator.secondary.ui.me.MeTestKit.signIn;
import static com.zaltator.secondary.ui.me.MeTestKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SigleSelectGridViewAdapter;
import com.zaltator.secondary.ui.common.ImageCropAct;
import com.zaltator.secondary.ui.common.LocalPhotoSelectAct;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import standin.Account;
import standin.StandInServer;

/**
 * The profile screen: name, school stage and grade, and avatar, saved on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Replaced in every setUp; its state() holds the accounts, uploads and other records that the
     * assertions read.
     */
    private StandInServer server;
    /**
     * The account of the signed-in phone, looked up after signIn so assertions can read fields
     * that the screen's requests change on the server.
     */
    private Account student;

    @Before
    public void setUp() {
        // A new server for each test, so account changes from one test never reach another.
        server = MeTestKit.freshServer();
        signIn();
        student = server.state().accounts.get(MeTestKit.STUDENT_PHONE);
    }

    /** The screen is the one on top, as the profile's pickers require. */
    private static void onTop(Activity activity) {
        // One task whose top activity is the given screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // setTasks replaces the whole task list the shadow reports, so this activity is the only
        // top activity any check sees.
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Picks a row of the choice popup that is showing. */
    private static void pick(int position) {
        // Only the most recent popup of the application is read, so pick has to follow the click
        // that opened it.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = pop.getContentView().findViewById(R.id.lv);
        // Under Robolectric the ListView has no laid-out children until populateItems runs, and
        // getChildAt(position) would give null.
        Shadows.shadowOf(list).populateItems();
        // The position is passed both as the row position and as its id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void theGradeIsPickedOnlyAfterTheSchoolStage() {
        UpdateUserInfoAct profile = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        onTop(profile);
        // The grade row is tapped before any school stage is set, which only shows the toast
        // below.
        click(profile, R.id.layout_uaser_grade);
        awaitToast("请选择学段");

        click(profile, R.id.layout_user_schooleyear);
        // The first row of the stage popup, which the screen then shows as 初中.
        pick(0);
        TextView stage = profile.findViewById(R.id.tv_user_schoolyear);
        await("the school stage saved", () -> "初中".equals(stage.getText().toString()));
        // The pick is saved on the server as well, not only shown on the screen.
        assertEquals("263833", student.school_year_id);

        click(profile, R.id.layout_uaser_grade);
        // The second row of the grade list offered for the stage picked above.
        pick(1);
        TextView grade = profile.findViewById(R.id.tv_user_grade);
        await("the grade saved", () -> "初二".equals(grade.getText().toString()));
        assertEquals("263836", student.grade_id);
        assertEquals("初二", student.grade_name);
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploadedAsTheAvatar() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos/me.png");
        photo.getParentFile().mkdirs();
        // A real 600 by 600 PNG on disk, so the crop screen has an image to decode.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        UpdateUserInfoAct profile = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        onTop(profile);
        click(profile, R.id.layout_user_avatar);
        // The second row of the avatar popup, which opens the local photo picker asserted below.
        pick(1);
        ShadowActivity.IntentForResult toPhotos = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(LocalPhotoSelectAct.class.getName(), toPhotos.intent.getComponent().getClassName());
        Intent picked = new Intent();
        // The picker's result names the file and its directory in two separate extras.
        picked.putStringArrayListExtra("local_select_result_filename_list", new ArrayList<>(Collections.singletonList("me.png")));
        picked.putExtra("local_select_result_file_dir", photo.getParent());
        Shadows.shadowOf(profile).receiveResult(toPhotos.intent, Activity.RESULT_OK, picked);

        ShadowActivity.IntentForResult toCrop = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropAct.class.getName(), toCrop.intent.getComponent().getClassName());
        ImageCropAct crop = Robolectric.buildActivity(ImageCropAct.class, toCrop.intent).setup().get();
        // The top bar's right button confirms the crop; the crop screen finishes and its result
        // intent is handed back to the profile.
        click(crop, R.id.tv_topbar_right);
        assertTrue(crop.isFinishing());
        Shadows.shadowOf(profile).receiveResult(toCrop.intent, Activity.RESULT_OK, Shadows.shadowOf(crop).getResultIntent());

        // The upload runs asynchronously, so the test waits until the cover link is no longer
        // empty.
        await("the avatar saved", () -> !"".equals(EtsApplication.userLoginInfo.getUserCoverLink()));
        assertEquals(student.cover, EtsApplication.userLoginInfo.getUserCoverLink());
        // The server keys its uploads by the last path segment of the cover link, e.g. a link
        // ending "/u7" gives "u7".
        String uploadId = student.cover.substring(student.cover.lastIndexOf('/') + 1);
        assertTrue(server.state().uploads.get(uploadId).bytes.length > 0);
    }

    @Test
    public void aPhotoPickedInTheCellThatShowedThePreviousPickKeepsItsMark() {
        Context context = RuntimeEnvironment.getApplication();
        // An adapter over two file names in the cache directory, built without an activity or a
        // list screen around it.
        SigleSelectGridViewAdapter adapter = new SigleSelectGridViewAdapter(context, context.getCacheDir().getPath(),
                Arrays.asList("a.png", "b.png"));
        GridView grid = new GridView(context);
        View cell = adapter.getView(0, null, grid);
        // The first photo is picked through the first cell.
        cell.findViewById(R.id.iv_local_photo_img).performClick();
        // The grid has scrolled and the same cell now shows the second photo, which is picked.
        adapter.getView(1, cell, grid).findViewById(R.id.iv_local_photo_img).performClick();
        // Only the second name remains, so picking replaced the first pick instead of adding to
        // it.
        assertEquals(Collections.singletonList("b.png"), adapter.getmSelectList());
        // The reused cell still shows a select mark after the second pick.
        assertNotNull(((ImageView) cell.findViewById(R.id.iv_local_photo_select_mark)).getDrawable());
    }
}
