/*
 * Binds ranking entries to rows that show rank, avatar, name and score. The caller sets the list
 * and the total score, then refreshes the list itself, since neither setter notifies. Rows reuse a
 * RankHolder kept as the view's tag, and row 0 gets a background unlike the rest.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.PointRankListInfoBean;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The class ranking of a homework. Row 0 is the student's own rank, the rows after it the top of
 * the class; each score shows against the homework's total.
 */
public class WorkRankingAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount works before setListData; a later null list also counts as zero
     * rows.
     */
    private List<PointRankListInfoBean.DataBean> mData = new ArrayList<>();
    /**
     * At 0 or below, the score shows alone, without the "/total" part.
     */
    private float mTotalScore;

    public WorkRankingAdapter(Context context) {
        mContext = context;
    }

    public void setListData(List<PointRankListInfoBean.DataBean> data) {
        // Swaps the list reference without calling notifyDataSetChanged, so the caller must
        // refresh.
        mData = data;
    }

    public void setTotalScore(float totalScore) {
        mTotalScore = totalScore;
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
        RankHolder holder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_work_ranking, parent);
            // The holder tags the view in its own constructor, which is what lets the getTag cast
            // find it when the row is reused.
            holder = new RankHolder(convertView);
        } else {
            holder = (RankHolder) convertView.getTag();
        }
        PointRankListInfoBean.DataBean bean = mData.get(position);
        holder.mTvRank.setText(String.valueOf(bean.getRank()));
        holder.mCivAvatar.setAvatarUrl(bean.getPortrait_cache(), R.mipmap.user_def_icon);
        String score = StringUtils.removeLastZero(bean.getScore(), 2);
        // With a total above 0 the text is score + "/" + total + "分"; with no total it is score +
        // "分".
        if (mTotalScore > 0) {
            score += "/" + StringUtils.removeLastZero(mTotalScore, 2);
        }
        holder.mTvScore.setText(score + "分");
        holder.mTvName.setText(bean.getName());
        // The student's own row stands out from the class's rows.
        convertView.setBackgroundColor(ContextCompat.getColor(mContext,
                position == 0 ? R.color.color_b3 : R.color.color_page_bg));
        return convertView;
    }

    /**
     * Keeps the four row views so findViewById runs once per inflated row.
     */
    private static class RankHolder {
        TextView mTvRank;
        CircleImageView mCivAvatar;
        TextView mTvName;
        TextView mTvScore;

        RankHolder(View view) {
            mTvRank = (TextView) view.findViewById(R.id.tv_rank_num);
            mCivAvatar = (CircleImageView) view.findViewById(R.id.civ_rank_avatar);
            mTvName = (TextView) view.findViewById(R.id.tv_rank_name);
            mTvScore = (TextView) view.findViewById(R.id.tv_rank_score);
            view.setTag(this);
        }
    }
}
