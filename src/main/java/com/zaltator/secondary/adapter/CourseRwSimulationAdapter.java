/*
 * Binds a list of SetMockBean items, one per row, to grid cards inflated from item_course_grid for
 * a BaseAdapter-backed widget. getView reuses a recycled view and its holder when one is given,
 * then hands both to initView. initView sizes the card, sets a position-based background, the lock
 * icon and the title, then shows one of three status panels chosen from the bean's last-score
 * record, score flag and completion percent.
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

public class CourseRwSimulationAdapter extends BaseAdapter {

	private Context mContext;
	private List<SetMockBean> mData;
	
	/**
	 * Read once from EtsUtils in the constructor and applied to every bound card; stays 0 until
	 * the constructor runs.
	 */
	private int card_height = 0;
	
	/**
	 * 构造器
	 * @param context
	 * @param mData
	 */
	public CourseRwSimulationAdapter(Context context, List<SetMockBean> mData) {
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
		// The row position doubles as the item id, so an item's id changes when rows are inserted
		// or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseRwHolder holder;
		
		if (convertView == null) {
			convertView = UIUtils.getViewByLayoutId(R.layout.item_course_grid);
			holder = new CourseRwHolder(convertView);
		} else {
			// A recycled view must carry a CourseRwHolder as its tag, or this cast fails.
			holder = (CourseRwHolder) convertView.getTag();
		}
		
		initView(holder, position);
		
		return convertView;
	}
		
	/***
	 * 出系统模拟 初始化
	 * @param holder
	 * @param position
	 */
	public void initView(CourseRwHolder holder, int position) {
	
		// Missing data or an out-of-range position returns without touching the view, so it keeps
		// whatever it showed when last bound.
		if (mData == null || position >= mData.size()) {
			return;
		}
		
		holder.mLayoutRootView.getLayoutParams().height = card_height;
		// The position-based background is reset on every bind, so a grade background left on a
		// recycled card is replaced before the score branch may set one again.
		holder.mLayoutRootView.setBackgroundResource(EtsUtils.getCourseCardBg(position));
		
		SetMockBean setMockBean = mData.get(position);

		//上锁情况
		if (setMockBean.isLock()) {
			holder.mIvLock.setVisibility(View.VISIBLE);
		} else {
			holder.mIvLock.setVisibility(View.GONE);
		}
		
		holder.mTvTitle.setText(setMockBean.getName());
		
		//上次考试分数
		if (setMockBean.getScore_last() != null
				&& setMockBean.getScore_last().getComplete() >= 100) { // 已考试

			//已考试同时已学习的情况
			if (setMockBean.isScore_hasScore() && setMockBean.getScore_complete() > 0) {
				// 已考试同时已学习过
				holder.mTvComplete.setVisibility(View.VISIBLE);
				// Each branch sets all three status views explicitly, because a recycled card may
				// still show the panel from its earlier row.
				holder.mLayoutHasScore.setVisibility(View.GONE);
				holder.mTvNoPratice.setVisibility(View.GONE);
				holder.mTvComplete.setText("已完成 " + setMockBean.getScore_complete() + "%");
			} else { //已考试未学习的情况
				// 已考试未学习
				holder.mLayoutHasScore.setVisibility(View.VISIBLE);
				holder.mTvComplete.setVisibility(View.GONE);
				holder.mTvNoPratice.setVisibility(View.GONE);
				// The progress bar and colour band use the last attempt's avg_point, while the
				// label shows its point value passed through StringUtils.removeLastZero with 2.
				int score = setMockBean.getScore_last().getAvg_point();
				holder.mRbvProg.setProg(100, score);
				holder.mTvScore.setText(
						StringUtils.removeLastZero(setMockBean.getScore_last().getPoint(), 2) 
						+ "分");
				
				// Bands: below 60 is bad, 60 to 79 is normal and 80 or more is better; for
				// example, avg_point 75 picks card_normal_bg.
				if (score < 60) {
					holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_bad_bg);
				} else if (score < 80) {
					holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_normal_bg);
				} else {
					holder.mLayoutRootView.setBackgroundResource(R.mipmap.card_better_bg);
				}
			}
		} else if (setMockBean.isScore_hasScore() && setMockBean.getScore_complete() > 0) {// 学习未考试
			// 学习未考试
			holder.mTvComplete.setVisibility(View.VISIBLE);
			// Reached when there is no last attempt at 100 percent but the score flag is set and
			// progress is above 0; for example, 45 shows 已完成 45%.
			holder.mLayoutHasScore.setVisibility(View.GONE);
			holder.mTvNoPratice.setVisibility(View.GONE);
			holder.mTvComplete.setText("已完成 " + setMockBean.getScore_complete() + "%");
		} else {// 未学习
			// 未学习
			holder.mTvNoPratice.setVisibility(View.VISIBLE);
			// Fallback when the score flag is off or progress is 0: only the not-practised view is
			// shown.
			holder.mLayoutHasScore.setVisibility(View.GONE);
			holder.mTvComplete.setVisibility(View.GONE);
		}

	}
	
	/**
	 * holder
	 */
	public class CourseRwHolder extends CourseGridHolder {
		/**
		 * Adds nothing to CourseGridHolder; getView casts recycled tags to this type.
		 */
		public CourseRwHolder(View rootView) {
			super(rootView);
		}
	}
	
}
