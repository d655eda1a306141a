/*
 * Looks up a class by one text entry, then hands the result to a confirmation screen. The entry is
 * sorted into a phone number, a teacher number (starts with "9") or a class number (starts with
 * "c" or "C"), and only the matching field of ClassFindRequest is set. On success it starts
 * AddClassConfirmClassAct for a result, passing the response, the bound account id, the resource
 * id and the raw entry. Any non-zero result from that screen is passed up and closes this one. A
 * layout listener keeps the focused field above the soft keyboard.
 */
package com.zaltator.secondary.ui.addteacher;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.classes.ClassFindRequest;
import com.zaltator.secondary.request.classes.ClassFindRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

public class AddClassSearchTeacherAct extends BaseActivity {
    private EditText mEtTeacherPhone;
    private Button mBtnFindClass;
    private ScrollView mLayoutScrollView;
    private int mCurResId;
    private String mParentId;
    /**
     * Stores the last type from checkInput: 0 for invalid, 1 for phone, 2 for teacher number, 3
     * for class number.
     */
    private int mInputType = 0;
    private static final int MIN_HEIGHT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addclass_searchteacher);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        FileLogUtils.i(LOG_TAG, "mParentId == " + mParentId);
        if (StringUtils.strEmpty(mParentId)) {
            finish();
        }
        initTopBarView("", "加入班级", "");
        initView();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mParentId = intent.getStringExtra("key_add_teacher_bind_parentid");
            // -1 is used when no resource id was passed; the value is only passed on to the
            // confirmation screen.
            mCurResId = intent.getIntExtra("key_add_teacher_bind_resid", -1);
        }
    }

    private void initView() {
        mEtTeacherPhone = findViewById(R.id.et_teacher_phone);
        mBtnFindClass = findViewById(R.id.btn_find_class);
        mLayoutScrollView = findViewById(R.id.layout_scrollview);
        mBtnFindClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                findClass();
            }
        });

        mEtTeacherPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the raw length, so spaces alone enable it; findClass trims
                // the text and checkInput checks it again.
                if (s.toString().length() > 0) {
                    mBtnFindClass.setEnabled(true);
                } else {
                    mBtnFindClass.setEnabled(false);
                }
            }
        });

        mLayoutScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                mLayoutScrollView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = mLayoutScrollView.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference>MIN_HEIGHT) {
                    int[] location=new int[2];
                    View curFocusView = getCurrentFocus();
                    if (curFocusView!=null) {
                        curFocusView.getLocationInWindow(location);
                        int scorllHeight=location[1]+curFocusView.getHeight()-r.bottom;
                        if (r.bottom<location[1]+curFocusView.getHeight()){
                            // Unlike the edit-info screen, no MIN_HEIGHT margin is added, so the
                            // focused field's bottom edge lines up with the top of the keyboard.
                            mLayoutScrollView.scrollTo(0, scorllHeight);
                        }
                    }
                } else {
                    mLayoutScrollView.scrollTo(0, 0);
                }
            }
        });
    }

    private void findClass() {
        final String teacherPhone = mEtTeacherPhone.getText().toString().trim();
        mInputType = checkInput(teacherPhone);
        // checkInput has already shown the toast for an empty or unrecognised entry, so the method
        // just stops here.
        if (mInputType == 0) {
            return;
        }
        showLoadProgress();
        ClassFindRequest classFindRequest = new ClassFindRequest(this);
        classFindRequest.setParent_account_id(mParentId);
        // 1: 手机号, 2: 老师编号, 3: 班级编号
        if (mInputType == 1) {
            classFindRequest.setTeacher_phone(teacherPhone);
        } else if (mInputType == 2) {
            classFindRequest.setTeacher_number(teacherPhone);
        } else if (mInputType == 3) {
            classFindRequest.setClass_number(teacherPhone);
        } else {
            return;
        }
        classFindRequest.setUiDataListener(new UIDataListener<ClassFindRes>() {
            @Override
            public void onSuccess(final ClassFindRes data) {
                hidenLoadProgress();
                // getCurContext() is used inside the Runnable because there this would mean the
                // Runnable, not the activity.
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent confirmIntent = new Intent(getCurContext(), AddClassConfirmClassAct.class);
                        confirmIntent.putExtra("key_teacher_classres_bean", data);
                        confirmIntent.putExtra("key_add_teacher_bind_parentid",mParentId);
                        confirmIntent.putExtra("key_add_teacher_bind_resid",mCurResId);
                        // The raw trimmed entry is passed under this key whatever its detected
                        // type, so it may be a teacher or class number and not a phone number.
                        confirmIntent.putExtra("key_add_teacher_account", teacherPhone);
                        startActivityForResult(confirmIntent, 0);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        classFindRequest.sendPostRequest();
    }

    /**
     * The checks run in order and the first match wins: a valid phone number is type 1 even if it
     * starts with "9". For example, "C0123" is not a phone number and does not start with "9", so
     * it is type 3.
     */
    private int checkInput(String teacherPhone) {
        int inputType = 0;
        if (StringUtils.strEmpty(teacherPhone)) {
            UIUtils.showShortToast("老师账号不能为空");
        } else if (StringUtils.isPhone(teacherPhone)) {
            inputType = 1;
        } else if (teacherPhone.startsWith("9")) {
            inputType = 2;
        } else if (teacherPhone.startsWith("c") || teacherPhone.startsWith("C")) {
            inputType = 3;
        } else {
            UIUtils.showShortToast("输入格式错误");
        }
        return inputType;
    }

    public AddClassSearchTeacherAct getCurContext(){
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored and the child's result code is copied as it is, so 207 from the
        // join screen reaches whichever screen started this one.
        setResult(resultCode);
        // RESULT_CANCELED is 0, so backing out of the confirmation screen leaves this screen open
        // for another search.
        if (resultCode!=0){
            finish();
        }
    }
}
