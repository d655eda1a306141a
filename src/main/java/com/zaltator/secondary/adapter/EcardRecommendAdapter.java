/*
 * Shows recommended trial cards from a list of EcardRecommendItemBean, each row styled like a
 * trial card in EcardListAdapter. Every row has the same background, trial label, label colour and
 * free-trial time, and rows differ only in name and badge. One selection is kept as a row index in
 * selectPosition, and the badge appears only on the row at that index. setSelectPosition only
 * stores the index, so the badge moves only when rows are next bound.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.resource.EcardRecommendItemBean;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * @desc: 推荐试用卡
 */

public class EcardRecommendAdapter extends BaseAdapter {

    private List<EcardRecommendItemBean> mData;

    /**
     * -1 marks that no row is selected, since no position matches it.
     */
    private int selectPosition;

    public EcardRecommendAdapter(List<EcardRecommendItemBean> mData) {
        this.mData = mData;
        this.selectPosition = -1;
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
        // Kept local and passed to initView, so binding does not depend on a shared holder field.
        EcardRecommendHolder ecardRecommendHolder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_ecard_recommend, parent);
            ecardRecommendHolder = new EcardRecommendHolder(convertView);
        } else {
            ecardRecommendHolder = (EcardRecommendHolder) convertView.getTag();
        }

        initView(position, ecardRecommendHolder);
        return convertView;
    }

    public void initView(int position, EcardRecommendHolder viewHolder) {
        // Positions beyond the list bind nothing, leaving a reused view as it was.
        if (null != mData && position < mData.size()) {
            EcardRecommendItemBean recommendBean = mData.get(position);
            viewHolder.mTvEcardName.setText(recommendBean.getResource_name());

            viewHolder.mLayoutEcardContent.setBackgroundResource(R.drawable.selector_ecard_junior);
            viewHolder.mLayoutEcardType.setVisibility(View.VISIBLE);
            viewHolder.mTvEcardType.setText(R.string.str_ecard_test);
            viewHolder.mTvEcardType.setTextColor(0xff02b3b2);
            viewHolder.mTvEcardTime.setText(R.string.str_free_test);
            // Exactly one row shows the badge while selectPosition is a valid index, and none
            // while it is -1.
            if (selectPosition == position) {
                viewHolder.mIvEcardUsed.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvEcardUsed.setVisibility(View.GONE);
            }
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    protected class EcardRecommendHolder {
        private LinearLayout mLayoutEcardContent;
        private FrameLayout mLayoutEcardType;
        private TextView mTvEcardName;
        private TextView mTvEcardType;
        private TextView mTvEcardTime;
        private ImageView mIvEcardUsed;

        /**
         * Stores itself as the view's tag so getView can reuse it for this row view.
         */
        EcardRecommendHolder(View view) {
            mLayoutEcardContent = (LinearLayout) view.findViewById(R.id
                    .layout_ecard_recommend_content);
            mLayoutEcardType = (FrameLayout) view.findViewById(R.id.layout_ecrad_recommend_type);
            mTvEcardName = (TextView) view.findViewById(R.id.tv_ecard_recommend_name);
            mTvEcardType = (TextView) view.findViewById(R.id.tv_ecard_recommend_type);
            mTvEcardTime = (TextView) view.findViewById(R.id.tv_ecard_recommend_time);
            mIvEcardUsed = (ImageView) view.findViewById(R.id.iv_ecard_recommend_used);
            view.setTag(this);
        }
    }
}
