/*
 * Lets the user review and edit recognized composition text in a custom on-screen keyboard, then
 * either submit it for scoring or hand the edited text back to the previous screen. The intent
 * supplies one of three task beans plus the starting text and an edit mode. The mode decides
 * whether the top bar submits for scoring or offers re-capture and a save button. Submitting posts
 * the text with CompositionMarkRequest, then polls a score URL until the server confirms the
 * sequence id, asks for a resubmit, or fails. For homework tasks a one-second Handler loop counts
 * and stores the time used while the screen is visible, and the clipboard is cleared on every
 * change while it is in front.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionMarkRequest;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.CompositionKeyBoardUtils;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CompositionEditText;
import com.zaltator.secondary.widget.CompositionKeyBoardView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CompositionEditAct extends BaseActivity {

    /**
     * Only the save path checks this limit; a trimmed text of 10001 characters is refused with a
     * toast.
     */
    private final static int MAX_LENGTH = 10000;//允许递交的作文最大长度

    private CompositionKeyBoardView mKeyboardView; //自定义键盘
    private CompositionKeyBoardUtils keyBoardUtils;
    private CompositionEditText mEditContent;   //编辑内容区域
    private RelativeLayout mLayoutLoading; //加载和请求时显示
    private ImageView mIvLoading;
    private TextView mTvRecognitionNot;
    private TextView mTvCompositionSave;
    private RotateAnimation rotateAnimation;
    private String mCompositionId = "";//作文ID
    private String mCompositionText = "";//原始带入的作文内容
    private String mCompositionSeqId = "";//作文的序列号
    private String mWorkResId;
    private String mExamId;
    private boolean isAddClipListener = false;
    /**
     * Counts resubmits after the score service answers "-1"; it is reset on each submit tap and
     * after the fourth "-1".
     */
    private int mPointTextOverTimeCount = 0;//请求评分接口超时的计数

    private SetMockBean mSetMockBean = null;
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private WorkCombinationBean mCombinationBean = null;
    /**
     * Any non-zero value switches the top bar to the camera icon, shows the 50dp save button and
     * makes save and exit set result 224 instead of 210.
     */
    private int mRwCompositionMethod = 0; //默认是手动输入，0手动输入 1修改识别结果（重新手写） 2修改识别结果（重新拍照）

    /**
     * 作文作业的用时统计数据
     */
    private int mCurrentUseTime;
    /**
     * Guards startTimeout and stopTimeout so repeated lifecycle calls neither add a second tick
     * chain nor send the time twice.
     */
    private boolean isStartTime;

    private static final int FLAG_TIME_OUT_MSG = 1;

    /**
     * Created only for homework tasks, in initData; the timer methods are only reached when it
     * exists.
     */
    private Handler mTimeHandler;
    private ClipboardManager clip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_composition_edit);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // Without any of the three beans there is no id to submit against, so the screen closes
        // before any view is set up.
        if(mSetMockBean==null&&mHomeworkListItemRes==null&&mCombinationBean==null) {
            FileLogUtils.i(LOG_TAG,"bean == null");
            finish();
        }else {
            initView();
            initData();
        }
    }

    /**
     * Beans are read in priority order: a mock bean wins over a homework item, which wins over a
     * combination bean. Only the combination bean supplies mExamId. Ids that are not strings are
     * turned into text with + "".
     */
    public void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
            mCombinationBean = (WorkCombinationBean) intent.getSerializableExtra("key_rw_combination_bean");
            mCompositionText = getIntent().getStringExtra("key_composition_content_text");
            mRwCompositionMethod = getIntent().getIntExtra("key_rw_compositon_method", 0);//默认是手动输入
        }
        if(mSetMockBean!=null){
            mCompositionId = mSetMockBean.getId();
            mCompositionSeqId = mSetMockBean.getScore_seq_id();
            mWorkResId = mSetMockBean.getResId()+"";
        }else if(mHomeworkListItemRes != null){
            mCompositionId = mHomeworkListItemRes.getComposition_id();
            mCompositionSeqId = mHomeworkListItemRes.getSeq_id();
            mWorkResId = mHomeworkListItemRes.getResource_id();
        }else if(mCombinationBean != null) {
            mCompositionId = mCombinationBean.getId();
            mCompositionSeqId = mCombinationBean.getSeq_id();
            mWorkResId = mCombinationBean.getmResId()+"";
            mExamId = mCombinationBean.getmExamId();
        }
        // Normalizes a missing or empty starting text to "" so later setText and submit calls
        // always get a value.
        if(StringUtils.strEmpty(mCompositionText)){
            mCompositionText = "";
        }
    }

    public void initView(){
        // Mode 0 gets the "提交" text button that submits for scoring; other modes get a camera icon
        // that re-captures the composition.
        if(mRwCompositionMethod != 0){
            initTopBarView("","作文纸","");
            mIvTopBarRight.setImageResource(R.drawable.selector_rw_composition_camera);
            mIvTopBarRight.setVisibility(View.VISIBLE);
        }else {
            initTopBarView("","确认识别结果","提交");
            mTvTopBarRight
                    .setTextColor(ContextCompat.getColorStateList(this,
                            R.color.selector_nor_gray_pre_black));
        }

        mKeyboardView = (CompositionKeyBoardView) findViewById(R.id.keyboard_view);
        mEditContent = (CompositionEditText) findViewById(R.id.et_composition_content);
        mLayoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);
        mIvLoading = (ImageView) findViewById(R.id.iv_composition_loading);
        TextView mTvLoadingTip = (TextView) findViewById(R.id.tv_composition_tip);
        mTvRecognitionNot =(TextView)findViewById(R.id.tv_recognition_not);
        mTvCompositionSave = (TextView)findViewById(R.id.tv_composition_save);

        if (mHomeworkListItemRes != null && mHomeworkListItemRes.isRwComposition()) {
            mTvLoadingTip.setText("批改中");
        }else {
            mTvLoadingTip.setText("正在评分");
        }

        // The save button is hidden by giving it zero height rather than by changing its
        // visibility.
        if (mRwCompositionMethod > 0){
            mTvCompositionSave.getLayoutParams().height = DisplayUtils.dp2Px(50);
        }else {
            mTvCompositionSave.getLayoutParams().height = DisplayUtils.dp2Px(0);
        }

        // The system input method is suppressed and hidden so only CompositionKeyBoardView types
        // into the field.
        disableShowSoftInput(mEditContent);
        hideSoft();
        keyBoardUtils = new CompositionKeyBoardUtils(this, mKeyboardView, mEditContent);

        // Returning false lets the EditText still handle the touch, for example to place the
        // cursor, after the custom keyboard is shown.
        mEditContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyBoardUtils.showKeyboard();
                return false;
            }
        });

        // The watcher is added before initData calls setText, so the starting text already sets
        // the first enabled state of both buttons.
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //文本变化后，设置按钮的可用性
                if (s.toString().trim().length() == 0) {
                    mTvTopBarRight.setEnabled(false);
                    mTvCompositionSave.setEnabled(false);
                } else {
                    mTvTopBarRight.setEnabled(true);
                    mTvCompositionSave.setEnabled(true);
                }
            }
        });

        // Both re-capture routes overwrite the current text, so a confirm dialog comes first. Mode
        // 1 closes with result 225. Mode 2 opens CompositionCameraAct, and the new text comes back
        // through onActivityResult with result 226.
        mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                DialogUtils.showOkCancelDlg(CompositionEditAct.this, null,
                        "识别新的作文,原来的作文将会被覆盖掉", "继续",
                        "再看看", new OnViolentClickListener() {
                            @Override
                            public void onClick(View v, String tag) {
                                if(mRwCompositionMethod == 1){  //修改识别结果（重新手写）
                                    Intent intent = new Intent();
                                    setResult(225, intent);
                                    CompositionEditAct.this.finish();
                                }else if(mRwCompositionMethod == 2){   //修改识别结果（重新拍照）
                                    Intent intent = new Intent(CompositionEditAct.this, CompositionCameraAct.class);
                                    intent.putExtra("key_rw_combination_bean", mCombinationBean);
                                    intent.putExtra("key_rw_compositon_method", mRwCompositionMethod);
                                    CompositionEditAct.this.startActivityForResult(intent, 0);
                                }
                            }
                        });
            }
        });

        mTvCompositionSave.setOnClickListener(new OnViolentClickListener() {//保存作文内容，到上一个界面
            @Override
            public void onClick(View v, String tag) {
                // Saving only works for edit modes that have a combination bean; in mode 0 the tap
                // does nothing.
                if (mRwCompositionMethod > 0 && mCombinationBean !=null) {
                    String mContent = mEditContent.getText().toString().trim();
                    //字符长度超限，不允许后台递交
                    if (mContent.length() > MAX_LENGTH) {
                        FileLogUtils.i(LOG_TAG, "content is too long");
                        UIUtils.showShortToast("文本过长，请重新编辑");
                    } else {
                        // The text becomes the only answer of the first info of the first
                        // question. It is posted on EventBus for the earlier screen. If any of
                        // these lists is empty, the exception is caught and the screen stays open.
                        try{
                            List<String> mData = new ArrayList<>();
                            mData.add(mContent);
                            mCombinationBean.getQuestion().
                                    get(0).getInfo().get(0).setExamAnswerList(mData);
                            EventBus.getDefault().post(mCombinationBean);
                            if(mRwCompositionMethod != 0){
                                setResult(224);  //提交
                            }else {
                                setResult(210);
                            }
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        mTvTopBarRight.setOnClickListener(new OnViolentClickListener() {//确认识别结果，提交到后台评分
            @Override
            public void onClick(View v, String tag) {
                // The button is disabled at once so a second tap cannot open another dialog. The
                // cancel branch, the network check and hideLoadingLayout enable it again.
                mTvTopBarRight.setEnabled(false);
                mPointTextOverTimeCount = 0;
                showCommitDialog();
            }
        });

        // Swallowing clicks on the visible loading overlay stops taps from reaching the editor and
        // buttons underneath while scoring runs.
        mLayoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing 拦截事件
            }
        });
        mTvRecognitionNot.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // With no network the tap is ignored silently.
                if(NetworkUtils.isNetworkConnected()){
                    mTvRecognitionNot.setEnabled(false);
                    startActivity(new Intent(CompositionEditAct.this,CompositionSkillWebAct.class));
                    mTvRecognitionNot.setEnabled(true);
                }
            }
        });
    }

    public void initData(){
        mEditContent.setText(mCompositionText);
        // Only homework tasks track time used, since the handler and the stored time are keyed by
        // the homework id and mWorkResId.
        if (mHomeworkListItemRes != null){
            mTimeHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case FLAG_TIME_OUT_MSG:
                            // Each tick adds one second, schedules the next tick 1000 ms later,
                            // stores the new total and redraws the counter. For example, a stored
                            // 59 becomes 60 after one tick.
                            mCurrentUseTime+=1;
                            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG,1000);
                            EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(),mWorkResId,mCurrentUseTime);
                            setTimeout();
                            break;
                    }
                    return true;
                }
            });
            startTimeout();
        }
    }

    /**
     * @Desc 隐藏系统键盘
     */
    public void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    /**
     * @Desc 屏蔽输入法
     */
    public void disableShowSoftInput(EditText editText) {
        // setShowSoftInputOnFocus is looked up by reflection, so a platform without it only prints
        // the exception, and the hideSoft call still runs.
        Class<EditText> cls = EditText.class;
        Method method;
        try {
            method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹窗提醒作文识别结果仅供参考
     */
    public void showCommitDialog(){
        // The dialog cannot be dismissed by touching outside it, so one of its two buttons always
        // runs and either submits or enables the submit button again.
        DialogUtils.showOkCancelNotCancelableDlg(this,
                "拍照识别只是辅助输入功能，请认真检查文本后再提交，保证发挥真实水平噢^_^",
                "确认提交","再检查一下",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commitContent();
                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTvTopBarRight.setEnabled(true);
                    }
                });
    }



    /***
     * 点击提交后，请求作文评分结果
     */
    public void commitContent(){
        //提交作文并请求评分
        if (!NetworkUtils.isNetworkConnected()) {
            mTvTopBarRight.setEnabled(true);
            UIUtils.showShortToast("网络异常，请检查！");
        } else {
            //请求服务器进行评分
            String mContent = StringUtils.dealCompositionText(mEditContent.getText().toString().
                    trim());
            showLoadingLayout();
            CompositionMarkRequest request = new CompositionMarkRequest(this);
            request.setResource_id(mWorkResId);
            request.setComposition_id(mCompositionId);
            request.setSequence_id(mCompositionSeqId);
            request.setText(mContent);
            // Homework tasks pass their id and need_mark flag. Other tasks send an empty homework
            // id and need_mark "0".
            if (mHomeworkListItemRes != null) {
                request.setHomework_id(mHomeworkListItemRes.getId());
                request.setNeed_mark(mHomeworkListItemRes.getNeed_mark());
            } else {
                request.setHomework_id("");
                request.setNeed_mark("0");
            }
            if(!StringUtils.strEmpty(mExamId)){
                request.setExam_id(mExamId);
            }
            request.setUiDataListener(new UIDataListener() {
                @Override
                public void onSuccess(BaseRespone data) {
                    // A successful submit only means the text was accepted; the score itself is
                    // fetched by polling with the same sequence id.
                    getCompositionScoreDetail(mCompositionSeqId);
                }

                @Override
                public void onError(final String errorCode, String errorMessage) {
                    // Errors can arrive off the main thread, so the loading overlay and any dialog
                    // are handled on the UI thread.
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingLayout();
                            if (EtsUtils.isWorkNotPractice(errorCode)) {
                                DialogUtils.showWorkIsNotPracticeDialog(CompositionEditAct.this);
                            } else if (EtsUtils.isExamUnClock(errorCode)) {
                                DialogUtils.showExamUnClockDialog(CompositionEditAct.this);
                            } else if(TextUtils.equals("91009",errorCode)){
                                DialogUtils.showOkNotCancleDlg(CompositionEditAct.this,"该练习老师已经批改过，不可以重复练习哦~",
                                        "我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setResult(212);
                                        finish();//直接关闭当前界面
                                    }
                                });
                            }else {
                                UIUtils.showShortToast("评分失败，请重试");
                            }
                        }
                    });
                }
            });
            request.sendPostRequest();
        }
    }


    public void getCompositionScoreDetail(final String seq_id){ //获取作文评分详细内容
        // The score request is a plain OkHttp GET, so its callbacks run on an OkHttp worker
        // thread; the UI changes below go through UIUtils or hideLoadingLayout.
        Request request = new Request.Builder().url(SystemConstant.COMPOSITION_SCORE_REQ_URL +  seq_id).get().build();
        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG,"pointReq.onFailure : " + "seq_id = "+seq_id + ", " + e.getClass().getSimpleName() + ", " + e.getMessage());
                UIUtils.showShortToast("评分失败，请重试");
                hideLoadingLayout();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = response.body().string();
                    FileLogUtils.i(LOG_TAG,"getCompositionScoreDetail onResponse seq_id = ["+seq_id+"] res = [" + res + "]");
                    JSONObject jsonObject = new JSONObject(res);
                    String code = jsonObject.getString("code");
                    // Success needs both code "0" and data equal to the requested sequence id. A
                    // "0" reply whose data holds another id matches no branch and ends as a
                    // failure.
                    if("0".equals(code)&&TextUtils.equals(seq_id,jsonObject.getString("data"))){
                        jumpCompositionScoreDetailAct();
                        return;
                    }else if("0".equals(code)&&TextUtils.equals("mismatch",jsonObject.getString("data"))){
                        UIUtils.showShortToast(jsonObject.getString("msg"));
                        hideLoadingLayout();
                        return;
                    }else if("-2".equals(code)){//继续轮询
                        getCompositionScoreDetail(seq_id);
                        return;
                    }else if("-1".equals(code)){//重新提交，最多3次
                        mPointTextOverTimeCount++;
                        if(mPointTextOverTimeCount < 4) {
                            commitContent();
                            return;
                        }else {
                            mPointTextOverTimeCount = 0;
                        }
                    }
                }catch (Exception e){
                    FileLogUtils.i("getCompositionScoreDetail","Exception seq_id==["+seq_id+"]",e);
                    e.printStackTrace();
                }
                // Reached by unknown codes, the fourth "-1", a reply that is not JSON, and any
                // exception; each of these shows one failure toast and removes the overlay.
                UIUtils.showShortToast("评分失败，请重试");
                hideLoadingLayout();
            }
        });
    }

    public void jumpCompositionScoreDetailAct(){
        // Passing 1 reports the time with a reset flag and sets the stored time to zero, so a
        // later attempt counts from zero. If the timer never started, this does nothing.
        stopTimeout(1);
        Intent intent = new Intent(this, CompositionScoreDetailAct.class);
        // All three beans are forwarded as they are, so the detail screen gets null for the ones
        // this task lacks.
        intent.putExtra("key_set_mock_bean",mSetMockBean);
        intent.putExtra("key_homework_item_bean",mHomeworkListItemRes);
        intent.putExtra("key_rw_combination_bean", mCombinationBean);
        startActivityForResult(intent,0);
    }

    @Override
    public void back() {
        // Back first closes the custom keyboard; only a back with the keyboard hidden asks to
        // leave and drop the edits.
        if(mKeyboardView.getVisibility() == View.VISIBLE){  //自定义键盘处于显示模式的时候，返回自动关闭键盘界面
            mKeyboardView.setVisibility(View.GONE);
        }else {
            DialogUtils.showOkCancelDlg(this,null,
                    "退出后，将不保留本次修改信息,确认退出吗？","退出",
                    "取消",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (mRwCompositionMethod != 0) {
                                setResult(224);
                            }else {
                                setResult(210);
                            }
                            CompositionEditAct.super.back();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 226 from the camera screen keeps this screen open. It takes the new sequence id
        // into both the bean and mCompositionSeqId, so later submits and polls use it, and it
        // replaces the text.
        if(resultCode==226){
            if(data!=null){
                WorkCombinationBean combinationBean = (WorkCombinationBean) data.getSerializableExtra("key_rw_combination_bean");
                String contentText = data.getStringExtra("key_composition_content_text");
                if(combinationBean != null && mCombinationBean != null && mEditContent !=null){
                    mCombinationBean.setSeq_id(combinationBean.getSeq_id());
                    mCompositionSeqId = combinationBean.getSeq_id();
                    mEditContent.setText(contentText);
                }
            }
        }else {
            // Any other result is passed on to the caller. RESULT_CANCELED (0) keeps the editor
            // open, and any other code closes it.
            setResult(resultCode);
            if (resultCode!=0)
                finish();
        }
    }

    @Override
    protected void onResume() {
        // Registering in onResume and removing in onPause keeps the clipboard listener active only
        // while this screen is in front.
        addPrimaryClipChangedListener();
        // onStop cancels the spinner, so a loading overlay still shown when the user returns has
        // its animation started again.
        if(mLayoutLoading.getVisibility() == View.VISIBLE){
            startLoadingAnimation();
        }
        super.onResume();
        // TimeDownEvent type 1 is posted on resume and type 2 on pause for other EventBus
        // subscribers.
        EventBus.getDefault().post(new TimeDownEvent(1));
    }

    @Override
    protected void onPause() {
        removePrimaryClipChangedListener();
        super.onPause();
        EventBus.getDefault().post(new TimeDownEvent(2));
    }

    @Override
    protected void onStop() {
        stopLoadingAnimation();
        if(mHomeworkListItemRes!=null){
            // Leaving the screen sends the time used so far without a reset; onRestart starts
            // counting again from the stored value.
            stopTimeout(0);//不重置用时
        }
        super.onStop();
    }

    /**
     * The clipboard is cleared on every resume. The listener is added only if isAddClipListener is
     * false, so the manager is not given the same listener again. Older platforms only get one
     * clearing through the text clipboard API.
     */
    public void addPrimaryClipChangedListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clearClipText();
            if (!isAddClipListener) {
                //监听剪贴板变化
                clip.addPrimaryClipChangedListener(primaryClipChangedListener);
            }
            isAddClipListener = true;
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText("");//清空剪贴板
        }
    }

    public void removePrimaryClipChangedListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //只有当已经设置了监听的时候，才执行去掉监听的操作
            if (clip != null) {
                clip.removePrimaryClipChangedListener(primaryClipChangedListener);
                isAddClipListener = false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void clearClipText() {
        try {
            if (clip != null) {
                //循环5次，防止意外情况
                for (int i = 0; i < 5; i++) {
                    // setText is called five times in a row; any exception is caught so a
                    // clipboard failure cannot break onResume.
                    clip.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ClipboardManager.OnPrimaryClipChangedListener primaryClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (clip != null) {
                    // The listener detaches itself while it clears the clipboard, so its own
                    // clearing is not handled as another change, then attaches again.
                    clip.removePrimaryClipChangedListener(this);
                    //有变化的话，先清空内容
                    clearClipText();
                    clip.addPrimaryClipChangedListener(this);
                }
            }
        }
    };

    public void showLoadingLayout(){
        mLayoutLoading.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    public void hideLoadingLayout(){
        // Runs on the UI thread because it is called from OkHttp and request callbacks; it also
        // enables the submit button again for another try.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutLoading.setVisibility(View.GONE);
                mTvTopBarRight.setEnabled(true);
                stopLoadingAnimation();
            }
        });
    }
    public void startLoadingAnimation(){
        // One RotateAnimation is created lazily and reused, so stopLoadingAnimation and later
        // restarts act on the same object.
        if(rotateAnimation == null) {
            rotateAnimation = EtsUtils.getRotateAnimation();
        }
        mIvLoading.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    public void stopLoadingAnimation(){
        if(rotateAnimation!=null){
            rotateAnimation.cancel();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(mHomeworkListItemRes!=null) {
            startTimeout();
        }
    }
    /******************************************************************************
     * 计时器
     *****************************************************************************/
    private void setTimeout(){
        // DateUtils.getTimeCountFormat turns the second count into the text shown in the top bar's
        // second slot together with the timer icon.
        String textDownStr = DateUtils.getTimeCountFormat(mCurrentUseTime);
        mIvTopBarRightSecond.setVisibility(View.VISIBLE);
        mTvTopBarRightSecond.setVisibility(View.VISIBLE);
        mIvTopBarRightSecond.setImageResource(R.mipmap.ic_top_timeout);
        mTvTopBarRightSecond.setText(textDownStr);
        mTvTopBarRightSecond.setTextSize(11);
        mTvTopBarRightSecond.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
    }

    private void startTimeout(){
        if(!isStartTime){
            isStartTime = true;
            // The count resumes from the value stored by EtsUtils for this homework and resource,
            // not from zero. Any pending tick is removed before scheduling, so only one chain of
            // ticks runs.
            mCurrentUseTime = EtsUtils.getWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId);
            setTimeout();
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG,1000);
        }
    }

    private void stopTimeout(int reset) {
        if(isStartTime){
            isStartTime = false;
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            // The report always sends end 0; reset is 1 only when leaving for the score detail
            // screen.
            sendUseTime(reset,0);
            if(reset == 1){
                EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(),mWorkResId,0);
            }
        }
    }

    private void sendUseTime(int reset, int end) {
        SetUseTimeRequest request = new SetUseTimeRequest(this);
        request.setHomeworkId(mHomeworkListItemRes.getId());
        request.setResourceId(mWorkResId);
        request.setReset(reset);
        request.setEnd(end);
        request.setUseTime(mCurrentUseTime);
        // Both outcomes are ignored. Because the time is also stored locally on every tick, a
        // failed report does not lose the count.
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {

            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }


    public void onEventMainThread(TimeDownEvent event){
        // Only type 3 is handled. The screen closes with result 227 only while it is in the
        // foreground, so a background instance ignores the event.
        if(event!=null&&event.getType() == 3){
            FileLogUtils.i(LOG_TAG,"onEventMainThread TimeDownEvent DOWN_COMMIT");
            if(UIUtils.isActForeground(this)) {
                setResult(227);
                finish();
            }
        }
    }

}
