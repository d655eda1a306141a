package com.zaltator.secondary.ui.learn.booksync;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.List;

public class BookSyncAct extends LightingScreenAct implements View.OnClickListener, WordSelectPop.OnPopItemClickListener{

	// 作业类型
	private int mWorkExamType;
	// 当前大题index
	private int mSectionIndex;
	// 试卷详细信息实体类
	private PaperBean mPaperBean;

	// 当前选中viewpager的index
	private int mCurrentSelectIndex = 0;
	// 查看答案控件
	private TextView mTvCheckAnswer;
	// 答对按钮
	private TextView mTvGoodAnswer;
	// 答错按钮
	private TextView mTvNeedImprove;
	// 答对答错界面wrap
	private LinearLayout mLayoutAnswerResult;

	// 查看答案播放音频 控件
	private CircleProgressCenterStatuImg mPlayView_CheckAnswer;
	// 顺序阅读录音
	private CircleProgressCenterStatuImg mCpcsSimpleReadRecord;
	// 顺序阅读播放音频 控件
	private CircleProgressCenterStatuImg mCpcsSimpleReadPlay;
	//答题类型
	private String mCategory;

	// 顺序阅读评分进度
	private View mViewSimpleReadScoreProg;

	// 是否正在播放
	private boolean isPlay=false;
	// 进度计时时长(毫秒)
	private int mStartTime;
	// 进度刷新间隔(毫秒)
	private int mProgSpaceTime;
	// 顺序阅读下一题按钮
	private Button mBtnSimpleReadNextSubject;
	// 评分引擎区域
	private String mEngineArea;

	//按钮波纹效果控制
	private RippleRelativeView mRrvSimpleReadBtn;

	private BookSyncAdapter mAdapter;

	private TextView mTvSimpleReadGetScoreTips;

	private List<List<BookSyncPracticeContentBean>> mTotalData;
	private List<BookSyncPracticeContentBean> mData;

	private RecorderHelper mRecorderHelper;
	private String mWorkResId;
	private boolean wasBackStopRecord;
	private HomeworkListItemRes mHomeworkListItemRes;

