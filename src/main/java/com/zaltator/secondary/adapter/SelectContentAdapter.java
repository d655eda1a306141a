/*
 * Lists practice content items in a popup. Each row shows the item's text with HTML tags removed
 * and its length limited, plus either a rating bar for its score or a placeholder text when the
 * item has no score. setData swaps the whole list and refreshes the view. The holder tags its own
 * root view so that recycled rows can find it again.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

public class SelectContentAdapter extends BaseAdapter {
    /**
     * getCount calls size on this list directly, so it must be non-null whenever the adapter is
     * asked for rows.
     */
    private List<SyncPracticeContentBean> mSyncPracticeContentBeanList;

    public SelectContentAdapter(List<SyncPracticeContentBean> syncPracticeContentBeanList) {
        mSyncPracticeContentBeanList = syncPracticeContentBeanList;
    }

    /**
     * Replaces the list reference without copying it and triggers a full redraw.
     */
    public void setData(List<SyncPracticeContentBean> syncPracticeContentBeanList) {
        this.mSyncPracticeContentBeanList = syncPracticeContentBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSyncPracticeContentBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSyncPracticeContentBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SynsPraciticeContentHolder synsPraciticeContentHolder = null;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_select_content_pop);
            synsPraciticeContentHolder = new SynsPraciticeContentHolder(convertView);
        } else {
            synsPraciticeContentHolder = (SynsPraciticeContentHolder) convertView.getTag();
        }

        SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBeanList.get(position);
        // The text and score fields all come from the nested score bean, which each item must
        // carry.
        SyncPraciticeScoreBean syncPraciticeScoreBean = syncPracticeContentBean.mSyncPraciticeScoreBean;
        String content = getFitStr(syncPraciticeScoreBean.mContent);
        synsPraciticeContentHolder.mTvWord.setText(content == null ? "" : content);
        // A current score above -1 counts as scored. A score of -1 or lower shows the placeholder
        // text and hides the bar.
        if (syncPraciticeScoreBean.mCurrScore > -1.0F) {
            synsPraciticeContentHolder.mTvScoreProg.setVisibility(View.GONE);
            synsPraciticeContentHolder.mRbvScoreProg.setVisibility(View.VISIBLE);
            // The bar receives the maximum score and the integer that getExamScore derives from
            // the maximum and current scores, not the raw current score.
            int score = ScoreUtils.getExamScore(syncPraciticeScoreBean.mMaxScore,
                syncPraciticeScoreBean.mCurrScore);
            synsPraciticeContentHolder.mRbvScoreProg.setProg(syncPraciticeScoreBean.mMaxScore, score);
        } else {
            synsPraciticeContentHolder.mRbvScoreProg.setVisibility(View.GONE);
            synsPraciticeContentHolder.mTvScoreProg.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * HTML tags are stripped only for non-empty text. The result is then passed to getMaxLengthStr
     * with a limit of 34, and a null result is shown as empty text by getView.
     */
    private String getFitStr(String maxLengthStr) {
        if (!StringUtils.strEmpty(maxLengthStr)) {
            maxLengthStr = StringUtils.removeHtmlTag(maxLengthStr);
        }
        maxLengthStr = StringUtils.getMaxLengthStr(maxLengthStr, 34);
        return maxLengthStr;
    }

    public class SynsPraciticeContentHolder {

        public TextView mTvWord;
        public RatingbarView mRbvScoreProg;
        public TextView mTvScoreProg;

        public SynsPraciticeContentHolder(View rootView) {
            mTvWord = (TextView) rootView.findViewById(R.id.tv_word);
            mRbvScoreProg = (RatingbarView) rootView.findViewById(R.id.rbv_score_prog);
            mTvScoreProg = (TextView) rootView.findViewById(R.id.tv_score_prog);
            // Tagged here so that getView's reuse branch can cast convertView's tag back to this
            // holder.
            rootView.setTag(this);
        }
    }


}
