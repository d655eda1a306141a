/*
 * Shows course units as grid cards, and each card is built from the list of practice items in one
 * unit. initView sets a shared card height and a default background, then takes the lock state and
 * the unit name from the first item. It then averages completion and score over all the unit's
 * items. The average completion picks one of three states: a scored card recolored by score band,
 * a partial-completion text, or a not-practiced text.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.CourseGridHolder;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class CourseBookRepeatAdapter extends BaseAdapter{
    
    private Context mContext;
    private List<List<SetMockBean>> mData;
    /**
     * Read once from EtsUtils in the constructor and applied to every card so the grid rows line
     * up.
     */
    private int card_height=0;
    
    public CourseBookRepeatAdapter(Context mContext, List<List<SetMockBean>> mData) {
        this.mContext = mContext;
        this.mData = mData;
        card_height = EtsUtils.getCardHeight();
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
        CourseBookRepeatHolder holder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_course_grid);
            holder = new CourseBookRepeatHolder(convertView);
        }else{
            holder = (CourseBookRepeatHolder) convertView.getTag();
        }
        initView(holder, position);
        return convertView;
    }

    public void initView(CourseBookRepeatHolder holder, int position) {
        // With no data or an out-of-range position, the recycled card is left as it was last
        // bound.
        if (null == mData || position >= mData.size()) {
            return;
        }

        //设置统一高度
        holder.mLayoutRootView.getLayoutParams().height = card_height;
        
        //设置卡片背景图
        holder.mLayoutRootView.setBackgroundResource(EtsUtils.getCourseCardBg(position));
        List<SetMockBean> mList = mData.get(position);
        int size = mList.size();
        // An empty unit returns after the height and background are set. Its lock, title and score
        // views keep whatever the recycled card last showed.
        if (size == 0) {
            return;
        }
        // The first item's lock flag and unit name stand for the whole unit.
        if (mList.get(0).isLock()) {
            holder.mIvLock.setVisibility(View.VISIBLE);
        }else{
            //不上锁
            holder.mIvLock.setVisibility(View.GONE);
        }
        
        //设置课程名称
        holder.mTvTitle.setText(mList.get(0).getUnit_name());

        float mTotalScoreRate = 0;
        int mTotalSubjectRate = 0;
        int mAvgComplete = 0;
        int mAvgScoreRate = 0;
        // Same value as size, so both averages divide by every item in the unit, scored or not.
        int practiceSize = mList.size();
        boolean hasScore = false;
        for (SetMockBean setMockBean : mList) {
            if (setMockBean.isScore_hasScore()) {
                //设置成已经练习
                hasScore = true;
                mTotalScoreRate += setMockBean.getScore_avg_point();
                mTotalSubjectRate += setMockBean.getScore_complete();
            }
        }
        // Example: a unit has three items, and two of them are scored with completion 100 each.
        // The completion sum of 200 divided by 3 gives 66 by integer division, so the card shows
        // "已完成 66%" and no score.
        if (hasScore) {
            mAvgComplete = StringUtils.parseInt5(mTotalSubjectRate/size);
            mAvgScoreRate = StringUtils.parseInt5(mTotalScoreRate/practiceSize);
        }

        // Only a full average completion shows the score, and the bar's maximum here is fixed at
        // 100.
        if (mAvgComplete >= 100) {
            //完成度达到100  已经练习了  则显示非未练习以及未继续练习
            holder.mLayoutHasScore.setVisibility(View.VISIBLE);
            holder.mTvComplete.setVisibility(View.GONE);
            holder.mTvNoPratice.setVisibility(View.GONE);
            //设置完成度
            holder.mRbvProg.setProg(100, mAvgScoreRate);
            holder.mTvScore.setText(mAvgScoreRate+"分");
            // 这里需要根据分数去设置底色
            if (mAvgScoreRate < 60) {
                //小于60
                holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_bad_bg);
            }else if(mAvgScoreRate < 80){
                holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_normal_bg);
            }else{
                //不小于80
                holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_better_bg);
            }
            
        }else if(mAvgComplete > 0){
            //完成度大于0  但是没有达到100  设置已完成，但是没有分数显示
            holder.mTvComplete.setVisibility(View.VISIBLE);
            holder.mLayoutHasScore.setVisibility(View.GONE);
            holder.mTvNoPratice.setVisibility(View.GONE);
            holder.mTvComplete.setText("已完成 "+mAvgComplete+"%");
        }else{
            //没有完成度  显示未练习
            holder.mTvNoPratice.setVisibility(View.VISIBLE);
            holder.mLayoutHasScore.setVisibility(View.GONE);
            holder.mTvComplete.setVisibility(View.GONE);
        }

    }

    public class CourseBookRepeatHolder extends CourseGridHolder{
        public CourseBookRepeatHolder(View rootView) {
            super(rootView);
        }
    }
}
