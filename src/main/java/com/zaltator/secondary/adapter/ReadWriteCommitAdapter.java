/*
 * Lists one row per question group on the read/write submission page: each row shows the group
 * name, its total score and a grid of numbered answer-status cells. For each row, the outer
 * adapter flattens the group's questions into leaf entries, where sub-questions replace their
 * parent, and builds a new inner grid adapter. Cell numbers start from the start index of the
 * group's first question. A tap on a cell goes to the one listener set through
 * setOnAnswerClickListener, which is read at click time, so it can be set before or after rows are
 * built.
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
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 读写提交页，按组显示题号及作答状态
 */

public class ReadWriteCommitAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each inner list is one group. initView reads its element 0 for the group's name, score and
     * start index, so every inner list must be non-empty.
     */
    private List<List<WorkQuestionBean>> mData;
    private OnAnswerClickListener mOnAnswerClickListener;
    //mData中每个列表代表一组，列表中对象为同一组下的一条数据

    public ReadWriteCommitAdapter(Context context,List<List<WorkQuestionBean>> data){
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list shows no rows. getItem and initView do not check for null, so they are only
        // reached when the count is positive.
        return mData==null ? 0 : mData.size();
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
        CommitHolder holder = null;
        // The holder is created once per inflated row and stored as the view tag, so a recycled
        // row skips the findViewById lookups.
        if(convertView==null){
            convertView = UIUtils.getView(R.layout.item_readwrite_commit_select_grid);
            holder = new CommitHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CommitHolder) convertView.getTag();
        }
        initView(position,holder);
        return convertView;
    }

    public void initView(int position,CommitHolder holder){
        List<WorkQuestionBean> mContentData = mData.get(position);
        WorkQuestionBean workQuestionBean = mContentData.get(0);
        holder.mPartTitle.setText(workQuestionBean.getCombinationName());
        // Concatenating with an empty string turns the float total into text, which
        // StringUtils.removeLastZero then formats with the argument 2 before 分 is appended.
        String partScore = "" + workQuestionBean.getCombinationTotalPoint();
        partScore = StringUtils.removeLastZero(partScore ,2) + "分";
        holder.mPartScore.setText(partScore);
        //获取全部答题数据
        List<WorkInfoBean> infoBeanData = new ArrayList<>();
        // Flattening keeps group order: each info entry adds its sub-questions if it has any,
        // otherwise itself. Example: entry A with subs A1 and A2, followed by entry B with none,
        // gives A1, A2, B, which is three grid cells.
        for(WorkQuestionBean questonBean : mContentData){
            List<WorkInfoBean> infoBeans = questonBean.getInfo();
            for (WorkInfoBean infoBean : infoBeans){
                List<WorkInfoBean> infoSubBeans = infoBean.getSub_question_info();
                // getSub_question_info must return a list here, not null; an empty list means the
                // entry is its own leaf.
                if(infoSubBeans.size()>0){
                    //有子问题时，需要拿子问题加进去
                    infoBeanData.addAll(infoSubBeans);
                }else{
                    //没有子问题时，拿自己
                    infoBeanData.add(infoBean);
                }
            }
        }

        // A new grid adapter is made on every bind, so a recycled row never shows the previous
        // group's cells.
        MyGridAdapter adapter = new MyGridAdapter(infoBeanData);
        // The offset comes from the group's first question only, so numbering runs on unbroken
        // across every question in the group.
        adapter.setmCurrentStart(workQuestionBean.getCurStartIndex());
        holder.mGridView.setAdapter(adapter);
    }

    public class CommitHolder{
        public TextView mPartTitle;
        public TextView mPartScore;
        public CustomGridView mGridView;
        public CommitHolder(View mRootView) {
            mPartTitle = (TextView) mRootView.findViewById(R.id.tv_parttitle);
            mPartScore = (TextView) mRootView.findViewById(R.id.tv_partscore);
            mGridView = (CustomGridView) mRootView.findViewById(R.id.customgrid);
        }
    }

    /**
     * Grid over one group's flattened leaf entries; mCurrentStart shifts the displayed numbers so
     * they continue across groups.
     */
    private class MyGridAdapter extends BaseAdapter{
        private List<WorkInfoBean> mGridData;
        private int mCurrentStart;

        public void setmCurrentStart(int mCurrentStart) {
            this.mCurrentStart = mCurrentStart;
        }
        public MyGridAdapter(List<WorkInfoBean> list){
            this.mGridData = list;
        }

        @Override
        public int getCount() {
            return mGridData==null ? 0 : mGridData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyGridHolder holder = null;
            if(convertView==null){
                convertView = UIUtils.getViewByLayoutId(R.layout.item_readwrite_commit_select_grid_item);
                holder = new MyGridHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (MyGridHolder) convertView.getTag();
            }
            initGridView(position,holder);
            return convertView;
        }

        public void initGridView(int position,MyGridHolder holder){
            final WorkInfoBean infoBean = mGridData.get(position);
            // An exam answer that StringUtils.strEmpty treats as empty gets the unanswered
            // background; anything else shows as answered.
            if (StringUtils.strEmpty(infoBean.getExamAnswer())){ //未作答
                holder.mTvNumStatus.setImageResource(R.drawable.selector_readwrite_answerstatus_no_bg);
            }else {
                holder.mTvNumStatus.setImageResource(R.drawable.selector_readwrite_answerstatus_yes_bg);
            }
            // Displayed numbers are 1-based and offset: with a start index of 10, position 0 reads
            // 11 and position 2 reads 13.
            holder.mTvNumText.setText(""+(mCurrentStart + position + 1));
            // The click handler is attached again on each bind, so a recycled cell reports the
            // entry it now shows. The outer listener field is read at click time, not at bind
            // time.
            holder.mTvNumStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnAnswerClickListener!=null){
                        // Reports the leaf entry's combination id, question id and order, not the
                        // grid position.
                        mOnAnswerClickListener.onClickPosition(infoBean.getmCombinationId(),infoBean.getmQuestionId(),infoBean.getOrder());
                    }
                }
            });
        }
    }

    private class MyGridHolder{
        private ImageView mTvNumStatus;
        private TextView mTvNumText;
        public MyGridHolder(View mRootView) {
            mTvNumStatus = (ImageView) mRootView.findViewById(R.id.tv_num_status);
            mTvNumText = (TextView) mRootView.findViewById(R.id.tv_num_text);
        }
    }

    public void setOnAnswerClickListener(OnAnswerClickListener onAnswerClickListener){
        this.mOnAnswerClickListener = onAnswerClickListener;
    }
}
