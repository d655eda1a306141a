/*
 * Lists past composition attempts, and each row shows when the attempt was done and its score
 * against the total. getView reuses rows through a holder stored in the view tag and hands each
 * row to initShowView. initShowView reads the item at that position, turns the point strings into
 * ints, and fills the time, progress bar, color and score texts.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.ComPositionHistoryHolder;
import com.zaltator.secondary.request.composition.CompositionHistoryDetailItem;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class CompositionHistoryAdapter extends BaseAdapter{
    private Context mContext;
    private List<CompositionHistoryDetailItem> mData;
    
    public CompositionHistoryAdapter(Context mContext, List<CompositionHistoryDetailItem> mData) {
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
        ComPositionHistoryHolder holder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_composition_history);
            holder = new ComPositionHistoryHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ComPositionHistoryHolder) convertView.getTag();
        }
        initShowView(position, holder);
        
        return convertView;
    }

    public void initShowView(int position, ComPositionHistoryHolder holder) {
        CompositionHistoryDetailItem historyBean = mData.get(position);
        //设置历史时间
        holder.mTvCompeleteTime.setText(DateUtils.dealCreateTime(historyBean.getCreate()));
        
        // Both values come in as strings and are converted with parseInt5, and every score view
        // below is driven by the results.
        int currentScore = StringUtils.parseInt5(historyBean.getPoint());
        int totalScore = StringUtils.parseInt5(historyBean.getTotal_point());
        
        //设置进度条
        if (totalScore != 0) {
            holder.mRbvScoreProg.setProg(totalScore, currentScore);
        }else{
            holder.mRbvScoreProg.setProg(1, 0);
        }
        
        //设置分数颜色
        int color = ScoreUtils.getCompositionScoreColor(currentScore, totalScore);
        holder.mTvScore.setTextColor(color);
        holder.mTvTotal.setTextColor(color);
        
        //设置分数
        holder.mTvScore.setText(currentScore+"");
        // For a score of 85 out of 100, the row shows "85" beside "/100(分)".
        holder.mTvTotal.setText("/"+totalScore+"(分)");
    }
}
