/*
 * Collects the student's display name and optional number for a class that was already chosen,
 * then sends the join request. It reads the account id, class id, teacher and class beans from the
 * launching intent. It shows the teacher and class, and keeps a rename checkbox state in chosen,
 * which starts checked. The add button opens a confirm dialog, and only confirming builds the
 * ClassAddRequest. On success it updates locally stored class flags, sets result 207, posts the
 * response on EventBus and closes; on error it only shows the server message.
 */
package com.zaltator.secondary.ui.addteacher;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.classes.ClassAddRequest;
import com.zaltator.secondary.request.classes.ClassBean;
import com.zaltator.secondary.request.classes.ClassCheckRes;
import com.zaltator.secondary.request.classes.TeacherBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;

import de.greenrobot.event.EventBus;

public class AddClassEditInfoAct extends BaseActivity {
    private TextView mTvChoose;
    private EditText mEtTeacherName,mEtTeacherNumber;
    private Button mBtnAddClass;
    private ScrollView mLayoutScrollView;
    /**
     * Maximum number of characters the name field keeps; teacherNameWatcher cuts anything longer
     * down to this length.
     */
    private static final int LENGTH_NAME = 10;
    private static final int LENGTH_NUM = 20;
    /**
     * Pixel value with two uses: the height gap above which the soft keyboard counts as open, and
     * the extra margin added when scrolling the focused field above the keyboard.
     */
    private static final int MIN_HEIGHT = 100;

