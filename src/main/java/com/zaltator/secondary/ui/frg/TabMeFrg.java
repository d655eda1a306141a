/*
 * Builds the "me" tab: it binds the profile header, the e-card, feedback, settings and
 * mistake-book rows, and starts the matching activity on each tap. Name and avatar come from the
 * shared login info on EtsApplication. Whenever the tab is resumed or shown again while visible,
 * the header reloads only if the EtsUtils flush flag is set, and that flag is then cleared. Each
 * refresh also relabels the e-card row by the policy-control setting. When mistakes are supported,
 * it also posts a summary request whose to-correct count fills the mistake badge on the UI thread.
 */
package com.zaltator.secondary.ui.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeSummaryRequest;
import com.zaltator.secondary.request.mistake.MistakeSummaryRes;
import com.zaltator.secondary.ui.ecard.EcardListAct;
import com.zaltator.secondary.ui.ecard.EcardMallAct;
import com.zaltator.secondary.ui.main.BaseFragment;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.me.PreSetupAct;
import com.zaltator.secondary.ui.me.UpdateUserInfoAct;
import com.zaltator.secondary.ui.me.UserFeed2Act;
import com.zaltator.secondary.ui.me.UserFeedbackAct;
import com.zaltator.secondary.ui.mistake.MistakeBookAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;

/***
 * 我的模块
 */
