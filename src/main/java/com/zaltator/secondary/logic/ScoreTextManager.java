/*
 * Turns a parsed speech-evaluation XML result into scores and per-word syllable and stress
 * feedback on a SyncPraciticeScoreBean. dealResXmlFile parses the file through the shared
 * PointResXmlHelper, clears the bean's word-detail list, then picks the word, sentence or chapter
 * parser by question type. Each parser writes the overall scores, walks its sentences, matches
 * scored words against the whitespace-split content text and hands each match to paresWordBean,
 * which records syllable and stress ranges. Parsers fall back: the word parser delegates to the
 * sentence parser when there is no read_word element, and the sentence parser delegates to the
 * chapter parser when there is no read_sentence element. Word matching keeps its position in the
 * instance field mContentIndex, so the single instance carries that cursor between calls.
 */
package com.zaltator.secondary.logic;

import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.request.point.PointResXmlHelper;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadChapterAccBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadChapterLanBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadSentenceLanBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadWordAccBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadWordLanBean;
import com.zaltator.secondary.request.point.pointbase.resbean.RecPaperBean;
import com.zaltator.secondary.request.point.pointbase.resbean.SentenceBean;
import com.zaltator.secondary.request.point.pointbase.resbean.SyllBean;
import com.zaltator.secondary.request.point.pointbase.resbean.WordBean;
import com.zaltator.secondary.request.point.pointbase.resbean.XmlResultBean;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SyllPhoneUtils;

import java.util.List;

/**
 * 测试结果解析
 * 
 */
public class ScoreTextManager {
	private String LOG_TAG = "ScoreTextManager";
	private static ScoreTextManager mInstance;
	private PointResXmlHelper mPointResXmlHelper;
	/**
	 * Cursor into the current sentence's whitespace-split content tokens; each parser resets it to
	 * 0 per sentence and getWordBean moves it past every matched token, so a later word can only
	 * match a token after the earlier match.
	 */
	private int mContentIndex = 0;

	private ScoreTextManager() {
		mPointResXmlHelper = PointResXmlHelper.getInstance();
	}

