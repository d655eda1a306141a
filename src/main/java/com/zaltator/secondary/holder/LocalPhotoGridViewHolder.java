/*
 * Finds a photo cell's image and selection-mark views once; it does not set itself as the tag, so
 * the caller must keep it.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.ImageView;

import com.zaltator.secondary.R;

/**
 * Views of a local photo cell (item_select_img).
 */
public class LocalPhotoGridViewHolder {
    public ImageView mIvImg;
    public ImageView mIvSelectMark;

    public LocalPhotoGridViewHolder(View view) {
        mIvImg = (ImageView) view.findViewById(R.id.iv_local_photo_img);
        mIvSelectMark = (ImageView) view.findViewById(R.id.iv_local_photo_select_mark);
    }
}
