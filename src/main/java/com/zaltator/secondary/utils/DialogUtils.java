/*
 * Builds and shows the app's modal dialogs from static helpers: a loading overlay, ecard buy or
 * activate prompts, generic one-button and two-button prompts, update prompts, pronunciation
 * package download prompts, notification messages, a province and city picker, and gift,
 * advertisement and disclaimer popups. Most helpers inflate a layout through getViewByLayoutId,
 * create a Dialog with R.style.Dialog, call show() inside a try that returns on any exception, and
 * only then size the window and wire click handlers that call the caller's listener and dismiss.
 * Three static fields hold shared state: mDialog is reused by the generic prompts and several
 * custom dialogs, so while one of them shows the others return without showing. mBuyEcardDialog
 * guards only the ecard prompt, and mMessageDialog guards only the notification dialog. The
 * update, download, gift, notification-permission, advertisement and disclaimer helpers use local
 * dialogs with no guard, so repeated calls stack.
 */
package com.zaltator.secondary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.PhonogramDownloadHolder;
import com.zaltator.secondary.listener.OnSelelctAddressListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.wheel.CityItem;
import com.zaltator.secondary.model.wheel.ProvinceItem;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.AdvertisementListRes;
import com.zaltator.secondary.request.resource.EcardGetRes;
import com.zaltator.secondary.ui.banner.BannerAct;
import com.zaltator.secondary.ui.ecard.EcardAddInfoAct;
import com.zaltator.secondary.ui.ecard.EcardMallAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.WheelView;

import java.util.List;

/**
 * 通用弹框类<br>
 */
public class DialogUtils {
    /**
     * Shared slot checked by showDialog and the record-permission, download-wait, work-remark,
     * location, address, paraphrase and composition dialogs; while any of these is showing, every
     * later request through this slot is dropped. Click handlers dismiss whatever this field
     * refers to when they run.
     */
    private static Dialog mDialog;    // 当前显示的弹框
    /**
     * Guards only showBuyEcardDialog, independent of mDialog, so an ecard prompt can appear on top
     * of a generic prompt but never on top of another ecard prompt.
     */
    private static Dialog mBuyEcardDialog;
    /**
     * Holds the single notification dialog; a second showMessageDialog call while it is visible
     * rewrites its title and message instead of opening another.
     */
    private static Dialog mMessageDialog;
    /**
     * Set to true when showMessageDialog creates an urgent dialog and false when it creates a
     * non-urgent one; hiding the dialog or updating a visible one leaves it unchanged.
     */
    public static boolean isShowUrgentDialog = false;//是否展示了紧急通知

    /**
     * Tag for FileLogUtils entries, which mark the begin, early-return and exception paths of each
     * helper.
     */
    private static final String LOG_TAG = "DialogUtils";

