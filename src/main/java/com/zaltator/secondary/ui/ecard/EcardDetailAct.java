/*
 * Shows the details of one study resource card that arrives in the launching Intent. From this
 * page the user can renew the card, edit the student's name, number or parent phone, bind a
 * teacher, or switch the app to another card from the same parent. onCreate reads the card and its
 * sibling list, builds the views, and then flushView paints every section from the card. Edit
 * results and teacher events send an updated card back through flushView. Switching runs through
 * changeEcard, optionally confirmBind, and then changeEcardLoadHomeRes, which loads the home data
 * and jumps to the main tab; canBack blocks the back action while any of these requests is
 * pending.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.OnLoadEcardListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.event.EcardChangeSuccessEvent;
import com.zaltator.secondary.model.event.EcardEditInfoFinishedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.classes.ClassCheckRes;
import com.zaltator.secondary.request.resource.ResourceAddRequest;
import com.zaltator.secondary.request.resource.ResourceAddRes;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRes;
import com.zaltator.secondary.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EcardChangeUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.popwindow.SelectChildEcardPop;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Description：ecard详情页
 */
public class EcardDetailAct extends BaseActivity {
    private TextView mTvEcardName;
    private TextView mTvEcardTime;//有效期
    private TextView mTvReNewEcard;//续卡
    private TextView mTvTeacherName;
    private TextView mTvClassId;
    private TextView mTvTeacherSchool;
    private TextView mTvTeacherClass;
    private TextView mTvStudentName;
    private TextView mTvStudentId;
    private TextView mTvStudentParentPhone;
    private LinearLayout mLayoutAddTeacherContent;
    private TextView mTvAddTeacher;//添加老师
    private TextView mTvEcardType;//试用状态
    private ImageView mIvEcardStatus;//已过期 禁用的状态
    private ImageView mIvEcardUsed;
    private TextView mTvEcardUsedTip;
    private LinearLayout mLayoutEcardUsed;
    private FrameLayout mLayoutEcardType;//试用状态外框
    private RelativeLayout mLayoutOutContent;//外层内容
    private LinearLayout mLayoutStudentName;
    private LinearLayout mLayoutStudentId;
    private LinearLayout mLayoutStudentParentPhone;
    private ScrollView mScrollStudent;
    private LinearLayout mLayoutTopContent;

    /**
     * Created by showPopWindow on first use and reused after that, so it keeps the child list it
     * was built with.
     */
    private SelectChildEcardPop mSelectChildEcardPop;
    /**
     * Anchor view for the switch popup.
     */
    private View mRootView;

    /**
     * The card shown on screen. It is replaced after a successful bind and by
     * EcardEditInfoFinishedEvent, and flushView repaints every section from it.
     */
    private StudyResourceBean mStudyResourceBean;
    /**
     * Cards offered in the switch popup, read from the Intent; getSerializableExtra yields null
     * when the extra is absent.
     */
    private ArrayList<StudyResourceBean> mChildEcardList;

    /**
     * confirmBind and changeEcardLoadHomeRes set this to false; it becomes true again when the
     * load finishes or either request fails, and initData resets it to true as well.
     */
    private boolean canBack = true;//网络请求过程中，不能响应返回键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_detail);

        initIntent();
        // The card is required, since every show method dereferences it, so without it the
        // activity finishes before any view is set up.
        if (mStudyResourceBean == null) {
            FileLogUtils.i(LOG_TAG, "onCreate mStudyResourceBean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    /**
     * description:初始化意图数据
     */
    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are Serializable. The unchecked cast on the list relies on the sender
            // putting an ArrayList of StudyResourceBean under that key.
            mStudyResourceBean = (StudyResourceBean) intent.
                    getSerializableExtra("key_studyresource_bean");
            mChildEcardList = (ArrayList<StudyResourceBean>) intent.
                    getSerializableExtra("key_parent_ecard_list");
        }
    }

