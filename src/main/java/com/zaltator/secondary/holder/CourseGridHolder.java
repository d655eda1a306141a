/*
 * Finds the views of a course card once and stores itself as the card's tag, so an adapter can
 * recover it from a recycled view with getTag.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.widget.RatingbarView;

/**
 * Views of a course card (item_course_grid); the holder is kept as the card's tag.
 */
public class CourseGridHolder {
    public FrameLayout mLayoutRootView;
    public TextView mTvTitle;
    public TextView mTvNoPratice;
    public TextView mTvComplete;
    public LinearLayout mLayoutHasScore;
    public TextView mTvScore;
    public RatingbarView mRbvProg;
    public ImageView mIvLock;

    public CourseGridHolder(View rootView) {
        // The root is cast to FrameLayout, so this id must name a FrameLayout in the layout or the
        // constructor throws ClassCastException.
        mLayoutRootView = (FrameLayout) rootView.findViewById(R.id.layout_course_grid_root);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_course_grid_title);
        mTvNoPratice = (TextView) rootView.findViewById(R.id.tv_course_grid_no_pratice);
        mTvComplete = (TextView) rootView.findViewById(R.id.tv_course_grid_complete);
        mLayoutHasScore = (LinearLayout) rootView.findViewById(R.id.layout_course_grid_has_score);
        mTvScore = (TextView) rootView.findViewById(R.id.tv_course_grid_score);
        mRbvProg = (RatingbarView) rootView.findViewById(R.id.rbv_course_grid_prog);
        mIvLock = (ImageView) rootView.findViewById(R.id.iv_course_grid_lock);
        // The tag is set here, so callers must not overwrite the card's tag with anything else.
        rootView.setTag(this);
    }
}
