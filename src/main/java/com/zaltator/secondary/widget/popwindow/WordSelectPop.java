/*
 * Shows a drop-down popup that lists groups of practice content beans, one list row per group. The
 * adapter chooses a row layout for each group. A group with more than one bean gets a grid of
 * numbered cells. A single bean whose category passes SchemaUtils.wasExecuteFlow gets a flow-work
 * row, and any other group gets a single row. Rows show either a score bar or a not-practised
 * label. Tapping a row or cell dismisses the popup and reports an index pair through
 * OnPopItemClickListener. showAsDropDown toggles between a fade-and-slide show sequence and the
 * reverse hide sequence.
 */
package com.zaltator.secondary.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CustomGridView;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.ResultImage;

import java.util.ArrayList;
import java.util.List;

public class WordSelectPop extends PopupWindow {
    /**
     * Context used to load the slide animation resources.
     */
    private Context mContext;
    private ListView mListView;
    private LinearLayout mLayoutContent;
    /**
     * Group list shared by reference with MyPopListAdapter; it is cleared and refilled, never
     * reassigned.
     */
    private List<List<BookSyncPracticeContentBean>> mTotalData;
    private MyPopListAdapter mAdapter;
    private OnPopItemClickListener onPopItemClickListener;

    public WordSelectPop(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void init() {
        mTotalData = new ArrayList<>();
        View mContentView = UIUtils.getView(R.layout.layout_booksync_popselect);
        mListView = (ListView) mContentView.findViewById(R.id.lv);
        mLayoutContent = (LinearLayout) mContentView.findViewById(R.id.layout_content);
        mAdapter = new MyPopListAdapter(mTotalData);
        mListView.setAdapter(mAdapter);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(false);

        this.setContentView(mContentView);
        this.setAnimationStyle(R.anim.null_anim);

        // A tap on the content layout runs the hide sequence, which ends in dismiss, instead of
        // closing the window at once.
        mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                hideViewAnimation();
            }
        });

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // A second call while the popup is showing closes it through the hide animation rather
        // than showing it again.
        if (this.isShowing()) {
            hideViewAnimation();
        } else {
            // On API 24 and above, the height is set to the real display height minus the bottom
            // of the anchor's visible rect, so the popup fills only the space below the anchor.
            // For example, a 1920px display and an anchor ending at 300px give 1620px. Below API
            // 24, the MATCH_PARENT height set in init is used.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);
                int height = DisplayUtils.getDisplayRealHeight() - visibleFrame.bottom;
                this.setHeight(height);
            }
            super.showAsDropDown(anchor, xoff, yoff);

            showViewAnimation();
        }
    }


    // 显示隐藏动画
    private void showViewAnimation() {
        //设置mListView动画
        mListView.setVisibility(View.GONE);
        // Show sequence: with the list gone, the content layout fades in over 100ms. Only when
        // that fade ends does the list become visible and slide in for 400ms, using the
        // top-to-bottom animation resource.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListView.setVisibility(View.VISIBLE);
                Context context = mContext;
                Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.pop_top2bottom_anim);
                slideInAnimation.setDuration(400);
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mListView.setAnimation(slideInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutContent.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }


    /**
     * Hide sequence, the reverse of showing: the list slides out over 400ms and becomes GONE, then
     * the content layout fades out over 200ms with fillAfter. dismiss is called when that fade
     * ends.
     */
    private void hideViewAnimation() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom2top_anim);
        slideInAnimation.setDuration(400);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListView.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(200);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mLayoutContent.setAnimation(alphaAnimation);
                alphaAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListView.setAnimation(slideInAnimation);
    }


    /**
     * A null argument is ignored and the previous groups stay; an empty list clears the popup.
     * Only the group references are copied, so the beans themselves are shared with the caller.
     */
    public void setData(List<List<BookSyncPracticeContentBean>> bookSyncPracticeContentBeen) {
        if (bookSyncPracticeContentBeen != null) {
            mTotalData.clear();
            mTotalData.addAll(bookSyncPracticeContentBeen);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every visible row from the beans already held, so changes made to those shared beans
     * appear without a new setData call.
     */
    public void notifyDataSetChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnPopItemClickListener(OnPopItemClickListener onPopItemClickListener) {
        this.onPopItemClickListener = onPopItemClickListener;
    }

    public interface OnPopItemClickListener {
        /**
         * position receives the bean's getmIndex value. subPosition receives getSectionItemIndex
         * for grid cells and single rows, and 0 for flow-work rows.
         */
        void onPopItemClick(int position, int subPosition);
    }


    private class MyPopListAdapter extends BaseAdapter {
        private List<List<BookSyncPracticeContentBean>> mData;
        /**
         * Type values must stay within 0..2 because getViewTypeCount returns 3, and ListView uses
         * the type to decide which recycled views to hand back.
         */
        static final int TYPE_GRID = 0;
        static final int TYPE_SINGLE = 1;
        static final int TYPE_FLOW_WORK = 2;

        MyPopListAdapter(List<List<BookSyncPracticeContentBean>> data) {
            mData = data;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_SINGLE;
            // A group with more than one bean is a grid. Otherwise the first bean is read; an
            // empty group stays TYPE_SINGLE.
            if (mData.get(position).size() > 1) {
                //说明是集合，有grid
                type = TYPE_GRID;
            } else if (mData.get(position).size() == 1) {
                //判断是不是流程题
                BookSyncPracticeContentBean contentBean = mData.get(position).get(0);
                // A single bean becomes TYPE_FLOW_WORK only when its category passes
                // SchemaUtils.wasExecuteFlow; otherwise the group stays TYPE_SINGLE.
                if (SchemaUtils.wasExecuteFlow(contentBean.getCategory())) type = TYPE_FLOW_WORK;
            }
            return type;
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
            //初始化 判断是集合还是item
            MyPopHolder holder;
            List<BookSyncPracticeContentBean> contentList = mData.get(position);
            int type = getItemViewType(position);
            // Each type inflates its own layout. A non-null convertView comes from a row of the
            // same type, so the MyPopHolder stored in its tag matches that layout.
            if (convertView == null) {
                switch (type) {
                    case TYPE_GRID:
                        convertView = UIUtils.getViewByLayoutId(R.layout.item_booksync_select_grid);
                        break;
                    case TYPE_SINGLE:
                        convertView = UIUtils.getViewByLayoutId(R.layout.item_booksync_select_single);
                        break;
                    case TYPE_FLOW_WORK:
                        convertView = UIUtils.getViewByLayoutId(R.layout.item_booksync_select_flow_work);
                        break;
                }
                // The holder looks up all five view ids for every type; each init method below
                // reads only the fields its row kind uses.
                holder = new MyPopHolder(convertView);
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                holder = (MyPopHolder) convertView.getTag();
            }
            // Empty groups never reach initConvertView; getItemViewType gives them TYPE_SINGLE.
            if (contentList.size() > 0) {
                initConvertView(holder, type, contentList);
            }
            return convertView;
        }

        /**
         * 初始化convertView
         */
        void initConvertView(MyPopHolder holder, int type, List<BookSyncPracticeContentBean> contentList) {
            if (contentList == null || contentList.size() == 0) return;
            switch (type) {
                case TYPE_GRID:
                    initGridConvertView(holder, contentList);
                    break;
                case TYPE_SINGLE:
                    initSingleConvertView(holder, contentList);
                    break;
                case TYPE_FLOW_WORK:
                    initFlowConvertView(holder, contentList);
                    break;
            }
        }


        /**
         * 初始化集合的ConvewtView
         */
        void initGridConvertView(final MyPopHolder holder, final List<BookSyncPracticeContentBean> contentList) {
            //标题
            holder.mTvTitle.setText(contentList.get(0).getmTitle());
            //设置adapter并且显示
            holder.mCustomGridView.setAdapter(new MyGridAdapter(contentList));

            //设置点击跳转
            holder.mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The tapped cell's position is checked against the group size before use. The
                // popup is dismissed first, then the tapped bean's own index and section item
                // index are reported; a null bean sends nothing.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    if (onPopItemClickListener != null && position < contentList.size()) {
                        BookSyncPracticeContentBean contentBean = contentList.get(position);
                        if (contentBean != null) {
                            onPopItemClickListener.onPopItemClick(contentBean.getmIndex(), contentBean.getSectionItemIndex());
                        }

                    }
                }
            });
        }


        /**
         * 初始化流程题的ConvewtView
         */
        void initFlowConvertView(MyPopHolder holder, final List<BookSyncPracticeContentBean> contentList) {
            holder.mTvTitle.setText(contentList.get(0).getmTitle());
            //要判断这个流程情况
            boolean isCommitAnswer = true;
            // A flow group counts as answered only if every bean has an answer list and its item
            // count equals the answer count of the first bean; the first bean that fails ends the
            // loop.
            final BookSyncPracticeContentBean contentBean = contentList.get(0);
            for (BookSyncPracticeContentBean bean :contentList){
                if (bean.getAnswerBeen()!= null && bean.getmItemCount() == contentBean.getAnswerBeen().size()){
                    continue;
                }else {
                    isCommitAnswer = false;
                    break;
                }
            }
            if (isCommitAnswer){
                // Scores are summed over every answer of every bean in the group. For example, two
                // beans with one answer each of max 10 give a maxScore of 20. Current scores pass
                // through StringUtils.parseFloatD1 before being added.
                float currScore = 0;
                float maxScore = 0;
                holder.mRbvScore.setVisibility(View.VISIBLE);
                holder.mTvStatus.setVisibility(View.INVISIBLE);
                for (BookSyncPracticeContentBean bean: contentList){
                    List<AnswerBean> answerBeen = bean.getAnswerBeen();
                    for (AnswerBean answerBean :answerBeen){
                        maxScore += answerBean.getmMaxScore();
                        currScore += StringUtils.parseFloatD1(answerBean.getmCurrScore());
                    }
                }
                holder.mRbvScore.setProg(maxScore, currScore);
            }else {
                // An unanswered group hides the score bar and shows the not-practised label in
                // black.
                holder.mTvStatus.setTextColor(Color.BLACK);
                holder.mRbvScore.setVisibility(View.INVISIBLE);
                holder.mTvStatus.setVisibility(View.VISIBLE);
                holder.mTvStatus.setText("未练习");
            }

            //设置监听
            holder.mLayoutSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onPopItemClickListener != null) {
                        // Flow rows always report the first bean's index with subPosition 0.
                        onPopItemClickListener.onPopItemClick(contentBean.getmIndex(), 0);
                    }
                }
            });
        }


        /**
         * 初始化单独item的convertView
         */
        void initSingleConvertView(MyPopHolder holder
                , List<BookSyncPracticeContentBean> mContentList) {

            // Only the first bean of the group is shown and reported.
            final BookSyncPracticeContentBean contentBean = mContentList.get(0);
            holder.mTvTitle.setText(contentBean.getmTitle());
            //进行状态的显示  已经提交就显示结果，否则显示未提交
            List<AnswerBean> answerBeanList;
            answerBeanList = contentBean.getAnswerBeen();
            float currScore = 0;
            float maxScore = 0;
            boolean isCommitAnswer = false; //判断是否提交作答
            // An empty answer list counts the same as none, so the bean is treated as unanswered.
            if (answerBeanList != null && answerBeanList.size() != 0) {
                //已经提交作答
                isCommitAnswer = true;
                for (AnswerBean answerBean : answerBeanList) {
                    maxScore += answerBean.getmMaxScore();
                    currScore += answerBean.getmCurrScore();
                }
            }

            // A zero maxScore is also shown as not practised, so setProg is only reached with a
            // non-zero maximum. For example, answers whose max scores sum to 0 keep the label.
            if (!isCommitAnswer || maxScore == 0) {
                //未提交
                holder.mRbvScore.setVisibility(View.INVISIBLE);
                holder.mTvStatus.setVisibility(View.VISIBLE);
                holder.mTvStatus.setText("未练习");
                holder.mTvStatus.setTextColor(Color.BLACK);
                // Colour and size are set on every bind because this view may be recycled from
                // another single row.
                holder.mTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                //已经提交显示结果
                holder.mTvStatus.setVisibility(View.INVISIBLE);
                holder.mRbvScore.setVisibility(View.VISIBLE);
                holder.mRbvScore.setProg(maxScore, currScore);
            }

            //监听,跳转
            holder.mLayoutSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onPopItemClickListener != null) {
                        // Reports the bean's own index and section item index after dismissing.
                        onPopItemClickListener.onPopItemClick(contentBean.getmIndex(), contentBean.getSectionItemIndex());
                    }
                }
            });

        }



        private class MyPopHolder {
            private TextView mTvTitle;
            private TextView mTvStatus;
            private CustomGridView mCustomGridView;
            private RelativeLayout mLayoutSingle;
            private RatingbarView mRbvScore;

            MyPopHolder(View view) {
                mTvTitle = (TextView) view.findViewById(R.id.tv_title);
                mTvStatus = (TextView) view.findViewById(R.id.tv_status);
                mCustomGridView = (CustomGridView) view.findViewById(R.id.customgrid);
                mLayoutSingle = (RelativeLayout) view.findViewById(R.id.layout_single);
                mRbvScore = (RatingbarView) view.findViewById(R.id.rbv_score_prog);
            }
        }
    }


    /**
     * Builds one numbered cell per bean of a grid group. Each cell's ResultImage gets its 1-based
     * number and a mode: 0 with no answers, 1 when judged right, 2 otherwise.
     */
    private class MyGridAdapter extends BaseAdapter {
        private List<BookSyncPracticeContentBean> mGridData;
        /**
         * Max-score threshold above which a simple-reader answer is judged again as a percentage.
         */
        private int localScore = 20;
        MyGridAdapter(List<BookSyncPracticeContentBean> gridData) {
            mGridData = gridData;
        }

        @Override
        public int getCount() {
            return mGridData == null ? 0 : mGridData.size();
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
            // A null or empty answer list for this bean sends the cell to mode 0 further down.
            List<AnswerBean> answerBeanList = mGridData.get(position).getAnswerBeen();

            MyGridHolder holder;
            if (convertView == null) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_booksync_select_grid_item);
                holder = new MyGridHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyGridHolder) convertView.getTag();
            }
            if (answerBeanList != null && answerBeanList.size() > 0) {
                float currScore = 0;
                float maxScore = 0;
                //有提交作答记录，判断是不是简单首读
                if (SchemaUtils.isSimpleReader(mGridData.get(position).getCategory())) {
                    //简单首读
                    AnswerBean answerBean = answerBeanList.get(0);
                    // Simple-reader beans are judged on their first answer only: right when
                    // current/max is at least 0.6. For example, 6 of 10 is right and 5 of 10 is
                    // not.
                    currScore = answerBean.getmCurrScore();
                    maxScore = answerBean.getmMaxScore();
                    boolean isRight = false;
                    if (currScore / maxScore >= 0.6F) isRight = true;

                    //重新判断
                    if (maxScore > localScore) {
                        // For max scores above 20, the result is recomputed as a percentage
                        // against 60. For example, 30 of 50 gives 60% and is right, while 29 of 50
                        // gives 58% and is not.
                        if (currScore * 100F / maxScore >= 60F){
                            isRight = true;
                        }else {
                            isRight = false;
                        }

                    }

                    //设置显示
                    if (isRight) {
                        // The shown number is position + 1, so the third cell shows 3.
                        holder.mTvNumStatus.setMode(position + 1, 1);
                    } else {
                        holder.mTvNumStatus.setMode(position + 1, 2);
                    }
                } else {
                    //非简单首读，设置分数
                    for (AnswerBean answerBean : answerBeanList) {
                        maxScore += answerBean.getmMaxScore();
                        currScore += answerBean.getmCurrScore();
                    }
                    // Other categories sum all answers and count as right only on a full score.
                    // For example, 8 of 10 gives mode 2, and a zero maxScore also gives mode 2.
                    if (maxScore != 0 && currScore == maxScore) {
                        holder.mTvNumStatus.setMode(position + 1, 1);
                    } else {
                        holder.mTvNumStatus.setMode(position + 1, 2);
                    }
                }
            } else {
                holder.mTvNumStatus.setMode(position + 1, 0);

            }
            return convertView;
        }


        private class MyGridHolder {
            private ResultImage mTvNumStatus;

            MyGridHolder(View view) {
                mTvNumStatus = (ResultImage) view.findViewById(R.id.tv_num_status);
            }
        }
    }




}
