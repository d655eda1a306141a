/*
 * Binds a list of SetMockBean items, one per row, to item_course_grid cards. It judges each item
 * only by the bean's own score flag, completion and point fields, with no last-attempt record.
 * getView reuses a recycled view's holder when possible. initView then sets the card height, the
 * default background, the lock icon and the title, and shows one of three status panels.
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

/**
 * 出系统 教材Adapter
 */
public class CourseRwSyncAdapter extends BaseAdapter {

	private Context mContext;
	private List<SetMockBean> mData;
	
	/**
	 * Read once from EtsUtils in the constructor and applied to every bound card.
	 */
	private int card_height = 0;
	
	public CourseRwSyncAdapter(Context context, List<SetMockBean> mData) {
		super();
		this.mContext = context;
		this.mData = mData;
		
		card_height = EtsUtils.getCardHeight();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so an id follows the position rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CourseRwHolder holder;
		
		if (convertView == null) {
			convertView = UIUtils.getViewByLayoutId(R.layout.item_course_grid);
			holder = new CourseRwHolder(convertView);
		} else {
			// The tag of a recycled view must be a CourseRwHolder for this cast to succeed.
			holder = (CourseRwHolder) convertView.getTag();
		}
		 
		
		initView(holder, position);
		
		return convertView;
	}
		
	/***
	 * 出系统同步Tab 初始化
	 * @param holder
	 * @param position
	 */
	public void initView(CourseRwHolder holder, int position) {
		
		// Without data, or past the end of the list, the view is left as last bound.
		if (mData == null || position >= mData.size()) {
			return;
		}
		
		holder.mLayoutRootView.getLayoutParams().height = card_height;
		// Resetting the background here clears a grade colour left from an earlier binding of a
		// recycled card.
		holder.mLayoutRootView.setBackgroundResource(EtsUtils.getCourseCardBg(position));
	
		SetMockBean setMockBean = mData.get(position);
		
		//上锁
		if (setMockBean.isLock()) {
			holder.mIvLock.setVisibility(View.VISIBLE);
		} else {
			holder.mIvLock.setVisibility(View.GONE);
		}
		
		holder.mTvTitle.setText(setMockBean.getName());
		
		if (setMockBean.isScore_hasScore() 
			&& setMockBean.getScore_complete() >= 100
			&& setMockBean.getScore_point() >= 0) { // 已完成
			//已完成
			holder.mLayoutHasScore.setVisibility(View.VISIBLE);
			// The completed state needs the score flag, completion of at least 100 and a
			// non-negative point; for example, complete 100 with point -1 falls through to the
			// next branch and shows 已完成 100%.
			holder.mTvComplete.setVisibility(View.GONE);
			holder.mTvNoPratice.setVisibility(View.GONE);
			
			// avg_point drives the progress bar and the colour band, while the text shows the
			// point value, not the average.
			int score = setMockBean.getScore_avg_point();
			String scoreStr = StringUtils.removeLastZero(
					setMockBean.getScore_point(), 2) 
					+ "分";
			holder.mRbvProg.setProg(100, score);
			holder.mTvScore.setText(scoreStr);
			
			// Below 60 is bad, 60 to 79 is normal and 80 or more is better; for example, 80 picks
			// card_better_bg.
			if (score < 60) {
				holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_bad_bg);
			} else if (score < 80) {
				holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_normal_bg);
			} else {
				holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_better_bg);
			}
 
		} else if (setMockBean.isScore_hasScore() && setMockBean.getScore_complete() > 0) {
			//已学习
			holder.mTvComplete.setVisibility(View.VISIBLE);
			// All three status views are set, because a recycled card may show another panel.
			holder.mLayoutHasScore.setVisibility(View.GONE);
			holder.mTvNoPratice.setVisibility(View.GONE);
			holder.mTvComplete.setText("已完成 " + setMockBean.getScore_complete() + "%");
    	} else {
    		//未练习
			holder.mTvNoPratice.setVisibility(View.VISIBLE);
			// No score flag, or zero progress, leaves only the not-practised view visible.
			holder.mLayoutHasScore.setVisibility(View.GONE);
			holder.mTvComplete.setVisibility(View.GONE);
		}

	}
	
	/**
	 * holder
	 */
	public class CourseRwHolder extends CourseGridHolder {
		/**
		 * Adds nothing to CourseGridHolder; the recycled-tag cast in getView expects this type.
		 */
		public CourseRwHolder(View rootView) {
			super(rootView);
		}
	}
}
