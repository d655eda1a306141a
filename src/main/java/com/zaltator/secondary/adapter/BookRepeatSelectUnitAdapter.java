/*
 * Lists units to choose from, each row showing an index, a one-line title, an introduction, a type
 * badge and, when scored, an average score bar. getView inflates or reuses a row and keeps its
 * BookRepeatSelectUnitHolder in the view tag. initShowView then redraws every part of the row from
 * the SetMockBean at that position. Taps go to the OnBtnClickListener as the position plus a code:
 * 0 for the whole row, 1 for the score area.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnBtnClickListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

public class BookRepeatSelectUnitAdapter extends BaseAdapter {
    private Context mContext;
    private List<SetMockBean> mData;
    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnBtnClickListener onBtnClickListener;

    public BookRepeatSelectUnitAdapter(Context mContext, List<SetMockBean> data){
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
        final BookRepeatSelectUnitHolder holder;
        if(convertView == null){
            convertView = UIUtils.getViewByLayoutId(R.layout.item_bookrepeat_selecunit, parent);
            holder = new BookRepeatSelectUnitHolder(convertView);
            // The holder is stored in the plain tag so the branch below can fetch it when a row is
            // recycled.
            convertView.setTag(holder);
        }else {
            holder = (BookRepeatSelectUnitHolder) convertView.getTag();
        }

        //按照ui显示
        initShowView(position, holder);

        return convertView;
    }

    /**
     * 按照ui显示
     */
    public void initShowView(final int position, BookRepeatSelectUnitHolder holder) {
        // A position past the list leaves the row as it was.
        if(position < mData.size()){
            SetMockBean bookRepeatSelectBean = mData.get(position);
            holder.mTvIndex.setText(StringUtils.getTextIndex(position));
            String name = bookRepeatSelectBean.getName();
            // Line breaks are flattened so the title stays on one line. "\r\n" is replaced first
            // so a Windows break becomes one space: "Unit 1\r\nHello" gives "Unit 1 Hello", not
            // two spaces.
            if(!StringUtils.strEmpty(name)){
                name = name.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
            }
            holder.mTvTitle.setText(name);
            holder.mTvContent.setText(bookRepeatSelectBean.getIntroduction());

            // Each branch sets both visibilities because the view may be recycled from a row in
            // the other state.
            if(bookRepeatSelectBean.isScore_hasScore()){
                // The average is parsed to an int and drawn as that score out of 100 on the bar.
                // "分" is appended, and the colour comes from ScoreUtils for the score out of 100.
                int score = StringUtils.parseInt5(bookRepeatSelectBean.getScore_avg_point());
                holder.mLayoutHasScore.setVisibility(View.VISIBLE);
                holder.mTvNoExcises.setVisibility(View.GONE);
                holder.mRbvScoreProg.setProg(100, score);
                holder.mTvScore.setText(score + "分");
                holder.mTvScore.setTextColor(ScoreUtils.getCompositionScoreColor(score, 100));
            }else {
                holder.mLayoutHasScore.setVisibility(View.GONE);
                holder.mTvNoExcises.setVisibility(View.VISIBLE);
            }

            // Follow type picks the badge: 1 is short text, 2 is dialogue. Any other value clears
            // the text and paints the badge white, so a recycled badge shows nothing.
            int type = bookRepeatSelectBean.getFollow_type();
            if(type == 1){ //短文
                holder.mTvType.setText("短文");
                holder.mTvType.setTextColor(0xff43cb75);
                holder.mTvType.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_bookrepeat_type_essay));
            }else if(type == 2){ //对话
                holder.mTvType.setText("对话");
                holder.mTvType.setTextColor(0xff6cb3eb);
                holder.mTvType.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_bookrepeat_type_dialogue));
            }else {
                holder.mTvType.setText("");
                holder.mTvType.setTextColor(0xffffffff);
                holder.mTvType.setBackgroundColor(0xffffffff);
            }

            // Listeners are rebound on each bind so a recycled row reports its current position.
            holder.convertView.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if(onBtnClickListener != null){
                        onBtnClickListener.onItemViewClick(position, 0);
                    }
                }
            });

            // The score area reports code 1, apart from the whole row's code 0.
            holder.mLayoutHasScore.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if(onBtnClickListener != null){
                        onBtnClickListener.onItemViewClick(position, 1);
                    }
                }
            });
        }
    }

    /**
     * Row subviews; convertView is kept so initShowView can attach the whole-row click listener.
     */
    public class BookRepeatSelectUnitHolder{
        public View convertView;
        public TextView mTvTitle;
        public TextView mTvContent;
        public TextView mTvNoExcises;
        public TextView mTvScore;
        public TextView mTvType;
        public TextView mTvIndex;
        public RelativeLayout mLayoutHasScore;
        public RelativeLayout mLayoutTop;
        public FrameLayout mLayoutLeft;
        public RatingbarView mRbvScoreProg;
        public CircleImageView mIvBookRepeat;

        public BookRepeatSelectUnitHolder(View view){
            convertView = view;
            mTvTitle = (TextView) view.findViewById(R.id.tv_bookrepeat_title);
            mTvContent = (TextView) view.findViewById(R.id.tv_bookrepeat_content);
            mTvNoExcises = (TextView) view.findViewById(R.id.tv_bookrepeat_no_exciese);
            mTvScore = (TextView) view.findViewById(R.id.tv_bookrepeat_score);
            mTvType = (TextView) view.findViewById(R.id.tv_bookrepeat_type);
            mTvIndex = (TextView) view.findViewById(R.id.tv_bookrepeat_index);
            mLayoutHasScore = (RelativeLayout) view.findViewById(R.id.layout_bookrepeat_has_score);
            mLayoutTop = (RelativeLayout) view.findViewById(R.id.layout_top);
            mLayoutLeft = (FrameLayout) view.findViewById(R.id.layout_left);
            mRbvScoreProg = (RatingbarView) view.findViewById(R.id.rbv_score_prog);
            mIvBookRepeat = (CircleImageView) view.findViewById(R.id.iv_bookrepeat);
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