public class TabMeFrg extends BaseFragment {
    /**
     * These views are bound in initView, and all click and update code below reads them;
     * updateMistakeNum does not null-check mLayoutMistake, so it must not run before initView.
     */
    private ImageView mIvEdit;
    private CircleImageView mCivUserHead;
    private TextView mTvUserName;
    private TextView mTvMistakeNum;
    private RelativeLayout mLayoutMyEcard;
    private RelativeLayout mLayoutBuyEcard;
    private RelativeLayout mLayoutFeedBack;
    private RelativeLayout mLayoutSetting;
    private RelativeLayout mLayoutMistake;
    private TextView mTvBuyEcard;
    private ImageView mIvBuyEcard;


    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_me);
    }

    @Override
    public void initView() {
        mIvEdit = (ImageView) mRootView.findViewById(R.id.iv_me_edit);
        mCivUserHead = (CircleImageView) mRootView.findViewById(R.id.civ_me_userhead);
        mTvUserName = (TextView) mRootView.findViewById(R.id.tv_me_username);
        mTvMistakeNum = mRootView.findViewById(R.id.tv_mistake_num);
        mLayoutMyEcard = (RelativeLayout) mRootView.findViewById(R.id.layout_me_myecard);
        mLayoutBuyEcard = (RelativeLayout) mRootView.findViewById(R.id.layout_me_buyecard);
        mLayoutFeedBack = (RelativeLayout) mRootView.findViewById(R.id.layout_me_feedback);
        mLayoutSetting = (RelativeLayout) mRootView.findViewById(R.id.layout_me_setting);
        mLayoutMistake = mRootView.findViewById(R.id.layout_me_mistake);
        mTvBuyEcard = (TextView) mRootView.findViewById(R.id.tv_buy_ecard);
        mIvBuyEcard = mRootView.findViewById(R.id.iv_buyecard);
        // Listeners are attached only after every lookup, because each handler captures these
        // fields.
        initListener();
    }

    private void initListener() {
        mIvEdit.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // The view is disabled around the call so a second tap is not taken while
                // editUserInfo runs; startActivity returns without waiting, so the view is enabled
                // again right after the launch is queued.
                mIvEdit.setEnabled(false);
                editUserInfo();
                mIvEdit.setEnabled(true);
            }
        });

        mCivUserHead.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mCivUserHead.setEnabled(false);
                editUserInfo();
                mCivUserHead.setEnabled(true);
            }
        });

        mTvUserName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mTvUserName.setEnabled(false);
                editUserInfo();
                mTvUserName.setEnabled(true);
            }
        });

        mLayoutMyEcard.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutMyEcard.setEnabled(false);
                jumpEcradListAct();
                mLayoutMyEcard.setEnabled(true);
            }
        });

        mLayoutBuyEcard.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutBuyEcard.setEnabled(false);
                jumpEcardMallAct();
                mLayoutBuyEcard.setEnabled(true);
            }
        });

        mLayoutFeedBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutFeedBack.setEnabled(false);
                jumpFeedBackAct();
                mLayoutFeedBack.setEnabled(true);
            }
        });

        mLayoutSetting.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutSetting.setEnabled(false);
                jumSettingAct();
                mLayoutSetting.setEnabled(true);
            }
        });

        // Unlike the other rows, the mistake row is not disabled around its launch.
        mLayoutMistake.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                jumpMistakeBookAct();
            }
        });

    }

    /**
     * Reads userLoginInfo directly, so it must be set before this runs; unlike updatePersonInfo it
     * ignores the flush flag and always fills the header.
     */
    @Override
    public void initData() {
        //设置用户信息
        mCivUserHead.updateBitmap(EtsApplication.userLoginInfo.getUserAvatar());
        mTvUserName.setText(EtsApplication.userLoginInfo.getUserName());
        updateBuyEcardView();
        updateMistakeNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab skips the refresh, so no mistake request is sent for it; onHiddenChanged
        // below repeats the same three steps once it is shown.
        if (!isHidden()) {
            updatePersonInfo();
            updateBuyEcardView();
            updateMistakeNum();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() already reports the new state here, so this matches checking !hidden.
        if (!isHidden()) {
            updatePersonInfo();
            updateBuyEcardView();
            updateMistakeNum();
        }
    }

    public void editUserInfo() {
        Intent intent = new Intent(getContext(), UpdateUserInfoAct.class);
        Context context = getContext();
        // The launch is skipped when the fragment has no context.
        if (context != null) {
            context.startActivity(intent);
        }
    }

    public void jumpEcradListAct() {
        // The list opens only when UIUtils.showNetErrorToast() returns false.
        if (!UIUtils.showNetErrorToast()) {
            Intent intent = new Intent(getContext(), EcardListAct.class);
            // The list, mall and settings launches share request code 0, so a result cannot be
            // told apart by its code.
            startActivityForResult(intent, 0);
        }
    }

    public void jumpEcardMallAct() {
        if (!UIUtils.showNetErrorToast()) {
            Intent intent = new Intent(getContext(), EcardMallAct.class);
            startActivityForResult(intent, 0);
        }
    }

    public void jumpFeedBackAct() {
        int currVersion = Build.VERSION.SDK_INT;
        // API 21 (Lollipop) and later get UserFeedbackAct; older devices get UserFeed2Act.
        if (currVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(getContext(), UserFeedbackAct.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), UserFeed2Act.class);
            startActivity(intent);
        }
    }

    public void jumSettingAct() {
        Intent intent = new Intent(getContext(), PreSetupAct.class);
        startActivityForResult(intent, 0);
    }


    private void updatePersonInfo() {
        // The flag is consumed: it is cleared before the views update, so later resumes skip the
        // reload until it is set again. If either view is still null, the flag stays set for the
        // next call.
        boolean meFlushPersonData = EtsUtils.getMeTabFlushFlag();
        if (meFlushPersonData && mCivUserHead != null && mTvUserName != null) {
            EtsUtils.setMeTabFlushFlag(false);
            mCivUserHead.updateBitmap(EtsApplication.userLoginInfo.getUserAvatar());
            mTvUserName.setText(EtsApplication.userLoginInfo.getUserName());
        }
    }

    private void updateBuyEcardView() {
        // Only mTvBuyEcard is checked; mIvBuyEcard is bound in the same initView pass.
        if (mTvBuyEcard != null) {
            boolean openPolicyControl = EtsUtils.isOpenPolicyControl();
            // With policy control on, the row shows the get-e-card text and icon; otherwise it
            // shows the buy-e-card pair.
            if (openPolicyControl) {
                mTvBuyEcard.setText(getString(R.string.str_me_getecard));
                mIvBuyEcard.setImageResource(R.mipmap.ic_me_getecard);
            } else {
                mTvBuyEcard.setText(getString(R.string.str_me_buyecard));
                mIvBuyEcard.setImageResource(R.mipmap.ic_me_buyecard);
            }
        }
    }


    public void jumpMistakeBookAct() {
        Intent intent = new Intent(getContext(), MistakeBookAct.class);
        startActivity(intent);
    }


    private void updateMistakeNum() {
        boolean mistakeSupport = EtsUtils.getMistakeSupport();
        // Each visible refresh sends a fresh summary request; when mistakes are unsupported, the
        // row is removed from layout with GONE.
        if (mistakeSupport) {
            mLayoutMistake.setVisibility(View.VISIBLE);
            MistakeSummaryRequest request = new MistakeSummaryRequest(getContext());
            request.setUiDataListener(new UIDataListener<MistakeSummaryRes>() {
                @Override
                public void onSuccess(MistakeSummaryRes data) {
                    // The badge text is set through UIUtils.runUiThread below, so this callback is
                    // handled as if it may run off the main thread.
                    final int num = data.getToCorrectNum();

                    //显示过一次之后就不会再显示了
                    if (!EtsUtils.getHaveShowMistakeGuide() && num > 0) {
                        // Example: a first response with num 3 sets both flags; later responses
                        // skip this because the have-shown flag is now true. A num of 0 leaves
                        // both flags untouched.
                        EtsUtils.setHaveShowMistakeGuide(true);
                        EtsUtils.setShowMistakeGuide(true);
                    }
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // num + "" passes text, because setText(int) would read the number as
                            // a string resource id.
                            mTvMistakeNum.setText(num + "");
                        }
                    });
                }

                // On error the badge keeps its previous text.
                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });
            request.sendPostRequest();
        } else {
            mLayoutMistake.setVisibility(View.GONE);
        }
    }


}
