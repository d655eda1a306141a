package com.zaltator.secondary.ui.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.model.event.CenterMsgChangedEvent;
import com.zaltator.secondary.request.homework.HomeworkListRes;
import com.zaltator.secondary.request.homework.HomeworkListV2Request;
import com.zaltator.secondary.request.resource.AdvertisementListRes;
import com.zaltator.secondary.request.system.SystemMsgManager;
import com.zaltator.secondary.ui.frg.TabExamFrg;
import com.zaltator.secondary.ui.frg.TabLearnFrg;
import com.zaltator.secondary.ui.frg.TabMeFrg;
import com.zaltator.secondary.ui.frg.TabTaskFrg;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.utils.AdvertisementUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.VersionUtils;

/**
 * The main screen: the task, learn, exam and me tabs over a bottom tab bar. The learn tab loads the
 * current e-card and then asks this screen to refresh the others.
 */
public class MainTabAct extends BaseActivity {

    private static final int TAB_TASK = 0;
    private static final int TAB_LEARN = 1;
    private static final int TAB_EXAM = 2;
    private static final int TAB_ME = 3;
    private static final int TAB_COUNT = 4;
    private static final String TAB_TAG = "main_tab_";

    private final BaseFragment[] mTabFrgs = new BaseFragment[TAB_COUNT];
    private final View[] mTabViews = new View[TAB_COUNT];
    private TextView mTvTaskNum;
    /**
     * -1 means no tab is shown yet; handleIntent then opens the first tab that has a fragment.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_tab);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        handleIntent(getIntent());
        VersionUtils.autoCheckUpdate(this, null);
        SystemMsgManager.showSystemMsgDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent rather than the one that created the
        // screen.
        setIntent(intent);
        handleIntent(intent);
    }

    /** The fragment of each tab; a tab without a fragment is not shown in the bar. */
    private BaseFragment newTabFrg(int tab) {
        switch (tab) {
            case TAB_TASK:
                return new TabTaskFrg();
            case TAB_LEARN:
                return new TabLearnFrg();
            case TAB_EXAM:
                return new TabExamFrg();
            case TAB_ME:
                return new TabMeFrg();
            default:
                return null;
        }
    }

    private void initView() {
        mTabViews[TAB_TASK] = findViewById(R.id.layout_main_tab_task);
        mTabViews[TAB_LEARN] = findViewById(R.id.tv_main_tab_learn);
        mTabViews[TAB_EXAM] = findViewById(R.id.tv_main_tab_exam);
        mTabViews[TAB_ME] = findViewById(R.id.tv_main_tab_me);
        mTvTaskNum = (TextView) findViewById(R.id.tv_main_tab_task_num);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            // After the screen is recreated, the fragments restored under their tags are reused,
            // so no tab is added twice.
            BaseFragment frg = (BaseFragment) fm.findFragmentByTag(TAB_TAG + i);
            if (frg == null) {
                frg = newTabFrg(i);
                if (frg != null) {
                    ft.add(R.id.layout_main_tab_content, frg, TAB_TAG + i);
                }
            }
            // A null entry here marks a tab with no fragment; every other method skips such tabs.
            mTabFrgs[i] = frg;
            if (frg == null) {
                // A tab without a fragment gets no click listener either, so showTab is never
                // called for it from the bar.
                mTabViews[i].setVisibility(View.GONE);
                continue;
            }
            // Every tab starts hidden; showTab then shows exactly one of them.
            ft.hide(frg);
            final int tab = i;
            mTabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // The adds are run at once so that showTab, called from handleIntent right after, works on
        // fragments that are already attached. commitAllowingStateLoss does not throw when the
        // state is already saved.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Opens the learn tab when the intent asks for it, else the first tab when none is shown yet.
     */
    private void handleIntent(Intent intent) {
        // The learn flag wins even when another tab is shown; without it, a new intent keeps the
        // current tab.
        if (intent != null && intent.getBooleanExtra(EtsConstant.KEY_GO_TAB_LEARN, false)) {
            showTab(TAB_LEARN);
        } else if (mCurrentTab < 0) {
            for (int i = 0; i < TAB_COUNT; i++) {
                if (mTabFrgs[i] != null) {
                    showTab(i);
                    break;
                }
            }
        }
    }

    private void showTab(int tab) {
        // Also ignores a tap on the tab that is already shown.
        if (mTabFrgs[tab] == null || tab == mCurrentTab) {
            return;
        }
        FileLogUtils.i(LOG_TAG, "showTab " + tab);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            if (mTabFrgs[i] == null) {
                continue;
            }
            if (i == tab) {
                ft.show(mTabFrgs[i]);
            } else {
                ft.hide(mTabFrgs[i]);
            }
            // The bar's selected state follows the shown tab, and tabs without a fragment are left
            // untouched.
            mTabViews[i].setSelected(i == tab);
        }
        ft.commitAllowingStateLoss();
        mCurrentTab = tab;
    }

