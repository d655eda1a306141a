/*
 * Fills a list with one row per section of a past exam result, showing a position-based icon, the
 * section name and its score out of the maximum. Rows are recycled through a holder stored as the
 * view's tag. After the text is set, the title is narrowed when the name and the score would not
 * both fit in a 194dp span, so the score stays visible.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * 历史考试记录适配器
 */

public class HistoryExamAnswerAdapter extends BaseAdapter {
    private List<HistoryScoreBean> mHistoryData;

    public HistoryExamAnswerAdapter(List<HistoryScoreBean> mHistoryData) {
        this.mHistoryData = mHistoryData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null == mHistoryData ? 0 : mHistoryData.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistorySubjectHolder holder;
        if (null == convertView) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_exam_answer_subject);
            // The holder constructor stores itself as the row's tag, and the else branch reads it
            // back.
            holder = new HistorySubjectHolder(convertView);
        } else {
            holder = (HistorySubjectHolder) convertView.getTag();
        }
        initView(holder, position);
        return convertView;
    }

    /**
     * 初始化View，并赋值
     */
    private void initView(HistorySubjectHolder holder, int position) {
        HistoryScoreBean scoreBean = mHistoryData.get(position);

        // The icon depends only on the row position, not on the score data.
        holder.mIvIcon.setImageResource(EtsUtils.getFinshedIcon(position));

        String sectionName = scoreBean.getSectionName();
        // Both scores go through removeLastZero with 2 and are wrapped as " (current分/max分)".
        String scoreStr = " (" + StringUtils.removeLastZero(scoreBean.getSectionCurScore(), 2) + "分/" + StringUtils.removeLastZero(scoreBean.getSectionMaxScore(), 2) + "分)";

        holder.mTvTitle.setText(sectionName);
        holder.mTvScore.setText(scoreStr);

        //设置自定义宽度
        holder.mLayoutCenter.measure(0, 0);
        // Text widths are measured in pixels from each view's paint.
        int sectionNameWidth = (int) holder.mTvTitle.getPaint().measureText(sectionName);
        int scoreStrWidth = (int) holder.mTvScore.getPaint().measureText(scoreStr);

        // This is the space left for the title after the score. The title width is set only when
        // that space is positive and smaller than the name. Example: if the 194dp span is 388px
        // and the score measures 100px, dif is 288; a 350px name gets a 288px width, and a 200px
        // name keeps its width.
        int dif = DisplayUtils.dp2Px(194.0f) - scoreStrWidth;
        if (dif > 0 && dif < sectionNameWidth) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
            lp.width = dif;
            holder.mTvTitle.setLayoutParams(lp);
        }
    }

    /**
     * 历史成绩Holder对象，避免重复加载
     */
    public class HistorySubjectHolder {
        private ImageView mIvIcon;
        private TextView mTvTitle;
        private TextView mTvScore;
        private LinearLayout mLayoutCenter;

        HistorySubjectHolder(View rootView) {
            this.mIvIcon = (ImageView) rootView.findViewById(R.id.iv_icon_left);
            this.mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            this.mTvScore = (TextView) rootView.findViewById(R.id.tv_score);
            this.mLayoutCenter = (LinearLayout) rootView.findViewById(R.id.layout_center);
            rootView.setTag(this);
        }
    }
}
