package com.zaltator.secondary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.HtmlLoaderListener;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.webview.SyncPraciticeWebView;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.List;

/**
 * The pages of one section of a book-sync practice: a word-exam web view per item, its history
 * mark and, once an item is scored, the score panel. The first and last pages of the pager stand
 * for the sections before and after this one when there are such sections.
 */
public class BookSyncAdapter extends LoopPagerAdapter {
    /**
     * Tag for the file log.
     */
    private static final String LOG_TAG = "BookSyncAdapter";

    private ViewPager mViewPager;
    private List<BookSyncPracticeContentBean> mData;
    private HtmlLoaderListener mHtmlLoaderListener;
    /**
     * While set, reloading a page keeps its score panel open.
     */
    private boolean wasWorkScoreClick;
    /**
     * While set, page 0 stands for the section before, so item i sits at page i + 1.
     */
    private boolean isPreSelect;
    /**
     * While set, the last page stands for the section after.
     */
    private boolean isNextSelect;
    private WordExamWebView.OnBtnClickListener mOnBtnClickListener;
    private OnPageSelectedListener mOnPageSelectedListener;

    public BookSyncAdapter(Context context, ViewPager viewPager, List<BookSyncPracticeContentBean> data, PaperBean paperBean) {
        super(viewPager);
        mViewPager = viewPager;
        mData = data;
    }

    public void setmHtmlLoaderListener(HtmlLoaderListener htmlLoaderListener) {
        mHtmlLoaderListener = htmlLoaderListener;
    }

    public void setWasWorkScoreClick(boolean wasWorkScoreClick) {
        this.wasWorkScoreClick = wasWorkScoreClick;
    }

    /**
     * Replaces the list as given and redraws the pages.
     */
    public void setmData(List<BookSyncPracticeContentBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnBtnClickListener(WordExamWebView.OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public void setPreSelect(boolean preSelect) {
        isPreSelect = preSelect;
    }

    public void setNextSelect(boolean nextSelect) {
        isNextSelect = nextSelect;
    }

    @Override
    public boolean isPre() {
        return isPreSelect;
    }

    @Override
    public boolean isNext() {
        return isNextSelect;
    }

    @Override
    public int getTotalCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View getView() {
        return UIUtils.getViewByLayoutId(R.layout.item_booksync);
    }

    @Override
    public void initView(int position, View view) {
        updateShowView(position, view, true);
    }

    /**
     * Shows the item's page: its HTML is loaded again when isReload is set (the answers typed in
     * it are dropped and the score panel is closed), else only when it is not loaded yet. A flow
     * section's pages are loaded as the flow runs, through loaderFlowWorkHtml.
     */
    public void updateShowView(final int position, final View view, boolean isReload) {
        // A null list or view, or a position out of range, leaves the page as it is.
        if (view == null || mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        BookSyncPracticeContentBean contentBean = mData.get(position);
        WordExamWebView wordExamWebView = (WordExamWebView) view.findViewById(R.id.wordwebview);
        // Set before the flow check, so a flow section's pages get button taps too.
        wordExamWebView.setOnBtnClickListener(position, mOnBtnClickListener);
        // A flow section's pages load step by step through loaderFlowWorkHtml, so nothing is
        // loaded here.
        if (SchemaUtils.wasExecuteFlow(contentBean.getCategory())) {
            return;
        }
        // While a score tap is being handled, the panel stays open across the reload.
        if (isReload && !wasWorkScoreClick) {
            hideMulitPanel(view);
        }
        final File htmlFile = new File(contentBean.getViewAbsolutePath());
        wordExamWebView.setmBaseFile(new File(contentBean.getFilePath()));
        wordExamWebView.setBackgroundColor(Color.WHITE);
        // A new client replaces the one set before, so only the latest load reports that it
        // finished.
        wordExamWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (mHtmlLoaderListener != null) {
                    // A null bean tells the listener this is a plain item, not a flow step.
                    mHtmlLoaderListener.loaderFinshed(htmlFile, view, null, position);
                }
            }
        });
        wordExamWebView.loadHtmlFile(htmlFile, isReload);
    }

    /**
     * Takes the item's bean with its new score, if the item is a page of this section.
     */
    public void updatePosiIndex(int index, BookSyncPracticeContentBean contentBean) {
        // An index out of range, or a bean from another section, is ignored. contentBean must not
        // be null when the index is in range.
        if (mData != null && index >= 0 && index < mData.size()
                && mData.get(index).getSectionIndex() == contentBean.getSectionIndex()) {
            mData.set(index, contentBean);
        }
    }

