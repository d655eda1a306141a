/*
 * Edits one field of a study resource (student name, student number or family phone), chosen by
 * the integer type extra that arrives with the bean. onCreate reads both extras and finishes at
 * once if the type is not positive or the bean is missing. Otherwise it binds the views, and
 * initData picks one of three show methods; each one sets up the single input box and installs its
 * own save listener. Saving trims and checks the text, then calls updateEcardInfo with only that
 * field non-null. On success the bean is changed in place, posted as an
 * EcardEditInfoFinishedEvent, and the screen closes; on error a toast shows the server message and
 * the screen stays.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.event.EcardEditInfoFinishedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.EcardEditInfoRequest;
import com.zaltator.secondary.request.resource.EcardEditInfoRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

/**
 * 编辑详情页面（编辑姓名，编辑学号，编辑亲情号）
 */
public class EcardEditInfoAct extends BaseActivity {

    private EditText mEtInfo; //输入框
    private TextView mTvTip; //提示
    private Button mBtnSaveInfo; //保存按钮

    /**
     * Values 1, 2 and 3 select name, number and family phone in initData; 0 is the default when
     * the extra is absent, and onCreate rejects it.
     */
    private int mType; //type_ecard_edit
    private StudyResourceBean mStudyResourceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_editinfo);
        SystemBarUtils.getInstance().setStatusBarLightMode(EcardEditInfoAct.this);

        initIntent();
        FileLogUtils.i(LOG_TAG, "mType = " + mType + "  mStudyResourceBean == null is " + (mStudyResourceBean == null));
        // This check runs before initView because every show method reads mStudyResourceBean, so a
        // missing bean has to stop here.
        if (mType <= 0 || mStudyResourceBean == null) {
            finish();
            return;
        }

        initView();
        initData();

    }

    /**
     * 初始化所有Intent参数
     */
    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which the check in onCreate treats as invalid.
            mType = intent.getIntExtra("type_ecard_edit", 0);
            mStudyResourceBean = (StudyResourceBean) intent.getSerializableExtra("key_studyresource_bean");
        }
    }

    public void initView() {
        initTopBarView("", "", "");

        mEtInfo = (EditText) findViewById(R.id.et_ecard_editinfo);
        mTvTip = (TextView) findViewById(R.id.tv_ecard_editinfo_tip);
        mBtnSaveInfo = (Button) findViewById(R.id.btn_ecard_save_editinfo);
    }

    public void initData() {
        if (mType == 1) {
            showEditStudentNameInfo();
        } else if (mType == 2) {
            showEditStudentIdInfo();
        } else if (mType == 3) {
            showEditFamilyPhoneInfo();
        }
    }

    /**
     * 展示 修改姓名 数据
     */
    public void showEditStudentNameInfo() {
        setTopBarTitle(getString(R.string.str_edit_name));
        mEtInfo.setHint(getString(R.string.str_please_input_name));
        mEtInfo.setText(mStudyResourceBean.getStudent_name());

        mEtInfo.setInputType(InputType.TYPE_CLASS_TEXT);
        // The name is capped at 10 characters; the number screen allows 20 and the phone screen
        // 11.
        mEtInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        //提示语言
        String tips = String.format(getString(R.string.str_edit_name_count), mStudyResourceBean.getCan_change_student_name() + "");
        // The tip is the str_edit_name_count format filled with the bean's can_change_student_name
        // value, turned into a string. Only the name screen shows it; the other two screens hide
        // the tip view.
        mTvTip.setText(tips);
        mTvTip.setVisibility(View.VISIBLE);

        mBtnSaveInfo.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                // The button stays disabled while the text is checked and the request is built,
                // and is enabled again as soon as updateStudentName returns.
                mBtnSaveInfo.setEnabled(false);
                updateStudentName();
                mBtnSaveInfo.setEnabled(true);
            }
        });
    }

    /**
     * 展示 修改学号 数据
     */
    public void showEditStudentIdInfo() {
        setTopBarTitle(getString(R.string.str_edit_no));
        mEtInfo.setHint(getString(R.string.str_please_input_no));
        mEtInfo.setText(mStudyResourceBean.getStudent_no());

        mEtInfo.setInputType(InputType.TYPE_CLASS_TEXT);
        mEtInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        //提示语言
        mTvTip.setVisibility(View.GONE);

        mBtnSaveInfo.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                mBtnSaveInfo.setEnabled(false);
                updateStudentId();
                mBtnSaveInfo.setEnabled(true);

            }
        });
    }

    /**
     * 展示 修改亲情号数据
     */
    public void showEditFamilyPhoneInfo() {
        setTopBarTitle(getString(R.string.str_edit_family_no));
        mEtInfo.setHint(getString(R.string.str_please_input_family_no));
        mEtInfo.setText(mStudyResourceBean.getFamily_phone());

        // The number input class brings up a digit keyboard; together with the 11-character filter
        // this shapes the input before the isPhone check.
        mEtInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        //提示语言
        mTvTip.setVisibility(View.GONE);

        mBtnSaveInfo.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                mBtnSaveInfo.setEnabled(false);
                updateFamilyPhone();
                mBtnSaveInfo.setEnabled(true);


            }
        });
    }

    public void updateStudentName() {
        // The text is trimmed first, so spaces at either end are never sent and never count toward
        // the emptiness check.
        String studentName = mEtInfo.getText().toString().trim();
        if (StringUtils.strEmpty(studentName)) {
            UIUtils.showShortToast(R.string.str_name_not_empty);
        } else {
            updateEcardInfo(studentName, null, null);
        }
    }

    public void updateStudentId() {
        String studentNo = mEtInfo.getText().toString().trim();
        if (StringUtils.strEmpty(studentNo)) {
            UIUtils.showShortToast(R.string.str_studentno_not_empty);
        } else {
            updateEcardInfo(null, studentNo, null);
        }
    }

    public void updateFamilyPhone() {
        String familyPhone = mEtInfo.getText().toString().trim();
        if (StringUtils.strEmpty(familyPhone)) {
            UIUtils.showShortToast(R.string.str_phone_not_empty);
        } else if (!StringUtils.isPhone(familyPhone)) {
            UIUtils.showShortToast(R.string.str_phone_format_error);
        } else {
            updateEcardInfo(null, null, familyPhone);
        }
    }

    /**
     * Each caller passes exactly one non-null argument, so the request carries null for the other
     * two. onSuccess uses the same non-null test to decide which bean field to overwrite. The card
     * is identified by the bean's resource id.
     */
    public void updateEcardInfo(final String studentName, final String studentNo, final String familyPhone) {
        showLoadProgress();
        EcardEditInfoRequest request = new EcardEditInfoRequest(EcardEditInfoAct.this);
        request.setName(studentName);
        request.setNumber(studentNo);
        request.setFamily_phone(familyPhone);
        request.setResource_id(mStudyResourceBean.getmResId());

        request.setUiDataListener(new UIDataListener<EcardEditInfoRes>() {
            @Override
            public void onSuccess(EcardEditInfoRes data) {
                hidenLoadProgress();
                if (mStudyResourceBean != null) {
                    // The remaining name-change count is refreshed from the response after every
                    // successful edit, not only after name edits.
                    mStudyResourceBean.setCan_change_student_name(data.getCan_change_student_name());
                    if (studentName != null) {
                        mStudyResourceBean.setStudent_name(studentName);
                        // A new name is also stored through EtsUtils under the bean's parent id.
                        EtsUtils.setStudentClassName(mStudyResourceBean.getParentId(), studentName);
                    }
                    if (studentNo != null) {
                        mStudyResourceBean.setStudent_no(studentNo);
                    }
                    if (familyPhone != null) {
                        mStudyResourceBean.setFamily_phone(familyPhone);
                    }

                    // The event carries this same mutated bean; EcardListAct's handler finds the
                    // list entry with the same id and replaces it.
                    EventBus.getDefault().post(new EcardEditInfoFinishedEvent(mStudyResourceBean));
                    finish();
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The progress view is hidden on both outcomes, so a failed request never leaves
                // it showing.
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }


}
