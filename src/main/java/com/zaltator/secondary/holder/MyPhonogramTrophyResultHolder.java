/*
 * Finds the views of a pronunciation trophy row once and stores itself as the row's tag for
 * recycling; the parent title and the content-detail block are looked up as separate views.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.widget.RatingbarView;

/**
 * Views of a pronunciation trophy row (item_phonogram_trophy); the holder is kept as the row's tag.
 */
public class MyPhonogramTrophyResultHolder {
    public View mRootView;
    public TextView mTvParentTitle;
    /**
     * Cast as LinearLayout, so the detail id must name a LinearLayout in the layout or the
     * constructor throws ClassCastException.
     */
    public LinearLayout mLlContentDetail;
    public TextView mTvTitle;
    public RatingbarView mRbvScoreProg;
    public TextView mTvStatus;

    public MyPhonogramTrophyResultHolder(View view) {
        mRootView = view.findViewById(R.id.layout_trophy_item);
        mTvParentTitle = (TextView) view.findViewById(R.id.tv_trophy_parent_title);
        mLlContentDetail = (LinearLayout) view.findViewById(R.id.ll_trophy_content_detail);
        mTvTitle = (TextView) view.findViewById(R.id.tv_trophy_title);
        mRbvScoreProg = (RatingbarView) view.findViewById(R.id.rbv_trophy_score_prog);
        mTvStatus = (TextView) view.findViewById(R.id.tv_trophy_status);
        view.setTag(this);
    }
}