    /**
     * The settings screen, opened from the me tab, finishes with EtsConstant.RESULT_LOGOUT when the
     * user logged out (or changed the phone): the log-in screen opens in place of this one. The
     * message center, opened from the learn tab, finishes with RESULT_MSG_CENTER_BACK and the
     * tapped message's action: the learn tab then only redraws, and an e-card message opens the
     * e-cards, a homework message the task tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == EtsConstant.RESULT_LOGOUT) {
            Intent intent = new Intent(this, GuidePageActivity.class);
            // Clearing the task means back cannot return to any screen of the signed-out session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (resultCode == EtsConstant.RESULT_MSG_CENTER_BACK) {
            // newTabFrg always gives the learn tab a fragment, so this cast does not meet an empty
            // slot.
            TabLearnFrg learnFrg = (TabLearnFrg) mTabFrgs[TAB_LEARN];
            learnFrg.setFromMsgCenter(true);
            String action = data.getStringExtra(EtsConstant.KEY_NOTIFY_ACTION);
            // Comparing from the literal also covers an intent without an action.
            if ("ecard".equals(action)) {
                learnFrg.jumpEcardListAct();
            } else if ("homework".equals(action)) {
                showTab(TAB_TASK);
            }
        }
    }

    public void goTabExam() {
        showTab(TAB_EXAM);
    }

    /**
     * The other tabs' load-failed views come here: their data hangs on the e-card that the learn
     * tab loads.
     */
    public void reloadLearnTab() {
        if (mTabFrgs[TAB_LEARN] != null) {
            ((TabLearnFrg) mTabFrgs[TAB_LEARN]).reLoadHomeData();
        }
    }

    public void updateTabTaskUI() {
        if (mTabFrgs[TAB_TASK] != null) {
            ((TabTaskFrg) mTabFrgs[TAB_TASK]).updateUIData();
        }
    }

    public void updateTabExamUI() {
        if (mTabFrgs[TAB_EXAM] != null) {
            ((TabExamFrg) mTabFrgs[TAB_EXAM]).updateUIData();
        }
    }

    /** The message center posts this when messages are read; the learn tab shows the count. */
    public void onEventMainThread(CenterMsgChangedEvent event) {
        if (mTabFrgs[TAB_LEARN] != null) {
            ((TabLearnFrg) mTabFrgs[TAB_LEARN]).showCenterMsg();
        }
    }

    /**
     * Asks for the current e-card's homework to show the number of unfinished tasks on the task
     * tab.
     */
    public void getHomeworkData() {
        // With no current e-card (id 0 or below), the count is zeroed and the badge hidden without
        // any request.
        if (EtsUtils.getResCurrId() <= 0) {
            EtsUtils.setResUnFinishedWorkNum(0);
            showTaskNum();
            return;
        }
        HomeworkListV2Request request = new HomeworkListV2Request(this);
        request.setParentAccountId(EtsUtils.getResEcardParentId());
        // Only getToDoCount is read from the answer, so a single item is enough.
        request.setLimit(1);
        request.setStatus(1);
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                EtsUtils.setResUnFinishedWorkNum(data.getToDoCount());
                showTaskNum();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On error the stored count and the badge stay as they were.
                FileLogUtils.i(LOG_TAG, "getHomeworkData onError " + errorCode + " " + errorMessage);
            }
        });
        request.sendPostRequest();
    }

    private void showTaskNum() {
        int num = EtsUtils.getResUnFinishedWorkNum();
        if (num <= 0) {
            mTvTaskNum.setVisibility(View.GONE);
        } else {
            // Counts above 99 show "…" to keep the badge small, e.g. 42 shows "42" and 120 shows
            // "…".
            mTvTaskNum.setText(num > 99 ? "…" : String.valueOf(num));
            mTvTaskNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once the e-card is loaded: today's main-screen advertisement, if one is downloaded.
     */
    public void showMainTipDialog() {
        // The e-card may finish loading after the screen has started closing; no dialog is shown
        // then.
        if (isFinishing()) {
            return;
        }
        AdvertisementListRes.Advertisement advertisement = AdvertisementUtils.getMaintabAd();
        if (advertisement != null) {
            DialogUtils.showMainAdvertisement(this, advertisement);
        }
    }
}
