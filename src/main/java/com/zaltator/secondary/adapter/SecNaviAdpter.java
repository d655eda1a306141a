/*
 * Renders one button per string and keeps exactly one index, chosen, marked as selected. Each bind
 * sizes the button from the screen width and stores its position in the button's tag. It then sets
 * the selected state from chosen. A tap reports the position to the constructor's listener, then
 * setChosen stores it and refreshes every row.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * 二级导航栏适配
 */
public class SecNaviAdpter extends BaseAdapter {
    public List<String> items;
    public OnItemClickListener mItemClicklistener;
    /**
     * Starts at 0, so the first button is selected before any tap. Writing the field directly
     * skips the refresh that setChosen does.
     */
    public int chosen = 0;

    public SecNaviAdpter(List<String> items, OnItemClickListener itemClickListener) {
        this.items = items;
        this.mItemClicklistener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecNaviItemViewHolder secNaviItemViewHolder = null;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_sec_navi_course);
            secNaviItemViewHolder = new SecNaviItemViewHolder(convertView);
            convertView.setTag(secNaviItemViewHolder);
        } else {
            secNaviItemViewHolder = (SecNaviItemViewHolder) convertView.getTag();
        }
        // A null entry is shown as empty text.
        String item = items.get(position) == null ? "" : items.get(position);

        secNaviItemViewHolder.mBtn.setText(item);

        //使宽度自适应屏幕
        int adpWidth = (DisplayUtils.getDisplayWidth() * 160 / 375);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secNaviItemViewHolder.mBtn
            .getLayoutParams();

        // The width is 160/375 of the display width, multiplied before the integer division. For
        // example, a 1080px screen gives 1080*160/375 = 460px.
        params.width = adpWidth;

        // The tap handler reads the position back from this tag. A recycled button therefore
        // reports its current row.
        secNaviItemViewHolder.setPositon(position);

        secNaviItemViewHolder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从tag中取出被点击项的位置
                int position = (int) v.getTag();

                // The listener is called before the selection changes and must not be null.
                mItemClicklistener.onItemClick(v, position);

                setChosen(position);
            }
        });

        // Both states are set because a reused button may still be marked from another row.
        if (position == chosen) {
            secNaviItemViewHolder.mBtn.setSelected(true);
        } else {
            secNaviItemViewHolder.mBtn.setSelected(false);
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the old button is cleared and the new one marked
     * by the chosen check in getView.
     */
    public void setChosen(int position) {
        this.chosen = position;
        //刷新选中状态
        notifyDataSetChanged();
    }

    class SecNaviItemViewHolder {

        public Button mBtn;

        public SecNaviItemViewHolder(View rootView) {
            mBtn = (Button) rootView.findViewById(R.id.btn_select_sec_navi);
        }

        public void setPositon(int positon) {
            mBtn.setTag(positon);
        }
    }

    public interface OnItemClickListener {
        //点击时的响应事件
        public void onItemClick(View view, int position);
    }
}
