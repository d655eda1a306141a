/*
 * Backs a list with a single row whose button starts adding a class for the current resource.
 * getView inflates or reuses the row, sizes it to the display width and the height given to the
 * constructor, and wires the button to addClass. addClass either shows a purchase dialog or opens
 * the teacher search screen with the resource's ids as extras.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.UIUtils;

public class AddClassTaskAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row height in pixels for AbsListView.LayoutParams; the constructor is package-private, so
     * only classes in this package can create the adapter.
     */
    private int mHeight = 0;

    AddClassTaskAdapter(Context context, int height) {
        mContext = context;
        mHeight = height;
    }

    @Override
    public int getCount() {
        // Exactly one row is shown, so position is always 0 and getItem and getItemId just echo
        // it.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.layout_tab_task_addclass);
            // The params must be the AbsListView type because the row sits in a list.
            AbsListView.LayoutParams layoutParmas = new AbsListView.LayoutParams(DisplayUtils.getDisplayWidth(), mHeight);
            convertView.setLayoutParams(layoutParmas);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These are reset on every bind, reused views included, so the row always shows the button
        // area without title or divider.
        holder.layoutTabTaskAddclass.setVisibility(View.VISIBLE);
        holder.layoutTabTaskAddclass.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_b3));
        holder.tvTitle.setVisibility(View.GONE);
        holder.viewLine.setVisibility(View.GONE);
        // A final copy lets the anonymous listener capture the holder.
        final ViewHolder finalHolder = holder;
        holder.tvTabTaskAddclass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String quickClickKey) {
                // The button stays disabled only while addClass runs on this thread and is enabled
                // again as soon as it returns.
                finalHolder.tvTabTaskAddclass.setEnabled(false);
                addClass();
                finalHolder.tvTabTaskAddclass.setEnabled(true);
            }
        });
        return convertView;
    }

    private void addClass() {
        int resId = EtsUtils.getResCurrId();
        // With a resId of 0 or less the click does nothing.
        if (resId > 0) {
            // Only a test e-card whose resource cannot add classes gets the purchase dialog; every
            // other case opens teacher search.
            if (EtsUtils.isTestEcardType() && !EtsUtils.getResCanAddClass(resId)) {
                DialogUtils.showBuyEcardDialog(mContext, 5, resId, null, null);
            } else {
                Intent intent = new Intent(mContext, AddClassSearchTeacherAct.class);
                intent.putExtra("key_add_teacher_bind_parentid", EtsUtils.getResEcardParentId());
                intent.putExtra("key_add_teacher_bind_resid", resId);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Caches the four child views looked up once per inflated row, so rebinding a reused row skips
     * findViewById.
     */
    protected class ViewHolder {
        private LinearLayout layoutTabTaskAddclass;
        private TextView tvTitle;
        private TextView tvTabTaskAddclass;
        private View viewLine;

        ViewHolder(View view) {
            layoutTabTaskAddclass = (LinearLayout) view.findViewById(R.id.layout_tab_task_addclass);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTabTaskAddclass = (TextView) view.findViewById(R.id.tv_tab_task_addclass);
            viewLine = view.findViewById(R.id.view_line);
        }
    }
}
