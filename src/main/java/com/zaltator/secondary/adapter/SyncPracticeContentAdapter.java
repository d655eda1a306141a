/*
 * Binds a swipeable list of reading-practice items to pages, one inflated page per item, each
 * showing an HTML exercise in a custom web view with an overlay for the score. instantiateItem
 * inflates the page and calls initShowView, which loads the HTML file and then picks one of three
 * score states: no score, a compact circle score, or the full breakdown. The view helper passed to
 * the constructor supplies the current page, section lookups and navigation, and most branches
 * compare a page's position with its current position. Per-item flags in the score bean (loaded,
 * looked, note and translate toggles) persist across rebinds, and updateShowView rebinds a page
 * that already exists.
 */
package com.zaltator.secondary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.ui.common.MulitAnswerTipsAct;
import com.zaltator.secondary.ui.learn.syncpractice.SyncPracticeAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.LogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.webview.SyncPraciticeWebView;

import java.io.File;
import java.util.List;

public class SyncPracticeContentAdapter extends PagerAdapter {
    private static final String LOG_TAG = SyncPracticeContentAdapter.class.getSimpleName();
    /**
     * Shared item list; positions passed to the adapter methods index straight into it, and
     * combinSyncPracticeContentBean may merge score data into its entries in place.
     */
    private List<SyncPracticeContentBean> mSyncPracticeContentBean;
    private PlayRecordClickLinstener mPlayRecordClickLinstener;
    private Context mContext;

    /**
     * When true, every practiced page shows the full score breakdown instead of the compact circle
     * card, and page-load callbacks open the detail view once loading finishes.
     */
    private boolean wasWorkScoreClick;

    public void setWasWorkScoreClick(boolean wasWorkScoreClick) {
        this.wasWorkScoreClick = wasWorkScoreClick;
    }

    /**
     * Message code handled by dispatchMsg; it is the only code this adapter sends or acts on.
     */
    private static final int SHOW_MULIT_ANSWER_TIPS = 1;
    /**
     * Defers opening the multi-answer tips screen until after the current binding call returns; it
     * is bound to the Looper of the thread that builds the adapter.
     */
    private Handler mGetScoreHandler;

