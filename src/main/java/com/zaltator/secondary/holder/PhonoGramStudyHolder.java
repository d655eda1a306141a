/*
 * Finds the views of a pronunciation study page once: the web view showing the page, the media row
 * with its play and record controls, the ripple view and the local record icon. It does not set
 * itself as the view's tag, so the caller keeps the holder.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.webview.SyncPraciticeWebView;

/**
 * Views of a pronunciation study page (item_phonogram_study).
 */
public class PhonoGramStudyHolder {
    public SyncPraciticeWebView mWebView;
    public LinearLayout mLayoutMediaHelper;
    public CircleProgressCenterStatuImg mPlayView;
    public CircleProgressCenterStatuImg mRecordView;
    public RippleRelativeView mRippleView;
    public ImageView mRecordLocal;

    /**
     * Each lookup is cast to a custom widget type, so the layout must use those classes for these
     * ids or construction throws ClassCastException.
     */
    public PhonoGramStudyHolder(View view) {
        mWebView = (SyncPraciticeWebView) view.findViewById(R.id.wv_phonogram_study);
        mLayoutMediaHelper = (LinearLayout) view.findViewById(R.id.layout_phonogram_study_media);
        mPlayView = (CircleProgressCenterStatuImg) view.findViewById(R.id.cpcs_phonogram_study_play);
        mRecordView = (CircleProgressCenterStatuImg) view.findViewById(R.id.cpcs_phonogram_study_record);
        mRippleView = (RippleRelativeView) view.findViewById(R.id.prv_phonogram_study_ripple);
        mRecordLocal = (ImageView) view.findViewById(R.id.iv_phonogram_study_record_local);
    }
}
