/*
 * Multi-select version of the photo grid adapter: toggleShow flips an image path in and out of the
 * inherited mSelectList and redraws the cell through select or unSelect.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;

import com.zaltator.secondary.holder.LocalPhotoGridViewHolder;

import java.util.List;

/**
 * 多选GridView适配器
 */
public class MulitSelectGridViewAdapter extends SelectGridViewBaseAdapter {

    public MulitSelectGridViewAdapter(Context context,String dirPath,List<String> list) {
        super(context,dirPath,list);
    }

    @Override
    public void toggleShow(LocalPhotoGridViewHolder viewHolder, String imgPath) {
        // There is no limit on how many paths can be selected; matching is by string equality.
        if (mSelectList.contains(imgPath)) {
            mSelectList.remove(imgPath);
            unSelect(viewHolder);
        } else {
            mSelectList.add(imgPath);
            select(viewHolder);
        }
    }
}
