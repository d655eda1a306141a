/*
 * Screens call initTopBarView, initDuckLoadView and initDuckFailView after setContentView to bind
 * the shared views. The later show, hide and top-bar style methods use those fields without null
 * checks. Base delays go on mBaseHandler, while subclass messages go on mMainHandler and reach
 * dispatcherMsg. On destroy both handlers are cleared, the screen leaves EventBus, and a showing
 * loading dialog is dismissed. Brightness is reapplied on every resume.
 */
package com.zaltator.secondary.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.DelayHidenProgListener;
import com.zaltator.secondary.listener.OnHideViewListener;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the app's screens: the top bar, a main-thread handler whose messages go to
 * dispatcherMsg, the duck loading and load-failed views, the loading dialog, the back action, the
 * eye-shield brightness, and EventBus delivery to the screen's onEvent methods.
 */
public class BaseActivity extends Activity {

    /**
     * A plain hidenLoadProgress keeps the dialog up this long, so a quick answer does not flash it.
     */
    private static final int HIDE_PROGRESS_DELAY = 300;
    /**
     * The window's screenBrightness as a fraction of full brightness, where 1 is full.
     */
    private static final float EYE_SHIELD_BRIGHTNESS = 0.3f;
    private static final String LOAD_TIP = "玩命加载中";

