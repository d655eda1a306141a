/*
 * Binds a list of SetMockBean entries to ListView rows. Each row shows a title flattened to one
 * line, a module name, and one of three practice states. A holder is created once per inflated row
 * and kept in the view's tag, so recycled rows skip the view lookups. Row clicks go to an optional
 * OnBtnClickListener with the row position and a fixed 0.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SynPracticSelectUnitAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so later changes to the caller's list show up on the next redraw; a null
     * list gives zero rows in getCount.
     */
    private List<SetMockBean> mData;
    private OnBtnClickListener onBtnClickListener;

    public SynPracticSelectUnitAdapter(Context context, List<SetMockBean> data){
        mContext = context;
        mData = data;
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
        SynPracticSelectUnitHolder holder;
        // Inflate and look up child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if(convertView == null){
            convertView = UIUtils.getViewByLayoutId(R.layout.item_selectunit_syncpractice, parent);
            holder = new SynPracticSelectUnitHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SynPracticSelectUnitHolder) convertView.getTag();
        }
        // Every call rebinds all fields, because a recycled row still carries the previous row's
        // text, visibility and colours.
        initShowView(position, holder);
        return convertView;
    }

    public void initShowView(final int position,SynPracticSelectUnitHolder holder){
        // A position outside the list leaves the holder as it was instead of throwing.
        if (position < mData.size()){
            SetMockBean itemData = mData.get(position);
            String name = itemData.getName();
            if (!StringUtils.strEmpty(name)) {
                // "\r\n" is replaced first, so "a\r\nb" becomes "a b" with one space instead of
                // two.
                name = name.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
            }
            holder.mTvTitle.setText(name);

            holder.mTvModuleName.setText(itemData.getModule_name());

            // Three states: no score shows the grey not-practised label; a completion of 100 or
            // more shows the score bar and score text; anything lower shows the completion
            // percentage in blue.
            boolean isHasScore = itemData.isScore_hasScore();
            if (!isHasScore){
                // 未练习
                holder.mLayoutHasScore.setVisibility(View.GONE);
                holder.mTvNoExcises.setVisibility(View.VISIBLE);
                holder.mTvNoExcises.setText("未练习");
                holder.mTvNoExcises.setTextColor(0xFF3C3C3C);
            }else{
                // The completion value comes from StringUtils.parseInt5; a value of 60, for
                // example, gives the blue label "已完成 60%".
                int complete = StringUtils.parseInt5(itemData.getScore_complete());
                if (complete>=100){
                    // 已完成
                    int score = StringUtils.parseInt5(itemData.getScore_avg_point());
                    holder.mTvNoExcises.setVisibility(View.GONE);
                    holder.mLayoutHasScore.setVisibility(View.VISIBLE);
                    // The bar's maximum is fixed at 100 and its value is the average score, so an
                    // average of 85 fills 85 of 100 and the text reads "85分".
                    holder.mRbvScoreProg.setProg(100, score);
                    holder.mTvScore.setText(score+"分");
                    holder.mTvScore.setTextColor(ScoreUtils.getCompositionScoreColor(score, 100));
                }else{
                    // 部分完成
                    holder.mLayoutHasScore.setVisibility(View.GONE);
                    holder.mTvNoExcises.setVisibility(View.VISIBLE);
                    holder.mTvNoExcises.setText("已完成 "+ complete + "%");
                    holder.mTvNoExcises.setTextColor(0xFF51B0E6);
                }
            }

            // A new listener is set on each bind, replacing the one left on a recycled row, so the
            // captured position always matches the row now shown.
            holder.convertView.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if (onBtnClickListener != null){
                        onBtnClickListener.onItemViewClick(position,0);
                    }
                }
            });

        }
    }

    /**
     * Caches the row's child views so that getView looks them up only once per inflated row.
     */
    public class SynPracticSelectUnitHolder {
        public View convertView;
        public TextView mTvTitle;
        public TextView mTvNoExcises;
        public TextView mTvScore;
        public RelativeLayout mLayoutHasScore;
        public RatingbarView mRbvScoreProg;
        public TextView mTvModuleName;

        public SynPracticSelectUnitHolder(View view){
            convertView = view;
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvNoExcises = (TextView) view.findViewById(R.id.tv_no_exciese);
            mTvScore = (TextView) view.findViewById(R.id.tv_score);
            mLayoutHasScore = (RelativeLayout) view.findViewById(R.id.layout_has_score);
            mRbvScoreProg = (RatingbarView) view.findViewById(R.id.rbv_score_prog);
            mTvModuleName = (TextView) view.findViewById(R.id.tv_module_name);
        }
    }

    /**
     * May be left unset or set to null; row clicks are then ignored.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