	/**
	 * Created once on first call; every caller then shares the same parser helper and the same
	 * mContentIndex cursor.
	 */
	public static ScoreTextManager getInstance() {
		if (mInstance == null) {
			synchronized (ScoreTextManager.class) {
				if (mInstance == null) {
					mInstance = new ScoreTextManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Xml是否被标记
	 * @param xmlPath
	 * @return
	 */
	public boolean isHasRejected(String xmlPath, String type) {
		// Stays false when the parse returns null or when any exception is thrown while parsing or
		// walking the nested beans, since the catch only prints the trace.
		boolean rejected = false;
		try {
			XmlResultBean xmlResultBean = mPointResXmlHelper.pointResXmlFileParse(xmlPath);
			if (xmlResultBean != null) {
				String rejectedStr = "";
				if (SchemaUtils.isReadWord(type)) {
					rejectedStr = xmlResultBean.getRead_word().getRec_paper().getRead_word().getIs_rejected();
				} else if (SchemaUtils.isReadSentence(type)) {
					// For sentences the flag is read from rec_paper's read_chapter element, the
					// same bean parseSentenceData reads.
					rejectedStr = xmlResultBean.getRead_sentence().getRec_paper().getRead_chapter().getIs_rejected();
				} else if (SchemaUtils.isReadChapter(type)) {
					rejectedStr = xmlResultBean.getRead_chapter().getRec_paper().getRead_chapter().getIs_rejected();
				}
				rejected = StringUtils.parseBoolean(rejectedStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileLogUtils.i(LOG_TAG, "isXmlReject xmlPath = " + xmlPath + " , type = " + type + " , rejected = " + rejected);
		return rejected;
	}

	/**
	 * 处理扣分规则 xml文件
	 * 
	 * @param pXmlPath
	 * @param type 题型
	 * @return true 被改，false 没有被改
	 */
	public boolean dealResXmlFile(String pXmlPath, String type, SyncPraciticeScoreBean practiceScoreBean) {
		XmlResultBean xmlResultBean = mPointResXmlHelper.pointResXmlFileParse(pXmlPath);
		SyncPraciticeScoreBean syncPraciticeScoreBean = practiceScoreBean;
		// practiceScoreBean must be non-null because its word-detail list is cleared first;
		// clearing before parsing keeps details from an earlier result out of this one, even when
		// parsing fails.
		practiceScoreBean.mSignalWordDetailList.clear();
		boolean isReject = false;
		// A null parse result skips every parser, leaves the scores untouched and returns false; a
		// type matching none of the three checks also returns false.
		if (xmlResultBean != null) {
			if (SchemaUtils.isReadWord(type)) {
				isReject = parseWordData(xmlResultBean, syncPraciticeScoreBean);
			} else if (SchemaUtils.isReadSentence(type)) {
				isReject = parseSentenceData(xmlResultBean, syncPraciticeScoreBean);
			} else if (SchemaUtils.isReadChapter(type)) {
				isReject = parseChapterData(xmlResultBean, syncPraciticeScoreBean);
			}
		}
		return isReject;
	}

	/**
	 * 处理短文朗读
	 * 
	 * @param xmlResultBean
	 * @param syncPraciticeScoreBean
	 * @return true 被改，false 没有被改
	 */
	private boolean parseChapterData(XmlResultBean xmlResultBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
		ReadChapterLanBean readChapter = xmlResultBean.getRead_chapter();
		// Returns true when read_chapter or its rec_paper is missing, or when the result is
		// rejected but present; returns false when rec_paper has no read_chapter bean, and after a
		// successful parse.
		boolean result = true;
		if (readChapter != null) {
			RecPaperBean recPaperBean = readChapter.getRec_paper();
			if (recPaperBean != null) {// 判断是否有短文朗读返回结果
				ReadChapterAccBean readChapterAccBean = recPaperBean.getRead_chapter();
				// A missing accuracy bean takes the same branch as a rejection: no score is read
				// from the XML, the existing values are only clamped.
				if (readChapterAccBean == null || StringUtils.parseBoolean(readChapterAccBean.getIs_rejected())) {

					// 评分失败
					if (syncPraciticeScoreBean.mCurrScore < 0) {
						syncPraciticeScoreBean.mCurrScore = 0;
						syncPraciticeScoreBean.mResPath = null;
					}

					// 完整度
					if (syncPraciticeScoreBean.mFull < 0) {
						syncPraciticeScoreBean.mFull = 0;
					}

					// 流畅度
					if (syncPraciticeScoreBean.mFluency < 0) {
						syncPraciticeScoreBean.mFluency = 0;
					}

					// 准确度
					if (syncPraciticeScoreBean.mAccuracy < 0) {
						syncPraciticeScoreBean.mAccuracy = 0;
					}

					// 标准度得分
					if (syncPraciticeScoreBean.mStandard < 0) {
						syncPraciticeScoreBean.mStandard = 0;
					}

					// 完整度
					if (syncPraciticeScoreBean.mOldFull < 0) {
						syncPraciticeScoreBean.mOldFull = 0;
					}

					// 流畅度
					if (syncPraciticeScoreBean.mOldFluency < 0) {
						syncPraciticeScoreBean.mOldFluency = 0;
					}

					// 准确度
					if (syncPraciticeScoreBean.mOldAccuracy < 0) {
						syncPraciticeScoreBean.mOldAccuracy = 0;
					}

					// 标准度得分
					if (syncPraciticeScoreBean.mOldStandard < 0) {
						syncPraciticeScoreBean.mOldStandard = 0;
					}

					// The return tells the two failure causes apart: a rejected but present bean
					// gives true, a missing bean gives false.
					if (readChapterAccBean != null) {
						result = true;
					} else {
						result = false;
					}
				} else {// 评分成功
					if (readChapterAccBean != null) {
						// 总分
						syncPraciticeScoreBean.mMaxScore = 100;
						// mMaxScore is fixed at 100; the total is rounded through
						// getStandResXmlScore and then parsed again with parseFloatD2.
						String scoreText = readChapterAccBean.getTotal_score();
						syncPraciticeScoreBean.mCurrScore = StringUtils.parseFloatD2(getStandResXmlScore(scoreText));
						
						syncPraciticeScoreBean.mFull = StringUtils.parseFloat(readChapterAccBean.getIntegrity_score());
						syncPraciticeScoreBean.mFluency = StringUtils.parseFloat(readChapterAccBean.getFluency_score());
						syncPraciticeScoreBean.mAccuracy = StringUtils.parseFloat(readChapterAccBean.getAccuracy_score());
						syncPraciticeScoreBean.mStandard = StringUtils.parseFloat(readChapterAccBean.getStandard_score());
						
						// old score
						syncPraciticeScoreBean.mOldFull = StringUtils.parseFloat(readChapterAccBean.getIntegrity_score());
						syncPraciticeScoreBean.mOldFluency = StringUtils.parseFloat(readChapterAccBean.getFluency_score());
						syncPraciticeScoreBean.mOldAccuracy = StringUtils.parseFloat(readChapterAccBean.getAccuracy_score());
						syncPraciticeScoreBean.mOldStandard = StringUtils.parseFloat(readChapterAccBean.getStandard_score());

						List<SentenceBean> sentenceBeanList = readChapterAccBean.getSentenceList();
						SentenceBean sentenceBean;
						String content = readChapterAccBean.getContent();
						// Sentences are taken by position through the list form of getSentence,
						// which returns null past the end, so each index yields its own sentence.
						for (int i = 0; i < sentenceBeanList.size(); i++) {
							sentenceBean = getSentence(i, content, sentenceBeanList);
							if (sentenceBean != null) {
								List<WordBean> wordBeanList = null;
								WordBean wordBean = null;
								if (sentenceBean != null) {
									String contentStr = sentenceBean.getContent();
									if (!StringUtils.strEmpty(contentStr)) {
										// The cursor restarts at 0 for each sentence because the
										// tokens come from that sentence's own content.
										mContentIndex = 0;
										wordBeanList = sentenceBean.getWordList();
										if (wordBeanList != null) {
											// 找到单词后从其下一个位置继续查找
											for (int j = 0; j < wordBeanList.size();) {
												String[] contentArr = contentStr.split("\\s+");
												wordBean = getWordBean(j, contentArr, wordBeanList, false);
												if (wordBean != null) {
													j = wordBean.mIndex;
													paresWordBean(wordBean, syncPraciticeScoreBean);
												} else {
													j++;
												}
											}
										}
									}
								}
							}
						}
					}
					// Success returns false even when no sentence or word was matched.
					result = false;
				}
			} else {
				// A missing rec_paper counts as not scored and returns true.
				result = true;
			}
		}
		return result;
	}

	/**
	 * 处理句子回显
	 * 
	 * @param xmlResultBean
	 * @param syncPraciticeScoreBean
	 * @return true 被改，false 没有被改
	 */
	private boolean parseSentenceData(XmlResultBean xmlResultBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
		ReadSentenceLanBean readSentence = xmlResultBean.getRead_sentence();
		boolean result = true;
		// Only a missing read_sentence element falls back to parseChapterData; a missing rec_paper
		// keeps the initial true.
		if (readSentence != null) {
			RecPaperBean recPaperBean = readSentence.getRec_paper();
			if (recPaperBean != null) {
				ReadChapterAccBean readChapter = recPaperBean.getRead_chapter();
				// A missing read_chapter element is not treated as rejected and reaches the else
				// branch.
				boolean isReject = readChapter != null && StringUtils.parseBoolean(readChapter.getIs_rejected());
				if (isReject) {
					result = true;
				} else if (readChapter != null) {
					List<SentenceBean> sentenceBeanList = readChapter.getSentenceList();
					// A null or empty sentence list writes no score at all, yet the method still
					// returns false below.
					if (sentenceBeanList != null && sentenceBeanList.size() > 0) {
						syncPraciticeScoreBean.mMaxScore = 100;
						
						// Unlike the chapter parser, the stress score is read into mStressed here,
						// and the Old fields are set before the current ones from the same XML
						// values.
						syncPraciticeScoreBean.mOldAccuracy = StringUtils.parseFloat(readChapter.getAccuracy_score());
						syncPraciticeScoreBean.mOldFluency = StringUtils.parseFloat(readChapter.getFluency_score());
						syncPraciticeScoreBean.mOldFull = StringUtils.parseFloat(readChapter.getIntegrity_score());
						syncPraciticeScoreBean.mStressed = StringUtils.parseFloat(readChapter.getStress_pronunciation_score());
						syncPraciticeScoreBean.mOldStandard = StringUtils.parseFloat(readChapter.getStandard_score());

						String totalScoreTemp = readChapter.getTotal_score();
						syncPraciticeScoreBean.mCurrScore = StringUtils.parseFloatD2(getStandResXmlScore(totalScoreTemp));
						syncPraciticeScoreBean.mFluency = StringUtils.parseFloat(readChapter.getFluency_score());
						syncPraciticeScoreBean.mAccuracy = StringUtils.parseFloat(readChapter.getAccuracy_score());
						syncPraciticeScoreBean.mFull = StringUtils.parseFloat(readChapter.getIntegrity_score());
						syncPraciticeScoreBean.mStandard = StringUtils.parseFloat(readChapter.getStandard_score());

						syncPraciticeScoreBean.mContent = readChapter.getContent();
						for (SentenceBean sentenceBean2 : sentenceBeanList) {
							// The single-bean getSentence returns its argument, so every listed
							// sentence is processed in order.
							SentenceBean sentenceBean = getSentence(0, readChapter.getContent(), sentenceBean2);
							mContentIndex = 0;
							if (sentenceBean != null) {
								List<WordBean> wordBeanList = sentenceBean.getWordList();
								String content = sentenceBean.getContent();
								if (!StringUtils.strEmpty(content)) {
									for (int i = 0; i < wordBeanList.size(); i++) {
										String[] contentArr = content.split("\\s+");
										WordBean wordBean = getWordBean(i, contentArr, wordBeanList, false);
										if (wordBean != null) {
											// Max score, total and content are rewritten with the
											// same values for each matched word; only
											// paresWordBean adds something new per match.
											syncPraciticeScoreBean.mMaxScore = 100;
											String totalScoreTemp1 = readChapter.getTotal_score();
											syncPraciticeScoreBean.mCurrScore = StringUtils.parseFloatD2(getStandResXmlScore(totalScoreTemp1));
											syncPraciticeScoreBean.mContent = readChapter.getContent();
											paresWordBean(wordBean, syncPraciticeScoreBean);
											// Setting i to mIndex minus one makes the loop's i++
											// land on the word after the match, the same jump the
											// chapter parser makes with j = mIndex.
											i = wordBean.mIndex - 1;
										}
									}
								}
							}
						}
					}
					result = false;
				} else {
					result = true;
				}
			}
		} else {
			result = parseChapterData(xmlResultBean, syncPraciticeScoreBean);
		}
		return result;
	}

	private SentenceBean getSentence(int startPosi, String content, SentenceBean sentenceBean) {
		if (sentenceBean != null && content.contains(sentenceBean.getContent())) {

		}
		return sentenceBean;
	}

	/**
	 * Returns the sentence at startPosi, or null for a null or empty list or an index past the
	 * end.
	 */
	private SentenceBean getSentence(int startPosi, String content, List<SentenceBean> sentenceBeanList) {
		SentenceBean sentenceBean = null;
		if (sentenceBeanList != null && !sentenceBeanList.isEmpty()) {
			if (startPosi < sentenceBeanList.size()) {
				sentenceBean = sentenceBeanList.get(startPosi);
			}
		}
		return sentenceBean;
	}

	/**
	 * 处理单词回显
	 * 
	 * @param xmlResultBean
	 * @param syncPraciticeScoreBean
	 * @return true 被改，false 没有被改
	 */
	private boolean parseWordData(XmlResultBean xmlResultBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
		ReadWordLanBean readWord = xmlResultBean.getRead_word();
		// Returns false when rec_paper or its read_word bean is missing and after a successful
		// parse; true when rejected or when the sentence list is null; with no read_word element
		// it delegates to parseSentenceData.
		boolean result = false;
		if (readWord != null) {
			RecPaperBean recPaperBean = readWord.getRec_paper();
			if (recPaperBean != null) {
				ReadWordAccBean readWordAccBean = recPaperBean.getRead_word();
				if (readWordAccBean == null) {
					return false;
				}

				boolean isReject = StringUtils.parseBoolean(readWordAccBean.getIs_rejected());
				if (isReject) {
					result = true;
				} else if (readWordAccBean != null) {
					List<SentenceBean> sentenceBeanList = readWordAccBean.getSentenceList();
					if (sentenceBeanList == null) {
						return true;
					}
					String content = readWordAccBean.getContent();
					for (int i = 0; i < sentenceBeanList.size(); i++) {
						// Unlike the sentence parser, tokens come from the whole read_word content
						// and getWordBean runs once from index 0, so each sentence adds at most
						// one word detail: its first eligible word that matches any token.
						SentenceBean sentenceBean = getSentence(i, content, sentenceBeanList);
						if (sentenceBean != null) {
							mContentIndex = 0;
							WordBean wordBean = null;
							List<WordBean> wordBeanList = sentenceBean.getWordList();
							// An empty content matches no word but still returns false.
							if (!StringUtils.strEmpty(content)) {
								String[] contentArr = content.split("\\s+");
								wordBean = getWordBean(0, contentArr, wordBeanList, true);
								if (wordBean != null) {
									syncPraciticeScoreBean.mMaxScore = 100;
									String totalScoreTemp = readWordAccBean.getTotal_score();
									syncPraciticeScoreBean.mCurrScore = StringUtils.parseFloatD2(getStandResXmlScore(totalScoreTemp));
									syncPraciticeScoreBean.mContent = readWordAccBean.getContent();
									paresWordBean(wordBean, syncPraciticeScoreBean);
								}
							}
						}
					}
					result = false;
				} else {
					result = true;
				}
			}
		} else {
			result = parseSentenceData(xmlResultBean, syncPraciticeScoreBean);
		}
		return result;
	}

	/**
	 * 获取标准的分数
	 * 
	 * @param score 原始分数
	 * @return
	 */
	private String getStandResXmlScore(String score) {
		// The caller parses this string again with parseFloatD2, so the score passes through
		// parseFloatD2 twice.
		return (StringUtils.parseFloatD2(score)) + "";// 返回四舍五入保存两位小数的String
	}

	/**
	 * 回显单词对象
	 * 
	 * @param wordBean
	 * @param syncPraciticeScoreBean
	 */
	private void paresWordBean(WordBean wordBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
		if (wordBean != null) {
			SyncPraciticeScoreBean.SignalWordDetail signalWordDetail = new SyncPraciticeScoreBean.SignalWordDetail();
			// The detail is added to the list before its fields are set, so the list holds the
			// same object the loop below fills in.
			syncPraciticeScoreBean.addSingleWordDetail(signalWordDetail);
			signalWordDetail.mWord = wordBean.getContent();
			signalWordDetail.mScore = wordBean.getTotal_score();
			signalWordDetail.mSyllableTips = " - 音节错误";
			signalWordDetail.mStressTips = " - 重读错误";
			// startLen is the running offset, in phone tokens, where the current syllable starts
			// within the word. Example: syllables "h eh" and "l ow" give ranges (0, 2) and (2, 2),
			// and startLen ends at 4.
			int startLen = 0;
			signalWordDetail.mSyllable = "";
			List<SyllBean> syllBeanList = wordBean.getSyllList();
			if (syllBeanList != null && !syllBeanList.isEmpty()) {
				for (int i = 0; i < syllBeanList.size(); i++) {
					SyllBean syllBean = syllBeanList.get(i);
					String content = syllBean.getContent();
					// A null content becomes empty; splitting an empty string yields one empty
					// token, so such a syllable still occupies one slot in the ranges.
					if (content == null) {
						content = "";
					} else {
						content = content.trim();
					}

					String[] arr = content.split("\\s+");
					getSyllable(syllBean, signalWordDetail, arr.length, startLen);
					getStress(syllBean, signalWordDetail, arr.length, startLen);
					startLen += arr.length;

					// The display string is built from the same tokens as the ranges, so its
					// pieces follow the same order.
					signalWordDetail.mSyllable += getSyllable(arr, syllBean.getSyll_accent());
				}
			}
		}
	}

	/**
	 * 获取音节
	 * 
	 * @param arr
	 * @param syllAccent
	 * @return
	 */
	private String getSyllable(String[] arr, String syllAccent) {
		String result = "";
		if (arr == null) {
			return result;
		}
		StringBuffer buffer = new StringBuffer("");
		// An accent value of 1 marks the syllable with a leading apostrophe, e.g. tokens "l" and
		// "ow" with accent 1 give the apostrophe followed by each token's phone symbol.
		if (StringUtils.parseInt(syllAccent) == 1) {
			buffer.append("'");
		}
		String temp;
		for (int i = 0; i < arr.length; i++) {
			temp = arr[i];
			buffer.append(convertSyllable(temp));
		}
		result = buffer.toString();
		return result;
	}

	/**
	 * 获取音节的所对应音标
	 * 
	 * @param temp
	 * @return
	 */
	private String convertSyllable(String temp) {
		return SyllPhoneUtils.getInstance().getPhoneBySyll(temp);
	}

	/**
	 * 判断范围是否错误
	 * 
	 * @param syllBean
	 * @param signalWordDetail
	 * @param len 范围长度
	 * @param startPosi 起始范围
	 */
	private void getSyllable(SyllBean syllBean, SyncPraciticeScoreBean.SignalWordDetail signalWordDetail, int len, int startPosi) {
		// Any nonzero serr_msg records the range starting at startPosi and len tokens long as a
		// syllable error; 0 records it as correct.
		int errMsg = StringUtils.parseInt(syllBean.getSerr_msg());
		if (errMsg == 0) {
			signalWordDetail.addSyllableError(false, startPosi, len);
		} else {
			signalWordDetail.addSyllableError(true, startPosi, len);
		}
	}

	/**
	 * 修改重读范围
	 * @param syllBean
	 * @param signalWordDetail
	 * @param len
	 * @param startPosi
	 */
	private void getStress(SyllBean syllBean, SyncPraciticeScoreBean.SignalWordDetail signalWordDetail, int len, int startPosi) {
		// Only accent value 1 records the range with true; any other value records false.
		int syllAccent = StringUtils.parseInt(syllBean.getSyll_accent());
		if (syllAccent == 1) {
			signalWordDetail.addStressError(true, startPosi, len);
		} else {
			signalWordDetail.addStressError(false, startPosi, len);
		}
	}

	/**
	 * Scans words from startIndex and returns the first whose dp_message is "0" or "16" and whose
	 * content equals a token at or after mContentIndex. On a match it sets mIndex to the word's
	 * list index plus one and moves mContentIndex past the token; a null or empty list, or no
	 * match, returns null and leaves the cursor where it was.
	 */
	private WordBean getWordBean(int startIndex, String[] content, List<WordBean> wordBeanList, boolean isWord) {
		if (wordBeanList == null || wordBeanList.isEmpty()) {
			return null;
		}
		WordBean wordBean;
		for (int i = startIndex; i < wordBeanList.size(); ++i) {
			wordBean = wordBeanList.get(i);
			if ("0".equals(wordBean.getDp_message()) || "16".equals(wordBean.getDp_message())) {
				String temp = wordBean.getContent();
				if (temp != null) {
					for (int j = mContentIndex; j < content.length; j++) {
						// Tokens are compared with String.equals after
						// StringUtils.getSigleMatchWord processes them; the token scan restarts at
						// mContentIndex for every candidate word, so an unmatched word lets the
						// next word try the same tokens.
						if (temp.equals(StringUtils.getSigleMatchWord(content[j]))) {
							wordBean.mIndex = i + 1;
							mContentIndex = j + 1;
							return wordBean;
						}
					}
				}
			}
		}
		return null;
	}
}
