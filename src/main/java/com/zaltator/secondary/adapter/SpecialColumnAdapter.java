/*
 * Lists learning modules as cards, each showing its column name, a 完成: done/total line and a
 * background chosen by position from five drawables in turn. getView creates or reuses a row, with
 * the holder recovered from the view tag, and initView fills it from mData.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;

public class SpecialColumnAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LearnModuleBean> mData;

    /**
     * The list is held by reference; getCount reads null as no rows.
     */
    public SpecialColumnAdapter(Context context, ArrayList<LearnModuleBean> data) {
        mContext = context;
        mData = data;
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
        SpecialColumnHolder holder;
        if (convertView == null) {
            // Inflated with the parent, unlike the other adapters that inflate by layout id alone.
            convertView = UIUtils.getViewByLayoutId(R.layout.item_special_column, parent);
            holder = new SpecialColumnHolder(convertView);
        } else {
            holder = (SpecialColumnHolder) convertView.getTag();
        }
        initView(position, holder);
        return convertView;
    }

    public class SpecialColumnHolder {

        private LinearLayout mLayoutContent;
        private TextView mTvSpecialTitle;
        private TextView mTvSpecialComplete;

        public SpecialColumnHolder(View rootView) {
            mLayoutContent = (LinearLayout) rootView
                .findViewById(R.id.layout_special_column_content);

            mTvSpecialTitle = (TextView) rootView.findViewById(R.id.tv_special_column_title);

            mTvSpecialComplete = (TextView) rootView.findViewById(R.id.tv_special_column_complete);

            // Stored as the tag so that getView can reuse this holder for a recycled row.
            rootView.setTag(this);
        }
    }

    public void initView(int position, SpecialColumnHolder holder) {
        // Nothing is bound when mData is null or the position is past its end.
        if (mData != null) {
            if (position < mData.size()) {
                // Backgrounds cycle every five rows. For example, position 7 gives 7 % 5 = 2,
                // which is shape_ls_special_card_3.
                LearnModuleBean learnModuleBean = mData.get(position);
                //设置背景图
                holder.mLayoutContent.setBackgroundDrawable(ContextCompat.getDrawable(mContext, getBgId(position % 5)));

                holder.mTvSpecialTitle.setText(learnModuleBean.getColumn_name());
                // Shows the completed count and the total set count as given, for example 完成:
                // 3/10.
                holder.mTvSpecialComplete
                    .setText("完成: " + learnModuleBean.getComplete() + "/" + learnModuleBean
                        .getTotal_set_count());

            }
        }
    }

    /**
     * Maps 0 to 4 to the five card drawables, and any other index falls back to the first.
     * initView passes position % 5, and row positions are never negative, so only 0 to 4 reach it
     * from there.
     */
    public int getBgId(int index) {
        int id = 0;
        switch (index) {
            case 0:
                id = R.drawable.shape_ls_special_card_1;
                break;
            case 1:
                id = R.drawable.shape_ls_special_card_2;
                break;
            case 2:
                id = R.drawable.shape_ls_special_card_3;
                break;
            case 3:
                id = R.drawable.shape_ls_special_card_4;
                break;
            case 4:
                id = R.drawable.shape_ls_special_card_5;
                break;
            default:
                id = R.drawable.shape_ls_special_card_1;
                break;
        }
        return id;
    }
}
