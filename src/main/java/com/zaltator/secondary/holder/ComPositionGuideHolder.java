/*
 * Holds the guide image and read button of a composition guide page, found once; it does not tag
 * the view, so the caller keeps the holder.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltator.secondary.R;

/**
 * Views of a composition guide page (item_composition_guide).
 */
public class ComPositionGuideHolder {
    public ImageView mIvGuide;
    public Button mBtnRead;

    public ComPositionGuideHolder(View view) {
        mIvGuide = (ImageView) view.findViewById(R.id.iv_composition_guide);
        mBtnRead = (Button) view.findViewById(R.id.btn_composition_guide_read);
    }
}