	/**
	 * 清除顺序阅读题目的评分标记
	 */
	private void clearGetScoreMark() {
		// Removes the score flag of every item in every simple-read section of the current paper;
		// with no paper it does nothing.
		if (mPaperBean != null) {
			List<SectionBean> sectionBeenList = mPaperBean.getmSectionBeanList();
			for (SectionBean sectionBean : sectionBeenList) {
				if (SchemaUtils.isSimpleReader(sectionBean.getmCategory())) {
					List<SectionItemBean> sectionItemBeens = sectionBean.getmSectionItemBean();
					for (SectionItemBean sectionItemBean : sectionItemBeens) {
						String simpleReadKey = getSimpleReadKey(mPaperBean.getmId(), sectionItemBean.getmOperId());
						SysSharePrefUtils.remove(simpleReadKey);
					}
				}
			}
		}
	}
	/***
	 * 获取顺序阅读评分标记的key
	 */
	private String getSimpleReadKey(String paperId, String sectionOperId) {
		StringBuilder stringBuilder = new StringBuilder();
		// Keys have the form simple_read_<paperId>_<operId>, for example simple_read_12_7.
		return stringBuilder.append("simple_read_").append(paperId).append("_").append(sectionOperId).toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_topbar_title:
				titleClick();
				break;
			case R.id.tv_restart:
				// Work type 1 cannot be redone, so restart only shows the dialog.
				if(mWorkExamType == 1){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					mAdapter.updateShowView(mCurrentSelectIndex, getCurrView(mCurrentSelectIndex), true);
					flushCardView(mCurrentSelectIndex);
					// 重新选中当前子页面
		 			selectCurrentChildPaper(mCurrentSelectIndex);
				}
				break;
			case R.id.btn_next_subject:
				nextSubject();
				break;
			case R.id.btn_next_subject_common:
				nextSubjectCommon();
				break;
			case R.id.iv_restart:
				if(mWorkExamType == 1){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					// An expired homework item blocks redoing the flow.
					if(mHomeworkListItemRes != null && mHomeworkListItemRes.isExpired()){
						DialogUtils.showOkDlg(BookSyncAct.this,"当前练习已过期或失效，无法继续练习。", "我知道了");
					}else{
						reExcirseFlowWork();
					}
				}
				break;
			case R.id.mplayview:
			case R.id.mplayview_checkanswer:
				if(isPlay){
					stopPlay();
				}else{
					startPlay();
				}
				break;
			case R.id.iv_helper_player:
				if(isPlay){
					stopPlay();
				}else{
					startPlay();
				}
				break;
			case R.id.iv_play_record_icon:
				playUserRecord();
				break;
			case R.id.tv_commit:
			case R.id.tv_helper_commit:
				// For work type 1 only practice pages are locked; other pages can still submit.
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					commitGetAnswer();
				}
				break;
			case R.id.tv_checkanswer:
				WordExamWebView webView1 = getWebView(mCurrentSelectIndex);
				stopPlay();
				if (webView1 != null) {
					// The switch to the right/wrong buttons happens only when a web view exists
					// for the current page.
					mTvCheckAnswer.setVisibility(View.GONE);
					mLayoutAnswerResult.setVisibility(View.VISIBLE);
					// 设置用在查看答案上
					webView1.setCheckAnswer();
				}
				break;
			case R.id.tv_goodanswer:
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					if(SchemaUtils.isCheckAnswer(mCategory)){
						// Resetting the timer and removing message 1 stops the check-answer
						// playback progress before the result is saved.
						mStartTime=0;
						mMainHandler.removeMessages(1);
						// The button is disabled during commitAndSave so a repeated tap cannot
						// submit twice while the save runs on this thread.
						mTvGoodAnswer.setEnabled(false);
						// "1" marks the answer as right, and the matching "0" in the next case
						// marks it as needing work.
						commitAndSave("1", mCurrentSelectIndex, mCategory, 1);
						mTvGoodAnswer.setEnabled(true);
						mPlayView_CheckAnswer.setCenterBg(R.mipmap.stop_step);
						mPlayView_CheckAnswer.setProg(10f, 0f);
					}
				}
				break;	
			case R.id.tv_needimprove:
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					if(SchemaUtils.isCheckAnswer(mCategory)){
						mStartTime=0;
						mMainHandler.removeMessages(1);
						mTvNeedImprove.setEnabled(false);
						commitAndSave("0", mCurrentSelectIndex, mCategory, 1);
						mTvNeedImprove.setEnabled(true);
						mPlayView_CheckAnswer.setCenterBg(R.mipmap.stop_step);
						mPlayView_CheckAnswer.setProg(10f, 0f);
						
					}
				}
				break;
			case R.id.cpcs_simple_read_play_statu:
				if(isCanSimpleAudioRecord("play")){
					startSimpleReadPlay();
				}
				break;
			case R.id.cpcs_simple_read_record_statu:
				if(isCanSimpleAudioRecord("record")){
					if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
						DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
					}else{
						startSimpleRecord();
					}
				}
				break;
			case R.id.cpcs_play_statu:
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					togglePlayBtn();
				}
				break;
			case R.id.tv_next_blank:
				WordExamWebView webView = getWebView(mCurrentSelectIndex);
				if (webView != null) {
					webView.nextBlank(mCurrentSelectIndex);
				}
				break;
			case R.id.tv_pre_blank:
				WordExamWebView webView2 = getWebView(mCurrentSelectIndex);
				if (webView2 != null) {
					webView2.preBlank(mCurrentSelectIndex);
				}
				break;
			case R.id.btn_simple_read_next_subject:
				nextSimpleReadSubject();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 播放录音
	 */
	private void playUserRecord(){
		// Does nothing when the current index has no data; a missing or empty answer list plays
		// nothing.
		if (mData != null && mData.size() > mCurrentSelectIndex) {
			stopPlay();
			mStartTime = 0;
			BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(mCurrentSelectIndex);
			List<AnswerBean> answerBeen = bookSyncPracticeContentBean.getAnswerBeen();
			if (answerBeen != null && !answerBeen.isEmpty()) {
				AnswerBean answerBean = answerBeen.get(0);
				String url = answerBean.getmAnswer();
				// Network recordings are played from the URL; anything else is looked up as a
				// local wav under APP_BASE_USER_DIR/record, named by the paper id.
				if (StringUtils.isNetRecord(url)) {
					try {
						Uri uri = Uri.parse(url);
						AudioPlayHelper.getInstance().checkUrlValid(url);
						AudioPlayHelper.getInstance().play(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String record = bookSyncPracticeContentBean.getRecord();
					record = StringUtils.getNewRecordName(record, mPaperBean.getmId());
					String fileName = "/record/" + record + ".wav";
					File file = new File(SystemConstant.APP_BASE_USER_DIR, fileName);
					if (file.exists()) {
						try {
							AudioPlayHelper.getInstance().play(file);
							// Returning here skips the toast; the toast is reached when the file
							// is missing or playback throws.
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					UIUtils.showShortToast("用户录音不存在 ....");
				}
			}
		}
	}
	
	/**
	 * 顺序阅读下一题按钮点击
	 */
	private void nextSimpleReadSubject() {
		// Moving on is allowed while another item remains in this section or another section
		// remains after mSectionIndex; for example index 2 of 3 items in section 0 of 2 still
		// advances into the next section.
		if (mTotalData != null && ((mCurrentSelectIndex + 1) < mData.size() || (mSectionIndex + 1) < mTotalData.size())) {
			setViewPagerCurrentItem(mCurrentSelectIndex + 1);
		} else {
			UIUtils.showShortToast("没有下一题了→_→");
		}
	}

	private void startSimpleRecord() {
		mStartTime=0;
		int imgId = mCpcsSimpleReadRecord.getmCenterResId();
		mBtnSimpleReadNextSubject.setVisibility(View.GONE);
		mTvSimpleReadGetScoreTips.setVisibility(View.GONE);
		// The center image doubles as state: wait_record means idle, so a tap starts recording;
		// any other image means a recording is running and the tap stops it.
		if (imgId == R.mipmap.wait_record) {
			startRecord();
			View tempView = getCurrView(mCurrentSelectIndex);
			// If the multi panel was open on this page it is closed and the view refreshed so
			// recording shows the plain question layout.
			if (mAdapter.wasShowMulitPlanel(tempView)) {
				mAdapter.hideMulitPanel(tempView);
				resetHistoryBtn(mCurrentSelectIndex);
				mAdapter.updateShowView(mCurrentSelectIndex, getCurrView(mCurrentSelectIndex), true);
			}
		} else {
			if (mRecorderHelper != null) {
				FileLogUtils.i(LOG_TAG, "startSimpleRecord stopRecord");
				// Message 37 drives the record progress; it is removed before stopping so no tick
				// updates the view after the stop.
				mMainHandler.removeMessages(37);
				mRecorderHelper.stopRecord();
			}
			mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
			mCpcsSimpleReadRecord.setVisibility(View.GONE);
			mRrvSimpleReadBtn.setVisibility(View.GONE);
		}
	}


	/***音频流评分所需的题目信息***/
	private AudioStreamScorePack getAudioStreamScorePack(BookSyncPracticeContentBean syncPracticeContentBean) {
		// Section and item indexes come from the content bean and are used without bounds checks,
		// so they must stay valid for mPaperBean's lists.
		SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(syncPracticeContentBean.getSectionIndex());
		SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(syncPracticeContentBean.getSectionItemIndex());
		AudioStreamScorePack audioStreamScorePack = new AudioStreamScorePack();
		audioStreamScorePack.markText = sectionItemBean.getPointTxt();
		audioStreamScorePack.questId = sectionItemBean.getmOperId();
		audioStreamScorePack.category = sectionItemBean.getCategory();
		audioStreamScorePack.region = sectionItemBean.getRegion();
		// Items in the new structure send "0" as the paper id instead of their own paper id.
		audioStreamScorePack.paperId = sectionItemBean.isNewStruct() ? "0" : sectionItemBean.getPaperId();
		return audioStreamScorePack;
	}

	/***开始录音
	 * 录音的同时发送音频流进行评分
	 * **/

	private void startRecord() {
		// Returns before any UI change when there is no data or the current index falls outside
		// mData, so an empty list never starts a recording.
		if (mData == null || mCurrentSelectIndex < 0 || mData.size() <= mCurrentSelectIndex) {
			return;
		}
		FileLogUtils.i(LOG_TAG, "startRecord");
		stopPlay();
		mCpcsSimpleReadPlay.setCenterBg(R.mipmap.stop_step);
		mCpcsSimpleReadPlay.setProg(10f, 0f);
		mMainHandler.removeMessages(1);
		mCpcsSimpleReadRecord.setCenterBg(R.mipmap.icon_recording);
		mRrvSimpleReadBtn.setVisibility(View.VISIBLE);
		final BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
		String recordName = contentBean.getRecord();
		recordName = StringUtils.getNewRecordName(recordName, mPaperBean.getmId());
		String recordFileName = "/record/" + recordName + ".wav";
		final File recordFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);
		// 保证文件路径存在
		File recordDirFile = recordFile.getParentFile();
		boolean exists = recordDirFile.exists();
		if (!exists) {
			recordDirFile.mkdirs();
		}
		// Sending the score pack is wrapped so that a bad section or item index only logs, and
		// recording still starts.
		try {
			// 发送评分题目信息
			AudioStreamScorePack audioStreamScorePack = getAudioStreamScorePack(contentBean);
			AudioStreamPointManager.setResId(mWorkResId, mEngineArea);
			AudioStreamPointManager.sendAudioStreamScorePack(audioStreamScorePack);
		} catch (Exception e) {
			e.printStackTrace();
			FileLogUtils.i(LOG_TAG, "startRecord Exception sendAudioStreamScorePack");
		}

		// The anonymous listener copies mCurrentSelectIndex into position when recording starts,
		// so later callbacks can tell whether the user has since moved to another page.
		RecorderHelper.getInstance().startRecord(recordFile, new RecordUtils.RecordListener() {
			// 开始录音的那个题目
			int position = mCurrentSelectIndex;
			@Override
			public void recording(long millisecond, final int mVolume) {
				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						if (mRrvSimpleReadBtn.getVisibility() == View.VISIBLE) {
							// The ripple starts only when the reported volume exceeds 2850, so
							// quiet input leaves the button still; the ripple is stopped as soon
							// as the button is hidden.
							if (mVolume > 2850) {
								mRrvSimpleReadBtn.startRippleAnimation();
							}
						} else {
							mRrvSimpleReadBtn.stopRippleAnimation();
						}
					}
				});
			}

			@Override
			public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {
				FileLogUtils.i(LOG_TAG, "startRecord finishRecord");
				mRrvSimpleReadBtn.stopRippleAnimation();
				// With no network the recording is kept but not scored, and the controls go back
				// to the idle record state.
				if (!NetworkUtils.isNetworkConnected()) {
					UIUtils.showShortToast("网络异常，不能评分");
					hideSimpleReadProg("startRecord finishRecord");
					showNormalRecord();
					FileLogUtils.i(LOG_TAG, "startRecord finishRecord : finished recording，but network donot connected, donot pint");
				} else {
					if (mViewSimpleReadScoreProg.getVisibility() != View.VISIBLE) {
						FileLogUtils.i(LOG_TAG, "startRecord finishRecord gone");
						UIUtils.runUiThread(new Runnable() {
							@Override
							public void run() {
								// The progress view is shown only if the page that started
								// recording is still current and recording was not stopped by
								// leaving the screen; otherwise a late callback would cover a
								// different question.
								if (mCurrentSelectIndex == position && !wasBackStopRecord) {
									showSimpleReadProg("startRecord finishRecord");
								}
							}
						});
					}
					FileLogUtils.i(LOG_TAG, "startRecord finishRecord : finished recording to start pint");
					// The flag passed on is true only when an ogg path was produced.
					commitRecordGetScore(destFile, contentBean, oggFilePath != null, pointTimeInfo, position );
				}
			}

			@Override
			public void stopRecord(File pcmRecordFile) {
				FileLogUtils.i(LOG_TAG, "startRecord.stopRecord : stop record");
				// The end marker is appended before the score flag is stored, so the stream scorer
				// receives the closing packet even if the following lookups throw.
				AudioStreamPointManager.addEndAudioStreamData();
				SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(contentBean.getSectionIndex());
				SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(contentBean.getSectionItemIndex());
				// The flag key is built from the paper id and the item's oper id, the same pair
				// clearGetScoreMark uses to remove it, so both must keep using getSimpleReadKey.
				SysSharePrefUtils.putBoolean(getSimpleReadKey(mPaperBean.getmId(), sectionItemBean.getmOperId()),
						true);
				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						// Same guard as in finshRecord: a stop arriving after a page change or a
						// back-press must not show the scoring progress on the new page.
						if (mCurrentSelectIndex == position && !wasBackStopRecord) {
							showSimpleReadProg("startRecord stopRecord");
						}
					}
				});
			}

			@Override
			public void startRecord(File destFile) {
				FileLogUtils.i(LOG_TAG, "startRecord.startRecord : start record");

				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						// Playtime is in seconds; for example a playtime of 5 gives a 5000 ms
						// maximum with a 1000 ms refresh step, five ticks in all.
						mStartTime = contentBean.getPlaytime() * 1000;
						mProgSpaceTime = 1000;
						mCpcsSimpleReadRecord.setMaxProg(mStartTime);
						// 开始刷新录音进度
						mMainHandler.sendEmptyMessage(37);
					}
				});
			}

			@Override
			public void recordError() {
				FileLogUtils.i(LOG_TAG, "startRecord.recordError : record error");
				// 上报录音错误
				DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
				dataMarkReportRequest.init();
				dataMarkReportRequest.setResArea(mWorkResId, mEngineArea);
				dataMarkReportRequest.sendPostRequest();
				showNormalRecord();
			}

			@Override
			public void recordPermissionForbidden() {
				FileLogUtils.i(LOG_TAG, "startRecord.recordPermissionForbidden : donot have record permisssion");
				showNormalRecord();
				LogCollectorReportRequest.init().setType("sync")
						.setRecordPermissionForbiddenParams().sendReport();
				DialogUtils.showRecordPermissionForbiddenDlg(BookSyncAct.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNormalRecord();
					}
				});
			}

			@Override
			public void recordEmpty() {
				FileLogUtils.i(LOG_TAG, "startRecord.recordEmpty : record file is empty");
				showNormalRecord();
			}

			@Override
			public void streamData(byte[] buffer, int len) {
				// 发送音频数据
				AudioStreamPointManager.addAudioStreamData(buffer, len);
			}
		});
	}

}
