/*
 * Shows the image files of one directory in a grid and tracks selected file names in mSelectList.
 * Subclasses decide in toggleShow how a tap changes that selection. getView loads each image from
 * the directory path plus the file name, draws it as selected or not according to mSelectList, and
 * attaches the tap handler. Every bind and every tap ends in isEmptySelect, so the listener sees
 * whether the selection is empty after each change.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.LocalPhotoGridViewHolder;
import com.zaltator.secondary.utils.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectGridViewBaseAdapter extends BaseAdapter {
    protected ImageLoaderUtils mImageLoader;
    /**
     * The selection is keyed by file name rather than position, so it stays correct when rows are
     * recycled. Two equal names share one state.
     */
    protected ArrayList<String> mSelectList = new ArrayList<String>();
    private OnEmptySelectListener onEmptySelectListener;
    protected List<String> mFileNameList;
    protected String mDirPath;
    protected Context mContext;

    /**
     * dirPath is trimmed once here, while setmDirPath stores its argument as given.
     */
    public SelectGridViewBaseAdapter(Context context, String dirPath, List<String> fileNameList) {
        mFileNameList = fileNameList;
        mDirPath = dirPath.trim();
        mContext = context;
        mImageLoader = ImageLoaderUtils.getInstance();
    }

    @Override
    public int getCount() {
        return mFileNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LocalPhotoGridViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_select_img, null);
            holder = new LocalPhotoGridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocalPhotoGridViewHolder) convertView.getTag();
        }
        final String fileName = mFileNameList.get(position);
        // For example, a directory of dir and a file of a.jpg give dir/a.jpg on Android.
        final String imgPath = mDirPath + File.separator + fileName;
        mImageLoader.loadImageOnLocalFilePath(imgPath, holder.mIvImg);
        // A reused holder may still carry another row's mark and colour filter, so the look is
        // always redrawn from mSelectList.
        initShow(holder, fileName);

        initImgItemClick(holder, fileName);
        // The listener is notified on every bind as well as on taps, so it can be called many
        // times with the same value.
        isEmptySelect();
        return convertView;
    }

    /**
     * Protected so that a subclass can change what a tap on the image does.
     */
    protected void initImgItemClick(final LocalPhotoGridViewHolder holder, final String fileName) {
        holder.mIvImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShow(holder, fileName);

                isEmptySelect();
            }
        });
    }

    /**
     * An implementation must update mSelectList and the holder's look together. initShow redraws
     * rows from the list on later binds.
     */
    public abstract void toggleShow(LocalPhotoGridViewHolder holder, String fileName);

    public List<String> getmFileNameList() {
        return mFileNameList;
    }

    /**
     * Does not refresh the grid; the caller must call notifyDataSetChanged for the new list to
     * show.
     */
    public void setmFileNameList(List<String> mFileNameList) {
        this.mFileNameList = mFileNameList;
    }

    public String getmDirPath() {
        return mDirPath;
    }

    public void setmDirPath(String mDirPath) {
        this.mDirPath = mDirPath;
    }

    /**
     * Returns the live list, so changes made by the caller affect what later binds draw.
     */
    public ArrayList<String> getmSelectList() {
        return mSelectList;
    }

    private void initShow(LocalPhotoGridViewHolder holder, String fileName) {
        if (mSelectList.contains(fileName)) {
            select(holder);
        } else {
            unSelect(holder);
        }
    }

    /**
     * Sets the selected mark and lays the colour mask over the image.
     */
    public void select(LocalPhotoGridViewHolder holder) {
        holder.mIvSelectMark.setImageResource(R.mipmap.img_selected);
        // 半透明黑色遮罩
        holder.mIvImg.setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
    }

    public void unSelect(LocalPhotoGridViewHolder holder) {
        holder.mIvSelectMark.setImageResource(R.mipmap.img_unselect);
        // Removing the filter undoes the mask set by select.
        holder.mIvImg.setColorFilter(null);
    }

    public interface OnEmptySelectListener {
        public void emptySelect(boolean isEmpty);
    }

    /**
     * Reports true when nothing is selected and false otherwise, and does nothing if no listener
     * is set.
     */
    public void isEmptySelect() {
        if (onEmptySelectListener != null) {
            if (mSelectList.size() > 0) {
                onEmptySelectListener.emptySelect(false);
            } else {
                onEmptySelectListener.emptySelect(true);
            }
        }
    }

    public void setOnEmptySelectListener(OnEmptySelectListener onEmptySelectListener) {
        this.onEmptySelectListener = onEmptySelectListener;
    }
}