    private String mParentId;//账号id
    private String teacherClassId;//班级id
    private TeacherBean teacherBean;//教师信息
    private ClassBean classBean;//班级信息
    /**
     * 1 when the rename box is checked and 0 when it is not; the value is sent as change_user_name
     * and also decides whether the local user name is replaced after a successful join.
     */
    private int chosen = 0;//改名的选中状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addclass_editinfo);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        FileLogUtils.i(LOG_TAG, "mParentId = " + mParentId);
        if (StringUtils.strEmpty(mParentId)) {
            finish();
        }
        initView();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra that is absent is left null; teacherBean is checked before use further
            // down, so the teacher text falls back to empty strings.
            mParentId = intent.getStringExtra("key_add_teacher_bind_parentid");
            teacherClassId = intent.getStringExtra("key_add_teacher_classid");
            teacherBean = (TeacherBean) intent.getSerializableExtra("key_add_teacher");
            classBean = (ClassBean) intent.getSerializableExtra("key_add_class");
        }
    }

    private void initView() {
        initTopBarView("", "完善信息", "");
        String headUrl="";//头像url
        String sSchoolName="";//学校
        String sTeacherName="";//老师名字
        CircleImageView mCivTeacherAvatar=findViewById(R.id.civ_teacher_avatar);
        TextView mTvTeacherName=findViewById(R.id.tv_teacher_name);
        TextView mTvClassName=findViewById(R.id.tv_class_name);
        TextView mTvSchoolName=findViewById(R.id.tv_school_name);
        mEtTeacherName=findViewById(R.id.et_student_name);
        mEtTeacherNumber=findViewById(R.id.et_student_number);
        mBtnAddClass=findViewById(R.id.btn_add_class);
        mTvChoose=findViewById(R.id.tv_choose_icon);
        if (teacherBean != null) {
            headUrl=teacherBean.getCover();
            sSchoolName=teacherBean.getSchool();
            sTeacherName=teacherBean.getName()+" 老师";
        }
        mTvSchoolName.setText(sSchoolName);
        mTvTeacherName.setText(sTeacherName);
        mCivTeacherAvatar.setAvatarUrl(headUrl, R.mipmap.teacher_def_icon);
        mTvClassName.setText(classBean.getName());
        // The box starts checked, so the checked icon is drawn here before any click happens.
        chosen = 1;
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_add_class_chosen);
        //1,必须要设置图片的大小和位置，不然不显示图片
        if (drawable!=null){
            drawable.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
        }
        mTvChoose.setCompoundDrawables(drawable, null, null, null);
        mTvChoose.setCompoundDrawablePadding(UIUtils.dip2px(12));
        //显示改名为本班昵称选框
        mTvChoose.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                // Each click flips chosen between 1 and 0 and swaps the icon to match, using the
                // same 12dp bounds and padding as the initial state.
                if (chosen == 1) {
                    chosen = 0;
                    Drawable drawable = ContextCompat.getDrawable(AddClassEditInfoAct.this, R.mipmap.ic_add_class_unchoose);
                    //1,必须要设置图片的大小和位置，不然不显示图片
                    if (drawable!=null){
                        drawable.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
                    }
                    mTvChoose.setCompoundDrawables(drawable, null, null, null);
                    mTvChoose.setCompoundDrawablePadding(UIUtils.dip2px(12));
                } else {
                    chosen = 1;
                    Drawable drawable = ContextCompat.getDrawable(AddClassEditInfoAct.this, R.mipmap.ic_add_class_chosen);
                    //1,必须要设置图片的大小和位置，不然不显示图片
                    if (drawable!=null){
                        drawable.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
                    }
                    mTvChoose.setCompoundDrawables(drawable, null, null, null);
                    mTvChoose.setCompoundDrawablePadding(UIUtils.dip2px(12));
                }
            }
        });

        mEtTeacherName.addTextChangedListener(teacherNameWatcher);
        mBtnAddClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                showDlgTips();
            }
        });
        mLayoutScrollView = findViewById(R.id.layout_scrollview);
        mLayoutScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // This is set after the watcher is attached, so the watcher runs on the prefilled login
        // name: it trims the name to LENGTH_NAME and enables the add button when the name is not
        // empty.
        mEtTeacherName.setText(EtsApplication.userLoginInfo.getUserName());
    }

    /**
     * The request is sent only from the dialog's confirm button; "暂不加入" just closes the dialog.
     */
    private void showDlgTips() {
        DialogUtils.showOkCancelDlg(AddClassEditInfoAct.this, "加入" + classBean.getName(),
                "请确定是否加入班级\n加错班级将不能收到练习", "确认加入", "暂不加入",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAddTeacher();
                    }
                });
    }

    //确认班级
    private void confirmAddTeacher() {
        teacherConfirmReq();
    }

    private void teacherConfirmReq() {
        // Only the name is required; the trimmed number may be empty and is still sent as it is.
        final String studentName = mEtTeacherName.getText().toString().trim();
        if (StringUtils.strEmpty(studentName)) {
            UIUtils.showShortToast("学生姓名不能为空");
            return;
        }
        final String studentNumber = mEtTeacherNumber.getText().toString().trim();
        showLoadProgress();
        ClassAddRequest classAddRequest = new ClassAddRequest(AddClassEditInfoAct.this);
        classAddRequest.setClass_id(teacherClassId);
        classAddRequest.setAccount_id(mParentId);
        classAddRequest.setName(studentName);
        classAddRequest.setNumber(studentNumber);
        // The server gets the same rename flag that is checked again in onSuccess, so the local
        // name change matches what was requested.
        classAddRequest.setChange_user_name(chosen);

        classAddRequest.setUiDataListener(new UIDataListener<ClassCheckRes>() {
            @Override
            public void onSuccess(ClassCheckRes data) {
                hidenLoadProgress();
                // chosen is read at callback time, not copied when the request was sent, so
                // toggling the box while loading changes whether the local name is updated.
                if (chosen == 1) {
                    //更新用户名字,并显示到我的界面
                    EtsApplication.userLoginInfo.setUserName(studentName);
                    EtsUtils.setMeTabFlushFlag(true);
                }
                UIUtils.showShortToast("成功加入班级");
                //保存加班信息
                EtsUtils.setIsAddTeacher(mParentId, true);
                EtsUtils.setIsAddOldClass(mParentId, true);
                EtsUtils.setLearnTabFlushFlag(true);
                EtsUtils.setWorkTabFlushFlag(true);
                EtsUtils.setResClassId(teacherClassId);
                EtsUtils.setResSchoolName(mParentId, data.getSchool_name());
                EtsUtils.setStudentClassName(mParentId, studentName);
                // Result code 207 tells the launching screen that a class was joined;
                // AddClassSearchTeacherAct passes any non-zero code up and closes itself too.
                setResult(207);
                //注册老师成功消息
                EventBus.getDefault().post(data);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        classAddRequest.sendPostRequest();
    }

    private TextWatcher teacherNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Calling setText here runs afterTextChanged again with the cut text, and the
            // recursion stops because that text is no longer too long. For example, typing a
            // 12-character name sets the first 10 characters, then the nested call enables the
            // button.
            if (s != null && s.length() > LENGTH_NAME) {
                mEtTeacherName.setText(s.subSequence(0, LENGTH_NAME));
            }
            // The button follows the untrimmed length, so a name of only spaces enables it;
            // teacherConfirmReq trims the text and rejects it.
            if (null != s && s.toString().length() > 0) {
                mBtnAddClass.setEnabled(true);
            } else {
                mBtnAddClass.setEnabled(false);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前界面可视部分
            mLayoutScrollView.getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = mLayoutScrollView.getRootView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - r.bottom;
            // A keyboard is assumed only when more than MIN_HEIGHT pixels are hidden; smaller gaps
            // such as a navigation bar reset the scroll to the top instead.
            if (heightDifference>MIN_HEIGHT) {
                int[] location=new int[2];
                View curFocusView = getCurrentFocus();
                if (curFocusView!=null) {
                    curFocusView.getLocationInWindow(location);
                    // This is how far the focused view's bottom edge reaches below the visible
                    // frame. For example, with r.bottom 1200, a view top at 1150 and height 100,
                    // it is 50, and the scroll goes to 150 with the margin added.
                    int scorllHeight=location[1]+curFocusView.getHeight()-r.bottom;
                    if (r.bottom<location[1]+curFocusView.getHeight()){
                        // scrollTo sets an absolute offset, so each layout pass sets the same
                        // position and does not keep adding to it.
                        mLayoutScrollView.scrollTo(0, scorllHeight+MIN_HEIGHT);
                    }
                }
            } else {
                mLayoutScrollView.scrollTo(0, 0);
            }
        }
    };

}
