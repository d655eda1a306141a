package com.zaltator.secondary.ui.learn.booksync;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.ui.common.DoingExerciseTipsAct;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课本同步练习界面
 */

public class BookSyncAct extends LightingScreenAct implements View.OnClickListener,WordSelectPop.OnPopItemClickListener {

    //按 section 拆分的内容列表，每个 section 对应一组 viewpager 页面
    private List<List<BookSyncPracticeContentBean>> mTotalData;
    //单个页面 显示出来的内容
    private List<BookSyncPracticeContentBean> mData;
    //复述的秒表
    private int mStartTime;
    private CircleProgressCenterStatuImg mCpcsiPlayBtn;
    private CircleProgressCenterStatuImg mCpcsSimpleReadRecord;
    private CircleProgressCenterStatuImg mCpcsSimpleReadPlay;
    //滚动的viewpager
    private ViewPager mViewPager;
    //当前的 section 下标
    private int mSectionIndex;
    //当前题型的大类型
    private String mCategory;
    private String mAnswerId;
    //评分进度与提示
    private View mViewSimpleReadScoreProg;
    private TextView mTvSimpleReadGetScoreTips;
    private RippleRelativeView mRippleRelativeView;//录音时的波纹动画
    //是否点击了评分
    private boolean wasWorkClickScore = false;
    //上一次允许录音的时间
    private long mSimpleAudioRecordSpaceTime;
    //当前选中的是第几个 child 显示的题型值为 0 表示默认是第一个题型
    private int mCurrentSelectIndex = 0;
    //当前的 viewpager 页面适配器
    private BookSyncAdapter mAdapter;
    //流程管理类
    private FlowWorkManager mFlowWorkManager;
    //底部提示语
    private TextView mTvTips;
    //播放按钮的激活状态，用户点击的状态
    private int mCurrStatu = 0;
    //录音
    private RecorderHelper mRecorderHelper;
    //题目选择弹窗
    private WordSelectPop wordSelectPop;

    private MyLoadHistoryListener mMyLoadHistoryListener;
    //paper 的数据
    private PaperBean mPaperBean;
    private PointUtils mPointUtils;