    /**
     * The history mark of a page: shown once the item has answers, green when they are all right,
     * red else; a tap on it shows the history.
     */
    public void updateHistoryView(final int position, View view, boolean isHasAnswer, boolean allOk) {
        if (view == null) {
            return;
        }
        TextView tvHistory = (TextView) view.findViewById(R.id.v_history);
        if (isHasAnswer) {
            tvHistory.setBackgroundResource(allOk ? R.drawable.shape_booksync_historyright_bg
                    : R.drawable.shape_booksync_historywrong_bg);
            tvHistory.setVisibility(View.VISIBLE);
            // The listener is read at tap time, so one set after this call still hears the tap.
            tvHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageSelectedListener != null) {
                        mOnPageSelectedListener.onHistoryClick(position);
                    }
                }
            });
        } else {
            tvHistory.setVisibility(View.GONE);
        }
    }

    /**
     * The score panel of a read item: its score out of 100 (the engine's score, out of 5, of the
     * scoring just done, else the mean of the item's answers kept, each an engine score too), the
     * stars, a word of praise and the button that plays the recording; the text of the page is
     * coloured by the score of each word.
     */
    public void showMulitPanel(View view, int position, View.OnClickListener playRecordListener) {
        if (view == null || mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        BookSyncPracticeContentBean contentBean = mData.get(position);
        SyncPraciticeScoreBean scoreBean = contentBean.mSyncPraciticeScoreBean;
        float engineScore = 0;
        // A current score above -1 is this session's scoring. Otherwise the mean of the kept
        // answers is used, e.g. answers 4, 5 and 3 give 4.
        if (scoreBean != null && scoreBean.mCurrScore > -1) {
            engineScore = scoreBean.mCurrScore;
        } else if (mOnPageSelectedListener != null) {
            SectionItemBean sectionItemBean = mOnPageSelectedListener.getSectionItemBySectionItemId(contentBean.getSectionItemId());
            List<AnswerBean> answers = sectionItemBean == null ? null : sectionItemBean.getmHistoryAnswerBeanList();
            // With no listener, no item or no answers, the score stays 0.
            if (answers != null && !answers.isEmpty()) {
                for (AnswerBean answerBean : answers) {
                    engineScore += answerBean.getmCurrScore();
                }
                engineScore /= answers.size();
            }
        }
        // Computed once so the text, the stars and the praise always agree.
        int showScore = ScoreUtils.getExamScore(100, engineScore);
        ((TextView) view.findViewById(R.id.tv_curr_score)).setText(showScore + "分");
        ((RatingbarView) view.findViewById(R.id.rbv_score_prog)).setProg(100, showScore);
        ((TextView) view.findViewById(R.id.tv_refuel_tips)).setText(showScore >= 95 ? "Excellent" : "加油,再接再厉");
        ImageView ivPlayRecord = (ImageView) view.findViewById(R.id.iv_play_record_icon);
        ivPlayRecord.setOnClickListener(playRecordListener);
        view.findViewById(R.id.fl_mulit_dimensions).setVisibility(View.VISIBLE);
        // Colouring needs the word scores of the scoring just done, so it is skipped when the kept
        // answers gave the score.
        if (scoreBean != null && scoreBean.mCurrScore > -1) {
            colorText((WordExamWebView) view.findViewById(R.id.wordwebview), contentBean.getCategory(), scoreBean);
        }
    }

    /**
     * Read-word and read-sentence pages give up their text by different calls. Other categories
     * stay uncoloured, as does a page whose text comes back empty.
     */
    private void colorText(final WordExamWebView wordExamWebView, String category, final SyncPraciticeScoreBean scoreBean) {
        if (SchemaUtils.isReadWord(category)) {
            wordExamWebView.getWordTextOnPhonogramExam(new SyncPraciticeWebView.GetHtmlText1Listener() {
                @Override
                public void getHtmlText(String text) {
                    if (!StringUtils.strEmpty(text)) {
                        wordExamWebView.setWordHtml(ScoreUtils.getSimpleReadWordColorText(text, scoreBean));
                    }
                }
            });
        } else if (SchemaUtils.isReadSentence(category)) {
            wordExamWebView.getSentenceText2(new SyncPraciticeWebView.GetHtmlText1Listener() {
                @Override
                public void getHtmlText(String text) {
                    if (!StringUtils.strEmpty(text)) {
                        wordExamWebView.setWordText1(ScoreUtils.getSimpleReadSentenceColorText(text, scoreBean));
                    }
                }
            });
        }
    }

    /**
     * A null view is ignored.
     */
    public void hideMulitPanel(View view) {
        if (view != null) {
            view.findViewById(R.id.fl_mulit_dimensions).setVisibility(View.GONE);
        }
    }

    /**
     * False for a null view.
     */
    public boolean wasShowMulitPlanel(View view) {
        return view != null && view.findViewById(R.id.fl_mulit_dimensions).getVisibility() == View.VISIBLE;
    }

    /**
     * Loads the page of a step of a flow section; the listener hears when it is loaded.
     */
    public void loaderFlowWorkHtml(final int position, final ChildPaperItemBean childPaperItemBean, final View view, final HtmlLoaderListener listener) {
        // Unlike updateShowView, the view and the step must not be null here.
        WordExamWebView wordExamWebView = (WordExamWebView) view.findViewById(R.id.wordwebview);
        final File htmlFile = new File(childPaperItemBean.getHtmlFilePath());
        wordExamWebView.setmBaseFile(new File(childPaperItemBean.getBasePath()));
        wordExamWebView.setVisibility(View.VISIBLE);
        wordExamWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (listener != null) {
                    listener.loaderFinshed(htmlFile, view, childPaperItemBean, position);
                }
            }
        });
        wordExamWebView.loadHtmlFile(htmlFile);
    }

    /**
     * Shows a finished flow section: the page of its last step, topped by the score of the
     * answers of its sub-items.
     */
    public void loaderFlowWorkAnswerHtml(final WordExamWebView wordExamWebView, SectionBean sectionBean, int sectionIndex) {
        // The last HTML step over all items, in order, is the page shown. The score sums only the
        // answers of sub-items, e.g. 2 of 3 and 1.5 of 2 give 3.5 of 5.
        ChildPaperItemBean lastPage = null;
        float score = 0;
        float fullScore = 0;
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            // An item with no child paper adds no page but can still add score.
            if (sectionItemBean.getmChildPaperBean() != null) {
                for (ChildPaperItemBean childPaperItemBean : sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList()) {
                    if (SchemaUtils.isHtml(childPaperItemBean.getmType())) {
                        lastPage = childPaperItemBean;
                    }
                }
            }
            if (SchemaUtils.isSubItem(sectionItemBean.getmCaption()) && sectionItemBean.getmHistoryAnswerBeanList() != null) {
                for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                    score += answerBean.getmCurrScore();
                    fullScore += answerBean.getmMaxScore();
                }
            }
        }
        // With no HTML step the web view is left as it was; only a log line records it.
        if (lastPage == null) {
            FileLogUtils.i(LOG_TAG, "loaderFlowWorkAnswerHtml no page in section " + sectionIndex);
            return;
        }
        // Built before the callback, which captures them.
        final String scoreStr = StringUtils.parseFloatD1(score) + "";
        final String fullScoreStr = StringUtils.parseFloatD1(fullScore) + "";
        wordExamWebView.setmBaseFile(new File(lastPage.getBasePath()));
        wordExamWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                wordExamWebView.setTopScore(scoreStr, fullScoreStr, 1);
            }
        });
        wordExamWebView.loadHtmlFile(new File(lastPage.getHtmlFilePath()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Turning onto the page that stands for the section before or after moves there, once the
     * pager has settled; any other page is the item at its place in the section.
     */
    @Override
    public void onPageSelected(int position) {
        if (mOnPageSelectedListener == null) {
            return;
        }
        // post runs the section change on a later turn of the pager's message queue, not inside
        // this callback.
        if (isPreSelect && position == 0) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mOnPageSelectedListener.prePage();
                }
            });
        } else if (isNextSelect && position == getCount() - 1) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mOnPageSelectedListener.nextPage();
                }
            });
        } else {
            // With a page before, the items are shifted by one, e.g. page 3 is item 2.
            mOnPageSelectedListener.selectPage(isPreSelect ? position - 1 : position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Hears page turns and history taps, and gives the kept answers of an item.
     */
    public interface OnPageSelectedListener {
        void selectPage(int pageIndex);

        void prePage();

        void nextPage();

        void onHistoryClick(int index);

        /**
         * May return null; the score panel then shows 0.
         */
        SectionItemBean getSectionItemBySectionItemId(String sectionItemId);
    }
}
