/*
 * Lists scored sentences, each row either collapsed behind a coloured score flag or expanded with
 * two play buttons and coloured sentence text. getView inflates or reuses a row, then initShowView
 * draws it from its bean and setListener rebinds its clicks. mSelectPositionList records the
 * expanded row; it starts as "0" so the first row opens expanded, and tapping a row's text toggles
 * it. getSelectionColorText builds the coloured text from a result XML on first use and caches it
 * in the bean, so setmBaseDir should be called first when rows carry only a detail file.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.BookRepeatScoreDetailBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

public class BookRepeatScoreDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<BookRepeatScoreDetailBean> mData;
    private String mBaseDir;

    /**
     * Expanded row positions as decimal strings, matched with "" + position; the constructor and
     * the expand click each leave at most one entry.
     */
    private List<String> mSelectPositionList;
    /**
     * Receives stop and play requests; it may stay null, and every call site checks for that.
     */
    private OnPlayClickListener onPlayClickListener;

    public BookRepeatScoreDetailAdapter(Context context, List<BookRepeatScoreDetailBean> data){
        this.mContext = context;
        this.mData = data;

        mSelectPositionList = new ArrayList<>();
        mSelectPositionList.add("0");
    }

    /**
     * Root directory handed to StringUtils.getXmlPathBySectionItemBean when a row's result XML
     * path has to be built from its detail file.
     */
    public void setmBaseDir(String baseDir) {
        this.mBaseDir = baseDir;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BookRepeatScoreHolder mHolder;
        if(convertView == null){
            convertView = UIUtils.getViewByLayoutId(R.layout.item_bookrepeate_scoredetail);
            mHolder = new BookRepeatScoreHolder(convertView);
        }else {
            // A recycled row's holder sits in its plain tag, which the holder constructor sets.
            mHolder = (BookRepeatScoreHolder) convertView.getTag();
        }
        // Stores the bean's sequence value under the layout id key, apart from the holder in the
        // plain tag; it is rewritten on every bind because the view may have shown another row.
        convertView.setTag(R.layout.item_bookrepeate_scoredetail, mData.get(position).getmSeq());
        //按照ui显示
        initShowView(position, mHolder);
        //设置监听器
        setListener(position, mHolder);
        return convertView;
    }

    /**
     * 按照ui显示
     */
    public void initShowView(int position, BookRepeatScoreHolder mHolder) {
        // A position past the list leaves the row untouched.
        if(position < mData.size()) {
            final BookRepeatScoreDetailBean detailBean = mData.get(position);
            // The score is scaled by 100 and turned into an int for display, and scoreFloat
            // divides it back so the colour bands compare on a 0 to 1 scale. For example, an
            // integer score of 75 gives 0.75, which is below 0.8 and at least 0.6, so the row gets
            // the orange flag, play background and progress colour.
            int score = StringUtils.parseInt5(detailBean.getScore() * 100);
            float scoreFloat = score / 100.0f;
            if(scoreFloat >= 0.8){
                mHolder.mIvFlag.setImageResource(R.mipmap.ic_bookrepeat_score_green_flag);
                mHolder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_green_play_ing);
                mHolder.mPlayNet.setmProgColor(0xff43cb75);
            }else if(scoreFloat >= 0.6){
                mHolder.mIvFlag.setImageResource(R.mipmap.ic_bookrepeat_score_orange_flag);
                mHolder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_orange_play_ing);
                mHolder.mPlayNet.setmProgColor(0xffffa600);
            }else {
                mHolder.mIvFlag.setImageResource(R.mipmap.ic_bookrepeat_score_red_flag);
                mHolder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_red_play_ing);
                mHolder.mPlayNet.setmProgColor(0xffff6268);
            }
            // Both play buttons are reset to 0 out of 100 on each bind, so a recycled row shows no
            // leftover playback progress.
            mHolder.mPlayLocal.setCenterBg(R.mipmap.ic_green_stop_step);
            mHolder.mPlayNet.setProg(100, 0);
            mHolder.mPlayLocal.setProg(100, 0);
            mHolder.mTvScore.setText("" + score);
            mHolder.mTvScore.setVisibility(View.VISIBLE);
            mHolder.mTvScoreFlag.setText("" + score);

            String content = detailBean.getmTextContent();

            // Expanded row: it prefers the cached or newly built coloured sentence, falls back to
            // plain content when none could be built, and uses a smaller top padding than the
            // collapsed layout.
            if(mSelectPositionList.contains("" + position)){
                String colorText = getSelectionColorText(position);
                if(TextUtils.isEmpty(colorText)){
                    mHolder.mTvContent.setHtml(content);
                }else {
                    mHolder.mTvContent.setHtml(colorText);
                }
                mHolder.mLayoutPlay.setVisibility(View.VISIBLE);
                mHolder.mTvContent.setPadding(DisplayUtils.dp2Px(20), DisplayUtils.dp2Px(24),
                        DisplayUtils.dp2Px(20), 0);
                mHolder.mTvScore.setVisibility(View.VISIBLE);
            }else {
                // Collapsed row: plain text, flag shown, play buttons hidden.
                mHolder.mTvContent.setHtml(content);
                mHolder.mLayoutFlag.setVisibility(View.VISIBLE);
                mHolder.mLayoutPlay.setVisibility(View.GONE);
                mHolder.mTvContent.setPadding(DisplayUtils.dp2Px(20), DisplayUtils.dp2Px(35),
                        DisplayUtils.dp2Px(20), 0);

            }
        }
    }
    /**
     * 设置监听器
     */
    public void setListener(final int position, final BookRepeatScoreHolder mHolder) {
        // Listeners are set again on each bind because a recycled view still holds closures over
        // an earlier position and holder.
        if(position < mData.size()){
            final BookRepeatScoreDetailBean detailBean = mData.get(position);
            mHolder.mTvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text view is disabled while the toggle runs and enabled again at its
                    // end.
                    mHolder.mTvContent.setEnabled(false);
                    // A visible play layout means the row is expanded. The row is collapsed in
                    // place, dropped from the selection, and the listener is asked to stop
                    // playback; no other row changes, so no full refresh is needed.
                    if(mHolder.mLayoutPlay.getVisibility() == View.VISIBLE){
                        mHolder.mLayoutPlay.setVisibility(View.GONE);
                        mHolder.mLayoutFlag.setVisibility(View.VISIBLE);
                        mHolder.mTvContent.setHtml(detailBean.getmTextContent());
                        mSelectPositionList.remove("" + position);
                        if(onPlayClickListener != null){
                            onPlayClickListener.onStopPlay(position);
                        }
                    }else {
                        // Otherwise the row is expanded and made the sole selected position. The
                        // list is then refreshed so initShowView redraws any previously expanded
                        // row as collapsed.
                        String colorText = getSelectionColorText(position);
                        mHolder.mLayoutPlay.setVisibility(View.VISIBLE);
                        mHolder.mLayoutFlag.setVisibility(View.GONE);
                        if(TextUtils.isEmpty(colorText)){
                            mHolder.mTvContent.setHtml(detailBean.getmTextContent());
                        }else {
                            mHolder.mTvContent.setHtml(colorText);
                        }
                        mSelectPositionList.clear();
                        mSelectPositionList.add("" + position);
                        notifyDataSetChanged();
                    }
                    mHolder.mTvContent.setEnabled(true);
                }
            });

            // Both play buttons only forward the position to the listener, which decides what
            // plays.
            mHolder.mPlayNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolder.mPlayNet.setEnabled(false);
                    if(onPlayClickListener != null){
                        onPlayClickListener.onPlayNet(position);
                    }
                    mHolder.mPlayNet.setEnabled(true);
                }
            });

            mHolder.mPlayLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolder.mPlayLocal.setEnabled(false);
                    if(onPlayClickListener != null){
                        onPlayClickListener.onPlayLocal(position);
                    }
                    mHolder.mPlayLocal.setEnabled(true);
                }
            });
        }
    }

    /**
     * Returns the bean's cached coloured text when present. Otherwise it uses the stored result
     * XML path or, if that is empty and a detail file is set, builds one from the oper id and
     * detail file under mBaseDir. ScoreTextManager then parses the path's "read_sentence" results
     * into a score bean and returns a random flag, and ScoreUtils colours the sentence from both.
     * The path and text are cached in the bean so later calls reuse them. With no path the empty
     * value comes back and callers show plain content. The position must index mData.
     */
    public String getSelectionColorText(int position) {
        BookRepeatScoreDetailBean detailBean = mData.get(position);
        String colorText = detailBean.getReadSentenceColorText();
        if(TextUtils.isEmpty(colorText)){
            String resXmlPath = detailBean.getResXmlFile();
            if( !TextUtils.isEmpty(detailBean.getDetailFile())
                    && TextUtils.isEmpty(resXmlPath) ){
                SectionItemBean sectionItemBean = new SectionItemBean();
                sectionItemBean.setmOperId(detailBean.getOperId());
                sectionItemBean.setmNetResXmlPath(detailBean.getDetailFile());
                resXmlPath = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, mBaseDir);
            }
            if(!TextUtils.isEmpty(resXmlPath)){
                SyncPraciticeScoreBean mScoreBean = new SyncPraciticeScoreBean();
                boolean isRandom = ScoreTextManager.getInstance().dealResXmlFile(resXmlPath,
                        "read_sentence", mScoreBean);
                colorText = ScoreUtils.getSimpleReadSentenceColorText(detailBean.getmTextContent(),
                        mScoreBean, isRandom);
                mData.get(position).setResXmlFile(resXmlPath);
                mData.get(position).setReadSentenceColorText(colorText);
            }
        }
        return colorText;
    }

    /**
     * Holds a row's subviews; the constructor stores itself in the view's plain tag, which getView
     * reads back for recycled rows.
     */
    public class BookRepeatScoreHolder{
        public FrameLayout mLayoutFlag;
        public TextView mTvScoreFlag;
        public ImageView mIvFlag;
        public HtmlTextView mTvContent;
        public LinearLayout mLayoutPlay;
        public TextView mTvScore;
        public CircleProgressCenterStatuImg mPlayLocal;
        public CircleProgressCenterStatuImg mPlayNet;

        public BookRepeatScoreHolder(View view){
            mLayoutFlag = (FrameLayout) view.findViewById(R.id.layout_flag);
            mTvScoreFlag = (TextView) view.findViewById(R.id.tv_score_flag);
            mIvFlag = (ImageView) view.findViewById(R.id.iv_score_flag);
            mTvContent = (HtmlTextView) view.findViewById(R.id.tv_content);
            mLayoutPlay = (LinearLayout) view.findViewById(R.id.layout_play);
            mTvScore = (TextView) view.findViewById(R.id.tv_score);
            mPlayLocal = (CircleProgressCenterStatuImg) view.findViewById(R.id.cpcs_play_loacal);
            mPlayNet = (CircleProgressCenterStatuImg) view.findViewById(R.id.cpcs_play_net);
            view.setTag(this);
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    /**
     * Row callbacks: onStopPlay when tapping an expanded row's text collapses it, onPlayNet and
     * onPlayLocal from the two play buttons.
     */
    public interface OnPlayClickListener{
        void onStopPlay(int position);
        void onPlayNet(int position);
        void onPlayLocal(int position);
    }
}
