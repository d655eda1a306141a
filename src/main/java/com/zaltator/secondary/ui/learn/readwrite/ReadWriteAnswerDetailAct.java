/*
 * Shows a read/write homework's answers in a ViewPager, one page per question, built from a
 * homework structure passed in the intent. onCreate reads the intent and quits when the structure
 * is missing or has no combinations; otherwise it builds the views, flattens the structure into
 * mMainData and opens the page matching the passed combination and question ids.
 * selectCurrentPosition is the central path: it moves the pager, refreshes the header (combination
 * name and an "n/total" counter) and asks the adapter to show or hide the sub-question panel. Web
 * view callbacks, delivered through one cached listener, re-enter that path, scroll inputs into
 * view or open a composition score screen. mCurrentIndex is the state they all share.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.RwAnswerMpAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.RwShowBean;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.ui.learn.composition.CompositionScoreDetailAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.popwindow.DescriptionPop;
import com.zaltator.secondary.widget.webview.ReadWriteWebView;

import java.util.ArrayList;
import java.util.List;

public class ReadWriteAnswerDetailAct extends BaseActivity {

    private ImageView mIvDescription;
    private RelativeLayout mLayoutDescription;
    private TextView mTvPartName;
    private TextView mTvPartNum;

    private ViewPager mVpMain;
    private RwAnswerMpAdapter mAnswerMainAdapter;

    private DescriptionPop mDescriptionPop;
    private HomeworkStructRes mHomeworkStructRes;
    private List<WorkQuestionBean> mMainData;
    private String mCombinationId;
    private String mQuestionId;
    private String mOrderId;
    /**
     * Index into mMainData of the page on screen; page swipes and selectCurrentPosition write it,
     * and the web callbacks read it to ignore events from other pages.
     */
    private int mCurrentIndex;

    /**
     * Only passed on to RwUtils.parseStruct2List together with the structure.
     */
    private String mRwSyncCombinationId;

    /**
     * Built once on first use so the adapter and every later caller share the same instance.
     */
    private ReadWriteWebView.GetRwOperatorListener mRwOperatorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the alternate input-method focus flag, which inverts how this window relates to the
        // soft keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.act_readwrite_answer_detail);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // initIntent must run first so the structure is loaded; returning here keeps initView and
        // initData from running on an activity that is finishing.
        if (null == mHomeworkStructRes || mHomeworkStructRes.isCombinationEmpty()) {
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        // The extra keys must match the sender's; absent ids come back null and are compared as
        // they are in initData's matching loop.
        mHomeworkStructRes = (HomeworkStructRes) intent.getSerializableExtra("key_readwrite_struct_bean");
        mCombinationId = intent.getStringExtra("readwrite_combination_id");
        mQuestionId = intent.getStringExtra("readwrite_question_id");
        mOrderId = intent.getStringExtra("readwrite_order_id");
        mRwSyncCombinationId = intent.getStringExtra("key_rw_sync_combination_id");
    }

    public void initView() {
        // The top bar image fields are used right after, so they must be set up by this call
        // first.
        initTopBarView("", "单元练习", "");
        mIvTopBarLeft.setImageResource(R.mipmap.ic_top_close_black);
        mIvTopBarRight.setImageResource(R.mipmap.ic_top_menu);
        mIvTopBarRight.setVisibility(View.VISIBLE);


        mIvDescription = (ImageView) findViewById(R.id.iv_description);
        mLayoutDescription = (RelativeLayout) findViewById(R.id.layout_description);
        mTvPartName = (TextView) findViewById(R.id.tv_partname);
        mTvPartNum = (TextView) findViewById(R.id.tv_partnum);
        mVpMain = (ViewPager) findViewById(R.id.vp_main);

        mLayoutDescription.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentTag) {
                mLayoutDescription.setEnabled(false);
                showDescriptionPop();
                mLayoutDescription.setEnabled(true);
            }
        });

        mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentTag) {
                finish();
            }
        });

        mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem inside selectCurrentPosition also fires this callback, so the
                // check skips a second selection for the same index; a swipe passes an empty
                // order.
                if (position != mCurrentIndex) {
                    mCurrentIndex = position;
                    selectCurrentPosition(mCurrentIndex, "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mMainData = new ArrayList<>();
        // The adapter is given this same list, so filling it later in initData and notifying is
        // enough to populate the pager.
        mAnswerMainAdapter = new RwAnswerMpAdapter(this, mMainData);
        mVpMain.setAdapter(mAnswerMainAdapter);
    }


    public void initData() {
        if (mHomeworkStructRes != null && !mHomeworkStructRes.isCombinationEmpty()) {
            List<WorkQuestionBean> mTempData = RwUtils.parseStruct2List(mHomeworkStructRes, mRwSyncCombinationId);
            mMainData.addAll(mTempData);

            // Set before the data change is announced so the pages built afterwards can report to
            // the listener.
            mAnswerMainAdapter.setmRwOperatorListener(getRwOperatorListener());
            mAnswerMainAdapter.notifyDataSetChanged();

            mCurrentIndex = 0;

            // Picks the first question whose combination id and question id both match the intent;
            // with no match the index stays 0 and the first page opens.
            for (int i = 0; i < mMainData.size(); i++) {
                WorkQuestionBean questionBean = mMainData.get(i);
                if (StringUtils.equals2Str(mCombinationId, questionBean.getCombinationId())
                        && StringUtils.equals2Str(mQuestionId, questionBean.getId())) {
                    mCurrentIndex = i;
                    break;
                }
            }

            // Posting defers the selection until after the pager has handled the data change, so
            // getCurrView can find the page views.
            mVpMain.post(new Runnable() {
                @Override
                public void run() {
                    // Only this first selection uses the order id from the intent; later ones use
                    // the order reported by a callback or an empty string.
                    selectCurrentPosition(mCurrentIndex, mOrderId);
                }
            });

        } else {
            finish();
        }
    }

    public void selectCurrentPosition(int mainIndex, String order) {
        // An index past the end is ignored, leaving the pager and header as they were.
        if (null == mMainData || mainIndex >= mMainData.size()) {
            return;
        }
        mCurrentIndex = mainIndex;
        mVpMain.setCurrentItem(mainIndex);

        setHeadTitle(mainIndex, order);

        WorkQuestionBean workQuestionBean = mMainData.get(mainIndex);
        int type = workQuestionBean.getType();

        // Types that RwUtils rejects get only the page move and the header update, with no
        // sub-panel handling.
        if (RwUtils.isValidType(false, type)) {
            RwShowBean rwShowBean = RwUtils.getRwAnswerShowBean(workQuestionBean, order);

            if (rwShowBean == null) {
                // Without a show bean, only type 10 hides its sub view; other types keep whatever
                // panel they had.
                if (type == 10) {
                    mAnswerMainAdapter.hideSubView(getCurrView(mainIndex));
                }
                return;
            }

            FileLogUtils.i(LOG_TAG, "selectMainSubPosition " + rwShowBean.toString());

            // The last argument to initSubView is true only for type 10.
            if (type == 10) {
                mAnswerMainAdapter.initSubView(getCurrView(mainIndex), rwShowBean.getSubIndex(), true);
            } else {
                mAnswerMainAdapter.initSubView(getCurrView(mainIndex), rwShowBean.getSubIndex(), false);
            }
        }
    }

    private ReadWriteWebView.GetRwOperatorListener getRwOperatorListener() {
        if (mRwOperatorListener == null) {
            mRwOperatorListener = new ReadWriteWebView.GetRwOperatorListener() {
                @Override
                public void getWebAnswer(int position, String answer, boolean allFinish) {

                }

                @Override
                public void blankFocus(final int position, final String order) {
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses mCurrentIndex rather than the callback's position, so a focus
                            // report always reselects the page on screen with the reported order.
                            selectCurrentPosition(mCurrentIndex, order);
                        }
                    });
                }

                @Override
                public void scrollTop(String order, final float input_offset_top, float input_height, float scroll_height, float document_height, final int position, final float dip) {
                    try {
                        // Reports from pages other than the one shown are dropped; only question
                        // types 5 to 11 are handled below.
                        if (position != mCurrentIndex) {
                            return;
                        }
                        WorkQuestionBean workQuestionBean = mMainData.get(position);
                        int questionType = workQuestionBean.getType();
                        if (questionType >= 5 && questionType <= 11) {
                            View currView = getCurrView(position);
                            ReadWriteWebView webView = (ReadWriteWebView) currView.findViewById(R.id.web_question);
                            // The offset is read from a tag on the page view; if the tag or the
                            // web view is missing the cast or call throws and the catch below
                            // drops the scroll.
                            int webViewOffset = (Integer) currView.getTag(R.id.iv_move);
                            // Example: a pager 1000 px tall with an offset of 300 gives a visible
                            // web height of 700.
                            int wvHeight = mVpMain.getBottom() - mVpMain.getTop() - webViewOffset;//屏幕显示的网页高度
                            if (webViewOffset > 0) {
                                webView.setDivHeight(webViewOffset, dip);
                            }
                            // The input lies above the visible area; with scroll_height 400 and
                            // input_offset_top -50 the page scrolls to 350, putting the input at
                            // the top.
                            if (input_offset_top < 0) {
                                float scrollTop = scroll_height + input_offset_top;
                                webView.scrollTop(scrollTop, dip);
                            } else if (input_offset_top > wvHeight) {
                                //输入框在屏幕显示的下方
                                float scrollTop = scroll_height + input_offset_top + input_height - wvHeight + DisplayUtils.dp2Px(5);
                                webView.scrollTop(scrollTop, dip);
                            } else if (input_offset_top + input_height > wvHeight) {
                                //输入框高度显示不全
                                float scrollTop = scroll_height + input_offset_top + 2 * input_height - wvHeight + DisplayUtils.dp2Px(5);
                                webView.scrollTop(scrollTop, dip);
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
                            // Updates the header counter for the chosen sub-question and moves
                            // input focus in the current page's web view to the entry with that
                            // order.
                            setHeadTitle(mCurrentIndex, order);
                            ReadWriteWebView webView = getWebView(mCurrentIndex);
                            if (webView != null) {
                                webView.setRwFocusForIndex(order);
                            }
                        }
                    });
                }

                @Override
                public void onMoveViewBottom(int position, int bottom) {
                    // Bottom changes from pages not on screen are ignored.
                    if (position == mCurrentIndex) {
                        setDivBottom(position, bottom, UIUtils.getDensity());
                    }
                }

                @Override
                public void onCompositionDetail(int position) {
                    jumpCompositionDetail(position);
                }
            };
        }
        return mRwOperatorListener;
    }

    public void jumpCompositionDetail(int position) {
        // A null combination means the position has no composition to show, so nothing opens.
        WorkCombinationBean combinationBean = RwUtils.getRwCompositionCombination(mHomeworkStructRes, mMainData, position);
        if (combinationBean == null) {
            return;
        }
        Intent intent = new Intent(ReadWriteAnswerDetailAct.this, CompositionScoreDetailAct.class);
        intent.putExtra("key_rw_combination_bean", combinationBean);
        startActivity(intent);
    }

    public void setHeadTitle(int mCurrent, String order) {
        if (mMainData != null && mCurrent < mMainData.size()) {
            WorkQuestionBean questionBean = mMainData.get(mCurrent);

            // The description bar is shown only when the question has combination content, which
            // also changes the width budget further down.
            if (StringUtils.strEmpty(questionBean.getCombinationContent())) {
                mLayoutDescription.setVisibility(View.GONE);
            } else {
                mLayoutDescription.setVisibility(View.VISIBLE);
            }

            // The counter starts at the question's start index; with an order, it adds how many
            // leaf entries (sub-questions, or infos without sub-questions) come before the
            // matching one. Example: start index 3, first info with two sub-questions, second info
            // with none matching the order, so i is 2, current becomes 5 and the header reads
            // "6/total". With no match the start index is kept.
            int current = questionBean.getCurStartIndex();

            if (!StringUtils.strEmpty(order)) {

                int i = 0;
                findIndex:
                for (WorkInfoBean infoBean : questionBean.getInfo()) {
                    List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
                    if (sub_question_info.size() > 0) {
                        for (WorkInfoBean subInfoBean : sub_question_info) {
                            if (TextUtils.equals(order, subInfoBean.getOrder())) {
                                current += i;
                                break findIndex;
                            }
                            i += 1;
                        }
                    } else {
                        if (TextUtils.equals(order, infoBean.getOrder())) {
                            current += i;
                            // This break sits directly in the outer loop, so like the labeled
                            // break it ends the whole search.
                            break;
                        }
                        i += 1;
                    }
                }
            }

            String currentStr = (current + 1) + "";
            SpannableStringBuilder spanner = new SpannableStringBuilder(currentStr + "/" + questionBean.getStructInfoSize());

            if (!StringUtils.strEmpty(current)) {
                // The green colour covers only the current number, not the "/total" part.
                spanner.setSpan(new ForegroundColorSpan(0xFF43CB75), 0, currentStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//字体颜色
            }

            String combinationName = questionBean.getCombinationName();
            try {
                if (StringUtils.strEmpty(combinationName)) {
                    combinationName = "";
                }

                // The name's width is capped at the smaller of its measured text width and the
                // screen width minus 48 dp of margins (84 dp when the description icon shows)
                // minus the counter's width. Example: a 1080 px screen at density 3 with a 60 px
                // counter leaves 1080 - 144 - 60 = 876 px.
                int mNumWidth = (int) mTvPartNum.getPaint().measureText(currentStr + "/" + questionBean.getStructInfoSize());
                int mCombinationWidth = (int) mTvPartName.getPaint().measureText(combinationName);
                int width;
                if (StringUtils.strEmpty(questionBean.getCombinationContent())) {
                    width = DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(16 + 16 + 16) - mNumWidth;
                } else {
                    width = DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(16 + 16 + 16 + 36) - mNumWidth;
                }

                ViewGroup.LayoutParams layoutParams = mTvPartName.getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).width = Math.min(width, mCombinationWidth);
                mTvPartName.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTvPartName.setText(combinationName);
            mTvPartNum.setText(spanner);
        }
    }

    /**
     * Finds the pager child whose tag under the item layout id equals the position; with no match
     * it returns the last child checked, or null when the pager has no children.
     */
    public View getCurrView(int position) {
        View tempView = null;
        int childCount = mVpMain.getChildCount();
        for (int i = 0; i < childCount; i++) {
            tempView = mVpMain.getChildAt(i);
            if (tempView == null) {
                continue;
            }
            Object objTag = tempView.getTag(R.layout.item_readwrite_exam_content);
            int tag = (int) objTag;
            if (position == tag) {
                return tempView;
            }
        }
        return tempView;
    }

    public ReadWriteWebView getWebView(int position) {
        View view = getCurrView(position);
        return view != null ? (ReadWriteWebView) view.findViewById(R.id.web_question) : null;
    }

    /**
     * Runs on the UI thread and does nothing when no web view is found for the position.
     */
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
     * The popup is created once and reused; it shows the current question's combination content
     * and gets the icon's x position in the window so it can line up with it.
     */
    public void showDescriptionPop() {
        if (null == mMainData || mCurrentIndex >= mMainData.size()) {
            return;
        }
        if (null == mDescriptionPop) {
            mDescriptionPop = new DescriptionPop(this);
        }
        String content = mMainData.get(mCurrentIndex).getCombinationContent();
        int loaction[] = new int[2];
        mIvDescription.getLocationInWindow(loaction);

        mDescriptionPop.setDescriptionContent(content);
        mDescriptionPop.setDescriptionIconX(loaction[0]);
        mDescriptionPop.showAsDropDown(mIvDescription, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing popup is dismissed so it does not outlive the activity's window.
        if (mDescriptionPop != null && mDescriptionPop.isShowing()) {
            mDescriptionPop.dismiss();
        }
    }
}