    @SuppressLint("HandlerLeak")
    public SyncPracticeContentAdapter(Context context, List<SyncPracticeContentBean> syncPracticeContentBean, PlayRecordClickLinstener playRecordClickLinstener, SyncPracticeAct.SyncPracticeViewHelper syncPracticeViewHelper) {
        mSyncPracticeContentBean = syncPracticeContentBean;
        mPlayRecordClickLinstener = playRecordClickLinstener;
        mContext = context;
        // Overrides dispatchMessage rather than handleMessage, so every message, including ones
        // carrying a callback, is routed to dispatchMsg.
        mGetScoreHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                SyncPracticeContentAdapter.this.dispatchMsg(msg);
            }
        };
        mSyncPracticeViewHelper = syncPracticeViewHelper;
    }

    public void setmSyncPracticeContentBean(List<SyncPracticeContentBean> syncPracticeContentBean) {
        mSyncPracticeContentBean = syncPracticeContentBean;
    }

    /**
     * Opens the tips activity with a bottom slide animation, but only while the activity is in the
     * foreground; this requires mContext to be an Activity, since it is cast without a check.
     */
    private void dispatchMsg(Message msg) {
        int what = msg.what;
        if (SHOW_MULIT_ANSWER_TIPS == what) {
            if (UIUtils.isActForeground((Activity) mContext)) {
                Intent intent = new Intent(mContext, MulitAnswerTipsAct.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
            }
        }
    }

    @Override
    public int getCount() {
        // Throws if the list is null, so a list must be supplied before the pager asks for its
        // count.
        return mSyncPracticeContentBean.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page view itself is the key object: isViewFromObject compares it by identity and
        // destroyItem removes it from the container.
        View view = View.inflate(mContext, R.layout.item_sync_pracitice_content, null);
        container.addView(view);
        // The tag records the position the page was built for.
        view.setTag(position);
        initShowView(view, position);
        return view;
    }

    /**
     * Convenience overload that takes the item from the shared list by position.
     */
    public void initShowView(View view, int position) {
        SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBean.get(position);
        initShowView(view, syncPracticeContentBean, position);
    }

    /**
     * Supplied by the activity; it is used without a null check in most methods, so it must be
     * non-null.
     */
    private SyncPracticeAct.SyncPracticeViewHelper mSyncPracticeViewHelper;

    /**
     * Builds a fresh holder from the view, loads the item's HTML file and then sets the score
     * overlay; the final two calls must run after the web view setup because showCheckTips reads
     * the visibility that showScoreBarView leaves behind.
     */
    public void initShowView(View view, SyncPracticeContentBean contentBean, final int postion) {
        final SyncPracticeHolder holder = new SyncPracticeHolder(view);
        final SyncPraciticeScoreBean syncPraciticeScoreBean = contentBean.mSyncPraciticeScoreBean;
        File htmlFile = new File(contentBean.getViewAbsolutePath());
        // A missing HTML file reports an error to the helper with the value 4 and leaves the page
        // without content or score views set up.
        if (!htmlFile.exists()) {
            FileLogUtils.i(LOG_TAG, "initShowView.file.exists.onError:[" + htmlFile.getAbsolutePath() + "]");
            mSyncPracticeViewHelper.examPackErrorOnSelect(4);
        } else {
            // Cleared before loading so showErrorTips can tell that this load has not finished
            // yet; onPageFinished sets it back to true.
            syncPraciticeScoreBean.isWebViewLoadFinshed = false;
            holder.mSpwvContent.loadHtmlFile(htmlFile);
            holder.mSpwvContent.setBackgroundColor(Color.WHITE);
            // The web view reports whether the page has note content; the note button's visibility
            // is only updated when the reporting position is the page the helper shows as current.
            holder.mSpwvContent.setWasContainerNoteListener(new SyncPraciticeWebView.WasContainerNoteListener() {
                @Override
                public void wasContainerText(final int position, final boolean wasContainer) {
                    if (mSyncPracticeViewHelper != null && (position == mSyncPracticeViewHelper.getCurrentPosi())) {
                        View view = mSyncPracticeViewHelper.getCurrView(position);
                        if (view != null) {
                            final TextView tvNote = (TextView) view.findViewById(R.id.tv_note);
                            if (tvNote != null) {
                                // Posting to the view's queue makes the visibility change run on
                                // the UI thread, whichever thread delivers the callback.
                                tvNote.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (wasContainer) {
                                            tvNote.setVisibility(View.VISIBLE);
                                        } else {
                                            tvNote.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // This client can be replaced by one set in showErrorTips during the same bind; the
            // last client set is the only one whose onPageFinished runs.
            holder.mSpwvContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    syncPraciticeScoreBean.isWebViewLoadFinshed = true;
                    holder.mSpwvContent.showChapterBottomDiv();
                    // Only the visible page asks whether it contains note content, so off-screen
                    // pages built ahead of time do not update the shared note button.
                    if (postion == mSyncPracticeViewHelper.getCurrentPosi()) {
                        holder.mSpwvContent.wasContainerContent(postion);
                    }

                    if (wasWorkScoreClick) {
                        showDetailScore(contentBean.mSyncPraciticeScoreBean, postion, holder);
                    }
                }
            });
            showScoreBarView(holder, contentBean, postion);
            showCheckTips(holder, syncPraciticeScoreBean, postion, contentBean.getCategory());
        }
    }

    /**
     * Chooses the overlay state: unpracticed items hide all score views; practiced items already
     * seen show the circle card unless wasWorkScoreClick forces the full card.
     */
    private void showScoreBarView(final SyncPracticeHolder holder, final SyncPracticeContentBean syncPracticeContentBean, final int postion) {
        // The cover view is shown first; showUnLookedCard hides it again, while the circle card
        // and the hidden state leave it visible.
        holder.mExamMengCheng.setVisibility(View.VISIBLE);
        final SyncPraciticeScoreBean syncPraciticeScoreBean = syncPracticeContentBean.mSyncPraciticeScoreBean;
        boolean isPracticed = isPracticed(syncPracticeContentBean);
        if (isPracticed) {
            boolean isLooked = syncPraciticeScoreBean.isLooked;
            if (!wasWorkScoreClick && isLooked) {
                showLookedCard(holder, syncPracticeContentBean.mIndex, syncPracticeContentBean);
            } else {
                showUnLookedCard(holder, syncPracticeContentBean, postion);
            }
        } else {
            hidenTips(holder);
        }
    }

    /**
     * Shows the full score card: the total with its progress bar, the play button and, except for
     * single-word items, the four sub-scores.
     */
    private void showUnLookedCard(final SyncPracticeHolder holder, final SyncPracticeContentBean syncPracticeContentBean, int postion) {
        String type = syncPracticeContentBean.getCategory();
        showErrorTips(holder, syncPracticeContentBean.mSyncPraciticeScoreBean, postion, type);
        SyncPraciticeScoreBean syncPraciticeScoreBean = syncPracticeContentBean.mSyncPraciticeScoreBean;
        holder.mScoreTipsBg.setVisibility(View.VISIBLE);
        holder.mTvCurrScore.setVisibility(View.VISIBLE);
        holder.mRbvScoreProg.setVisibility(View.VISIBLE);
        holder.mIvPlayIcon.setVisibility(View.VISIBLE);
        holder.mExamMengCheng.setVisibility(View.INVISIBLE);
        holder.mTvTranslate.setVisibility(View.GONE);
        holder.mTvNote.setVisibility(View.GONE);

        // playRecord looks the item up by list index, so this relies on mIndex being the item's
        // position in the shared list.
        holder.mIvPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord(syncPracticeContentBean.mIndex);
            }
        });

        // The total is scaled by ScoreUtils against mMaxScore and drawn with the number large and
        // the unit small; for example "85分" has length 3, so characters 0 to 2 get 17dp and the
        // last one 10dp.
        int showScore = ScoreUtils.getExamScore(syncPraciticeScoreBean.mMaxScore, syncPraciticeScoreBean.mCurrScore);
        String showText = showScore + "分";
        Spannable wordtoSpan = new SpannableString(showText);
        int len = showText.length();
        int bigCharLen = showText.length() - 1;
        wordtoSpan.setSpan(new AbsoluteSizeSpan(17, true), 0, bigCharLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), bigCharLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTvCurrScore.setText(wordtoSpan);

        // Single-word items show only the encouragement text; other categories show fluency,
        // accuracy, completeness and standard rows, filled in by showScore.
        if (SchemaUtils.isReadWord(type)) {
            holder.mTvFluency.setVisibility(View.GONE);
            holder.mTvRefuelTips.setVisibility(View.VISIBLE);
            holder.mTvFluencyScore.setVisibility(View.GONE);
            holder.mTvAccuracy.setVisibility(View.GONE);
            holder.mTvAccuracyScore.setVisibility(View.GONE);
            holder.mTvFull.setVisibility(View.GONE);
            holder.mTvFullScore.setVisibility(View.GONE);
            holder.mTvCurrCircleScore.setVisibility(View.GONE);
            holder.mTvStandard.setVisibility(View.GONE);
            holder.mTvStandardScore.setVisibility(View.GONE);
        } else {
            holder.mTvFluency.setVisibility(View.VISIBLE);
            holder.mTvRefuelTips.setVisibility(View.GONE);
            holder.mTvFluencyScore.setVisibility(View.VISIBLE);
            holder.mTvAccuracy.setVisibility(View.VISIBLE);
            holder.mTvAccuracyScore.setVisibility(View.VISIBLE);
            holder.mTvFull.setVisibility(View.VISIBLE);
            holder.mTvFullScore.setVisibility(View.VISIBLE);
            holder.mTvCurrCircleScore.setVisibility(View.GONE);
            holder.mTvStandard.setVisibility(View.VISIBLE);
            holder.mTvStandardScore.setVisibility(View.VISIBLE);

            showScore(syncPraciticeScoreBean, holder);
        }
        holder.mRbvScoreProg.setProg(syncPraciticeScoreBean.mMaxScore, showScore);
        // The ratio of the shown score to mMaxScore, rounded by parseFloatD2, picks the message; a
        // ratio of 0.96 gives "Excellent" and 0.80 gives the encouragement text.
        if (StringUtils.parseFloatD2(showScore / syncPraciticeScoreBean.mMaxScore) >= 0.95f) {
            holder.mTvRefuelTips.setText("Excellent");
        } else {
            holder.mTvRefuelTips.setText("加油,再接再厉");
        }

        // Chapter items leave 70dp under the web view for the score bar; the other states set this
        // margin back to 5dp. The existing params object is changed in place.
        if (SchemaUtils.isReadChapter(type)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mSpwvContent.getLayoutParams();
            layoutParams.bottomMargin = UIUtils.dip2px(70);
        }
        // Only the current page is marked as looked, so a later rebind of that page shows the
        // compact circle card instead of this one.
        if (postion == mSyncPracticeViewHelper.getCurrentPosi()) {
            syncPraciticeScoreBean.isLooked = true;
        }
    }

    /**
     * Fills the four sub-score views, each scaled out of 100 and styled like the total; the
     * standard row is hidden when mStandard is 0.
     */
    private void showScore(final SyncPraciticeScoreBean syncPraciticeScoreBean, SyncPracticeHolder holder) {
        int showScore;
        String showText;
        SpannableString wordtoSpan;
        int len;
        int bigCharLen;
        showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mFluency);
        showText = showScore + "分";
        wordtoSpan = new SpannableString(showText);
        len = showText.length();
        bigCharLen = showText.length() - 1;
        wordtoSpan.setSpan(new AbsoluteSizeSpan(17, true), 0, bigCharLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), bigCharLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTvFluencyScore.setText(wordtoSpan);
        showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mFull);
        showText = showScore + "分";
        wordtoSpan = new SpannableString(showText);
        len = showText.length();
        bigCharLen = showText.length() - 1;
        wordtoSpan.setSpan(new AbsoluteSizeSpan(17, true), 0, bigCharLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), bigCharLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTvFullScore.setText(wordtoSpan);
        showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mAccuracy);
        showText = showScore + "分";
        wordtoSpan = new SpannableString(showText);
        len = showText.length();
        bigCharLen = showText.length() - 1;
        wordtoSpan.setSpan(new AbsoluteSizeSpan(17, true), 0, bigCharLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), bigCharLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTvAccuracyScore.setText(wordtoSpan);

        showScore = ScoreUtils.getExamScore(100, syncPraciticeScoreBean.mStandard);
        showText = showScore + "分";
        wordtoSpan = new SpannableString(showText);
        len = showText.length();
        bigCharLen = showText.length() - 1;
        wordtoSpan.setSpan(new AbsoluteSizeSpan(17, true), 0, bigCharLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), bigCharLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTvStandardScore.setText(wordtoSpan);

        if (syncPraciticeScoreBean.mStandard == 0) {
            holder.mTvStandardScore.setVisibility(View.GONE);
            holder.mTvStandard.setVisibility(View.GONE);
        }

        // The explanation dialog is told whether the standard score takes part, so it matches the
        // rows shown.
        holder.mScoreTipsBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMultiDimensionParaphraseDialog(mContext,syncPraciticeScoreBean.mStandard != 0);
            }
        });
    }

    /**
     * Passes the item at the given list index to the listener; nothing happens when no listener
     * was given.
     */
    private void playRecord(int position) {
        if (mPlayRecordClickLinstener != null) {
            SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBean.get(position);
            mPlayRecordClickLinstener.playRecordClick(syncPracticeContentBean);
        }
    }

    /**
     * Compact state for an item that has been scored and already viewed: every detail view is
     * hidden and only the circle with the total stays, with the words drawn without score colors.
     */
    private void showLookedCard(final SyncPracticeHolder holder, final int position, final SyncPracticeContentBean contentBean) {
        final SyncPraciticeScoreBean syncPraciticeScoreBean = contentBean.mSyncPraciticeScoreBean;
        holder.mScoreTipsBg.setVisibility(View.GONE);
        holder.mTvCurrScore.setVisibility(View.GONE);
        holder.mRbvScoreProg.setVisibility(View.GONE);
        holder.mTvRefuelTips.setVisibility(View.GONE);
        holder.mIvPlayIcon.setVisibility(View.GONE);
        holder.mTvFluency.setVisibility(View.GONE);
        holder.mTvFluencyScore.setVisibility(View.GONE);
        holder.mTvAccuracy.setVisibility(View.GONE);
        holder.mTvAccuracyScore.setVisibility(View.GONE);
        holder.mTvFull.setVisibility(View.GONE);
        holder.mTvFullScore.setVisibility(View.GONE);
        holder.mTvStandard.setVisibility(View.GONE);
        holder.mTvStandardScore.setVisibility(View.GONE);
        holder.mTvCurrCircleScore.setVisibility(View.VISIBLE);

        // Tapping the circle opens the full breakdown, then moves on to the next subject unless
        // this is the last item; with 5 items, position 4 does not advance.
        holder.mTvCurrCircleScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailScore(syncPraciticeScoreBean, position, holder);
                if (position != mSyncPracticeContentBean.size() - 1) {
                    mSyncPracticeViewHelper.showNextSubject();
                }
            }
        });

        int showScore = ScoreUtils.getExamScore(syncPraciticeScoreBean.mMaxScore, syncPraciticeScoreBean.mCurrScore);

        String showScoreStr = showScore + "";
        holder.mTvCurrCircleScore.setText(showScoreStr);
        updateWordColor(position, holder, false);
        if (SchemaUtils.isReadWord(contentBean.getCategory())) {
            // Single-word items pass a fixed argument to the web view's word-error display when
            // shown in this compact state.
            holder.mSpwvContent.showWordError("\'\',\'\'");
        }
        // Resets the web view's bottom margin to 5dp in place, since the compact card takes little
        // space.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mSpwvContent.getLayoutParams();
        layoutParams.bottomMargin = UIUtils.dip2px(5);
    }

    /**
     * Full breakdown used by circle taps and page-load callbacks; for practiced items it first has
     * ScoreTextManager process the result XML, and it returns early when that call reports a
     * random item.
     */
    private void showDetailScore(SyncPraciticeScoreBean syncPraciticeScoreBean, final int position, final SyncPracticeHolder holder) {
        SyncPracticeContentBean contentBean = mSyncPracticeContentBean.get(position);
        String type = contentBean.getCategory();
        if (isPracticed(contentBean)) {
            int sectionIndex = contentBean.getSectionIndex();
            int sectionItemIndex = contentBean.getSectionItemIndex();
            SectionItemBean sectionItemBean = mSyncPracticeViewHelper.getSectionItemBeanByIndex(sectionIndex, sectionItemIndex);
            String xmlPath = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, contentBean.getFilePath());
            // An empty or remote path from the section item is replaced by the section item's own
            // result XML path.
            if (StringUtils.strEmpty(xmlPath) || StringUtils.isUrl(xmlPath)) {
                xmlPath = sectionItemBean.getmResXmlPath();
            }
            boolean isRandom = ScoreTextManager.getInstance().dealResXmlFile(xmlPath, type, syncPraciticeScoreBean);
            if (isRandom) {
                //这时候不显示得分相关内容
                return;
            }
            holder.mScoreTipsBg.setVisibility(View.VISIBLE);
            // Recolors the words by score and re-checks the word error tips before the common
            // score views are filled in below.
            updateWordColor(position, holder, true);
            showErrorTips(holder, syncPraciticeScoreBean, position, type);
        }
        // This part also runs for unpracticed items; a negative scaled score at the end hides
        // everything again through hidenTips.
        holder.mExamMengCheng.setVisibility(View.INVISIBLE);
        holder.mScoreTipsBg.setVisibility(View.VISIBLE);
        holder.mTvCurrScore.setVisibility(View.VISIBLE);
        holder.mRbvScoreProg.setVisibility(View.VISIBLE);
        holder.mIvPlayIcon.setVisibility(View.VISIBLE);
        holder.mTvCurrCircleScore.setVisibility(View.GONE);
        int showScore = ScoreUtils.getExamScore(syncPraciticeScoreBean.mMaxScore, syncPraciticeScoreBean.mCurrScore);
        String showText = showScore + "分";
        Spannable wordtoSpan = new SpannableString(showText);
        int len = showText.length();
        int bigCharLen = showText.length() - 1;
        wordtoSpan.setSpan(new AbsoluteSizeSpan(17, true), 0, bigCharLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), bigCharLen, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTvCurrScore.setText(wordtoSpan);
        holder.mRbvScoreProg.setProg(syncPraciticeScoreBean.mMaxScore, showScore);
        if (StringUtils.parseFloatD2(showScore / syncPraciticeScoreBean.mMaxScore) >= 0.95f) {
            holder.mTvRefuelTips.setText("Excellent");
        } else {
            holder.mTvRefuelTips.setText("加油,再接再厉");
        }
        holder.mTvNote.setVisibility(View.GONE);
        holder.mTvTranslate.setVisibility(View.GONE);
        holder.mIvPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord(position);
            }
        });

        if (!SchemaUtils.isReadWord(type)) {
            holder.mTvFluency.setVisibility(View.VISIBLE);
            holder.mTvFluencyScore.setVisibility(View.VISIBLE);
            holder.mTvAccuracy.setVisibility(View.VISIBLE);
            holder.mTvAccuracyScore.setVisibility(View.VISIBLE);
            holder.mTvFull.setVisibility(View.VISIBLE);
            holder.mTvFullScore.setVisibility(View.VISIBLE);
            holder.mTvStandard.setVisibility(View.VISIBLE);
            holder.mTvStandardScore.setVisibility(View.VISIBLE);

            showScore(syncPraciticeScoreBean, holder);
        } else {
            holder.mTvFluency.setVisibility(View.GONE);
            holder.mTvFluencyScore.setVisibility(View.GONE);
            holder.mTvAccuracy.setVisibility(View.GONE);
            holder.mTvAccuracyScore.setVisibility(View.GONE);
            holder.mTvFull.setVisibility(View.GONE);
            holder.mTvFullScore.setVisibility(View.GONE);
            holder.mTvStandard.setVisibility(View.GONE);
            holder.mTvStandardScore.setVisibility(View.GONE);

            holder.mTvRefuelTips.setVisibility(View.VISIBLE);
        }
        // Only the scaled total is checked here, so a negative total hides the card even after the
        // views above were made visible.
        if (showScore < 0) {
            hidenTips(holder);
        }
    }

    /**
     * Hides every score view, both the full card and the circle, and resets the web view's bottom
     * margin to 5dp; the cover view keeps its visibility.
     */
    private void hidenTips(SyncPracticeHolder holder) {
        holder.mScoreTipsBg.setVisibility(View.GONE);
        holder.mTvCurrScore.setVisibility(View.GONE);
        holder.mRbvScoreProg.setVisibility(View.GONE);
        holder.mTvRefuelTips.setVisibility(View.GONE);
        holder.mIvPlayIcon.setVisibility(View.GONE);
        holder.mTvFluency.setVisibility(View.GONE);
        holder.mTvFluencyScore.setVisibility(View.GONE);
        holder.mTvAccuracy.setVisibility(View.GONE);
        holder.mTvAccuracyScore.setVisibility(View.GONE);
        holder.mTvFull.setVisibility(View.GONE);
        holder.mTvFullScore.setVisibility(View.GONE);
        holder.mTvCurrCircleScore.setVisibility(View.GONE);
        holder.mTvStandard.setVisibility(View.GONE);
        holder.mTvStandardScore.setVisibility(View.GONE);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mSpwvContent.getLayoutParams();
        layoutParams.bottomMargin = UIUtils.dip2px(5);
    }

    /**
     * Sets the note and translate buttons; it reads the score background's visibility, so it must
     * run after showScoreBarView has decided the state for this bind.
     */
    private void showCheckTips(final SyncPracticeHolder holder, final SyncPraciticeScoreBean syncPraciticeScoreBean, final int position, final String type) {
        int bgVisiable = holder.mScoreTipsBg.getVisibility();
        // While the score card is shown, both buttons stay hidden and get no click handlers in
        // this call.
        if (bgVisiable == View.VISIBLE) {
            holder.mTvTranslate.setVisibility(View.GONE);
            holder.mTvNote.setVisibility(View.GONE);
        } else {
            // Every category branch hides both buttons; sentence and chapter items also get a 20dp
            // right margin, and the chapter branch on the current page asks the web view for note
            // content, whose callback may show the note button again.
            if (SchemaUtils.isReadSentence(type)) {
                holder.mTvTranslate.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mTvTranslate.getLayoutParams();
                layoutParams.rightMargin = UIUtils.dip2px(20);
                holder.mTvNote.setVisibility(View.GONE);

            } else if (SchemaUtils.isReadChapter(type)) {
                holder.mTvNote.setVisibility(View.GONE);
                if (position == mSyncPracticeViewHelper.getCurrentPosi()) {
                    holder.mSpwvContent.wasContainerContent(position);
                }
                holder.mTvTranslate.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mTvNote.getLayoutParams();
                layoutParams.rightMargin = UIUtils.dip2px(20);
            } else {
                holder.mTvTranslate.setVisibility(View.GONE);
                holder.mTvNote.setVisibility(View.GONE);
            }
            // The translate style follows the stored flag, while the note style always starts in
            // the outlined, off state.
            boolean translateEnable = syncPraciticeScoreBean.isShowTranslate;
            showTranslate(holder, translateEnable, type);
            showNote(holder, false, type);
            // The note button switches between detail and plain text using its own text color as
            // the state, and also sets isShowTranslate to true.
            holder.mTvNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncPraciticeScoreBean.isShowTranslate = true;
                    showDetailText(holder);
                    LogUtils.e("showNote ", " was click ");
                }
            });
            // Sets isShowNote to true and then calls the toggling overloads, which flip it
            // straight back to false and flip isShowTranslate from its stored value.
            holder.mTvTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncPraciticeScoreBean.isShowNote = true;
                    showNote(holder, syncPraciticeScoreBean, type);
                    showTranslate(holder, syncPraciticeScoreBean, type);
                    LogUtils.e("showTranslate ", " was click ");
                }
            });
        }
    }

    /**
     * Applies only to single-word items with at least one word detail whose first error text is
     * non-null, and only while this page's HTML is still loading.
     */
    private void showErrorTips(final SyncPracticeHolder holder, final SyncPraciticeScoreBean syncPraciticeScoreBean, final int postion, String type) {
        if (syncPraciticeScoreBean.mSignalWordDetailList != null && !syncPraciticeScoreBean.mSignalWordDetailList.isEmpty() && SchemaUtils.isReadWord(type)) {
            String showErrorText = syncPraciticeScoreBean.mSignalWordDetailList.get(0).getErrorText();
            if (showErrorText != null && !syncPraciticeScoreBean.isWebViewLoadFinshed) {
                // Replaces the client set in initShowView, so for this load the page is not marked
                // finished and the bottom div is not shown; it opens the detail view only when
                // wasWorkScoreClick is set and the position is still inside the list.
                holder.mSpwvContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (wasWorkScoreClick) {
                            if (mSyncPracticeContentBean != null && mSyncPracticeContentBean.size() > postion) {
                                SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBean.get(postion);
                                showDetailScore(syncPracticeContentBean.mSyncPraciticeScoreBean, postion, holder);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Chapter text is colored through a single path, showChapterText1.
     */
    private void showChapterText(SyncPracticeHolder holder, SyncPraciticeScoreBean syncPraciticeScoreBean, boolean isMark) {
        showChapterText1(holder, syncPraciticeScoreBean, isMark);
    }

    /**
     * Reads the chapter text from the web view asynchronously; empty text is ignored, isMark false
     * restores the original text, and true writes text colored by ScoreUtils from the score bean.
     */
    private void showChapterText1(final SyncPracticeHolder holder, final SyncPraciticeScoreBean syncPraciticeScoreBean, final boolean isMark) {
        holder.mSpwvContent.getChapterText1(new SyncPraciticeWebView.GetHtmlChapterText1Listener() {
            @Override
            public void getHtmlChapterText(final String text) {
                if (!StringUtils.strEmpty(text)) {
                    if (!isMark) {
                        holder.mSpwvContent.showOrgText();
                    } else {
                        holder.mSpwvContent.setChapterText1(ScoreUtils.getColorAriticeContent(text, syncPraciticeScoreBean));
                    }
                }
            }
        });
    }

    /**
     * Sentences have two text parts in the page, and each is read and rewritten by its own
     * callback.
     */
    private void showSentenceText(SyncPracticeHolder holder, SyncPraciticeScoreBean syncPraciticeScoreBean, boolean isMark) {
        showText1(holder, syncPraciticeScoreBean, isMark);
        showText2(holder, syncPraciticeScoreBean, isMark);
    }

    /**
     * Splits the second text part on runs of whitespace and looks up each word by its token index,
     * then writes the spans back wrapped in quotes; getMarkColorStr applies score colors only when
     * isMark is true.
     */
    private void showText2(final SyncPracticeHolder holder, final SyncPraciticeScoreBean syncPraciticeScoreBean, final boolean isMark) {
        holder.mSpwvContent.getSentenceText2(new SyncPraciticeWebView.GetHtmlText2Listener() {
            @Override
            public void getHtmlText(String text) {
                if (!StringUtils.strEmpty(text)) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("\"");
                    // This text is not trimmed before splitting, unlike showText1.
                    String[] textArr = text.split("\\s+");
                    for (int i = 0; i < textArr.length; i++) {
                        String temp = textArr[i];
                        SyncPraciticeScoreBean.SignalWordDetail signalWordDetail = syncPraciticeScoreBean.findSignalWordDetailByWord(i, temp);
                        buffer.append(getMarkColorStr(isMark, signalWordDetail, 5, temp));
                    }
                    String showText = buffer.toString();
                    showText += "   \"";
                    holder.mSpwvContent.setWordText2(showText);
                }
            }
        });
    }

    /**
     * Rebuilds the first text part as spans wrapped in quotes; when marking, the detail index
     * moves on only when a word is matched.
     */
    private void showText1(final SyncPracticeHolder holder, final SyncPraciticeScoreBean syncPraciticeScoreBean, final boolean isMark) {
        holder.mSpwvContent.getSentenceText1(new SyncPraciticeWebView.GetHtmlText1Listener() {
            @Override
            public void getHtmlText(String text) {
                if (!StringUtils.strEmpty(text)) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("\"");
                    String[] textArr = text.trim().split("\\s+");
                    int startIndex = 0;
                    for (int i = 0; i < textArr.length; i++) {
                        String temp = textArr[i];
                        if (isMark) {
                            SyncPraciticeScoreBean.SignalWordDetail signalWordDetail = syncPraciticeScoreBean.findSignalWordDetailByWord(startIndex, temp);
                            String markColorStr = getMarkColorStr(isMark, signalWordDetail, 5, temp);
                            buffer.append(markColorStr);
                            if (signalWordDetail != null) {
                                startIndex++;
                            }
                        } else {
                            // Without marking, every word gets the same plain color.
                            String temp2 = "<span style='color:#000;'>" + temp + "</span> ";
                            buffer.append(temp2);
                        }
                    }
                    // The trim drops the trailing space after the last span before the closing
                    // quote is added.
                    String showText = buffer.toString().trim();

                    showText += "  \"";
                    holder.mSpwvContent.setWordText1(showText);
                }
            }
        });
    }


    /**
     * Wraps one word in a span followed by a space; words for which colorWordWasNum is true always
     * get a fixed color, and other words get a plain color unless marking is on.
     */
    private String getMarkColorStr(boolean isMarkWord, SyncPraciticeScoreBean.SignalWordDetail signalWordDetail, int maxScore, String word) {
        String s;
        if (StringUtils.colorWordWasNum(word)) {
            s = "<span style='color:#43CB75;'>" + word + "</span> ";
        } else {
            s = "<span style='color:#000;'>" + word + "</span> ";
            if (isMarkWord) {
                // When marking, a word with no detail gets a fixed color, and a scored word gets a
                // color from ScoreUtils based on its score out of maxScore, which callers pass as
                // 5.
                if (signalWordDetail == null) {
                    s = "<span class='word' style='color:#FF6268'>" + word + "</span> ";
                } else {
                    String colorStr = ScoreUtils.getColorStr(signalWordDetail.mScore, maxScore);
                    s = "<span class='word' style='color:" + colorStr + "'>" + word + "</span> ";
                }
            }
        }
        return s;
    }

    /**
     * The filled background with white text means shown and the outlined background with
     * 0xff3AD56F text means hidden; the web view is updated to match.
     */
    private void showTranslate(SyncPracticeHolder holder, boolean isShow, String type) {
        if (isShow) {
            holder.mTvTranslate.setBackgroundResource(R.drawable.shape_green_solid_12dp_round);
            holder.mTvTranslate.setTextColor(Color.WHITE);
        } else {
            holder.mTvTranslate.setBackgroundResource(R.drawable.shape_green_stroke_12dp_round);
            holder.mTvTranslate.setTextColor(0xff3AD56F);
        }
        holder.mSpwvContent.showTranslate(isShow, type);
    }

    /**
     * Same two styles as the translate button, applied to the note button and to the web view's
     * note display.
     */
    private void showNote(SyncPracticeHolder holder, boolean isShow, String type) {
        if (isShow) {
            holder.mTvNote.setBackgroundResource(R.drawable.shape_green_solid_12dp_round);
            holder.mTvNote.setTextColor(Color.WHITE);
        } else {
            holder.mTvNote.setBackgroundResource(R.drawable.shape_green_stroke_12dp_round);
            holder.mTvNote.setTextColor(0xff3AD56F);
        }
        holder.mSpwvContent.showNote(isShow, type);
    }

    /**
     * Uses the button's text color as its state: the outlined color means off, so a tap switches
     * to detail text and the filled style, and white switches back to the original text.
     */
    private void showDetailText(final SyncPracticeHolder holder) {
        int currTextColor = holder.mTvNote.getCurrentTextColor();
        boolean isShow;
        if (currTextColor == (0xff3AD56F)) {
            isShow = true;
        } else {
            isShow = false;
        }

        if (isShow) {
            holder.mTvNote.setBackgroundResource(R.drawable.shape_green_solid_12dp_round);
            holder.mTvNote.setTextColor(Color.WHITE);
            holder.mSpwvContent.showDetailText();
        } else {
            holder.mTvNote.setBackgroundResource(R.drawable.shape_green_stroke_12dp_round);
            holder.mTvNote.setTextColor(0xff3AD56F);
            holder.mSpwvContent.showOrgText();
        }
    }

    /**
     * Flips the stored note flag and applies the new value.
     */
    private void showNote(SyncPracticeHolder holder, SyncPraciticeScoreBean syncPraciticeScoreBean, String type) {
        boolean noteEnable = syncPraciticeScoreBean.isShowNote;
        noteEnable = !noteEnable;
        syncPraciticeScoreBean.isShowNote = noteEnable;
        showNote(holder, noteEnable, type);
    }

    /**
     * Flips the stored translate flag and applies the new value.
     */
    private void showTranslate(SyncPracticeHolder holder, SyncPraciticeScoreBean syncPraciticeScoreBean, String type) {
        boolean translateEnable = syncPraciticeScoreBean.isShowTranslate;
        translateEnable = !translateEnable;
        syncPraciticeScoreBean.isShowTranslate = translateEnable;
        showTranslate(holder, translateEnable, type);
    }

    /**
     * An item counts as practiced when its current score is above -1, its section item exists, and
     * a result path is known or can be derived from the section item once a network path is set.
     */
    private boolean isPracticed(SyncPracticeContentBean contentBean) {
        SyncPraciticeScoreBean scoreBean = contentBean.mSyncPraciticeScoreBean;
        SectionItemBean sectionItemBean = mSyncPracticeViewHelper.getSectionItemBeanByIndex(contentBean.getSectionIndex(), contentBean.getSectionItemIndex());
        if (scoreBean.mCurrScore > -1 && sectionItemBean != null) {
            if (scoreBean.mResPath != null) {
                return true;
            } else if (!StringUtils.strEmpty(contentBean.mNetResPath)) {
                String resPath = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, contentBean.getFilePath());
                if (!StringUtils.strEmpty(resPath)) {
                    // Caches the derived path on the score bean, so later checks take the faster
                    // branch above.
                    scoreBean.mResPath = resPath;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Implemented by the screen that plays a user's recording for the given item.
     */
    public interface PlayRecordClickLinstener {
        void playRecordClick(SyncPracticeContentBean syncPracticeContentBean);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }

    /**
     * With no list yet, adopts the new list and refreshes the pager; otherwise copies the score
     * bean and network path from matching items (same mIndex) into the existing ones.
     */
    public void combinSyncPracticeContentBean(List<SyncPracticeContentBean> syncPracticeContentBeanList) {
        if (mSyncPracticeContentBean == null) {
            mSyncPracticeContentBean = syncPracticeContentBeanList;
            notifyDataSetChanged();
        } else {
            // Only items already in the list are updated; new items are ignored, the first match
            // is used, and no refresh is triggered, so visible pages change only when rebound
            // through updateShowView.
            for (SyncPracticeContentBean contentBean : mSyncPracticeContentBean) {
                for (SyncPracticeContentBean cBean : syncPracticeContentBeanList) {
                    if (contentBean.mIndex == cBean.mIndex) {
                        contentBean.mSyncPraciticeScoreBean = cBean.mSyncPraciticeScoreBean;
                        contentBean.mNetResPath = cBean.mNetResPath;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only defers to PagerAdapter and adds no behavior.
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Rebinds a page that already exists without reloading its HTML: it resets the score state and
     * the buttons, then colors the words by score only when the score card ended up visible.
     */
    public void updateShowView(int position, View view) {
        if (view != null) {
            SyncPracticeHolder holder = new SyncPracticeHolder(view);
            SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBean.get(position);
            showScoreBarView(holder, syncPracticeContentBean, position);
            showCheckTips(holder, syncPracticeContentBean.mSyncPraciticeScoreBean, position, syncPracticeContentBean.getCategory());
            boolean isScore = scoreViewBarWasShow(view);
            updateWordColor(position, holder, isScore);
            // The tips screen is requested only while the full score card is visible and the
            // stored flag says it has not been shown yet; the handler opens it after this call
            // returns.
            boolean isShowedTips = EtsUtils.getIsShowMulitAnswer();
            if (isScore && !isShowedTips) {
                mGetScoreHandler.sendEmptyMessage(SHOW_MULIT_ANSWER_TIPS);
            }
        }
    }

    /**
     * Reports whether the full score card background is visible on the given page; a null view or
     * a missing child counts as not shown.
     */
    public boolean scoreViewBarWasShow(View view) {
        boolean isScore = false;
        if (view != null) {
            View scoreBarView = view.findViewById(R.id.v_get_score_tips_bg);
            if (scoreBarView != null && scoreBarView.getVisibility() == View.VISIBLE) {
                isScore = true;
            }
        }
        return isScore;
    }

    /**
     * Chooses how to recolor the words by category: words, sentences or chapters; other categories
     * are left unchanged.
     */
    private void updateWordColor(int position, SyncPracticeHolder holder, boolean isMarkWord) {
        SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBean.get(position);
        String type = syncPracticeContentBean.getCategory();
        if (SchemaUtils.isReadWord(type)) {
            updateReadWordColor(syncPracticeContentBean, holder, isMarkWord);
        } else if (SchemaUtils.isReadSentence(type)) {
            showSentenceText(holder, syncPracticeContentBean.mSyncPraciticeScoreBean, isMarkWord);
        } else if (SchemaUtils.isReadChapter(type)) {
            showChapterText(holder, syncPracticeContentBean.mSyncPraciticeScoreBean, isMarkWord);
        }
    }

    /**
     * Builds the quoted word list straight from the score bean's word details, each colored by its
     * score out of 5; a null bean or an empty list leaves the web view unchanged.
     */
    private void updateReadWordColor(SyncPracticeContentBean syncPracticeContentBean, SyncPracticeHolder holder, boolean isMarkWord) {
        SyncPraciticeScoreBean syncPraciticeScoreBean = syncPracticeContentBean.mSyncPraciticeScoreBean;
        if (syncPraciticeScoreBean != null) {
            List<SyncPraciticeScoreBean.SignalWordDetail> signalWordDetailList = syncPraciticeScoreBean.mSignalWordDetailList;
            if (signalWordDetailList != null && !signalWordDetailList.isEmpty()) {
                StringBuilder wordTextBuff = new StringBuilder();
                wordTextBuff.append("\"");
                for (int i = 0; i < signalWordDetailList.size(); i++) {
                    wordTextBuff.append(getMarkColorStr(isMarkWord, signalWordDetailList.get(i), 5, signalWordDetailList.get(i).mWord));
                }
                String wordText = wordTextBuff.toString();
                wordText += "   \"";
                holder.mSpwvContent.setWordText(wordText);
            }
        }
    }

    /**
     * Finds the score views of one page by ID; a new holder is built on every bind, so it stores
     * nothing beyond these lookups.
     */
    public class SyncPracticeHolder {
        private View mScoreTipsBg;
        private TextView mTvCurrScore;
        private RatingbarView mRbvScoreProg;
        private TextView mTvRefuelTips;
        private ImageView mIvPlayIcon;
        private TextView mTvFluency;
        private TextView mTvFluencyScore;
        private TextView mTvAccuracy;
        private TextView mTvAccuracyScore;
        private TextView mTvStandard;
        private TextView mTvStandardScore;
        private TextView mTvFull;
        private TextView mTvFullScore;
        private TextView mTvCurrCircleScore;
        private TextView mTvTranslate;
        private TextView mTvNote;
        private SyncPraciticeWebView mSpwvContent;
        private View mExamMengCheng;


        SyncPracticeHolder(View rootView) {
            mScoreTipsBg = rootView.findViewById(R.id.v_get_score_tips_bg);
            mTvCurrScore = rootView.findViewById(R.id.tv_curr_score);
            mRbvScoreProg = rootView.findViewById(R.id.rbv_score_prog);
            mTvRefuelTips = rootView.findViewById(R.id.tv_refuel_tips);
            mIvPlayIcon = rootView.findViewById(R.id.iv_play_record_icon);
            mTvFluency = rootView.findViewById(R.id.tv_fluency);
            mTvFluencyScore = rootView.findViewById(R.id.tv_fluency_score);
            mTvAccuracy = rootView.findViewById(R.id.tv_accuracy);
            mTvAccuracyScore = rootView.findViewById(R.id.tv_accuracy_score);
            mTvStandard = rootView.findViewById(R.id.tv_standard);
            mTvStandardScore = rootView.findViewById(R.id.tv_standard_score);
            mTvFull = rootView.findViewById(R.id.tv_full);
            mTvFullScore = rootView.findViewById(R.id.tv_full_score);
            mTvCurrCircleScore = rootView.findViewById(R.id.tv_curr_circle_score);
            mTvTranslate = rootView.findViewById(R.id.tv_translate);
            mTvNote = rootView.findViewById(R.id.tv_note);
            mSpwvContent = rootView.findViewById(R.id.spwv_content);
            mExamMengCheng = rootView.findViewById(R.id.v_exam_card_mengcheng);
        }
    }

    /**
     * Hides the note and translate buttons on the given page, and sets the note button's width to
     * 0 so it keeps no layout space.
     */
    public void hideNote(View view) {
        if (view != null) {
            SyncPracticeHolder holder = new SyncPracticeHolder(view);
            holder.mTvNote.setVisibility(View.GONE);

            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) holder.mTvNote.getLayoutParams();
            layoutParams2.width = 0;
            holder.mTvNote.setLayoutParams(layoutParams2);

            holder.mTvTranslate.setVisibility(View.GONE);
        }
    }
}
