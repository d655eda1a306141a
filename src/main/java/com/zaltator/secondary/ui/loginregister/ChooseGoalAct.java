/*
 * Collects the exam province and city for a student whose school stage and grade came from the
 * previous screen as intent extras. Tapping the address row opens the address dialog with the
 * current choice, and the dialog's callback stores and shows the new one. The finish button
 * refuses until a province is set, then sends one UserChangeInfoRequest with the stage, grade,
 * province and city ids. On success the app-wide login info takes all eight values,
 * ChooseIdentityFinishedEvent is posted and the main tab screen opens; on error the button works
 * again.
 */
package com.zaltator.secondary.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnSelelctAddressListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.event.ChooseIdentityFinishedEvent;
import com.zaltator.secondary.model.user.UserChangeInfoRes;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.UserChangeInfoRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Choosing the province and city whose exams the student takes, for the school stage and grade
 * handed in; the whole choice is saved together and the main screen opens.
 */
public class ChooseGoalAct extends BaseActivity {

    /**
     * Name and id pairs from the intent: names are shown and stored in the user info, ids go to
     * the server.
     */
    private String mSchoolYearName;
    private String mSchoolYearId;
    private String mGradeName;
    private String mGradeId;
    /**
     * Both null until the dialog reports a choice; only the province is checked before saving.
     */
    private String mProvinceName;
    private String mCityName;

    private TextView mTvAddress;
    private View mBtnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_goal);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        Intent intent = getIntent();
        mSchoolYearName = intent.getStringExtra(EtsConstant.KEY_USERINFO_SCHOOL_NAME_KEY);
        mSchoolYearId = intent.getStringExtra(EtsConstant.KEY_USERINFO_SCHOOL_ID_KEY);
        mGradeName = intent.getStringExtra(EtsConstant.KEY_USERINFO_GRADE_NAME_KEY);
        mGradeId = intent.getStringExtra(EtsConstant.KEY_USERINFO_GRADE_ID_KEY);
        initView();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_choose_goal_title), "");
        ((TextView) findViewById(R.id.tv_goal_identity)).setText(mSchoolYearName + " " + mGradeName);
        mTvAddress = (TextView) findViewById(R.id.tv_goal_address);
        mBtnFinish = findViewById(R.id.btn_goal_finish);

        findViewById(R.id.layout_goal_address).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Passes the current province and city, both null before the first choice, along
                // with the province list from EtsUtils.
                DialogUtils.showAddressSelectDialog(ChooseGoalAct.this, EtsUtils.parseProvinceMaptoList(),
                        mProvinceName, mCityName, new OnSelelctAddressListener() {
                            @Override
                            public void onAddressSelect(String provinceName, String cityName) {
                                mProvinceName = provinceName;
                                mCityName = cityName;
                                mTvAddress.setText(provinceName + " " + cityName);
                            }
                        });
            }
        });
        mBtnFinish.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // The city is not checked, so a province alone passes and the city may still be
                // null when saving.
                if (mProvinceName == null) {
                    UIUtils.showShortToast(getString(R.string.str_choose_goal_address_hint));
                } else {
                    saveGoal();
                }
            }
        });
    }

    private void saveGoal() {
        Map<String, String> ids = EtsUtils.getLocalProvinceIdData();
        // Copied into finals so the success callback stores exactly the names whose ids were sent.
        final String provinceName = mProvinceName;
        final String cityName = mCityName;
        // One name-to-id map serves both lookups, keyed by province name and by city name; with no
        // local map, or a name absent from it, the id is null and goes to the request as null.
        final String provinceId = ids == null ? null : ids.get(provinceName);
        final String cityId = ids == null ? null : ids.get(cityName);
        // Disabled for the length of the request so a second tap cannot send it again; only
        // onError enables it, since success leaves the screen.
        mBtnFinish.setEnabled(false);
        showLoadProgress();
        UserChangeInfoRequest request = new UserChangeInfoRequest(this);
        request.setSchool_year_id(mSchoolYearId);
        request.setGrade_id(mGradeId);
        request.setProvince_id(provinceId);
        request.setCity_id(cityId);
        request.setUiDataListener(new UIDataListener<UserChangeInfoRes>() {
            @Override
            public void onSuccess(UserChangeInfoRes data) {
                hidenLoadProgress(false);
                EtsApplication.userLoginInfo.setUserInfo(provinceName, provinceId, cityName, cityId,
                        mSchoolYearName, mSchoolYearId, mGradeName, mGradeId);
                // Posted before MainTabAct opens, so a subscriber such as ChooseIdentityAct, still
                // under this screen, closes itself.
                EventBus.getDefault().post(new ChooseIdentityFinishedEvent());
                startActivity(new Intent(ChooseGoalAct.this, MainTabAct.class));
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Logged to the file log as well as shown, so the server's code is kept while the
                // user sees only the message.
                FileLogUtils.i(LOG_TAG, "saveGoal onError " + errorCode + " " + errorMessage);
                hidenLoadProgress(false);
                mBtnFinish.setEnabled(true);
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }
}
