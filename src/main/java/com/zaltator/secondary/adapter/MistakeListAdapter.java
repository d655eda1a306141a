/*
 * Feeds a ListView of mistake-collection entries, each previewed in a web view, optionally
 * followed by a single "load more" footer row. The caller pushes data through setMistakeList and
 * switches the footer with setEnableLoad and setIsLoading, and each of these calls refreshes the
 * list. getView reuses rows through a ViewHolder kept in the view tag, and initializeViews decides
 * per position whether to draw the footer or a data row. Taps on a data row's image are passed,
 * with that row's bean, to the registered OnMistakeClickListener.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnMistakeClickListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.webview.MistakeWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 错题集列表的适配器
 **/
public class MistakeListAdapter extends BaseAdapter {

    private static final String LOG_TAG = "MistakeListAdapter";

    //错题集数据集
    private List<MistakeBean> mMistakeList = new ArrayList<>();

    /**
     * Kept only so the inflater can be built from it in the constructor.
     */
    private Context context;
    private LayoutInflater layoutInflater;

    //是否加载数据
    private boolean isEnableLoad;
    //是否正在加载
    private boolean isLoading;

    /**
     * May stay null; taps are then ignored rather than queued.
     */
    private OnMistakeClickListener onMistakeClickListener;

    public MistakeListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The footer adds one row when loading is enabled.
        return getCount(isEnableLoad);
    }

    @Override
    public MistakeBean getItem(int i) {
        // Only called for data positions; the footer position equals the list size and has no bean
        // behind it.
        return mMistakeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout params from XML are not applied.
            convertView = layoutInflater.inflate(R.layout.item_mistake_list, null);
            // The holder is created once per inflated row and travels with the view when it is
            // recycled.
            convertView.setTag(new ViewHolder(convertView));
        }
        // Binding runs on every call, so a recycled row has every field rewritten for its new
        // position.
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * 设置错题库数据集
     *
     * @param mistakeList
     */
    public void setMistakeList(List<MistakeBean> mistakeList) {
        // Clearing and re-adding keeps the adapter's own list, so later changes to the caller's
        // list do not show here.
        mMistakeList.clear();
        mMistakeList.addAll(mistakeList);
        notifyDataSetChanged();
    }

    /**
     * 初始化item布局
     *
     * @param position
     * @param holder
     */
    private void initializeViews(int position, ViewHolder holder) {
        if (position >= getCount()) return;

        // Example: 5 beans with loading enabled give a count of 6, and position 5 is the footer.
        if (isEnableLoad && position == getCount() - 1) { //加载更多
            holder.layoutMistake.setVisibility(View.GONE);
            holder.layoutLoad.setVisibility(View.VISIBLE);
            if (isLoading) {
                holder.tvLoad.setText("加载中");
                holder.ivLoad.setVisibility(View.VISIBLE);
            } else {
                holder.tvLoad.setText("上拉加载");
                holder.ivLoad.setVisibility(View.INVISIBLE);
            }
        } else { //原始数据
            // Both layouts are set explicitly because a recycled view may last have been the
            // footer.
            holder.layoutMistake.setVisibility(View.VISIBLE);
            holder.layoutLoad.setVisibility(View.GONE);
            MistakeBean mistakeBean = getItem(position);
            // A null bean leaves the recycled row showing whatever it held before.
            if (mistakeBean == null) {
                FileLogUtils.i(LOG_TAG, "initializeViews: mistakeBean == null");
                return;
            }
            // Expects the struct to have at least one content entry whose first element is a
            // SetMockStructItemBean; its real id is appended to the preview URL.
            String entityId = ((SetMockStructItemBean) mistakeBean.getStruct().getContents().get(0)).getRealId();
            String url = SystemConstant.MISTAKE_PREVIEW + entityId;
            holder.webView.loadUrl(url);
            String updateTime = DateUtils.getDateHyphenStr(mistakeBean.getUpdateTime());
            holder.tvTime.setText(updateTime);
            holder.tvType.setText(mistakeBean.getQuestionType());
            // A new listener replaces the one from the row's previous position and captures this
            // row's bean.
            holder.ivClick.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    // Checked at tap time, so a listener set after binding still receives taps.
                    if (onMistakeClickListener != null) {
                        onMistakeClickListener.onClick(mistakeBean);
                    }
                }
            });
        }
    }


    /**
     * 获取item的数据数量
     *
     * @return
     */
    private int getCount(boolean isEnableLoad) {
        // With a null list the count is 0 even when the footer is enabled, so no footer is shown.
        int size = 0;
        if (isEnableLoad) {
            size = mMistakeList != null ? mMistakeList.size() + 1 : 0;
        } else {
            size = mMistakeList != null ? mMistakeList.size() : 0;
        }
        return size;
    }

    /**
     * 设置是否显示加载item
     *
     * @param enableLoad
     */
    public void setEnableLoad(boolean enableLoad) {
        // Refreshing makes the footer row appear or disappear immediately.
        isEnableLoad = enableLoad;
        notifyDataSetChanged();
    }

    /**
     * 设置是否正在加载
     *
     * @param loading
     */
    public void setIsLoading(boolean loading) {
        // Refreshing rebinds the footer so its text and indicator follow the new state.
        isLoading = loading;
        notifyDataSetChanged();
    }

    public void setOnMistakeClickListener(OnMistakeClickListener onMistakeClickListener){
        this.onMistakeClickListener = onMistakeClickListener;
    }


    /**
     * Caches the findViewById lookups once per inflated row.
     */
    protected class ViewHolder {
        private TextView tvType,tvNum,tvTime;
        private MistakeWebView webView;
        private ImageView ivClick;
        private FrameLayout layoutMistake;
        private RelativeLayout layoutLoad;
        private TextView tvLoad;
        private ImageView ivLoad;

        public ViewHolder(View view) {
            tvType = view.findViewById(R.id.tv_type);
            tvNum = view.findViewById(R.id.tv_num);
            tvTime = view.findViewById(R.id.tv_time);
            webView = view.findViewById(R.id.webview);
            ivClick = view.findViewById(R.id.iv_click);
            layoutMistake = view.findViewById(R.id.layout_mistake);
            layoutLoad = view.findViewById(R.id.layout_load);
            tvLoad = view.findViewById(R.id.tv_load);
            ivLoad = view.findViewById(R.id.iv_load);
        }
    }
}
