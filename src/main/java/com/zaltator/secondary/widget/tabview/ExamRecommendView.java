/*
 * Shows a row of exam-type cards inside a horizontal scroller and reports which card the user
 * taps. Each call to setColumnData stores the list (null becomes empty) and rebuilds everything
 * through init. init recomputes card sizes from the display width, replaces the single row
 * container and adds one card per entry through addCardView. Card width, background and icon come
 * from the entry count and each entry's id, and a tap goes to the listener set through
 * setmRecommendListener. With no entries the view measures itself as zero by zero.
 */
package com.zaltator.secondary.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.resource.SetColumnRes;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamRecommendView extends HorizontalScrollView{
    private static final String TAG = "ExamRecommendView";
    private Context mContext;
    private List<SetColumnRes.FirstColumnBean> mColumnData;
    /**
     * Entry count from which cards switch to the narrow one-third width; backgrounds switch to
     * their other variant only above this count.
     */
    private static final int MAX_CARD = 3;
    private int mCardWidthMax;
    private int mCardWidthMin;
    private ExamRecommendListener mRecommendListener;
    private int mViewHeight;

    public ExamRecommendView(Context context) {
        this(context,null);
    }

    public ExamRecommendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ExamRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * The list is kept by reference. Its entries are logged as [id,name] pairs before init
     * rebuilds the cards from them.
     */
    public void setColumnData(List<SetColumnRes.FirstColumnBean> mColumnData) {
        this.mColumnData = mColumnData;
        if (mColumnData == null){
            this.mColumnData = new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder("");
        if (this.mColumnData != null){
            for (SetColumnRes.FirstColumnBean b : this.mColumnData ){
                sb.append("[").append(b.getId()).append(",")
                        .append(b.getName()).append("]").append(",");
            }
        }
        FileLogUtils.i(TAG,"setColumnData " + sb.toString());
        init();
    }

    public void setmRecommendListener(ExamRecommendListener mRecommendListener) {
        this.mRecommendListener = mRecommendListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Collapses the view when there are no entries, so an empty row takes no space in its
        // parent.
        if (mColumnData == null || mColumnData.size() == 0){
            setMeasuredDimension(0,0);
        }

    }

    private void init(){
        // A scroll view holds only one direct child, so the old row container must be removed
        // before a new one is added.
        removeAllViews();
        // Worked example at 1080px wide with dp2Px(1) equal to 3: max width is (1080-75)/2 = 502
        // and height is 502*264/525 = 252, which keeps the 175:88 card ratio. Min width is
        // (1080-90)/3 = 330, so three narrow cards plus 10dp padding on each side and two 5dp gaps
        // fill 30+990+30+30 = 1080.
        mCardWidthMax = (DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(25)) / 2;
        mViewHeight = (mCardWidthMax * DisplayUtils.dp2Px(88)) / DisplayUtils.dp2Px(175);
        mCardWidthMin = (DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(30)) / 3;
        if (mColumnData == null){
            mColumnData = new ArrayList<>();
        }
        requestLayout();
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        setOverScrollMode(OVER_SCROLL_NEVER); //关闭越界滑动效果

        LinearLayout containLayout = new LinearLayout(mContext);
        containLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(containLayout);
        // Layout params exist only after addView, which is why the container is added before its
        // params are read and changed.
        LayoutParams lp = (LayoutParams) containLayout.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = mViewHeight;
        lp.gravity = Gravity.CENTER_VERTICAL;
        containLayout.setGravity(Gravity.CENTER_VERTICAL);
        containLayout.setLayoutParams(lp);
        containLayout.setPadding(DisplayUtils.dp2Px(10),0,DisplayUtils.dp2Px(10),0);

        // curSize is the entry's index and totalSize the entry count; addCardView uses both to
        // choose width and margins.
        int curSize = 0;
        int totalSize = mColumnData.size();
        for (SetColumnRes.FirstColumnBean bean : mColumnData){
            addCardView(bean,containLayout,curSize,totalSize);
            curSize++;
        }
    }

    private void addCardView(final SetColumnRes.FirstColumnBean columnBean,
                             LinearLayout containLayout, int curSize, int totalSize) {
        LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        containLayout.addView(mLayout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        // Two or fewer entries get the wide half-screen width, and three or more get the narrow
        // one-third width.
        lp.width = totalSize >= MAX_CARD ? mCardWidthMin : mCardWidthMax;
        lp.height = mViewHeight;
        lp.gravity = Gravity.CENTER_VERTICAL;
        // A single card is centred: with the example sizes its left margin is (1080-502-60)/2 =
        // 259, leaving 30+259 on the left and 289 on the right. The first of several cards gets no
        // margin, and each later card gets a 5dp gap.
        if (totalSize == 1){
            int padding = (DisplayUtils.getDisplayWidth() - mCardWidthMax - DisplayUtils.dp2Px(20)) / 2;
            lp.setMargins(padding,0,0,0);
        }else if (curSize == 0){
        }else {
            lp.setMargins(DisplayUtils.dp2Px(5),0,0,0);
        }
        mLayout.setLayoutParams(lp);
        mLayout.setBackground(ContextCompat.getDrawable(mContext,getDrawBg(columnBean.getId(),totalSize)));
        ImageView mIv = new ImageView(mContext);
        mIv.setImageResource(getDrawIcon(columnBean.getId()));
        mLayout.addView(mIv);
        LinearLayout.LayoutParams mIvLp = (LinearLayout.LayoutParams) mIv.getLayoutParams();
        mIvLp.width = DisplayUtils.dp2Px(24);
        mIvLp.height = DisplayUtils.dp2Px(24);
        mIvLp.setMargins(0,0,0,DisplayUtils.dp2Px(8));
        mIv.setLayoutParams(mIvLp);
        TextView mTv = new TextView(mContext);
        mTv.setText(columnBean.getName());
        mTv.setTextColor(Color.WHITE);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        mTv.getPaint().setFakeBoldText(true); //粗体
        mLayout.addView(mTv);
        LinearLayout.LayoutParams mTvLp = (LinearLayout.LayoutParams) mTv.getLayoutParams();
        mTvLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mTvLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mTv.setLayoutParams(mTvLp);
        // Taps made before a listener is set are dropped, and the entry captured here is the one
        // reported.
        mLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String traceTag) {
                if (mRecommendListener != null && columnBean != null){
                    FileLogUtils.i(TAG,"setColumnData onClick  [" + columnBean.getId() + "," + columnBean.getName() + "]" );
                    mRecommendListener.onItemClick(columnBean);
                }
            }
        });
    }

    /**
     * Practice-exam ids get the listen icon, hear-simulation ids get the hear icon, and every
     * other id gets the write icon.
     */
    private int getDrawIcon(String id) {
        return StringUtils.isParcticeExam(id)? R.mipmap.ic_tab_exam_listen_icon :
                (StringUtils.isHearSimulation(id) ? R.mipmap.ic_tab_exam_hear_icon : R.mipmap.ic_tab_exam_write_icon);
    }

    /**
     * Uses the same id test as getDrawIcon. The 3 background variants are used only when there are
     * more than MAX_CARD entries, otherwise the 2 variants.
     */
    private int getDrawBg(String id,int size) {
        return StringUtils.isParcticeExam(id)? (size > MAX_CARD ? R.mipmap.ic_tab_exam_listen3_bg : R.mipmap.ic_tab_exam_listen2_bg) :
                (StringUtils.isHearSimulation(id) ? (size > MAX_CARD ? R.mipmap.ic_tab_exam_hear3_bg : R.mipmap.ic_tab_exam_hear2_bg)
                        : (size > MAX_CARD ? R.mipmap.ic_tab_exam_write3_bg : R.mipmap.ic_tab_exam_write2_bg));
    }

    /**
     * Receives the entry behind the tapped card.
     */
    public interface  ExamRecommendListener{
        void onItemClick(SetColumnRes.FirstColumnBean columnBean);
    }
}
