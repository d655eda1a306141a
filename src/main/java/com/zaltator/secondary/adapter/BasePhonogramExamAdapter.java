/*
 * Backs a ViewPager of pronunciation exam pages. Each page inflates item_phonogram_exam, loads a
 * local HTML question into a WordExamWebView, and then shows one of two things: a history badge
 * coloured by the last score, or a detailed score panel in score-review mode. Data comes from the
 * SyncPracticeContentBean list and from the host through IViewHelper, which supplies answers,
 * section items, recording state and the live view for a position. The wasWorkScoreClick flag
 * switches between the two modes. In review mode score details are drawn when the page is created
 * and again once its HTML finishes loading, because colouring reads text out of the web page.
 * Clicks reach onClick with the position stored in the view's tag, and audio plays through the
 * AudioPlayHelper singleton while one shared AnimationDrawable marks that playback is running.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.webview.SyncPraciticeWebView;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.List;

/**
 * A single listener instance serves every page, so the clicked position travels in the view's tag
 * rather than in a per-page closure.
 */
public class BasePhonogramExamAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Page source: each pager position is an index into this list, and a null list yields zero
     * pages.
     */
    private List<SyncPracticeContentBean> mData;
    /**
     * Play-icon animation currently running, shared by all pages; playUserRecord treats a non-null
     * value as playback in progress and stops instead of starting.
     */
    private AnimationDrawable mPlayRecordAnimationDrawable;
    private Context mContext;
    /**
     * Host callbacks; reLoadHtml and showHistoryCircle call it without a null check, so it must be
     * supplied before pages are bound.
     */
    private IViewHelper mViewHelper;
    /**
     * Passed to StringUtils.getNewRecordName to derive the recording file name for this paper.
     */
    private String mPaperId;
    /**
     * True in score-review mode: the badge and its click listeners are skipped and score details
     * are drawn instead.
     */
    private boolean wasWorkScoreClick;

    public BasePhonogramExamAdapter(List<SyncPracticeContentBean> data, Context context, IViewHelper viewHelper, String paperId) {
        mData = data;
        mContext = context;
        mViewHelper = viewHelper;
        mPaperId = paperId;
    }

    /**
     * Read when a page is bound and again in each page's onPageFinished hook, so pages already on
     * screen keep their listeners and badge until rebound.
     */
    public void setWasWorkScoreClick(boolean wasWorkScoreClick) {
        this.wasWorkScoreClick = wasWorkScoreClick;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their root view, which instantiateItem returns as the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with no parent and added explicitly, so the same view is both the container
        // child and the key; initShow runs only after it is attached.
        View view = View.inflate(mContext, R.layout.item_phonogram_exam, null);
        container.addView(view);
        initShow(position, view);
        return view;
    }

    /**
     * Replaces the list without notifying the pager, so existing pages keep their content until
     * they are rebound or reloaded through reLoadHtml.
     */
    public void setData(List<SyncPracticeContentBean> data) {
        mData = data;
    }

    /**
     * 根据位置 初始化界面显示
     */
    private void initShow(int position, View view) {
        // Order matters: the tag and HTML are set first, then the badge and listeners; in review
        // mode showScoreDetail is tried at once and loadHtml's hook tries it again after the page
        // loads.
        if (view != null) {
            view.setTag(position);
            loadHtml(view, position);
            showHistoryCircle(view, position);
            setlistener(position, view);

            if (wasWorkScoreClick) {
                showScoreDetail(position);
            }
        }
    }

    /**
     * 实现一些内容的点击事件
     */
    private void setlistener(int position, View view) {
        if (view != null) {
            // The badge and play icon become clickable only outside review mode; in review mode
            // showScoreDetail attaches the play-icon listener itself.
            if (mData != null && mData.size() > position && !wasWorkScoreClick) {
                TextView tvCircleScore = (TextView) view.findViewById(R.id.v_history);
                tvCircleScore.setTag(position);
                tvCircleScore.setOnClickListener(BasePhonogramExamAdapter.this);

                ImageView playRecord = view.findViewById(R.id.iv_play_record_icon);
                playRecord.setTag(position);
                playRecord.setOnClickListener(BasePhonogramExamAdapter.this);
            }
        }
    }

    /**
     * 重新加载页面 刷新题目和历史得分显示
     */
    public void reLoadHtml(int position) {
        // Rebinds the question HTML and history badge of a page the host still holds; listeners
        // and the score panel are left as they are.
        View view = mViewHelper.getViewByPosi(position);
        loadHtml(view, position);
        showHistoryCircle(view, position);
    }

    /**
     * 显示上次得分
     */
    private void showHistoryCircle(View view, int position) {
        if (view == null) {
            return;
        }
        // Out of range positions and review mode leave the page untouched; otherwise the
        // multi-dimension panel is hidden before the badge is decided.
        if (mData != null && mData.size() > position && !wasWorkScoreClick) {
            View mulitView = view.findViewById(R.id.fl_mulit_dimensions);
            mulitView.setVisibility(View.GONE);
            // 如果上次做过题的话 则显示上次做题的结果
            TextView tvCircleScore = (TextView) view.findViewById(R.id.v_history);
            SyncPracticeContentBean basePhonogramContentBean = mData.get(position);
            int sectionIndex = basePhonogramContentBean.getSectionIndex();
            int sectionItemIndex = basePhonogramContentBean.getSectionItemIndex();
            // Reads the current answer list from the host, not the section item's history list
            // that showScoreDetail sums.
            List<AnswerBean> answerBeanList = mViewHelper.getAnswerList(sectionIndex, sectionItemIndex);
            boolean wasFinshed = false;
            if (answerBeanList != null && !answerBeanList.isEmpty()) {
                wasFinshed = true;
            }
            tvCircleScore.setTag(position);
            // 判断是否做过题目
            // 判断题目分数 是否达到60分
            // 根据是否达到60分 显示历史图标
            if (wasFinshed) {
                // Summed scores are scaled by 20 to a 0–100 figure and rounded by adding 0.5 and
                // truncating: if parseFloatD1 returns 59.6, (int) 60.1 = 60 passes; 59.4 gives 59
                // and gets the wrong-answer background.
                float mCurrScore = 0;
                for (AnswerBean answerBean : answerBeanList) {
                    mCurrScore += answerBean.getmCurrScore();
                }
                mCurrScore = StringUtils.parseFloatD1(mCurrScore * 20);
                if ((int) (mCurrScore + 0.5f) < 60) {
                    tvCircleScore.setBackgroundResource(R.drawable.shape_booksync_historywrong_bg);
                } else {
                    tvCircleScore.setBackgroundResource(R.drawable.shape_booksync_historyright_bg);
                }
                tvCircleScore.setVisibility(View.VISIBLE);
            } else {
                // An empty or null answer list means the item was never answered, so no badge is
                // shown.
                tvCircleScore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载html文件
     */
    private void loadHtml(View view, final int position) {
        // Does nothing for an out-of-range position or a null view.
        if (mData != null && mData.size() > position && view != null) {
            WordExamWebView wordExamWebView = view.findViewById(R.id.wordwebview);
            wordExamWebView.setBackgroundColor(Color.WHITE);
            SyncPracticeContentBean contentBean = mData.get(position);
            File htmlFile = new File(contentBean.getViewAbsolutePath());
            // If the HTML file is missing, nothing is loaded and no page-finished hook is
            // installed, so review mode then relies only on the immediate call from initShow.
            if (htmlFile.exists()) {
                wordExamWebView.loadUrl("file://" + htmlFile.getAbsolutePath());
                // The client is set after loadUrl; when loading ends, review mode re-runs
                // showScoreDetail so the word and sentence colouring can read the loaded page
                // text.
                wordExamWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (wasWorkScoreClick) {
                            showScoreDetail(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the root view is enough because that view is the page key.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Relies on every registered view carrying an Integer position tag, set in setlistener or
        // showScoreDetail.
        int position = (Integer) view.getTag();
        switch (id) {
            case R.id.iv_play_record_icon://播放录音
                playUserRecord(position);
                break;
            case R.id.v_history:
                showScoreDetail(position);
                break;
            default:
                break;
        }
    }

    /**
     * 开始播放录音的动画
     */
    private void startPlayRecordAnim(int position) {
        // Swaps in the animation-list drawable and keeps it in the shared field, which marks
        // playback as running until stopPlayRecordAnim clears it.
        if (mViewHelper != null) {
            View view = mViewHelper.getViewByPosi(position);
            if (view != null) {
                ImageView recordView = (ImageView) view.findViewById(R.id.iv_play_record_icon);
                recordView.setImageResource(R.drawable.animation_list_play_record);
                mPlayRecordAnimationDrawable = (AnimationDrawable) recordView.getDrawable();
                mPlayRecordAnimationDrawable.start();
            }
        }
    }

    /**
     * 停止播放录音的动画
     */
    public void stopPlayRecordAnim(int position) {
        // The shared drawable is stopped and cleared only when the host can still return the page
        // view; the icon then goes back to the default image.
        if (mViewHelper != null) {
            View view = mViewHelper.getViewByPosi(position);
            if (view != null) {
                ImageView recordView = (ImageView) view.findViewById(R.id.iv_play_record_icon);
                if (mPlayRecordAnimationDrawable != null) {
                    mPlayRecordAnimationDrawable.stop();
                    mPlayRecordAnimationDrawable = null;
                }
                recordView.setImageResource(R.mipmap.play_record_def);
            }
        }
    }

    /**
     * 播放用户的录音
     */
    private void playUserRecord(final int position) {
        // Ignored while the host is recording; otherwise the host's own playback is stopped first
        // so two sources never play together.
        if (mData != null && mData.size() > position && mViewHelper != null && !mViewHelper.isRecord()) {
            mViewHelper.stopPlay();
            // Acts as a toggle: a running animation means a recording is playing, so the click
            // stops both the animation and the audio instead of starting again.
            if (mPlayRecordAnimationDrawable != null) {
                stopPlayRecordAnim(position);
                AudioPlayHelper.getInstance().stop();
            } else {
                SyncPracticeContentBean syncPracticeContentBean = mData.get(position);
                String recordName = syncPracticeContentBean.getRecord();
                // With no stored record name or no answers, nothing plays and no message is shown.
                if (!StringUtils.strEmpty(recordName)) {
                    int sectionIndex = syncPracticeContentBean.getSectionIndex();
                    int sectionItemIndex = syncPracticeContentBean.getSectionItemIndex();
                    List<AnswerBean> answerBeanList = mViewHelper.getAnswerList(sectionIndex, sectionItemIndex);
                    if (answerBeanList != null && !answerBeanList.isEmpty()) {
                        // Only the first answer decides whether the recording lives on the
                        // network.
                        AnswerBean answerBean = answerBeanList.get(0);
                        if (StringUtils.isNetRecord(answerBean.getmAnswer())) {
                            try {
                                Uri uri = Uri.parse(answerBean.getmAnswer());
                                // Network recordings play from the answer's URI with the same
                                // callback set as local files: start runs the animation and stop,
                                // error and completion end it.
                                AudioPlayHelper.getInstance().checkUrlValid(answerBean.getmAnswer());
                                AudioPlayHelper.getInstance().play(uri, new OnAudioPlayStateChanageListener() {
                                    @Override
                                    public void onMediaPlayStart() {
                                        startPlayRecordAnim(position);
                                    }

                                    @Override
                                    public void onMediaPlayStop() {
                                        stopPlayRecordAnim(position);
                                    }

                                    @Override
                                    public void onMediaPlayError(int what, int extra) {
                                        stopPlayRecordAnim(position);
                                    }

                                    @Override
                                    public void onCompleteListener() {
                                        stopPlayRecordAnim(position);
                                    }
                                });
                                // Returning skips the local lookup; if parsing, the URL check or
                                // play throws, control falls through to the local file path below.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //播放录音
                        recordName = StringUtils.getNewRecordName(recordName, mPaperId);
                        String recordFileName = "/record/" + recordName + ".wav";
                        File recordFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);
                        if (recordFile.exists()) {
                            try {
                                AudioPlayHelper.getInstance().play(recordFile, new OnAudioPlayStateChanageListener() {
                                    @Override
                                    public void onMediaPlayStart() {
                                        startPlayRecordAnim(position);
                                    }

                                    @Override
                                    public void onMediaPlayStop() {
                                        stopPlayRecordAnim(position);
                                    }

                                    @Override
                                    public void onMediaPlayError(int what, int extra) {
                                        stopPlayRecordAnim(position);
                                    }

                                    @Override
                                    public void onCompleteListener() {
                                        stopPlayRecordAnim(position);

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (syncPracticeContentBean.getRecord().equals(recordName)) {
                            UIUtils.showShortToast("用户录音不存在 ....");
                        } else {
                            // Fallback: retry with the stored record name as is, for recordings
                            // saved without the paper-specific name.
                            recordName = syncPracticeContentBean.getRecord();
                            recordFileName = "/record/" + recordName + ".wav";
                            recordFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);
                            if (recordFile.exists()) {
                                try {
                                    AudioPlayHelper.getInstance().play(recordFile, new OnAudioPlayStateChanageListener() {
                                        @Override
                                        public void onMediaPlayStart() {
                                            startPlayRecordAnim(position);
                                        }

                                        @Override
                                        public void onMediaPlayStop() {
                                            stopPlayRecordAnim(position);
                                        }

                                        @Override
                                        public void onMediaPlayError(int what, int extra) {
                                            stopPlayRecordAnim(position);
                                        }

                                        @Override
                                        public void onCompleteListener() {
                                            stopPlayRecordAnim(position);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UIUtils.showShortToast("用户录音不存在 ....");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示评分详情
     */
    public void showScoreDetail(final int position) {
        // 判断是否可以进入这个方法
        if (mData != null && position < mData.size() && position >= 0 && mViewHelper != null) {

            // Fills the review panel for one page: it refuses while a score is being fetched or a
            // recording is running, then parses the item's result XML into a score bean and fills
            // the word or sentence view, rating bar and tips.
            SyncPracticeContentBean contentBean = mData.get(position);
            // 如果正在获取分数
            if (contentBean.isGetScore) {
                // Both refusals show a toast and leave the page unchanged.
                UIUtils.showShortToast(UIUtils.getResourceStr(R.string.str_tips_click_history_on_get_score));
                return;
            } else if (mViewHelper.isRecord()) {
                // 如果正在录音
                UIUtils.showShortToast(UIUtils.getResourceStr(R.string.str_tips_click_history_on_record));
                return;
            }

            int sectionIndex = contentBean.getSectionIndex();
            int sectionItemIndex = contentBean.getSectionItemIndex();
            SectionItemBean sectionItemBean = mViewHelper.getSectionItemBean(sectionIndex, sectionItemIndex);
            // Needs a non-empty history answer list and a view the host can return; otherwise
            // nothing changes.
            if (sectionItemBean != null && sectionItemBean.getmHistoryAnswerBeanList() != null && !sectionItemBean.getmHistoryAnswerBeanList().isEmpty()) {
                View view = mViewHelper.getViewByPosi(position);
                if (view != null) {
                    String xmlPath = sectionItemBean.getmResXmlPath();
                    // An empty or URL-valued result path is replaced by one built from the section
                    // item and the content's file path, since the parser is given a file path.
                    if (StringUtils.strEmpty(xmlPath) || StringUtils.isUrl((xmlPath))) {
                        xmlPath = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, contentBean.getFilePath());
                    }
                    String category = contentBean.getCategory();
                    final SyncPraciticeScoreBean syncPraciticeScoreBean = new SyncPraciticeScoreBean();
                    // dealResXmlFile fills syncPraciticeScoreBean; when it returns true, nothing
                    // on the page changes at all.
                    boolean isRandom = ScoreTextManager.getInstance().dealResXmlFile(xmlPath, category, syncPraciticeScoreBean);
                    if (!isRandom) {
                        TextView refulView = (TextView) view.findViewById(R.id.tv_refuel_tips);
                        final View flMulitDetail = view.findViewById(R.id.fl_mulit_dimensions_detail);
                        // Word items keep the tips text visible and colour the word; sentence
                        // items show the four-score panel and colour the sentence. Other
                        // categories skip both steps but still get the rating bar below.
                        if (SchemaUtils.isReadWord(category)) {
                            refulView.setVisibility(View.VISIBLE);
                            flMulitDetail.setVisibility(View.GONE);
                            colorWord(syncPraciticeScoreBean, position, view);
                        } else if (SchemaUtils.isReadSentence(category)) {
                            refulView.setVisibility(View.GONE);
                            flMulitDetail.setVisibility(View.VISIBLE);
                            // Each score is shown as the number followed by 分: for 85 the text
                            // "85分" has length 3, so characters [0,2) get 17dip and [2,3) get
                            // 10dip.
                            int showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mFluency);
                            TextView tvFluencyScore = view.findViewById(R.id.tv_fluency_score);
                            TextView tvFullScore = view.findViewById(R.id.tv_full_score);
                            TextView tvAccuracyScore = view.findViewById(R.id.tv_accuracy_score);
                            TextView tvStandardScore = view.findViewById(R.id.tv_standard_score);
                            TextView tvStandard = view.findViewById(R.id.tv_standard);
                            String showText = showScore + "分";
                            SpannableString wordtoSpan = new SpannableString(showText);
                            int len = showText.length();
                            int bigCharLen = showText.length() - 1;
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(17,true),0,bigCharLen,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(10,true),bigCharLen,len,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvFluencyScore.setText(wordtoSpan);

                            showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mFull);
                            showText = showScore + "分";
                            wordtoSpan = new SpannableString(showText);
                            len = showText.length();
                            bigCharLen = showText.length() - 1;
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(17,true),0,bigCharLen,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(10,true),bigCharLen,len,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvFullScore.setText(wordtoSpan);

                            showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mAccuracy);
                            showText = showScore + "分";
                            wordtoSpan = new SpannableString(showText);
                            len = showText.length();
                            bigCharLen = showText.length() - 1;
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(17,true),0,bigCharLen,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(10,true),bigCharLen,len,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvAccuracyScore.setText(wordtoSpan);

                            showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mStandard);
                            showText = showScore + "分";
                            wordtoSpan = new SpannableString(showText);
                            len = showText.length();
                            bigCharLen = showText.length() - 1;
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(17,true),0,bigCharLen,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordtoSpan.setSpan(new AbsoluteSizeSpan(10,true),bigCharLen,len,Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvStandardScore.setText(wordtoSpan);
                            // A standard score of exactly 0 hides both the standard label and its
                            // value.
                            if (syncPraciticeScoreBean.mStandard == 0) {
                                tvStandard.setVisibility(View.GONE);
                                tvStandardScore.setVisibility(View.GONE);
                            }
                            // The dialog is told whether the standard dimension is present, using
                            // the same zero test as above.
                            flMulitDetail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtils.showMultiDimensionParaphraseDialog(mContext, syncPraciticeScoreBean.mStandard != 0);
                                }
                            });
                            colorSentence(syncPraciticeScoreBean, position, view);
                        }
                        // Switches the page from the plain current-score view to the
                        // multi-dimension panel; hiddenMulitScoreBar reverses this.
                        View circleScoreView = view.findViewById(R.id.tv_curr_score);
                        circleScoreView.setVisibility(View.GONE);
                        View detailScoreView = view.findViewById(R.id.fl_mulit_dimensions);
                        detailScoreView.setVisibility(View.VISIBLE);

                        RatingbarView ratingbarView = (RatingbarView) view.findViewById(R.id.rbv_score_prog);
                        float currScore = 0;
                        // The rating bar has 5 steps, filled by the summed history scores.
                        for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                            currScore += answerBean.getmCurrScore();
                        }
                        ratingbarView.setProg(5, currScore);
                        // Excellent needs at least 95% of the maximum of 5: a sum of 4.8 gives
                        // 0.96 and shows Excellent, while 4.5 gives 0.9 and shows the
                        // encouragement text.
                        if (StringUtils.parseFloatD2(currScore / 5) >= 0.95f) {
                            refulView.setText("Excellent");
                        } else {
                            refulView.setText("加油,再接再厉");
                        }
                        if (mViewHelper != null) {
                            // The host is asked to show the next subject after every successful
                            // detail display.
                            mViewHelper.showNextSubject();
                        }

                        // The play listener is attached here because setlistener skips it in
                        // review mode, and any running play animation is reset so the icon starts
                        // in its default state.
                        ImageView ivPlayRecord = (ImageView) view.findViewById(R.id.iv_play_record_icon);
                        ivPlayRecord.setOnClickListener(BasePhonogramExamAdapter.this);
                        ivPlayRecord.setTag(position);
                        if (mPlayRecordAnimationDrawable != null) {
                            mPlayRecordAnimationDrawable.stop();
                            mPlayRecordAnimationDrawable = null;
                        }
                        ivPlayRecord.setImageResource(R.mipmap.play_record_def);
                    }
                }

            }
        }
    }

    /**
     * Asynchronous: the sentence text is read from the web view and the coloured version is
     * written back inside the callback, so it only takes effect once the HTML is loaded; position
     * is used only in the guard.
     */
    private void colorSentence(final SyncPraciticeScoreBean syncPraciticeScoreBean, final int position, View view) {
        if (mData == null || syncPraciticeScoreBean == null || view == null || mData.size() <= position) {
            return;
        }
        final WordExamWebView wordExamWebView = view.findViewById(R.id.wordwebview);
        wordExamWebView.getSentenceText2(new SyncPraciticeWebView.GetHtmlText1Listener() {
            @Override
            public void getHtmlText(String text) {
                // An empty text from the page leaves the sentence uncoloured.
                if (!StringUtils.strEmpty(text)) {
                    String showText = ScoreUtils.getSimpleReadSentenceColorText(text, syncPraciticeScoreBean);
                    wordExamWebView.setWordText1(showText);
                }
            }
        });
    }

    /**
     * Same flow as colorSentence, but uses the word-exam getter and writes HTML back with
     * setWordHtml instead of plain text.
     */
    private void colorWord(final SyncPraciticeScoreBean syncPraciticeScoreBean, final int position, View view) {
        if (mData == null || syncPraciticeScoreBean == null || view == null || mData.size() <= position) {
            return;
        }
        final WordExamWebView wordExamWebView = view.findViewById(R.id.wordwebview);
        wordExamWebView.getWordTextOnPhonogramExam(new SyncPraciticeWebView.GetHtmlText1Listener() {
            @Override
            public void getHtmlText(String text) {
                if (!StringUtils.strEmpty(text)) {
                    String colorText = ScoreUtils.getSimpleReadWordColorText(text, syncPraciticeScoreBean);
                    wordExamWebView.setWordHtml(colorText);
                }
            }
        });
    }

    /**
     * Reverses the panel switch in showScoreDetail for a page the host still holds, showing the
     * current score and hiding the multi-dimension panel; a null helper or view does nothing.
     */
    public void hiddenMulitScoreBar(int position) {
        if (mViewHelper != null) {
            View view = mViewHelper.getViewByPosi(position);
            if (view != null) {
                view.findViewById(R.id.tv_curr_score).setVisibility(View.VISIBLE);
                view.findViewById(R.id.fl_mulit_dimensions).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 视图 交互接口
     */
    public interface IViewHelper {
        /**
         * 获取答案列表
         */
        List<AnswerBean> getAnswerList(int sectionIndex, int sectionItemIndex);

        /**
         * 获取题目
         */
        SectionItemBean getSectionItemBean(int sectionIndex, int sectionItemIndex);

        /**
         * 停止播放
         */
        void stopPlay();

        /**
         * 判断是否正在录音
         */
        boolean isRecord();

        /**
         * 显示下一题目
         */
        void showNextSubject();

        /**
         * 根据位置获取视图
         */
        View getViewByPosi(int position);
    }
}
