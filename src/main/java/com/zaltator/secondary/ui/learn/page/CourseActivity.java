/*
 * Shows one course as a horizontal strip of column titles above a `ViewPager`, with one page per
 * column name and the page class chosen by course type. `onCreate` reads the intent extras and
 * closes the screen unless both type and column id are present; otherwise data comes from the
 * cache, a background local read or the network. Each of those paths ends in `dealLocalData`,
 * which rebuilds the titles, pages and fold-out popup and then restores the saved position. Title
 * taps, popup items, swipes and folding all select through `childItemClick`, which keeps the
 * highlight, pager, popup, scroll and stored position in step. `isCanBack` blocks back while
 * loading, and the `onEventMainThread` handlers pass score and mock updates to every page.
 */
package com.zaltator.secondary.ui.learn.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.PagerViewAdapter;
import com.zaltator.secondary.adapter.SecNaviAdpter;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.OnLoadSetListListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.popwindow.SecNaviPopWin;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity  extends BaseActivity {
	/**
	 * Read from `EtsUtils.getResCurrId()` in `initIntent`, not from the intent; it is both the
	 * cache key and, as a string, part of the stored position key.
	 */
	private int mCurrentResId;
	/**
	 * Index of the highlighted title and shown page; `childItemClick` sets it, it is reset to 0
	 * when there are no columns, and it survives a rebuild.
	 */
	private int mCurrentChildIndex = 0;
	private String mCourseName = "";
	private String mCourseType = "";
	private String mCourseColumnId = "";

	private FrameLayout mFlNaviTitle;
	private LinearLayout mLlNaviBarShade;
	private ImageView mIvSecNaviIcon;
	private TextView mTvShiftItem;
	private LinearLayout mTitlecontent;
	private ViewPager mViewPager;
	private HorizontalScrollView mScrollView;
	private List<PageBase> mPages;
	private List<View> mViewData;
	/**二级导航条*/
	private List<String> mSecNaviData;
	private SecNaviPopWin mSecNaviPop;

	/**是否在刷新资源的时候，不允许后退*/
	private boolean isCanBack = true;
	/**导航栏是否折叠起来*/
	private boolean isFold = true;
	/**是否进行了横向滑动*/
	private boolean isScrolled = false;
	/**
	 * Index last asked for by a title tap, popup item or stored record; folding the popup applies
	 * it again.
	 */
	private int chosen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course);
		SystemBarUtils.getInstance().setStatusBarLightMode(this);
		// Cleared before the extras are read, so a null intent leaves it empty and the check below
		// closes the screen.
		mCourseType = "";
		initIntent();
		// Type and column id both key the cache lookup and the stored position, so without either
		// one the screen closes at once.
		if (StringUtils.strEmpty(mCourseType) || StringUtils.strEmpty(mCourseColumnId)) {
			finish();
		} else {
			initView();
			initData();
		}
	}

	public void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mCourseName = intent.getStringExtra("course_name");
			mCourseType = intent.getStringExtra("course_type");
			mCourseColumnId = intent.getStringExtra("course_column_id");
		}
		// Only the name gets a default, so the title bar receives "" rather than null.
		if (TextUtils.isEmpty(mCourseName)) {
			mCourseName = "";
		}
		mCurrentResId = EtsUtils.getResCurrId();
		FileLogUtils.i(LOG_TAG,"mCurrentResId = " + mCurrentResId + ",mCourseName = " + mCourseName + ",mCourseType = " +
				mCourseType + ",mCourseColumnId = " + mCourseColumnId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// `setIntent` is not called and no extras are read; this only redraws each page's grid.
		refresh();
	}

	public void initView() {
		isCanBack = true;
		initTopBarView("", mCourseName, "");
		initDuckLoadView();
		mPages = new ArrayList<>();
		mViewData = new ArrayList<>();
		mFlNaviTitle = (FrameLayout) findViewById(R.id.fl_navi_title);
		mLlNaviBarShade = (LinearLayout) findViewById(R.id.ll_navi_unfold);
		mIvSecNaviIcon = (ImageView) findViewById(R.id.iv_sec_navi_icon);
		mTvShiftItem = (TextView) findViewById(R.id.tv_item_shift);
		mTitlecontent = (LinearLayout) findViewById(R.id.ll_fun_title_list);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mScrollView = (HorizontalScrollView) findViewById(R.id.hsv_child_fun);
		// The adapter starts over the still-empty `mViewData`; `initViewPager` and `dealLocalData`
		// later replace it.
		mViewPager.setAdapter(new PagerViewAdapter(mViewData));
		mViewPager.addOnPageChangeListener(onPageChangeListener);
		if (StringUtils.isComposition(mCourseType)) {
			mViewPager.setBackgroundColor(0xfff3f6fa);
		}else {
			mViewPager.setBackgroundColor(0xffffffff);
		}
		if (StringUtils.isLsSpecial(mCourseType)) {
			mFlNaviTitle.setVisibility(View.GONE);
		} else {
			mFlNaviTitle.setVisibility(View.VISIBLE);
		}
		mViewPager.setPageMargin(DisplayUtils.dp2Px(24f));

		// Toggles the fold state: unfolding opens the popup of column names below the title bar,
		// and folding applies `chosen` again.
		mLlNaviBarShade.setOnClickListener(new OnViolentClickListener() {
			@Override
			public void onClick(View v, String strResponse) {
				mLlNaviBarShade.setEnabled(false);
				if (isFold) {
					isFold = false;
					mTvShiftItem.setVisibility(View.VISIBLE);
					mIvSecNaviIcon.setImageResource(R.mipmap.ic_sec_navi_close);
					if (mSecNaviPop != null) {
						mSecNaviPop.setData(mSecNaviData);
						mSecNaviPop.showAsDropDown(mFlNaviTitle,0,0);
					}
				} else {
					isFold = true;
					mTvShiftItem.setVisibility(View.GONE);
					mIvSecNaviIcon.setImageResource(R.mipmap.ic_sec_navi_more);
					if(mSecNaviPop!= null  && mSecNaviPop.isShowing()){
						mSecNaviPop.notifyDataSetChange();
						mSecNaviPop.showAsDropDown(mFlNaviTitle,0,0);
					}
					// `isFold` is already true here, so `childItemClick` will not try to fold the
					// popup a second time.
					childItemClick(chosen);
				}
				mLlNaviBarShade.setEnabled(true);
			}
		});
	}

	public void initData() {
		PointRequestHelper.getInstance().initData("");
		getLocalData(mCurrentResId, mCourseType, mCourseColumnId);
		// Runs before the first `onResume`, so the charge reminder there is checked exactly once
		// per creation.
		isCheckRemind = false;
	}

	/**
	 * 获取本地资源
	 * @param itemId
	 * @param courseType
	 * @param firstPageColumnId
	 */
	public void  getLocalData(final int itemId, final String courseType, final String firstPageColumnId){
		// Three outcomes. A cached bean is drawn at once, and if an update is due a network load
		// follows and redraws. With no cache and no update due, a background read of local storage
		// runs and falls back to the network when it is empty. With a cache and no update due,
		// nothing more happens.
		CourseColumnBean courseColumnBean = EcardCacheData.getInstance().getCacheSetListRes(itemId,courseType,firstPageColumnId);
		if(courseColumnBean != null){
			dealLocalData(itemId,courseType,firstPageColumnId);
		}
		boolean isNeedUpdate = EtsUtils.isNeedUpdateRes(itemId,courseType,firstPageColumnId);
		FileLogUtils.i(LOG_TAG,"getLocalData courseColumnBean == null is " + (courseColumnBean == null) + ",isNeedUpdate = " + isNeedUpdate);
		if(isNeedUpdate){
			showDuckLoadView();
			isCanBack = false;
			getNetData(itemId, courseType, firstPageColumnId);
		}else{
			if(courseColumnBean == null){
				showDuckLoadView();
				isCanBack = false;
				ThreadUtils.execute(new Runnable() {
					@Override
					public void run() {
						FileLogUtils.i(LOG_TAG,"getLocalData thread start");
						// The bean is only tested here; `dealLocalData` reads the cache again
						// instead of using it.
						CourseColumnBean loaclColumnBean = EcardCacheData.getInstance().getLocalSetListRes(itemId, courseType, firstPageColumnId);
						if (loaclColumnBean != null && !loaclColumnBean.isDataEmpty()) {
							FileLogUtils.i(LOG_TAG,"getLocalData thread start 1");
							UIUtils.runUiThread(new Runnable() {
								@Override
								public void run() {
									dealLocalData(itemId, courseType, firstPageColumnId);
									hideDelayDuckLoadView(0, 0, null);
									isCanBack = true;
								}
							});
						} else{
							FileLogUtils.i(LOG_TAG,"getLocalData thread start 2");
							// Runs on the background thread; `getNetData` moves the redraw onto
							// the UI thread itself.
							getNetData(itemId, courseType, firstPageColumnId);
						}
					}
				});
			}
		}
	}

	/**
	 * 获取网络资源，更新页面
	 * @param itemId
	 * @param courseType
	 * @param firstPageColumnId
	 */
	public void getNetData(final int itemId, final String courseType, final String firstPageColumnId){
		// The callback ignores the arguments and redraws from the fields, which match them on
		// every call made in this class.
		EcardCacheData.getInstance().getSetListResById(this, itemId, courseType, firstPageColumnId, new OnLoadSetListListener() {
			@Override
			public void onLoadFinish() {
				hideDelayDuckLoadView(0, 0, null);
				isCanBack = true;
				FileLogUtils.i(LOG_TAG,"getNetData onLoadFinish");
				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						dealLocalData(mCurrentResId, mCourseType, mCourseColumnId);
					}
				});
			}
		});
	}

	/**
	 * 处理本地数据
	 * @param itemId
	 * @param courseType
	 * @param firstPageColumnId
	 */
	public void dealLocalData(int itemId,String courseType,final String firstPageColumnId){
		FileLogUtils.i(LOG_TAG,"dealLocalData  resId = " + itemId + ",courseType = " + courseType + ",firstColumnId = " + firstPageColumnId);
		// The cache is read again, so the same method serves all load paths; a null bean gives an
		// empty column list.
		CourseColumnBean courseColumnBean = EcardCacheData.getInstance().getCacheSetListRes(itemId,courseType, firstPageColumnId);
		List<String> mColumnData = new ArrayList<>();
		if (courseColumnBean != null) {
			mColumnData = courseColumnBean.getColumnNameData();
		}
		// With no columns, titles, pages and adapter are emptied and the index goes back to 0; the
		// popup and `chosen` are left as they were.
		if (mColumnData.size() == 0) {
			mTitlecontent.removeAllViews();
			mCurrentChildIndex = 0;
			mPages.clear();
			mViewData.clear();
			mViewPager.setAdapter(new PagerViewAdapter(mViewData));
		} else {
		    // Titles are built first because `initState` and `childItemClick` read the title
		    // views; restoring the position comes last.
		    initTitle(mColumnData);
			initViewPager(mColumnData, courseColumnBean, courseType, EtsUtils.isTestEcardType(), EtsUtils.eCardWasExpaire());
			initSecNavi(mColumnData);
			initState();
		}
	}

	/**
	 * 设置状态，滑动到指定的上次位置
	 */
	public void initState(){
		// Restores the saved index for this resource, type and column id.
		chosen = EtsUtils.getCoursePosRecord(mCurrentResId+"", mCourseType, mCourseColumnId);
		// Posted so the titles have been laid out before their window positions are read.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				int secNaviCount = mTitlecontent.getChildCount();
				// With one title or none there is nothing to unfold, so the shade is hidden.
				if(secNaviCount <= 1){
					mLlNaviBarShade.setVisibility(View.GONE);
				}else{
					TextView lastText = (TextView)mTitlecontent.getChildAt(secNaviCount - 1) ;
					int [] location = new int[2];
					lastText.getLocationInWindow(location);
					// Estimates the last title's right edge as its left x plus 14dp per character.
					// At density 3 a 4-character title at x=900 gives 900 + 4×42 = 1068, below a
					// 1080px display, so the shade is hidden.
					int width = location[0] + lastText.getText().length() * UIUtils.dip2px(14);
					if(width < DisplayUtils.getDisplayWidth()){
						mLlNaviBarShade.setVisibility(View.GONE);
					}else{
						mLlNaviBarShade.setVisibility(View.VISIBLE);
					}
				}
				// A saved index at or past the title count is ignored by `childItemClick`.
				childItemClick(chosen);
			}
		});
	}

	/**
	 * 设置折叠型二级导航条
	 * @param mColumnData
	 */
	public void initSecNavi(List<String> mColumnData) {
		// Keeps a reference to the same list, not a copy.
		mSecNaviData = mColumnData;

		// A new popup is made on every rebuild; picking an item updates `chosen` and selects it.
		mSecNaviPop = new SecNaviPopWin(this, new SecNaviAdpter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				chosen = pos;
				childItemClick(chosen);
			}
		});
	}

	/**
	 * 初始化横向自动滑动导航条
	 * @param mColumnData
	 */
	public void initTitle(List<String> mColumnData) {
		// Rebuilding from scratch keeps the child index equal to the column index.
		mTitlecontent.removeAllViews();// 清楚所有标题
		int padding = DisplayUtils.dp2Px(8f);
		int size = mColumnData.size();
		for (int i = 0; i < size; i++) {
			TextView textView = new TextView(this);
			textView.setTextSize(14f);
			textView.setText(mColumnData.get(i));
			textView.setTextColor(ContextCompat.getColor(this,R.color.text_9));
			// The tag holds the index, which the click listener unboxes back into `chosen`.
			textView.setTag(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// With a single column, that title gets both the left and the right margin.
			if(i == 0){
				params.leftMargin = DisplayUtils.dp2Px(10f);
			}
			if(i == mColumnData.size() -1){
				params.rightMargin = DisplayUtils.dp2Px(30f);
			}
			params.gravity = Gravity.CENTER;
			textView.setPadding(padding, padding, padding, padding);
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chosen = (int) v.getTag();
					childItemClick(chosen);
				}
			});
			mTitlecontent.addView(textView);
		}
	}

	/**
	 * 根据二级导航条数据，更新所有页面的数据
	 * @param mColumnData
	 * @param courseColumnBean
	 * @param courseType
	 * @param testEcard
	 * @param expiredEcard
	 */
	public void initViewPager(List<String> mColumnData, CourseColumnBean courseColumnBean,String courseType,boolean testEcard,boolean expiredEcard) {
		List<View> viewList = new ArrayList<>();
		List<PageBase> mPageTempData = new ArrayList<>();
		int pageNum = mColumnData.size();
		PageBase pageBase;

		// Each branch builds `pageNum` pages of one class. A type matching no branch builds no
		// pages, leaving titles over an empty pager.
		if (StringUtils.isLsSimulation(courseType)) {
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseExamPage(this);
				setPageInfo(viewList,mPageTempData,pageBase,courseColumnBean,mColumnData.get(i),testEcard,expiredEcard);
			}
		}else if(StringUtils.isLsSpecial(courseType)){
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseSpecialPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		}else if(StringUtils.isSyncPractice(courseType)){
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseSyncPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		}else if(StringUtils.isBookSync(courseType)){
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseBookSyncPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		}else if(StringUtils.isBookRepeat(courseType)){
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseBookRepeatPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		}else if (StringUtils.isComposition(courseType)) {
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseCompositionPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		}else if (StringUtils.isReadWrite(courseType)) {
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseRwSyncPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		} else if (StringUtils.isRwSimulation(courseType)) {
			for (int i = 0; i < pageNum; i++) {
				pageBase = new CourseRwSimulationPage(this);
				setPageInfo(viewList, mPageTempData, pageBase, courseColumnBean, mColumnData.get(i), testEcard, expiredEcard);
			}
		}
		// The lists are refilled in place because `refresh` and the event handlers go through
		// `mPages`.
		mPages.clear();
		mPages.addAll(mPageTempData);
		mViewData.clear();
		mViewData.addAll(viewList);
		mViewPager.setAdapter(new PagerViewAdapter(mViewData));
		// This reuses the previous index; `initState` then moves to the stored one.
		mViewPager.setCurrentItem(mCurrentChildIndex);
		refresh();
	}

	public void setPageInfo(List<View> viewList,List<PageBase> mPageTempData,PageBase pageBase,CourseColumnBean courseColumnBean,String mColumnName,boolean testEcard,boolean expiredEcard){
		// The page is filled before its view is collected, so page order and view order both
		// follow `mColumnData`.
		pageBase.setPageInfo(courseColumnBean, mColumnName, testEcard, expiredEcard);
		mPageTempData.add(pageBase);
		viewList.add(pageBase.getView());
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Marks that scrolling happened, so `onPageSelected` only applies a selection that
			// follows scroll callbacks.
			isScrolled = true;
		}

		@Override
		public void onPageSelected(int position) {
			if(isScrolled){
				childItemClick(position);
				isScrolled = false;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 处理导航条点击事件，这里要切换页面，设置选中状态
	 * @param childIndex
	 */
	private void childItemClick(int childIndex) {
		// An index at or past the title count is dropped entirely: no highlight, page change or
		// stored position.
		if(childIndex < mTitlecontent.getChildCount()){
			// mCurrentChildIndex may be past the rebuilt titles, in which case getChildAt returns
			// null and there is no previous title to reset.
			TextView textView = (TextView) mTitlecontent.getChildAt(mCurrentChildIndex);
			if (textView != null) {
				textView.setTextColor(ContextCompat.getColor(EtsApplication.getContext(), R.color.text_9));
			}
			TextView textView1 = (TextView) mTitlecontent.getChildAt(childIndex);
			textView1.setTextColor(ContextCompat.getColor(EtsApplication.getContext(), R.color.text_selected_color));
			mCurrentChildIndex = childIndex;
			// The pager, the highlighted title and `mCurrentChildIndex` now agree.
			mViewPager.setCurrentItem(childIndex);
			if(mSecNaviPop != null){
				mSecNaviPop.setChosen(childIndex);
			}
			int [] location = new int[2];
			textView1.getLocationInWindow(location);
			// Scrolls by the title's window x minus 8dp, bringing it near the left edge. At
			// density 3 a title at x=600 scrolls by 600 − 24 = 576px.
			mScrollView.scrollBy(location[0] - UIUtils.dip2px(8),0);
			// Stored here so `initState` restores it on the next build.
			EtsUtils.setCoursePosRecord(mCurrentResId + "", mCourseType, mCourseColumnId,childIndex);

			// A selection made while the popup is open also folds it.
			if(!isFold && mSecNaviPop != null && mSecNaviPop.isShowing()){
				isFold = true;
				mTvShiftItem.setVisibility(View.GONE);
				mIvSecNaviIcon.setImageResource(R.mipmap.ic_sec_navi_more);
				mSecNaviPop.notifyDataSetChange();
				mSecNaviPop.showAsDropDown(mFlNaviTitle,0,0);
			}
		}
	}

	/**
	 * 更新模拟数据，模拟做完一张卷子的
	 * @param mockBean
	 */
	public void onEventMainThread(SetMockBean mockBean) {
		// Every page receives the bean.
		if(mockBean != null && mPages != null){
			FileLogUtils.i(LOG_TAG,"updateMockData " + mockBean.getId() + "," + mockBean.getExamTilte());
			for(PageBase pb:mPages){
				pb.updateMockBean(mockBean);
			}
		}
	}

	/**
	 * 用于更新同步练习的分数数据，普通的同步练习走这里
	 * @param event
	 */
	public void onEventMainThread(SyncScoreFinishedEvent event) {
		// Only events with an audio resource and an empty homework id reach the pages.
		if(mPages != null && event != null && event.getAudioSyncMobileRes() != null && StringUtils.strEmpty(event.getHomeworkId())){
			for(PageBase pb:mPages){
				pb.updateScoreData(event);
			}
		}
	}

	public void onEventMainThread(SyncClearScoreEvent event) {
		// Only events with an empty homework id are forwarded; unlike score events, there is no
		// audio check.
		if(mPages != null && event != null && StringUtils.strEmpty(event.getHomeworkId())){
			for(PageBase pb:mPages){
				pb.updateClearScore(event);
			}
		}
	}

	public void refresh(){
		// This does nothing before any pages exist.
		if(mPages != null && mPages.size() >0){
			for(PageBase pb:mPages){
				pb.flushGridView();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the pages when the user comes back from another screen.
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For add or buy e-card results, the same result code is passed up and this screen closes.
		if(EtsUtils.isAddOrBuyEcardResult(resultCode)){
		    setResult(resultCode);
		    finish();
        }
	}

	@Override
	public void onDestroy() {
		// The popup is dismissed if it is still showing, so its window does not outlive the
		// activity.
		if (mSecNaviPop != null && mSecNaviPop.isShowing()) {
			mSecNaviPop.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void back() {
		FileLogUtils.i(LOG_TAG,"back " + isCanBack);
		if(isCanBack) {
			super.back();
		}
	}

	/**
	 * 是否检测收费提醒，避免重复检测
	 */
	private boolean isCheckRemind = false;
	@Override
	protected void onResume() {
		super.onResume();

		if (!isCheckRemind) {
			isCheckRemind = true;
			if (StringUtils.isBookRepeat(mCourseType)) {
				String parentId = EtsUtils.getResEcardParentId();
				if (EtsUtils.isShowRemindForRepeat(parentId)) {
					DialogUtils.showFreeTipDialog(this, true, EtsUtils.isFollowReadFree(parentId));
				}
			} else if (StringUtils.isSyncPractice(mCourseType)) {
				if (EtsUtils.isShowRemindForSync(EtsUtils.getResEcardParentId())) {
					DialogUtils.showFreeTipDialog(this, false, true);
				}
			}
		}
	}
}