    /**
     * Builds the loading dialog but does not show it; the caller must call show() and dismiss it.
     * The Activity is needed for the status bar height, and theme selects the dialog style.
     */
    public static Dialog createLoadingDialog(Activity context, String msg, int theme) {
        View v = getViewByLayoutId(R.layout.layout_load_duck);    // 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_duck_loading);    // 加载layout
        ImageView loadView = (ImageView) v.findViewById(R.id.iv_load_duck);
        TextView tvLoadTip = (TextView) v.findViewById(R.id.tv_load_duck_tip);

        // Color 0 makes the loading layout's background fully transparent, so only the animation
        // and tip text draw over the screen.
        layout.setBackgroundColor(0);
        layout.setVisibility(View.VISIBLE);
        tvLoadTip.setText(msg);

        // The cast requires the image in layout_load_duck to be an AnimationDrawable, otherwise a
        // ClassCastException is thrown. The animation starts here, before the dialog exists, so it
        // is already running when the caller shows it.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadView.getDrawable();
        animationDrawable.start();

        Dialog loadingDialog = new Dialog(context, theme);
        loadingDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);    // 无标题
        // The content fills the screen width and the screen height minus 45dp and the status bar;
        // for example 1920px high, 135px for 45dp at density 3 and a 72px status bar give 1713px.
        int width = DisplayUtils.getDisplayWidth();
        int height = DisplayUtils.getDisplayHeight()
                -DisplayUtils.dp2Px(45)
                -DisplayUtils.getSystemStatusBarHeight(context);
        // Passing explicit layout params makes the computed size apply to the content view instead
        // of the sizes declared in the layout.
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(width, height));

        Window window = loadingDialog.getWindow();
        if (null != window) {
            // Bottom gravity anchors the content to the bottom edge, so the band left uncovered by
            // the height calculation is at the top, over the status bar and the 45dp strip below
            // it.
            window.setGravity(Gravity.BOTTOM);
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the loading view at full
            // brightness.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return loadingDialog;
    }

    /**
     * Convenience overload: a test card maps to type 3, any other card to type 4, with no extra
     * listeners and the product id taken from EtsUtils by the five-argument overload.
     */
    public static void showBuyEcardDialog(final Context context, boolean isTestEcard, final int resId) {
        // The initial 3 is always overwritten by one of the two branches below.
        int type = 3;
        if (isTestEcard) {
            type = 3;
        } else {
            type = 4;
        }
        showBuyEcardDialog(context, type, resId, null, null);
    }

    /**
     * 显示E卡不足弹窗
     *
     * @param context
     * @param type         弹窗类型，取值1-6
     * @param buyListener
     * @param addListener
     * @param resId
     */
    public static void showBuyEcardDialog(final Context context,
                                          final int type, final int resId,
                                          View.OnClickListener buyListener, View.OnClickListener addListener) {
        // Fills in the product id from EtsUtils.getResEcardProductId(); for every type except 1,
        // an empty id leaves the buy button disabled.
        showBuyEcardDialog(context, type, resId, EtsUtils.getResEcardProductId(), buyListener, addListener);
    }

    /**
     * Main ecard prompt. The type picks the title and button labels,
     * EtsUtils.isOpenPolicyControl() picks between two sets of wording and the buy icon, and resId
     * and type decide the extras sent to EcardMallAct.
     */
    public static void showBuyEcardDialog(final Context context,
                                          final int type,final int resId,final String productId,
                                          final View.OnClickListener buyListener, final View.OnClickListener addListener) {
        FileLogUtils.i(LOG_TAG, "showBuyEcardDialog begin type = " + type);
        // Types outside 1 to 6 return before anything is created, leaving only the begin log
        // entry.
        if (type < 1 || type > 6) {
            return;
        }

        // Only one ecard prompt at a time: a request while one is visible is dropped.
        if (mBuyEcardDialog != null && mBuyEcardDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showBuyEcardDialog return");
            return;
        }

        // A new Dialog replaces the field each time; back and touch outside both dismiss it.
        mBuyEcardDialog = new Dialog(context, R.style.Dialog);
        mBuyEcardDialog.setCancelable(true);
        mBuyEcardDialog.setCanceledOnTouchOutside(true);
        View view = getViewByLayoutId(R.layout.dlg_buy_or_active_ecard_dialog);
        mBuyEcardDialog.setContentView(view);
        // show() runs before the window is sized and before any views are wired; if it throws, the
        // method returns and the prompt has no listeners at all.
        try {
            mBuyEcardDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showBuyEcardDialog Exception");
            e.printStackTrace();
            return;
        }

        // Window attributes are changed after show() so that they override what showing applied
        // from the style.
        Window window = mBuyEcardDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the screen width minus 40dp; for a 1080px screen at density 3 that is 1080
            // - 120 = 960px, with height wrapping content.
            lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(40);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        final TextView mTvTitleTip = (TextView) view.findViewById(R.id.tv_title_tips);
        final TextView mTvBuy = (TextView) view.findViewById(R.id.tv_buy);
        final TextView mTvAdd = (TextView) view.findViewById(R.id.tv_add);
        final ImageView mIvBuy = (ImageView)view.findViewById(R.id.iv_buy);
        final LinearLayout layoutBuy = (LinearLayout) view.findViewById(R.id.layout_buy);
        final LinearLayout layoutAdd = (LinearLayout) view.findViewById(R.id.layout_add);
        final View closeView = view.findViewById(R.id.v_close);

        // Read once per call; it changes the buy icon here and the texts in the type branches
        // below.
        boolean openPolicyControl = EtsUtils.isOpenPolicyControl();
        if(openPolicyControl){
            mIvBuy.setImageResource(R.mipmap.ic_online_get);
        }else{
            mIvBuy.setImageResource(R.mipmap.online_buy);
        }

        // Every type makes the title visible. Types 1 and 6 use identical texts in both modes.
        // With policy control on, types 2 and 4 are identical, and types 3 and 5 differ only in
        // the title; with it off, 2 and 4 also differ only in the title.
        if (type == 1) {
            if(openPolicyControl) {
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips6);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_get);
                mTvAdd.setText(R.string.str_add_ecard);
            }else{
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips6);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_buy);
                mTvAdd.setText(R.string.str_add_ecard);
            }
        } else if (type == 2) {
            if(openPolicyControl) {
                mTvTitleTip.setText(R.string.str_ecard_delay);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_find_parent_delay);
                mTvAdd.setText(R.string.str_add_ecard_delay);
            }else{
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips2);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_buy_renew);
                mTvAdd.setText(R.string.str_add_ecard_renew);
            }
        } else if (type == 3) {
            if(openPolicyControl){
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips3);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_find_parent_update);
                mTvAdd.setText(R.string.str_add_ecard_lock);
            }else{
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips3);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_buy_lock);
                mTvAdd.setText(R.string.str_add_ecard_lock);
            }
        } else if (type == 4) {
            if(openPolicyControl) {
                mTvTitleTip.setText(R.string.str_ecard_delay);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_find_parent_delay);
                mTvAdd.setText(R.string.str_add_ecard_delay);
            }else{
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips4);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_buy_renew);
                mTvAdd.setText(R.string.str_add_ecard_renew);
            }
        } else if (type == 5) {
            if(openPolicyControl) {
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips5);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_find_parent_update);
                mTvAdd.setText(R.string.str_add_ecard_lock);
            }else{
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips5);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_buy_lock);
                mTvAdd.setText(R.string.str_add_ecard_lock);
            }
        } else if (type == 6) {
            if(openPolicyControl) {
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips6);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_get);
                mTvAdd.setText(R.string.str_add_ecard);
            }else{
                mTvTitleTip.setText(R.string.str_study_add_ecard_tips6);
                mTvTitleTip.setVisibility(View.VISIBLE);
                mTvBuy.setText(R.string.str_online_buy);
                mTvAdd.setText(R.string.str_add_ecard);
            }
        }

        // Both labels are measured with their own paint and 1 is added after truncation to int, so
        // the stored width is never below the measured text width; for example 180.4 becomes 181.
        int itemTipWidth = (int) (mTvBuy.getPaint().measureText(mTvBuy.getText().toString()) + 1);
        int renewButtonWidth = (int) (mTvAdd.getPaint().measureText(mTvAdd.getText().toString()) + 1);
        // Both buttons get the larger width so they line up; for widths 181 and 211, both become
        // 211.
        if (itemTipWidth < renewButtonWidth) {
            mTvBuy.setWidth(renewButtonWidth);
            mTvAdd.setWidth(renewButtonWidth);
        } else {
            mTvBuy.setWidth(itemTipWidth);
            mTvAdd.setWidth(itemTipWidth);
        }

        // The close view only dismisses; neither listener is called.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuyEcardDialog != null) {
                    mBuyEcardDialog.dismiss();
                }
            }
        });

        // The add button runs the caller's listener first, then dismisses, then opens
        // EcardAddInfoAct for a result with request code 0. The context must be a BaseActivity;
        // otherwise the cast throws, the exception is printed and nothing opens.
        layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addListener!=null){
                    addListener.onClick(v);
                }
                if (mBuyEcardDialog != null) {
                    mBuyEcardDialog.dismiss();
                }
                try {
                    Intent intent = new Intent(context, EcardAddInfoAct.class);
                    ((BaseActivity) context).startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The buy button runs the caller's listener and dismisses even when offline; only opening
        // the mall waits for NetworkUtils.isNetworkConnected(), and without a connection a toast
        // is shown instead.
        layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buyListener!=null){
                    buyListener.onClick(v);
                }
                if (mBuyEcardDialog != null) {
                    mBuyEcardDialog.dismiss();
                }
                try {
                    if (!NetworkUtils.isNetworkConnected()) {
                        UIUtils.showShortToast("请检查网络后重试");
                    } else {
                        Intent intent = new Intent(context, EcardMallAct.class);
                        // key_resId is sent only for a positive resId, so 0 or negative means the
                        // mall receives no resource id.
                        if (resId > 0) {
                            intent.putExtra("key_resId", resId);
                        }
                        // Every type except 1 asks the mall, through key_close_ecard_mall, to
                        // close itself.
                        if (type != 1) {
                            intent.putExtra("key_close_ecard_mall", true);
                        }
                        ((BaseActivity) context).startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //非type 1时，有商品id才可去购买
        if (type != 1) {
            if (!TextUtils.isEmpty(productId)) {
                layoutBuy.setEnabled(true);
                layoutBuy.setBackgroundResource(R.drawable.selector_blue_round_25dp);
            } else {
                layoutBuy.setEnabled(false);
                layoutBuy.setBackgroundResource(R.drawable.shape_gray_25dp);
            }
        }
    }

    /**
     * 录音权限被禁弹窗
     * @param context
     * @param okBtnClickListener
     */
    public static void showRecordPermissionForbiddenDlg(final Context context, final View.OnClickListener okBtnClickListener) {
        // The guard, creation and wiring all run inside the Runnable handed to
        // UIUtils.runUiThread, so the mDialog check happens when the Runnable runs, not when this
        // method is called.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                FileLogUtils.i(LOG_TAG, "showRecordPermissionForbiddenDlg begin");
                if (mDialog != null && mDialog.isShowing()) {
                    FileLogUtils.i(LOG_TAG, "showRecordPermissionForbiddenDlg return");
                    return;
                }

                mDialog = new Dialog(context, R.style.Dialog);
                // Neither back nor an outside touch closes this dialog; the OK button is the only
                // way out.
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                View view = getViewByLayoutId(R.layout.layout_record_permission_dialog);
                mDialog.setContentView(view);
                try {
                    mDialog.show();
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "showRecordPermissionForbiddenDlg Exception");
                    e.printStackTrace();
                    return;
                }

                TextView tip = (TextView) view.findViewById(R.id.message);
                // Message and button text are set in code, replacing whatever the shared dialog
                // layout holds.
                tip.setText("麦克风无法录音，可能是E听说的录音权限被禁。请在手机的授权管理，或管家类软件打开E听说录音权限。");

                TextView ok = (TextView) view.findViewById(R.id.btn_ok);
                ok.setText("我知道了");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before the dismiss, so it still sees this
                        // dialog as showing.
                        if (okBtnClickListener != null) {
                            okBtnClickListener.onClick(v);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 隐藏弹框
     */
    public static void hidDlg() {
        // Dismisses and clears the shared slot, so isShow() then returns false and the next
        // guarded dialog can show. mBuyEcardDialog, mMessageDialog and local dialogs are not
        // affected.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 判断弹框当前是不是显示状态
     *
     * @return true 显示 false 隐藏
     */
    public static boolean isShow() {
        // Reflects only the shared mDialog slot, not the ecard, message or local dialogs.
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 单个确定按钮的提示对话框
     *
     * @param context
     * @param message
     * @param okLabel
     */
    public static void showOkDlg(Context context, String message, String okLabel) {
        // One-button prompt with no title and no listener that back and an outside touch can
        // close; the empty cancel label does not matter because the cancel button is hidden.
        showDialog(context, null, message, okLabel, "", true, true, false, null, null);
    }

    /**
     * 单个确定按钮的提示对话框
     *
     * @param context
     * @param title
     * @param message
     * @param okLabel
     * @param okListener
     */
    public static void showOkNotCancleDlg(Context context, String title, String message, String okLabel, View.OnClickListener okListener) {
        // One-button prompt with a title that back and an outside touch cannot close, so the OK
        // button, which calls okListener, is the only way out.
        showDialog(context, title, message, okLabel, "", false, false, false, okListener, null);
    }

    /**
     * 单个确定按钮的提示对话框
     *
     * @param context
     * @param message
     * @param okLabel
     * @param okListener
     */
    public static void showOkNotCancleDlg(Context context, String message, String okLabel, View.OnClickListener okListener) {
        // Same as the titled variant, but with a null title, so the title view keeps its layout
        // default.
        showDialog(context, null, message, okLabel, "", false, false, false, okListener, null);
    }

    /**
     * 有确定和取消按钮的提示对话框
     *
     * @param context
     * @param title
     * @param message
     * @param okLabel
     * @param cancelLabel
     * @param okListener
     */
    public static void showOkCancelDlg(Context context, String title, String message, String okLabel, String cancelLabel, View.OnClickListener okListener) {
        // Two-button prompt that back and an outside touch can close; cancelling that way or
        // pressing the cancel button calls no caller code, since the cancel listener is null.
        showDialog(context, title, message, okLabel, cancelLabel, true, true, true, okListener, null);
    }

    /**
     * 有确定和取消按钮的提示对话框
     *
     * @param context
     * @param message
     * @param okLabel
     * @param cancelLabel
     * @param okListener
     * @param cancelListener
     */
    public static void showOkCancelNotCancelableDlg(Context context, String message, String okLabel, String cancelLabel, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Two-button prompt with no title that only its buttons can close; each button calls its
        // own listener before dismissing.
        showDialog(context, null, message, okLabel, cancelLabel, false, false, true, okListener, cancelListener);
    }

    /**
     * 显示普通提示弹框
     *
     * @param context        上下文
     * @param title          标题
     * @param message        内容
     * @param okLabel        确定按钮Label
     * @param cancelLabel    取消按钮Label
     * @param cancelable     返回键是否可用，true 可用，false 不可用
     * @param outSide        外围是否可用，true 可用，false 不可用
     * @param isDoubleBtn    是否是两个按钮，true 是，false 否
     * @param okListener     确定按钮监听器，可为null
     * @param cancelListener 取消按钮监听器，可为null
     */
    private static void showDialog(Context context, String title, String message, String okLabel, String cancelLabel,
                                   boolean cancelable, boolean outSide, final boolean isDoubleBtn, final View.OnClickListener okListener,
                                   final View.OnClickListener cancelListener) {
        FileLogUtils.i(LOG_TAG, "showDialog begin");
        // A request made while any mDialog-based dialog is visible is dropped silently, and the
        // caller gets no signal that its message was not shown.
        if (mDialog != null && mDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showDialog return");
            return;
        }

        mDialog = new Dialog(context, R.style.Dialog);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(outSide);
        View view = getViewByLayoutId(R.layout.layout_ok_cancel_dialog);
        // A null title leaves the title view as the layout defines it, while an empty string still
        // makes it visible with no text.
        if (null != title) {
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        mDialog.setContentView(view);
        // If show() throws, the method returns before the message, labels and listeners are set.
        try {
            mDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showDialog Exception");
            e.printStackTrace();
            return;
        }

        final TextView tip = (TextView) view.findViewById(R.id.message);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(40);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        tip.setText(message);
        ok.setText(okLabel);
        cancel.setText(cancelLabel);
        // ScrollingMovementMethod lets a message longer than the view's height scroll inside the
        // TextView instead of being cut off.
        tip.setMovementMethod(new ScrollingMovementMethod());

        // Both buttons call the caller's listener first and then dismiss mDialog, which at click
        // time is this dialog, because the guard keeps it from being replaced while it shows.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        // 弹框只是确定按钮
        if (!isDoubleBtn) {
            // For a single button, the cancel button and its divider v2 are removed from layout,
            // and OK takes a background drawable meant for a lone bottom button.
            cancel.setVisibility(View.GONE);
            view.findViewById(R.id.v2).setVisibility(View.GONE);
            ok.setBackgroundResource(R.drawable.dialog_bottom_btn_color);
        }
    }

    /**
     * 强制升级弹窗,更新不能忽略
     *
     * @param okBtnClickListener
     */
    public static void showForceUpdateTipDlg(final Context context, String msg, String updateVersionName, int updateVersionNo, final View.OnClickListener okBtnClickListener) {
        // Forced update: back and an outside touch cannot close it, there is no cancel button and
        // no ignore checkbox, so OK is the only exit.
        showUpdateDialog(context, msg, updateVersionName, updateVersionNo, false, false, true, okBtnClickListener);
    }

    /**
     * 普通升级弹窗,可忽略当前版本,下版本可继续提示
     *
     * @param okBtnClickListener
     */
    public static void showCommonUpdateTipDlg(final Context context, String msg, String updateVersionName, int updateVersionNo, final View.OnClickListener okBtnClickListener) {
        // Optional update: it can be closed by back or an outside touch, and it shows a cancel
        // button and an ignore checkbox.
        showUpdateDialog(context, msg, updateVersionName, updateVersionNo, true, true, false, okBtnClickListener);
    }

    /**
     * 升级弹窗
     *
     * @param context
     * @param message
     * @param updateVersionName
     * @param updateVersionNo
     * @param cancelable
     * @param outSide
     * @param isForce
     * @param okBtnClickListener
     */
    private static void showUpdateDialog(final Context context, String message, String updateVersionName, final int updateVersionNo,
                                         boolean cancelable, boolean outSide, final boolean isForce, final View.OnClickListener okBtnClickListener) {
        // Uses a local dialog with no guard, so each call adds another dialog even if one is
        // already showing.
        FileLogUtils.i(LOG_TAG, "showUpdateDialog begin");
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outSide);
        View view = getViewByLayoutId(R.layout.layout_update_common);
        dialog.setContentView(view);
        try {
            dialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showUpdateDialog Exception");
            e.printStackTrace();
            return;
        }

        final TextView tip = (TextView) view.findViewById(R.id.message);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_update_version);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_update_ignore);

        tip.setText(message);
        // The header shows the new version name in the fixed Chinese format string.
        tvVersion.setText(String.format("发现新版本:%s", updateVersionName));
        tip.setMovementMethod(new ScrollingMovementMethod());

        // version_ignored holds the last number stored by the cancel button below; 0 is the
        // default when nothing has been stored.
        int ignoredNo = SysSharePrefUtils.getInt("version_ignored", 0);
        //强制升级
        if (isForce) {
            cancel.setVisibility(View.GONE);
            view.findViewById(R.id.v2).setVisibility(View.GONE);
            ok.setBackgroundResource(R.drawable.dialog_bottom_btn_color);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox starts checked only when a non-zero stored number equals this update's
            // number; for example stored 120 and update 120 give checked, and update 121 gives
            // unchecked.
            if (ignoredNo != 0 && ignoredNo == updateVersionNo) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        // OK only calls the listener and dismisses; it never writes version_ignored.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okBtnClickListener != null) {
                    okBtnClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel stores the update number when checked and the installed version code when
                // unchecked; for example with installed 118 and update 120, checked stores 120 and
                // unchecked stores 118. Closing by back or an outside touch skips this write.
                if (checkBox.isChecked()) {
                    SysSharePrefUtils.putInt("version_ignored", updateVersionNo);
                } else {
                    SysSharePrefUtils.putInt("version_ignored", VersionUtils.getVersionCode());
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * 发音包下载提示
     *
     * @param onCancelListener
     * @param onDownloadListener
     */
    public static PhonogramDownloadHolder showPhonogramDownloadDialog(Context context, View.OnClickListener onCancelListener, final View.OnClickListener onDownloadListener) {
        FileLogUtils.i(LOG_TAG, "showPhonogramDownloadDialog begin");
        // The dialog is local and unguarded, and only its cancel image closes it, because back and
        // outside touches are disabled.
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = getViewByLayoutId(R.layout.layout_phonogram_download);
        dialog.setContentView(view);
        try {
            dialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showPhonogramDownloadDialog Exception");
            e.printStackTrace();
            // A null result means show() failed, so callers must check before using the holder.
            return null;
        }

        // The background width is the screen width minus 60dp, and its height keeps a fixed
        // 501:945 ratio. Multiplying before dividing limits the loss from integer division: 900px
        // wide gives 900 * 501 / 945 = 477px.
        int mBgWidth = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(60);
        int mBgHeight = mBgWidth * 501 / 945;

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = mBgWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        PhonogramDownloadHolder holder = new PhonogramDownloadHolder(view);
        // The holder's view params are edited in place, so the sizes and margins apply when the
        // view is next laid out.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mIvDownloadBg.getLayoutParams();
        layoutParams.width = mBgWidth;
        layoutParams.height = mBgHeight;

        FrameLayout.LayoutParams mTVTipsLp = (FrameLayout.LayoutParams) holder.mTvDownloadTip.getLayoutParams();
        // The tip's top margin is the same fraction of the background height; for 477px the margin
        // is 477 * 348 / 501 = 331px.
        mTVTipsLp.setMargins(0, mBgHeight * 348 / 501, 0, 0);

        FrameLayout.LayoutParams mIvCancelLp = (FrameLayout.LayoutParams) holder.mIvCancel.getLayoutParams();
        // The cancel image sits at 477 * 138 / 501 = 131px from the top for a 477px background,
        // with a 10dp right margin.
        mIvCancelLp.setMargins(0, mBgHeight * 138 / 501, UIUtils.dip2px(10), 0);


        holder.mIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancelListener runs before the dismiss, and an exception thrown by the dismiss
                // is only logged.
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "showPhonogramDownloadDialog mIvCancel Exception");
                }
            }
        });

        // The download button starts hidden, but its listener is already wired, so a caller
        // holding the returned holder can reveal it.
        holder.mBtnDownload.setVisibility(View.GONE);
        holder.mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download button does not dismiss the dialog; that is left to the cancel
                // image or the caller.
                if (onDownloadListener != null) {
                    onDownloadListener.onClick(v);
                }
            }
        });
        return holder;
    }

    public static void showPhonogramDownloadWaitDialog(Context context) {
        FileLogUtils.i(LOG_TAG, "showPhonogramDownloadWaitDialog begin");
        // The wait dialog shares the mDialog guard, so it is dropped if another guarded dialog is
        // visible.
        if (mDialog != null && mDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showPhonogramDownloadWaitDialog return");
            return;
        }

        mDialog = new Dialog(context, R.style.Dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        View view = getViewByLayoutId(R.layout.layout_phonogram_wait);
        mDialog.setContentView(view);
        try {
            mDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showPhonogramDownloadWaitDialog Exception");
            e.printStackTrace();
            return;
        }

        // Same width rule as the download dialog with a 393:945 ratio; 900px wide gives 900 * 393
        // / 945 = 374px.
        int mBgWidth = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(60);
        int mBgHeight = mBgWidth * 393 / 945;

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = mBgWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        ImageView mIvDownloadWaitBg = (ImageView) view.findViewById(R.id.iv_download_wait_bg);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvDownloadWaitBg.getLayoutParams();
        layoutParams.width = mBgWidth;
        layoutParams.height = mBgHeight;
        // Unlike the download dialog, the edited params are set back on the view explicitly.
        mIvDownloadWaitBg.setLayoutParams(layoutParams);
        Button mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * 当前练习已过期或失效 提示
     */
    public static void showWorkIsNotPracticeDialog(final Context context) {
        // The work runs through UIUtils.runUiThread, and because it goes through
        // showOkNotCancleDlg it is still subject to the mDialog guard.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                String message = "当前练习已过期或失效，无法继续练习。";
                String okLabel = "我知道了";
                // OK starts MainTabAct from the given context, in addition to the dismiss done by
                // showDialog.
                DialogUtils.showOkNotCancleDlg(context, message, okLabel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 返回到首页
                        context.startActivity(new Intent(context, MainTabAct.class));
                    }
                });
            }


        });
    }

    /**
     * 提示：未解锁的内容无法评分
     */
    public static void showExamUnClockDialog(final Context context) {
        // Same flow as the expired-practice prompt with a different message, and OK also goes to
        // MainTabAct.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                String message = "未解锁的内容无法评分";
                String okLabel = "我知道了";
                DialogUtils.showOkNotCancleDlg(context, message, okLabel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 返回到首页
                        context.startActivity(new Intent(context, MainTabAct.class));
                    }
                });
            }


        });
    }

    /**
     * 公共消息外的普通消息通知
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showMessageDialog(Context context, String title, String message, boolean isUrgent) {
        FileLogUtils.i(LOG_TAG, "showMessageDialog Exception");
        // When a notification is already visible, its title and message are replaced in place. The
        // urgent flag and the visibility of the know button stay as the first call set them, and
        // any exception while updating is only logged.
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showMessageDialog return");
            try {
                TextView mTvDialogMessage = (TextView) mMessageDialog.findViewById(R.id.tv_message);
                TextView mTvDialogTitle = (TextView) mMessageDialog.findViewById(R.id.tv_title);
                mTvDialogTitle.setText(title);
                mTvDialogMessage.setText(message);
                mTvDialogMessage.setMovementMethod(new ScrollingMovementMethod());
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "showMessageDialog return Exception");
                e.printStackTrace();
            }
            return;
        }

        // The dialog cannot be closed by back or an outside touch; the know button is the only way
        // out, and when it is hidden only hideMessageDialog can close it.
        mMessageDialog = new Dialog(context, R.style.Dialog);
        mMessageDialog.setCancelable(false);
        mMessageDialog.setCanceledOnTouchOutside(false);
        View view = getViewByLayoutId(R.layout.layout_message_notification);
        mMessageDialog.setContentView(view);
        try {
            mMessageDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showMessageDialog Exception");
            e.printStackTrace();
            return;
        }

        Window window = mMessageDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the screen width minus 76dp, with height wrapping content.
            lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(76);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        final TextView mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        final TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        final View mVLine = view.findViewById(R.id.v_line);
        final TextView mTvKonw = (TextView) view.findViewById(R.id.tv_know);

        // When StringUtils.strEmpty reports the title as empty, the title view keeps the layout's
        // default text.
        if (!StringUtils.strEmpty(title)) {
            mTvTitle.setText(title);
        }
        mTvMessage.setText(message);
        mTvMessage.setMovementMethod(new ScrollingMovementMethod());
        //紧急通知,不能取消,隐藏"知道了"
        if (isUrgent) {
            // An urgent notification hides the know button and its line, so the user cannot close
            // it.
            mVLine.setVisibility(View.GONE);
            mTvKonw.setVisibility(View.GONE);
            isShowUrgentDialog = true;
        } else {
            isShowUrgentDialog = false;
        }

        mTvKonw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The know button dismisses but keeps the reference, so isShowMessageDialog()
                // becomes false through isShowing().
                mMessageDialog.dismiss();
            }
        });
    }

    /**
     * 隐藏普通消息弹窗
     */
    public static void hideMessageDialog() {
        // Dismisses without clearing mMessageDialog or isShowUrgentDialog; a later
        // showMessageDialog creates a fresh dialog because the old one is no longer showing.
        try {
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 普通消息弹窗是否在显示
     */
    public static boolean isShowMessageDialog() {
        // True only while the notification dialog exists and is showing.
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 作业备注
     *
     * @param context
     * @param message
     * @param headerUrl
     */
    public static void showWorkRemarkDialog(Context context, String message, String headerUrl) {
        // The whole body sits in one try, so a failure in show(), the window setup or the avatar
        // load is logged and the rest is skipped.
        try {
            FileLogUtils.i(LOG_TAG, "showWorkRemarkDialog begin");
            if (mDialog != null && mDialog.isShowing()) {
                FileLogUtils.i(LOG_TAG, "showWorkRemarkDialog return");
                return;
            }

            mDialog = new Dialog(context, R.style.Dialog);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);

            View view = getViewByLayoutId(R.layout.layout_work_remark);
            mDialog.setContentView(view);
            mDialog.show();

            Window window = mDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Fixed width of 300dp, independent of screen width.
                lp.width = DisplayUtils.dp2Px(300f);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }


            final ImageView mIvClose = (ImageView) view.findViewById(R.id.iv_close);
            final CircleImageView mIvHeader = (CircleImageView) view.findViewById(R.id.iv_header);
            final TextView mTvMessage = (TextView) view.findViewById(R.id.tv_remark_content);

            mTvMessage.setText(message);
            mTvMessage.setMovementMethod(new ScrollingMovementMethod());

            // The avatar is loaded from headerUrl, with the default header image passed as the
            // fallback resource.
            mIvHeader.setAvatarUrl(headerUrl, R.mipmap.ic_work_remark_header_default);

            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showWorkRemarkDialog,Exception: " + e);
            e.printStackTrace();
        }

    }

    /**
     * 禁止重复练习，提示弹窗
     *
     * @param context
     */
    public static void showWorkNoReExamDialog(Context context) {
        String message = "该练习老师设置了只能完成一次，\n不可以重复练习哦";
        // Goes through showOkDlg, so it can be closed by back or an outside touch and is dropped
        // while another mDialog-based dialog shows.
        DialogUtils.showOkDlg(context, message, "我知道了");
    }

    /**
     * 提示：请设置位置信息权限
     *
     * @param context
     */
    public static void showOpenLocationDialog(Context context, final View.OnClickListener openClickListener) {
        FileLogUtils.i(LOG_TAG, "showOpenLocationDialog begin");
        if (mDialog != null && mDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showOpenLocationDialog return");
            return;
        }
        mDialog = new Dialog(context, R.style.Dialog);
        // Back and outside touches are disabled; only the close image or the open button end the
        // dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View view = getViewByLayoutId(R.layout.layout_location_open);
        mDialog.setContentView(view);
        try {
            mDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showOpenLocationDialog Exception");
            e.printStackTrace();
            return;
        }

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(76);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        final ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        final Button mBtnOpen = (Button) view.findViewById(R.id.btn_open);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, which is the reverse
                // of showDialog's order.
                mDialog.dismiss();
                if (openClickListener != null) {
                    openClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * 省市选择弹窗
     *
     * @param context
     * @param mProvinceData
     * @param mProvinceName
     * @param mCityName
     */
    public static void showAddressSelectDialog(Context context, final List<ProvinceItem> mProvinceData,
                                               String mProvinceName, String mCityName, final OnSelelctAddressListener onSelelctAddressListener) {
        // Null or empty province data returns before the guard, so nothing is logged or shown.
        if (mProvinceData == null || mProvinceData.size() == 0) {
            return;
        }

        FileLogUtils.i(LOG_TAG, "showAddressSelectDialog begin");
        if (mDialog != null && mDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showAddressSelectDialog return");
            return;
        }

        mDialog = new Dialog(context, R.style.Dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View view = getViewByLayoutId(R.layout.layout_address);
        mDialog.setContentView(view);
        try {
            mDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showAddressSelectDialog Exception");
            e.printStackTrace();
            return;
        }

        Window window = mDialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(76);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        final TextView mBtnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final TextView mBtnOK = (TextView) view.findViewById(R.id.btn_ok);
        final WheelView mWvProvince = (WheelView) view.findViewById(R.id.wv_province);
        final WheelView mWvCity = (WheelView) view.findViewById(R.id.wv_city);

        initWheelView(mWvProvince);
        initWheelView(mWvCity);
        // Picking a province reloads the city wheel with that province's cities and resets the
        // city to index 0; out-of-range indexes are ignored.
        mWvProvince.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                if (index >= 0 && index <= (mProvinceData.size() - 1)) {
                    mWvCity.setItems(mProvinceData.get(index).getmCityData(), 0);
                }
            }
        });

        //设置显示的默认省份城市
        int pIndex = 0, cIndex = 0;
        // The default selection is province and city 0, and it is replaced only by name matches.
        // For example provinces [A, B] with B's cities [x, y] and names B and y give pIndex 1 and
        // cIndex 1. An unmatched city keeps cIndex 0, and an unmatched province keeps both at 0.
        if (!TextUtils.isEmpty(mProvinceName)) {
            for (int i = 0; i < mProvinceData.size(); i++) {
                if (TextUtils.equals(mProvinceName, mProvinceData.get(i).getName())) {
                    List<CityItem> cityItems = mProvinceData.get(i).getmCityData();
                    pIndex = i;
                    for (int m = 0; m < cityItems.size(); m++) {
                        if (TextUtils.equals(mCityName, cityItems.get(m).getName())) {
                            cIndex = m;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The province wheel is filled first, then the city wheel with the chosen province's list,
        // so the city index refers to that list.
        mWvProvince.setItems(mProvinceData, pIndex);
        mWvCity.setItems(mProvinceData.get(pIndex).getmCityData(), cIndex);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; then the selected indexes are turned back into names.
                // If either index is out of range for the lists, the exception is printed and the
                // listener is not called.
                mDialog.dismiss();
                if (onSelelctAddressListener != null) {
                    try {
                        int provinceIndex = mWvProvince.getSelectedIndex();
                        int cityIndex = mWvCity.getSelectedIndex();

                        String provinceName = mProvinceData.get(provinceIndex).getName();
                        String cityName = mProvinceData.get(provinceIndex).getmCityData().get(cityIndex).getName();

                        onSelelctAddressListener.onAddressSelect(provinceName, cityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * 初始化WheelView
     *
     * @param wheelView
     */
    private static void initWheelView(WheelView wheelView) {
        // Shared styling for the province and city wheels, so both look and scroll the same.
        wheelView.setLineSpaceMultiplier(2f);
        wheelView.setTextPadding(-1);
        wheelView.setTextSize(16);
        wheelView.setTypeface(Typeface.DEFAULT);

        wheelView.setTextColor(0x663C3C3C, 0xFF3C3C3C);

        wheelView.setOffset(2);
        wheelView.setCycleDisable(true);
        wheelView.setUseWeight(true);
        wheelView.setTextSizeAutoFit(true);

        // The divider drawn on the wheel uses a 0.5dp line in a light gray, with no shadow.
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setRatio(0f);
        config.setColor(0xFFE6E6E6);
        config.setAlpha(255);
        config.setThick(DisplayUtils.dp2Px(0.5f));
        config.setVisible(true);
        config.setShadowVisible(false);

        wheelView.setDividerConfig(config);
    }

    /**
     * 显示赠送E卡弹窗
     *
     * @param context
     * @param mGift
     */
    public static void showGiftEcardDialog(Context context, EcardGetRes.Gift mGift) {
        // A null gift returns before anything is logged or created.
        if (mGift == null) {
            return;
        }

        FileLogUtils.i(LOG_TAG, "showGiftEcardDialog begin");
        // The gift dialog is local and unguarded and can be closed by back, an outside touch or
        // the bottom button.
        final Dialog mGiftDialog = new Dialog(context, R.style.Dialog);
        mGiftDialog.setCancelable(true);
        mGiftDialog.setCanceledOnTouchOutside(true);
        View view = getViewByLayoutId(R.layout.layout_gift);
        mGiftDialog.setContentView(view);
        try {
            mGiftDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showGiftEcardDialog Exception");
            e.printStackTrace();
            return;
        }

        Window window = mGiftDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed size of 311 by 356dp, not derived from the screen.
            lp.width = DisplayUtils.dp2Px(311);
            lp.height = DisplayUtils.dp2Px(356);
            window.setAttributes(lp);
        }

        final TextView mTvGradeName = (TextView) view.findViewById(R.id.tv_ecard_grade);
        final TextView mTvEcardType = (TextView) view.findViewById(R.id.tv_ecard_type);
        final Button mBtnBottom = (Button) view.findViewById(R.id.btn_bottom);
        final ImageView mIvEcardBg = (ImageView) view.findViewById(R.id.iv_ecard);

        try {
            // Test cards choose between two tip strings according to policy control. Other cards
            // put the resource name and the use days, concatenated into one string, into a single
            // format argument. Any exception during this text setup is only printed.
            if (mGift.isTestEcard()) {
                if (EtsUtils.isOpenPolicyControl()) {
                    mTvGradeName.setText(context.getString(R.string.str_gift_tip_test2, mGift.getResource_name()));
                } else {
                    mTvGradeName.setText(context.getString(R.string.str_gift_tip_test, mGift.getResource_name()));
                }
                mTvEcardType.setText(R.string.str_ecard_test);
                mBtnBottom.setText(R.string.str_ecard_test_ing);
            } else {
                mTvGradeName.setText(context.getString(R.string.str_gift_tip_probation, mGift.getResource_name() + mGift.getUse_day()));
                mTvEcardType.setText(R.string.str_ecard_probation);
                mBtnBottom.setText(R.string.str_ecard_probation_ing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 这里默认是高级卡背景
        if (mGift.isMiddle()) {
            mTvEcardType.setTextColor(0xFF0CACAD);
            mIvEcardBg.setImageResource(R.mipmap.ic_gift_ecard_middle_bg);
            ImageLoaderUtils.getInstance().loadImage(mGift.getCover(), mIvEcardBg, R.mipmap.ic_gift_ecard_middle_bg);
        } else {
            mTvEcardType.setTextColor(0xFF0F89F9);
            mIvEcardBg.setImageResource(R.mipmap.ic_gift_ecard_high_bg);
            ImageLoaderUtils.getInstance().loadImage(mGift.getCover(), mIvEcardBg, R.mipmap.ic_gift_ecard_high_bg);
        }
        mBtnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGiftDialog.dismiss();
            }
        });
    }

    /**
     * 反馈失败弹窗
     *
     * @param context
     */
    public static void showFeedbackFailDialog(final Context context, final View.OnClickListener okClickListener) {
        // The prompt is shown through UIUtils.runUiThread; OK, labeled to retry the feedback,
        // calls okClickListener, and cancel only closes.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "提示：反馈失败";
                DialogUtils.showOkCancelDlg(context, null, msg, "再次反馈", "取消", okClickListener);
            }
        });
    }

    /**
     * E卡被禁用提示
     *
     * @param context
     * @param resourceBean
     */
    public static void showEcardDisableDialog(Context context, StudyResourceBean resourceBean) {
        // A null bean shows nothing.
        if (resourceBean == null) {
            return;
        }
        // The message is built from the resource title, the card account and
        // EtsUtils.getCustomerServicePhone(), joined with line breaks.
        String tips = resourceBean.getmResTitle() + "E卡" + "\n" + resourceBean.getmCardAccount() +
                "被禁用" + "\n" + "如有问题请联系客服" + "\n" + EtsUtils.getCustomerServicePhone();
        DialogUtils.showOkDlg(context, tips, "我知道了");
    }

    /**
     * 显示wifi下载提示
     *
     * @param context
     * @param examZipSize
     * @param okBtnClickListener
     */
    public static void showWifiDownloadDialog(Context context, int examZipSize, View.OnClickListener okBtnClickListener) {
        float zipSize = 0;
        // The byte count is turned into megabytes by dividing by 1048576; for example 2621440
        // bytes give 2.5. Zero or negative counts skip the division and stay 0.
        if (examZipSize > 0) {
            zipSize = examZipSize / (1024 * 1024F);
        }
        // Anything under 0.01 MB, including 0 and 3000 bytes (0.0029), is shown as 0.01. Larger
        // values are passed to StringUtils.parseFloat with 2 as its second argument.
        if (zipSize < 0.01f) {
            zipSize = 0.01f;
        } else {
            zipSize = StringUtils.parseFloat(zipSize, 2);
        }
        // The float is turned into text by string concatenation, so 2.5 prints as "2.5" and 0.01
        // as "0.01".
        String message = String.format("非WiFi下将耗费流量下载试题包(%sM)，确定要下载吗？", zipSize + "");
        DialogUtils.showOkCancelDlg(context, null, message, "下载", "取消", okBtnClickListener);
    }

    public static void showPackErrorDialog(final Context context, final View.OnClickListener okBtnClickListener) {
        // The prompt is shown through UIUtils.runUiThread; it cannot be closed by back or an
        // outside touch, so its one button and listener are the only exit.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                String message = "该试题文件损坏，无法正常做题。\n请重新下载该试题。";
                DialogUtils.showOkNotCancleDlg(context, message, "清理试题", okBtnClickListener);
            }
        });

    }

    /**
     * 发音挑战未完成时,点退出按钮提示
     *
     * @param context
     * @param okBtnClickListener
     */
    public static void showPhonogramExamUnFinished(Context context, final View.OnClickListener okBtnClickListener) {
        String message = "再坚持一下就可以完成挑战了,确定退出吗？";
        // Two-button prompt that back and an outside touch can close; only the exit button calls
        // the listener.
        DialogUtils.showOkCancelDlg(context, null, message, "退出", "取消", okBtnClickListener);
    }

    public static void showApplyNotificationDialog(final Context context) {
        FileLogUtils.i(LOG_TAG, "showApplyNotificationDialog rbegin");
        // Built with AlertDialog.Builder instead of R.style.Dialog. It is not cancelable and has
        // no guard, and show() is not wrapped in a try.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getViewByLayoutId(R.layout.layout_notification_dialog);
        builder.setView(view);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.show();
        final TextView tvOpenSetting = (TextView) view.findViewById(R.id.tv_open_system_setting);
        tvOpenSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the context is
                // not an Activity. The data URI is package:<this package>, so the screen shown is
                // the details page for this app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                // The dialog is cancelled after the settings screen is started, so it is gone when
                // the user returns.
                dialog.cancel();
            }
        });
        final ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel image closes the dialog without opening settings.
                dialog.cancel();
            }
        });
    }

    /**
     * 提示是否退出当前练习
     *
     * @param context
     * @param noMistake 是否没有错题,没有错题则提示退出后保存进度
     * @param okBtnClickListener
     */
    public static void showExitPracticeDialog(final Context context, boolean noMistake, final View.OnClickListener okBtnClickListener) {
        // The message depends on noMistake: true says progress will be saved, false says the
        // record will not be kept.
        String message = noMistake ? "是否退出练习？\n退出后将保存练习进度" : "中途退出，记录将不保留";
        showOkCancelDlg(context, null, message, "退出", "取消", okBtnClickListener);
    }

    public static void showMultiDimensionParaphraseDialog(Context context, boolean isShowStandard) {
        FileLogUtils.i(LOG_TAG, "showMultiDimensionParaphraseDialog begin");
        // Guarded by mDialog. It cannot be closed by back or an outside touch, and a failed show()
        // returns without printing the stack trace.
        if (mDialog != null && mDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showMultiDimensionParaphraseDialog return");
            return;
        }
        mDialog = new Dialog(context, R.style.Dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        View view = getViewByLayoutId(R.layout.layout_multi_dimension_paraphrase);
        mDialog.setContentView(view);
        try {
            mDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showMultiDimensionParaphraseDialog Exception");
            return;
        }

        TextView tvKnow = (TextView) view.findViewById(R.id.tv_know);

        // The know button's OnViolentClickListener receives the view and a tag; the tag is not
        // used here.
        tvKnow.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mDialog.dismiss();
            }
        });

        TextView tvStandard = (TextView) view.findViewById(R.id.tv_standard);

        // The tv_standard block is shown only when isShowStandard is true and removed from layout
        // otherwise.
        if (isShowStandard) {
            tvStandard.setVisibility(View.VISIBLE);
        } else {
            tvStandard.setVisibility(View.GONE);
        }
    }

    /**
     * 读写作文编辑提示
     *
     * @param context
     * @param cameraClickListener
     * @param editClickListener
     */
    public static void showRwCompositionEdit(Context context, final View.OnClickListener cameraClickListener, final View.OnClickListener editClickListener) {
        FileLogUtils.i(LOG_TAG, "showRwCompositionEdit begin");
        // Guarded by mDialog, and it can be closed by back or an outside touch without calling
        // either listener.
        if (mDialog != null && mDialog.isShowing()) {
            FileLogUtils.i(LOG_TAG, "showRwCompositionEdit return");
            return;
        }

        mDialog = new Dialog(context, R.style.Dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        View view = getViewByLayoutId(R.layout.dlg_rw_composition_edit);
        mDialog.setContentView(view);
        try {
            mDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showRwCompositionEdit Exception");
            e.printStackTrace();
            return;
        }

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed 320 by 242dp size, independent of screen width.
            lp.width = DisplayUtils.dp2Px(320);
            lp.height = DisplayUtils.dp2Px(242);
            window.setAttributes(lp);
        }

        final TextView mTvCamera = (TextView) view.findViewById(R.id.tv_composition_camera);
        final TextView mTvEdit = (TextView) view.findViewById(R.id.tv_composition_edit);
        final View closeView = view.findViewById(R.id.v_close);

        // Both choice buttons dismiss before calling their listener, and a null listener just
        // closes the dialog.
        mTvCamera.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (cameraClickListener != null) {
                    cameraClickListener.onClick(v);
                }
            }
        });

        mTvEdit.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (editClickListener != null) {
                    editClickListener.onClick(v);
                }
            }
        });

        closeView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * E卡未激活提示
     *
     * @param context
     * @param resName
     * @param okListener
     */
    public static void showEcardNotActivedDlg(Context context, String resName, View.OnClickListener okListener) {
        String tip;
        // Policy control picks which activation tip string receives resName, and both go to a
        // two-button prompt whose OK calls okListener.
        if (EtsUtils.isOpenPolicyControl()) {
            tip = context.getString(R.string.str_ecard_active_tip_2, resName);
        } else {
            tip = context.getString(R.string.str_ecard_active_tip, resName);
        }
        showOkCancelDlg(context, null, tip, context.getString(R.string.str_immediately_active), context.getString(R.string.str_after_active), okListener);
    }

    /**
     * 通过布局id获取itemView，一般此id为item的xml布局文件
     *
     * @param layoutId 资源id
     * @return
     */
    private static View getViewByLayoutId(int layoutId) {
        // Layouts are inflated through UIUtils.getViewByLayoutId with no parent passed here, so
        // the dialog's setContentView supplies the parent.
        return UIUtils.getViewByLayoutId(layoutId);
    }

    public static void showMainAdvertisement(Context context, final AdvertisementListRes.Advertisement advertisement) {
        View view = getViewByLayoutId(R.layout.layout_main_advertisement);

        // The AlertDialog is shown before setContentView, so the inflated view replaces the
        // dialog's own content after it is on screen. It can be closed by back.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the advertisement's own shape show without the
            // dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        final String url = advertisement.getUrl();
        final int jumpType = advertisement.getJumpType();
        final String advertisementId = advertisement.getId();
        String filePath = advertisement.getFilePath();
        // The image file is decoded synchronously on the calling thread; a missing or unreadable
        // file yields null.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        CircleImageView civAd = (CircleImageView) view.findViewById(R.id.civ_advertisement);
        civAd.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Only jumpType 2 reacts to a tap: it opens BannerAct with the advertisement URL
                // and reports the click with the type and id. Other types ignore taps, and the
                // dialog stays open in every case.
                if (jumpType == 2) {
                    Intent intent = new Intent(context, BannerAct.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                    LogCollectorReportRequest.init().setAdMaintabClick(jumpType, advertisementId);
                }
            }
        });

        FrameLayout layoutClose = (FrameLayout) view.findViewById(R.id.layout_close_ad);
        layoutClose.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                dialog.cancel();
            }
        });
        // A decoded image is put into the view and a show event is reported; with no image the
        // dialog that was already shown is dismissed at once and nothing is reported.
        if (bitmap != null) {
            civAd.updateBitmap(bitmap);
            LogCollectorReportRequest.init().setAdMaintabShow(jumpType, advertisementId);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * 免责声明提示
     *
     * @param isRepeat
     * @param isFree
     */
    public static void showFreeTipDialog(Context context, boolean isRepeat, boolean isFree) {
        FileLogUtils.i(LOG_TAG, "showFreeTipDialog begin");
        // The disclaimer dialog is local and unguarded, and the OK button is its only exit because
        // back and outside touches are disabled.
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = getViewByLayoutId(R.layout.layout_exemption_liability);
        dialog.setContentView(view);
        try {
            dialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showFreeTipDialog Exception");
            e.printStackTrace();
            return;
        }

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the screen width minus 54dp, with height wrapping content.
            lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(54);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        final TextView tip = (TextView) view.findViewById(R.id.message);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_ignore);

        // isFree picks between the two disclaimer texts.
        tip.setText(isFree ? R.string.str_free_tip : R.string.str_free_not_tip);
        tip.setMovementMethod(new ScrollingMovementMethod());

        // The checkbox starts checked, so pressing OK without touching it stores false as the
        // show-remind value.
        checkBox.setChecked(true);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = checkBox.isChecked();
                FileLogUtils.i(LOG_TAG, "showFreeTipDialog isRepeat = " + isRepeat + " , isChecked = " + isChecked);
                // The inverse of the checkbox is stored under EtsUtils.getResEcardParentId(),
                // through the repeat setter when isRepeat is true and the sync setter otherwise.
                // Checked stores false, unchecked stores true.
                if (isRepeat) {
                    EtsUtils.setShowRemindForRepeat(EtsUtils.getResEcardParentId(), !isChecked);
                } else {
                    EtsUtils.setShowRemindForSync(EtsUtils.getResEcardParentId(), !isChecked);
                }
                dialog.dismiss();
            }
        });
    }
}
