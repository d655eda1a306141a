/*
 * Binds grouped practice sets to grid cards: each row is a list of SetMockBean aggregated into one
 * card titled with the first bean's unit name. getView reuses recycled views and their holders,
 * then calls initView. initView takes the lock state from the first bean. It averages completion
 * and average points over every bean in the group to pick one of three status panels and the
 * colour band.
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

public class CourseSyncAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * One inner list per card; an inner list may be empty, and initView stops early for it after
	 * sizing the card.
	 */
	private List<List<SetMockBean>> mData;
	
	private int card_height = 0;
	
	public CourseSyncAdapter(Context context, List<List<SetMockBean>> data) {
		super();
		this.mContext = context;
		this.mData = data;
		
		card_height = EtsUtils.getCardHeight();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole inner list for the row, not a single bean.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseSyncHolder holder;
		
		if (convertView == null) {
			convertView = UIUtils.getViewByLayoutId(R.layout.item_course_grid);
			holder = new CourseSyncHolder(convertView);
		} else {
			// Recycled views must carry a CourseSyncHolder tag for this cast.
			holder = (CourseSyncHolder) convertView.getTag();
		}
		
		initView(holder, position);
		
		return convertView;
	}
		
	public void initView(CourseSyncHolder holder, int position) {

		// Without data, or past the end of the outer list, the view keeps its earlier binding.
		if (mData == null || position >= mData.size()) {
			return;
		}
		
		holder.mLayoutRootView.getLayoutParams().height = card_height;
		// The default background is reset on each bind, so a previous grade colour on a recycled
		// card is replaced.
		holder.mLayoutRootView.setBackgroundResource(EtsUtils.getCourseCardBg(position));

		List<SetMockBean> mList = mData.get(position);
		
		int size = mList.size();
		
        // An empty group returns here, after sizing and background, leaving the lock, title and
        // status views as the recycled view last had them.
        if (size == 0) {
        	return;
        }
        
        //上锁
        if (mList.get(0).isLock()) {
			holder.mIvLock.setVisibility(View.VISIBLE);
		} else {
			holder.mIvLock.setVisibility(View.GONE);
		}
		
        //单元名称
        holder.mTvTitle.setText(mList.get(0).getUnit_name());
          
        // Only beans with the score flag add to the sums, but every bean counts in the divisors
        // below, so unscored beans pull both averages down.
        float mTotalScoreRate = 0;
        int mTotalSubjectRate = 0;
        int mAvgComplete = 0;
        int mAvgScoreRate = 0;
        // Always equal to size; the completion sum is divided by size and the point sum by
        // practiceSize.
        int practiceSize = mList.size();
        boolean hasScore = false;
        
        for (SetMockBean setMockBean : mList) {
            if (setMockBean.isScore_hasScore()) {
                hasScore = true;
                mTotalScoreRate += setMockBean.getScore_avg_point();
                mTotalSubjectRate += setMockBean.getScore_complete();
            }
        }
        
        // If no bean has a score, both averages stay 0 and the card falls to the not-practised
        // state.
        if (hasScore) {
        	// The completion sum is an int, so this is integer division, while the point sum is a
        	// float; for example, completions 100 and 100 plus one unscored bean give 200 / 3 = 66
        	// before parseInt5, and avg points 90 and 70 give 160f / 3, about 53.33.
        	mAvgComplete = StringUtils.parseInt5(
					(mTotalSubjectRate / size));
        	mAvgScoreRate = StringUtils.parseInt5(
					(mTotalScoreRate / practiceSize));
        }
        
        // 大于等于100为已完成
        if (mAvgComplete >= 100) {   
            // At full average completion the card shows the averaged score as a whole number
            // followed by 分, without removeLastZero.
            holder.mLayoutHasScore.setVisibility(View.VISIBLE);
            holder.mTvComplete.setVisibility(View.GONE);
            holder.mTvNoPratice.setVisibility(View.GONE);
            
            holder.mRbvProg.setProg(100, mAvgScoreRate);
            holder.mTvScore.setText(mAvgScoreRate + "分");
            
            // Bands: below 60 is bad, 60 to 79 is normal and 80 or more is better.
            if (mAvgScoreRate < 60) {
				holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_bad_bg);
			} else if (mAvgScoreRate < 80) {
				holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_normal_bg);
			} else {
				holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_better_bg);		
			}
        } else if (mAvgComplete > 0) {  // 已学习
            // Partial average completion shows the percent, for example 已完成 66%.
            holder.mTvComplete.setVisibility(View.VISIBLE);
            holder.mLayoutHasScore.setVisibility(View.GONE);
            holder.mTvNoPratice.setVisibility(View.GONE);
            holder.mTvComplete.setText("已完成 " + mAvgComplete + "%");
        } else { // 未学习
            // Zero average completion, including a group with no scored beans, shows only the
            // not-practised view.
            holder.mTvNoPratice.setVisibility(View.VISIBLE);
            holder.mLayoutHasScore.setVisibility(View.GONE);
            holder.mTvComplete.setVisibility(View.GONE);
        }
    }
	
	/**
	 * holder
	 */
	public class CourseSyncHolder extends CourseGridHolder {
		/**
		 * Adds nothing to CourseGridHolder; getView casts recycled tags to this type.
		 */
		public CourseSyncHolder(View rootView) {
			super(rootView);
		}
	}
}
