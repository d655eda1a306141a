/*
 * Connects exam pages to native code. Each request calls a page function by name through invokeJs,
 * prefixed with etsCommon. when newStruct is set. Answer requests park their listener in a field
 * until the page calls back through WebInteract. Each parked listener is cleared when its callback
 * arrives, so a request is answered at most once, and a second request of the same kind made
 * before the answer replaces the first. mFillBlankWithProg records which fill-in request is
 * waiting and therefore which webAnswer overload is called.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.utils.SchemaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Exam page WebView: loads a question's html page, reads back the choice and fill-in-the-blank
 * answers and fills earlier answers in again. Page functions (under etsCommon. for new-structure
 * pages): setTemplateData('json'); getChooseAnswer() and getFillBlankAnswer("operId"), which the
 * page answers through webInteract.setChooseAnswer / setFillBlankAnswer(answersJson, itemCount,
 * answeredCount) with answersJson as [{"id":"<xth>","answer":"..."}];
 * initChooseHistoryAnswer("answersJson") and initFillBlankHistoryAnswer("answersJson");
 * changeItemBgColor("n") and scrollToItem("n") mark and scroll to a sub-question.
 */
public class ExamWebView extends BaseWebView {

    private static final String PREFIX_STR = "etsCommon.";
    /*** 是否为新结构*/
    private boolean newStruct;
    /*** 等待页面回传的作答监听*/
    private WebAnswerListener mChooseAnswerListener;
    private WebAnswerListener mFillBlankAnswerListener;
    /*** 填空作答是否带进度回传*/
    private boolean mFillBlankWithProg;

    public ExamWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebInteract interact = new WebInteract();
        // The same object is bound under both names so that pages using either name reach it.
        addJavascriptInterface(interact, "webInteraction");
        addJavascriptInterface(interact, "webInteract");
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    private String getPrefixStr() {
        // E.g. with newStruct set, getChooseAnswer is called as etsCommon.getChooseAnswer;
        // otherwise it is called as a global function.
        return newStruct ? PREFIX_STR : "";
    }

    /**
     * 新结构题型装载数据
     *
     * @param contentJson ChildPaperItemBean.getContentJsonStr 生成的json，已按单引号字符串转义
     */
    public void setTemplateData(String contentJson) {
        // Wrapped in single quotes with no escaping here, so the caller must already have escaped
        // the json for that literal.
        invokeJs(getPrefixStr() + "setTemplateData", "'" + contentJson + "'");
    }

    /**
     * 回填选择题历史作答
     */
    public void initChooseHistoryAnswer(List<AnswerBean> answerList) {
        // Skipped for a null or empty list, so the page is never called with nothing to restore.
        if (answerList != null && !answerList.isEmpty()) {
            // toJson builds the array text and quote wraps it as a string literal, so the page
            // receives a string to parse rather than an array.
            invokeJs(getPrefixStr() + "initChooseHistoryAnswer", JSONObject.quote(toJson(answerList)));
        }
    }

    /**
     * 回填填空题历史作答
     */
    public void initFillBlankHistoryAnswer(List<AnswerBean> answerList) {
        if (answerList != null && !answerList.isEmpty()) {
            invokeJs(getPrefixStr() + "initFillBlankHistoryAnswer", JSONObject.quote(toJson(answerList)));
        }
    }

    /**
     * 标记当前小题背景色
     */
    public void chanageItemBgColor(String position) {
        invokeJs(getPrefixStr() + "changeItemBgColor", JSONObject.quote(position));
    }

    public void scrollToItem(String position) {
        invokeJs(getPrefixStr() + "scrollToItem", JSONObject.quote(position));
    }

    /**
     * 获取作答，选择题和填空题之外的题型页面无作答可取，不回调
     *
     * @param category 题型
     */
    public void getAnswerList(String category, WebAnswerListener listener) {
        // Categories other than choice and fill-in send nothing, and the listener is never called.
        if (SchemaUtils.isChooseAnswer(category)) {
            mChooseAnswerListener = listener;
            invokeJs(getPrefixStr() + "getChooseAnswer", "");
        } else if (SchemaUtils.isFillInTheBlanks(category)) {
            mFillBlankAnswerListener = listener;
            // This path answers through the one-argument webAnswer and passes an empty operId.
            mFillBlankWithProg = false;
            invokeJs(getPrefixStr() + "getFillBlankAnswer", JSONObject.quote(""));
        }
    }

    /**
     * 获取填空题作答，回调带已答数和小题数
     */
    public void getFillInTheBlankAnswer(WebAnswerListener listener, String operId) {
        mFillBlankAnswerListener = listener;
        // This path answers through the three-argument webAnswer, which carries progress.
        mFillBlankWithProg = true;
        invokeJs(getPrefixStr() + "getFillBlankAnswer", JSONObject.quote(operId == null ? "" : operId));
    }

    private static String toJson(List<AnswerBean> answerList) {
        JSONArray jArr = new JSONArray();
        try {
            // Each answer becomes {"id":..., "answer":...}; a JSONException stops the loop and
            // returns the entries added so far.
            for (AnswerBean answerBean : answerList) {
                JSONObject jObj = new JSONObject();
                jObj.put("id", answerBean.getmId());
                jObj.put("answer", answerBean.getmAnswer());
                jArr.put(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArr.toString();
    }

    /**
     * 解析页面回传的作答，格式错误时返回空列表
     */
    private static List<AnswerBean> parseAnswer(String answerJson) {
        List<AnswerBean> answerBeanList = new ArrayList<>();
        try {
            JSONArray jArr = new JSONArray(answerJson);
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.getJSONObject(i);
                // id is required and answer defaults to an empty string. Any bad entry empties the
                // whole list, e.g. [{"id":"1","answer":"A"},{"answer":"B"}] yields no answers.
                answerBeanList.add(new AnswerBean(jObj.getString("id"), jObj.optString("answer", "")));
            }
        } catch (Exception e) {
            answerBeanList.clear();
        }
        return answerBeanList;
    }

    /**
     * 页面回调，运行在WebView的后台线程
     */
    public class WebInteract {
        @JavascriptInterface
        public void setChooseAnswer(String answerJson, int count, int finishedCount) {
            // The listener is read and cleared before it is called, so a late or repeated page
            // callback finds null and is dropped.
            WebAnswerListener listener = mChooseAnswerListener;
            mChooseAnswerListener = null;
            if (listener != null) {
                listener.webAnswer(parseAnswer(answerJson));
            }
        }

        @JavascriptInterface
        public void setFillBlankAnswer(String answerJson, int count, int finishedCount) {
            WebAnswerListener listener = mFillBlankAnswerListener;
            mFillBlankAnswerListener = null;
            if (listener != null) {
                if (mFillBlankWithProg) {
                    // finishedCount goes in as currProg and count as maxProg, e.g. 3 of 5 blanks
                    // answered gives webAnswer(list, 3, 5).
                    listener.webAnswer(parseAnswer(answerJson), finishedCount, count);
                } else {
                    listener.webAnswer(parseAnswer(answerJson));
                }
            }
        }
    }

    /**
     * 作答回调，按取答案的方法覆写其一
     */
    public static class WebAnswerListener {
        /**
         * Both methods are empty defaults. Every getAnswerList result arrives here, and
         * getFillInTheBlankAnswer results arrive in the overload below.
         */
        public void webAnswer(List<AnswerBean> answerBeanList) {
        }

        public void webAnswer(List<AnswerBean> answerBeanList, int currProg, int maxProg) {
        }
    }
}
