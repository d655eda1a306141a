package com.zaltator.secondary.ui.learn.booksync;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.List;

/**
 * Activity for a book-sync practice screen: drives a word-exam web view per practice item, plays
 * source and recorded audio, runs the circular play/record progress button through delayed handler
 * messages, and moves a helper bar above the soft keyboard.
 */
public class BookSyncAct extends LightingScreenAct implements
        WordSelectPop.OnPopItemClickListener, View.OnClickListener {
    private List<BookSyncPracticeContentBean> mData;
    private LinearLayout mLayoutHelper;
    private boolean keyboardIsShow = false;
    private int height;
    private FrameLayout mFlWbContent;
    private int mHideKeyBoardKHeight;
    private WordExamWebView.GetOperatorListener mGetOperatorListener;
    private int mCurrentSelectIndex = 0;
    private int mInitDivHeight;
    private PaperBean mPaperBean;
    private int mFlowWorkSectionIndex;
    private LinearLayout layoutContent;
    private AudioPlayHelper mAudioPlayHelper;
    private String mAnswerPlayFilePath;
    private String mBaseFileName;
    private RecorderHelper mRecorderHelper;
    private CircleProgressCenterStatuImg mCpcsiPlayBtn;
    private TextView mTvTips;
    private String mTag;
    private int mCurrStatu;
    private int mProgSpaceTime;
    private int mStartTime;

    /**
     * Lazily builds one shared listener for the web view callbacks. Every callback carries the
     * position of the page that raised it and does nothing unless that page is the current one, so
     * background pages cannot change the shared buttons.
     */
    private WordExamWebView.GetOperatorListener getOnOperatorListener() {
        if (mGetOperatorListener == null) {
            mGetOperatorListener = new WordExamWebView.GetOperatorListener() {
                @Override
                public void getCusorPosi(int y) {

                }

                @Override
                public void noNextBlank(int position) {
                    if (position == mCurrentSelectIndex) {
                        mMainHandler.sendEmptyMessage(16);
                    }
                }

                @Override
                public void noPreBlank(int position) {
                    if (position == mCurrentSelectIndex) {
                        mMainHandler.sendEmptyMessage(9);
                    }
                }

                // Picks the navigation-button state from the focused blank: fewer than two blanks
                // sends 18, the last blank sends 16, the first blank sends 9, and any middle blank
                // sends 17. A single blank hits the max < 2 case before the last-blank check.
                @Override
                public void blankFocus(int max, int curr, int position) {
                    if (position == mCurrentSelectIndex) {
                        if (max < 2) {
                            mMainHandler.sendEmptyMessage(18);
                        } else if (max == curr) {
                            mMainHandler.sendEmptyMessage(16);
                        } else if (curr == 1) {
                            mMainHandler.sendEmptyMessage(9);
                        } else {
                            mMainHandler.sendEmptyMessage(17);
                        }
                    }
                }

                // Keeps the focused blank visible. The web view height is taken from the frame's
                // bounds; the document overflow is compared with half of that height to decide
                // whether extra space is needed at the bottom.
                @Override
                public void scrollTop(float y, float scroll_height, float document_height, int position, float dip) {
                    if (position == mCurrentSelectIndex) {
                        int wvHeight = mFlWbContent.getBottom() - mFlWbContent.getTop();
                        int height = (int) (document_height - wvHeight);
                        int span = (wvHeight / 2);
                        WordExamWebView tswb = getWebView(position);

                        // 调整下部空白
                        if (height < span) {
                            // Example: a 1000px frame gives a span of 500; a document of 1300
                            // gives an overflow of 300, so divHeight is 500 - 300 - 35dp in px.
                            // The spacer only ever grows, and mInitDivHeight is reset to 0 only
                            // when the keyboard hides.
                            int divHeight = span - height - UIUtils.dip2px(35);
                            if (divHeight > 0 && mInitDivHeight < divHeight) {
                                tswb.setDivHeight(divHeight, dip);
                                mInitDivHeight = divHeight;
                            }
                        }



                        // 准备调整滚动条的位置
                        if (y < UIUtils.dip2px(20)) {
                            int scrollTop = (int) (scroll_height - UIUtils.dip2px(25));
                            if (y < 0) {
                                scrollTop += y;
                            }
                            if (scrollTop > 0) {
                                tswb.scrollTop(scrollTop, dip);
                            }
                        } else {
                            // Below the top edge, the cursor's screen y is compared with the
                            // display height minus the bottom spacer and a 5dp margin. If the
                            // cursor is past that line, the page scrolls down by the overshoot
                            // plus 5dp. If it is within 5dp above the line, the scroll is trimmed
                            // so the 5dp gap stays.
                            int posiY = (int) (mFlWbContent.getTop() + y);
                            int maxPosiY = DisplayUtils.getDisplayHeight()- mInitDivHeight
                                    - UIUtils.dip2px(5);
                            int spac = posiY - maxPosiY;
                            if (spac > 0) {
                                // 准备往上滚
                                int scrollTop = (int) (spac + scroll_height + UIUtils.dip2px(5));
                                if (scrollTop > 0) {
                                    tswb.scrollTop(scrollTop, dip);
                                }
                            }else if (spac < 0 && -spac<UIUtils.dip2px(5)) {
                                int scrollTop = (int)(-UIUtils.dip2px(5)-spac+scroll_height);
                                if (scrollTop > 0) {
                                    tswb.scrollTop(scrollTop, dip);
                                }
                            }
                        }
                    }
                }

                // Source audio is read from the unzipped material folder of the current book. Any
                // audio already playing is stopped first, so only one clip plays at a time.
                @Override
                public void playOrgAudio(String orgAudioFileName, int position) {
                    File file = new File(FileConstantUtils.getCacheUnZipDir()+mBaseFileName, "material/" + orgAudioFileName);
                    if (mAudioPlayHelper.isPlaying()) {
                        mAudioPlayHelper.stop();
                    }
                    // The button update runs on the UI thread and only for the current page with
                    // an index inside mData. Flow-type categories restart the play timer (status
                    // 1); other categories show the stop icon with full progress, and only when
                    // the page URL contains "/view/".
                    if (mCurrentSelectIndex == position && mData!=null
                            &&position<mData.size()) {
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
                                String category = bookSyncPracticeContentBean.getCategory();
                                WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
                                if (wordExamWebView != null) {
                                    String url = wordExamWebView.getUrl();
                                    if (url != null && url.contains("/view/")) {
                                        if (SchemaUtils.wasExecuteFlow(category)) {
                                            mCurrStatu = 1;
                                            togglePlayBtn();
                                        } else {
                                            setCenterBg(R.mipmap.stop_step);
                                            setProg(100,0);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // Tapping the clip that is already playing acts as a stop toggle: playback has
                    // just been stopped, so only the icon is cleared. While recording, playback is
                    // refused and the tracked path is cleared.
                    if (file.getAbsolutePath().equals(mAnswerPlayFilePath)) {
                        hiddenPlayIcon();
                    } else {
                        if (mRecorderHelper != null && mRecorderHelper.isRecord()) {
                            hiddenPlayIcon();
                            UIUtils.showShortToast("\u5f55\u97f3\u4e2d");
                        } else {
                            mAnswerPlayFilePath = file.getAbsolutePath();
                            if (file.exists()) {
                                mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                                    @Override
                                    public void onCompleteListener() {
                                        hiddenPlayIcon();
                                    }
                                });
                            }
                        }
                    }
                }

                // Plays a recorded answer. A remote URL on the matching answer is tried first and
                // returns on success; if that fails, the code falls back to local files. Tapping
                // the same name again stops playback, as in playOrgAudio.
                @Override
                public void playRecordAudio(String parentId, String recordFileName) {
                    if (!StringUtils.strEmpty(recordFileName)) {
                        if (mAudioPlayHelper.isPlaying()) {
                            mAudioPlayHelper.stop();
                        }
                        if (recordFileName.equals(mAnswerPlayFilePath)) {
                            hiddenPlayIcon();
                        } else {
                            mAnswerPlayFilePath = recordFileName;

                            AnswerBean answerBean = getAnswerBeanOnRecordName(recordFileName);
                            if (answerBean != null && StringUtils.isUrl(answerBean.getmAnswer())) {
                                try {
                                    Uri uri = Uri.parse(answerBean.getmAnswer());
                                    mAudioPlayHelper.checkUrlValid(answerBean.getmAnswer());
                                    mAudioPlayHelper.play(uri, new OnAudioPlayStateChanageListener() {
                                        @Override
                                        public void onCompleteListener() {
                                            super.onCompleteListener();
                                            hiddenPlayIcon();
                                        }
                                    });
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The local file is first looked up under the name rebuilt with the
                            // paper id. If that is missing and the rebuilt name differs, the
                            // original name is tried. A toast appears only when neither file
                            // exists.
                            String recordName = StringUtils.getNewRecordName(recordFileName, mPaperBean.getmId());
                            File file = new File(FileConstantUtils.getCacheRecordDir(), recordName);
                            if (file.exists()) {
                                mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                                    @Override
                                    public void onCompleteListener() {
                                        super.onCompleteListener();
                                        hiddenPlayIcon();
                                    }
                                });
                            } else if (!recordFileName.equals(recordName)) {
                                // 这里校验下原来的名字并且播放
                                File file1 = new File(FileConstantUtils.getCacheRecordDir(), recordFileName);
                                if (file1.exists()) {
                                    try {
                                        mAudioPlayHelper.play(file1, new OnAudioPlayStateChanageListener() {
                                            @Override
                                            public void onCompleteListener() {
                                                super.onCompleteListener();
                                                hiddenPlayIcon();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    UIUtils.showShortToast("\u5f55\u97f3\u6587\u4ef6\u4e0d\u5b58\u5728");
                                }

                            }
                        }
                    }
                }
            };
        }
        return mGetOperatorListener;
    }

    /**
     * Clears the tracked path as well as the icon, so the next tap on the same clip plays it again
     * instead of treating it as a stop.
     */
    private void hiddenPlayIcon() {
        WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
        mAnswerPlayFilePath = null;
        if (wordExamWebView != null) {
            wordExamWebView.hiddenPlayIcon();
        }
    }

    /**
     * Finds a history answer in the current flow section whose answer ends with the record name,
     * or whose id prefixes it; the first match wins. Returns null when the paper or section index
     * is missing.
     */
    private AnswerBean getAnswerBeanOnRecordName(String recordFileName) {
        if (mPaperBean == null
                || mPaperBean.getmSectionBeanList().size() <= mFlowWorkSectionIndex) {
            return null;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            if (sectionItemBean.getmHistoryAnswerBeanList() != null) {
                for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                    if (answerBean.getmAnswer() != null
                            && (answerBean.getmAnswer().endsWith(recordFileName)
                            || recordFileName.startsWith(answerBean.getmId()))) {
                        return answerBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when every record-type flow item in the current section has its score flag read
     * back as "1". Mode 2 appears to be the read mode. A section with no record items counts as
     * finished; a missing paper or section does not.
     */
    private boolean wasScoreFinshed() {
        boolean wasscorefinsh = false;
        if (mPaperBean == null
                || mPaperBean.getmSectionBeanList().size() <= mFlowWorkSectionIndex) {
            return wasscorefinsh;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            for (ChildPaperItemBean childPaperItemBean : sectionItemBean.getmChildPaperBean()
                    .getmFlowWorkBeanList()) {
                if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                    // 这里判断下 判断评分的标志位
                    String val = EtsUtils.setBookSyncScoreFinshFlag(2, null,
                            mPaperBean.getmId(), childPaperItemBean);
                    if (!"1".equals(val)) {
                        return false;
                    }
                }
            }
        }
        wasscorefinsh = true;
        return wasscorefinsh;
    }

    /**
     * Countdown tick for status 5. Each second it decrements mStartTime and reposts 34. When
     * progress drops below 1, it fills the ring and posts 24 after mProgSpaceTime. Any other
     * status stops the chain.
     */
    private void playWait() {
        if (mCurrStatu == 5) {
            mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.system_color));
            mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
            if (mCpcsiPlayBtn.getCurrProg() < 1) {
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mStartTime = 0;
                mCpcsiPlayBtn.setProg(10, 10);
                mMainHandler.sendEmptyMessageDelayed(24, mProgSpaceTime);
            } else {
                mStartTime = mStartTime - 1;
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mCpcsiPlayBtn.setCurrProg(mStartTime);
                mMainHandler.sendEmptyMessageDelayed(34, 1000);
            }
        }
    }

    private void getScoreing() {
        boolean wasFinshed = wasFinshed();
        if (wasFinshed) {
            showProg();
        }
    }

    /**
     * Checks only the last record-type flow item of the last section item. The loop leaves
     * childPaperItemBean null when no record item exists, and the result is then false. Assumes
     * the section has at least one item.
     */
    private boolean wasFinshed() {
        boolean wasFinshed = false;
        if (mPaperBean == null
                || mPaperBean.getmSectionBeanList().size() <= mFlowWorkSectionIndex) {
            return wasFinshed;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
        SectionItemBean sectionItemBean = null;
        ChildPaperItemBean childPaperItemBean = null;

        int sectionItemIndex = sectionBean.getmSectionItemBean().size() - 1;
        sectionItemBean = sectionBean.getmSectionItemBean().get(sectionItemIndex);

        for (int i = sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() - 1; i > -1; i--) {
            childPaperItemBean = sectionItemBean.getmChildPaperBean()
                    .getmFlowWorkBeanList().get(i);
            if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                break;
            } else {
                childPaperItemBean = null;
            }
        }

        if (childPaperItemBean != null) {
            // 获取该题是否 评分中
            String val = EtsUtils.setPointMarkFlag(2, mPaperBean.getmId(), childPaperItemBean);
            wasFinshed = "1".equals(val);
        }
        return wasFinshed;
    }

    /**
     * Count-up tick for status 1. It reposts 22 every second until the ring reports finished, then
     * resets the time and posts 24. stopFlowWorkPlay cancels this chain by removing 22.
     */
    private void playTimer() {
        if (mCurrStatu == 1) {
            mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.system_color));
            mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
            if (mCpcsiPlayBtn.wasFinsh()) {
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mStartTime = 0;
                mCpcsiPlayBtn.setProg(10, 10);
                mMainHandler.sendEmptyMessageDelayed(24, mProgSpaceTime);
            } else {
                mStartTime = mStartTime + 1;
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mCpcsiPlayBtn.setCurrProg(mStartTime);
                mMainHandler.sendEmptyMessageDelayed(22, 1000);
            }
        }
    }

    /**
     * Recording countdown for status 4. The progress is set before mStartTime is decremented, so
     * the ring shows the value for the current second. When progress is below 1, 24 is sent at
     * once.
     */
    private void recordStep() {
        if (mCurrStatu == 4) {
            mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));
            mCpcsiPlayBtn.setCenterBg(R.mipmap.icon_recording);
            if (mCpcsiPlayBtn.getCurrProg() < 1) {
                mStartTime = 0;
                mCpcsiPlayBtn.setProg(10, 0);
                mMainHandler.sendEmptyMessage(24);
            } else {
                mTvTips.setText(mTag);
                mCpcsiPlayBtn.setCurrProg(mStartTime);
                mStartTime = mStartTime - 1;
                mMainHandler.sendEmptyMessageDelayed(32, 1000);
            }
        }
    }

    /**
     * The message object, if present, must be a ChildPaperItemBean. With no item, the default
     * record prompt is shown; otherwise the item's own hint is shown, with null turned into an
     * empty string.
     */
    private void pauseStep(Message msg) {
        mCpcsiPlayBtn.setProg(10, 0);
        ChildPaperItemBean childPaperItemBean = (ChildPaperItemBean) msg.obj;
        if (childPaperItemBean == null) {
            mCpcsiPlayBtn.setCenterBg(R.mipmap.wait_record);
            mTvTips.setText("\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3");
        } else {
            String fileParams = childPaperItemBean.getmFileParams();
            if ("record".equals(fileParams)) {
                mCpcsiPlayBtn.setCenterBg(R.mipmap.wait_record);
            } else {
                mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
            }
            String tips = childPaperItemBean.getmPlayHint();
            if (tips == null) {
                tips = "";
            }
            mTvTips.setText(tips);
        }
    }

    private void stopFlowWorkPlay() {
        mMainHandler.removeMessages(22);
    }

    /**
     * Watches layout changes to infer the keyboard: the keyboard height is the part of
     * layoutContent hidden below the visible window frame. A negative value is kept as an offset
     * that is added to the helper bar's margin.
     */
    public void setLayoutObserver() {
        height = DisplayUtils.getDisplayHeight();
        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                layoutContent.getWindowVisibleDisplayFrame(rect);
                int rootInvisibleHeight = layoutContent.getBottom() - rect.bottom;
                if (rootInvisibleHeight < 0) {
                    mHideKeyBoardKHeight = -rootInvisibleHeight;
                }
                layoutChanged(rootInvisibleHeight);
            }
        });
    }

    public void layoutChanged(int rootInvisibleHeight) {
        // More than a third of the display hidden is treated as the keyboard being open, and the
        // helper bar is lifted above it.
        if (rootInvisibleHeight > height / 3) {
            keyboardIsShow = true;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutHelper
                    .getLayoutParams();
            layoutParams.bottomMargin = mHideKeyBoardKHeight + rootInvisibleHeight;
            mLayoutHelper.setVisibility(View.VISIBLE);
        }
        // Closing runs only after an open was seen. It hides the bar, resets the bottom spacer so
        // scrollTop can grow it again, sends 19, and blurs the input in the current page.
        if (keyboardIsShow && rootInvisibleHeight < height / 3) {
            mLayoutHelper.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutHelper
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            mInitDivHeight = 0;
            mMainHandler.sendEmptyMessage(19);
            blurInput();
        }
    }

    private void blurInput() {
        if (mCurrentSelectIndex > -1) {
            WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
            if (wordExamWebView != null) {
                wordExamWebView.kttbInputBlur();
            }
        }
    }

}
