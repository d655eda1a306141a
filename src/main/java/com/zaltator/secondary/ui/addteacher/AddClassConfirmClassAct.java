/*
 * Lets a user choose which of a teacher's classes to join, then moves on to the join-info screen.
 * The launching intent carries a serialized ClassFindRes, the parent id, a resource id and the
 * teacher account. initData shows the teacher and selects the class directly when there is exactly
 * one. Otherwise the choice comes from the SelectClassItemPop popup, whose callback sets
 * chosenClass, teacherClassId and teacherClassName and enables the next button. After checking the
 * lock flag, the next button hands everything to AddClassEditInfoAct, and that screen's result is
 * forwarded to this screen's caller.
 */
package com.zaltator.secondary.ui.addteacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.classes.ClassBean;
import com.zaltator.secondary.request.classes.ClassFindRes;
import com.zaltator.secondary.request.classes.TeacherBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.popwindow.SelectClassItemPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目描述：选择加入的班级界面
 */
public class AddClassConfirmClassAct extends BaseActivity {


    private String mParentId;
    private CircleImageView teacherIcon;
    private TextView teacherName;
    private TextView teacherSchool;
    private TextView classChoosen;
    private Button mBtnNext;
    /**
     * This list backs the popup and is filled from the response in initData.
     */
    private List<ClassBean> list;
    /**
     * An empty string means that no class has been chosen yet; confirmAddTeacher checks this.
     */
    private String teacherClassId = "";
    private int mCurResId;
    private SelectClassItemPop mSelectClassItemPop;
    private ClassFindRes teacherClassRes;
    private ClassBean chosenClass;
    private View mRootView;
	private String teacherAccount;
    private String teacherClassName = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addclass_confirmclass);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        FileLogUtils.i(LOG_TAG, "mParentId = " + mParentId);
        // finish() only schedules closing, so initView and initData below still run for this
        // instance.
        if(StringUtils.strEmpty(mParentId)){
            finish();
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the extra is absent. The value is only passed on to the next
            // screen.
            mCurResId = intent.getIntExtra("key_add_teacher_bind_resid", -1);
            // If this extra is missing, initData fills nothing and the class list stays empty.
            teacherClassRes=(ClassFindRes) intent.getSerializableExtra("key_teacher_classres_bean");
            mParentId = intent.getStringExtra("key_add_teacher_bind_parentid");
			teacherAccount=intent.getStringExtra("key_add_teacher_account");
        }
    }

    public void initView() {
        initTopBarView("", "选择你的班级", "");

        teacherIcon = (CircleImageView) findViewById(R.id.civ_teacher_avatar);
        teacherName = (TextView) findViewById(R.id.tv_teacher_name);
        teacherSchool = (TextView) findViewById(R.id.tv_teacher_school);
        classChoosen = (TextView) findViewById(R.id.tv_class_choosen);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mRootView = findViewById(R.id.ll_root_view);
        // Each tap opens the popup with the current contents of list.
        classChoosen.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String buttonName) {
                showPopWindow(list);
            }
        });

        list = new ArrayList<>();

        //下一步
        mBtnNext.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String buttonName) {
                // A locked value of 0 means the class is open; any other value shows a refusal
                // toast.
                if (chosenClass.getLocked() == 0) {//未锁班，即可加入
                    confirmAddTeacher();
                } else {
                    UIUtils.showShortToast("班级已被老师设为无法加入");
                }
            }
        });
    }


    public void initData() {
        if (teacherClassRes!= null) {
            //封装头像与名字
            TeacherBean teacher = teacherClassRes.getTeacher();
            if (teacher != null) {
                if (!TextUtils.isEmpty(teacher.getCover())) {
                    // The avatar is loaded only for a non-empty cover URL, with teacher_def_icon
                    // passed as the fallback image.
                    teacherIcon.setAvatarUrl(teacher.getCover(), R.mipmap.teacher_def_icon);
                }
                // The name is shown with the suffix " 老师", so "<name>" is displayed as "<name>
                // 老师".
                teacherName.setText(teacher.getName() + " 老师");
                teacherSchool.setText(teacher.getSchool());
            } else {
                FileLogUtils.i("Exception", "teacher is null");
            }
            //封装班级列表
            List<ClassBean> data = teacherClassRes.getClassBeanList();
            if (data != null && data.size() != 0) {
                list.clear();
                list.addAll(data);
                // With exactly one class, that class is chosen at once and the next button is
                // enabled. With two or more, the label stays as laid out until the user picks from
                // the popup.
                if (list.size() == 1) {
                    classChoosen.setText(list.get(0).getName());
                    // 0xff3c3c3c is an opaque dark grey, marking the label as showing a real
                    // choice.
                    classChoosen.setTextColor(0xff3c3c3c);
                    chosenClass = data.get(0);
                    teacherClassName = chosenClass.getName();
                    teacherClassId = chosenClass.getId();
                    mBtnNext.setEnabled(true);
                }
            } else {
                FileLogUtils.i("Exception", "classList is null");
            }

        }
    }


    private void confirmAddTeacher() {
        // Blocks moving on until a class id has been set, either by the single-class shortcut or
        // by the popup.
        if (TextUtils.isEmpty(teacherClassId)) {
            UIUtils.showShortToast("请选择班级");
        } else {
            Intent intent = new Intent(this, AddClassEditInfoAct.class);
            intent.putExtra("key_add_teacher_bind_parentid", mParentId);
            intent.putExtra("key_add_teacher_bind_resid", mCurResId);
            intent.putExtra("key_add_teacher_classid", teacherClassId);
			intent.putExtra("key_add_teacher_account",teacherAccount);
            // The full teacher and class objects are sent along with the ids.
            intent.putExtra("key_add_teacher", teacherClassRes.getTeacher());
            intent.putExtra("key_add_class", chosenClass);
            // Request code 0 is used, and onActivityResult does not check it.
            startActivityForResult(intent, 0);
        }
    }

    public void showPopWindow(List<ClassBean> mData) {
        // The popup is created once and reused; its data and listener are set again on each show.
        if (mSelectClassItemPop == null) {
            mSelectClassItemPop = new SelectClassItemPop(this);
        }
        mSelectClassItemPop.setData(mData);
        mSelectClassItemPop.setOnSelectItemListener(new SelectClassItemPop.OnSelectItemListener() {
            @Override
            public void onSelectItem(int position, ClassBean classBean) {
                teacherClassName = classBean.getName() ;
                teacherClassId = classBean.getId();
                chosenClass = classBean;

                classChoosen.setText(classBean.getName());
                classChoosen.setTextColor(0xff3c3c3c);
                mBtnNext.setEnabled(true);

            }
        });
        // The popup is anchored on the root layout at the bottom, centred horizontally.
        mSelectClassItemPop.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is torn down so its window does not outlive
        // the activity.
        if (mSelectClassItemPop != null) {
            mSelectClassItemPop.dismiss();
            mSelectClassItemPop = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code is passed to this screen's caller. Any result other than
        // RESULT_CANCELED also closes this screen, so backing out of the next screen returns here
        // to pick again.
        setResult(resultCode);
        if (resultCode != RESULT_CANCELED) {
            finish();
        }
    }
}
