/*
 * Finds the time, score, total and score-bar views of a composition history row once, for reuse
 * while binding.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.widget.RatingbarView;

/**
 * Views of a composition history row (item_composition_history).
 */
public class ComPositionHistoryHolder {
    public TextView mTvCompeleteTime;
    public TextView mTvScore;
    public TextView mTvTotal;
    public RatingbarView mRbvScoreProg;

    /**
     * The holder is not set as the view's tag here, so whoever recycles rows must store it.
     */
    public ComPositionHistoryHolder(View view) {
        mTvCompeleteTime = (TextView) view.findViewById(R.id.tv_composition_history_time);
        mTvScore = (TextView) view.findViewById(R.id.tv_composition_history_score);
        mTvTotal = (TextView) view.findViewById(R.id.tv_composition_history_total);
        mRbvScoreProg = (RatingbarView) view.findViewById(R.id.rbv_composition_history_prog);
    }
}
