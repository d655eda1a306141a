/*
 * Runs the launch screen: when it is the task root it writes default config values, sends the
 * system-config and advertisement-list requests, then either shows the stored startup ad with a
 * per-second countdown or waits one second before opening the guide page. A config response with a
 * newer privacy version can open the privacy tip screen for a result instead. Two flags coordinate
 * the competing paths: isJumpPrivacyAct stops the timed jumps while that screen is up, and
 * isAllowJumpPrivacy stops it from opening once the screen is leaving. One main-thread handler
 * carries the countdown ticks, the no-ad delay and a location lookup posted at two seconds.
 */
package com.zaltator.secondary.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.AdvertisementListRequest;
import com.zaltator.secondary.request.resource.AdvertisementListRes;
import com.zaltator.secondary.request.system.SystemConfigRequest;
import com.zaltator.secondary.ui.banner.BannerAct;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.ui.loginregister.UserPrivacyTipAct;
import com.zaltator.secondary.utils.AdvertisementUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.LocationUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.SystemInfoUtils;

public class SplashScreenActivity extends BaseSimpleAct{
    /**
     * Both request codes are matched only in onActivityResult; TIMER_ADVERTISEMENT_WHAT is a
     * handler message code, so sharing the value 1 with REQUEST_JUMP_ADVERTISEMENT causes no
     * clash.
     */
    private static final int REQUEST_JUMP_ADVERTISEMENT  = 1;
    private static final int REQUEST_JUMP_PRIVACY  = 2;
    private static final int TIMER_ADVERTISEMENT_WHAT  = 1;
    private ImageView  mIvSplash;
    private ImageView  mIvAdvertisement;
    private FrameLayout  mLayoutAdvertisement;
    private TextView  mTvSkip;
    private Handler mHandler;
    /**
     * Cleared by jumpGudiePageAct and by an ad click, so a config response that arrives after
     * navigation has begun does not open the privacy screen.
     */
    private boolean     isAllowJumpPrivacy = true;
    /**
     * Set when the privacy screen opens; the skip button, the countdown end, the no-ad delay and
     * the exception path all check it so they do not open the guide page over that screen.
     */
    private boolean     isJumpPrivacyAct   = false;
    private String      mPrivacyVersion    = null;
    /**
     * Seconds still shown on the skip button; lowered by one on each countdown message.
     */
    private int         mCurrentAdTime;
    private AdvertisementListRes.Advertisement mAdvertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash_screen);
        FileLogUtils.i(LOG_TAG,"systemInfo = " + SystemInfoUtils.getAppInfo()  + "\r\n"
                +"getBaseFold APP_BASE_USER_DIR = "+ SystemConstant.APP_BASE_USER_DIR + "\r\n"
                +"HAS_LOG = 7\r\n"
                +"OPEN_TC_AGENT = 1\r\n"
                +"HOST_IP = "+ SystemConstant.HOST_IP
        );
        //不是任务栈的根Activity时直接结束
        if (!isTaskRoot()) {
            FileLogUtils.i(LOG_TAG,"the activity is not taskroot,finish.");
            // Returns before initView and initData, so mHandler stays null here, which is why
            // onDestroy checks it.
            finish();
        } else {
            try{
                initView();
                initData();
            } catch (Exception e){
                FileLogUtils.i(LOG_TAG,"Exception: " + e);
                // A failure during setup falls back to the guide page unless the privacy screen
                // has already been opened.
                if(!isJumpPrivacyAct){
                    jumpGudiePageAct();
                }
            }
        }
    }

    public  void initView(){
        mIvSplash            = findViewById(R.id.iv_splash);
        mIvAdvertisement     = findViewById(R.id.iv_advertisement);
        mLayoutAdvertisement = findViewById(R.id.layout_advertisement);
        mTvSkip              = findViewById(R.id.tv_skip);
        mTvSkip.setOnClickListener(new OnViolentClickListener(){
            @Override
            public void onClick(View view, String simpleName) {
                if(!isJumpPrivacyAct){
                    // Removing the pending tick keeps the countdown from calling jumpGudiePageAct
                    // a second time after this one.
                    mHandler.removeMessages(TIMER_ADVERTISEMENT_WHAT);
                    jumpGudiePageAct();
                }
            }
        });
        mIvAdvertisement.setOnClickListener(new OnViolentClickListener(){
            @Override
            public void onClick(View view, String simpleName) {
                // Only jump type 2 opens the banner page; a click on an ad of any other type does
                // nothing.
                if(mAdvertisement.getJumpType() == 2){
                    mHandler.removeMessages(TIMER_ADVERTISEMENT_WHAT);
                    // Blocks a late privacy-version response from opening its screen over the
                    // banner page.
                    isAllowJumpPrivacy = false;
                    Intent intent = new Intent(SplashScreenActivity.this,  BannerAct.class);
                    intent.putExtra("url", mAdvertisement.getUrl());
                    // The banner page's result returns to onActivityResult under
                    // REQUEST_JUMP_ADVERTISEMENT.
                    startActivityForResult(intent, REQUEST_JUMP_ADVERTISEMENT);
                    LogCollectorReportRequest.init().setAdStartupClick(mAdvertisement.getJumpType() , mAdvertisement.getId());
                }
            }
        });
        mLayoutAdvertisement.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIvSplash.getLayoutParams();
        int screenWidth  = DisplayUtils.getDisplayWidth();
        // Keeps a 1080:1552 aspect by multiplying before the integer division; a 720-pixel width
        // gives 720*1552/1080 = 1034 after truncation.
        int screenHeight = (screenWidth * 1552) / 1080;
        layoutParams.width  = screenWidth;
        layoutParams.height = screenHeight;
        FileLogUtils.i(LOG_TAG,"flushView image = ["+screenWidth + "," + screenHeight
                + "] ,screen = ["+screenWidth+","+DisplayUtils.getDisplayHeight()+"]");
    }

    private void initData() {
        // 设置本地配置项的默认值
        EtsUtils.setConfigUserComplain("1");
        EtsUtils.setConfigPolicyControl("1");
        EtsUtils.setConfigNameValidate("1");
        EtsUtils.setConfigNameRemind("0");
        EtsUtils.setConfigEduComment("1");
        EtsUtils.setConfigUpdateNewMethod("1");
        getSystemConfigInfo();
        getAdvertisement();
        // Created on the main thread, so callbacks and runnables run there; returning true marks
        // each message as handled.
        mHandler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message message) {
                if(message.what == TIMER_ADVERTISEMENT_WHAT){
                    // With a countdown of 3 the button reads 3, then 2, 1 and 0 at one-second
                    // steps, and the jump happens on the tick that reaches 0; a configured value
                    // of 0 or less still waits one tick and jumps at -1.
                    mCurrentAdTime --;
                    String skip =  mCurrentAdTime + " 跳过";
                    mTvSkip.setText(skip);
                    if(mCurrentAdTime <= 0){
                        if(!isJumpPrivacyAct){
                            jumpGudiePageAct();
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(TIMER_ADVERTISEMENT_WHAT , 1000);
                    }
                }
                return true;
            }
        });
        mAdvertisement = AdvertisementUtils.getStartupAd();
        if(mAdvertisement == null) {
            FileLogUtils.i(LOG_TAG,"initData mAdvertisement = null");
            // Without an ad the splash image stays for one second before the guide page opens.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG,"postDelayed isJumpPrivacyAct = " + isJumpPrivacyAct);
                    if(!isJumpPrivacyAct){
                        jumpGudiePageAct();
                    }
                }
            } , 1000);
        } else {
            // The ad layout replaces the splash image, so the ad click handler only ever sees a
            // non-null mAdvertisement.
            mIvSplash.setVisibility(View.GONE);
            mLayoutAdvertisement.setVisibility(View.VISIBLE);
            String filePath = mAdvertisement.getFilePath();
            FileLogUtils.i(LOG_TAG,"initData mAdvertisement != null filePath = " + filePath);
            Bitmap bitmap = AdvertisementUtils.getStartUpAdBitmap(filePath);
            mIvAdvertisement.setImageBitmap(bitmap);
            // The countdown length comes from stored config, not from the ad itself.
            mCurrentAdTime       = EtsUtils.getConfigCountdownTime();
            String skip =  mCurrentAdTime + " 跳过";
            mTvSkip.setText(skip);
            mHandler.sendEmptyMessageDelayed(TIMER_ADVERTISEMENT_WHAT , 1000);
            LogCollectorReportRequest.init().setAdStartupShow(mAdvertisement.getJumpType() , mAdvertisement.getId());
        }
        // Posted on the same handler as the countdown, but onDestroy removes only countdown
        // messages.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLocation();
            }
        } , 2000);
    }

    /**
     * 跳转到引导页
     */
    public  void jumpGudiePageAct(){
        // Cleared first so a config response arriving after this call cannot open the privacy
        // screen.
        isAllowJumpPrivacy = false;
        Intent mainIntent = new Intent(SplashScreenActivity.this, GuidePageActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so back from the guide page does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only the ad countdown is stopped; the location lookup posted for later still runs.
        if (mHandler != null) {
            mHandler.removeMessages(TIMER_ADVERTISEMENT_WHAT);
        }
        super.onDestroy();
    }

    public void startLocation(){
        LocationUtils.getInstance().startLocation(SplashScreenActivity.this);
    }

    /**
     * 获取系统配置信息
     */
    public void getSystemConfigInfo() {
        FileLogUtils.i(LOG_TAG,"getSystemConfigInfo 0");
        SystemConfigRequest systemConfigRequest = new SystemConfigRequest(SplashScreenActivity.this);
        systemConfigRequest.setUiDataListener(new UIDataListener<SystemConfigBean>() {
            @Override
            public void onSuccess(SystemConfigBean returnObj) {
                FileLogUtils.i(LOG_TAG,"getSystemConfigInfo 1");
                // A null response skips the privacy check but is still handed to
                // setSystemConfigBeanInfo.
                if (returnObj != null) {
                    mPrivacyVersion = returnObj.getMobilePrivacyVersion();
                    judgePrivacyVersion();
                }
                FileLogUtils.i(LOG_TAG,"getSystemConfigInfo 2");
                EtsUtils.setSystemConfigBeanInfo(returnObj);
                FileLogUtils.i(LOG_TAG,"getSystemConfigInfo 3");
            }
            // Errors are ignored; navigation then relies only on the countdown or the one-second
            // delay.
            @Override
            public void onError(String reason, String errCode) {
            }
        });
        systemConfigRequest.sendPostRequest();
    }
    /**
     *  获取隐私政策版本号，更新时跳转隐私政策
     */
    public void judgePrivacyVersion() {
        String   localPricacyVersion = EtsUtils.getPrivacyVersion();
        int net = StringUtils.parseInt(mPrivacyVersion);
        int local = StringUtils.parseInt(localPricacyVersion);
        FileLogUtils.i(LOG_TAG,"judgePrivacyVersion [ local = "+ localPricacyVersion +" , net = "+mPrivacyVersion+"]");
        // The screen opens only for a positive server version above the stored one: local 3 and
        // net 4 opens it, net 3 or net 0 does not.
        if (net > 0 && net>local) {
            FileLogUtils.i(LOG_TAG,"judgePrivacyVersion isAllowJumpPrivacy = " + isAllowJumpPrivacy);
            if(isAllowJumpPrivacy){
                // Set before starting the screen so timers still pending see it and stay put.
                isJumpPrivacyAct = true;
                Intent intent = new Intent(SplashScreenActivity.this, UserPrivacyTipAct.class);
                startActivityForResult(intent , REQUEST_JUMP_PRIVACY);
                this.overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogUtils.i(LOG_TAG,"onActivityResult mPrivacyVersion = " + mPrivacyVersion);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_JUMP_PRIVACY) {
                // The new version is stored only after the user accepts, so a cancelled screen
                // leaves the older local value and the next comparison still finds the server
                // version newer.
                EtsUtils.setPricacyVersion(mPrivacyVersion);
                jumpGudiePageAct();
            } else if(requestCode == REQUEST_JUMP_ADVERTISEMENT){
                jumpGudiePageAct();
            }
        } else {
            // Any result other than RESULT_OK, from either screen, closes the splash without
            // opening the guide page.
            finish();
        }
    }
    /**
     * 获取启动广告
     */
    private void getAdvertisement() {
        AdvertisementListRequest advertisementRequest = new AdvertisementListRequest(this);
        advertisementRequest.setUiDataListener(new UIDataListener<AdvertisementListRes>() {
            @Override
            public void onSuccess(AdvertisementListRes returnObj) {
                // The list is only stored through AdvertisementUtils here; nothing on the current
                // screen changes.
                AdvertisementUtils.setAdvertisementListData(returnObj);
            }
            @Override
            public void onError(String reason, String errCode) {
            }
        });
        advertisementRequest.sendPostRequest();
    }
}
