/*
 * Shows grade names as a list of tappable labels, and at most one of them can be selected at a
 * time. getView reuses rows through a holder kept in the view tag. It paints each label as
 * selected or normal by checking mSelectList, then wires a click handler through setClick. A click
 * records the new position, redraws the list so the old selection reverts, and reports the tapped
 * bean to the listener registered with setOnBtnClickListener.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.GradeNameBean;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseIdentityAdapter extends BaseAdapter {

    private Context mContext;
    private List<GradeNameBean> mData;
    /**
     * Holds selected positions as strings, and setClick keeps it at zero or one entry. The entry
     * follows the position, not the bean, if mData changes.
     */
    private List<String> mSelectList;

    public ChooseIdentityAdapter(Context mContext, List<GradeNameBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
        mSelectList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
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

        MyHolder holder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_identity_gradename, parent);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();

        }
        // Position 2 is looked up as "2", which is the same form setClick stores.
        if (mSelectList.contains(position + "")) {
            holder.mTvGradeName.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_rectangle_identity_selected_bg));
            holder.mTvGradeName.setTextColor(Color.WHITE);
        } else {
            //非选中状态的时候
            holder.mTvGradeName.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_rectangle_identity_normal_bg));
            holder.mTvGradeName.setTextColor(0xff3C3C3C);
        }
        holder.mTvGradeName.setText(mData.get(position).getName());
        // The listener is set again on every bind, so a recycled label reports the bean it now
        // shows rather than the one it first showed.
        setClick(position, mData.get(position), holder);
        return convertView;
    }


    public void setClick(final int position, final GradeNameBean gradeNameBean, MyHolder holder) {
        holder.mTvGradeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label that is already selected skips the redraw, but it still
                // notifies the listener below.
                if (!mSelectList.contains(position + "")) {
                    mSelectList.clear();
                    mSelectList.add(position + "");
                    notifyDataSetChanged();

                }
                
                
                // With no listener set, the selection still changes on screen but nothing is
                // reported.
                if (null != onBtnClickListener) {
                    onBtnClickListener.clickBean(gradeNameBean);
                }


                
            }
        });
    }
    
    

    private class MyHolder {
        private View convertView;

        private TextView mTvGradeName;

        public MyHolder(View convertView) {
            this.convertView = convertView;

            mTvGradeName = (TextView) convertView.findViewById(R.id.tv_grade_name);
        }
    }

    private OnBtnGradeClickListener onBtnClickListener;
    
    public void setOnBtnClickListener(OnBtnGradeClickListener listener) {
        this.onBtnClickListener = listener;
    }

    public interface OnBtnGradeClickListener {
        void clickBean(GradeNameBean bean);
    }
}
