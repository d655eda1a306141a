/*
 * Shows a confirmation screen for adding or renewing an E card, built from the ResourceAddInfoRes
 * passed in the launching intent under "key_resource_add_info_v2_res". onCreate reads the intent
 * and closes at once if that object is missing. Otherwise it fills in the card name, title, tip,
 * background, type badge, period text and class picker from it. Class rows are built in code, and
 * tapping one, or having exactly one class, stores its id in chooseClassId. The confirm button
 * sends a ResourceAddRequest with the account, hashed password and chosen class. On success it
 * stores the returned card data, may copy region and grade into the login info, and finishes with
 * result 203.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.ResourceAddInfoRes;
import com.zaltator.secondary.request.resource.ResourceAddRequest;
import com.zaltator.secondary.request.resource.ResourceAddRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class EcardAddConfirmAct extends BaseActivity {
    private TextView mTvCardName;
    private TextView mTvCardType;
    private TextView mTvRenewTip;
    private LinearLayout mLayoutCardContent;
    private TextView mTvCardTime;
    private TextView mTvShowClass;
    private LinearLayout mLayoutClass;
    private Button mBtnConfirmBind;

    /**
     * Loaded from the intent in initIntent. Every later step reads it, so onCreate finishes before
     * initView when it is null.
     */
    private ResourceAddInfoRes resourceAddInfoRes;
    private FrameLayout mLayoutCardType;
    /**
     * Id of the class sent with the bind request. It stays null until a class row is tapped,
     * unless exactly one class exists, in which case addClassView sets it up front.
     */
    private String chooseClassId;
    /**
     * Read once in initData, before the title, tip and period text are chosen, so
     * showDifferentAction and showCardTime both see the same value.
     */
    private boolean openPolicyControl;
    /**
     * The "k_from" extra, 0 when absent. When it is 2, which EcardCustomResAct passes through
     * EcardAddInfoAct, confirmBind asks the server to set user info and copies the returned region
     * and grade locally.
     */
    private int mKeyFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_add_confirm);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // Nothing can be shown without the card info, so the screen closes without building its
        // views.
        if (resourceAddInfoRes == null) {
            FileLogUtils.i(LOG_TAG, "resourceAddInfoRes == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            resourceAddInfoRes = (ResourceAddInfoRes) intent.getSerializableExtra("key_resource_add_info_v2_res");
            mKeyFrom = intent.getIntExtra("k_from", 0);
        }
    }

    private void initView() {
        // Default title for the add case. showDifferentAction replaces it when the action is a
        // renewal.
        initTopBarView("", getString(R.string.str_confirm_add_ecard_title), "");
        mTvCardName = (TextView) findViewById(R.id.tv_ecard_name);
        mTvCardType = (TextView) findViewById(R.id.tv_ecard_type);
        mTvCardTime = (TextView) findViewById(R.id.tv_ecard_time);
        mTvShowClass = (TextView) findViewById(R.id.tv_show_class);
        mTvRenewTip = (TextView) findViewById(R.id.tv_renew_tip);
        mLayoutCardType = (FrameLayout) findViewById(R.id.layout_ecrad_type);
        mLayoutClass = (LinearLayout) findViewById(R.id.layout_class);
        mLayoutCardContent = (LinearLayout) findViewById(R.id.layout_ecard_content);
        mBtnConfirmBind = (Button) findViewById(R.id.btn_confirm_bind);
        mBtnConfirmBind.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                confirmBind();
            }
        });

    }

    /**
     * Order matters here: openPolicyControl must be set before showDifferentAction and
     * showCardTime read it, and every view used here was looked up in initView first.
     */
    private void initData() {
        openPolicyControl = EtsUtils.isOpenPolicyControl();
        mTvCardName.setText(resourceAddInfoRes.getResourceName());
        showDifferentAction(resourceAddInfoRes.getAction());
        showCardGradeBg(resourceAddInfoRes.getSchoolType());
        showCardType(resourceAddInfoRes.getOriginalType());
        showCardTime(resourceAddInfoRes.getAction(), resourceAddInfoRes.getDay(), resourceAddInfoRes.getExpireTime());
        addClassView(resourceAddInfoRes.getClassList());
    }

    private void confirmBind() {
        // Blocks only when classes exist but none is chosen. With no classes, chooseClassId stays
        // null and the request goes out without a class.
        if (chooseClassId == null && resourceAddInfoRes.getClassList().size() != 0) {
            UIUtils.showShortToast(getString(R.string.str_choose_class_tip));
        } else {
            // Captured as final so the success callback, which runs later, knows whether to copy
            // the user info.
            final boolean isSetUserInfo = mKeyFrom == 2 ? true : false;
            showLoadProgress();
            ResourceAddRequest req = new ResourceAddRequest(this);
            req.setAccount(resourceAddInfoRes.getAccount());
            req.setMdPassword(resourceAddInfoRes.getPassword());
            req.setClassId(chooseClassId);
            // The flag is sent to the server as 1 or 0.
            req.setSetUserInfo(isSetUserInfo ? 1 : 0);
            req.setUiDataListener(new UIDataListener<ResourceAddRes>() {
                @Override
                public void onSuccess(ResourceAddRes data) {
                    hidenLoadProgress();
                    // Sets the learn tab refresh flag and stores the returned card data through
                    // EtsUtils before the screen closes.
                    EtsUtils.setLearnTabFlushFlag(true);
                    EtsUtils.setEcardBeanInfo(data);
                    if (isSetUserInfo) {
                        EtsApplication.userLoginInfo.setUserInfo(data.getProvinceName(), data.getProvinceId(),
                                data.getCityName(), data.getCityId(),
                                data.getSchoolYearName(), data.getSchoolYearId(),
                                data.getGradeName(), data.getGradeId());
                    }
                    // Result 203 reaches EcardAddInfoAct.onActivityResult, which hands any
                    // non-zero result up to its own caller and then finishes.
                    setResult(203);
                    finish();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    // On failure the screen stays open and shows the server message, so the user
                    // can press confirm again.
                    hidenLoadProgress();
                    UIUtils.showShortToast(errorMessage);
                }
            });
            req.sendPostRequest();
        }
    }

    /**
     * Action 1 shows the add title, the add button text and no tip. Action 2 shows the renew
     * button and a visible tip, with the title and tip text chosen by openPolicyControl. Any other
     * value keeps the title from initView and the button and tip as the layout left them.
     */
    private void showDifferentAction(int action) {
        if (action == 1) {
            initTopBarView("", getString(R.string.str_confirm_add_ecard_title), "");
            mBtnConfirmBind.setText(getString(R.string.str_confirm_add_ecard_btn));
            mTvRenewTip.setVisibility(View.GONE);
        } else if (action == 2){
            if (openPolicyControl) {
                initTopBarView("", getString(R.string.str_confirm_delay_ecard_title), "");
                mTvRenewTip.setText(getString(R.string.str_delay_tip));
            } else {
                initTopBarView("", getString(R.string.str_confirm_renew_ecard_title), "");
                mTvRenewTip.setText(getString(R.string.str_renew_tip));
            }
            mBtnConfirmBind.setText(getString(R.string.str_confirm_renew_ecard_btn));
            mTvRenewTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * School type 1 picks the senior background and badge color, and every other value falls back
     * to the junior ones.
     */
    private void showCardGradeBg(int schoolType) {
        if (schoolType == 1) {
            mLayoutCardContent.setBackgroundResource(R.mipmap.ic_confirm_ecard_bg_senior);
            mTvCardType.setTextColor(0xFF00A4E7);
        } else {
            mLayoutCardContent.setBackgroundResource(R.mipmap.ic_confirm_ecard_bg_junior);
            mTvCardType.setTextColor(0xFF02B3B2);
        }
    }

    /**
     * Type 0 hides the badge, while 1 and 2 show it with different labels. Any other value leaves
     * its visibility as the layout set it.
     */
    private void showCardType(int type) {
        if (type == 0) {
            mLayoutCardType.setVisibility(View.GONE);
        } else if (type == 1) {
            mLayoutCardType.setVisibility(View.VISIBLE);
            mTvCardType.setText(getString(R.string.str_ecard_probation));
        } else if (type == 2) {
            mLayoutCardType.setVisibility(View.VISIBLE);
            mTvCardType.setText(getString(R.string.str_ecard_test));
        }
    }

    /**
     * Builds the period text and the expiry date, then wraps both in a string picked by action and
     * openPolicyControl. For any action other than 1 or 2, only the bare period is shown.
     */
    private void showCardTime(int action, int day, long expireTime) {
        String cardTime;
        // Whole years are checked before whole months. So 365 gives "1年", 730 gives "2年", 360
        // gives "12个月", 90 gives "3个月", 45 gives "45天" and 0 gives "0年".
        if (day % 365 == 0) {
            cardTime = day / 365 + "年";
        } else if (day % 30 == 0) {
            cardTime = day / 30 + "个月";
        } else {
            cardTime = day + "天";
        }
        // expireTime is in seconds and is multiplied by 1000 to get milliseconds before
        // formatting.
        String expiredStr = DateUtils.formatDate((long) (expireTime * 1000L), "yyyy年MM月dd日");
        if (action == 1) {
            cardTime = getString(R.string.str_ecard_confirm_tips1,cardTime, expiredStr);
        } else if (action == 2) {
            if (openPolicyControl) {
                cardTime = getString(R.string.str_ecard_confirm_tips3, cardTime, expiredStr);
            } else {
                cardTime = getString(R.string.str_ecard_confirm_tips2, cardTime, expiredStr);
            }
        }
        mTvCardTime.setText(cardTime);
    }

    /**
     * Builds the class picker in code inside mLayoutClass. Several classes give tappable rows, one
     * class gives a fixed label that is selected at once, and none hides the area.
     */
    private void addClassView(List<ResourceAddInfoRes.ClassBean> classBeans) {
        if (classBeans.size() > 1) {
            mTvShowClass.setText(getString(R.string.str_choose_class));
            mTvShowClass.setVisibility(View.VISIBLE);
            for (int i = 0; i < classBeans.size(); i++) {
                ResourceAddInfoRes.ClassBean classBean = classBeans.get(i);
                // Each row is a FrameLayout whose child 0 is the class text and child 1 the hidden
                // check mark. The click handler relies on that order.
                FrameLayout frameLayout = new FrameLayout(this);
                mLayoutClass.addView(frameLayout);
                final TextView textView = new TextView(this);
                String str = classBean.getTeacherName() + " " + classBean.getClassName() + " " + classBean.getSchoolName();
                textView.setText(str);
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_c1));
                // Text size here is in sp and padding in raw pixels, while heights and margins go
                // through dp2Px.
                textView.setTextSize(14);
                textView.setMaxLines(1);
                textView.setPadding(16, 0, 16, 0);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setBackgroundResource(R.drawable.shape_stroke_gray);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                frameLayout.addView(textView);
                // addView gave the child FrameLayout.LayoutParams, so the cast holds, and the
                // parameters are changed in place.
                FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                textParams.height = DisplayUtils.dp2Px(45);
                // The last row gets a 20dp bottom margin instead of 14dp, which leaves extra space
                // under the list.
                if (i == classBeans.size() - 1) {
                    textParams.setMargins(DisplayUtils.dp2Px(14), 0, DisplayUtils.dp2Px(14), DisplayUtils.dp2Px(20));
                } else {
                    textParams.setMargins(DisplayUtils.dp2Px(14), 0, DisplayUtils.dp2Px(14), DisplayUtils.dp2Px(14));
                }
                final ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(R.mipmap.ic_ecard_select_green);
                imageView.setVisibility(View.GONE);
                frameLayout.addView(imageView);
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                imageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The check mark takes the same right and bottom margins as the text, so it lines
                // up with the bottom right corner of the bordered box.
                imageParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                if (i == classBeans.size() - 1) {
                    imageParams.setMargins(0, 0, DisplayUtils.dp2Px(14), DisplayUtils.dp2Px(20));
                } else {
                    imageParams.setMargins(0, 0, DisplayUtils.dp2Px(14), DisplayUtils.dp2Px(14));
                }
                textView.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        // classBean is captured per loop pass, so each row stores its own id.
                        chooseClassId = classBean.getId();
                        // Resets the gray border and hides the check mark on the FrameLayout
                        // children from index 1 on, then marks the tapped row green with its check
                        // mark.
                        for (int i = 1; i < mLayoutClass.getChildCount(); i++) {
                            FrameLayout childLayout = (FrameLayout) mLayoutClass.getChildAt(i);
                            childLayout.getChildAt(0).setBackgroundResource(R.drawable.shape_stroke_gray);
                            childLayout.getChildAt(1).setVisibility(View.GONE);
                        }
                        textView.setBackgroundResource(R.drawable.shape_stroke_green);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (classBeans.size() == 1) {
            // With a single class no tap is needed. Its id is chosen here, so confirmBind never
            // shows the choose-class toast.
            chooseClassId = classBeans.get(0).getId();
            mTvShowClass.setText(getString(R.string.str_join_class));
            mTvShowClass.setVisibility(View.VISIBLE);

            ResourceAddInfoRes.ClassBean bean = classBeans.get(0);
            // This label is added straight to mLayoutClass and has no click handler.
            TextView textView = new TextView(this);
            String str = bean.getTeacherName() + " " + bean.getClassName() + " " + bean.getSchoolName();
            textView.setText(str);
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_c1));
            textView.setTextSize(14);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            mLayoutClass.addView(textView);
            // The parent here is the LinearLayout, so the generated parameters are
            // LinearLayout.LayoutParams, unlike the FrameLayout rows above.
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            llParams.setMargins(DisplayUtils.dp2Px(14), 0, 0, DisplayUtils.dp2Px(20));
        } else {
            // With no classes the area is hidden and chooseClassId stays null.
            mLayoutClass.setVisibility(View.GONE);
        }
    }
}
