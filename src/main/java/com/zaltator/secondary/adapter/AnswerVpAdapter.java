/*
 * Feeds a ViewPager with one answer-analysis page per HistoryScoreAnswerBean, each shown in an
 * AnswerWebView. instantiateItem inflates a page and calls loadView, which points the web view at
 * the item's unzipped folder, routes audio playback to the PracticeAnswerHelper and loads either a
 * shared template or the item's own answer HTML. When loading finishes, new-structure pages get
 * their question content and hidden questions, then initJsInvokeParams fills in scores by question
 * type. Multi-dimension scores come from a score XML, and the reading text is colour-marked from
 * the same parse.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.HistoryScoreAnswerBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.ui.learn.helper.PracticeAnswerHelper;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.webview.AnswerWebView;

import java.io.File;
import java.util.List;

/**
 * 答案解析界面vp的adapter
 */

public class AnswerVpAdapter extends PagerAdapter {

    private List<HistoryScoreAnswerBean> mHistoryData;//答案解析模块的内容数据
    /**
     * Read only in onPageFinished, so setHideOrderData affects pages whose loading finishes
     * afterwards.
     */
    private List<String> hideOrderData;//需要隐藏的题目
    private PracticeAnswerHelper mHelper;

    private Context mContext;

    public AnswerVpAdapter(Context context, List<HistoryScoreAnswerBean> historyData,
                           PracticeAnswerHelper helper) {
        mHistoryData = historyData;
        mContext = context;
        mHelper = helper;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mHistoryData == null ? 0 : mHistoryData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == object;
    }

    /**
     * 实例化items的view
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = View.inflate(mContext, R.layout.item_answer, null);
        // The position is stored under the layout id as key so it can be read back from the view.
        view.setTag(R.layout.item_answer, position);
        loadView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void loadView(View view, final int position) {
        final AnswerWebView answerWebView = (AnswerWebView) view.findViewById(R.id.awv_content);
        // If the layout lacks the web view, the page stays blank apart from a log line.
        if (answerWebView == null) {
            FileLogUtils.i("AnswerVpAdapter", "answerWebView == null ");
            return;
        }
        final HistoryScoreAnswerBean scoreAnswerBean = mHistoryData.get(position);
        // Each item's files live in a subfolder of the unzip cache named by the item's file name.
        final File baseDirFile = new File(FileConstantUtils.getCacheUnZipDir(), scoreAnswerBean.getFileName());
        answerWebView.setmBaseFile(baseDirFile);
        answerWebView.setmWebInteractionLinstener(new AnswerWebView.WebInteractionListener() {
            @Override
            public void playOrgAudio(String url, AnswerWebView webView, String materialFilePath) {
                String currQuiResPath;
                // With no material path given, audio is looked up in the item's material
                // subfolder.
                if (StringUtils.strEmpty(materialFilePath)) {
                    currQuiResPath = baseDirFile.getAbsolutePath() + File.separator + "material";
                } else {
                    currQuiResPath = materialFilePath;
                }
                mHelper.playOriginalAudio(new File(currQuiResPath), url, webView);
            }

            @Override
            public void playRecordAudio(String parentId, String value, AnswerWebView webview) {
                // parentId is not used; only value is passed on.
                AnswerVpAdapter.this.mHelper.playRecordAudio(value, webview);
            }

        });


        final boolean newStruct = scoreAnswerBean.isNewStruct();
        // New-structure items share one template and get their questions injected after load;
        // older items each carry their own numbered HTML.
        if (newStruct) {
            // 本地模版文件
            File answerHtmlFile = new File(FileConstantUtils.getCommonDir(), "templet_common_answer.html");
            answerWebView.loadHtmlFile(answerHtmlFile);
        } else {
            String answerName = "/Answer/Answer/" + SystemConstant.ANSWER_HTML_PREFIX + (position + 1) + ".html";
            File answerHtmlFile = new File(baseDirFile, answerName);
            answerWebView.loadHtmlFile(answerHtmlFile);
        }
        answerWebView.setNewStruct(newStruct);
        answerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (newStruct) {
                    // 题目设置
                    String[] contentAndMaterial = scoreAnswerBean.getContentAndMaterial();
                    // The array must hold at least two entries; the first two go to setQuestions.
                    answerWebView.setQuestions(contentAndMaterial[0], contentAndMaterial[1]);
                    // Hidden questions are sent as a JSON list, and only for the new structure and
                    // a non-empty list.
                    if (hideOrderData != null && hideOrderData.size() > 0) {
                        answerWebView. hideXt(JsonUtils.toJson(hideOrderData));
                    }
                }
                // The view passed in is the AnswerWebView this client is attached to, hence the
                // cast.
                initJsInvokeParams(position, (AnswerWebView) view);
            }
        });
    }

    /**
     * 设置js调用的参数
     */
    private void initJsInvokeParams(int position, AnswerWebView answerWebView) {
        HistoryScoreAnswerBean scoreAnswerBean = mHistoryData.get(position);
        String type = scoreAnswerBean.getSectionCategory();
        // What value holds depends on the type: a score for fill-in and other questions, an answer
        // for choice questions.
        String value = scoreAnswerBean.getSectionWebAnswer();

        // Both score strings must parse as floats; otherwise Float.valueOf throws
        // NumberFormatException and the rest of this setup is skipped.
        answerWebView.setTopScore(StringUtils.removeLastZero(Float.valueOf(scoreAnswerBean.getSectionMaxScore()), 2), StringUtils.removeLastZero(Float.valueOf(scoreAnswerBean.getSectionCurScore()), 2));
        // Alpha 0 makes the view itself fully transparent.
        answerWebView.setBackgroundColor(0X00000000);
        answerWebView.setHtmlBgColor();
        if (SchemaUtils.isFillInTheBlanks(type)) {//填空题
            answerWebView.setFillBlanksScore(value);
            answerWebView.setFillBlankAnswer(scoreAnswerBean.getSectionBlanksAnswer());
        } else if (SchemaUtils.isChooseAnswer(type)) {//选择题
            answerWebView.setChooseAnswer(value);
        } else {
            //非选择和填空题目，需要时设置多维度分数
            if (scoreAnswerBean.isShowMultiDimension()) {
                answerWebView.setDwdContainer();
                setMultiDimension(answerWebView, scoreAnswerBean, type);
            }
            // 直接设置分数
            answerWebView.setScore(value);
        }
        answerWebView.showContainer();//最后显示webview
    }

