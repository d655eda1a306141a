/*
 * Renders homework items in a ListView and can add one extra footer row for load-more. When
 * loading is enabled, getCount adds one row, and the last position shows a loading label or a
 * pull-up label depending on isLoading. Other positions show the title, a type tag, deadline text,
 * and either a completion section or a score section, chosen by which list the item belongs to.
 * Tapping a work row logs the click and opens WorkDetailAct; items that need a download go through
 * a Wi-Fi check first. Both setters redraw the list through notifyDataSetChanged.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.ui.learn.work.WorkDetailAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.ArrayList;
import java.util.List;

public class TabTaskAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * When true, one footer row is added after the last item.
     */
    private boolean isEnableLoad;
    /**
     * The empty list set here is replaced by the constructor argument, which may be null.
     */
    private List<HomeworkListItemRes> mData = new ArrayList<>();
    /**
     * Read only when the footer row is bound.
     */
    private boolean isLoading;


    /**
     * Package-private, so only code in this package, such as TaskVpAdapter, can create it.
     */
    TabTaskAdapter(Context context, List<HomeworkListItemRes> data){
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return getCount(isEnableLoad);
    }

    @Override
    public Object getItem(int position) {
        // Only positions below mData.size() have an item; the footer position has none.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TabTaskHolder holder;
        if(convertView == null){
            // No setTag call is needed here, because the holder constructor stores itself in the
            // view's tag.
            convertView = UIUtils.getViewByLayoutId(R.layout.item_task_work);
            holder = new TabTaskHolder(convertView);
        }else{
            holder = (TabTaskHolder) convertView.getTag();
        }
        initShowView(position, holder);
        return convertView;
    }

    /**
     * 设置是否打开，上拉加载
     * @param enableLoad
     */
    public void setEnableLoad(boolean enableLoad){
        isEnableLoad = enableLoad;
        notifyDataSetChanged();
    }

    /**
     * 正常情况都是false，点击开始上拉加载更多设为ture。加载完成后，数据都刷新完成后，再置为false
     * @param loading
     */
    public void setIsLoading(boolean loading){
        this.isLoading = loading;
        notifyDataSetChanged();
    }

    private int getCount(boolean enableLoad){
        if (enableLoad){
            // For example, 5 items with loading enabled give 6 rows, and the footer sits at
            // position 5; a null list gives 0 rows and no footer.
            return mData == null ? 0 : mData.size()+1;
        }else{
            return mData == null ? 0 : mData.size();
        }
    }

    public void initShowView(final int position,TabTaskHolder holder){
        if (position < getCount()){
            // The first row gets a 22dp top margin and every other row 16dp. The margin is set on
            // every bind because recycled rows keep their old layout params.
            if (position <= 0){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mLayoutWork.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtils.dp2Px(22), 0, 0);
            }else{
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mLayoutWork.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtils.dp2Px(16), 0, 0);
            }
            // Only the last row is the footer, and only while loading is enabled; every other row
            // is bound as a homework item.
            if (isEnableLoad && position == getCount()-1) {
                holder.mLayoutWork.setVisibility(View.GONE);
                holder.mLayoutLoad.setVisibility(View.VISIBLE);
                if (isLoading){
                    holder.mTvLoad.setText("加载中");
                    holder.mIvLoad.setVisibility(View.VISIBLE);
                }else{
                    holder.mTvLoad.setText("上拉加载");
                    holder.mIvLoad.setVisibility(View.INVISIBLE);
                }

            }else {
                final HomeworkListItemRes item = mData.get(position);
                // Tags the row's root view with the item id, using the layout resource id as the
                // key.
                holder.mRootView.setTag(R.layout.item_task_work,item.getId());
                setBaseLayout(item, holder);

                // Remaining time is shown for unfinished items and for finished items that have
                // not expired; all others fall back to a formatted end date.
                boolean isShowHaveTime = false;
                if (item.isUnFinishedList()){
                    isShowHaveTime = true;
                }else if (item.isFinishedList()){
                    if (!item.isExpired()){
                        isShowHaveTime = true;
                    }
                }

                String value = "";
                if (isShowHaveTime){
                    // The end time and the current time are both in seconds here. If the result is
                    // empty, no deadline suffix is added and the fallback below is used.
                    value = DateUtils.getSpace2Time(item.getEnd(), System.currentTimeMillis() / 1000);
                    if (!StringUtils.strEmpty(value)){
                        value = value+"后截止";
                    }
                }
                if (StringUtils.strEmpty(value)){
                    // The end time in seconds is multiplied by 1000L, so the millisecond value is
                    // computed as a long.
                    value = StringUtils.getWorkTitle(item.getEnd()*1000L);
                }
                holder.mTvLastTime.setText(value);// 时间


                // Unfinished or expired items get the completion section, and finished items get
                // the score section; an item in none of these lists gets neither set.
                if (item.isUnFinishedList() || item.isExpireList()){
                    setCompleteRateLayout(item, holder);
                }else if (item.isFinishedList()){
                    setScoreLayout(item, holder);
                }
            }

            // The listener is also attached on the footer row, where mLayoutWork is hidden. The
            // guard below keeps the footer's position, which equals mData.size(), from being used
            // as an index.
            holder.mLayoutWork.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if (mData != null && position < mData.size()) {
                        HomeworkListItemRes itemData = mData.get(position);
                        itemData.clickLog();

                        // Only items that are not composition, read-write or read-write
                        // simulation, and whose files do not already exist, go through the Wi-Fi
                        // check.
                        boolean isNeedWifiDownload = true;
                        if (StringUtils.isComposition(itemData.getmCourseType())
                                || StringUtils.isReadWrite(itemData.getmCourseType())
                                || StringUtils.isRwSimulation(itemData.getmCourseType())
                                || itemData.isFileExists()) {
                            // 读写、作文作业或资源已存在时，直接进入详情页
                            isNeedWifiDownload = false;
                        }
                        if (isNeedWifiDownload) {
                            checkWifi(itemData);
                        } else {
                            jumpWorkDetailAct(itemData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Off Wi-Fi, a dialog shows the download size, and the detail screen opens only when the
     * dialog's click listener fires.
     */
    private void checkWifi(final HomeworkListItemRes itemData) {
        if (!NetworkUtils.isWifi()) {
            DialogUtils.showWifiDownloadDialog(mContext, itemData.getDownloadTotalSize(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpWorkDetailAct(itemData);
                        }
                    });
        } else {
            jumpWorkDetailAct(itemData);
        }
    }

    /**
     * The point helper is initialised with the item id before the detail screen starts. The item
     * is passed whole as an intent extra, so its type must be Parcelable or Serializable.
     */
    private void jumpWorkDetailAct(HomeworkListItemRes itemData) {
        PointRequestHelper.getInstance().initData(itemData.getId());
        Intent intent = new Intent(mContext, WorkDetailAct.class);
        intent.putExtra("key_homework_item_bean", itemData);
        mContext.startActivity(intent);
    }

    private void setScoreLayout(HomeworkListItemRes item,TabTaskHolder holder){
        holder.mLayoutBottomContent.setVisibility(View.VISIBLE);
        holder.mTvComplete.setVisibility(View.GONE);
        // The score block stays hidden until its text has been built, then is shown near the end
        // of this method.
        holder.mLayoutHasScore.setVisibility(View.GONE);

        // The bar and the text colour use the average point on a 100 scale, so an average of 75
        // gives a colour rate of 0.75.
        holder.mRbvProg.setProg(100, item.getAvg_point());// 满分为100，无论多少分制，最后都按百分比计算
        holder.mTvScore.setTextColor(StringUtils.getColorByScoreRate(item.getAvg_point()/100.0F));

        String score;
        float realPoint,totalPoint;
        // The real and total points depend on the course type. Composition items, and read-write
        // compositions, take the point through parseInt5; the default case shows the average out
        // of 100.
        if (StringUtils.isPracticeSimulation(item.getmCourseType())){
            realPoint = item.getPoint();
            totalPoint = item.getTotal_point();
        }else if (StringUtils.isComposition(item.getmCourseType())){
            realPoint = StringUtils.parseInt5(item.getPoint());
            totalPoint = item.getTotal_point();
        }else if (StringUtils.isReadWrite(item.getmCourseType())
                || StringUtils.isRwSimulation(item.getmCourseType())){
            if (item.isRwComposition()){
                realPoint = StringUtils.parseInt5(item.getPoint());
            }else{
                realPoint = item.getPoint();
            }
            totalPoint = item.getTotal_point();
        }else{
            realPoint = item.getAvg_point();
            totalPoint = 100;
        }
        //"40/60分";
        score = StringUtils.removeLastZero(realPoint,2)+"/"+StringUtils.removeLastZero(totalPoint,2)+"分";
        holder.mLayoutHasScore.setVisibility(View.VISIBLE);
        holder.mTvScore.setText(score);
    }


    private void setCompleteRateLayout(HomeworkListItemRes item,TabTaskHolder holder){
        // With any progress, the card is 140dp tall and shows the bottom section with the
        // completion text; a completion of 100 appends the not-submitted note, giving "完成度 :
        // 100%,未交卷". With no progress, the card is 96dp and the bottom section is hidden.
        if (item.getComplete() > 0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mLayoutWork.getLayoutParams();
            layoutParams.height = DisplayUtils.dp2Px(140);//容器高度
            holder.mLayoutWork.setBackgroundResource(R.mipmap.homework_list_bg);
            holder.mTvGapLine.setVisibility(View.VISIBLE);
            holder.mLayoutBottomContent.setVisibility(View.VISIBLE);
            holder.mTvComplete.setVisibility(View.VISIBLE);
            holder.mLayoutHasScore.setVisibility(View.GONE);

            String progStr = "完成度 : " + item.getComplete()+"%";
            if (item.getComplete()>=100){
                progStr += ",未交卷";
            }
            holder.mTvComplete.setText(progStr);
        }else{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mLayoutWork.getLayoutParams();
            layoutParams.height = DisplayUtils.dp2Px(96);
            holder.mLayoutWork.setBackgroundResource(R.mipmap.homework_list_single_bg);
            holder.mTvGapLine.setVisibility(View.GONE);
            holder.mLayoutBottomContent.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the footer layout and shows the work layout, which resets a recycled row that was last
     * bound as the footer.
     */
    private void setBaseLayout(HomeworkListItemRes item,TabTaskHolder holder){
        holder.mLayoutLoad.setVisibility(View.GONE);
        holder.mLayoutWork.setVisibility(View.VISIBLE);

        holder.mTvExamTitle.setText(item.getName());
        // A competition tag uses the image background, white 12sp text and 6/10dp padding; any
        // other item shows its course name in grey 14sp text with 6dp padding on both sides.
        if (item.isCompetition()){
            holder.mTvExamType.setBackgroundResource(R.mipmap.homework_list_compete_bg);
            holder.mTvExamType.setText("比赛");
            holder.mTvExamType.setTextColor(0xFFFFFFFF);
            holder.mTvExamType.setTextSize(12);
            holder.mTvExamType.setPadding(DisplayUtils.dp2Px(6),0,DisplayUtils.dp2Px(10),0);
        }else{
            holder.mTvExamType.setBackgroundResource(R.drawable.shape_type);
            holder.mTvExamType.setText(item.getmCourseName());
            holder.mTvExamType.setTextColor(0xFF979797);
            holder.mTvExamType.setTextSize(14);
            holder.mTvExamType.setPadding(DisplayUtils.dp2Px(6),0,DisplayUtils.dp2Px(6),0);
        }
    }

    /**
     * Caches the row's child views so that getView looks them up only once per inflated row.
     */
    public class TabTaskHolder {
        View mRootView;
        TextView mTvLastTime;
        TextView mTvExamTitle;
        TextView mTvExamType;
        FrameLayout mLayoutBottomContent;
        TextView mTvComplete;
        TextView mTvGapLine;
        LinearLayout mLayoutHasScore;
        TextView mTvScore;
        RatingbarView mRbvProg;
        LinearLayout mLayoutWork;
        RelativeLayout mLayoutLoad;
        TextView mTvLoad;
        ImageView mIvLoad;

        TabTaskHolder(View view){
            mRootView = view;
            mTvLastTime = (TextView) view.findViewById(R.id.tv_tab_task_last_time);
            mTvExamTitle = (TextView) view.findViewById(R.id.tv_tab_task_title);
            mTvExamType = (TextView) view.findViewById(R.id.tv_tab_task_type);
            mLayoutBottomContent = (FrameLayout) view.findViewById(R.id.layout_tab_task_bottom_content);
            mTvComplete = (TextView) view.findViewById(R.id.tv_tab_task_complete);
            mTvGapLine = (TextView) view.findViewById(R.id.tv_gap_line);
            mLayoutHasScore = (LinearLayout) view.findViewById(R.id.layout_tab_task_has_score);
            mTvScore = (TextView) view.findViewById(R.id.tv_tab_task_score);
            mRbvProg = (RatingbarView) view.findViewById(R.id.rbv_tab_task_prog);
            mLayoutWork = (LinearLayout) view.findViewById(R.id.layout_work);
            mLayoutLoad = (RelativeLayout) view.findViewById(R.id.layout_load);
            // The load label and icon are looked up inside the load layout instead of the whole
            // row.
            mTvLoad = (TextView) mLayoutLoad.findViewById(R.id.tv_load);
            mIvLoad = (ImageView) mLayoutLoad.findViewById(R.id.iv_load);
            // Stores the holder in the row's tag, which getView reads back for recycled rows.
            view.setTag(this);
        }
    }
}
