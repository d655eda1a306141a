/*
 * Binds a list of WorkCombinationBean items into rows and shows one module heading over each run
 * of items from the same module. Each item is drawn either as a single card or as a two-part card
 * whose lower part shows a score or a completion percentage. getView creates or reuses a row and
 * its holder, then initView fills it from mData. Taps on a card's top area or score area go to the
 * listener set through setOnRwSyncItemListener. That field is read at tap time, so the listener
 * can be set after rows are bound.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

/**
 * 详情适配
 */
public class RwSyncDetailAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Held by reference and not copied; getCount treats null as an empty list.
     */
    private List<WorkCombinationBean> mData;
    /**
     * May stay null, in which case both tap handlers do nothing.
     */
    private OnRwSyncItemListener rwSyncItemListener;

    public RwSyncDetailAdapter(Context context, List<WorkCombinationBean> mData) {
        mContext = context;
        this.mData = mData;
    }

    @Override public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override public Object getItem(int position) {
        return mData.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * A reused row still shows its previous item, so initView sets every visibility, height and
     * text on both branches rather than only the ones that differ from the layout defaults.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        RwSyncDetailHolder holder;
        if(convertView == null){
            convertView = UIUtils.getView(R.layout.layout_rw_sync_detail);
            holder = new RwSyncDetailHolder(convertView);
        }else{
            holder = (RwSyncDetailHolder) convertView.getTag();
        }

        initView(position, holder);

        return convertView;
    }

    public class RwSyncDetailHolder{
        public TextView mTvModuleName;
        public View mVItemSpace;
        public RelativeLayout mLayoutTopContent;
        public TextView mTvCombinationName;
        public FrameLayout mLayoutBottomContent;
        public TextView mTvComplete;
        private LinearLayout mLayoutHasScore;
        public TextView mTvScore;
        public RatingbarView mRbProg;

        public RwSyncDetailHolder(View rootView) {
            mTvModuleName = (TextView) rootView.findViewById(R.id.tv_rw_module_name);

            mVItemSpace = (View) rootView.findViewById(R.id.v_rw_item_space);

            mLayoutTopContent = (RelativeLayout) rootView.findViewById(R.id.layout_rw_top_content);
            mTvCombinationName = (TextView) rootView.findViewById(R.id.tv_rw_combination_name);
            mLayoutBottomContent = (FrameLayout) rootView
                .findViewById(R.id.layout_rw_bottom_content);
            mTvComplete = (TextView) rootView.findViewById(R.id.tv_rw_complete);

            mLayoutHasScore = (LinearLayout) rootView.findViewById(R.id.layout_rw_has_score);
            mTvScore = (TextView) rootView.findViewById(R.id.tv_rw_score);
            mRbProg = (RatingbarView) rootView.findViewById(R.id.rbv_rw_prog);

            // Stored as the tag so that getView's reuse branch can recover this holder from
            // convertView.
            rootView.setTag(this);
        }
    }

    /**
     * Indices at or beyond mData's size leave the row untouched. The heading test compares only
     * with the previous item, so ids A, A, B show the heading on rows 0 and 2 and the spacer on
     * row 1. A module whose items are split by another module shows its name again.
     */
    public void initView(final int position, RwSyncDetailHolder holder) {
        if(position < mData.size()){
            final WorkCombinationBean combinationBean = mData.get(position);
            //同一模块只显示一次模块名称
            if(position > 0 && StringUtils.equals2Str(combinationBean.getModule_id(),
                mData.get(position - 1).getModule_id())){
                holder.mTvModuleName.setVisibility(View.GONE);
                holder.mVItemSpace.setVisibility(View.VISIBLE);
            }else{
                holder.mTvModuleName.setVisibility(View.VISIBLE);
                holder.mVItemSpace.setVisibility(View.GONE);
                holder.mTvModuleName.setText(combinationBean.getModule_name());
            }

            holder.mTvCombinationName.setText(combinationBean.getName());
            // A single 68dp card is used only when there is no score and completion is 0; any
            // score or nonzero completion gives a 58dp top plus a 44dp bottom part. Heights are
            // written into the existing layout params.
            if(!combinationBean.isHasScore() && combinationBean.getmComplete() == 0){
                holder.mLayoutTopContent.setBackgroundResource(R.mipmap.ic_rw_sync_single);
                holder.mLayoutTopContent.getLayoutParams().height = DisplayUtils.dp2Px(68);
                holder.mLayoutBottomContent.setVisibility(View.GONE);
            }else{
                holder.mLayoutTopContent.setBackgroundResource(R.mipmap.ic_rw_sync_double_top);
                holder.mLayoutTopContent.getLayoutParams().height = DisplayUtils.dp2Px(58);
                holder.mLayoutBottomContent.setVisibility(View.VISIBLE);
                holder.mLayoutBottomContent.setBackgroundResource(R.mipmap.ic_rw_sync_double_bottom);
                holder.mLayoutBottomContent.getLayoutParams().height = DisplayUtils.dp2Px(44);
                if(combinationBean.isHasScore()){
                    holder.mTvComplete.setVisibility(View.GONE);
                    holder.mLayoutHasScore.setVisibility(View.VISIBLE);
                    // The rate stays 0 when the total is 0 or below, which avoids dividing by
                    // zero. For example, 45 of 60 points gives 0.75, which picks the score text
                    // colour.
                    float rate = 0.0f;
                    float totalPoint = (float)combinationBean.getTotal_point();
                    float mCurPoint = (float)combinationBean.getmCurPoint();
                    if(totalPoint > 0){
                        rate = mCurPoint / totalPoint;
                    }
                    holder.mTvScore.setTextColor(StringUtils.getColorByScoreRate(rate));
                    // Both points go through removeLastZero with 2 and are joined as
                    // current分/total分. The rating bar gets the same total and current values.
                    String show = StringUtils.removeLastZero(mCurPoint, 2) + "分/"
                        + StringUtils.removeLastZero(totalPoint, 2) + "分";
                    holder.mTvScore.setText(show);
                    holder.mRbProg.setProg(totalPoint, mCurPoint);
                }else{
                    holder.mTvComplete.setVisibility(View.VISIBLE);
                    holder.mLayoutHasScore.setVisibility(View.GONE);
                    // Shows 已完成 followed by the raw getmComplete value and a percent sign.
                    String show = "已完成" + combinationBean.getmComplete() + "%";
                    holder.mTvComplete.setText(show);
                }
            }

            // A new listener is attached on every bind so that a recycled row's tap uses the bean
            // captured for its current position.
            holder.mLayoutTopContent.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String data) {
                    if(rwSyncItemListener != null && combinationBean != null){
                        rwSyncItemListener.goExam(combinationBean);
                    }
                }
            });

            // Attached even when the score area is hidden, so it fires only for scored items that
            // show it.
            holder.mLayoutHasScore.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String data) {
                    if(rwSyncItemListener != null && combinationBean != null){
                        rwSyncItemListener.goAnswer(combinationBean);
                    }
                }
            });
        }
    }

    public void setOnRwSyncItemListener(OnRwSyncItemListener rwSyncItemListener) {
        this.rwSyncItemListener = rwSyncItemListener;
    }

    /**
     * goExam is called for taps on a card's top area and goAnswer for taps on its score area, each
     * with that row's bean.
     */
    public interface OnRwSyncItemListener{
        void goExam(WorkCombinationBean bean);

        void goAnswer(WorkCombinationBean bean);
    }
}