    /**
     * 设置多维度评分
     */
    private void setMultiDimension(final AnswerWebView answerWebView, final HistoryScoreAnswerBean scoreAnswerBean, String type) {
        // getSectionXmlPath must not return null, since new File(null) throws
        // NullPointerException.
        File mXmlFile = new File(scoreAnswerBean.getSectionXmlPath());
        FileLogUtils.i("setMultiDimension", "setMultiDimension " + mXmlFile.getAbsolutePath());
        // A missing or unreadable XML shows a practise-again prompt instead of dimension scores.
        if (mXmlFile.exists() && mXmlFile.canRead()) {
            FileLogUtils.i("setMultiDimension", "1 ");
            SyncPraciticeScoreBean scoreBean = new SyncPraciticeScoreBean();
            // dealResXmlFile fills scoreBean and returns whether the result was rejected; a
            // rejected result shows four zero scores and the top bar.
            boolean isReject = ScoreTextManager.getInstance().dealResXmlFile(mXmlFile.getAbsolutePath(), type, scoreBean);
            if (isReject) {
                answerWebView.setScoreDetail(0, 0, 0, 0);
                if (mHelper != null) {
                    mHelper.showRightTopBar(true);
                }
            } else {
                // Each raw dimension is turned into an int against a full mark of 100 by
                // ScoreUtils.getExamScore.
                int accuracy = ScoreUtils.getExamScore(100.0F, scoreBean.mAccuracy);
                int fluency = ScoreUtils.getExamScore(100.0F, scoreBean.mFluency);
                int full = ScoreUtils.getExamScore(100.0F, scoreBean.mFull);
                int standard = ScoreUtils.getExamScore(100.0F, scoreBean.mStandard);

                // A standard value of exactly 0 counts as absent: only three dimensions are shown
                // and the right top bar is hidden.
                if (scoreBean.mStandard == 0.0f) {
                    answerWebView.setScoreDetail(accuracy, fluency, full);
                    if (mHelper != null) {
                        mHelper.showRightTopBar(false);
                    }
                } else {
                    answerWebView.setScoreDetail(accuracy, fluency, full, standard);
                    if (mHelper != null) {
                        mHelper.showRightTopBar(true);
                    }
                }
            }
            // Colouring runs after both rejected and normal results, using whatever dealResXmlFile
            // left in scoreBean.
            colorChapterText(answerWebView, scoreBean);
            if (mHelper != null) {
                mHelper.showMulitDialog();
            }
        } else {
            answerWebView.setOldReadingAloud("\"<span class='dwd_name'>再练一次，可获得多维度评分</span>\"");
        }
    }

    /**
     * 对语篇内容进行颜色着色
     */
    private void colorChapterText(final AnswerWebView answerWebView, final SyncPraciticeScoreBean scoreBean) {
        // The reading text arrives through a callback; an empty text is left uncoloured.
        answerWebView.getReadingAloud(new AnswerWebView.GetWebHtmlListener() {
            @Override
            public void getReadingAloud(String chapterContent) {
                if (!StringUtils.strEmpty(chapterContent)) {
                    answerWebView.setReadingAloud(ScoreUtils.getColorAriticeContent(chapterContent, scoreBean));
                }
            }
        });
    }

    public void setHideOrderData(List<String> hideOrderData) {
        this.hideOrderData = hideOrderData;
    }
}
