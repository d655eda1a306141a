/*
 * Shows an answer sheet for marked work: each outer row is one group of questions with a title, a
 * "score/total" line and a grid of numbered answer cells. initView flattens the group's info
 * entries, using sub-question entries where they exist, adds up the non-negative current points
 * and hands the flat list to an inner MyGridAdapter. Each cell's background and text colour depend
 * on isShowAnswer, on whether the group is a composition (type -2) and on how the cell's score
 * compares with its points. Tapping a cell either shows a toast saying answers come later or
 * reports combination id, question id and order to OnAnswerClickListener.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnAnswerClickListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * description 线上批阅答案适配器
 */
public class ReadWriteAnswerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * One inner list per group; each inner list must be non-empty because its first element
     * describes the group.
     */
    private List<List<WorkQuestionBean>> mData;
    private boolean isShowAnswer;
    private OnAnswerClickListener mOnAnswerClickListener;

    public ReadWriteAnswerAdapter(Context mContext, List<List<WorkQuestionBean>> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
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
        AnswerHolder mHolder = null;
        if (null == convertView) {
            convertView = UIUtils.getView(R.layout.item_readwrite_commit_select_grid);
            mHolder = new AnswerHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (AnswerHolder) convertView.getTag();
        }

        initView(position, mHolder);
        return convertView;
    }

    public void initView(int position, AnswerHolder mHolder) {
        // The first question supplies the type, the numbering start, the group name and the group
        // total.
        List<WorkQuestionBean> mContentData = mData.get(position);
        WorkQuestionBean workQuestionBean = mContentData.get(0);
        boolean isComposition = false;
        if (workQuestionBean.getType() == -2) {
            isComposition = true;
        }

        float currPoint = 0;
        List<WorkInfoBean> infoBeanData = new ArrayList<>();
        //有子题时取子题，否则取题目本身
        for (WorkQuestionBean mContentDatum : mContentData) {
            List<WorkInfoBean> info = mContentDatum.getInfo();
            for (WorkInfoBean infoBean : info) {
                List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
                if (sub_question_info.size() > 0) {
                    infoBeanData.addAll(sub_question_info);
                } else {
                    infoBeanData.add(infoBean);
                }
            }
        }
        for (WorkInfoBean infoBean : infoBeanData) {
            // Negative points, such as -2 for unmarked, are skipped: points 2, -2 and 1.5 add up
            // to 3.5.
            if (infoBean.getCurPoint() >= 0) {
                currPoint += infoBean.getCurPoint();
            }
        }
        // A new grid adapter is built on each bind; it reads the outer isShowAnswer flag when each
        // cell is drawn.
        MyGridAdapter mMyGridAdapter = new MyGridAdapter(infoBeanData, isComposition);
        mMyGridAdapter.setmCurrentStart(workQuestionBean.getCurStartIndex());
        mHolder.mGridView.setAdapter(mMyGridAdapter);
        mHolder.mPartTitle.setText(workQuestionBean.getCombinationName());
        // Both totals are formatted with StringUtils.removeLastZero before being shown as score
        // and total with the 分 unit.
        String value = "" + workQuestionBean.getCombinationTotalPoint();
        value = StringUtils.removeLastZero(value, 2);
        String score = "" + currPoint;
        score = StringUtils.removeLastZero(score, 2);
        mHolder.mPartScore.setText(score + "分/" + value + "分");
    }

    //成员为abc等题
    private class MyGridAdapter extends BaseAdapter {
        private List<WorkInfoBean> mGridData;
        private boolean isComposition = false;
        /**
         * Offset added to cell numbers so numbering continues across groups.
         */
        private int mCurrentStart;

        public MyGridAdapter(List<WorkInfoBean> mGridData, boolean isComposition) {
            this.mGridData = mGridData;
            this.isComposition = isComposition;
        }

        public void setmCurrentStart(int currentStart) {
            mCurrentStart = currentStart;
        }

        @Override
        public int getCount() {
            return null == mGridData ? 0 : mGridData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyGridHolder mGridHolder = null;
            if (convertView == null) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_readwrite_commit_select_grid_item);
                mGridHolder = new MyGridHolder(convertView);
                convertView.setTag(mGridHolder);
            } else {
                mGridHolder = (MyGridHolder) convertView.getTag();
            }

            initGridView(position, mGridHolder);
            return convertView;
        }

        public void initGridView(int position, MyGridHolder mGridHolder) {
            // Defaults for the "answered" look, kept when answers are hidden.
            int bgResId = R.drawable.selector_readwrite_answerstatus_yes_bg;
            int ziTiColor = 0xff51B0E6;
            WorkInfoBean infoBean = mGridData.get(position);
            float currentScore = StringUtils.parseFloatD2(infoBean.getCurPoint());
            if (isShowAnswer) {
                float totalScore = StringUtils.parseFloatD2(infoBean.getPoint());
                // For compositions with a total of 10: -2 is unmarked, 8 or more is correct, 6 to
                // 7.9 is half, and anything lower is error. A total of 0 with a score of 0 counts
                // as correct.
                if (isComposition) {
                    if (currentScore == -2) {//未批阅
                        bgResId = R.drawable.selector_readwrite_answerstatus_no_bg;
                    } else if (currentScore >= (totalScore * 0.8f)) {
                        bgResId = R.drawable.selector_readwrite_answerstatus_correct_bg;
                        ziTiColor = 0xff2CBD87;
                    } else if (totalScore > 0 && currentScore >= (totalScore * 0.6f)) {
                        bgResId = R.drawable.selector_readwrite_answerstatus_half_bg;
                        ziTiColor = 0xffffa600;
                    } else {
                        bgResId = R.drawable.selector_readwrite_answerstatus_error_bg;
                        ziTiColor = 0xffff6268;
                    }
                } else {
                    // For other questions an empty answer is unanswered. With a total of 3, a
                    // score of 3 is correct, 1 is half and 0 is error.
                    if (StringUtils.strEmpty(infoBean.getExamAnswer())) {
                        bgResId = R.drawable.selector_readwrite_answerstatus_no_bg;
                    } else if (currentScore == totalScore) {
                        bgResId = R.drawable.selector_readwrite_answerstatus_correct_bg;
                        ziTiColor = 0xff2CBD87;
                    } else if (currentScore != 0 && currentScore != totalScore) {
                        bgResId = R.drawable.selector_readwrite_answerstatus_half_bg;
                        ziTiColor = 0xffffa600;
                    } else {
                        bgResId = R.drawable.selector_readwrite_answerstatus_error_bg;
                        ziTiColor = 0xffff6268;
                    }
                }

            } else {
                // While answers are hidden, cells only tell answered from unanswered and keep the
                // default text colour.
                if (isComposition) {
                    if (currentScore == -2) {
                        bgResId = R.drawable.selector_readwrite_answerstatus_no_bg;
                    } else {
                        bgResId = R.drawable.selector_readwrite_answerstatus_yes_bg;
                    }
                } else {
                    if (StringUtils.strEmpty(infoBean.getExamAnswer())) {//没答
                        bgResId = R.drawable.selector_readwrite_answerstatus_no_bg;
                    } else {//答了
                        bgResId = R.drawable.selector_readwrite_answerstatus_yes_bg;
                    }
                }
            }

            mGridHolder.mTvNumStatus.setImageResource(bgResId);
            // Example: start index 5 and position 0 give the label "6".
            mGridHolder.mTvNumText.setText("" + (mCurrentStart + position + 1));
            mGridHolder.mTvNumText.setTextColor(ziTiColor);
            // The listener is replaced on every bind, and isShowAnswer is read at tap time, so a
            // tap follows the current flag.
            mGridHolder.mTvNumStatus.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if (!isShowAnswer) {
                        UIUtils.showShortToast("答案将在练习结束后公布");
                    } else {
                        if (null != mOnAnswerClickListener) {
                            mOnAnswerClickListener.onClickPosition(infoBean.getmCombinationId(), infoBean.getmQuestionId(), infoBean.getOrder());
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches the title, score and grid views of one group row.
     */
    public class AnswerHolder {
        public TextView mPartTitle;
        public TextView mPartScore;
        public CustomGridView mGridView;

        public AnswerHolder(View mRootView) {
            mPartTitle = (TextView) mRootView.findViewById(R.id.tv_parttitle);
            mPartScore = (TextView) mRootView.findViewById(R.id.tv_partscore);
            mGridView = (CustomGridView) mRootView.findViewById(R.id.customgrid);
        }
    }

    /**
     * Caches the status image and number label of one grid cell.
     */
    private class MyGridHolder {
        private ImageView mTvNumStatus;
        private TextView mTvNumText;

        public MyGridHolder(View view) {
            mTvNumStatus = (ImageView) view.findViewById(R.id.tv_num_status);
            mTvNumText = (TextView) view.findViewById(R.id.tv_num_text);
        }
    }

    public void setOnAnswerClickListener(OnAnswerClickListener onAnswerClickListener) {
        mOnAnswerClickListener = onAnswerClickListener;
    }

    /**
     * Does not refresh the list; cells pick up the new flag when they are next drawn, and taps use
     * it at once.
     */
    public void setShowAnswer(boolean showAnswer) {
        isShowAnswer = showAnswer;
    }
}
