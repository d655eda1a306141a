/*
 * Lists the user's study cards grouped by parent id and lets the user open a parent card's details
 * or switch the card in use. The adapter holds mParentIds and mParentData by reference, so every
 * refresh works by classifyData refilling those collections, followed by notifyDataSetChanged.
 * Data comes from loadEcardFlush. It is also patched from EventBus events for edited cards and for
 * teacher class additions, and the patched list is written back through EtsUtils. Switching a card
 * runs several checks and dialogs and may first activate the card with ResourceAddRequest. It then
 * loads the card's home data and jumps to MainTabAct, with canBack blocking the back action while
 * requests run.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.EcardListAdapter;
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
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EcardChangeUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订英卡列表页
 */

public class EcardListAct extends BaseActivity {

    private ListView mLvEcard;
    /**
     * Maps each parent id to the cards under it. The adapter keeps this same instance, so it is
     * cleared and refilled but never replaced.
     */
    private HashMap<String, List<StudyResourceBean>> mParentData;
    /**
     * Holds parent ids in first-seen order; a row position indexes this list, and the id found
     * there is the key into mParentData.
     */
    private List<String> mParentIds;
    private EcardListAdapter mAdapter;

    /**
     * Set to false while an activation or switch request runs; back() ignores presses until it is
     * true again.
     */
    private boolean canBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_list);
        SystemBarUtils.getInstance().setStatusBarLightMode(EcardListAct.this);
        initView();
        initData();
    }

    public void initView() {
        initTopBarView("", getString(R.string.str_me_myecard), getString(R.string.str_ecard));

        Drawable leftDraw = ContextCompat.getDrawable(EcardListAct.this, R.mipmap.ic_top_addecard_green);
        if (leftDraw != null) {
            // setCompoundDrawables draws only with bounds already set, so the icon is sized here
            // to 26 by 18 dp.
            leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(26), DisplayUtils.dp2Px(18));
        }
        mTvTopBarRight.setCompoundDrawables(leftDraw, null, null, null);
        mTvTopBarRight.setCompoundDrawablePadding(UIUtils.dip2px(4));
        mTvTopBarRight.setTextSize(16);
        mTvTopBarRight.setTextColor(ContextCompat.getColor(EcardListAct.this, R.color.color_a1));

        // Both top bar side areas are fixed at 80 dp wide and full height; the right one is also
        // pinned to the parent's right edge.
        mLayoutTopBarLeft.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2Px(80), RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutTopBarRight.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.width = DisplayUtils.dp2Px(80);
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        initDuckFailView();
        initDuckLoadView();
        mLvEcard = (ListView) findViewById(R.id.lv_ecard);
        mParentData = new HashMap<>(4);
        mParentIds = new ArrayList<>();
        mAdapter = new EcardListAdapter(this, mParentIds, mParentData);
        // The adapter gets the current resource id up front; each refresh path below sets it again
        // before notifying.
        mAdapter.setCurrentResId(EtsUtils.getResCurrId());
        mLvEcard.setAdapter(mAdapter);

        mTvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                mTvTopBarRight.setEnabled(false);
                //跳转至 订 英卡 和 订网站 界面
                DialogUtils.showBuyEcardDialog(getCurContext(), 1, -1, null, null, null);
                mTvTopBarRight.setEnabled(true);
            }
        });

        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                mLayoutDuckLoadFail.setEnabled(false);
                getNetEcardData();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });

        mAdapter.setOnEcardClickListener(new EcardListAdapter.OnEcardClickListener() {
            @Override
            public void onParentEcardClick(int position, StudyResourceBean studyResourceBean) {
                /**
                 * 家长英卡查看详情
                 */
                Intent intent = new Intent(EcardListAct.this, EcardDetailAct.class);
                intent.putExtra("key_studyresource_bean", studyResourceBean);
                // Passes the whole group of the tapped row, found by the row position in
                // mParentIds and then by that parent id in mParentData.
                intent.putExtra("key_parent_ecard_list", (Serializable) mParentData.get(mParentIds.get(position)));
                // Request code 0 is used for every launch here; onActivityResult decides only by
                // resultCode.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onChildEcardClick(StudyResourceBean studyResourceBean) {
                /**
                 * 切换子英卡
                 */
                if (EtsUtils.getResCurrId() != studyResourceBean.getmResId()) {
                    // Tapping the card already in use does nothing; only a different resource id
                    // starts the switch flow.
                    changeEcard(studyResourceBean);
                }
            }
        });

    }

    public void initData() {
        getNetEcardData();
    }

    /**
     * 获取英卡信息
     */
    public void getNetEcardData() {
        showDuckLoadView();
        hideDuckLoadFialView();

        // Reloads cards starting from the current ecard id. On success the collections and adapter
        // are changed inside a UI-thread runnable, so the lists the adapter reads are only touched
        // on that thread.
        EcardChangeUtils.getInstance().loadEcardFlush(EcardListAct.this, EtsUtils.getResEcardId(), new OnLoadEcardListener() {
            @Override
            public void loadSuccess(final int resId, ResourceHomeRes homeRes, final ResourceListRes resourceListRes) {
                hideDuckLoadView(0, null);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list result leaves whatever was already shown in place.
                        if (resourceListRes != null) {
                            classifyData(resourceListRes.getData());
                            mAdapter.setCurrentResId(resId);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void loadFail(String errorCode, String errorMessage) {
                // Error code "170005" shows the fail view and opens EcardRecommendAct; any other
                // code shows the message as a toast, shows the fail view and resets
                // EcardCacheData.
                if (StringUtils.equals2Str(errorCode, "170005")) {
                    showDuckLoadFailView();
                    hideDelayDuckLoadView(0, 0, null);

                    Intent intent = new Intent(getCurContext(), EcardRecommendAct.class);
                    startActivityForResult(intent, 0);
                } else {
                    UIUtils.showShortToast(errorMessage);
                    showDuckLoadFailView();
                    hideDuckLoadView(0, null);
                    EcardCacheData.getInstance().initData();
                }
            }
        });
    }

    /**
     * Gives anonymous listeners the activity itself to pass where a context or activity is needed.
     */
    public EcardListAct getCurContext() {
        return EcardListAct.this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add or buy results and code 209 reload the list; code 208 is passed on to this screen's
        // caller and this screen closes.
        if (EtsUtils.isAddOrBuyEcardResult(resultCode)) {
            getNetEcardData();
        } else if (resultCode == 208) {
            setResult(resultCode);
            finish();
        } else if (resultCode == 209) {
            getNetEcardData();
        }
    }

    //编辑学生信息成功返回数据
    public void onEventMainThread(EcardEditInfoFinishedEvent event) {
        if (event == null) {
            return;
        }
        StudyResourceBean bean = event.getStudyResourceBean();
        if (bean == null) {
            return;
        }
        // Works on the list cached in EtsUtils and regroups from it, so the grouping always
        // matches the cache that is written back below.
        ResourceListRes ecardListData = EtsUtils.getEcardListData();
        if (ecardListData == null || ecardListData.getData().size() <= 0) {
            return;
        }
        int selectIndex = -1;
        for (int i = 0; i < ecardListData.getData().size(); i++) {
            // Entries are matched by id, not by resource id, and only the first match is replaced
            // with the edited bean.
            if (StringUtils.equals2Str(ecardListData.getData().get(i).getId(), bean.getId())) {
                selectIndex = i;
                break;
            }
        }
        if (selectIndex >= 0) {
            ecardListData.getData().set(selectIndex, bean);
            classifyData(ecardListData.getData());
            mAdapter.setCurrentResId(EtsUtils.getResCurrId());
            mAdapter.notifyDataSetChanged();
            // Stores the patched list so later reads of the cache also see the edited bean.
            EtsUtils.setEcardListData(ecardListData);
        }

    }

    /**
     * 老师添加班级后刷新英卡
     */
    public void onEventMainThread(ClassCheckRes event) {
        if (event == null) {
            return;
        }
        ResourceListRes ecardListData = EtsUtils.getEcardListData();
        if (ecardListData == null || ecardListData.getData().size() <= 0) {
            return;
        }
        boolean isHas = false;
        int resId = EtsUtils.getResCurrId();
        // There is no break, so every card whose parent id equals the event's account id gets the
        // event attached.
        for (StudyResourceBean studyResourceBean : ecardListData.getData()) {
            if (StringUtils.equals2Str(event.getAccount_id(), studyResourceBean.getParentId())) {
                isHas = true;
                studyResourceBean.setTeacherAddEvent(event);
            }
        }
        if (isHas) {
            classifyData(ecardListData.getData());
            mAdapter.setCurrentResId(resId);
            mAdapter.notifyDataSetChanged();
            EtsUtils.setEcardListData(ecardListData);
        }
    }


    /**
     * 分类数据
     */
    private void classifyData(List<StudyResourceBean> dataList) {
        // Clearing rather than reassigning keeps the adapter's references valid. For example,
        // beans with parent ids A, B, A give mParentIds [A, B] and mParentData {A: [first, third],
        // B: [second]}.
        mParentIds.clear();
        mParentData.clear();

        for (StudyResourceBean studyResourceBean : dataList) {
            if (mParentData.containsKey(studyResourceBean.getParentId())) {
                mParentData.get(studyResourceBean.getParentId()).add(studyResourceBean);
            } else {
                List<StudyResourceBean> list = new ArrayList<>();
                list.add(studyResourceBean);
                mParentData.put(studyResourceBean.getParentId(), list);
                mParentIds.add(studyResourceBean.getParentId());
            }
        }

    }

    /**
     * 切换英卡的请求
     */
    public void changeEcard(final StudyResourceBean studyResourceBean) {
        // A null bean is only logged, and nothing else happens.
        if (studyResourceBean == null) {
            FileLogUtils.i(LOG_TAG, "changeEcard studyResourceBean");
            return;
        }
        // A true return from UIUtils.showNetErrorToast ends the switch here.
        if (UIUtils.showNetErrorToast()) {
            return;
        }
        // The checks run in a fixed order: mobile support, then activation, then disabled status,
        // then a confirmation dialog. The first failing check shows its own message and stops the
        // switch.
        if (!EtsUtils.getIsEcardSupportMobile(studyResourceBean.isMobile_support())) {
            UIUtils.showShortToast(getString(R.string.str_ecard_not_support_mobile));
            return;
        }

        if (!EtsUtils.getIsEcardActived(studyResourceBean.getStatus(), studyResourceBean.getMobile())) {
            // For a card that is not activated, confirming the dialog calls confirmBind. That path
            // activates the card and goes straight to changeEcardLoadHomeRes, skipping the
            // disabled check and the confirmation dialog.
            DialogUtils.showEcardNotActivedDlg(EcardListAct.this, studyResourceBean.getmResTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmBind(studyResourceBean);
                }
            });
            return;
        }

        if (EtsUtils.eCardWasDisable(studyResourceBean.getStatus())) {
            DialogUtils.showEcardDisableDialog(EcardListAct.this, studyResourceBean);
            return;
        }

        DialogUtils.showOkCancelDlg(
                this,
                getString(R.string.str_change_grade),
                getString(R.string.str_switch_ecard_tip),
                getString(R.string.str_switch),
                getString(R.string.str_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeEcardLoadHomeRes(studyResourceBean);
                    }
                });
    }

    public void changeEcardLoadHomeRes(final StudyResourceBean studyResourceBean) {
        // Back is blocked from here until one of the callbacks below sets canBack to true again.
        canBack = false;
        showDuckLoadView();

        FileLogUtils.i(LOG_TAG, "changeEcardLoadHomeRes [curResId = " + EtsUtils.getResCurrId() + " ,curResTitle = " + EtsUtils.getResAllName() +
                "] [changeResId = " + studyResourceBean.getmResId() + " ,changeResTitle = " + studyResourceBean.getmResTitle() + "]");

        EcardChangeUtils.getInstance().getHomeResData(
                EcardListAct.this,
                "changeEcardLoadHomeRes",
                studyResourceBean.getmResId(),
                null,
                new OnLoadEcardListener() {
                    @Override
                    public void loadSuccess(final int resId, final ResourceHomeRes homeRes, final ResourceListRes resourceListRes) {
                        FileLogUtils.i(LOG_TAG, "changeEcardLoadHomeRes loadsuccess");
                        hideDuckLoadView(0, null);

                        // The home data is stored in both EtsUtils and EcardCacheData, and the
                        // card is made current, before EcardChangeSuccessEvent is posted.
                        EtsUtils.setHomeResBean(resId, homeRes);
                        EcardCacheData.getInstance().setCurrentResourceHomeRes(resId,homeRes);

                        EtsUtils.setEcardBeanInfo(studyResourceBean);

                        EventBus.getDefault().post(new EcardChangeSuccessEvent());
                        EtsUtils.setExamTabFlushFlag(true);
                        //修改最近一次使用英卡请求
                        EcardChangeUtils.getInstance().setRecentResourceRequest(EcardListAct.this, studyResourceBean.getId());

                        canBack = true;
                        Intent intent = new Intent(EcardListAct.this, MainTabAct.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if MainTabAct is already in the task, the
                        // activities above it are finished, this one included. The extra asks it
                        // to show the learn tab.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("key_go_tab_learn", true);
                        startActivity(intent);
                    }

                    @Override
                    public void loadFail(String errorCode, String errorMessage) {
                        FileLogUtils.i(LOG_TAG, "changeEcardLoadHomeRes loadFail 1 errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                        // On failure the current card info is not replaced. All three tab refresh
                        // flags are set, and back is allowed again.
                        hideDuckLoadView(0, null);
                        UIUtils.showShortToast(errorMessage);
                        EtsUtils.setExamTabFlushFlag(true);
                        EtsUtils.setLearnTabFlushFlag(true);
                        EtsUtils.setWorkTabFlushFlag(true);
                        canBack = true;
                    }
                });
    }


    /**
     * 激活英卡
     */
    private void confirmBind(final StudyResourceBean studyBean) {
        canBack = false;
        showDuckLoadView();
        ResourceAddRequest req = new ResourceAddRequest(this);
        req.setAccount(studyBean.getmCardAccount());
        req.setPassword(studyBean.getmCardPassword());
        req.setUiDataListener(new UIDataListener<ResourceAddRes>() {
            @Override
            public void onSuccess(ResourceAddRes data) {
                // After activation succeeds, the local bean gets status "1" and the logged-in
                // user's phone, and the switch continues with it.
                studyBean.setStatus("1");
                studyBean.setMobile(EtsApplication.userLoginInfo.getPhone());

                changeEcardLoadHomeRes(studyBean);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On failure the loading view is hidden and back is allowed again, so the user is
                // not left stuck on this screen.
                hideDuckLoadView(0, null);
                canBack = true;
                UIUtils.showShortToast(errorMessage + "");
            }
        });

        req.sendPostRequest();
    }

    @Override
    public void back() {
        FileLogUtils.i(LOG_TAG, "back " + canBack);
        // Back presses are dropped while canBack is false.
        if (canBack) {
            super.back();
        }
    }

}
