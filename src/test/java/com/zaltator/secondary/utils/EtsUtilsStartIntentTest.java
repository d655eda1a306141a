/*
 * Checks which screen getStartIntent picks for a logged-in user by setting the static
 * EtsApplication.userLoginInfo and reading the class name of the returned intent. Each case varies
 * only the province id, school stage id and grade id, while names and district stay fixed. An
 * empty or unknown stage leads to identity choice, and PRIMARY, or JUNIOR with a province, leads
 * to the main screen. JUNIOR without a province leads to identity choice, or, when a grade is set,
 * to goal choice carrying the school and grade as extras.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.ui.loginregister.ChooseGoalAct;
import com.zaltator.secondary.ui.loginregister.ChooseIdentityAct;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first screen after login, for each kind of user: by school stage (ids of the online table),
 * grade and province.
 */
@RunWith(RobolectricTestRunner.class)
public class EtsUtilsStartIntentTest {

    private static final String PRIMARY = "263832";
    private static final String JUNIOR = "263833";

    /**
     * The shared static login info is replaced on each call, so the cases do not depend on their
     * order.
     */
    private Intent startIntentFor(String provinceId, String schoolYearId, String gradeId) {
        UserLoginRespone user = new UserLoginRespone();
        user.setUserInfo("北京市", provinceId, "东城区", "110101", "初中", schoolYearId, "初一", gradeId);
        EtsApplication.userLoginInfo = user;
        return EtsUtils.getStartIntent(RuntimeEnvironment.getApplication());
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void noSchoolStageOrAnUnknownOneChoosesTheIdentity() {
        assertEquals(ChooseIdentityAct.class.getName(), screen(startIntentFor("110000", "", "263835")));
        assertEquals(ChooseIdentityAct.class.getName(), screen(startIntentFor("110000", "999", "263835")));
    }

    @Test
    public void aPupilGoesToTheMainScreenWithoutAProvince() {
        assertEquals(MainTabAct.class.getName(), screen(startIntentFor("", PRIMARY, "")));
    }

    @Test
    public void withoutProvinceTheGradeDecidesBetweenIdentityAndGoal() {
        assertEquals(ChooseIdentityAct.class.getName(), screen(startIntentFor("", JUNIOR, "")));
        // A province of "0" counts as no province, and a grade of "0" as no grade.
        assertEquals(ChooseIdentityAct.class.getName(), screen(startIntentFor("0", JUNIOR, "0")));

        // With a grade but no province, the goal screen gets the school and grade names and ids as
        // extras.
        Intent goal = startIntentFor("0", JUNIOR, "263835");
        assertEquals(ChooseGoalAct.class.getName(), screen(goal));
        assertEquals("初中", goal.getStringExtra("key_userinfo_school_name_key"));
        assertEquals(JUNIOR, goal.getStringExtra("key_userinfo_school_id_key"));
        assertEquals("初一", goal.getStringExtra("key_userinfo_grade_name_key"));
        assertEquals("263835", goal.getStringExtra("key_userinfo_grade_id_key"));
    }

    @Test
    public void aStudentWithAProvinceGoesToTheMainScreen() {
        Intent main = startIntentFor("110000", JUNIOR, "");
        assertEquals(MainTabAct.class.getName(), screen(main));
        // The main screen gets no extras at all, unlike the goal screen.
        assertNull(main.getExtras());
    }
}
