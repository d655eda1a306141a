/*
 * Lists textbook units as cards, each with a one-line title, a background image that cycles by
 * position, and a progress state. initShowView reads the SetMockBean at a position and shows one
 * of three states: not practised, partly done as a percentage, or done with the average score on a
 * bar out of 100. A tap anywhere on a card reaches the OnBtnClickListener as the position with
 * code 0. getView inflates or reuses the card and keeps its BookSyncSelectUnitHolder in the view
 * tag.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnBtnClickListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

public class BookSyncSelectUnitAdapter extends BaseAdapter {
    private Context mContext;
    private List<SetMockBean> mData;
    private OnBtnClickListener onBtnClickListener;

    public BookSyncSelectUnitAdapter(Context mContext, List<SetMockBean> data){
        this.mContext = mContext;
        this.mData = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BookSyncSelectUnitHolder holder;
        if(convertView == null){
            convertView = UIUtils.getViewByLayoutId(R.layout.item_selectunit_booksync, parent);
            holder = new BookSyncSelectUnitHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (BookSyncSelectUnitHolder) convertView.getTag();
        }

        //按照ui显示
        initShowView(position, holder);

        return convertView;
    }

    /**
     * 按照ui显示
     */
    public void initShowView(final int position, BookSyncSelectUnitHolder holder) {
        // A position past the list leaves the card unchanged.
        if(position < mData.size()){
            SetMockBean bookRepeatSelectBean = mData.get(position);
            String name = bookRepeatSelectBean.getName();
            if(!StringUtils.strEmpty(name)){
                // "\r\n" is replaced before the single characters, so a Windows line break becomes
                // one space rather than two.
                name = name.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
            }
            holder.mTvTitle.setText(name);
            holder.mIvBookSync.setImageResource(getResIdByPosi(position));

            // No score yet: the score block is hidden and "未练习" (not practised) is shown instead;
            // each branch sets both views since cards are recycled.
            if(!bookRepeatSelectBean.isScore_hasScore()){
                holder.mLayoutHasScore.setVisibility(View.GONE);
                holder.mTvNoExcises.setVisibility(View.VISIBLE);
                holder.mTvNoExcises.setText("未练习");
                holder.mTvNoExcises.setTextColor(0xff3c3c3c);
            }else {
                // Scored units branch on completion. At 100 or more the average score is shown on
                // the bar; anything lower shows the percentage in its own colour. For example, a
                // completion of 60 gives "已完成 60%".
                int complete = StringUtils.parseInt5(bookRepeatSelectBean.getScore_complete());
                if(complete >= 100){
                    int score = StringUtils.parseInt5(bookRepeatSelectBean.getScore_avg_point());
                    holder.mLayoutHasScore.setVisibility(View.VISIBLE);
                    holder.mTvNoExcises.setVisibility(View.GONE);
                    holder.mRbvScoreProg.setProg(100, score);
                    holder.mTvScore.setText(score + "分");
                    holder.mTvScore.setTextColor(ScoreUtils.getCompositionScoreColor(score, 100));
                }else {
                    holder.mLayoutHasScore.setVisibility(View.GONE);
                    holder.mTvNoExcises.setVisibility(View.VISIBLE);
                    holder.mTvNoExcises.setText("已完成 " + complete + "%");
                    holder.mTvNoExcises.setTextColor(0xff51b0e6);
                }
            }

            // Rebound on every bind so a recycled card reports its current position.
            holder.convertView.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if(onBtnClickListener != null){
                        onBtnClickListener.onItemViewClick(position, 0);
                    }
                }
            });
        }
    }

    /**
     * 获取图片对应的id
     */
    private int getResIdByPosi(int position) {
        // Backgrounds repeat every four cards: remainders 1, 2 and 3 map to bg2, bg3 and bg4, and
        // remainder 0 keeps bg1. For example, position 6 leaves 2 and gets bg3.
        position = position % 4;
        int resId = R.mipmap.ic_selectunit_booksync_bg1;
        if(position == 1){
            resId = R.mipmap.ic_selectunit_booksync_bg2;
        }else if(position == 2){
            resId = R.mipmap.ic_selectunit_booksync_bg3;
        }else if(position == 3){
            resId = R.mipmap.ic_selectunit_booksync_bg4;
        }
        return resId;
    }

    /**
     * Card subviews; convertView is kept so initShowView can attach the card click listener.
     */
    public class BookSyncSelectUnitHolder{
        public View convertView;
        public TextView mTvTitle;
        public TextView mTvNoExcises;
        public TextView mTvScore;
        public RelativeLayout mLayoutHasScore;
        public RatingbarView mRbvScoreProg;
        public ImageView mIvBookSync;

        public BookSyncSelectUnitHolder(View view){
            convertView = view;
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvNoExcises = (TextView) view.findViewById(R.id.tv_no_exciese);
            mTvScore = (TextView) view.findViewById(R.id.tv_score);
            mLayoutHasScore = (RelativeLayout) view.findViewById(R.id.layout_has_score);
            mRbvScoreProg = (RatingbarView) view.findViewById(R.id.rbv_score_prog);
            mIvBookSync = (ImageView) view.findViewById(R.id.iv_booksync);
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
