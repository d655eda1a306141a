/*
 * Looks up the four views of the pronunciation package download dialog once from the dialog's root
 * view. It keeps them in public fields, which the caller fills with text and listeners.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;

/**
 * Views of the pronunciation package download dialog (layout_phonogram_download).
 */
public class PhonogramDownloadHolder {
    public ImageView mIvDownloadBg;
    public TextView mTvDownloadTip;
    public ImageView mIvCancel;
    public Button mBtnDownload;

    /**
     * The root must be the inflated dialog layout. An id that is missing gives a null field, and a
     * view of another widget type makes its cast throw.
     */
    public PhonogramDownloadHolder(View view) {
        mIvDownloadBg = (ImageView) view.findViewById(R.id.iv_download_bg);
        mTvDownloadTip = (TextView) view.findViewById(R.id.tv_download_tip);
        mIvCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        mBtnDownload = (Button) view.findViewById(R.id.btn_download);
    }
}
