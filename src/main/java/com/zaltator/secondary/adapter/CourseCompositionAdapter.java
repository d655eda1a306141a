/*
 * Lists a course's composition exercises as cards that show a title, prompt text, cover image,
 * lock icon, and either a score or a not-practiced marker. getView reuses cards through
 * CourseCompositionHolder kept in the view tag and passes each card to initShowView. initShowView
 * reads the item at that position and fills every view. Whether the item has a score decides which
 * of the two score areas is visible.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

public class CourseCompositionAdapter extends BaseAdapter {
    private Context mContext;
    private List<SetMockBean> mData;
    public CourseCompositionAdapter(Context mContext, List<SetMockBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseCompositionHolder holder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.layout_course_composition);
            holder = new CourseCompositionHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CourseCompositionHolder) convertView.getTag();
        }
        
        initShowView(position, holder);
        
        return convertView;
    }

    public void initShowView(int position, CourseCompositionHolder holder) {
        // With missing data or a position past the end, the card is left unchanged.
        if (null == mData || position >= mData.size()) {
            return;
        }
        SetMockBean setMockBean = mData.get(position);
        if (setMockBean.isLock()) {
            holder.mIvLock.setVisibility(View.VISIBLE);
        }else{
            //不上锁
            holder.mIvLock.setVisibility(View.GONE);
        }

        String mTitleStr = setMockBean.getName();
        // Carriage returns and line feeds are removed so a title written over several lines shows
        // as one line; for example, "My\r\nHome" becomes "MyHome". An empty title is set as it is.
        if (!StringUtils.strEmpty(mTitleStr)) {
            //非空的时候   替换所有的换行符
            mTitleStr = mTitleStr.replaceAll("\r", "").replaceAll("\n", "");
        }
        //设置作文题目
        holder.mTvTitle.setText(mTitleStr);
        //设置作文内容
        holder.mTvContent.setText(setMockBean.getInstruction());
        //设置作文图片
        holder.mIvComposition.setAvatarUrl(setMockBean.getCover(), R.mipmap.ic_composition_load_default);
        
        //设置作文分数
        if (setMockBean.isScore_hasScore()) {
            //直接去取成绩
            int currentScore = StringUtils.parseInt5(setMockBean.getScore_point());
            int totalScore = StringUtils.parseInt5(setMockBean.getScore_total_point());

            holder.mLayoutHasScore.setVisibility(View.VISIBLE);
            holder.mTvNoExcises.setVisibility(View.GONE);
            //设置进度条，设置颜色，设置分数
            holder.mRbvScoreProg.setProg(totalScore, currentScore);
            holder.mTvScore.setTextColor(ScoreUtils.getCompositionScoreColor(currentScore, totalScore));
            holder.mTvScore.setText(currentScore+"/"+totalScore+"分");
            
        }else{
            //作文未练习
            holder.mTvNoExcises.setVisibility(View.VISIBLE);
            holder.mLayoutHasScore.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Looks up each view of the card once, so a recycled card is rebound without calling
     * findViewById again.
     */
    public class CourseCompositionHolder{
        public TextView mTvTitle;//题目
        public TextView mTvContent;//题目内容
        public TextView mTvNoExcises;//未练习

        public RelativeLayout mLayoutHasScore;//已经练习
        public TextView mTvScore;//成绩
        public RatingbarView mRbvScoreProg;//进度条

        public CircleImageView mIvComposition; //封面图片，按地址加载
        public ImageView mIvLock;
        /**
         * Each id must exist in layout_course_composition, and each cast assumes the view type of
         * that id.
         */
        public CourseCompositionHolder(View rootView) {
            mTvTitle = (TextView) rootView.findViewById(R.id.tv_composition_title);
            mTvContent = (TextView) rootView.findViewById(R.id.tv_composition_content);
            mTvNoExcises = (TextView) rootView.findViewById(R.id.tv_composition_no_exciese);

            mLayoutHasScore = (RelativeLayout) rootView.findViewById(R.id.layout_composition_has_score);
            mTvScore = (TextView) rootView.findViewById(R.id.tv_composition_score);
            mRbvScoreProg = (RatingbarView) rootView.findViewById(R.id.rbv_score_prog);
            
            mIvComposition = (CircleImageView) rootView.findViewById(R.id.iv_composition);
            mIvLock = (ImageView) rootView.findViewById(R.id.iv_lock);
        }
    }
}
