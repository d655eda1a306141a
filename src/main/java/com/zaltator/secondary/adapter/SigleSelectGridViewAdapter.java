package com.zaltator.secondary.adapter;

import android.content.Context;

import com.zaltator.secondary.holder.LocalPhotoGridViewHolder;

import java.util.List;

/**
 * At most one image is selected: choosing a new one clears the old one, and tapping the selected
 * one clears it.
 */
public class SigleSelectGridViewAdapter extends SelectGridViewBaseAdapter {
    private LocalPhotoGridViewHolder mPreSelectHolder;
    private String mPreSelectImgName;

    public SigleSelectGridViewAdapter(Context context, String dirPath, List<String> fileNameList) {
        super(context, dirPath, fileNameList);
    }

    @Override
    public void unSelect(LocalPhotoGridViewHolder holder) {
        // Unselected images show no mark here, unlike the base class, which shows an empty circle.
        holder.mIvSelectMark.setImageDrawable(null);
        holder.mIvImg.setColorFilter(null);
    }

    @Override
    public void toggleShow(LocalPhotoGridViewHolder holder, String imgName) {
        if (mSelectList.contains(imgName)) {
            unSelect(holder);
            mSelectList.remove(imgName);
            mPreSelectHolder = null;
            mPreSelectImgName = null;
        } else {
            select(holder);
            mSelectList.add(imgName);

            // The old holder may since have been recycled for another row; its look is reset
            // unless it now shows this image, and the row is redrawn from mSelectList on its next
            // bind.
            if (mPreSelectHolder != null) {
                if (mPreSelectHolder != holder) {
                    unSelect(mPreSelectHolder);
                }
                mSelectList.remove(mPreSelectImgName);
            }

            mPreSelectHolder = holder;
            mPreSelectImgName = imgName;
        }
    }


}
