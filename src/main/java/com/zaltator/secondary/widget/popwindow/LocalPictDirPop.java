/*
 * Lists local picture folders in a popup four fifths of the display high. Each ImageBean row shows
 * the folder's first image, name, image count and selected state. Tapping a row passes that bean
 * to the caller's listener and then dismisses. The list object is stored, not copied, by both the
 * popup and its adapter, so the caller's later changes to it appear in redrawn rows. Showing is
 * skipped when the activity is not in the foreground, and release dismisses and drops the activity
 * reference.
 */
package com.zaltator.secondary.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ImageBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.ImageLoaderUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;
import java.util.List;

/**
 * 展示图片文件夹弹出框
 */

public class LocalPictDirPop extends PopupWindow {

    private Activity mActivity;
    private List<ImageBean> mData;
    /**
     * May be null; a tap then only dismisses.
     */
    private OnItemClickListener mOnItemClickListener;

    public LocalPictDirPop(Activity activity, List<ImageBean> data, OnItemClickListener onItemClickListener) {
        super(activity);
        this.mActivity = activity;
        this.mData = data;
        this.mOnItemClickListener = onItemClickListener;
        initView();
    }

    private void initView() {
        View mRootView = View.inflate(mActivity, R.layout.dlg_local_pict_popu, null);
        ListView mLvLocalPict = (ListView) mRootView.findViewById(R.id.lv_local_pict);
        LocalPictDirAdapter mAdapter = new LocalPictDirAdapter(mData, mActivity);
        mLvLocalPict.setAdapter(mAdapter);
        mLvLocalPict.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    // position indexes the same list the adapter draws, so the bean passed on is
                    // the tapped row's.
                    mOnItemClickListener.onItemClick(parent, view, mData.get(position));
                }
                dismiss();
            }
        });
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.measure(0, 0);
        // Divides before multiplying, e.g. a 1920 px display gives 1920/5 = 384, times 4 = 1536.
        setHeight(DisplayUtils.getDisplayHeight() / 5 * 4);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0x00000FFF));
        // ACTION_OUTSIDE dismisses and is reported handled; other events are left unhandled.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (UIUtils.isActForeground(mActivity)) {
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * Only the first call acts; it clears the activity reference, so later calls do nothing.
     */
    public void release() {
        if (mActivity != null) {
            dismiss();
            mActivity = null;
        }
    }

    /**
     * Rows read directly from the shared list, and each item id is its position.
     */
    static class LocalPictDirAdapter extends BaseAdapter {

        private List<ImageBean> mData;
        private Context mContext;
        private ImageLoaderUtils mImageLoader;

        LocalPictDirAdapter(List<ImageBean> data, Context context) {
            this.mData = data;
            this.mContext = context;
            this.mImageLoader = ImageLoaderUtils.getInstance();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocalPictDirHolder localPictDirHolder;
            // Rows are recycled. A new row builds a holder, which tags itself onto the view, and a
            // reused row gets that holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_local_pict, null);
                localPictDirHolder = new LocalPictDirHolder(convertView);
            } else {
                localPictDirHolder = (LocalPictDirHolder) convertView.getTag();
            }
            ImageBean imageBean = mData.get(position);
            boolean isChoose = imageBean.isSelected();
            localPictDirHolder.mIvChooseIcon.setSelected(isChoose);
            // The thumbnail path joins the folder path and the first image's name with the
            // platform separator, e.g. /sdcard/DCIM and a.jpg give /sdcard/DCIM/a.jpg.
            String imgTitle = imageBean.getmFolderPath() + File.separator + imageBean.getmFirstImgName();
            mImageLoader.loadImageOnLocalFilePath(imgTitle, localPictDirHolder.mIvFirstImg);
            localPictDirHolder.mTvDirPath.setText(imageBean.getmFolderName());
            String tips = imageBean.getmImgCounts() + "";
            localPictDirHolder.mTvDirImgCount.setText(tips);
            return convertView;
        }
    }

    /**
     * Caches the four row views. Its constructor stores itself as the row's tag, which getView
     * relies on when recycling a row.
     */
    static class LocalPictDirHolder {
        ImageView mIvFirstImg;
        TextView mTvDirPath;
        TextView mTvDirImgCount;
        ImageView mIvChooseIcon;

        LocalPictDirHolder(View rootView) {
            mIvFirstImg = (ImageView) rootView.findViewById(R.id.iv_first_pict);
            mTvDirPath = (TextView) rootView.findViewById(R.id.tv_dir_path);
            mTvDirImgCount = (TextView) rootView.findViewById(R.id.tv_dir_img_count);
            mIvChooseIcon = (ImageView) rootView.findViewById(R.id.iv_choose_icon);
            rootView.setTag(this);
        }
    }

    /**
     * Receives the chosen folder's bean rather than a position.
     */
    public interface OnItemClickListener {
        /**
         * @param parent
         * @param view
         * @param t      选择完之后要显示的对象
         */
        void onItemClick(AdapterView<?> parent, View view, ImageBean t);
    }
}
