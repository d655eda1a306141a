/*
 * Stores the scores of one follow-reading attempt together with per-word details, and aligns the
 * words of a displayed text with those details. The one-argument findSignalWordDetailByWord
 * normalises a word and tries the detail at the shared cursor mStartWord. It falls back to up to
 * FAILOVER positions before and then after the cursor, and moves the cursor on every call, so
 * words must be fed in text order after initFindWord. Each SignalWordDetail turns its syllable and
 * stress spans into a coloured HTML error string. The score getters clamp negative values to zero.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地同步跟读的分数数据格式
 */
public class SyncPraciticeScoreBean {

    /**
     * Hex colours written into the font tags by getErrorInfo: black for spans marked correct, red
     * for spans marked wrong.
     */
    private static final String NOMAL_TIPS_COLOR = "#000000";
    private static final String ERROR_TIPS_COLOR = "#ff0000";
    /**
     * How many positions mappingByScore probes on each side of the cursor; with 2 it tries
     * cursor-1, cursor-2, cursor+1 and cursor+2, in that order.
     */
    private static final int FAILOVER = 2;

    public String mType;
    /**
     * Starts at -1, and unlike the other scores it has no getter that clamps it.
     */
    public float mCurrScore = -1;
    public float mMaxScore;
    public String mResPath;
    public float mAccuracy = 0;
    public float mFluency = 0;
    public float mStressed = 0;
    public float mFull = 0;
    public float mStandard = 0;
    public String mContent;
    public float mOldAccuracy = 0;
    public float mOldFluency = 0;
    public float mOldFull = 0;
    public float mOldStandard = 0;
    public boolean isLooked = true;
    public boolean isShowTranslate = false;
    public boolean isShowNote = false;
    public boolean isWebViewLoadFinshed = false;
    /**
     * Cursor into mSignalWordDetailList shared by the one-argument lookup and its helpers;
     * initFindWord sets it back to 0.
     */
    public int mStartWord = 0;

    public List<SignalWordDetail> mSignalWordDetailList = new ArrayList<SyncPraciticeScoreBean.SignalWordDetail>();

    public static class SignalWordDetail {
        public String mWord;
        public String mSyllable;
        public String mSyllableTips;
        public String mStressTips;
        /**
         * Both lists hold spans into mSyllable, and getErrorInfo slices mSyllable for stress spans
         * as well.
         */
        private List<SyllableDetail> mSyllableErrorDetail = new ArrayList<SyllableDetail>(0);
        private List<SyllableDetail> mStressErrorDetail = new ArrayList<SyllableDetail>(0);

        public String mScore;

        /**
         * 返回音节和重音的错误提示，格式为 "提示[带颜色标记的片段]"，两者都有时以逗号分隔；均无错误时返回 null
         */
        public String getErrorText() {
            String errorInfo = null;

            // Example: with mSyllable "abcd" and one syllable span (0, 2, error), getErrorInfo
            // gives <font color='#ff0000'>ab</font>, and the result wraps that as
            // mSyllableTips[...] inside literal double quotes.
            if(mSyllableErrorDetail != null && mSyllableErrorDetail.size() > 0){
                errorInfo = getErrorInfo(mSyllableErrorDetail);
            }

            if(mStressErrorDetail != null && mStressErrorDetail.size() > 0){
                String tempErrorInfo = getErrorInfo(mStressErrorDetail);

                if(errorInfo == null){
                    if(tempErrorInfo != null){
                        errorInfo = "\"" + mStressTips + "[" + tempErrorInfo + "]\"";
                    }
                } else {
                    if(tempErrorInfo != null){
                        errorInfo = "\"" + mSyllableTips + "[" + errorInfo + "]\"" + "," + "\"" + mStressTips + "[" + tempErrorInfo + "]\"";
                    } else {
                        errorInfo = "\"" + mSyllableTips + "[" + errorInfo + "]\"";
                    }
                }
            } else {
                if(errorInfo != null){
                    errorInfo = "\"" + mSyllableTips + "[" + errorInfo + "]\"";
                }
            }

            return errorInfo;
        }

        /**
         * Concatenates every in-range span in list order, each wrapped in a font tag coloured by
         * its isError flag; spans are not merged, so overlapping or repeated spans repeat text. A
         * list with no valid span yields "", and a zero-length span yields an empty tag pair.
         */
        private String getErrorInfo(List<SyllableDetail> mErrorDetail){
            String result = "";

            for (int i = 0; i < mErrorDetail.size(); i++) {
                SyllableDetail syllableDetail = mErrorDetail.get(i);
                int startIndex = syllableDetail.mStart;
                int endIndex = (startIndex + syllableDetail.mLen);

                // A span whose end passes mSyllable.length() is dropped. For example,
                // with "abcd", start 2 and len 3 give end 5, so that span is skipped.
                if (startIndex < 0 || endIndex < 0 || startIndex >= mSyllable.length() || endIndex > mSyllable.length()) {
                    continue;
                }
                String temp = mSyllable.substring(startIndex, endIndex);
                if (syllableDetail.isError) {
                    temp = "<font color='" + ERROR_TIPS_COLOR + "'>" + temp + "</font>";
                } else {
                    temp = "<font color='" + NOMAL_TIPS_COLOR + "'>" + temp + "</font>";
                }

                result += temp;
            }

            return result;
        }

