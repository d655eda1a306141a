/*
 * Shows read/write questions in a ViewPager with one page per question. Each page holds a
 * ReadWriteWebView that loads a local HTML file and, once the page has finished loading, is filled
 * with that question's data. Composition pages (type -2) show a score summary and the written
 * text. Other types may get a bottom sub-question pager whose height the user changes by dragging
 * a 30dp handle bar. Page state is kept in view tags: the position, the panel height under
 * R.id.iv_move and the selected sub page under R.id.vp_item. initSubView and hideSubView later
 * read or change these tags on a page view the caller passes in. Events go to one
 * GetRwOperatorListener. The web views and sub adapters are handed that listener while a page is
 * built, so it should be set before pages are created.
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

/**
 * 读写答题页ViewPager
 */

public class RwAnswerMpAdapter extends PagerAdapter {
    private Context mContext;
    private List<WorkQuestionBean> mData;
    private ReadWriteWebView.GetRwOperatorListener mRwOperatorListener;

    public RwAnswerMpAdapter(Context context,List<WorkQuestionBean> list){
        this.mContext = context;
        this.mData = list;
    }

    @Override
    public int getCount() {
        return mData==null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so removing it is all the cleanup a page needs.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_readwrite_exam_content,null);
        container.addView(view);
        // The position is stored on the page view, keyed by the layout id, so callers holding only
        // the view can tell which question it shows.
        view.setTag(R.layout.item_readwrite_exam_content,position);
        initShowView(view,position);
        return view;
    }

    public void initShowView(View view,int position){
        if(mData==null||position>=mData.size()){
            return;
        }
        final ReadWriteExamHolder holder = new ReadWriteExamHolder(view);
        final WorkQuestionBean workQuestionBean = mData.get(position);
        // The type chooses the page layout: -2 is a composition; every other value gets the
        // question web page and possibly the sub panel.
        final int type = workQuestionBean.getType();
        List<WorkInfoBean> workInfoBeans = workQuestionBean.getInfo();
        if(type==-2){
            //作文
            initCompositionView(position,view);
            //加载html
            File questionPath = new File(EtsUtils.getCommonFilePathStr(), "composition_text.html");
            // If the HTML file is absent, the web view stays unloaded, but the composition score
            // summary above is still shown.
            if(questionPath.exists()) {
                holder.mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        String description = "";
                        // A missing first info entry or answer leaves the description empty
                        // instead of failing the page.
                        try {
                            description = StringUtils.replaceCompositionSpecCharacter(workQuestionBean.getInfo().get(0).getAnswer());
                        }catch (Exception e){

                        }
                        // Background, text and the 50dp div height are applied inside
                        // onPageFinished, so they act on the loaded document.
                        holder.mWebView.setCompositionTextBg();
                        holder.mWebView.setCompositonText(description);
                        holder.mWebView.setDivHeight(DisplayUtils.dp2Px(50.0f), UIUtils.getDensity());
                    }
                });
                holder.mWebView.setmRwOperatorListener(mRwOperatorListener);
                holder.mWebView.setmPosition(position);
                holder.mWebView.loadHtmlFile(questionPath);
            }
        }else{
            boolean isSubVisiable = false;
            // In effect, the sub panel is shown only when there is at least one info entry and the
            // type is 5, 6, 7, 8 or 11. For example, type 3 or type 9 hides it.
            if(workInfoBeans.size()>0 && type>=1 && type<=11 && type>=5 && type!=9 && type!=10){
                isSubVisiable = true;
            }
            if(!isSubVisiable){
                holder.mLayoutItem.setVisibility(View.GONE);
                holder.mLayoutMoveView.setVisibility(View.GONE);
            }else{
                // Initial layout: the panel is 300dp tall at the bottom, and the 30dp handle bar
                // has a 270dp bottom margin, so the bar sits exactly on the panel's top edge.
                holder.mLayoutItem.setVisibility(View.VISIBLE);
                holder.mLayoutMoveView.setVisibility(View.VISIBLE);
                //设置初始高度
                setItemLayoutParams(DisplayUtils.dp2Px(300.0f),holder);
                setMoveLayoutParams(DisplayUtils.dp2Px(270.0f),holder);
                isSubVisiable = true;
            }
            //加载滑动数据
            initSubData(position,view);
            //赋值，移动的高度
            view.setTag(R.id.iv_move,DisplayUtils.dp2Px(300.0f));
            // The 300dp height tag set just above is stored even when the panel is hidden, so a
            // later initSubView restores 300dp until a drag changes it.
            final boolean finalIsSubVisiable = isSubVisiable;

            holder.mLayoutMoveView.setOnDragViewPositionListener(new DragRelativeView.OnDragViewPositionListener() {
                // Called by the drag view with a bottom value. The panel height is derived from
                // it, so the panel follows the bar.
                @Override
                public void positionVertical(final int bottom) {
                    // Posted to the UI queue so the layout change runs after the drag callback
                    // returns, not inside it.
                    holder.mLayoutItem.post(new Runnable() {
                        @Override
                        public void run() {
                            // The panel height is bottom plus the bar's 30dp. For example, where
                            // 30dp is 90px, a bottom of 500px gives a 590px panel.
                            int paramHeight = bottom + DisplayUtils.dp2Px(30.0f);
                            setItemLayoutParams(paramHeight,holder);
                            // The dragged height is kept in the tag so initSubView can restore it
                            // later, and it is reported to the listener with this page's position.
                            view.setTag(R.id.iv_move,paramHeight);
                            if(mRwOperatorListener!=null){
                                mRwOperatorListener.onMoveViewBottom(position,paramHeight);
                            }
                        }
                    });
                }
            });

            File questionPath = new File(EtsUtils.getCommonFilePathStr(), "rw-index-2.html");
            if(questionPath.exists()) {
                holder.mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Type 10 (task reading) gets its own setup and answer JSON. All other
                        // types send question, first-info and main-panel answer JSON. Both pass a
                        // 1-based start number; for example, a start index of 4 becomes 5.
                        if (type != 10) {
                            //其他题目
                            String questionJsonStr = RwUtils.getQuestionJsonStr(workQuestionBean);
                            String infoJsonStr = RwUtils.getRwQuestionFirstInfoJsonStr(workQuestionBean);
                            int currentStart = workQuestionBean.getCurStartIndex() + 1;
                            String ansJsonStr = RwUtils.getRwExamMainPanelAnswerJsonStr(workQuestionBean);
                            holder.mWebView.setDxAnswer(questionJsonStr, infoJsonStr, currentStart, ansJsonStr, true);
                        } else {
                            //任务型阅读
                            String questionJsonStr = RwUtils.getQuestionJsonStr(workQuestionBean);
                            int currentStart = workQuestionBean.getCurStartIndex() + 1;
                            String ansJsonStr = RwUtils.getRwAnsMpTaskReadJsonStr(workQuestionBean);
                            holder.mWebView.setTaskReadAnswer(questionJsonStr, currentStart, ansJsonStr, true, "", 0);
                        }
                        //设置默认高度
                        if (finalIsSubVisiable) {
                            // Only pages with the sub panel set the 300dp div height, which
                            // matches the panel's initial height.
                            holder.mWebView.setDivHeight(DisplayUtils.dp2Px(300.0f), UIUtils.getDensity());
                        }
                    }
                });
                holder.mWebView.setmRwOperatorListener(mRwOperatorListener);
                holder.mWebView.setmPosition(position);
                holder.mWebView.loadHtmlFile(questionPath);
            }
        }
    }

    /**
     * 作文
     * @param position
     * @param view
     */
    public void initCompositionView(final int position,View view){
        if(mData==null||position>=mData.size()){
            return;
        }
        ReadWriteExamHolder holder = new ReadWriteExamHolder(view);
        WorkQuestionBean workQuestionBean = mData.get(position);
        // For compositions, the sub panel and handle are hidden, and only the detail summary
        // inside the composition area is shown.
        holder.mLayoutItem.setVisibility(View.GONE);
        holder.mLayoutMoveView.setVisibility(View.GONE);
        holder.mLayoutComposition.setVisibility(View.VISIBLE);
        holder.mTvCompositionWrite.setVisibility(View.GONE);
        holder.mLayoutCompositionContent.setVisibility(View.GONE);
        holder.mLayoutCompositionDetail.setVisibility(View.VISIBLE);
        float count = workQuestionBean.getCombinationTotalPoint();
        float score = 0;
        try {
            // A missing info entry leaves the score at 0 instead of failing.
            score = workQuestionBean.getInfo().get(0).getCurPoint();
        }catch (Exception e){

        }
        // A negative point value is shown as 0 on both the rating bar and the text; for example,
        // -1 out of 40 shows as 0 out of 40.
        if(score<0){
            score = 0.0f;
        }
        holder.mRbvProg.setProg(count,score);
        String temp = StringUtils.removeLastZero(score,2) +"分/"+
                StringUtils.removeLastZero(count,2)+"分";
        holder.mTvCompositionScore.setText(temp);
        holder.mWebView.setDivHeight(DisplayUtils.dp2Px(50.0f), UIUtils.getDensity());
        // A tap on the summary reports only the page position; the listener decides what to open.
        holder.mLayoutCompositionDetail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if(mRwOperatorListener!=null){
                    mRwOperatorListener.onCompositionDetail(position);
                }
            }
        });
    }

    /**
     * 初始化滑动的子题数据
     * @param position
     * @param view
     */
    public void initSubData(int position,View view){
        if(mData==null||position>=mData.size()){
            return;
        }
        ReadWriteExamHolder holder = new ReadWriteExamHolder(view);
        WorkQuestionBean workQuestionBean = mData.get(position);
        List<WorkInfoBean> mSubData = new ArrayList<>();
        // Sub pages come from RwUtils.getRwAnswerSpData and are copied into a new list. The
        // page-change listener below keeps a reference to that same list.
        mSubData.addAll(RwUtils.getRwAnswerSpData(workQuestionBean));
        RwAnswerSpAdapter mAnswerSpAdapter = new RwAnswerSpAdapter(mContext, mSubData);
        mAnswerSpAdapter.setmQuestionJsonStr(RwUtils.getQuestionJsonStr(workQuestionBean));
        mAnswerSpAdapter.setmPosition(position);
        // Sub-page numbering is 1-based from the question's start index, the same as on the main
        // page.
        mAnswerSpAdapter.setmStartIndex(workQuestionBean.getCurStartIndex() + 1);
        mAnswerSpAdapter.setmRwOperatorListener(mRwOperatorListener);
        // The tag starts at 0 to match the ViewPager's first page, so the initial page is never
        // reported as a change.
        view.setTag(R.id.vp_item,0);
        holder.mVpItem.setAdapter(mAnswerSpAdapter);
        final List<WorkInfoBean> finalMSubData = mSubData;
        holder.mVpItem.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Without a listener there is no one to notify. The size check keeps get() inside
                // the copied list.
                if(mRwOperatorListener==null||position>=finalMSubData.size()){
                    return;
                }
                try {
                    // Only real changes are reported: the tag holds the last known sub page, and a
                    // selection equal to it is ignored. A -1 stored by initSubView makes the next
                    // selection count as a change. The entry's order is sent, not its index. Any
                    // exception here is dropped, so paging continues.
                    int currentPosition = (int) view.getTag(R.id.vp_item);
                    if (currentPosition != position) {
                        view.setTag(R.id.vp_item, position);
                        mRwOperatorListener.onSubPanelSelect(finalMSubData.get(position).getOrder());
                    }
                }catch(Exception e){

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置滑动
     * @param pos
     */
    public void initSubView(View view,int pos,boolean isShowAnim){
        if(view==null){
            return;
        }
        ReadWriteExamHolder holder = new ReadWriteExamHolder(view);
        // With isShowAnim the tag becomes -1, so if setCurrentItem below moves the pager, the
        // listener is notified. Otherwise the tag already equals pos, and the move is not reported
        // back.
        if(isShowAnim) {
            view.setTag(R.id.vp_item, -1);
        }else{
            view.setTag(R.id.vp_item, pos);
        }
        // Requires that initShowView has stored a height under R.id.iv_move on this view. The bar
        // margin is that height minus 30dp, so the bar again sits on the panel's top edge; for
        // example, a 300dp panel gives a 270dp margin.
        int moveHeight = (int) view.getTag(R.id.iv_move);
        //设置当前滑动位置
        holder.mVpItem.setCurrentItem(pos);
        //设置默认高度
        setItemLayoutParams(moveHeight,holder);
        //设置滑动位置
        setMoveLayoutParams(moveHeight - DisplayUtils.dp2Px(30.0f),holder);
        // Panels are made visible only in the animated case; otherwise their visibility is left as
        // it was.
        if(isShowAnim){
            holder.mLayoutItem.setVisibility(View.VISIBLE);
            holder.mLayoutMoveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏题目的滑动部分
     * @param view
     */
    public void hideSubView(View view){
        if(view==null){
            return;
        }
        ReadWriteExamHolder holder = new ReadWriteExamHolder(view);
        // Only visibility changes. The stored height and sub-page tags remain for a later
        // initSubView.
        holder.mLayoutItem.setVisibility(View.GONE);
        holder.mLayoutMoveView.setVisibility(View.GONE);
    }

    /**
     * A new holder is built on every call for a page view, so it caches nothing between calls and
     * looks up all views each time.
     */
    public class ReadWriteExamHolder{
        private ReadWriteWebView mWebView;
        private FrameLayout mLayoutDrag;
        private FrameLayout mLayoutItem;
        private DragRelativeView mLayoutMoveView;
        private ViewPager mVpItem;
        private ImageView mIvMove;

        //作文部分
        private FrameLayout mLayoutComposition;
        private TextView mTvCompositionWrite;
        private LinearLayout mLayoutCompositionContent;
        private TextView mTvCompositionContent;
        private RelativeLayout mLayoutCompositionDetail;
        private RatingbarView mRbvProg;
        private TextView mTvCompositionScore;

        public ReadWriteExamHolder(View itemView) {
            mWebView = (ReadWriteWebView) itemView.findViewById(R.id.web_question);
            mLayoutDrag = (FrameLayout) itemView.findViewById(R.id.layout_drag_frame);
            mLayoutItem = (FrameLayout) itemView.findViewById(R.id.layout_item);
            mLayoutMoveView = (DragRelativeView) itemView.findViewById(R.id.layout_relative_move);
            mVpItem = (ViewPager) itemView.findViewById(R.id.vp_item);
            mIvMove = (ImageView) itemView.findViewById(R.id.iv_move);
            // Each holder creation gives the drag view its parent frame again.
            mLayoutMoveView.setParentView(mLayoutDrag);
            //作文部分
            mLayoutComposition = (FrameLayout) itemView.findViewById(R.id.layout_composition);
            mTvCompositionWrite = (TextView) itemView.findViewById(R.id.tv_composition_write);
            mLayoutCompositionContent = (LinearLayout) itemView.findViewById(R.id.layout_composition_content);
            mTvCompositionContent = (TextView) itemView.findViewById(R.id.tv_composition_content);
            mLayoutCompositionDetail = (RelativeLayout) itemView.findViewById(R.id.layout_composition_detail);
            mRbvProg = (RatingbarView) itemView.findViewById(R.id.rbv_score_prog);
            mTvCompositionScore = (TextView) itemView.findViewById(R.id.tv_history_score);
        }
    }

    public void setItemLayoutParams(int paramHeight,ReadWriteExamHolder holder){
        // Assumes the panel's parent is a FrameLayout. The panel is pinned to the bottom at full
        // width with the given height in pixels and no margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mLayoutItem.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = paramHeight;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = 0;
        holder.mLayoutItem.setLayoutParams(layoutParams);
    }

    public void setMoveLayoutParams(int paramHeight,ReadWriteExamHolder holder){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mLayoutMoveView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The bar height is fixed at 30dp. The argument becomes its bottom margin, which lifts the
        // bar to the panel's top edge.
        layoutParams.height = DisplayUtils.dp2Px(30.0f);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = paramHeight;
        holder.mLayoutMoveView.setLayoutParams(layoutParams);
    }

    public void setmRwOperatorListener(ReadWriteWebView.GetRwOperatorListener listener){
        this.mRwOperatorListener = listener;
    }

}
