/*
 * Lets the student pick a school stage and then one of its grades from two grids filled from the
 * locally stored grade-name list. Choosing a different stage rebuilds the grade grid and clears
 * the grade, and the next button needs both. For a stage that EtsUtils classes as a pupil stage
 * the choice is saved at once through UserChangeInfoRequest, with no region; for any other stage
 * the names and ids go to ChooseGoalAct as extras. On either path the screen closes when
 * ChooseIdentityFinishedEvent arrives, not by itself.
 */
package com.zaltator.secondary.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ChooseIdentityAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.GradeNameBean;
import com.zaltator.secondary.model.event.ChooseIdentityFinishedEvent;
import com.zaltator.secondary.model.user.UserChangeInfoRes;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.UserChangeInfoRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the school stage and the grade, from the names the assets hold. A pupil is done here and
 * saves the choice; the others go on to choose their exam region in ChooseGoalAct.
 */
public class ChooseIdentityAct extends BaseActivity {

    private GridView mGvGrade;
    private View mBtnNext;
    /**
     * The chosen stage, compared by reference in clickBean, so tapping the stage already chosen
     * leaves the grade grid and grade choice as they are.
     */
    private GradeNameBean mSchoolYearBean;
    /**
     * Cleared whenever the stage changes, so a grade of an earlier stage is never saved or passed
     * on with a new stage.
     */
    private GradeNameBean mGradeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_identity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_choose_identity_title), "");
        GridView gvSchoolYear = (GridView) findViewById(R.id.gv_identity_school_year);
        mGvGrade = (GridView) findViewById(R.id.gv_identity_grade);
        mBtnNext = findViewById(R.id.btn_identity_next);

        // A missing list gives an empty grid instead of a crash; then no stage can be picked and
        // next always shows the no-stage toast.
        List<GradeNameBean> schoolYears = EtsUtils.getLocalGradeNameData();
        ChooseIdentityAdapter schoolYearAdapter = new ChooseIdentityAdapter(this,
                schoolYears == null ? new ArrayList<GradeNameBean>() : schoolYears);
        schoolYearAdapter.setOnBtnClickListener(new ChooseIdentityAdapter.OnBtnGradeClickListener() {
            @Override
            public void clickBean(GradeNameBean bean) {
                if (bean != mSchoolYearBean) {
                    mSchoolYearBean = bean;
                    // The grades are the list nested in the stage bean, so each stage carries its
                    // own grade set.
                    showGrades(bean.getGrade());
                }
            }
        });
        gvSchoolYear.setAdapter(schoolYearAdapter);

        mBtnNext.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                next();
            }
        });
    }

    /**
     * A new school stage shows its grades, none chosen.
     */
    private void showGrades(List<GradeNameBean> grades) {
        mGradeBean = null;
        ChooseIdentityAdapter gradeAdapter = new ChooseIdentityAdapter(this,
                grades == null ? new ArrayList<GradeNameBean>() : grades);
        gradeAdapter.setOnBtnClickListener(new ChooseIdentityAdapter.OnBtnGradeClickListener() {
            @Override
            public void clickBean(GradeNameBean bean) {
                mGradeBean = bean;
            }
        });
        // A new adapter for each stage replaces the previous stage's grades and whatever the old
        // adapter held.
        mGvGrade.setAdapter(gradeAdapter);
    }

    private void next() {
        if (mSchoolYearBean == null) {
            UIUtils.showShortToast(getString(R.string.str_choose_identity_no_school_year));
            return;
        }
        if (mGradeBean == null) {
            UIUtils.showShortToast(getString(R.string.str_choose_identity_no_grade));
            return;
        }
        // The stage id is mapped to a stage type first; only a pupil type skips the region step.
        if (EtsUtils.isPupilGrade(EtsUtils.getSchoolYealType(mSchoolYearBean.getId()))) {
            saveIdentity();
        } else {
            Intent intent = new Intent(this, ChooseGoalAct.class);
            intent.putExtra(EtsConstant.KEY_USERINFO_SCHOOL_NAME_KEY, mSchoolYearBean.getName());
            intent.putExtra(EtsConstant.KEY_USERINFO_SCHOOL_ID_KEY, mSchoolYearBean.getId());
            intent.putExtra(EtsConstant.KEY_USERINFO_GRADE_NAME_KEY, mGradeBean.getName());
            intent.putExtra(EtsConstant.KEY_USERINFO_GRADE_ID_KEY, mGradeBean.getId());
            // This screen stays open under ChooseGoalAct, so back returns here with the choice
            // intact; it closes on the finished event.
            startActivity(intent);
        }
    }

    private void saveIdentity() {
        // Final copies so the callback stores the stage and grade that were sent, even if the user
        // taps another stage while the request runs.
        final GradeNameBean schoolYear = mSchoolYearBean;
        final GradeNameBean grade = mGradeBean;
        // Disabled while the request runs so a second tap cannot send it again; onError enables it
        // again.
        mBtnNext.setEnabled(false);
        showLoadProgress();
        UserChangeInfoRequest request = new UserChangeInfoRequest(this);
        request.setSchool_year_id(schoolYear.getId());
        request.setGrade_id(grade.getId());
        request.setUiDataListener(new UIDataListener<UserChangeInfoRes>() {
            @Override
            public void onSuccess(UserChangeInfoRes data) {
                hidenLoadProgress(false);
                EtsApplication.userLoginInfo.setUserSchoolYearName(schoolYear.getName());
                EtsApplication.userLoginInfo.setUserSchoolYearId(schoolYear.getId());
                EtsApplication.userLoginInfo.setUserGradeName(grade.getName());
                EtsApplication.userLoginInfo.setUserGradeId(grade.getId());
                EventBus.getDefault().post(new ChooseIdentityFinishedEvent());
                // No finish here: the event posted just before reaches onEventMainThread, which
                // closes this screen.
                startActivity(new Intent(ChooseIdentityAct.this, MainTabAct.class));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "saveIdentity onError " + errorCode + " " + errorMessage);
                hidenLoadProgress(false);
                mBtnNext.setEnabled(true);
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }

    /**
     * The choice is done (here or in ChooseGoalAct): this screen closes.
     */
    public void onEventMainThread(ChooseIdentityFinishedEvent event) {
        // The de.greenrobot EventBus finds this handler by its onEventMainThread name and runs it
        // on the main thread, but only while this activity is registered with the bus.
        finish();
    }
}