        public void addSyllableError(boolean isError, int start, int len) {
            mSyllableErrorDetail.add(new SyllableDetail(start, len, isError));
        }

        public void addStressError(boolean isError, int start, int len) {
            mStressErrorDetail.add(new SyllableDetail(start, len, isError));
        }
    }

    /**
     * Start offset and length into the owning word's mSyllable, plus whether that stretch is
     * marked wrong.
     */
    private static class SyllableDetail {
        int mStart;
        int mLen;
        boolean isError = false;

        SyllableDetail(int start, int len, boolean isError) {
            this.mStart = start;
            this.mLen = len;
            this.isError = isError;
        }
    }

    public void addSingleWordDetail(SignalWordDetail signalWordDetail) {
        mSignalWordDetailList.add(signalWordDetail);
    }

    /**
     * Scans forward from the given index for the first detail whose trimmed word equals the
     * trimmed input. The parameter shadows the mStartWord field, so the shared cursor is neither
     * read nor changed. A start index at or past the list end returns null.
     */
    public SignalWordDetail findSignalWordDetailByWord(int mStartWord, String word) {
        if (mSignalWordDetailList.isEmpty() || StringUtils.strEmpty(word)) {
            return null;
        }
        word = StringUtils.getSigleMatchWord(word);
        word = StringUtils.getSigleMatchWord(word);
        for (int i = mStartWord; i < mSignalWordDetailList.size(); i++) {
            SignalWordDetail wordDetail = mSignalWordDetailList.get(i);
            if (word.trim().equals(wordDetail.mWord.trim())) {
                return wordDetail;
            }
        }
        return null;
    }

    /**
     * Counts consecutive failed lookups of the one-argument method; a hit resets it, but
     * initFindWord does not.
     */
    private int mNotMapping = 0;
    /**
     * Must be called once per word in text order, because every call moves mStartWord. Returns a
     * one-element array on a hit; for a hyphenated word it returns one entry per part, with null
     * where a part missed; it returns null when nothing matched or the list or word is empty.
     */
    public SignalWordDetail[] findSignalWordDetailByWord(String word) {
        if (mSignalWordDetailList.isEmpty() || StringUtils.strEmpty(word)) {
            return null;
        }
        SignalWordDetail[] mSignalWordDetail = null;

        word = getMappingWord(word);

        word = StringUtils.getSigleMatchWord(word);
        word = StringUtils.getSigleMatchWord(word);
        if (StringUtils.strEmpty(word)) {
            return null;
        }
        boolean wasMapping = mappingWord(word);
        // Only tried when the whole word missed; a word containing an em dash is split on that
        // instead of the hyphen. Each part is matched at the current cursor, and a hit stores the
        // detail at the cursor after any shift made by mappingByScore.
        if (!wasMapping && (word.contains("-") || word.contains("—"))) {
            String[] mWords = word.split("-");
            if (word.contains("—")) {
                mWords = word.split("—");
            }
            mSignalWordDetail = new SignalWordDetail[mWords.length];
            for (int i = 0; i < mWords.length; i++) {
                String linkWord = mWords[i];
                wasMapping = mappingWord(linkWord);

                if (wasMapping) {
                    mSignalWordDetail[i] = mSignalWordDetailList.get(mStartWord);
                } else {
                    mSignalWordDetail[i] = null;
                }
            }
        }
        if (wasMapping && mSignalWordDetail == null) {
            mSignalWordDetail = new SignalWordDetail[]{mSignalWordDetailList.get(mStartWord)};
        }
        if (!wasMapping) {
            // Example: "25." becomes "25", which is above 20 and not a multiple of ten, so the
            // cursor takes an extra step; "30" and "100" take none, while "150" does.
            String s = removeNumMark(word);
            if (StringUtils.isNum(s) && StringUtils.parseFloat(s) > 20) {
                if (StringUtils.parseFloat(s) % 10 == 0 && StringUtils.parseFloat(s) <= 100) {

                } else {
                    // 去掉number 断词七的不准
                    mStartWord++;
                }
            }
        }
        mStartWord++;
        // Net cursor move on a miss: +1 for the first miss in a row, 0 for the second, -1 for the
        // third, and so on, floored at 0. Example: a cursor at 4 goes to 5, 5, then 4 over three
        // misses.
        if (!wasMapping) {
            mNotMapping++;
            mStartWord = mStartWord - mNotMapping + 1;
            mStartWord = mStartWord < 0 ? 0 : mStartWord;
        } else {
            mNotMapping = 0;
        }

        return mSignalWordDetail;
    }