    private void commitRecordGetScore(File recordFile, final BookSyncPracticeContentBean data, boolean useOggFile, PointTimeInfo pointTimeInfo, int currPageIndex) {
        if (data != null) {
            if (mPaperBean == null) {
                return;
            }
            mPointUtils.commitBookSyncRecordGetScore(recordFile, data, useOggFile, pointTimeInfo, new PointUtils.IPointStatuListener() {
                @Override
                public void getScoreFinshed(int sectionIndex, int sectionItemIndex, int pageIndex) {

                }

                @Override
                public void getScoreError(int sectionIndex, int sectionItemIndex, int pageIndex,int type,String msg) {
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore getScoreError [" + mSectionIndex + "," + mCurrentSelectIndex + "]" + "[" + sectionIndex + "," + sectionItemIndex + "]");
                    // When the page index is within the current page list, the mark is cleared
                    // here. The section/item check below can clear it a second time, and that is
                    // harmless because setScoreMark only writes false.
                    if (mData != null && mData.size() > pageIndex) {
                        setScoreMark(sectionIndex, sectionItemIndex);
                    }
                    if (mSectionIndex == sectionIndex && sectionItemIndex == mCurrentSelectIndex) {
                        setScoreMark(sectionIndex, sectionItemIndex);
                    }
                    // Type 2 is reported as "read normally" and every other error type as a
                    // timeout.
                    if(2 == type){
                        UIUtils.showShortToast("请正常朗读");
                    } else {
                        UIUtils.showShortToast("评分超时");
                    }
                }

                @Override
                public void syncAnswerError(int sectionIndex, int sectionItemIndex, int pageIndex, String answerId, String errMsg) {
                    //提交答案失败
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncAnswerError [" + mSectionIndex + "," + mCurrentSelectIndex + "]" + "[" + sectionIndex + "," + sectionItemIndex + "]");
                    setScoreMark(sectionIndex, sectionItemIndex);
                }

                @Override
                public void syncAnswerFinshed(int sectionIndex, int sectionItemIndex, int pageIndex, List<AnswerBean> answerBeen, SyncPraciticeScoreBean bean) {
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncAnswerFinished [" + mSectionIndex + "," + mCurrentSelectIndex + "]" + "[" + sectionIndex + "," + sectionItemIndex + "]");
                    if (bean != null) {
                        // This indexes mTotalData by the section and item the score was submitted
                        // for, not the page now shown, so a late result still lands on the right
                        // bean even after the user has moved on.
                        List<BookSyncPracticeContentBean> list = mTotalData.get(sectionIndex);
                        BookSyncPracticeContentBean bookSyncPracticeContentBean = list.get(sectionItemIndex);
                        //标记为未查看
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.isLooked = false;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mCurrScore = bean.mCurrScore;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mMaxScore = bean.mMaxScore;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mResPath = bean.mResPath;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mSignalWordDetailList = bean.mSignalWordDetailList;
                        //综合
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mFull = bean.mFull;
                        //准确
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mAccuracy = bean.mAccuracy;
                        //流利
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mFluency = bean.mFluency;
                        //标准
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mStandard = bean.mStandard;
                        if (answerBeen != null) {
                            for (AnswerBean answerBean : answerBeen) {
                                // Each answer's current score is divided by 5 before it is stored,
                                // so a server score of 100 becomes 20.
                                answerBean.setmCurrScore(answerBean.getmCurrScore() / 5f);
                            }
                        }
                        //服务器返回的答案
                        bookSyncPracticeContentBean.setAnswerBeen(answerBeen);
                        mAdapter.updatePosiIndex(sectionItemIndex, bookSyncPracticeContentBean);
                    }
                    // UI state is reset only when the finished result belongs to the page still on
                    // screen. For any other page only the stored score and the local mark change.
                    if (mSectionIndex == sectionIndex && mCurrentSelectIndex == sectionItemIndex) {
                        showNormalRecord();
                        hideSimpleReadProg("commitRecordGetScore syncAnswerFinished");
                        showSimpleReadAnswerWebView(sectionItemIndex);
                    }
                    // This runs whether or not a score came back, so the local pending mark is
                    // always cleared once the answer sync finishes.
                    setScoreMark(sectionIndex, sectionItemIndex);
                }

                @Override
                public void syncAllAnswerFinshed() {

                }

            });
        }
    }

