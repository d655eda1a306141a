/*
 * Shows advertisement images in a looping, auto-advancing ViewPager with a row of dots over its
 * bottom edge. setBannerData starts downloads for covers not yet on disk and copies the items into
 * mData. With two or more items it adds a copy of the last item at the front and of the first at
 * the end, then init rebuilds the pager, adapter and dots around that padded list. The page
 * listener maps pages to dots and, once scrolling stops on a padding copy, jumps silently to the
 * matching real page. A Handler steps the pager every five seconds; dragging or touching pauses it
 * and releasing resumes it.
 */
package com.zaltator.secondary.widget.tabview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.HomeAdvertisementBean;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.ImageLoaderUtils;
import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LearnBannerView extends FrameLayout {

    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;
    private Context mContext;
    private List<HomeAdvertisementBean> mData;
    private int mBannerViewHeight;
    public OnBannerClickListener mBannerClickListener;
    /**
     * Delay in milliseconds between automatic page steps.
     */
    private final int SCROLL_WAIT_TIME = 5 * 1000;
    /**
     * Created on the constructing thread, so posted steps run on that thread's looper.
     */
    private Handler mHandler = new Handler(); //实现自动滚动

    public LearnBannerView(@NonNull Context context) {
        this(context,null);
    }

    public LearnBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LearnBannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With items, the height is forced to mBannerViewHeight whatever the parent offered;
        // without items the banner takes no space.
        if (mData == null || mData.size() == 0){
            setMeasuredDimension(0,0);
        }else {
            setMeasuredDimension(getMeasuredWidth(),mBannerViewHeight);
        }

    }

    public void init(){
        // Clears the previous pager and dot row so repeated calls do not stack children.
        removeAllViews();
        // Integer division happens first: a 1080px display gives (1080/15)*6 = 432, about a 5:2
        // width-to-height ratio.
        mBannerViewHeight = (DisplayUtils.getDisplayWidth() / 15) * 6;
        requestLayout();
        mViewPager = new ViewPager(mContext);
        mLinearLayout = new LinearLayout(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,mBannerViewHeight);
        addView(mViewPager,lp);
        addView(mLinearLayout);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER);
        // The default params from addView are reused to pin the 2dp-high dot row 8dp above the
        // bottom, over the pager.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mLinearLayout.getLayoutParams();
        layoutParams.setMargins(0,0,0,DisplayUtils.dp2Px(8));
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = DisplayUtils.dp2Px(2);
        layoutParams.gravity = Gravity.BOTTOM;
        mLinearLayout.setLayoutParams(layoutParams);

        // mData is created once and after that only cleared and refilled, so every adapter built
        // here reads that same list.
        if (mData == null){
            mData = new ArrayList<>();
        }
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        LearnBannerAdapter mAdapter = new LearnBannerAdapter(mContext,mData);
        mViewPager.setAdapter(mAdapter);
        // Item 1 is the first real item when the list is padded, matching dot 0 below.
        mViewPager.setCurrentItem(1,false);
        initPointView(0);
    }

    /**
     * data must be non-null, because the download loop iterates it first. Example: [A,B,C] becomes
     * [C,A,B,C,A]; after C is inserted at index 0, get(1) is A, the original first item.
     */
    public void setBannerData(List<HomeAdvertisementBean> data){
        downloadImage(data);
        mData.clear();
        mData.addAll(data);
        if (mData.size() > 1){
            mData.add(0,mData.get(mData.size() - 1));
            mData.add(mData.get(1));
        }
        init();
    }

    private void downloadImage(List<HomeAdvertisementBean> data) {
        for (HomeAdvertisementBean b : data){
            String filePath = getLocalFilePath(b.getCover());
            if (!FileUtils.exists(filePath)){
                DownloadFileHelper.getInstance().downloadFileWithoutToast(
                        b.getCover(),EtsUtils.getImageDirPath(),null);
            }
        }
    }

    /**
     * Maps a cover path to a file in the image directory named by its last path segment, slash
     * kept: "a/b/c.png" gives the directory path plus "/c.png". Empty paths and paths with no
     * slash give an empty string.
     */
    private String getLocalFilePath(String path) {
        String filePath = "";
        if (StringUtils.strEmpty(path) || !path.contains("/")){
            filePath = "";
        }else {
            filePath = EtsUtils.getImageDirPath() + path.substring(
                    path.lastIndexOf("/"));
        }
        return filePath;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dot indexes run one behind page positions because of the front padding copy, so page
            // 1 lights dot 0.
            int point = position - 1;
            if (point == -1) {
                 point = mData.size() - 2;
            }
            initPointView(point);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Real items occupy positions 1 to size - 2; positions 0 and size - 1 are the padding
            // copies.
            int firstItem = 1;
            int lastItem = mData.size() - 2;
            switch (state) {
                // State 0 is idle: a stop on the trailing copy jumps without animation to the
                // first real item, and a stop on the leading copy jumps to the last real item, so
                // the loop looks endless. State 1 (dragging) pauses auto-scroll and state 2
                // (settling) restarts it.
                case 0:
                    if (mViewPager.getCurrentItem() == mData.size() - 1) {
                        mViewPager.setCurrentItem(firstItem, false);
                    } else if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(lastItem, false);
                    }
                    break;
                case 1:
                    stopAutoScroll();
                    break;
                case 2:
                    startAutoScroll();
                    break;
            }
        }
    };

    /**
     * Builds one full-size ImageView per list position, padding copies included, reading the
     * shared mData list directly.
     */
    public class LearnBannerAdapter extends PagerAdapter{

        public Context context;
        public List<HomeAdvertisementBean> data;

        LearnBannerAdapter(Context context, List<HomeAdvertisementBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            // An out-of-range position still gets an empty view added and returned, since
            // isViewFromObject matches the returned object against the page view.
            if (data ==  null || position >= data.size()){
                container.addView(imageView,layoutParams);
            }else {
                final HomeAdvertisementBean advertisementBean = data.get(position);
                String filePath = getLocalFilePath(advertisementBean.getCover());
                // A cover already on disk is decoded from its file. Otherwise it is loaded from
                // its path with the default banner image as placeholder, and a download is started
                // so later pages can use the file.
                if (FileUtils.exists(filePath)){
                    Bitmap bm = BitmapFactory.decodeFile(filePath);
                    imageView.setImageBitmap(bm);
                }
                else {
                    ImageLoaderUtils.getInstance().loadImage(
                            advertisementBean.getCover(),imageView,
                            R.mipmap.ic_learn_banner_nor
                    );
                    DownloadFileHelper.getInstance().downloadFileWithoutToast(advertisementBean.getCover(),
                            EtsUtils.getImageDirPath(),null);
                }
                // The click reports the item at this position, so a padding copy reports the same
                // item as its real page.
                imageView.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String traceTag) {
                        if (mBannerClickListener != null){
                            mBannerClickListener.onItemClick(advertisementBean);
                        }
                    }
                });
                container.addView(imageView, layoutParams);
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            // Removes the ImageView returned by instantiateItem, which is the object ViewPager
            // passes back here.
            container.removeView((View)object);
        }
    }

    public void initPointView(int point){
        mLinearLayout.removeAllViews();
        // Zero or one item gets no dots. Otherwise there is one dot per real item (size - 2), only
        // the dot at index point is shown as selected, and every dot but the first has 10dp before
        // it.
        if (mData == null || mData.size() == 0 || mData.size() == 1){

        }else {
            int count = mData.size();
            if (count != 1){
                count = count - 2;
            }
            for (int i = 0; i < count; i++){
                TextView textView = new TextView(mContext);
                textView.setHeight(DisplayUtils.dp2Px(2));
                textView.setWidth(DisplayUtils.dp2Px(12));
                mLinearLayout.addView(textView);
                if (i == point){
                    textView.setBackgroundResource(R.drawable.shape_learn_banner_point_select_bg);
                }else {
                    textView.setBackgroundResource(R.drawable.shape_learn_banner_point_nor_bg);
                }
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                if (i != 0){
                    linearLayoutParams.setMargins(DisplayUtils.dp2Px(10),0,0,0);
                }
            }
        }
    }

    public void startAutoScroll(){
        // Clearing first keeps at most one step pending, and nothing is posted when the list holds
        // one item or fewer.
        stopAutoScroll();
        if (mData.size() > 1) {
            mHandler.postDelayed(runnable,SCROLL_WAIT_TIME);
        }
    }

    public void stopAutoScroll(){
        mHandler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Steps with animation, and reaching the trailing copy triggers the idle jump in
            // onPageScrollStateChanged. The step reposts itself, so it keeps running until
            // stopAutoScroll.
            int currentItem = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(currentItem + 1);
            mHandler.postDelayed(runnable,SCROLL_WAIT_TIME);
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch-down pauses auto-scroll and an up or a cancel resumes it. Other actions are passed on
        // unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            stopAutoScroll();
        }else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP){
            startAutoScroll();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface  OnBannerClickListener{
        void onItemClick(HomeAdvertisementBean advertisementBean);
    }

    /**
     * Taps arriving before a listener is set do nothing.
     */
    public void setOnBannerClickListener(OnBannerClickListener bannerClickListener){
        mBannerClickListener = bannerClickListener;
    }

}
