/*
 * Builds one pager page per WorkQuestionBean. Type -2 becomes a composition page: native views
 * show the write prompt or the user's text, and a web view loads composition_text.html. Every
 * other type loads rw-index-2.html with the question data. Type 7 with a non-empty info list also
 * shows a draggable sub-panel, which holds a nested ViewPager driven by RwExamSpAdapter. State for
 * each page lives in view tags: R.id.iv_move holds the sub-panel height in pixels and R.id.vp_item
 * holds the last reported sub-page index. The host uses initSubView and hideSubView to restore or
 * hide the panel, and every user event is forwarded to GetRwOperatorListener.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.DragRelativeView;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.webview.ReadWriteWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RwExamMpAdapter extends PagerAdapter {
    private Context               mContext;
    private List<WorkQuestionBean> mData;
    private ReadWriteWebView.GetRwOperatorListener mRwOperatorListener;

    public RwExamMpAdapter(Context context , List<WorkQuestionBean> data){
        this.mContext            = context;
        this.mData               = data;
    }

    @Override
    public int getCount() {
        // A null question list gives an empty pager.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are discarded when removed. Returning to a page rebuilds its views, tags and web
        // view content.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(mContext , R.layout.item_readwrite_exam_content , null);
        container.addView(view);
        // Tags the page root with its index under the layout id, alongside the iv_move and vp_item
        // tags added later.
        view.setTag(R.layout.item_readwrite_exam_content, position);
        initShowView(view, position);
        return view;
    }

    public void initShowView(View view , final int position){
        // Out-of-range positions leave the page blank.
        if(mData != null && position < mData.size()){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            final WorkQuestionBean workQuestionBean = mData.get(position);
            final int type = workQuestionBean.getType();
            List<WorkInfoBean> info = workQuestionBean.getInfo();
            // Type -2 is treated as a composition page, and no sub-panel or nested pager is set up
            // for it.
            if(type == -2) {
                // Sets the visibility of the native composition views and an initial div height
                // before the HTML loads.
                initCompositionView(position, view);
                File answerFile = new File(EtsUtils.getCommonFilePathStr(), "composition_text.html");
                if (answerFile.exists()) {
                    examHolder.mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            String descriptionStr = "";
                            boolean isHasUserAnswer = false;
                            try {
                                // If the info list is empty or missing, the exception is
                                // swallowed, which leaves an empty description and no user answer.
                                descriptionStr = StringUtils.replaceCompositionSpecCharacter(workQuestionBean.getInfo().get(0).getAnswer());
                                if(!StringUtils.strEmpty(workQuestionBean.getInfo().get(0).getExamAnswer())){
                                    isHasUserAnswer = true;
                                }
                            } catch (Exception e) {
                            }
                            examHolder.mWebView.setCompositionTextBg();
                            examHolder.mWebView.setCompositonText(descriptionStr);
                            // Uses 203dp when a user answer exists and 50dp otherwise, the same
                            // heights initCompositionView applies, so the div height set there is
                            // set again after the page finishes loading.
                            if(isHasUserAnswer){
                                examHolder.mWebView.setDivHeight(DisplayUtils.dp2Px(203f), UIUtils.getDensity());
                            }else {
                                examHolder.mWebView.setDivHeight(DisplayUtils.dp2Px(50f), UIUtils.getDensity());
                            }
                        }
                    });
                    examHolder.mWebView.setmRwOperatorListener(mRwOperatorListener);
                    examHolder.mWebView.setmPosition(position);
                    examHolder.mWebView.loadHtmlFile(answerFile);
                }
            }else {
                boolean isItemVisiable = false;
                // The sub-panel appears only for type 7 questions that have at least one info
                // entry.
                if(info.size() > 0 && type == 7){
                    isItemVisiable = true;
                }
                if(!isItemVisiable){
                    examHolder.mLayoutItem.setVisibility(View.GONE);
                    examHolder.mLayoutMoveView.setVisibility(View.GONE);
                }else {
                    examHolder.mLayoutItem.setVisibility(View.VISIBLE);
                    examHolder.mLayoutMoveView.setVisibility(View.VISIBLE);
                    // Initial layout: the item panel is 300dp tall, pinned to the bottom, and the
                    // 30dp drag bar gets a bottom margin of 270dp. The bar therefore covers the
                    // 270dp to 300dp band, which is the panel's top edge.
                    setItemLayoutParams(DisplayUtils.dp2Px(300f), examHolder);
                    setMoveLayoutParams(DisplayUtils.dp2Px(270f), examHolder);
                    isItemVisiable = true;
                }
                // A final copy so onPageFinished can read whether the sub-panel was shown.
                final boolean isSubVisiable = isItemVisiable;
                // Runs even when the panel is hidden, so the nested pager already has its adapter
                // if initSubView later shows it.
                initSubData(position, view);
                // Records the initial panel height in pixels, which initSubView reads back to
                // restore the layout.
                view.setTag(R.id.iv_move, DisplayUtils.dp2Px(300f));
                // The drag view reports the bar's bottom offset. The panel height becomes that
                // offset plus the 30dp bar, so a bottom of 400px at density 2 gives 400 + 60 =
                // 460px.
                examHolder.mLayoutMoveView.setOnDragViewPositionListener(new DragRelativeView.OnDragViewPositionListener() {
                    @Override
                    public void positionVertical(final int bottom) {
                        // Posted to the item layout's queue, so the resize runs later rather than
                        // inside the drag callback.
                        examHolder.mLayoutItem.post(new Runnable() {
                            @Override
                            public void run() {
                                int realHeight = bottom + DisplayUtils.dp2Px(30f);
                                setItemLayoutParams(realHeight, examHolder);
                                // Saves the dragged height so a later initSubView restores the
                                // size the user left.
                                view.setTag(R.id.iv_move, realHeight);
                                if (mRwOperatorListener != null) {
                                    // Reports the outer page index and the new height in pixels,
                                    // so the host can keep the size.
                                    mRwOperatorListener.onMoveViewBottom(position, realHeight);
                                }
                            }
                        });
                    }
                });
                // Non-composition pages all share this HTML file. If it is missing, the web view
                // stays empty, but the sub-panel is still set up.
                File answerFile = new File(EtsUtils.getCommonFilePathStr() , "rw-index-2.html");
                if(answerFile.exists()) {
                  examHolder.mWebView.setWebViewClient(new WebViewClient(){
                      @Override
                      public void onPageFinished(WebView view, String url) {
                          super.onPageFinished(view, url);
                          String quetionStr = RwUtils.getQuestionJsonStr(workQuestionBean);
                          String infoStr = RwUtils.getRwQuestionFirstInfoJsonStr(workQuestionBean);
                          // The stored start index is zero-based and is passed one-based, so 0
                          // becomes 1. initSubData applies the same offset to the nested pages.
                          int startIndex = workQuestionBean.getCurStartIndex() + 1;
                          String ansStr = RwUtils.getRwExamMainPanelAnswerJsonStr(workQuestionBean);
                          examHolder.mWebView.setDxQuestion(quetionStr , infoStr , startIndex , ansStr);
                          // With the sub-panel visible, the div is given the same 300dp as the
                          // panel's initial height.
                          if(isSubVisiable){
                              examHolder.mWebView.setDivHeight(DisplayUtils.dp2Px(300f) , UIUtils.getDensity());
                          }
                      }
                  });
                  // Here the web view receives its own page index. Nested sub-page web views
                  // receive this outer index through RwExamSpAdapter.setmPosition.
                  examHolder.mWebView.setmRwOperatorListener(mRwOperatorListener);
                  examHolder.mWebView.setmPosition(position);
                  examHolder.mWebView.loadHtmlFile(answerFile);
                }
            }
        }
    }

    public void initCompositionView(final int position , View view){
        // Requires a valid position and a non-null view, and does nothing otherwise.
        if(mData != null && position < mData.size() && view != null){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            final WorkQuestionBean workQuestionBean = mData.get(position);
            // Hides the sub-panel and its drag bar and shows the composition frame instead.
            examHolder.mLayoutItem.setVisibility(View.GONE);
            examHolder.mLayoutMoveView.setVisibility(View.GONE);
            examHolder.mLayoutComposition.setVisibility(View.VISIBLE);
            String userAns = "";
            try{
                // The user's text is taken from the first info entry. A missing entry leaves an
                // empty string, which takes the write-prompt branch.
                userAns = workQuestionBean.getInfo().get(0).getExamAnswer();
            }catch (Exception e){
            }
            // With no answer, only the write prompt is shown, with a 50dp div. With an answer, the
            // text block is shown with a 203dp div. The detail layout is hidden in both cases.
            if(StringUtils.strEmpty(userAns)){
                examHolder.mTvCompositionWrite.setVisibility(View.VISIBLE);
                examHolder.mLayoutCompositionContent.setVisibility(View.GONE);
                examHolder.mLayoutCompositionDetail.setVisibility(View.GONE);
                examHolder.mWebView.setDivHeight(DisplayUtils.dp2Px(50f) , UIUtils.getDensity());
                examHolder.mTvCompositionWrite.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        if(mRwOperatorListener != null){
                            // The listener field is read at click time, so a listener set after
                            // the page was built still receives the event.
                            mRwOperatorListener.onCompositionWrite(position);
                        }
                    }
                });
            }else {
                examHolder.mTvCompositionWrite.setVisibility(View.GONE);
                examHolder.mLayoutCompositionContent.setVisibility(View.VISIBLE);
                examHolder.mLayoutCompositionDetail.setVisibility(View.GONE);
                examHolder.mTvCompositionContent.setText(userAns);
                examHolder.mWebView.setDivHeight(DisplayUtils.dp2Px(203f) , UIUtils.getDensity());
                examHolder.mBtnContinueEdit.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        if(mRwOperatorListener != null){
                            mRwOperatorListener.onCompositionContinue(position);
                        }
                    }
                });
                // On the last question the button reads as complete, and on any other question it
                // moves to the next subject.
                if(position == mData.size() - 1){
                    examHolder.mBtnNextPage.setText(mContext.getString(R.string.str_compelete));
                }else {
                    examHolder.mBtnNextPage.setText(mContext.getString(R.string.str_next_subject));
                }
                examHolder.mBtnNextPage.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        if(mRwOperatorListener != null){
                            // The last-page test is repeated at click time against the list's
                            // current size, so the action matches the size when clicked, not when
                            // the page was built.
                            if(position == mData.size() - 1){
                                mRwOperatorListener.onCompositionComplete();
                            }else {
                                mRwOperatorListener.onScrollNextPage();
                            }
                        }
                    }
                });

            }
        }
    }


    /**
     * 子面板的数据显示
     * @param position
     * @param view
     */
    public void initSubData(final int position , final View view){
        // Builds a fresh nested adapter each time the page is set up. Its items are copied into
        // mSubData, which both the adapter and the page-change listener read.
        if(mData != null && position < mData.size()){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            WorkQuestionBean workQuestionBean = mData.get(position);
            final List<WorkInfoBean> mSubData = new ArrayList<>();
            mSubData.addAll(RwUtils.getRwExamSpData(workQuestionBean));
            RwExamSpAdapter mExamSubAdapter = new RwExamSpAdapter(mContext , mSubData);
            mExamSubAdapter.setmQuestionJsonStr(RwUtils.getQuestionJsonStr(workQuestionBean));
            // The outer page index is passed down, so every sub-page web view reports the outer
            // page rather than its own index.
            mExamSubAdapter.setmPosition(position);
            mExamSubAdapter.setmStartIndex(workQuestionBean.getCurStartIndex() + 1);
            mExamSubAdapter.setmRwOperatorListener(mRwOperatorListener);
            // Seeded with 0 to match the new pager's first page, so the first selection of page 0
            // does not trigger onSubPanelSelect.
            view.setTag(R.id.vp_item, 0);
            examHolder.mVpItem.setAdapter(mExamSubAdapter);
            examHolder.mVpItem.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int  subPosition) {
                    // Notifies the host only when the selected index differs from the stored tag.
                    // Exceptions, for example from a missing tag, are swallowed and the selection
                    // is ignored.
                    if (mRwOperatorListener != null && subPosition < mSubData.size()) {
                        try{
                        int oldPosition = (int) view.getTag(R.id.vp_item);
                        if (oldPosition != subPosition){
                            view.setTag(R.id.vp_item, subPosition);
                            // The host receives the item's order value, not its index in the
                            // nested pager.
                            mRwOperatorListener.onSubPanelSelect(mSubData.get(subPosition).getOrder());
                        }}catch (Exception e){

                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * 显示子面板，使布局高度恢复到之前高度，并且当前Item正确显示
     * @param view
     * @param currentItem
     * @param isHasData
     */
    public void initSubView(View view , int currentItem , boolean isHasData){
        // The page must have gone through the non-composition path of initShowView, because the
        // iv_move tag read below is set only there and in the drag callback.
        if(view != null){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            if(isHasData) {
                // With -1 stored, the next selection of any sub-page differs from the tag and is
                // reported. Storing currentItem instead makes a selection of that same index
                // silent.
                view.setTag(R.id.vp_item, -1);
            }else {
                view.setTag(R.id.vp_item, currentItem);
            }
            int bottom = (int)view.getTag(R.id.iv_move);
            examHolder.mVpItem.setCurrentItem(currentItem);
            setItemLayoutParams(bottom, examHolder);
            // Keeps the bar on the panel's top edge: a 600px panel at density 2 gets a bar margin
            // of 600 - 60 = 540px.
            setMoveLayoutParams(bottom - DisplayUtils.dp2Px(30f), examHolder);
            // Visibility is changed only when isHasData is true, and otherwise left as it was.
            if(isHasData) {
                examHolder.mLayoutItem.setVisibility(View.VISIBLE);
                examHolder.mLayoutMoveView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏子面板
     * @param view
     */
    public void hideSubView(View view){
        // Only hides the views. Heights and tags stay, so initSubView can later restore the same
        // size.
        if(view != null){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            examHolder.mLayoutItem.setVisibility(View.GONE);
            examHolder.mLayoutMoveView.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the item panel sits in a FrameLayout. It is full width, pinned to the bottom and
     * given the passed height in pixels.
     */
    public void setItemLayoutParams(int bottom, ReadWriteExamHolder examHolder){
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) examHolder.mLayoutItem.getLayoutParams();
        p1.width        = FrameLayout.LayoutParams.MATCH_PARENT;
        p1.height       = bottom;
        p1.gravity      = Gravity.BOTTOM;
        p1.bottomMargin = 0;
        examHolder.mLayoutItem.setLayoutParams(p1);
    }

    /**
     * The drag bar is always 30dp tall. The passed value becomes its bottom margin, so it sets how
     * far up from the bottom the bar sits.
     */
    public void setMoveLayoutParams(int bottom, ReadWriteExamHolder examHolder){
        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) examHolder.mLayoutMoveView.getLayoutParams();
        p2.width     = FrameLayout.LayoutParams.MATCH_PARENT;
        p2.height    = DisplayUtils.dp2Px(30f);
        p2.gravity   = Gravity.BOTTOM;
        p2.bottomMargin = bottom;
        examHolder.mLayoutMoveView.setLayoutParams(p2);
    }

    /**
     * The listener is copied into web views and nested adapters when pages are created. The
     * anonymous callbacks in this class read the field when each event happens.
     */
    public void setmRwOperatorListener(ReadWriteWebView.GetRwOperatorListener mRwOperatorListener){
        this.mRwOperatorListener = mRwOperatorListener;
    }

    /**
     * Every construction repeats each findViewById and calls setParentView again on the same drag
     * view, so holders are cheap to discard but not free to build.
     */
    public class ReadWriteExamHolder{
        private ReadWriteWebView mWebView;
        private FrameLayout mLayoutDrag;
        private FrameLayout mLayoutItem;
        private DragRelativeView mLayoutMoveView;
        private ViewPager mVpItem;
        private ImageView mIvMove;
        private FrameLayout mLayoutComposition;
        private TextView mTvCompositionWrite;
        private LinearLayout mLayoutCompositionContent;
        private TextView mTvCompositionContent;
        private Button mBtnContinueEdit;
        private Button mBtnNextPage;
        private RelativeLayout mLayoutCompositionDetail;
        private RatingbarView mRbvProg;
        private TextView mTvCompositionScore;

        public ReadWriteExamHolder(View mRootView){
            mWebView        = (ReadWriteWebView)    mRootView.findViewById(R.id.web_question);
            mLayoutDrag     = (FrameLayout)         mRootView.findViewById(R.id.layout_drag_frame);
            mLayoutItem     = (FrameLayout)         mRootView.findViewById(R.id.layout_item);
            mLayoutMoveView = (DragRelativeView)    mRootView.findViewById(R.id.layout_relative_move);
            mVpItem         = (ViewPager)           mRootView.findViewById(R.id.vp_item);
            mIvMove         = (ImageView)           mRootView.findViewById(R.id.iv_move);
            // Links the draggable bar to the drag frame before any drag callback is registered.
            mLayoutMoveView.setParentView(mLayoutDrag);


            mLayoutComposition        = (FrameLayout)       mRootView.findViewById(R.id.layout_composition);
            mTvCompositionWrite       = (TextView)          mRootView.findViewById(R.id.tv_composition_write);
            mLayoutCompositionContent = (LinearLayout)      mRootView.findViewById(R.id.layout_composition_content);
            mTvCompositionContent     = (TextView)          mRootView.findViewById(R.id.tv_composition_content);
            mBtnContinueEdit          = (Button)            mRootView.findViewById(R.id.btn_continue_edit);
            mBtnNextPage              = (Button)            mRootView.findViewById(R.id.btn_next_page);
            mLayoutCompositionDetail  = (RelativeLayout)    mRootView.findViewById(R.id.layout_composition_detail);
            mRbvProg                  = (RatingbarView)     mRootView.findViewById(R.id.rbv_score_prog);
            mTvCompositionScore       = (TextView)          mRootView.findViewById(R.id.tv_history_score);
        }
    }
}