    /**
     * The simple name of the runtime subclass, so each screen's log lines carry its own name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
     */
    protected Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatcherMsg(msg);
        }
    };
    /**
     * Only this class posts here, for the delayed hides, so clearing it in onDestroy cancels them
     * apart from subclass messages.
     */
    private final Handler mBaseHandler = new Handler(Looper.getMainLooper());

    protected View mLayoutTopBarContent;
    protected View mLayoutTopBarLeft;
    protected ImageView mIvTopBarLeft;
    protected TextView mTvTopBarTitle;
    protected View mLayoutTopBarRight;
    protected ImageView mIvTopBarRight;
    protected TextView mTvTopBarRight;
    protected ImageView mIvTopBarRightSecond;
    protected TextView mTvTopBarRightSecond;
    protected View mVTopBarLine;
    /**
     * Saved when the bar is bound, so setTopBarWhiteBg can restore the title after
     * setTopBarGreenBg turned it white.
     */
    private ColorStateList mTopBarTitleColors;

    protected View mLayoutDuckLoad;
    protected TextView mTvDuckLoadTip;
    private ImageView mIvDuckLoad;
    protected View mLayoutDuckLoadFail;

    /**
     * Holds at most one dialog; showing a new one dismisses the one before.
     */
    private Dialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps events coming for the screen's
        // whole life, paused or not.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // The screen has no onEvent methods.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a change to the eye-shield setting made on another screen
        // applies on return.
        setAppLight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mMainHandler != null) {
            // A null token removes every pending message and callback, such as ResetPasswordAct's
            // countdown ticks, so none runs after destroy.
            mMainHandler.removeCallbacksAndMessages(null);
        }
        mBaseHandler.removeCallbacksAndMessages(null);
        // A dialog left showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * Messages sent to mMainHandler land here.
     */
    protected void dispatcherMsg(Message msg) {
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The back key and the top bar's left button both come here.
     */
    public void back() {
        finish();
    }

    /**
     * Builds a new FragmentManager around the platform one on each call, so two calls return
     * different objects.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /**
     * Applies the eye-shield mode saved in the settings to this window's brightness.
     */
    public void setAppLight() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE gives brightness back to the system setting; 0.3 dims only this
        // window.
        lp.screenBrightness = EtsUtils.getEyeShieldMode() ? EYE_SHIELD_BRIGHTNESS
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /**
     * Binds the top bar of the layout. The left slot is the back button (left is not shown); the
     * right text is shown only when it is not empty.
     */
    public void initTopBarView(String left, String title, String right) {
        mLayoutTopBarContent = findViewById(R.id.layout_topbar_content);
        mLayoutTopBarLeft = findViewById(R.id.layout_topbar_left);
        mIvTopBarLeft = (ImageView) findViewById(R.id.iv_topbar_left);
        mTvTopBarTitle = (TextView) findViewById(R.id.tv_topbar_title);
        mLayoutTopBarRight = findViewById(R.id.layout_topbar_right);
        mIvTopBarRight = (ImageView) findViewById(R.id.iv_topbar_right);
        mTvTopBarRight = (TextView) findViewById(R.id.tv_topbar_right);
        mIvTopBarRightSecond = (ImageView) findViewById(R.id.iv_topbar_right_second);
        mTvTopBarRightSecond = (TextView) findViewById(R.id.tv_topbar_right_second);
        mVTopBarLine = findViewById(R.id.v_topbar_line);
        // Read before any style method runs, so it holds the layout's own title colors.
        mTopBarTitleColors = mTvTopBarTitle.getTextColors();

        mTvTopBarTitle.setText(title);
        // The icons and the second slot stay hidden until a screen sets them up.
        mIvTopBarRight.setVisibility(View.GONE);
        mIvTopBarRightSecond.setVisibility(View.GONE);
        mTvTopBarRightSecond.setVisibility(View.GONE);
        // Hides the right text when StringUtils.strEmpty reports it empty.
        if (StringUtils.strEmpty(right)) {
            mTvTopBarRight.setVisibility(View.GONE);
        } else {
            mTvTopBarRight.setText(right);
            mTvTopBarRight.setVisibility(View.VISIBLE);
        }
        // Goes through back() rather than finish(), so a subclass that overrides back gets the
        // same action from this button and the back key.
        mLayoutTopBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    public void setTopBarTitle(String title) {
        mTvTopBarTitle.setText(title);
    }

    /**
     * Needs initTopBarView first; the white filter on the back icon stays until setTopBarWhiteBg
     * clears it.
     */
    public void setTopBarGreenBg() {
        mLayoutTopBarContent.setBackgroundColor(ContextCompat.getColor(this, R.color.top_bar_background));
        mTvTopBarTitle.setTextColor(Color.WHITE);
        mIvTopBarLeft.setColorFilter(Color.WHITE);
        mVTopBarLine.setVisibility(View.GONE);
    }

    public void setTopBarWhiteBg() {
        mLayoutTopBarContent.setBackgroundColor(Color.WHITE);
        mTvTopBarTitle.setTextColor(mTopBarTitleColors);
        mIvTopBarLeft.clearColorFilter();
        mVTopBarLine.setVisibility(View.VISIBLE);
    }

    /**
     * The title color and icon filter stay as the last style set them.
     */
    public void setTopBarTransparentBg() {
        mLayoutTopBarContent.setBackgroundColor(Color.TRANSPARENT);
        mVTopBarLine.setVisibility(View.GONE);
    }

    /**
     * Must run before showDuckLoadView or the hide methods, which use these fields without null
     * checks.
     */
    public void initDuckLoadView() {
        mLayoutDuckLoad = findViewById(R.id.layout_duck_loading);
        mIvDuckLoad = (ImageView) findViewById(R.id.iv_load_duck);
        mTvDuckLoadTip = (TextView) findViewById(R.id.tv_load_duck_tip);
    }

    public void initDuckFailView() {
        mLayoutDuckLoadFail = findViewById(R.id.layout_duck_load_fail);
    }

    public void showDuckLoadView() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutDuckLoad.setVisibility(View.VISIBLE);
                // The animation starts only for an AnimationDrawable; hiding just changes
                // visibility and does not stop it.
                if (mIvDuckLoad.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mIvDuckLoad.getDrawable()).start();
                }
            }
        });
    }

    /**
     * Hides the loading view at once, then tells the listener, if any, which layout to show.
     */
    public void hideDuckLoadView(int layoutShow, OnHideViewListener listener) {
        hideDelayDuckLoadView(layoutShow, 0, listener);
    }

    /**
     * With a delay above 0 the hide is posted on mBaseHandler, and onDestroy cancels it. With 0 or
     * less it goes straight to UIUtils.runUiThread. The listener runs after the view is gone.
     */
    public void hideDelayDuckLoadView(final int layoutShow, int delay, final OnHideViewListener listener) {
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                mLayoutDuckLoad.setVisibility(View.GONE);
                if (listener != null) {
                    listener.hideView(layoutShow);
                }
            }
        };
        if (delay > 0) {
            mBaseHandler.postDelayed(hide, delay);
        } else {
            UIUtils.runUiThread(hide);
        }
    }

    public void showDuckLoadFailView() {
        setVisibilityOnUi(mLayoutDuckLoadFail, View.VISIBLE);
    }

    public void hideDuckLoadFialView() {
        setVisibilityOnUi(mLayoutDuckLoadFail, View.GONE);
    }

    private void setVisibilityOnUi(final View view, final int visibility) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    public void showLoadProgress() {
        showLoadProgress(LOAD_TIP);
    }

    public void showLoadProgress(String msg) {
        showLoadDialog(msg, false);
    }

    /**
     * The loading dialog on a white page, covering what is below the top bar.
     */
    public void showWhiteLoadProgress() {
        showLoadDialog(LOAD_TIP, true);
    }

    /**
     * Skipped while the activity is finishing, since a dialog shown on it would outlive the
     * screen. Any showing dialog is replaced by a new one from DialogUtils, and white fills the
     * dialog's loading layout with white.
     */
    private void showLoadDialog(final String msg, final boolean white) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                mLoadDialog = DialogUtils.createLoadingDialog(BaseActivity.this, msg, R.style.Dialog);
                if (white) {
                    mLoadDialog.findViewById(R.id.layout_duck_loading).setBackgroundColor(Color.WHITE);
                }
                mLoadDialog.show();
            }
        });
    }

    public void hidenLoadProgress() {
        hidenLoadProgress(true);
    }

    /**
     * @param isDelay false hides the dialog at once
     */
    public void hidenLoadProgress(boolean isDelay) {
        // true waits 300 ms and false waits 0 ms; both are posted on mBaseHandler, so even 0 runs
        // after the current message.
        hideLoadDialog(isDelay ? HIDE_PROGRESS_DELAY : 0, null);
    }

    /**
     * Hides the dialog after the usual delay, then calls the listener.
     */
    public void hidenLoadProgress(DelayHidenProgListener listener) {
        hideLoadDialog(HIDE_PROGRESS_DELAY, listener);
    }

    /**
     * mLoadDialog is read when the runnable runs, not when it is posted: a hide at 300 ms followed
     * by a show at 100 ms closes the new dialog at 300 ms. The listener runs whether or not a
     * dialog was showing, and never runs if onDestroy cleared the handler first.
     */
    private void hideLoadDialog(int delay, final DelayHidenProgListener listener) {
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                if (listener != null) {
                    listener.delayFinshed();
                }
            }
        }, delay);
    }
}
