/*
 * Drives an answer-detail HTML page in one of two page layouts, chosen by newStruct. Outgoing
 * calls go through invokeJs: in the new layout the function name gets the "etsCommon." prefix, and
 * in the old layout a global function is called. A "webInteraction" bridge relays the page's
 * audio, recording, image and read-aloud events back to the registered listeners. The layout flag
 * must be set before these calls, because the prefix and several branches read it at call time.
 * Read-aloud text comes back by a round trip: getReadingAloud stores a listener and asks the page,
 * which answers through getReadingAloudContent.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 答案详情WebView类
 */
public class AnswerWebView extends BaseWebView {

    /*** 默认值*/
    private static final String PREFIX_STR = "etsCommon.";
    /*** 普通点击监听*/
    private WebInteractionListener mWebInteractionListener;
    /*** 获取html字符串监听*/
    private GetWebHtmlListener mGetWebHtmlListener;
    /*** 是否为新结构*/
    private boolean newStruct;

    public AnswerWebView(Context context) {

        this(context, null);
    }

    public AnswerWebView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public AnswerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered after the base constructor has added its own bridge. The page scripts call
        // this object as window.webInteraction, so the name must stay in step with them.
        initJsFun();
    }

    // init js方法
    private void initJsFun() {
        // 添加js接口代码
        addJavascriptInterface(new WebInteractionBean(), "webInteraction");
    }

    /**
     * 该方法用于js交互
     *js交互类，点击播放音标对应的点击操作
     *因为js参数、方法名字都要对应，所以尽量别修改
     */
    public class WebInteractionBean {
        /**
         * 点击播放音频方法
         * 新版本
         * @param fileName      音频文件名
         * @param localFilePath 本地路径
         */
        @JavascriptInterface
        public void playOrgAudio(String fileName, String localFilePath) {
            // The two-argument form is acted on only in the new layout and only with a non-null
            // local path; in the old layout the page's calls to it are ignored.
            if (isNewStruct() && mWebInteractionListener != null && localFilePath != null) {
                mWebInteractionListener.playOrgAudio(fileName, AnswerWebView.this, localFilePath);
            }
        }

        /**
         * 点击播放音频方法
         *
         * @param fileName 音频文件名
         */
        @JavascriptInterface
        public void playOrgAudio(String fileName) {
            // The one-argument form serves only the old layout and hands the listener an empty
            // string as the local path.
            if (!isNewStruct() && mWebInteractionListener != null) {
                mWebInteractionListener.playOrgAudio(fileName, AnswerWebView.this, "");
            }
        }

        /**
         * js回调方法，播放录音
         *
         * @param audioFileId audioFileId
         * @param fileName    fileName
         */
        @JavascriptInterface
        public void playRecordAudio(String audioFileId, String fileName) {
            // The extension is always appended, so "rec1" becomes "rec1.wav"; a null name becomes
            // "null.wav", because string concatenation prints null.
            String finalFileName = fileName + ".wav";

            if (mWebInteractionListener != null) {
                mWebInteractionListener.playRecordAudio(audioFileId, finalFileName, AnswerWebView.this);
            }
        }

        /**
         * 点击查看大图
         *
         * @param imgUrl 图片链接
         */
        @JavascriptInterface
        public void showBigImg(String imgUrl) {
            if (!StringUtils.strEmpty(imgUrl)) {
                String realLocalPath;
                // Only URLs that contain "material" after position 0 open. "../../material/a.png"
                // gives index 6 and opens, while a URL that starts with "material" gives 0 and is
                // ignored.
                int index = imgUrl.indexOf("material");
                if (index > 0) {
                    if (isNewStruct()) {
                        realLocalPath = imgUrl;
                    } else {
                        // In the old layout the path is rebuilt from the base folder: with
                        // mBaseFilePath "/data/q1", the example above becomes
                        // "/data/q1/material/a.png". With no base folder, nothing opens.
                        if (StringUtils.strEmpty(mBaseFilePath)) {
                            realLocalPath = "";
                        } else {
                            realLocalPath = mBaseFilePath + File.separator + imgUrl.substring(index);
                        }
                    }

                    if (!StringUtils.strEmpty(realLocalPath)) {
                        jumpBigImgAct(realLocalPath);
                    }
                }
            }
        }

        /**
         * 朗读文章字符串回调
         *
         * @param contentHtml 网页内容
         */
        @JavascriptInterface
        public void getReadingAloudContent(String contentHtml) {
            // Empty content is dropped, and so is the reply when no listener was stored by
            // getReadingAloud.
            if (!StringUtils.strEmpty(contentHtml)) {
                if (mGetWebHtmlListener != null) {
                    mGetWebHtmlListener.getReadingAloud(contentHtml);
                }
            }
        }

    }

    /**
     * 设置顶部分数
     *
     * @param score        score
     * @param realityScore 分数
     */
    public void setTopScore(String score, String realityScore) {
        String params = score + "," + realityScore;

        // Whether half_star.png exists in the question's resources folder selects showScore or
        // setScore. Both receive "score,realityScore" as two bare arguments, for example
        // showScore(8,10).
        File file = new File(mBaseFilePath, "/resources/images/half_star.png");
        if (file.exists()) {
            invokeJs((getPrefixStr() + "showScore"), params);
        } else {
            invokeJs((getPrefixStr() + "setScore"), params);
        }
    }

    /**
     * 本方法用于设置分数
     *
     * @param scoreString scoreString
     */
    public void setScore(String scoreString) {
        invokeJs((getPrefixStr() + "setScoreAnswer"), scoreString);
    }

    /**
     * 设置填空题分数方法，两种实现，注意区分新老结构
     *
     * @param scoreString scoreString
     */
    public void setFillBlanksScore(String scoreString) {
        // The new layout calls setFillScoreAnswer; the old layout uses the same setScoreAnswer
        // that setScore calls.
        if (isNewStruct()) {
            invokeJs((getPrefixStr() + "setFillScoreAnswer"), scoreString);
        } else {
            invokeJs((getPrefixStr() + "setScoreAnswer"), scoreString);
        }
    }

    /**
     * 设置选择的是否正确答案
     *
     * @param chooseAnsString chooseAnsString
     */
    public void setChooseAnswer(String chooseAnsString) {

        invokeJs((getPrefixStr() + "setChooseAnswer"), dealChooseParams(chooseAnsString));
    }

    /**
     * 由于选项主观题的数据中z的存在，故处理json数组
     *
     * @param chooseAnsString 原json数据
     * @return 处理后的json数据
     */
    public String dealChooseParams(String chooseAnsString) {
        // Rebuilds the array text from every element whose user_ans is not "Z". For
        // [{"user_ans":"A"},{"user_ans":"Z"}], "{"user_ans":"A"}," is appended to "[", the
        // trailing comma is removed and "]" is added, giving [{"user_ans":"A"}]. An empty array
        // leaves only "[", so no character is removed and the result is "[]".
        StringBuffer tempParams = new StringBuffer("[");
        try {
            JSONArray jsonArray = new JSONArray(chooseAnsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                //此处对选项客观题中的z进行过滤
                if (!StringUtils.equals2Str("Z", jsonArray.getJSONObject(i).getString(("user_ans")))) {
                    tempParams.append(jsonArray.get(i) + ",");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (tempParams.length() > 1) {
            tempParams = tempParams.deleteCharAt(tempParams.length() - 1);
        }
        tempParams.append("]");
        return tempParams.toString();
    }

    /**
     * 老结构的朗读提示
     *
     * @param contetnt contetnt
     */
    public void setOldReadingAloud(String contetnt) {
        // Defines a global function that empties every .dwd_score element and writes the tips into
        // it, then calls it. The tips are spliced in as script text, so the caller must pass a
        // JavaScript literal.
        String jsMethod = "function setOldReadingAloud(tips){" +

                "  if($('.dwd_score').length > 0){" +
                "    $('.dwd_score').empty() ;" +
                "    $('.dwd_score').html(tips) ;" +
                "  }" +
                "}";
        loadJsMethodAndInvoke(jsMethod, "setOldReadingAloud", contetnt);
    }

    /**
     * 完成标准音录音查听，重置按钮
     */
    public void finshedStandAudioPlay() {
        // The argument carries its own quotes so the page receives the string stander_record;
        // finshRecordAudioPlay does the same with my_record.
        invokeJs((getPrefixStr() + "reset_mkButtonView"), "'stander_record'");
    }

    /**
     * 完成录音按钮播放
     */
    public void finshRecordAudioPlay() {
        invokeJs((getPrefixStr() + "reset_mkButtonView"), "'my_record'");
    }

    /**
     * 返回默认值
     *
     * @return 默认值String
     */
    public String getPrefixStr() {
        // The empty prefix makes old-layout calls hit global functions, for example
        // "setScoreAnswer" instead of "etsCommon.setScoreAnswer".
        return isNewStruct() ? PREFIX_STR : "";
    }

    /**
     * 执行js方法.在主线程中执行
     *
     * @param funName     the fun name
     * @param jsonStrings 点击js 回调参数 JSONString
     */
    @Override
    public void invokeJs(final String funName, final String jsonStrings) {
        // Unlike the base version, which queues the call with post, this one hops through
        // UIUtils.runUiThread, and loadUrl then applies the destroyed check. Arguments are spliced
        // in as source: "a,b" becomes fn(a,b), so callers quote string values themselves.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                String jscriptStr = "javascript:" + funName + "(" + jsonStrings + ");";
                loadUrl(jscriptStr);
            }
        });

    }

    /**
     * 解析习题详情界面背景颜色过渡
     */
    public void setHtmlBgColor() {
        // Clears the page and body backgrounds so that the view's own background, set to colour 0
        // by the base class, shows through.
        String jsMethod = "function showTranslateBg(){" +
                "  $('body').css('background','transparent');  " +
                "  $('html').css('background','transparent');  " +
                "} ";
        loadJsMethodAndInvoke(jsMethod, "showTranslateBg", "");
    }

    /**
     * 设置评分结果
     *
     * @param accuracyScore 准确度
     * @param fluencyScore  流畅度
     * @param fullScore     完整度
     */
    public void setScoreDetail(int accuracyScore, int fluencyScore, int fullScore) {
        if (isNewStruct()) {
            StringBuilder htmlStrBuilder = new StringBuilder();
            htmlStrBuilder.append("[");
            // Scores 80, 90 and 70 give
            // [{"id":"dwdAccuracy","score":80},{"id":"dwdFluency","score":90},{"id":"dwdIntegrity","score":70}].
            // This is wrapped in single quotes, so the page receives one string.
            htmlStrBuilder.append("{\"id\":\"dwdAccuracy\",\"score\":" + accuracyScore + "},");
            htmlStrBuilder.append("{\"id\":\"dwdFluency\",\"score\":" + fluencyScore + "},");
            htmlStrBuilder.append("{\"id\":\"dwdIntegrity\",\"score\":" + fullScore + "}]");
            invokeJs(PREFIX_STR + "setScoreDetail", "'" + htmlStrBuilder.toString() + "'");
        } else {
            // The old layout calls the global function with bare numeric arguments, for example
            // setScoreDetail(80,90,70).
            String params = (accuracyScore) + "," + fluencyScore + "," + fullScore;
            invokeJs("setScoreDetail", params);
        }
    }

    /**
     * 设置评分结果
     *
     * @param accuracyScore 准确度
     * @param fluencyScore  流畅度
     * @param fullScore     完整度
     * @param standardScore 标准分
     */
    public void setScoreDetail(int accuracyScore, int fluencyScore, int fullScore, int standardScore) {
        // Works like the three-score form, with a fourth dwdStandard entry in the new layout or a
        // fourth bare argument in the old one.
        if (isNewStruct()) {
            StringBuilder htmlStrBuilder = new StringBuilder();
            htmlStrBuilder.append("[");
            htmlStrBuilder.append("{\"id\":\"dwdAccuracy\",\"score\":" + accuracyScore + "},");
            htmlStrBuilder.append("{\"id\":\"dwdFluency\",\"score\":" + fluencyScore + "},");
            htmlStrBuilder.append("{\"id\":\"dwdIntegrity\",\"score\":" + fullScore + "},");
            htmlStrBuilder.append("{\"id\":\"dwdStandard\",\"score\":" + standardScore + "}]");
            invokeJs(PREFIX_STR + "setScoreDetail", ("'" + htmlStrBuilder.toString() + "'"));

        } else {
            String params = accuracyScore + "," + fluencyScore + "," + fullScore + "," + standardScore;
            invokeJs("setScoreDetail", params);
        }
    }

    /**
     * 获取朗读文章 字符串
     *
     * @param mListener 监听器
     */
    public void getReadingAloud(GetWebHtmlListener mListener) {
        // The listener is stored before the request so that the page's later reply through
        // getReadingAloudContent finds it; each call replaces the previous listener.
        mGetWebHtmlListener = mListener;
        invokeJs((getPrefixStr() + "getReadingAloud"), "");
    }

    /**
     * 设置朗读文章,这个字符串可能是string或html
     *
     * @param contentHtml contentHtml
     */
    public void setReadingAloud(String contentHtml) {
        if (!StringUtils.strEmpty(contentHtml)) {
            if (isNewStruct()) {
                //新结构结构
                String result = contentHtml.replaceAll("\r", "").replaceAll("\n", "");
                invokeJs((getPrefixStr() + "setReadingAloud"), result);
            } else {
                //老结构
                invokeJs("setReadingAloud", contentHtml);
                String jsMethod = "function setReadingAloud(content){" +
                        "  $('.test_con .recordText_con').html(content); " +
                        "}";
                loadJsMethodAndInvoke(jsMethod, "setReadingAloud", contentHtml.replaceAll("\r", "").replaceAll("\n", ""));
            }
        }
    }

    /**
     * 设置点击监听
     *
     * @param webInteractionListener webInteractionListener
     */
    public void setmWebInteractionLinstener(WebInteractionListener webInteractionListener) {
        this.mWebInteractionListener = webInteractionListener;
    }

    /**
     * 设置填空题答案
     *
     * @param answerString 键值Json String
     */
    public void setFillBlankAnswer(String answerString) {
        // The answer is wrapped in double quotes so that the page receives it as one string
        // argument.
        invokeJs((getPrefixStr() + "kttb_setAllInputAnswer"), "\"" + answerString + "\"");
    }

    /**
     * 播放动画结束后，恢复gif标准答案的第一帧
     */
    public void resetGifToPng() {
        invokeJs((getPrefixStr() + "reset_gifToPng"), "");
    }

    /**
     * 填充题目
     *
     * @param htmlQuestionStr 完整的html字符串
     * @param filePathString  文件路径
     */
    public void setQuestions(String htmlQuestionStr, String filePathString) {
        // The HTML is single-quoted as the first argument; the file path is spliced verbatim as
        // the second, so it must already be a JavaScript literal.
        invokeJs((getPrefixStr() + "setQuestions"), "'" + htmlQuestionStr + "'," + filePathString);
    }

    /**
     * 设置作答容器
     */
    public void setDwdContainer() {
        invokeJs((getPrefixStr() + "setDwdContainer"), "1");

    }

    /**
     * 显示容器，仅新结构
     */
    public void showContainer() {
        // Does nothing in the old layout.
        if (isNewStruct()) {
            invokeJs((getPrefixStr() + "showContainer"), "");
        }
    }

    /**
     * 隐藏指定的小题
     *
     * @param orderArray orderArray
     */
    public void hideXt(String orderArray) {
        // orderArray is passed as script source, so "[1,3]" produces hideXt([1,3]) with the
        // layout's prefix.
        invokeJs((getPrefixStr() + "hideXt"), orderArray);
    }

    /**
     * @return 返回是否为新结构
     */
    public boolean isNewStruct() {
        // Stays false until setNewStruct(true) is called, so a new view is treated as the old
        // layout.
        return newStruct;
    }

    /**
     * @param newStruct 是否为新结构
     */
    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    /**
     * 学生答案webview 监听
     */
    public interface WebInteractionListener {

        /**
         *
         * @param fileName    要播放的文件
         * @param webView     webView
         * @param localFilePath 文件保存的路径
         */
        void playOrgAudio(String fileName, AnswerWebView webView, String localFilePath);

        /**
         * 播放录音方法
         *
         * @param parentId   父元素的id
         * @param audioPath  播放的录音的路径
         * @param answerWebView 当前操作的webView
         */
        void playRecordAudio(String parentId, String audioPath, AnswerWebView answerWebView);
    }

    /**
     * 朗读页面点击监听类
     */
    public interface GetWebHtmlListener {
        /**
         * 获取朗读文章的字符串
         *
         * @param htmlString htmlString
         */
        void getReadingAloud(String htmlString);
    }


}