    /**
     * Strips one leading and one trailing character when it is neither a digit nor a letter, then
     * removes ASCII and full-width commas, so "(1,000)" becomes "1000". Words shorter than two
     * characters are returned trimmed.
     */
    private String removeNumMark(String word) {
        if (StringUtils.strEmpty(word)) {
            return "";
        }
        word = word.trim();
        if (word.length() < 2) {
            return word.trim();
        } else {
            char first = word.charAt(0);
            if (!StringUtils.isNum(first + "") && !StringUtils.isLetter(first)) {
                word = word.substring(1);
            }
            char end = word.charAt(word.length() - 1);
            if (StringUtils.isNum(end + "") || StringUtils.isLetter(end)) {

            } else {
                word = word.substring(0, word.length() - 1);
            }
            return word.replaceAll(",", "").replaceAll("，", "");
        }
    }

    /**
     * Tries the cursor position first and the nearby positions only after that, so a hit at the
     * cursor never moves it.
     */
    private boolean mappingWord(String word) {
        boolean wasMapping = mappDetail(word, mStartWord);
        if (!wasMapping) {
            wasMapping = mappingByScore(word);
        }
        return wasMapping;
    }

    /**
     * Example: with the cursor at 5 and the word matching index 3, the first probe (4) fails, the
     * second (3) hits, and the cursor becomes 3.
     */
    private boolean mappingByScore(String word) {
        for (int i = 0; i < FAILOVER; i++) {
            boolean wasMapping = mappDetail(word, mStartWord - i - 1);
            if (wasMapping) {
                mStartWord -= i + 1;
                return true;
            }
        }
        for (int i = 0; i < FAILOVER; i++) {
            boolean wasMapping = mappDetail(word, mStartWord + i + 1);
            if (wasMapping) {
                mStartWord += i + 1;
                return true;
            }
        }
        return false;
    }

    private String getMappingWord(String word) {
        // mappDetail compares with equals, so the stored detail words must already be lowercase
        // and use straight quotes to match.
        return word.toLowerCase().replace("’", "'").replace("‘", "'").replace("“", "\"").replace("”", "\"");
    }

    /**
     * Out-of-range indexes return false, which keeps the probes near either end of the list in
     * bounds. Otherwise the word matches if it equals the detail word as is, without its first
     * character, without its last, or without both, and only non-letters are ever dropped;
     * "hello," matches "hello".
     */
    private boolean mappDetail(String word, int mStartWord) {
        if (mSignalWordDetailList.size() > mStartWord && mStartWord > -1) {
            SignalWordDetail detail = mSignalWordDetailList.get(mStartWord);
            String detailWord = detail.mWord;
            if (word.equals(detailWord)) {
                return true;
            } else {
                if (word.length() > 1) {
                    char firstCh = word.charAt(0);
                    if (!StringUtils.isLetter(firstCh)) {
                        String tempWord = word.substring(1, word.length());
                        if (tempWord.equals(detailWord)) {
                            return true;
                        }
                    }

                    char lastCh = word.charAt(word.length() - 1);
                    if (!StringUtils.isLetter(lastCh)) {
                        String tempWord = word.substring(0, word.length() - 1);
                        if (tempWord.equals(detailWord)) {
                            return true;
                        }
                    }

                    if (!StringUtils.isLetter(lastCh) && !StringUtils.isLetter(firstCh)) {
                        String tempWord = word.substring(1, word.length() - 1);
                        if (tempWord.equals(detailWord)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Empties the word details but leaves mStartWord and mNotMapping as they were.
     */
    public void clear() {
        mSignalWordDetailList.clear();
    }

    public float getAccuracy() {
        // Writes the clamp back into the field, so a direct read afterwards also sees 0; the other
        // four score getters do the same.
        if (mAccuracy < 0) {
            mAccuracy = 0;
        }
        return mAccuracy;
    }

    public float getFluency() {
        if (mFluency < 0) {
            mFluency = 0;
        }
        return mFluency;
    }

    public float getFull() {
        if (mFull < 0) {
            mFull = 0;
        }
        return mFull;
    }

    public float getStandard() {
        if (mStandard < 0)
            mStandard = 0.0f;
        return mStandard;
    }

    public float getStressed() {
        if (mStressed < 0) {
            mStressed = 0;
        }
        return mStressed;
    }

    public void initFindWord() {
        mStartWord = 0;
    }

}
