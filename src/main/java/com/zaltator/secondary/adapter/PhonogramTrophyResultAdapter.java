/*
 * Lists phonogram trophy results as one flat sequence of header rows (mType 1) and child rows, all
 * drawn from a single row layout by switching which part is visible. Child rows show the value
 * with HTML tags removed and either a score progress bar or a status label, depending on
 * wasExcise, and they are the only clickable rows. On a click the row position is read back from
 * the view tag, checked again against the list and the bean's type, and then sent with the section
 * indices to OnMyDetailItemClickListener. The list is held by reference, and setData only swaps
 * that reference.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.MyPhonogramTrophyResultHolder;
import com.zaltator.secondary.model.bean.PhonogramTrophyResultBean;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class PhonogramTrophyResultAdapter extends BaseAdapter {
    private List<PhonogramTrophyResultBean> mData;
    private OnMyDetailItemClickListener mOnMyDetailItemClickListener;
    /**
     * Keeps the caller's list itself, not a copy.
     */
    public PhonogramTrophyResultAdapter(List<PhonogramTrophyResultBean> data){
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view.
        return null == mData ? 0 : mData.size();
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
        MyPhonogramTrophyResultHolder holder = null;
        if(convertView == null){
            convertView = UIUtils.getViewByLayoutId(R.layout.item_phonogram_trophy);
            holder = new MyPhonogramTrophyResultHolder(convertView);
        }else{
            holder = (MyPhonogramTrophyResultHolder) convertView.getTag();
        }

        initPhonogramTrophy(position,holder);
        return convertView;
    }

    public void setmOnMyDetailItemClickListener(OnMyDetailItemClickListener mOnMyDetailItemClickListener) {
        this.mOnMyDetailItemClickListener = mOnMyDetailItemClickListener;
    }

    private void initPhonogramTrophy(int position, MyPhonogramTrophyResultHolder holder) {
        PhonogramTrophyResultBean phonogramTrophyResultBean = mData.get(position);
        //先设置一波不可使用
        holder.mRootView.setEnabled(false);
        // Reset first because a recycled row may have been a clickable child row; only the child
        // branch turns clicking back on.
        holder.mRootView.setClickable(false);

        // Any type other than 1 is drawn as a child row, but onDetailItemClick only reports type
        // 2.
        if(phonogramTrophyResultBean.mType == 1){
            //说明是父类
            holder.mTvParentTitle.setText(getShowName(phonogramTrophyResultBean.mName));
            //让子item消失，只出现parent
            holder.mLlContentDetail.setVisibility(View.GONE);
            holder.mTvParentTitle.setVisibility(View.VISIBLE);
        }else{
            holder.mLlContentDetail.setVisibility(View.VISIBLE);
            holder.mTvParentTitle.setVisibility(View.GONE);
            //说明为子项
            holder.mRootView.setEnabled(true);
            holder.mRootView.setClickable(true);
            String value = phonogramTrophyResultBean.mValue;
            // Tags are stripped only from non-empty values; an empty or null value is shown
            // unchanged.
            if(!StringUtils.strEmpty(value)) {
                value = StringUtils.removeHtmlTag(value);
            }

            holder.mTvTitle.setText(value);

            // Practised items show current score against maximum score; the others show the status
            // label.
            if(phonogramTrophyResultBean.wasExcise){
                holder.mRbvScoreProg.setProg(phonogramTrophyResultBean.mMaxScore, phonogramTrophyResultBean.mCurrScore);
                holder.mTvStatus.setVisibility(View.GONE);
                holder.mRbvScoreProg.setVisibility(View.VISIBLE);
            }else{
                holder.mTvStatus.setVisibility(View.VISIBLE);
                holder.mRbvScoreProg.setVisibility(View.GONE);
            }

            // The position is stored on the view so that the listener reads the row's current
            // position when it is tapped, not a captured one.
            holder.mRootView.setTag(R.layout.item_phonogram_trophy,position);
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag(R.layout.item_phonogram_trophy);
                    onDetailItemClick(position);
                }
            });
        }
    }

    /**
     * Uses the part after the pipe only when there are exactly two parts: "A|B" gives "B", while
     * "A|B|C" and "A" stay unchanged. Because split drops trailing empty parts, "A|" also stays
     * unchanged.
     */
    private String getShowName(String srcName){
        String name = "";
        if(StringUtils.strEmpty(srcName)){
            name = "";
        }else{
            name = srcName;
            String[] arg = srcName.split("\\|");
            if (arg.length == 2) {
                name = arg[1];
            }
        }

        return name;
    }

    private void onDetailItemClick(int position){
        // The list may have been swapped by setData since binding, so the position is checked
        // again.
        if(null == mData || mData.size() <= position){
            return;
        }

        PhonogramTrophyResultBean phonogramTrophyResultBean = mData.get(position);
        if(null == phonogramTrophyResultBean || phonogramTrophyResultBean.mType != 2){
            return;
        }

        if(null != mOnMyDetailItemClickListener){
            mOnMyDetailItemClickListener.onDetailItemClick(position,phonogramTrophyResultBean.mSectionIndex,phonogramTrophyResultBean.mSectionItemIndex);
        }
    }

    /**
     * The caller has to call notifyDataSetChanged for the new list to appear.
     */
    public void setData(List<PhonogramTrophyResultBean> data) {
        mData = data;
    }

    public interface OnMyDetailItemClickListener{
        void onDetailItemClick(int index,int sectionIndex,int sectionItemIndex);
    }
}
