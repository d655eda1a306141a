/*
 * Runs a timed or untimed reading-and-writing exam screen. The screen starts from the homework
 * structure, plus either a mock-exam bean or a homework item, taken from saved state or the
 * launching intent. The structure is flattened into pages shown in a ViewPager, each holding a
 * ReadWriteWebView of questions. A single lazily built GetRwOperatorListener receives every web
 * callback: it stores answers locally, decides the next blank, page or commit step, and switches
 * between the custom keyboard, the system keyboard and a sub panel. An inherited main-thread
 * handler routes all work to dispatchMsg: keyboard show and hide, exit and save-failure dialogs,
 * the delayed blur check, and a one-second tick that counts used time up, or down against the
 * limit. Calls must run in this order: initIntent, initView, initData. onResume starts the tick
 * and onPause stops it, and leaving goes through the back dialog and a chained
 * composition-then-answer commit before finish.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.RwExamMpAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.RwOptBean;
import com.zaltator.secondary.model.bean.RwShowBean;
import com.zaltator.secondary.model.bean.RwWebAnswerBean;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionSaveDraftRequest;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRequest;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.composition.CompositionCameraAct;
import com.zaltator.secondary.ui.learn.composition.CompositionEditAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.CompositionKeyBoardUtils;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CompositionKeyBoardView;
import com.zaltator.secondary.widget.popwindow.DescriptionPop;
import com.zaltator.secondary.widget.webview.ReadWriteWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReadWriteExamAct extends BaseActivity {
    private RelativeLayout mLayoutMenu, mLayoutRight;
    private ViewPager mVpMain;
    private RelativeLayout mLayoutDescription;
    private RelativeLayout mLayoutLoading;// 加载动画
    private FrameLayout mLayoutTimeOut;
    private TextView mTvPartName, mTvPartNum, mTvTimeOut;
    private ImageView mIvDescription, mIvLoading;// 主面板左上角描述
    private LinearLayout layoutContent;
    private CompositionKeyBoardView mKeyboardView;
    private CompositionKeyBoardUtils mKeyBoardUtils;

    private RwExamMpAdapter mExamMainAdapter;
    /**
     * Pages in ViewPager order, so a list index is a page position. The adapter is built on this
     * same list instance, so addAll plus notifyDataSetChanged in initData fills the pager.
     */
    private List<WorkQuestionBean> mMainData;
    /**
     * Whole exam structure. It is serialized to JSON and saved through EtsUtils.setExamStructBean
     * whenever stored answers or composition data change, and it is passed on to the commit and
     * time-out screens.
     */
    private HomeworkStructRes mHomeworkStructRes;
    /**
     * Set when the exam is a homework assignment. When a mock bean is also present, initIntent
     * takes ids, title and limit from the mock bean instead.
     */
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private SetMockBean mSetMockBean;
    /**
     * Combination id synced from the server. It is passed to RwUtils when building pages and
     * composition commits, and it is saved across recreation.
     */
    private String mRwSyncCombinationId;

    /**
     * Message codes for mMainHandler. They are handled only in dispatchMsg, and values 1 and 2 are
     * not used here.
     */
    private static final int FLAG_KEYBOARD_VIEW_SHOW = 3;
    private static final int FLAG_KEYBOARD_VIEW_HIDE = 4;
    private static final int FLAG_SHOW_BACK_COMMIT_DIALOG = 5;
    private static final int FLAG_SHOW_SAVEFAILURE_DIALOG = 6;
    private static final int FLAG_BLURFOCUS_MSG = 7;
    private static final int FLAG_TIME_OUT_MSG = 8;
    /**
     * Height in px reserved below the web content while the custom keyboard is up: 208dp converted
     * to px, plus 30.
     */
    private int mKeyBoardViewHeight = 0;
    /**
     * Last system keyboard height measured by the global layout listener, updated only when the
     * visible frame shrinks by more than 200 px. scrollTop waits for it to reach 100 before using
     * it.
     */
    private int mKeyboardSystemHeight = 0;
    private int mCurrentIndex;// 主面板位置
    /**
     * Time of the last blankFocus call. It drives both the 500 ms focus debounce and the 100 ms
     * check that decides whether a pending blur still hides the keyboard.
     */
    private long mFocusTime = 0;// 选中完空的时间
    /**
     * Time of the last handled web answer. Answers arriving within 500 ms of it are stored but
     * skip the navigation step.
     */
    private long mGetWebAnswerTime = 0;
    /**
     * True while a FLAG_BLURFOCUS_MSG is queued, so at most one is pending. It is cleared when the
     * message runs or when onScrollNextPage fires.
     */
    private boolean isSendDelay = false;
    /**
     * Time the custom keyboard's next-blank key was pressed. A blurFocus callback within 200 ms
     * after it is ignored, because moving to the next blank makes the web view blur the old one.
     */
    private long mNextTime = 0;// 下一空的时间
    /**
     * Seconds used, raised by one on each FLAG_TIME_OUT_MSG tick, which is re-sent every 1000 ms.
     */
    private int mCurrentUseTime = 0; // 限时练\做卷用时
    /**
     * Set when the commit screen is opened, cleared in onResume. While it or isJumpComposition is
     * set, toTimeOutAct only posts an event instead of opening the time-out screen over the child
     * screen.
     */
    private boolean isJumpCommitAct = false;
    private boolean isJumpComposition = false;
    //时间是否已到
    private boolean isTimeDownOver = false;
    // web交互逻辑
    private ReadWriteWebView.GetRwOperatorListener mRwOperatorListener;
    private RotateAnimation rotateAnimation;
    /**
     * False after a drag starts and true once the pager settles toward a page. An idle state on
     * the last page while it is still false means the user dragged past the end.
     */
    private boolean misScrolled = false;

    private String mTitle = "";

    /**
     * Time limit in seconds, where 0 means count up with no limit. Mock exams always get 0 in
     * initIntent.
     */
    private int mLimitTime = 0;// 0 ，不限时
    private String mExamId = "";
    private String mHomeworkId = "";
    private String mWorkResId;
    private boolean isSendTimeout = false;

    private DescriptionPop mDescriptionPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks the system IME before the layout is inflated. On this first call mVpMain is still
        // null, so only the window flag step takes effect and the delayed hide throws inside its
        // try.
        hideSystemKeyBoard();
        // Pan instead of resize, so the pager keeps its size and the layout listener can measure
        // the keyboard from the visible frame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.act_readwrite_exam);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent(savedInstanceState);
        // Needs a struct with combinations and at least one of the two source beans. Otherwise the
        // activity closes before any view is bound.
        if ((mHomeworkListItemRes == null && mSetMockBean == null) || mHomeworkStructRes == null || mHomeworkStructRes.isCombinationEmpty()) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onSaveInstanceState should never receive null from the framework, but a fresh Bundle
        // keeps the puts below from throwing if it does.
        if (outState == null) {
            outState = new Bundle();
        }
        // Uses the same keys as the launching intent, so initIntent restores from either source
        // with identical reads.
        outState.putSerializable("key_readwrite_struct_bean", mHomeworkStructRes);
        outState.putSerializable("key_set_mock_bean", mSetMockBean);
        outState.putSerializable("key_homework_item_bean", mHomeworkListItemRes);
        outState.putString("key_rw_sync_combination_id", mRwSyncCombinationId);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("HandlerLeak")
    public void initIntent(Bundle savedState) {
        // Saved state takes priority over the intent. The intent is read only when its struct
        // extra is present, so a bare intent leaves every field null and onCreate finishes.
        if (savedState != null) {
            FileLogUtils.i(LOG_TAG, "initIntent savedState");
            mHomeworkStructRes = (HomeworkStructRes) savedState.getSerializable("key_readwrite_struct_bean");
            mSetMockBean = (SetMockBean) savedState.getSerializable("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) savedState.getSerializable("key_homework_item_bean");
            mRwSyncCombinationId = savedState.getString("key_rw_sync_combination_id");
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getSerializableExtra("key_readwrite_struct_bean") != null) {
                FileLogUtils.i(LOG_TAG, "initIntent intent");
                mHomeworkStructRes = (HomeworkStructRes) intent.getSerializableExtra("key_readwrite_struct_bean");
                mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
                mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
                mRwSyncCombinationId = intent.getStringExtra("key_rw_sync_combination_id");
            }
        }

        // Overriding dispatchMessage sends every message to dispatchMsg, including any Runnable
        // posted to this handler, whose callback would not be run. Only what-codes are used with
        // it.
        mMainHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                dispatchMsg(msg);
            }
        };

        // The mock bean wins when both beans are present. In that case mHomeworkId stays empty and
        // the exam runs without a limit.
        if (mSetMockBean != null) {
            mExamId = mSetMockBean.getId();
            mTitle = mSetMockBean.getExamTilte();
            mLimitTime = 0;
            mWorkResId = mSetMockBean.getResId() + "";
        } else if (mHomeworkListItemRes != null) {
            mHomeworkId = mHomeworkListItemRes.getId();
            mTitle = mHomeworkListItemRes.getName();
            mLimitTime = mHomeworkListItemRes.getLimit_time(); // 0，不限时
            mWorkResId = mHomeworkListItemRes.getResource_id();
        }
    }

    public void initView() {
        layoutContent = findViewById(R.id.layout_content);
        final RelativeLayout mLayoutLeft = findViewById(R.id.layout_left);
        mLayoutMenu = findViewById(R.id.layout_menu);
        mLayoutRight = findViewById(R.id.layout_right);
        mLayoutTimeOut = findViewById(R.id.layout_timeout);
        mTvTimeOut = findViewById(R.id.tv_timeout);
        TextView mTvRwTitle = findViewById(R.id.tv_title);
        mTvRwTitle.setText(mTitle);

        isTimeDownOver = false;
        // Only homework resumes its locally stored use time. A mock exam restarts from zero.
        if (mHomeworkListItemRes != null) {
            mCurrentUseTime = EtsUtils.getRwWorkUseTime(mHomeworkId, mWorkResId);
        } else {
            mCurrentUseTime = 0;
        }
        // If the stored time has already reached the limit, it is clamped, saved and the time-out
        // screen opens at once. For example, limit 1800 and stored 1815 becomes 1800.
        if (mLimitTime > 0 && mCurrentUseTime >= mLimitTime) {
            mCurrentUseTime = mLimitTime;
            EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, mCurrentUseTime);
            toTimeOutAct();
        }
        // 设置右上角时间
        if (mLimitTime > 0)
            setTimeDown(mLimitTime, mCurrentUseTime);

        mIvDescription = findViewById(R.id.iv_description);
        mLayoutDescription = findViewById(R.id.layout_description);
        mTvPartName = findViewById(R.id.tv_partname);
        mTvPartNum = findViewById(R.id.tv_partnum);
        mKeyboardView = findViewById(R.id.keyboard_view);
        mVpMain = findViewById(R.id.vp_main);
        mLayoutLoading = findViewById(R.id.layout_loading);
        mIvLoading = findViewById(R.id.iv_composition_loading);
        TextView mTextLoading = findViewById(R.id.tv_composition_tip);
        mTextLoading.setText("正在保存");

        // An empty listener makes the saving overlay clickable, so taps on it are consumed instead
        // of reaching the page underneath.
        mLayoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mKeyboardView.setVisibility(View.GONE);
        mKeyBoardUtils = new CompositionKeyBoardUtils(this, mKeyboardView, null);

        // 查看题目描述，弹出框
        mLayoutDescription.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutDescription.setEnabled(false);
                showDescriptionPop();
                mLayoutDescription.setEnabled(true);
            }
        });

        mLayoutLeft.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                back();
            }
        });

        // 下一题传值，交卷
        mLayoutMenu.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                // Ignores the tap while a save request is in progress.
                if (mLayoutLoading.getVisibility() == View.VISIBLE) {
                    return;
                }

                // The menu stays disabled until the page's answer comes back. setWebAnswer2Local
                // treats a disabled menu as the signal to open the commit screen, then re-enables
                // it.
                mLayoutMenu.setEnabled(false);
                inputBlur(mCurrentIndex);
                mKeyBoardUtils.hideKeyboard();
                int type = getTypeByPosition(mCurrentIndex);


                // Types 7 and -2 keep their bottom spacer and sub view. -2 is the page type that
                // onEventMainThread treats as a composition.
                if (type != 7 && type != -2) {
                    removeDivBottom(mCurrentIndex);
                    mExamMainAdapter.hideSubView(getCurrView(mCurrentIndex));
                }

                // Pages whose answers live in the web view must be read first, and the commit then
                // continues from setWebAnswer2Local. Other pages open the commit screen directly.
                if (RwUtils.isNeedGetAnswer(type)) {
                    getWebAnswer(mCurrentIndex);
                } else {
                    toCommitAnswer();
                    mLayoutMenu.setEnabled(true);
                }
            }
        });

        // 主页面监听
        mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Cleanup runs against the page being left: blur its input, close the keyboard,
                // drop the spacer and pull its answer. The index is updated only after that.
                if (position != mCurrentIndex && mMainData != null && mCurrentIndex < mMainData.size()) {
                    inputBlur(mCurrentIndex);
                    mKeyBoardUtils.hideKeyboard();
                    int type = getTypeByPosition(mCurrentIndex);
                    if (type != 7 && type != -2) {
                        removeDivBottom(mCurrentIndex);
                        mExamMainAdapter.hideSubView(getCurrView(mCurrentIndex));
                    }
                    if (RwUtils.isNeedGetAnswer(type)) {
                        getWebAnswer(mCurrentIndex);
                    }
                    mCurrentIndex = position;
                    // An empty order makes the counter show the page's first question number.
                    setHeadTitle(mCurrentIndex, "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:// 空闲状态
                        try {
                            int current = mVpMain.getCurrentItem();
                            int count = mVpMain.getAdapter().getCount() - 1;
                            FileLogUtils.i(LOG_TAG, "onPageScrollStateChanged current =" + current + ",count = "
                                    + count + " ,misScrolled = " + misScrolled);
                            // An idle state on the last page with misScrolled still false means a
                            // drag ended without changing page, so it acts like the menu tap and
                            // starts the commit flow.
                            if (current == count && !misScrolled) {
                                FileLogUtils.i(LOG_TAG, "onPageScrollStateChanged jump");
                                mLayoutMenu.performClick();
                            }
                            // Set so later idle states on the last page, such as after a
                            // programmatic move, do not repeat the jump.
                            misScrolled = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING: // 开始滑动
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 自动滑向目标页
                        misScrolled = true;
                        break;
                    default:
                        break;
                }
            }
        });

        // 监听键盘控制
        final int height = DisplayUtils.getDisplayHeight();
        final int statusBarHeight = DisplayUtils.getSystemStatusBarHeight(ReadWriteExamAct.this);
        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 当前屏幕显示区域
                Rect rect = new Rect();
                layoutContent.getWindowVisibleDisplayFrame(rect);
                // Keyboard height is estimated as screen height minus visible frame height minus
                // status bar. For example, 1920 - 1100 - 60 = 760, which is above 200, so it is
                // taken as an open system keyboard.
                int heightDifference = height - (rect.bottom - rect.top) - statusBarHeight;
                if (heightDifference > 0) {
                    if (heightDifference > 200) {
                        mKeyboardSystemHeight = heightDifference;
                        try {
                            //系统键盘弹出时，除题型10外都需要隐藏
                            WorkQuestionBean workQuestionBean = mMainData.get(mCurrentIndex);
                            if (workQuestionBean.getType() != 10) {
                                hideSystemKeyBoard();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The list and adapter are created before initData fills them, so the pager starts empty.
        mMainData = new ArrayList<>();
        mExamMainAdapter = new RwExamMpAdapter(this, mMainData);
        mVpMain.setAdapter(mExamMainAdapter);

        mKeyBoardViewHeight = DisplayUtils.dp2Px(208) + 30;

        KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // 10：下一空
                if (primaryCode == 10) {
                    // Key code 10 is the custom keyboard's next-blank action. The timestamp lets
                    // the blur that follows be ignored in blurFocus.
                    mNextTime = System.currentTimeMillis();
                    goNextBlank();
                } else {
                    // Every other key is forwarded as a key down/up pair to the focused input
                    // through the keyboard helper.
                    mKeyBoardUtils.keyDownUpSync(primaryCode);
                }
            }

            @Override
            public void onPress(int primaryCode) {
                mKeyboardView.onPressEvent(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                mKeyboardView.onReleaseEvent(primaryCode);
            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {
                mKeyboardView.swipeEvent();
            }

            @Override
            public void swipeRight() {
                mKeyboardView.swipeEvent();
            }

            @Override
            public void swipeDown() {
                mKeyboardView.swipeEvent();
            }

            @Override
            public void swipeUp() {
                mKeyboardView.swipeEvent();
            }
        };
        mKeyboardView.setOnKeyboardActionListener(listener);
        mKeyboardView.setAction(CompositionKeyBoardView.Action.next);
    }

    public void initData() {
        if (mHomeworkStructRes == null || mHomeworkStructRes.isCombinationEmpty()) {
            finish();
        } else {
            //  从服务器端同步过来的combinationId
            List<WorkQuestionBean> mTempData = RwUtils.parseStruct2List(mHomeworkStructRes, mRwSyncCombinationId);
            mMainData.addAll(mTempData);
            // The listener is set before notifyDataSetChanged, so pages created by the notify
            // already get it.
            mExamMainAdapter.setmRwOperatorListener(getRwOperatorListener());
            mExamMainAdapter.notifyDataSetChanged();

            // 定位到第一个未作答的空
            mCurrentIndex = 0;
            String order = "";
            mainFor:
            for (int i = 0; i < mMainData.size(); i++) {
                WorkQuestionBean workQuestionBean = mMainData.get(i);
                List<WorkInfoBean> info = workQuestionBean.getInfo();
                for (WorkInfoBean infoBean : info) {
                    List<WorkInfoBean> sub_question_info = infoBean
                            .getSub_question_info();
                    if (sub_question_info.size() > 0) {
                        for (WorkInfoBean subInfoBean : sub_question_info) {
                            String examAnswer = subInfoBean.getExamAnswer();
                            if (StringUtils.strEmpty(examAnswer)) {
                                mCurrentIndex = i;
                                order = subInfoBean.getOrder();
                                break mainFor;
                            }
                        }

                    } else {
                        String examAnswer = infoBean.getExamAnswer();
                        if (StringUtils.strEmpty(examAnswer)) {
                            mCurrentIndex = i;
                            order = infoBean.getOrder();
                            break mainFor;
                        }
                    }
                }
            }
            setHeadTitle(mCurrentIndex, order);
            mVpMain.setCurrentItem(mCurrentIndex);
            // A homework item whose completion is 100 goes straight to the commit screen after
            // positioning.
            if (mHomeworkListItemRes != null && mHomeworkListItemRes.getComplete() == 100) {
                toCommitAnswer();
            }
        }
    }

    public void setHeadTitle(int mCurrent, String order) {
        if (mMainData != null && mCurrent < mMainData.size()) {
            WorkQuestionBean questionBean = mMainData.get(mCurrent);
            // The description button is shown only when the page has combination content to
            // display.
            if (StringUtils.strEmpty(questionBean.getCombinationContent())) {
                mLayoutDescription.setVisibility(View.GONE);
            } else {
                mLayoutDescription.setVisibility(View.VISIBLE);
            }

            // Starts from the page's first question number and adds the count of blanks before the
            // one whose order matches. For example, a start of 5 and a match at the third blank
            // gives 7, shown as "8/total". An order that is not found adds nothing.
            int current = questionBean.getCurStartIndex();

            if (!StringUtils.strEmpty(order)) {
                int i = 0;
                outer:
                for (WorkInfoBean infoBean : questionBean.getInfo()) {
                    List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
                    if (sub_question_info.size() > 0) {
                        for (WorkInfoBean subInfoBean : sub_question_info) {
                            if (TextUtils.equals(order, subInfoBean.getOrder())) {
                                current += i;
                                break outer;
                            }
                            i++;
                        }
                    } else {
                        if (TextUtils.equals(order, infoBean.getOrder())) {
                            current += i;
                            break;
                        }
                        i++;
                    }
                }
            }
            // Displayed numbers are 1-based.
            String currentStr = (current + 1) + "";
            SpannableStringBuilder spanner = new SpannableStringBuilder(currentStr + "/" + questionBean.getStructInfoSize());
            if (!StringUtils.strEmpty(current)) {
                // Colors only the current number, not the "/total" part.
                ForegroundColorSpan span = new ForegroundColorSpan(0xff43cb75);
                spanner.setSpan(span, 0, currentStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            String combinationName = questionBean.getCombinationName();
            try {
                if (StringUtils.strEmpty(combinationName)) {
                    combinationName = "";
                }
                // The name width is capped at the screen width minus the counter width, minus 48dp
                // without the description icon or 84dp with it. This keeps the name from taking
                // the counter's space.
                int mNumWidth = (int) mTvPartNum.getPaint().measureText(currentStr + "/" + questionBean.getStructInfoSize());
                int mCombinationWidth = (int) mTvPartName.getPaint().measureText(combinationName);

                int width;
                if (StringUtils.strEmpty(questionBean.getCombinationContent())) {
                    width = DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(48) - mNumWidth;
                } else {
                    width = DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(84) - mNumWidth;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvPartName.getLayoutParams();
                layoutParams.width = Math.min(width, mCombinationWidth);
                mTvPartName.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTvPartName.setText(combinationName);
            mTvPartNum.setText(spanner);
        }
    }

    public void setTimeDown(int limitTime, int useTime) {
        RelativeLayout.LayoutParams mRightLp = (RelativeLayout.LayoutParams) mLayoutRight.getLayoutParams();
        RelativeLayout.LayoutParams mTimeOutLp = (RelativeLayout.LayoutParams) mLayoutTimeOut.getLayoutParams();
        // With no limit, the right area shrinks to 42dp and the timer is hidden.
        if (limitTime <= 0) {
            mRightLp.width = DisplayUtils.dp2Px(42);
            mLayoutTimeOut.setVisibility(View.GONE);
        } else {
            // Remaining seconds are limit minus used, for example 600 - 90 = 510. The timer box is
            // sized to the formatted text plus 5dp, and the right area to 59dp plus that.
            int downTime = limitTime - useTime;
            String textDownStr = DateUtils.getTimeCountFormat(downTime);
            int textWidth = (int) mTvTimeOut.getPaint().measureText(textDownStr) + DisplayUtils.dp2Px(5);
            mRightLp.width = DisplayUtils.dp2Px(59) + textWidth;
            mTimeOutLp.width = textWidth;
            mTvTimeOut.setText(textDownStr);
            mLayoutTimeOut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout as setTimeDown, but shows elapsed time for the count-up mode.
     */
    public void setTimeout(int useTime) {
        RelativeLayout.LayoutParams mRightLp = (RelativeLayout.LayoutParams) mLayoutRight.getLayoutParams();
        RelativeLayout.LayoutParams mTimeOutLp = (RelativeLayout.LayoutParams) mLayoutTimeOut.getLayoutParams();
        String textDownStr = DateUtils.getTimeCountFormat(useTime);
        int textWidth = (int) mTvTimeOut.getPaint().measureText(textDownStr) + DisplayUtils.dp2Px(5);
        mRightLp.width = DisplayUtils.dp2Px(59) + textWidth;
        mTimeOutLp.width = textWidth;
        mTvTimeOut.setText(textDownStr);
        mLayoutTimeOut.setVisibility(View.VISIBLE);
    }

    /**
     * 触发返回web题目的答案
     */
    public void getWebAnswer(int position) {
        // Asynchronous: the web view reports back through the listener's getWebAnswer, which calls
        // setWebAnswer2Local. Nothing is requested when the page has no laid-out view.
        ReadWriteWebView webView = getWebView(position);
        if (webView != null) {
            webView.getRwAnswerStr(position, getRwOperatorListener());
        }
    }

    /**
     * 做题页面跳转，设置主面板和子面板的位置
     *
     * @param mainIndex 主面板位置
     * @param order     子面板的order号
     * @param showSub   是否弹出子面板，否的话只弹键盘
     */
    public void selectMainSubPosition(int mainIndex, String order, boolean showSub) {
        if (mMainData != null && mainIndex < mMainData.size()) {
            WorkQuestionBean workQuestionBean = mMainData.get(mainIndex);
            mVpMain.setCurrentItem(mainIndex);
            setHeadTitle(mainIndex, order);

            // The show bean selects one of three modes for the blank: custom keyboard, system
            // keyboard, or a sub panel at getSubIndex.
            RwShowBean rwShowBean = RwUtils.getRwExamShowBean(workQuestionBean, order);
            if (rwShowBean != null) {
                FileLogUtils.i(LOG_TAG, "selectMainSubPosition " + rwShowBean.toString());
                // Keyboard show and hide go through the handler, so they run after this call
                // returns, in queue order.
                if (rwShowBean.isShowCoustomKeyboard()) {
                    //自定义键盘(禁用系统键盘)
                    hideSystemKeyBoard();
                    mExamMainAdapter.hideSubView(getCurrView(mCurrentIndex));
                    // With showSub false, the custom keyboard is not opened here.
                    if (showSub)
                        mMainHandler.sendEmptyMessage(FLAG_KEYBOARD_VIEW_SHOW);
                } else if (rwShowBean.isShowSystemKeyboard()) {
                    mMainHandler.sendEmptyMessage(FLAG_KEYBOARD_VIEW_HIDE);
                    mExamMainAdapter.hideSubView(getCurrView(mCurrentIndex));
                    showSystemKeyBoard();
                } else if (rwShowBean.isShowSubPanel()) {
                    hideSystemKeyBoard();
                    mMainHandler.sendEmptyMessage(FLAG_KEYBOARD_VIEW_HIDE);
                    mExamMainAdapter.initSubView(getCurrView(mainIndex), rwShowBean.getSubIndex(), showSub);
                }
            }
        }
    }

    /**
     * 切换互动方式的管理类(web交互从这里下发)
     */
    private ReadWriteWebView.GetRwOperatorListener getRwOperatorListener() {
        // Built once and reused. The adapter and every getRwAnswerStr call receive this same
        // instance, so all pages share one set of callbacks.
        if (mRwOperatorListener == null) {
            mRwOperatorListener = new ReadWriteWebView.GetRwOperatorListener() {// 获得web操作和主页面操作逻辑
                /**
                 * 获得web答案，并储存本地
                 * @param mPosition
                 * @param jsonAnser json的答案
                 * @param formMainPanel 来源本页面的js回调
                 */
                @Override
                public void getWebAnswer(final int mPosition, final String jsonAnser, final boolean formMainPanel) {
                    // Marshalled with UIUtils.runUiThread before storing, since storing touches
                    // views and mMainData.
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWebAnswer2Local(mPosition, jsonAnser, formMainPanel);
                        }
                    });
                }

                @Override
                public void blurFocus() {
                    // Handled only when the next-blank key was not pressed in the last 200 ms, the
                    // custom keyboard is visible, and no blur is already queued. The 100 ms delay
                    // gives a following blankFocus the chance to keep the keyboard open.
                    if (System.currentTimeMillis() - mNextTime > 200 && mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE && !isSendDelay) {
                        isSendDelay = true;
                        mMainHandler.sendEmptyMessageDelayed(FLAG_BLURFOCUS_MSG, 100);
                    }
                }

                /**
                 * @param position
                 * @param order 点击空的order号
                 */
                @Override
                public void blankFocus(final int position, final String order) {
                    long currentTime = System.currentTimeMillis();
                    // A focus within 500 ms of the previous one is dropped, and the timestamp
                    // still moves, so a steady burst is handled only at its first call.
                    if (currentTime - mFocusTime <= 500) {
                        mFocusTime = currentTime;
                    } else {
                        mFocusTime = currentTime;
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                {
                                    // A focus reported for a page other than the current one only
                                    // blurs that page's input. On the current page, the blank's
                                    // input mode is opened.
                                    if (position != mCurrentIndex) {
                                        inputBlur(position);
                                    } else {
                                        selectMainSubPosition(mCurrentIndex, order, true);
                                    }
                                }
                            }
                        });
                    }
                }

                //js回调set页面高度
                @Override
                public void scrollTop(final String order, final float input_offset_top, final float input_height, final float scroll_height, final float document_height, final int position, final float dip) {
                    try {
                        // Layout work is done only for the visible page. Type 4 pages and types
                        // rejected by RwUtils.isValidType are not scrolled.
                        if (position == mCurrentIndex) {
                            final View currView = getCurrView(position);
                            final ReadWriteWebView webView = currView.findViewById(R.id.web_question);
                            WorkQuestionBean workQuestionBean = mMainData.get(position);
                            int type = workQuestionBean.getType();
                            if (type != 4 && RwUtils.isValidType(false, type)) {
                                if (type == 10) {
                                    WorkInfoBean specifyInfoBean = RwUtils.getSpecifyInfoBean(workQuestionBean, order);
                                    // In a type 10 page, a blank whose own type uses the keyboard
                                    // gets the measured system keyboard height. If that height is
                                    // not yet known (under 100 px), the scroll is tried once more
                                    // after 500 ms.
                                    if (RwUtils.isShowKeyboard(true, specifyInfoBean.getType())) {
                                        if (mKeyboardSystemHeight < 100) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    FileLogUtils.i(LOG_TAG, "scrollTop mKeyboardSystemHeight = " + mKeyboardSystemHeight);
                                                    if (mKeyboardSystemHeight >= 100)
                                                        scrollTopForCoustom(webView, mKeyboardSystemHeight,
                                                                true, input_offset_top, input_height, scroll_height, document_height, dip);
                                                }
                                            }, 500);
                                        } else {
                                            scrollTopForCoustom(webView, mKeyboardSystemHeight,
                                                    true, input_offset_top, input_height, scroll_height, document_height, dip);
                                        }
                                    } else {
                                        boolean isShowKeyboard = RwUtils.isShowKeyboard(false, type);
                                        // The reserved height is the custom keyboard height when
                                        // that keyboard is used. Otherwise it is the panel height
                                        // stored on the page view under the R.id.iv_move tag.
                                        int height = isShowKeyboard ? mKeyBoardViewHeight : (int) currView.getTag(R.id.iv_move);
                                        scrollTopForCoustom(webView, height, isShowKeyboard, input_offset_top, input_height, scroll_height, document_height, dip);
                                    }
                                } else {
                                    boolean isShowKeyboard = RwUtils.isShowKeyboard(false, type);
                                    int height = isShowKeyboard ? mKeyBoardViewHeight : (int) currView.getTag(R.id.iv_move);
                                    scrollTopForCoustom(webView, height, isShowKeyboard, input_offset_top, input_height, scroll_height, document_height, dip);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSubPanelSelect(final String order) {
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updates the counter to the sub-panel blank chosen, then moves web
                            // focus to it.
                            setHeadTitle(mCurrentIndex, order);
                            ReadWriteWebView webView = getWebView(mCurrentIndex);
                            if (webView != null) {
                                webView.setRwFocusForIndex(order);
                            }
                        }
                    });
                }

                /**
                 * @param position
                 * @param bottom 距离底部的距离
                 */
                @Override
                public void onMoveViewBottom(int position, int bottom) {
                    // Spacer changes from pages other than the visible one are ignored.
                    if (position == mCurrentIndex) {
                        setDivBottom(position, bottom, UIUtils.getDensity());
                    }
                }

                @Override
                public void onCompositionContinue(int position) {
                    //补充作文，跳转到编辑
                    jumpCompositionEdit(position);
                }

                @Override
                public void onCompositionWrite(final int position) {
                    //1.拍照回答
                    //2.跳转到编辑，接着写
                    DialogUtils.showRwCompositionEdit(ReadWriteExamAct.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            jumpCompositionCameraAct(position);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            jumpCompositionEdit(position);
                        }
                    });
                }

                @Override
                public void onScrollNextPage() {
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the blur guards, since the page is about to change.
                            isSendDelay = false;
                            mNextTime = 0;
                            // On the last page, moving next means starting the commit flow.
                            // Otherwise the pager advances one page.
                            if (mCurrentIndex == (mVpMain.getAdapter()
                                    .getCount() - 1)) {
                                FileLogUtils.i(LOG_TAG, "scrollNextPage jump");
                                mLayoutMenu.performClick();
                            } else {
                                FileLogUtils.i(LOG_TAG, "scrollNextPage next");
                                mVpMain.setCurrentItem(mCurrentIndex + 1);
                            }
                        }
                    });
                }

                @Override
                public void onCompositionComplete() {
                    //跳转到交卷
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toCommitAnswer();
                        }
                    });
                }
            };
        }
        return mRwOperatorListener;
    }

    public void jumpCompositionEdit(int position) {
        // Finds the composition combination for the page. When there is none, nothing opens.
        WorkCombinationBean combinationBean = RwUtils.getRwCompositionCombination(mHomeworkStructRes, mMainData, position);
        FileLogUtils.i(LOG_TAG, "jumpCompositionEdit " + (combinationBean == null));
        if (combinationBean != null) {
            Intent intent = new Intent(this, CompositionEditAct.class);
            combinationBean.setmResId(mWorkResId);
            combinationBean.setmExamId(mExamId);
            String contentText = "";
            // Prefills the editor with the first info's saved answer, and uses an empty string if
            // the page has no such info.
            try {
                WorkQuestionBean workQuestionBean = mMainData.get(position);
                WorkInfoBean workInfoBean = workQuestionBean.getInfo().get(0);
                contentText = workInfoBean.getExamAnswer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Lets toTimeOutAct post an event instead of opening a screen over the editor.
            // onResume clears it.
            isJumpComposition = true;
            intent.putExtra("key_rw_combination_bean", combinationBean);
            intent.putExtra("key_composition_content_text", contentText);
            // Method 2 opens the editor and method 1, used in jumpCompositionCameraAct, opens the
            // camera. Both use request code 0, and onActivityResult tells results apart only by
            // result code.
            intent.putExtra("key_rw_compositon_method", 2);
            startActivityForResult(intent, 0);
        }
    }

    public void jumpCompositionCameraAct(int position) {
        WorkCombinationBean combinationBean = RwUtils.getRwCompositionCombination(mHomeworkStructRes, mMainData, position);
        FileLogUtils.i(LOG_TAG, "jumpCompositionCameraAct " + (combinationBean == null));
        if (combinationBean != null) {
            isJumpComposition = true;
            Intent intent = new Intent(this, CompositionCameraAct.class);
            combinationBean.setmResId(mWorkResId);
            combinationBean.setmExamId(mExamId);
            intent.putExtra("key_rw_combination_bean", combinationBean);
            intent.putExtra("key_rw_compositon_method", 1);
            startActivityForResult(intent, 0);
        }
    }

    public void setWebAnswer2Local(final int mPosition, String jsonAnser, boolean formMainPanel) {
        List<List<RwWebAnswerBean>> rwWebData = RwUtils.parseRwWebAnswerStr(jsonAnser);
        // An empty or unparseable answer is discarded.
        if (rwWebData.size() == 0 || rwWebData.get(0).size() == 0) {
            return;
        }
        // The first answer's order is the anchor for deciding where to go next.
        String orderStr = rwWebData.get(0).get(0).getmOrder();
        WorkQuestionBean workQuestionBean;
        try {
            workQuestionBean = mMainData.get(mPosition);
            // The struct is saved only when RwUtils reports that the stored answers changed.
            if (RwUtils.setRwWebAnswer(rwWebData, workQuestionBean)) {
                EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "setWebAnswer2Local Exception");
            return;
        }

        // A disabled menu means the menu tap asked for this answer, so the commit screen opens now
        // that it is stored.
        if (!mLayoutMenu.isEnabled()) {
            toCommitAnswer();
            mLayoutMenu.setEnabled(true);
        }
        // An answer from outside the main panel, such as a sub panel, is written back into the web
        // view so the page shows it.
        if (!formMainPanel) {
            ReadWriteWebView webView = getWebView(mPosition);
            WorkInfoBean specifyInfoBean = RwUtils.getSpecifyInfoBean(workQuestionBean, orderStr);
            if(specifyInfoBean!=null&&webView!=null){
                webView.setRwAnswerForIndex(specifyInfoBean.getOrder(), specifyInfoBean.getExamAnswer());
            }
        }

        long currentTime = System.currentTimeMillis();
        // Navigation is throttled. An answer within 500 ms of the previous one is already stored
        // above but does not trigger a jump, and the timestamp is still refreshed.
        if (currentTime - mGetWebAnswerTime <= 500) {
            mGetWebAnswerTime = currentTime;
            return;
        }
        mGetWebAnswerTime = currentTime;

        /**
         * 主面板数据交互入口
         */

        RwOptBean rwOptBean = RwUtils.getRwJumpResult(mMainData, mPosition, orderStr);
        if (rwOptBean != null) {
            FileLogUtils.i(LOG_TAG, "setWebAnswer2Local " + rwOptBean.toString());
            if (rwOptBean.isCommitAnswer()) {
                SystemClock.sleep(500);
                toCommitAnswer();
            } else if (rwOptBean.isMainPanel() || rwOptBean.isSubPanel()) {
                // 跳转到指定的主面板或子面板
                SystemClock.sleep(500);
                selectMainSubPosition(rwOptBean.getMainIndex(), rwOptBean.getOrder(), rwOptBean.isShowSub());
            } else if (rwOptBean.isRwFocus()) {
                // webview回调的焦点的逻辑
                ReadWriteWebView webView = getWebView(mCurrentIndex);
                if (webView != null) {
                    webView.setRwFocusForIndex(rwOptBean.getOrder());
                }
            }
        }
    }

    public void scrollTopForCoustom(ReadWriteWebView webView, int viewHeight, boolean isShowKeyboard
            , float input_offset_top, float input_height, float scroll_height, float document_height, float dip) {
        try {
            // Visible web height is the pager height minus the reserved bottom area. With a
            // keyboard up and a document that already fits, no scroll is needed.
            int wvHeight = mVpMain.getBottom() - mVpMain.getTop() - viewHeight;
            if (isShowKeyboard && document_height <= wvHeight) {
                return;
            }

            // Pads the page bottom with a spacer of the reserved height, so the last inputs can
            // scroll above the keyboard or panel.
            if (viewHeight > 0) {
                webView.setDivHeight(viewHeight, dip);
            }

            // An input above the top is scrolled so its top meets the view top.
            if (input_offset_top < 0) {
                float scrollTop = scroll_height + input_offset_top;
                webView.scrollTop(scrollTop, dip);
            } else if (input_offset_top > wvHeight) {
                float scrollTop = scroll_height + input_offset_top + input_height
                        - wvHeight + DisplayUtils.dp2Px(40);
                webView.scrollTop(scrollTop, dip);
            } else if (input_offset_top + input_height > wvHeight) {
                float scrollTop = scroll_height + input_offset_top + 2 * input_height
                        - wvHeight + DisplayUtils.dp2Px(40);
                webView.scrollTop(scrollTop, dip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dispatchMsg(Message msg) {
        switch (msg.what) {
            case FLAG_KEYBOARD_VIEW_SHOW:
                // Showing the custom keyboard also forces the system IME away, so only one is
                // open.
                mKeyBoardUtils.showKeyboard();
                hideSystemKeyBoard();
                break;
            case FLAG_KEYBOARD_VIEW_HIDE:
                mKeyBoardUtils.hideKeyboard();
                break;
            case FLAG_SHOW_BACK_COMMIT_DIALOG:
                // If there is anything to upload, the user confirms. Exit saves, and cancel
                // resumes the timer that back() stopped. With nothing to upload, only the use-time
                // request is sent before closing.
                if (RwUtils.isRwHasCommitAnswer(mHomeworkStructRes) || RwUtils.isRwHasCommitComposition(mHomeworkStructRes, mRwSyncCombinationId)) {
                    DialogUtils.showOkCancelNotCancelableDlg(ReadWriteExamAct.this, "是否退出练习？\n退出后将保存练习进度"
                            , "退出", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    commitRwComposition();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startTimeDown();
                                }
                            });
                } else {
                    commitEmptyAnswer();
                    EventBus.getDefault().post(new TimeDownEvent(4, mHomeworkStructRes));
                    finish();
                }
                break;
            case FLAG_SHOW_SAVEFAILURE_DIALOG:
                // After a failed save the user can retry, or leave with only the use-time request
                // sent.
                stopLoadingAnimation();
                DialogUtils.showOkCancelNotCancelableDlg(ReadWriteExamAct.this, "保存答案失败\n请检查网络后重试"
                        , "保存", "稍后保存", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                commitRwComposition();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                commitEmptyAnswer();
                                EventBus.getDefault().post(new TimeDownEvent(4, mHomeworkStructRes));
                                finish();
                            }
                        });
                break;
            case FLAG_BLURFOCUS_MSG:
                FileLogUtils.i(LOG_TAG, "blurFocus FLAG_BLURFOCUS_MSG");
                isSendDelay = false;
                // The keyboard is closed only if no blank gained focus within the last 100 ms. For
                // example, a blur at t=0 posts for t=100; a blankFocus at t=50 gives 100 - 50 =
                // 50, so the keyboard stays.
                if (System.currentTimeMillis() - mFocusTime > 100) {
                    if (mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE) {
                        mKeyBoardUtils.hideKeyboard();
                        int type = getTypeByPosition(mCurrentIndex);
                        if (type != 7 && type != -2) {
                            removeDivBottom(mCurrentIndex);
                        }
                    }
                }
                break;
            case FLAG_TIME_OUT_MSG:
                // A limited exam that reaches its limit is clamped, saved and shown as 0 left, and
                // no further tick is scheduled, so the countdown ends.
                mCurrentUseTime++;
                if (mLimitTime > 0) {
                    if (mCurrentUseTime >= mLimitTime) {
                        mCurrentUseTime = mLimitTime;
                        EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, mCurrentUseTime);
                        setTimeDown(mLimitTime, mCurrentUseTime);
                        // The visible page's answer is requested first, and the time-out screen
                        // opens 200 ms later so the answer has time to be stored.
                        if (RwUtils.isNeedGetAnswer(getTypeByPosition(mCurrentIndex))) {
                            getWebAnswer(mCurrentIndex);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toTimeOutAct();
                                }
                            }, 200);
                        } else {
                            toTimeOutAct();
                        }
                    } else {
                        mMainHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                        // Below the limit, use time is saved once every 10 seconds (10, 20, ...)
                        // rather than every tick.
                        if (mCurrentUseTime % 10 == 0) {
                            EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, mCurrentUseTime);
                        }
                        setTimeDown(mLimitTime, mCurrentUseTime);
                    }
                } else {
                    //不限时，正计时
                    EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, mCurrentUseTime);
                    setTimeout(mCurrentUseTime);
                    mMainHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                }
                break;
        }
    }


    /**
     * 提交补充作文
     */
    public void commitRwComposition() {
        if (mHomeworkStructRes == null) {
            finish();
        } else {
            // The same client time is sent and then written back on success, so stored commit
            // times match what the server received.
            final String client_time = DateUtils.getCurTimeStr();
            List<ReadWriteSyncAnswerBean> rwCommitDetailList = RwUtils.getRwCommitCompositionDetailList(mHomeworkStructRes, mRwSyncCombinationId, client_time);
            // With no composition to upload, it goes straight to the answer commit.
            if (rwCommitDetailList.size() == 0) {
                commitRwAnswer();
            } else {
                startLoadingAnimation();
                CompositionSaveDraftRequest request = new CompositionSaveDraftRequest(this);
                request.setUse_time(mCurrentUseTime);
                request.setHomework_id(mHomeworkId);
                request.setResource_id(mWorkResId);
                request.setExam_id(mExamId);
                request.setDetailList(rwCommitDetailList);
                request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                    @Override
                    public void onSuccess(ReadWriteSyncAnswerRes data) {
                        // Marks compositions as committed, saves the struct, refreshes the mock
                        // score if the response changed it, flags the homework tab for refresh,
                        // and then chains into commitRwAnswer.
                        RwUtils.resetStructResCompositonTime(mHomeworkStructRes, client_time);
                        EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                        if (EtsUtils.updateScoreByRwSync(mSetMockBean, data)) {
                            EventBus.getDefault().post(mSetMockBean);
                        }
                        if (mHomeworkListItemRes != null)
                            EtsUtils.setWorkTabFlushFlag(true);
                        EventBus.getDefault().post(new TimeDownEvent(4, mHomeworkStructRes));
                        commitRwAnswer();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // Errors with their own dialog stop here. Any other error shows a toast
                        // and the save-failure dialog.
                        if (!isErrorCodeDialog(errorCode)) {
                            UIUtils.showShortToast(errorMessage);
                            mMainHandler.sendEmptyMessage(FLAG_SHOW_SAVEFAILURE_DIALOG);
                        }
                    }
                });
                request.sendPostRequest();
            }
        }
    }

    /**
     * 提交作业，做卷交互
     */
    public void commitRwAnswer() {
        if (mHomeworkStructRes == null) {
            finish();
        } else {
            final String client_time = DateUtils.getCurTimeStr();
            // An empty detail list means nothing new to upload, so only the use-time request is
            // sent and the screen closes at once.
            List<ReadWriteSyncAnswerBean> rwCommitDetailList = RwUtils.getRwCommitDetailList(mHomeworkStructRes, client_time, false);
            if (rwCommitDetailList.size() == 0) {
                // 提交空答案
                commitEmptyAnswer();
                EventBus.getDefault().post(new TimeDownEvent(4, mHomeworkStructRes));
                finish();
            } else {
                startLoadingAnimation();
                ReadWriteSyncAnswerRequest request = new ReadWriteSyncAnswerRequest(this);
                request.setUse_time(mCurrentUseTime);
                request.setHomework_id(mHomeworkId);
                request.setResourceId(mWorkResId);
                request.setExam_id(mExamId);
                request.setDetailList(rwCommitDetailList);
                request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                    @Override
                    public void onSuccess(ReadWriteSyncAnswerRes data) {
                        // On success the commit times are reset to client_time, the struct is
                        // saved, listeners are notified with a type 4 event, and the screen
                        // closes.
                        RwUtils.resetHomeworkStructResTime(mHomeworkStructRes, client_time, false);
                        EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                        if (EtsUtils.updateScoreByRwSync(mSetMockBean, data)) {
                            EventBus.getDefault().post(mSetMockBean);
                        }
                        if (mHomeworkListItemRes != null)
                            EtsUtils.setWorkTabFlushFlag(true);
                        EventBus.getDefault().post(new TimeDownEvent(4, mHomeworkStructRes));
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (!isErrorCodeDialog(errorCode)) {
                            UIUtils.showShortToast(errorMessage);
                            mMainHandler.sendEmptyMessage(FLAG_SHOW_SAVEFAILURE_DIALOG);
                        }
                    }
                });
                request.sendPostRequest();
            }
        }
    }

    public void commitEmptyAnswer() {
        // Sent only for limited exams, with setCommitDetail(false) and no detail list. Both
        // callbacks are empty, and callers finish without waiting for the response.
        if ((mSetMockBean != null || mHomeworkListItemRes != null) && mLimitTime > 0) {
            ReadWriteSyncAnswerRequest request = new ReadWriteSyncAnswerRequest(this);
            request.setUse_time(mCurrentUseTime);
            request.setHomework_id(mHomeworkId);
            request.setResourceId(mWorkResId);
            request.setExam_id(mExamId);
            request.setCommitDetail(false);
            request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                @Override
                public void onSuccess(ReadWriteSyncAnswerRes data) {
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });
            request.sendPostRequest();
        }
    }

    public boolean isErrorCodeDialog(String errorCode) {
        // Returns true when the code is one of the two states with a dedicated dialog. That dialog
        // replaces the toast and the retry dialog, after the loading overlay stops.
        if (EtsUtils.isWorkNotPractice(errorCode) || EtsUtils.isExamUnClock(errorCode)) {
            stopLoadingAnimation();
            if (EtsUtils.isWorkNotPractice(errorCode))
                DialogUtils.showWorkIsNotPracticeDialog(this);
            else if (EtsUtils.isExamUnClock(errorCode))
                DialogUtils.showExamUnClockDialog(this);
            return true;
        }
        return false;
    }

    public ReadWriteWebView getWebView(int position) {
        View view = getCurrView(position);
        if (view != null) {
            ReadWriteWebView webView = view.findViewById(R.id.web_question);
            return webView;
        }
        return null;
    }

    public View getCurrView(int position) {
        // Searches the pager's current children for the one whose tag under
        // R.layout.item_readwrite_exam_content equals the position. With no match it returns the
        // last child checked, or null when the pager has no children.
        int childCount = mVpMain.getChildCount();
        View tempView = null;
        for (int i = 0; i < childCount; i++) {
            tempView = mVpMain.getChildAt(i);
            if (tempView != null) {
                int tag = (int) tempView.getTag(R.layout.item_readwrite_exam_content);
                if (position == tag) {
                    return tempView;
                }
            }
        }
        return tempView;
    }

    public void showDescriptionPop() {
        if (mMainData != null && mCurrentIndex < mMainData.size()) {
            // One popup is created and reused. Each show updates its content for the current page
            // and passes the icon's x position in the window.
            if (mDescriptionPop == null) {
                mDescriptionPop = new DescriptionPop(this);
            }
            String content = mMainData.get(mCurrentIndex).getCombinationContent();
            int[] loaction = new int[2];
            mIvDescription.getLocationInWindow(loaction);
            mDescriptionPop.setDescriptionContent(content);
            mDescriptionPop.setDescriptionIconX(loaction[0]);
            mDescriptionPop.showAsDropDown(mIvDescription, 0, 0);
        }
    }

    public void startLoadingAnimation() {
        // Runs on the UI thread, so network callbacks can call it. The rotation is created once
        // and reused.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutLoading.setVisibility(View.VISIBLE);
                if (rotateAnimation == null)
                    rotateAnimation = EtsUtils.getRotateAnimation();
                mIvLoading.setAnimation(rotateAnimation);
                rotateAnimation.start();
            }
        });
    }

    public void stopLoadingAnimation() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutLoading.setVisibility(View.GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
            }
        });
    }

    /**
     * 为了还原webview状态
     * @param position
     */
    public void removeDivBottom(final int position) {
        // Clears the bottom spacer that setDivBottom or scrollTopForCoustom added.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                ReadWriteWebView webView = getWebView(position);
                if (webView != null) {
                    webView.kttb_rmDivBottom();
                }
            }
        });
    }

    public void setDivBottom(final int position, final int divHeight, final float dip) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                ReadWriteWebView webView = getWebView(position);
                if (webView != null) {
                    webView.setDivHeight(divHeight, dip);
                }
            }
        });
    }

    /**
     * 回收空画横线
     *
     * @param position 当前位置
     */
    public void inputBlur(final int position) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                ReadWriteWebView webView = getWebView(position);
                if (webView != null)
                    webView.inputBlur();
            }
        });
    }

    public void toCommitAnswer() {
        // Makes toTimeOutAct only post an event while the commit screen is open. onResume clears
        // it.
        isJumpCommitAct = true;
        if (mLimitTime > 0)
            isSendTimeout = true;
        Intent intent = new Intent(this, ReadWriteCommitAct.class);
        // Passes the same four keys that initIntent reads, so the commit screen gets the full
        // state. Its result returns to onActivityResult.
        intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_rw_sync_combination_id", mRwSyncCombinationId);
        startActivityForResult(intent, 0);
    }

    public void toTimeOutAct() {
        FileLogUtils.i(LOG_TAG, "toCommitAnswer isJumpCommitAct = " + isJumpCommitAct + " , isTimeDownOver = " + isTimeDownOver + ",isJumpComposition = " + isJumpComposition);
        isTimeDownOver = true;
        // If the commit or composition screen is open, it only posts a type 3 event. Otherwise it
        // opens the time-out screen with a bottom slide.
        if (isJumpCommitAct || isJumpComposition) {
            //已跳到交卷或作文页面，只通知时间到
            EventBus.getDefault().post(new TimeDownEvent(3));
        } else {
            //直接跳时间到页面
            Intent intent = new Intent(this, ReadWriteTimeOutAct.class);
            intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
        }
    }

    public int getTypeByPosition(int position) {
        // Returns -1 when the index is outside mMainData. Callers treat -1 like any type other
        // than 7 and -2.
        int type = -1;
        try {
            WorkQuestionBean workQuestionBean = mMainData.get(position);
            type = workQuestionBean.getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public void showSystemKeyBoard() {
        // Clearing FLAG_ALT_FOCUSABLE_IM lets focused inputs in this window use the system IME
        // again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void hideSystemKeyBoard() {
        try {
            int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // Setting FLAG_ALT_FOCUSABLE_IM on a focusable window stops its inputs from using the
            // IME.
            getWindow().setFlags(flag, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Hides any IME already shown, 5 ms later.
            mVpMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 216 returns from the commit screen to a chosen blank. The page is found by
        // combination id and question id, and the counter uses the returned order.
        if (resultCode == 216) {
            //返回交卷页
            //定位到停留的空
            if (data != null) {
                String combinationIndex = data.getStringExtra("readwrite_combination_id");
                String questionIndex = data.getStringExtra("readwrite_question_id");
                String orderId = data.getStringExtra("readwrite_order_id");
                if(mMainData!=null){
                    for (int i = 0; i < mMainData.size(); i++) {
                        WorkQuestionBean workQuestionBean = mMainData.get(i);
                        if(StringUtils.equals2Str(workQuestionBean.getCombinationId(),combinationIndex)&&
                                StringUtils.equals2Str(workQuestionBean.getId(),questionIndex)){
                            setHeadTitle(i,orderId);
                            if(mVpMain!=null)
                                mVpMain.setCurrentItem(i);
                            break;
                        }
                    }

                }
                FileLogUtils.i(LOG_TAG, "onActivityResult combinationIndex=" + combinationIndex + "  questionIndex=" + questionIndex + " orderId=" + orderId);
            }
        } else if (resultCode == 217 || resultCode == 218) {
            //需要关闭当前界面
            setResult(resultCode);
            finish();

        } else if (resultCode == 227) {
            //跳到时间到页面
            Intent intent = new Intent(this, ReadWriteTimeOutAct.class);
            intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
        }
    }

    @Override
    public void back() {
        // A first back press only closes the custom keyboard and clears the blank's spacer and
        // focus.
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            mMainHandler.sendEmptyMessage(FLAG_KEYBOARD_VIEW_HIDE);
            removeDivBottom(mCurrentIndex);
            inputBlur(mCurrentIndex);
        } else if (mLayoutLoading.getVisibility() != View.VISIBLE) {
            stopTimeDown();
            if (RwUtils.isNeedGetAnswer(getTypeByPosition(mCurrentIndex))) {
                getWebAnswer(mCurrentIndex);
            }
            mMainHandler.sendEmptyMessageDelayed(FLAG_SHOW_BACK_COMMIT_DIALOG, 200);
        }
    }

    public void startTimeDown() {
        FileLogUtils.i(LOG_TAG, "startTimeDown   isTimeDownOver==" + isTimeDownOver);
        // Pending ticks are removed first, so repeated calls never run two tick chains.
        mMainHandler.removeMessages(FLAG_TIME_OUT_MSG);
        if (mLimitTime > 0) {
            if (!isTimeDownOver) {
                mMainHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
            }
        } else if (mHomeworkListItemRes != null) {
            isSendTimeout = false;
            int localUseTime = EtsUtils.getRwWorkUseTime(mHomeworkId, mWorkResId);
            // For an unfinished homework (completion 0) the local time is used. Otherwise the
            // larger of local and server time is used; for example, local 120 and server 300 gives
            // 300. A mock exam without a limit gets no timer.
            int serverUseTime = mHomeworkListItemRes.getUse_time();
            if (mHomeworkListItemRes.getComplete() == 0) {//未完成
                mCurrentUseTime = localUseTime;
            } else if (localUseTime > serverUseTime) {
                mCurrentUseTime = localUseTime;
            } else {
                mCurrentUseTime = serverUseTime;
            }
            setTimeout(mCurrentUseTime);
            mMainHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
        }
    }

    public void stopTimeDown() {
        FileLogUtils.i(LOG_TAG, "stopTimeDown  mCurrentUseTime==" + mCurrentUseTime);
        // Cancels ticks and saves use time for homework, so a restart resumes from the saved
        // value.
        mMainHandler.removeMessages(FLAG_TIME_OUT_MSG);
        if (mHomeworkListItemRes != null)
            EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, mCurrentUseTime);
    }

    private void goNextBlank() {
        ReadWriteWebView webView = getWebView(mCurrentIndex);
        if (webView != null) {
            webView.goNextBlank();
        }
    }

    /**
     * Type 2 stops the timer and type 1 starts it. greenrobot EventBus calls onEventMainThread
     * methods on the main thread.
     */
    public void onEventMainThread(TimeDownEvent event) {
        if (event != null) {
            if (event.getType() == 2) {
                FileLogUtils.i(LOG_TAG, "onEventMainThread  TimeDownEvent DOWN_STOP");
                stopTimeDown();
            } else if (event.getType() == 1) {
                FileLogUtils.i(LOG_TAG, "onEventMainThread  TimeDownEvent DOWN_START");
                startTimeDown();
            }
        }
    }

    public void onEventMainThread(WorkCombinationBean event) {
        if (event != null && event.isComposition()) {
            FileLogUtils.i(LOG_TAG, "onEventMainThread = " + event.getName() + ",seqId = " + event.getSeq_id());
            try {
                WorkQuestionBean workQuestionBean = mMainData.get(mCurrentIndex);
                // Applied only while the visible page has type -2. The event's first question and
                // first info supply the answer list. Then the commit time is cleared, the matching
                // composition's seq_id is updated, the struct is saved and the page is redrawn.
                if (workQuestionBean.getType() == -2) {
                    WorkInfoBean commitWorkInfoBean = ((WorkQuestionBean) event.getQuestion().get(0)).getInfo().get(0);
                    List<String> examList = commitWorkInfoBean.getExamAnswerList();
                    WorkInfoBean workInfoBean = workQuestionBean.getInfo().get(0);
                    workInfoBean.setExamAnswerList(examList);
                    workInfoBean.setCommitTime("");
                    for (WorkCombinationBean combinationBean : mHomeworkStructRes.getComposition()) {
                        if (StringUtils.equals2Str(combinationBean.getId(), event.getId())) {
                            combinationBean.setSeq_id(event.getSeq_id());
                            break;
                        }
                    }
                    EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    mExamMainAdapter.initCompositionView(mCurrentIndex, getCurrView(mCurrentIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from any child screen clears both jump flags before the timer restarts.
        isJumpCommitAct = false;
        isJumpComposition = false;
        FileLogUtils.i(LOG_TAG, "onResume");
        startTimeDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLogUtils.i(LOG_TAG, "onPause");
        // The timer runs only while the screen is in the foreground.
        stopTimeDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the open popup, so its window is not left attached to a destroyed activity.
        if (mDescriptionPop != null && mDescriptionPop.isShowing()) {
            mDescriptionPop.dismiss();
        }
    }

}