    private void setScoreMark(final int sectionIndex, final int sectionItemIndex) {
        //恢复录音状态并清除本地的评分标记
        try {
            // Only the section index is range-checked. A bad item index throws inside list.get,
            // and the catch below logs it instead of crashing the callback.
            if (mTotalData != null && mTotalData.size() > sectionIndex) {
                List<BookSyncPracticeContentBean> list = mTotalData.get(sectionIndex);
                BookSyncPracticeContentBean bookSyncPracticeContentBean = list.get(sectionItemIndex);
                // The recording UI is restored before the paper check, so the buttons reset even
                // when mPaperBean is null.
                if (mSectionIndex == sectionIndex && mCurrentSelectIndex == sectionItemIndex) {
                    hideSimpleReadProg("setScoreMark");
                    showNormalRecord();
                }
                if (mPaperBean == null) {
                    return;
                }
                // The preference key comes from the paper id and the item's oper id, looked up
                // through the bean's own section and item indexes rather than the arguments.
                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookSyncPracticeContentBean.getSectionIndex());
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookSyncPracticeContentBean.getSectionItemIndex());
                SysSharePrefUtils.putBoolean(getSimpleReadKey(mPaperBean.getmId(), sectionItemBean.getmOperId()), false);
            }

        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "setScoreMark Exception sectionIndex = " + sectionIndex + " , sectionItemIndex = " + sectionItemIndex);
            e.printStackTrace();
        }

    }

    /**
     * 显示录音的正常状态
     */
    private void showNormalRecord() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mRippleRelativeView.stopRippleAnimation();
                mCpcsSimpleReadRecord.setProg(10, 0);
                // The record button stays hidden after the user has clicked score; otherwise it
                // would reappear over the score view.
                if (!wasWorkClickScore) {
                    mCpcsSimpleReadRecord.setVisibility(View.VISIBLE);
                }
                mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
                mViewSimpleReadScoreProg.setVisibility(View.GONE);
                mTvSimpleReadGetScoreTips.setVisibility(View.GONE);
                mStartTime = 0;
                // Message 37 is cancelled so that a pending tick cannot restart the progress just
                // reset.
                mMainHandler.removeMessages(37);
            }
        });
    }

    private void startSimpleReadPlay() {
        if (mRecorderHelper != null && mRecorderHelper.isRecord()) {
            UIUtils.showShortToast("录音中");
            return;
        }

        int imgId = mCpcsSimpleReadPlay.getmCenterResId();
        if (R.mipmap.play_step == imgId) {
            stopPlay();
        } else {
            startPlay();
        }

    }

    /**
     * 判断是否可以进行录音，主要防止重复点击
     */
    public boolean isCanSimpleAudioRecord(String tag) {
        long curTime = System.currentTimeMillis();
        long spaceTime = curTime - mSimpleAudioRecordSpaceTime;
        FileLogUtils.i(LOG_TAG, "simple tag = " + tag + " time = " + mSimpleAudioRecordSpaceTime + " ,curTime = " + curTime + " , spaceTime = " + spaceTime);
        boolean isCan = false;
        // Clicks less than 500 ms apart are rejected, and only an accepted click moves the
        // reference time. Rapid taps therefore cannot push the window forward.
        if (spaceTime >= 500) {
            mSimpleAudioRecordSpaceTime = curTime;
            isCan = true;
        }
        return isCan;
    }

    /**
     * 标题点击事件
     */
    public void titleClick() {
        // The title is disabled while the popup data is rebuilt, so a second tap cannot start
        // another rebuild, and it is re-enabled at the end.
        mTvTopBarTitle.setEnabled(false);
        if (wordSelectPop != null && wordSelectPop.isShowing()) {
            wordSelectPop.notifyDataSetChange();
            wordSelectPop.showAsDropDown(mLayoutTopBarContent, 0, 0);
        } else {
            int size = mTotalData.size();
            for (int i = 0; i < size; i++) {
                List<BookSyncPracticeContentBean> sectionContentList = mTotalData.get(i);
                for (BookSyncPracticeContentBean bookContentBean : sectionContentList) {
                    SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookContentBean.getSectionIndex());
                    if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                        List<AnswerBean> bigAnswerList = new ArrayList<>();
                        List<SectionItemBean> mSectionItemBeans = sectionBean.getmSectionItemBean();
                        for (SectionItemBean sectionItemBean : mSectionItemBeans) {
                            if (!SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                                continue;
                            }

                            // For flow sections, history is merged across all sub-items, but only
                            // if every sub-item's history count equals its item count. A single
                            // incomplete sub-item empties the merged list, so the section shows no
                            // history at all.
                            if (sectionItemBean.getmHistoryAnswerBeanList() != null &&
                                    sectionItemBean.getmItemCount() == sectionItemBean.getmHistoryAnswerBeanList().size()) {
                                bigAnswerList.addAll(sectionItemBean.getmHistoryAnswerBeanList());

                            } else {
                                bigAnswerList.clear();
                                break;
                            }
                        }
                        bookContentBean.setAnswerBeen(bigAnswerList);
                    } else {
                        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookContentBean.getSectionItemIndex());
                        bookContentBean.setAnswerBeen(sectionItemBean.getmHistoryAnswerBeanList());
                    }
                }
            }
            // The popup is created elsewhere. Here it is assumed non-null, and only its data is
            // refreshed before showing.
            wordSelectPop.setData(mTotalData);
            wordSelectPop.showAsDropDown(mLayoutTopBarContent, 0, 0);
        }
        mTvTopBarTitle.setEnabled(true);
    }

    private void nextSubject() {
        if (mTotalData == null || mSectionIndex + 1 >= mTotalData.size()) {
            UIUtils.showShortToast("没有下一题了→_→");
        } else {
            mSectionIndex++;
            if (mFlowWorkManager != null) {
                mFlowWorkManager.setIsBaseSection(true);
            }
            dealCurrentLocalData();
        }
    }

    private void nextSubjectCommon() {
        // Moving on is refused unless the current page's item id matches mAnswerId, that is, until
        // the shown item has been answered.
        if (wasJumpAnswer()) {
            return;
        }
        // The next page is blocked only at the last page of the last section. Moving past the end
        // of a section is handled by the adapter's nextPage callback.
        if (mTotalData == null || (mCurrentSelectIndex + 1 >= mData.size() && mSectionIndex + 1 >= mTotalData.size())) {
            UIUtils.showShortToast("没有下一题了→_→");
        } else {
            setViewPagerCurrentItem(mCurrentSelectIndex + 1);
        }
    }

    private boolean wasJumpAnswer() {
        boolean wasJump = true;
        // A null mData or an out-of-range index counts as not answered.
        if (mData != null && mCurrentSelectIndex < mData.size()) {
            BookSyncPracticeContentBean bean = mData.get(mCurrentSelectIndex);
            if (mAnswerId != null && mAnswerId.equals(bean.getSectionItemId())) {
                wasJump = false;
            }
        }
        return wasJump;
    }

    private void reExcirseFlowWork() {
        initFlowWorkView();
        clearScoreMark();
        //暂停状态
        mCurrStatu = 2;
        mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
        mCpcsiPlayBtn.setProg(10, 0);
        mTvTips.setText("暂停中");
        updateHistroyBtnVisibility(mCurrentSelectIndex, true, true);
        if (mFlowWorkManager != null) {
            mFlowWorkManager.setmSectionItemIndex(0);
            mFlowWorkManager.setmCurrOperChildItemIndex(0);
            mFlowWorkManager.setIsBaseSection(true);
            startFlowwork(mCurrentSelectIndex);
        }
    }

    //用于用户手动点击之后，控制流程内容，暂停和继续的
    private void togglePlayBtn() {
        // mCurrStatu states as used here: 1 is playing, 2 is paused, and 3, 4 and 5 are
        // intermediate steps. Tapping in 3 or 4 ends the current step, and tapping in 5 pauses.
        // Each branch cancels the handler message that would otherwise advance that state.
        if (mCurrStatu == 1) {
            mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
            mCurrStatu = 2;
            if (mFlowWorkManager != null) {
                //暂停当前的流程
                mFlowWorkManager.stopStep();
            }
            mTvTips.setText("暂停中");
            //去暂停倒计时的时间
            mMainHandler.removeMessages(1);
        } else if (mCurrStatu == 2) {
            mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
            mCurrStatu = 1;
            if (mFlowWorkManager != null) {
                int cTime = mStartTime;
                // mStartTime may hold milliseconds or seconds. Values above 1000 are taken as
                // milliseconds and turned into seconds, so 5000 resumes at 5. A value of exactly
                // 1000 is passed on unchanged.
                if (cTime > 1000) {
                    cTime = cTime / 1000;
                }
                mFlowWorkManager.continueFlowWork(cTime);
            }
        } else if (mCurrStatu == 3) {
            mCurrStatu = 1;
            if (mFlowWorkManager != null) {
                mFlowWorkManager.finshedStep();
            }
        } else if (mCurrStatu == 4) {
            mCurrStatu = 1;
            if (mFlowWorkManager != null) {
                mFlowWorkManager.finshedStep();
            }
            mMainHandler.removeMessages(32);
        } else if (mCurrStatu == 5) {
            mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
            mCurrStatu = 2;
            mTvTips.setText("暂停中");
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            mMainHandler.removeMessages(34);
        }
    }

    @Override
    public void onPopItemClick(int mSection, int pageIndex) {
        // Popup picks for a section that the paper does not have are ignored. The page index is
        // not checked here.
        if (mPaperBean == null || mPaperBean.getmSectionBeanList() == null || mPaperBean.getmSectionBeanList().size() <= mSection) {
            return;
        }
        mSectionIndex = mSection;
        mCurrentSelectIndex = pageIndex;
        dealCurrentLocalData();
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory()) && mFlowWorkManager != null) {
            mFlowWorkManager.setIsBaseSection(true);
        }
    }

    public void dealCurrentLocalData() {
        int size = mTotalData.size();
        // An empty mTotalData or an out-of-range section index leaves the current page untouched.
        // The section list itself is assumed non-empty, because get(0) below would throw on an
        // empty section.
        if (size == 0 || mSectionIndex >= size) {
            return;
        }
        mAnswerId = null;
        mCategory = mTotalData.get(mSectionIndex).get(0).getCategory();
        mData = mTotalData.get(mSectionIndex);
        // Each call builds a fresh adapter for the section at mSectionIndex, so it must run after
        // mSectionIndex and mCurrentSelectIndex are set; prePage and nextPage rely on this to
        // rebuild the pager for the new section.
        mAdapter = new BookSyncAdapter(this, mViewPager, mData,mPaperBean);
        mAdapter.setmHtmlLoaderListener(mMyLoadHistoryListener);
        mAdapter.setWasWorkScoreClick(wasWorkClickScore);
        setLoopViewPager();
        mAdapter.setOnBtnClickListener(new WordExamWebView.OnBtnClickListener() {
            @Override
            public void btnClick(WordExamWebView wordExamWebView, int mPosition, String id, String word) {
                commitAndSave(word, mPosition, mCategory, 1);
            }
        });
        mAdapter.setOnPageSelectedListener(new BookSyncAdapter.OnPageSelectedListener() {
            @Override
            public void selectPage(int pageIndex) {
                //刷新之前选中页的显示，再切换到新页
                mAdapter.updateShowView(mCurrentSelectIndex, getCurrView(mCurrentSelectIndex), true);
                if (pageIndex != mCurrentSelectIndex) {
                    selectCurrentChildPaper(pageIndex);
                }
                flushCardView(pageIndex);
            }

            @Override
            public void prePage() {
                // Pending score work for the section being left is dropped before the section
                // index changes.
                removePreScoreOnQueue(mSectionIndex);
                // Going back from the first section wraps to the last one and lands on its final
                // page. Going forward past the last section wraps to section 0, page 0.
                if (mSectionIndex == 0) {
                    mSectionIndex = mTotalData.size() - 1;
                } else {
                    mSectionIndex--;
                }
                mCurrentSelectIndex = mTotalData.get(mSectionIndex).size() - 1;
                dealCurrentLocalData();
            }

            @Override
            public void nextPage() {
                removePreScoreOnQueue(mSectionIndex);
                if (mSectionIndex == mTotalData.size() - 1) {
                    mSectionIndex = 0;
                } else {
                    mSectionIndex++;
                }
                mCurrentSelectIndex = 0;
                dealCurrentLocalData();
            }

            @Override
            public void onHistoryClick(int index) {
                showHistory();
            }

            @Override
            public SectionItemBean getSectionItemBySectionItemId(String sectionItemId) {
                if (StringUtils.strEmpty(sectionItemId) || mPaperBean == null)
                    return null;
                List<SectionBean> mSectionBeanList = mPaperBean.getmSectionBeanList();
                for (SectionBean section : mSectionBeanList) {
                    List<SectionItemBean> mSectionItemBean = section.getmSectionItemBean();
                    for (SectionItemBean sectionItem : mSectionItemBean) {
                        if (sectionItemId.equals(sectionItem.getmOperId())) {
                            return sectionItem;
                        }
                    }
                }
                return null;
            }
        });
        mViewPager.setAdapter(mAdapter);
        setSubjectProg();
        setViewPagerCurrentItem(mCurrentSelectIndex);
        boolean wasTips = EtsUtils.getExamWasTips();
        if (wasTips) {
            // Page selection is posted so it runs after the pager has laid out the new adapter.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    selectCurrentChildPaper(mCurrentSelectIndex);
                }
            });

        } else {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    selectCurrentChildPaperNotPlay(mCurrentSelectIndex);
                    // The flag is set before the tips screen opens, so the tips show only once.
                    // This first time, the page is selected without playback.
                    EtsUtils.setExamWasTips(true);
                    Intent intent = new Intent(BookSyncAct.this, DoingExerciseTipsAct.class);
                    startActivityForResult(intent, 21);
                    overridePendingTransition(R.anim.dlg_bottom_in, 0);
                }
            });
        }
    }
}