    /**
     * description:初始化view
     */
    public void initView() {
        initTopBarView("", getString(R.string.str_ecarddetail_title), "");
        setTopBarTransparentBg();
        initDuckLoadView();
        // Tints the loading overlay with a partly transparent white (alpha 0x8B), so the page
        // behind it stays partly visible.
        mLayoutDuckLoad.setBackgroundColor(0x8BFFFFFF);

        mLayoutOutContent = (RelativeLayout) findViewById(R.id.layout_earddetail_out_content);
        mLayoutTopContent = (LinearLayout) findViewById(R.id.layout_ecarddetail_top_content);
        mTvEcardName = (TextView) findViewById(R.id.tv_ecarddetail_name);
        mLayoutEcardType = (FrameLayout) findViewById(R.id.layout_ecarddetail_type);
        mTvEcardType = (TextView) findViewById(R.id.tv_ecarddetail_type);
        mTvEcardTime = (TextView) findViewById(R.id.tv_ecarddetail_time);
        mIvEcardStatus = (ImageView) findViewById(R.id.iv_ecarddetail_status);
        mLayoutEcardUsed = (LinearLayout) findViewById(R.id.layout_ecarddetail_used);
        mIvEcardUsed = (ImageView) findViewById(R.id.iv_ecarddetail_used);
        mTvEcardUsedTip = (TextView) findViewById(R.id.tv_ecarddetail_used_tip);

        mScrollStudent = (ScrollView) findViewById(R.id.scroll_ecarddetail_student);
        mTvTeacherName = (TextView) findViewById(R.id.tv_ecarddetail_teacher_name);
        mTvClassId = (TextView) findViewById(R.id.tv_ecarddetail_class_id);
        mTvTeacherSchool = (TextView) findViewById(R.id.tv_ecarddetail_teacher_school);
        mTvTeacherClass = (TextView) findViewById(R.id.tv_ecarddetail_teacher_class);

        mTvStudentName = (TextView) findViewById(R.id.tv_ecarddetail_student_name);
        mTvStudentId = (TextView) findViewById(R.id.tv_ecarddetail_student_id);
        mTvStudentParentPhone = (TextView) findViewById(R.id.tv_ecarddetail_student_parentphone);

        mLayoutStudentName = (LinearLayout) findViewById(R.id.layout_ecarddetail_student_name);
        mLayoutStudentId = (LinearLayout) findViewById(R.id.layout_ecarddetail_student_id);
        mLayoutStudentParentPhone = (LinearLayout) findViewById(R.id.layout_ecarddetail_student_parentphone);

        mRootView = findViewById(R.id.layout_ecard_detail);
        mLayoutAddTeacherContent = (LinearLayout) findViewById(R.id.layout_ecarddetail_addtecaher_content);
        mTvAddTeacher = (TextView) findViewById(R.id.tv_ecarddetail_add_teacher);
        mTvReNewEcard = (TextView) findViewById(R.id.tv_ecarddetail_renew);

        // Renew opens the buy dialog, whose operation type depends on the card's type and status;
        // see showRenewEcardDialog.
        mTvReNewEcard.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mTvReNewEcard.setEnabled(false);
                showRenewEcardDialog(mStudyResourceBean);
                mTvReNewEcard.setEnabled(true);
            }
        });
        // Name editing is refused with a toast when the card's can_change_student_name is 0;
        // otherwise the editor opens in mode 1.
        mLayoutStudentName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutStudentName.setEnabled(false);
                if (mStudyResourceBean != null && mStudyResourceBean.getCan_change_student_name() == 0) {
                    UIUtils.showShortToast(getString(R.string.str_ec_msg_40019));
                } else {
                    jumpEcardEditInfoAct(1, mStudyResourceBean);
                    mLayoutStudentName.setEnabled(true);
                }
            }
        });
        // The student-number row opens the editor in mode 2.
        mLayoutStudentId.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutStudentId.setEnabled(false);
                jumpEcardEditInfoAct(2, mStudyResourceBean);
                mLayoutStudentId.setEnabled(true);
            }
        });
        // The parent-phone row opens the editor in mode 3.
        mLayoutStudentParentPhone.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutStudentParentPhone.setEnabled(false);
                jumpEcardEditInfoAct(3, mStudyResourceBean);
                mLayoutStudentParentPhone.setEnabled(true);
            }
        });
        // Tapping the in-use row opens the popup for switching to a sibling card.
        mLayoutEcardUsed.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutEcardUsed.setEnabled(false);
                showPopWindow();
                mLayoutEcardUsed.setEnabled(true);
            }
        });
        // Starts the teacher binding flow, or the buy dialog for test cards that cannot add a
        // class.
        mTvAddTeacher.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mTvAddTeacher.setEnabled(false);
                addTeachear(mStudyResourceBean);
                mTvAddTeacher.setEnabled(true);
            }
        });
    }

    /**
     * description:初始化数据
     */
    public void initData() {
        // Resetting canBack here means the page always starts out accepting the back action.
        canBack = true;
        flushView(mStudyResourceBean);
    }

    /**
     * description:刷新界面
     *
     * @param studyResourceBean ecard信息
     */
    public void flushView(StudyResourceBean studyResourceBean) {
        // The five sections write to separate views, so each refresh repaints the whole page from
        // the given bean.
        showOutSideBackground(studyResourceBean);
        showEcardTopView(studyResourceBean);
        showReNewView(studyResourceBean);
        showTeacherView(studyResourceBean);
        showEcardUsedView(studyResourceBean);
    }

    /**
     * description:设置内容背景
     *
     * @param studyResourceBean ecard信息
     */
    public void showOutSideBackground(StudyResourceBean studyResourceBean) {
        // isHigh picks the senior background; otherwise the junior one is used. The status bar
        // gets the matching senior or junior color resource.
        if (studyResourceBean.isHigh()) {
            mLayoutOutContent.
                    setBackgroundResource(R.drawable.shape_ecarddetail_gradient_senior);
            SystemBarUtils.getInstance().
                    setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_gradient_senior_up));
        } else {
            mLayoutOutContent.
                    setBackgroundResource(R.drawable.shape_ecarddetail_gradient_junior);
            SystemBarUtils.getInstance().
                    setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_gradient_junior_up));
        }
    }

    /**
     * description:设置顶部的内容
     *
     * @param studyResourceBean ecard信息
     */
    public void showEcardTopView(StudyResourceBean studyResourceBean) {
        // An expired or disabled card gets the out-of-date header whatever its level; only other
        // cards show the senior or junior header.
        if (studyResourceBean.isExpiredForStatus() ||
                studyResourceBean.isDisableForStatus()) {
            mLayoutTopContent.setBackgroundResource(R.drawable.ic_detail_bg_top_out_of_date);
        } else if (studyResourceBean.isHigh()) {
            mLayoutTopContent.setBackgroundResource(R.drawable.ic_detail_bg_top_senior);
        } else {
            mLayoutTopContent.setBackgroundResource(R.drawable.ic_detail_bg_top_junior);
        }
        // Expired is tested first, so it wins over disabled when both flags are set.
        if (studyResourceBean.isExpiredForStatus()) {
            mIvEcardStatus.setVisibility(View.VISIBLE);
            mIvEcardStatus.setBackgroundResource(R.mipmap.ic_ecard_status_expired_detail);
        } else if (studyResourceBean.isDisableForStatus()) {
            mIvEcardStatus.setVisibility(View.VISIBLE);
            mIvEcardStatus.setBackgroundResource(R.mipmap.ic_ecard_status_disable_detail);
        } else {
            mIvEcardStatus.setVisibility(View.GONE);
        }
        mTvEcardName.setText(studyResourceBean.getParentName());

        // Test type is checked before probation, so a card reporting both shows only the test
        // label. The label color comes from getEcardTypeColor.
        if (studyResourceBean.isTestForType()) {
            mLayoutEcardType.setVisibility(View.VISIBLE);
            mTvEcardType.setText(getString(R.string.str_ecard_test));
            mTvEcardType.setTextColor(getEcardTypeColor(studyResourceBean));
        } else if (studyResourceBean.isProbationForType()) {
            mLayoutEcardType.setVisibility(View.VISIBLE);
            mTvEcardType.setText(getString(R.string.str_ecard_probation));
            mTvEcardType.setTextColor(getEcardTypeColor(studyResourceBean));
        } else {
            mLayoutEcardType.setVisibility(View.GONE);
        }

        // Test cards show the str_free_test text instead of dates. Other cards show their active
        // and expire times, each formatted by DateUtils.getDatePointStr, inside the validity
        // string.
        if (studyResourceBean.isTestForType()) {
            mTvEcardTime.setText(getString(R.string.str_free_test));
        } else {
            String startTimeStr = DateUtils.getDatePointStr(studyResourceBean.getActive_time());
            String endTimeStr = DateUtils.getDatePointStr(studyResourceBean.getExpire_time());
            mTvEcardTime.setText(this.getString(R.string.str_validity_time, startTimeStr, endTimeStr));
        }
    }

    /**
     * description:续费等按钮视图设置
     *
     * @param studyResourceBean ecard信息
     */
    public void showReNewView(StudyResourceBean studyResourceBean) {
        // Works in two passes: the first picks text and style from the card type, and the second
        // overrides them from the status. For example, a test card that is expired first gets the
        // upgrade text, and then the expired branch replaces it with renew (or delay under policy
        // control) in orange.
        boolean isOpenPolicyControl = EtsUtils.isOpenPolicyControl();
        if (studyResourceBean.isTestForType()) { //试用升级
            mTvReNewEcard.setText(getString(R.string.str_ecarddetail_ecard_upgrade));
            mTvReNewEcard.setTextColor(
                    ContextCompat.getColor(this, R.color.color_ecarddetail_renew_orange));
            mTvReNewEcard.setBackgroundResource(R.drawable.shape_ecarddetail_ecard_bg_orange);
        } else { //续卡
            if(isOpenPolicyControl) {
                mTvReNewEcard.setText(getString(R.string.str_delay));//开启政策管控时显示为延期
            }else {
                mTvReNewEcard.setText(getString(R.string.str_ecarddetail_ecard_renew));
            }

            mTvReNewEcard.setTextColor(
                    ContextCompat.getColor(this, R.color.color_ecarddetail_renew_blue));
            mTvReNewEcard.setBackgroundResource(R.drawable.shape_ecarddetail_ecard_bg_blue);
        }

        // A card that is neither expired nor disabled keeps whatever the type pass set.
        if (studyResourceBean.isExpiredForStatus()) {
            if(isOpenPolicyControl) {
                mTvReNewEcard.setText(getString(R.string.str_delay));//开启政策管控时显示为延期
            }else {
                mTvReNewEcard.setText(getString(R.string.str_ecarddetail_ecard_renew));
            }

            mTvReNewEcard.setTextColor(
                    ContextCompat.getColor(this, R.color.color_ecarddetail_renew_orange));
            mTvReNewEcard.setBackgroundResource(R.drawable.shape_ecarddetail_ecard_bg_orange);
        } else if (studyResourceBean.isDisableForStatus()) {
            // A disabled card offers the add-new text, even when it is a test card.
            mTvReNewEcard.setText(getString(R.string.str_ecarddetail_ecard_addnew));
            mTvReNewEcard.setTextColor(
                    ContextCompat.getColor(this, R.color.color_ecarddetail_renew_orange));
            mTvReNewEcard.setBackgroundResource(R.drawable.shape_ecarddetail_ecard_bg_orange);
        }
    }

    /**
     * Shows either the bound teacher and student details or, when no teacher is bound, only the
     * add-teacher area.
     */
    public void showTeacherView(StudyResourceBean studyResourceBean) {
        if(studyResourceBean.isBindTeacher()){
            mLayoutAddTeacherContent.setVisibility(View.GONE);
            mScrollStudent.setVisibility(View.VISIBLE);

            mTvTeacherName.setText(studyResourceBean.getmTeacherName());
            mTvClassId.setText(studyResourceBean.getClassNumber());
            mTvTeacherSchool.setText(studyResourceBean.getSchool_name());
            // The class text is the grade, the class name and the str_class suffix joined with no
            // separator.
            String gradeName = studyResourceBean.getClassGrade()+studyResourceBean.getClass_name()+getString(R.string.str_class);
            mTvTeacherClass.setText(gradeName);

            mTvStudentName.setText(studyResourceBean.getStudent_name());
            String studentNo = studyResourceBean.getStudent_no();
            String familyPhone = studyResourceBean.getFamily_phone();
            // An empty student number or family phone falls back to the str_grade_no placeholder;
            // the student name is shown as is.
            if(StringUtils.strEmpty(studentNo)) {
                studentNo = getString(R.string.str_grade_no);
            }
            if(StringUtils.strEmpty(familyPhone)) {
                familyPhone = getString(R.string.str_grade_no);
            }
            mTvStudentId.setText(studentNo);
            mTvStudentParentPhone.setText(familyPhone);
        }else {
            mLayoutAddTeacherContent.setVisibility(View.VISIBLE);
            mScrollStudent.setVisibility(View.GONE);
        }
    }

    /**
     * description:是否在使用状态
     *
     * @param studyResourceBean ecard信息
     */
    public void showEcardUsedView(StudyResourceBean studyResourceBean) {
        // The card counts as in use only when its resource id equals the currently selected one
        // and it also supports mobile, is activated for its mobile and is not disabled. A matching
        // id where any of these checks fails still shows the to-use tip.
        int selectResourceId = EtsUtils.getResCurrId();
        boolean isUseRes = false;
        if (selectResourceId == studyResourceBean.getmResId()) {
            if (EtsUtils.getIsEcardSupportMobile(studyResourceBean.isMobile_support()) &&
                    EtsUtils.getIsEcardActived(studyResourceBean.getStatus(), studyResourceBean.getMobile()) &&
                    !EtsUtils.eCardWasDisable(studyResourceBean.getStatus())) {
                isUseRes = true;
            } else {
                isUseRes = false;
            }
        }
        // The row is visible in every case; only the check icon and the tip change.
        mLayoutEcardUsed.setVisibility(View.VISIBLE);
        String tip;
        if (isUseRes) {
            mIvEcardUsed.setVisibility(View.VISIBLE);
            // The tip is the have-chosen text followed directly by the card's grade name.
            tip = getString(R.string.str_have_chosen) + studyResourceBean.getmGradName();
        } else {
            mIvEcardUsed.setVisibility(View.GONE);
            tip = getString(R.string.str_ecarddetail_ecard_to_use);
        }
        mTvEcardUsedTip.setText(tip);

    }

    /**
     * description:获取ecard 试用 等状态的颜色
     *
     * @param studyResourceBean studyResourceBean
     * @return int 颜色值
     */
    public int getEcardTypeColor(StudyResourceBean studyResourceBean) {
        // Returns opaque ARGB colors: one shared by disabled and expired cards, which are checked
        // first, then one for high cards and one for all other cards.
        int color;
        if (studyResourceBean.isDisableForStatus() ||
                studyResourceBean.isExpiredForStatus()) {
            color = 0xFF919EA5;
        } else if (studyResourceBean.isHigh()) {
            color = 0xFF00A4E7;
        } else {
            color = 0xFF02B3B2;
        }
        return color;
    }

    //续卡 购卡 升级 的弹窗处理
    public void showRenewEcardDialog(StudyResourceBean studyBean) {
        if (studyBean != null) {
            int resourceId = studyBean.getmResId();
            int opType;
            // Type is checked before status, so a test card that is also expired or disabled still
            // gets operation 3. A null bean shows no dialog. DialogUtils receives the operation,
            // the resource id and the product id, with the two trailing arguments null.
            if (studyBean.isTestForType()) {
                opType = 3;//试用升级
            } else if (studyBean.isExpiredForStatus()) {
                opType = 4;//续卡
            } else if (studyBean.isDisableForStatus()) {
                opType = 6;//购卡
            } else {
                opType = 2;//续卡
            }
            DialogUtils.showBuyEcardDialog(this, opType, resourceId,
                    studyBean.getProductId(), null, null);
        }
    }

    //跳转到ecard信息编辑界面
    public void jumpEcardEditInfoAct(int type, StudyResourceBean studyBean) {
        if (studyBean != null) {
            // A disabled card gets the disable dialog instead of the editor.
            if (EtsUtils.eCardWasDisable(studyBean.getStatus())) {
                DialogUtils.showEcardDisableDialog(this, studyBean);
            } else {
                Intent intent = new Intent(this, EcardEditInfoAct.class);
                // type_ecard_edit carries the mode and key_studyresource_bean the card, the same
                // key this activity reads in initIntent.
                intent.putExtra("type_ecard_edit", type);
                intent.putExtra("key_studyresource_bean", studyBean);
                // Request code 0 is not checked on return; onActivityResult judges only by
                // resultCode.
                startActivityForResult(intent, 0);
            }
        }
    }

    //添加老师
    public void addTeachear(StudyResourceBean studyBean) {
        if (studyBean != null) {
            // Test cards that canAddClass rejects open the buy dialog with operation 5. All other
            // cards go to the teacher search with the parent id and resource_id.
            if (studyBean.isTestForType() && !studyBean.canAddClass()) {
                DialogUtils.showBuyEcardDialog(this, 5, studyBean.getmResId(),
                        studyBean.getProductId(), null, null);
            } else {
                Intent intent = new Intent(this, AddClassSearchTeacherAct.class);
                intent.putExtra("key_add_teacher_bind_parentid",
                        studyBean.getParentId());
                intent.putExtra("key_add_teacher_bind_resid",
                        studyBean.getResource_id());
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * description:切换ECard
     *
     * @param studyBean 切换bean
     */
    public void changeEcard(final StudyResourceBean studyBean) {
        // A null card is ignored. The checks then run in a fixed order (network, mobile support,
        // activation, disabled), and the first one that fails stops the switch; only a card
        // passing all four is loaded directly.
        if (studyBean == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast(getString(R.string.str_update_net_error));
        } else if (!EtsUtils.getIsEcardSupportMobile(studyBean.isMobile_support())) {
            UIUtils.showShortToast(getString(R.string.str_ecard_not_support_mobile));
        } else if (!EtsUtils.getIsEcardActived(studyBean.getStatus(), studyBean.getMobile())) {//未激活
            // An unactivated card is bound through confirmBind, but only after the user confirms
            // in the dialog.
            DialogUtils.showEcardNotActivedDlg(this, studyBean.getmResTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmBind(studyBean);
                }
            });
        } else if (EtsUtils.eCardWasDisable(studyBean.getStatus())) {
            DialogUtils.showEcardDisableDialog(this, studyBean);
        } else {
            changeEcardLoadHomeRes(studyBean);
        }
    }

    //激活绑定ecard后再切换
    private void confirmBind(final StudyResourceBean studyBean) {
        // Back is blocked and the loader is shown before the request. On success both stay that
        // way, because changeEcardLoadHomeRes takes over and releases them when it ends.
        canBack = false;
        showDuckLoadView();
        ResourceAddRequest resourceAddReq = new ResourceAddRequest(this);
        // Binds with the card account and password stored in the bean.
        resourceAddReq.setAccount(studyBean.getmCardAccount());
        resourceAddReq.setPassword(studyBean.getmCardPassword());
        resourceAddReq.setUiDataListener(new UIDataListener<ResourceAddRes>() {
            @Override
            public void onSuccess(ResourceAddRes resourceAddRes) {
                // Records the successful bind locally: the status becomes "1" and the mobile
                // becomes the logged-in user's phone. The bean then becomes the page's card before
                // its home data is loaded.
                studyBean.setStatus("1");
                studyBean.setMobile(EtsApplication.userLoginInfo.getPhone());
                mStudyResourceBean = studyBean;
                changeEcardLoadHomeRes(studyBean);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideDuckLoadView(0, null);
                canBack = true;
                // Prefixing with an empty string turns a null message into the text "null" rather
                // than passing null to the toast.
                UIUtils.showShortToast("" + errorMessage);
            }
        });
        resourceAddReq.sendPostRequest();
    }

    /**
     * description:正常切换resource
     *
     * @param studyResourceBean
     */
    public void changeEcardLoadHomeRes(final StudyResourceBean studyResourceBean) {
        // Same guard as confirmBind: back stays blocked and the loader visible until one of the
        // callbacks below runs.
        canBack = false;
        showDuckLoadView();
        FileLogUtils.i(LOG_TAG, "changeEcardLoadHomeRes [curResId = "+EtsUtils.getResCurrId()+
        " ,curResTitle = "+EtsUtils.getResAllName() + "] [changeResId = "+studyResourceBean.getmResId()+
                " ,changeResTitle = "+studyResourceBean.getmResTitle()+"]");
        // Loads home data for the card's resource id, tagging the call with the method name; the
        // callbacks below decide what happens next.
        EcardChangeUtils.getInstance().getHomeResData(this,
                "changeEcardLoadHomeRes",
                studyResourceBean.getmResId(), null, new OnLoadEcardListener() {
            @Override
            public void loadSuccess(int resId, ResourceHomeRes resourceHomeRes,
                                    ResourceListRes resourceListRes) {
                FileLogUtils.i(LOG_TAG, "changeEcardLoadHomeRes loadsuccess");
                hideDuckLoadView(0, null);
                // Stores the loaded home data in both EtsUtils and EcardCacheData under the
                // returned resId, then makes this card the current ecard.
                EtsUtils.setHomeResBean(resId, resourceHomeRes);
                EcardCacheData.getInstance().setCurrentResourceHomeRes(resId, resourceHomeRes);
                EtsUtils.setEcardBeanInfo(studyResourceBean);
                // Other screens learn of the switch through this event, and the exam tab is
                // flagged for refresh.
                EventBus.getDefault().post(new EcardChangeSuccessEvent());
                EtsUtils.setExamTabFlushFlag(true);
                // Sends the recent-resource request with the bean's id, not its resource id.
                EcardChangeUtils.getInstance().setRecentResourceRequest(EcardDetailAct.this,
                        studyResourceBean.getId());//切换请求
                canBack = true;
                // If MainTabAct is already in the task, CLEAR_TOP finishes the activities above
                // it, this one included; the key_go_tab_learn extra is set to true for it.
                Intent intent = new Intent(EcardDetailAct.this, MainTabAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_go_tab_learn", true);
                startActivity(intent);
            }

            @Override
            public void loadFail(String errorCode, String errorMessage) {
                // On failure the error is logged and toasted, the exam, learn and work tabs are
                // all flagged for refresh, and back is allowed again.
                FileLogUtils.i(LOG_TAG, "changeEcardLoadHomeRes loadFail 1 errorCode = "+errorCode+", errorMessage = "+errorMessage);
                hideDuckLoadView(0, null);
                UIUtils.showShortToast(errorMessage);
                EtsUtils.setExamTabFlushFlag(true);
                EtsUtils.setLearnTabFlushFlag(true);
                EtsUtils.setWorkTabFlushFlag(true);
                canBack = true;
            }
        });
    }

    //接收ecard 编辑信息的返回值
    public void onEventMainThread(EcardEditInfoFinishedEvent event) {
        // Replaces the shown card with the edited copy and repaints; a null event or a null bean
        // is ignored.
        if (event != null && event.getStudyResourceBean() != null) {
            mStudyResourceBean = event.getStudyResourceBean();
            flushView(mStudyResourceBean);
        }
    }

    //接收邀请老师的结果
    public void onEventMainThread(ClassCheckRes classCheckRes) {
        // Applies the teacher-binding result to the shown card, repaints it, and then applies the
        // same result to every card in the child list.
        if (classCheckRes != null) {
            FileLogUtils.i(LOG_TAG, classCheckRes.toString());
            mStudyResourceBean.setTeacherAddEvent(classCheckRes);
            flushView(mStudyResourceBean);
            for (StudyResourceBean studyResourceBean : mChildEcardList) {
                studyResourceBean.setTeacherAddEvent(classCheckRes);
            }
        }
    }

    @Override
    public void back() {
        // While canBack is false, the back action is only logged and then dropped.
        FileLogUtils.i(LOG_TAG, "back " + canBack);
        if (canBack) {
            super.back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results accepted by EtsUtils.isAddOrBuyEcardResult go further; any other result
        // leaves the page open.
        if (!EtsUtils.isAddOrBuyEcardResult(resultCode)) {
            return;
        }
        // Passes the same resultCode on to this activity's caller and closes the page.
        setResult(resultCode);
        finish();
    }

    //弹出点选年级的窗口
    private void showPopWindow() {
        // The popup is built only once, from the child list in the Intent, while its select
        // listener is set again on every show.
        if (mSelectChildEcardPop == null) {
            mSelectChildEcardPop = new SelectChildEcardPop(EcardDetailAct.this, mChildEcardList);
        }
        mSelectChildEcardPop.setOnSelectItemListener(new SelectChildEcardPop.OnSelectItemListener() {
            @Override
            public void onSelectItem(final StudyResourceBean studyResourceBean) {
                changeEcard(studyResourceBean);
            }
        });
        // Shows the popup anchored to the root view, at the bottom, centered horizontally, with no
        // offset.
        mSelectChildEcardPop.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
