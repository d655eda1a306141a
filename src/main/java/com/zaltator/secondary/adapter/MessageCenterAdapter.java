/*
 * Shows notification messages as list rows with time, title and body text, plus a red dot that is
 * visible only while a message is unread. Rows are recycled through a holder kept as the view's
 * tag, and initView rebinds every field on each call.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.msg.NotifyListBean;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
    private Context mContext;
    private List<NotifyListBean> mData;

    public MessageCenterAdapter(Context context, List<NotifyListBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        MessageCenterHolder mCenterHolder;
        if (null == convertView) {
            // Inflated with the list as parent.
            convertView = UIUtils.getViewByLayoutId(R.layout.item_msg_center, parent);
            mCenterHolder = new MessageCenterHolder(convertView);
        } else {
            mCenterHolder = (MessageCenterHolder) convertView.getTag();
        }
        initView(position, mCenterHolder);
        return convertView;
    }


    /**
     * A null list or an out-of-range position leaves the holder unchanged, so a recycled row keeps
     * its old content.
     */
    public void initView(int position, MessageCenterHolder centerHolder) {
        if (null != mData && position < mData.size()) {
            NotifyListBean msgBean = mData.get(position);

            centerHolder.mTvMsgTime.setText(msgBean.getCreate());

            centerHolder.mTvMsgTitle.setText(msgBean.getTitle());

            centerHolder.mTvMsgDetail.setText(msgBean.getText());

            // Both states are set explicitly because a recycled row may still show the previous
            // message's dot.
            if (msgBean.isRead()) {
                centerHolder.mVRedCircle.setVisibility(View.GONE);
            } else {
                centerHolder.mVRedCircle.setVisibility(View.VISIBLE);
            }
        }
    }


    protected class MessageCenterHolder {
        private FrameLayout mLayoutMsgRead;
        private View mVRedCircle;
        private TextView mTvMsgTitle;
        private TextView mTvMsgTime;
        private TextView mTvMsgDetail;

        /**
         * Registers itself as the view's tag so getView can reuse it for recycled rows.
         */
        public MessageCenterHolder(View view) {
            mLayoutMsgRead = (FrameLayout) view.findViewById(R.id.layout_msg_center_read);
            mVRedCircle = view.findViewById(R.id.v_msg_center_red_circle);
            mTvMsgTitle = (TextView) view.findViewById(R.id.tv_msg_center_title);
            mTvMsgTime = (TextView) view.findViewById(R.id.tv_msg_center_time);
            mTvMsgDetail = (TextView) view.findViewById(R.id.tv_msg_center_detail);
            view.setTag(this);
        }
    }
}
