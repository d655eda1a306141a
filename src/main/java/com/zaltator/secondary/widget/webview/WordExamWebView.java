/*
 * Embeds an exam page in a WebView and connects native code to the page's scripts in both
 * directions. Outbound methods turn native values such as answers, scores, pixel offsets and HTML
 * into argument text. They pass it, with a page function name, to invokeJs, or inject a script and
 * run it with loadJsMethodAndInvoke. Inbound, one WebInteract object registered under two names
 * receives page calls and forwards them to the listeners set by the outbound methods. Answer
 * requests store their listener in a static map keyed by kind and position, and the matching page
 * callback removes it after one delivery, so each request yields at most one answer.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.ui.common.BigImgAct;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WordExamWebView extends BaseWebView {
    /**
     * 存储获取答案的回调
     */
    static Map<String ,GetAnswerListener> answerListenerMap = new HashMap<String,GetAnswerListener>();
    /**
     * Receives text from setHtmlText1 and getWordHtml. Each of getSentenceText1, getSentenceText2,
     * getWordText and getWordTextOnPhonogramExam replaces it, so only the most recent requester
     * hears the reply.
     */
    private SyncPraciticeWebView.GetHtmlText1Listener mGetHtmlText1Listener;
    private SyncPraciticeWebView.GetHtmlChapterText1Listener mGetHtmlChapterText1Listener;
    /**
     * Set by whichever of initOperListener, setOnBtnClickListener or the lyrics branch of
     * getAnswerList ran last. Several bridge callbacks report this value rather than a position
     * sent by the page.
     */
    private int mPosition;
    private GetOperatorListener mGetOperatorListener;
    private OnBtnClickListener onBtnClickListener;

    public WordExamWebView (Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        init();
    }

    public WordExamWebView(Context context){
        this(context,null);
    }
    public WordExamWebView(Context context,AttributeSet attrs){
        // getIdentifier returns 0 when the attribute name is not found, which then means no
        // default style.
        this(context,attrs, Resources.getSystem().getIdentifier("webViewStyle","attr","android"));
    }

    public void init() {
        WebInteract inteact = new WebInteract();
        // The same object is exposed under two names, so page scripts can call either
        // window.webInteraction or window.webInteract; the scripts injected below use webInteract.
        addJavascriptInterface(inteact,"webInteraction");
        addJavascriptInterface(inteact,"webInteract");
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /**
         * 长按事件
         */
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks every long press as handled, so the WebView's own
                // long-press handling does not run.
                return true;
            }
        });
    }

    public void initOperListener(int position,GetOperatorListener listener){
        mPosition = position;
        mGetOperatorListener = listener;
    }

    public void setOnBtnClickListener(int posi,OnBtnClickListener listener){
        mPosition = posi;
        onBtnClickListener = listener;
    }

    public void kttbInputBlur(){
        invokeJs("kttb_input_blur","");
    }

    public void setScore(String score){
        // An empty or null score skips the call entirely.
        if(!StringUtils.strEmpty(score)) {
            invokeJs("setScoreAnswer", score);
        }
    }

    public void hiddenPlayIcon(){
        invokeJs("reset_gifToPng","");
    }

    public void chanageText(ChildPaperItemBean childBean){
        String fileArr = "";
        try {
            // Each element of the file-parameter JSON array becomes a single-quoted, escaped
            // argument, and the arguments are joined by commas. The whole list goes to the page
            // function named by the bean's file name; for example ["a","b'c"] becomes 'a','b\'c'.
            // An empty array or a JSON error leaves the argument empty, but the function is still
            // invoked.
            JSONArray fileParamArr = new JSONArray(childBean.getmFileParams());
            StringBuffer strBuf = new StringBuffer("");
            for(int i = 0; i< fileParamArr.length();i++){
                String param = fileParamArr.get(i).toString();
                strBuf.append("'").append(replaceAnswerSpecCharacter1(param)).append("'").append(",");
            }
            // Drops the trailing comma; each element adds at least three characters, so this only
            // skips the empty case.
            if(strBuf.length() > 1){
                strBuf = strBuf.deleteCharAt(strBuf.length() -1);
            }
            fileArr = strBuf.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJs(childBean.getmFileName(),fileArr);
    }

    public void setWordText1(String text){
        // The text is escaped and wrapped in single quotes so it arrives as one string argument.
        invokeJs("setSentenceText1","'"+replaceAnswerSpecCharacter1(text)+"'");
        invokeJs("setEvent","");
    }

    public void getSentenceText1(SyncPraciticeWebView.GetHtmlText1Listener listener){
        mGetHtmlText1Listener = listener;
        invokeJs("getSentenceText1","1");
    }

    public void getSentenceText2(SyncPraciticeWebView.GetHtmlText1Listener listener){
        mGetHtmlText1Listener = listener;
        // The injected script reads the first .word_txt inside .word_con_1, falling back to
        // .se_txt. On the first run it stores a hidden clone marked backup_html; later runs read
        // that clone instead, so the text returned stays the one first seen even if the visible
        // element has changed. The text goes to the page's getHtml1Content function.
        String function = "function getSentenceText(){" +
                "   var content = $('.word_con_1 .word_txt') ;" +
                "   if(content.length < 1){" +
                "       content = $('.word_con_1 .se_txt') ;" +
                "   }" +
                "  if(content.length >0){" +
                "   var text = content.html().trim();" +
                "   if($('.backup_html').length > 0){" +
                "       text = $('.backup_html').html().trim() ;" +
                "   } else {" +
                "       $(content).after($(content).clone(true).attr('class','backup_html').hide());" +
                "   }  " +
                "   getHtml1Content(text) ;"+
                "}" +
                "}";
        loadJsMethodAndInvoke(function, "getSentenceText", "");
    }

    public void getChapterText1(SyncPraciticeWebView.GetHtmlChapterText1Listener listener){
        mGetHtmlChapterText1Listener = listener;
        // Reports the HTML of the first .original_con, or of the first .test_con when there is
        // none, through the bridge's setHtmlChapterText1, which hands it to
        // mGetHtmlChapterText1Listener.
        String function = "function getOrgContent(){" +
                "if($('.original_con:first').length > 0){" +
                "var content = $('.original_con:first').html() ;" +
                "window.webInteract.setHtmlChapterText1(content);" +
                "}else {" +
                "  var content = $('.test_con:first').html() ;" +
                "  window.webInteract.setHtmlChapterText1(content);" +
                "}" +
                "}";
        loadJsMethodAndInvoke(function,"getOrgContent","");
    }

    public void getWordText(SyncPraciticeWebView.GetHtmlText1Listener listener){
        mGetHtmlText1Listener = listener;
        invokeJs("kttb_getWordHtml","");
    }

    public void getWordTextOnPhonogramExam(SyncPraciticeWebView.GetHtmlText1Listener listener){
        mGetHtmlText1Listener = listener;
        // Uses the same backup scheme as getSentenceText2 with a backup_word_html clone, but the
        // result returns through the bridge's getWordHtml to mGetHtmlText1Listener.
        String function = "function getWordTextOnPhonogramExam() {" +
                "var html = $('.word_txt').html();" +
                "if($('.backup_word_html').length > 0){" +
                "  html = $('.backup_word_html').html(); " +
                "}else {" +
                "   $('.word_txt').after($('.word_txt').clone(true).attr('class','backup_word_html').hide()); "+
                "}"+
                "window.webInteract.getWordHtml(html);"+
                "}";
        loadJsMethodAndInvoke(function,"getWordTextOnPhonogramExam","");
    }

    public void setChapterText1(String text){
        // Keeps the first .original_con (or .test_con) untouched: if only one exists, it is cloned
        // once. New content always goes into the last copy, which is shown while its siblings are
        // hidden, so repeated calls reuse that second copy rather than adding more.
        String function = "function setOrgText(content){" +
                "  if($('.original_con').length > 0){" +
                "    if($('.original_con').length < 2){" +
                "      var contHtml = $('.original_con:first').clone(true) ;" +
                "      $('.original_con:first').after(contHtml) ;" +
                "    }" +
                "    $('.original_con:last').empty() ;" +
                "    $('.original_con:last').append(content) ;" +
                "    $('.original_con:last').siblings().hide() ;" +
                "    $('.original_con:last').show() ;" +
                "  }else if($('.test_con').length > 0){" +
                "    if($('.test_con').length < 2){" +
                "      var contHtml = $('.test_con:first').clone(true) ;" +
                "      $('.test_con:first').after(contHtml) ;" +
                "    }" +
                "    $('.test_con:last').empty() ;" +
                "    $('.test_con:last').append(content) ;" +
                "    $('.test_con:last').siblings().hide() ;" +
                "    $('.test_con:last').show() ;" +
                "    }" +
                "  }";
        loadJsMethodAndInvoke(function,"setOrgText",text);
    }

    public void setWordHtml(String html){
        invokeJs("kttb_setWordHtml","'"+replaceAnswerSpecCharacter1(html)+"'");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch-down, reports a scroll change whose old and new positions are equal, so
        // whatever reacts to onScrollChanged runs on every press even without movement; the event
        // is then handled normally.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            onScrollChanged(getScrollX(),getScrollY(),getScrollX(),getScrollY());
        }
        return super.onTouchEvent(event);
    }

    public void setWord(String text,boolean isWright){
        // Produces two arguments, e.g. text cat and true give 'cat',true.
        invokeJs("kttb_setWord","'"+replaceAnswerSpecCharacter1(text)+"',"+isWright);
    }

    public void setJudge(int judge,boolean isWright){
        // The judge number is quoted as a string, e.g. 1 and false give '1',false.
        invokeJs("kttb_setJudge","'"+judge+"',"+isWright);
    }

    public void setFillInTheBlanksAnswer(List<AnswerBean> answerList){
        if(answerList != null && !answerList.isEmpty()) {
            // Builds a list like [{'id':'3','answer':'x','isCorrect':true}], where isCorrect is
            // true only when the current score equals the maximum score. The list is wrapped in
            // double quotes so the page receives it as one string. Null or empty lists send
            // nothing.
            StringBuilder buffer = new StringBuilder("[");
            for (int i = 0; i < answerList.size(); i++) {
                AnswerBean answerBean = answerList.get(i);
                buffer.append("{");

                buffer.append("'id':'" + answerBean.getmId() + "',");
                String answer = replaceAnswerSpecCharacter(answerBean.getmAnswer());
                buffer.append("'answer':'" + answer + "',");
                buffer.append("'isCorrect':" + (answerBean.getmCurrScore() == answerBean.getmMaxScore()));

                buffer.append("}");
                if (i < answerList.size() - 1) {
                    buffer.append(",");
                }
            }
            buffer.append("]");
            invokeJs("kttb_setAllInputAnswer", "\"" + buffer.toString() + "\"");
        }
    }

    /**
     * Puts one backslash before each single quote, double quote and backslash, for text placed
     * inside a single-quoted argument; e.g. it's becomes it\'s and a\b becomes a\\b. Empty or null
     * input returns "".
     */
    private String replaceAnswerSpecCharacter1(String text){
        if(StringUtils.strEmpty(text)){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i< text.length();i++){
            char ch = text.charAt(i);
            switch (ch){
                case '\'':
                    if(i < 1){
                        buffer.append("\\");
                    }else{
                        if('\\' == text.charAt(i-1)){
                            buffer.append("\\");
                        }else{
                            buffer.append("\\");
                        }
                    }
                    break;
                case '\"':
                    if(i < 1){
                        buffer.append("\\");
                    }else{
                        if('\\' == text.charAt(i-1)){
                            buffer.append("\\");
                        }else{
                            buffer.append("\\");
                        }
                    }
                    break;
                case '\\':
                    buffer.append("\\");
                    break;
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * Escapes values that sit in a single-quoted field inside the double-quoted list string built
     * by setFillInTheBlanksAnswer and setChooseAnswer. A single quote gets two backslashes, or
     * three when the previous character is a backslash; a double quote and a backslash each get
     * three. For example a'b becomes a\\'b. Empty or null input returns "".
     */
    private String replaceAnswerSpecCharacter(String text){
        if(StringUtils.strEmpty(text)){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i< text.length();i++){
            char ch = text.charAt(i);
            switch (ch){
                case '\'':
                    if(i < 1){
                        buffer.append("\\\\");
                    }else{
                        if('\\' == text.charAt(i-1)){
                            buffer.append("\\\\\\");
                        }else{
                            buffer.append("\\\\");
                        }
                    }
                    break;
                case '\"':
                    if(i < 1){
                        buffer.append("\\\\\\");
                    }else{
                        if('\\' == text.charAt(i-1)){
                            buffer.append("\\\\\\");
                        }else{
                            buffer.append("\\\\\\");
                        }
                    }
                    break;
                case '\\':
                    buffer.append("\\\\\\");
                    break;
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    public void getAnswerList(int position,String subject,GetAnswerListener listener){
        // A null listener, or a subject matching none of the three kinds, does nothing. Otherwise
        // the listener is stored under a prefixed key (fitb_, ca_ or lyrics_ plus the position)
        // for the bridge callback to find.
        if(listener != null) {
            if (SchemaUtils.isFillInTheBlanks(subject)) {
                answerListenerMap.put("fitb_" + position, listener);
                invokeJs("kttb_getAllInputAnswer", "" + position);
            }else if(SchemaUtils.isChooseAnswer(subject)){
                answerListenerMap.put("ca_" + position, listener);
                // The position is sent as both arguments.
                invokeJs("kttb_getChoice", position + "," + position);
            }else if(SchemaUtils.isListeningLyrics(subject)){
                // The lyrics request sends no position to the page, so the reply is matched
                // through mPosition instead. Another call that changes mPosition before the reply
                // arrives would point the lookup at a different key.
                mPosition = position;
                answerListenerMap.put("lyrics_"+position,listener);
                invokeJs("kttb_getWord","");
            }
        }
    }

    public void setTopScore(String score,String fullscore,int expend){
        // Sends the two values unquoted, e.g. 8 and 10 give 8,10. An expend of 1 calls showScore,
        // and any other value calls setScore.
        String arg = score+","+fullscore;
        if(expend == 1) {
            invokeJs("showScore", arg);
        }else{
            invokeJs("setScore",arg);
        }
    }

    public void kttbRmDivBottom(){
        invokeJs("kttb_rmDivBottom","");
    }

    public void setChooseAnswer(List<AnswerBean> answerList){
        if(answerList != null && !answerList.isEmpty()){
            // Each answer becomes an object with number, score, all_score, stander_ans and
            // user_ans, all quoted; a negative current score is sent as 0. The comma after the
            // last object is removed before the list is closed and wrapped in double quotes.
            StringBuffer buffer = new StringBuffer("[");
            for(AnswerBean answerBean: answerList){
                buffer.append("{");
                buffer.append("'number':").append("'"+answerBean.getmId()+"',");
                buffer.append("'score':").append("'"+(answerBean.getmCurrScore()<0?0:answerBean.getmCurrScore())+"',");
                buffer.append("'all_score':").append("'"+answerBean.getmMaxScore()+"',");
                buffer.append("'stander_ans':").append("'"+replaceAnswerSpecCharacter(answerBean.getmExamAnswer())+"',");
                buffer.append("'user_ans':").append("'"+replaceAnswerSpecCharacter(answerBean.getmAnswer())+"'");
                buffer.append("},");
            }
            if(buffer.length() != 1) {
                buffer = buffer.deleteCharAt(buffer.length() - 1);
            }
            buffer.append("]");
            invokeJs("kttb_setChooseAnswer","\""+buffer.toString()+"\"");
        }

    }
    public void setCheckAnswer(){
        invokeJs("kttb_checkWriteAns","");
    }

    public void setDivHeight(int height,float dpi){
        // Converts pixels to page units by dividing by dpi and rounding: 300 px at 2.0 gives
        // 150.5, truncated to 150, while 301 gives 151.
        int value = (int)(height / dpi + 0.5f);
        invokeJs("kttb_setDivBotton",""+value);
    }

    public void scrollTop(int scrollY,float dpi){
        // Uses the same rounding as setDivHeight, e.g. 450 at 3.0 gives 150.
        int value = (int)(scrollY / dpi +0.5f);
        invokeJs("kttb_scrollTop",""+value);
    }

    public void preBlank(int posi){
        invokeJs("kttb_preSubject1",""+posi);
    }

    public void nextBlank(int posi){
        invokeJs("kttb_nextSubject1",""+posi);
    }
    /**
     * Page scripts call these methods on the WebView's bridge thread rather than the UI thread, so
     * the listeners they call run on that thread too. showBigImg switches to the UI thread itself.
     */
    public class WebInteract {
        @JavascriptInterface
        public void setHtmlText1(String html) {
            if (mGetHtmlText1Listener != null) {
                mGetHtmlText1Listener.getHtmlText(html);
            }
        }

        @JavascriptInterface
        public void setHtmlChapterText1(String html){
            if(mGetHtmlChapterText1Listener != null){
                mGetHtmlChapterText1Listener.getHtmlChapterText(html);
            }
        }

        @JavascriptInterface
        public void getWordHtml(String html){
            if(mGetHtmlText1Listener != null){
                mGetHtmlText1Listener.getHtmlText(html);
            }
        }
        @JavascriptInterface
        public void getWord(String childNumber,String orgWord) {
            // An empty word shows a toast and leaves the listener in the map, so a later call with
            // a word can still deliver it.
            if(StringUtils.strEmpty(orgWord)){
                UIUtils.showShortToast("请输入答案!");
            }else {
                GetAnswerListener listener = answerListenerMap.get("lyrics_" + mPosition);
                if (listener != null) {
                    listener.getWord(orgWord, childNumber, mPosition);
                    answerListenerMap.remove("lyrics_" + mPosition);
                }
            }
        }
        @JavascriptInterface
        public void getJudgeAnswer(String childNumber,String answer){
            if(onBtnClickListener != null){
                onBtnClickListener.btnClick(WordExamWebView.this, mPosition, childNumber, answer);
            }
        }

        /**
         * 选择答案获取回调
         */
        @JavascriptInterface
        public void kttb_getChoice(String answer,String id,int count,int finshedCount,int position){
            // The position comes from the page, echoing the one getAnswerList sent; the listener
            // is removed after one delivery.
            GetAnswerListener listener = answerListenerMap.get("ca_"+position);
            if(listener!=null) {
                listener.getChooseAnswer(answer, id, count, finshedCount, position);
                answerListenerMap.remove("ca_"+position);
            }
        }

        /**
         * 填空类回调
         */
        @JavascriptInterface
        public void getAllInputAnswer(String answerStr,int count,int finshedCount,int position){
            // Matches the fitb_ key stored by getAnswerList. Later calls for the same position
            // find nothing until another request is made.
            GetAnswerListener listener = answerListenerMap.get("fitb_"+position);
            if(listener != null){
                listener.getFillInTheBlanksAnswer(position,answerStr,count, finshedCount);
                answerListenerMap.remove("fitb_"+position);
            }
        }

        @JavascriptInterface
        public void notPre(int posi){
            if(mGetOperatorListener != null){
                mGetOperatorListener.noPreBlank(posi);
            }
        }

        @JavascriptInterface
        public void notNext(int posi){
            if(mGetOperatorListener != null){
                mGetOperatorListener.noNextBlank(posi);
            }
        }

        @JavascriptInterface
        public void kttb_blankFocus(int posi,int count,float scrollY,float inputY,float winH,float dpi){
            if(mGetOperatorListener != null){
                mGetOperatorListener.blankFocus(count,posi,mPosition);
                mGetOperatorListener.scrollTop(scrollY*dpi,inputY*dpi,winH*dpi,mPosition,dpi);
            }
        }


        @JavascriptInterface
        public void kttb_getCursorPos(int start,int count){
            if(mGetOperatorListener != null){
                // Gives the cursor position as a whole percentage of count, e.g. start 3 of 12
                // gives 25; a count below 1 gives 0 instead of dividing by zero.
                int per = count < 1?0:(start*100)/count;
                mGetOperatorListener.getCusorPosi(per);
            }
        }

        @JavascriptInterface
        public void playOrgAudio(String file){
            if(mGetOperatorListener != null){
                mGetOperatorListener.playOrgAudio(file,mPosition);
            }
        }

        @JavascriptInterface
        public void playRecordAudio(String audioId,String file){
            // For example, rec01 becomes rec01.wav.
            String fileName = file+".wav";
            if(mGetOperatorListener != null){
                mGetOperatorListener.playRecordAudio(audioId,fileName);
            }
        }

        @JavascriptInterface
        public void showBigImg(String false_path){
            // Takes the part of the page path from the first "material" onward and resolves it
            // under mBaseFilePath; e.g. /x/material/a.png becomes material/a.png. Nothing happens
            // when either path is empty, or when "material" is absent or at the very start.
            if(!StringUtils.strEmpty(false_path) && !StringUtils.strEmpty(mBaseFilePath)){
                int index = false_path.indexOf("material");
                if(index > 0){
                    String path = false_path.substring(index);
                    final File imgFile = new File(mBaseFilePath,path);
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(UIUtils.getContext(), BigImgAct.class);
                            // The new-task flag lets startActivity work when the context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("big_img_path",imgFile.getAbsolutePath());
                            UIUtils.getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
    }
    /**
     * The methods have empty bodies, so a caller overrides only the callback for the kind of
     * answer it requested.
     */
    public static class GetAnswerListener{
        public void getFillInTheBlanksAnswer(int position,String answer,int maxBlankCount,int alreadyWriteCount){}
        public void getChooseAnswer(String answer,String id,int paramCount,int paramIndex,int position){}
        public void getWord(String orgWord,String childNumber,int position){}
    }

    /**
     * Receives blank navigation, focus, scroll, cursor and audio events from the page; every
     * method defaults to doing nothing.
     */
    public static class GetOperatorListener{
        public void noPreBlank(int position){

        }
        public void noNextBlank(int position){

        }
        public void blankFocus(int size,int posi,int position){

        }
        public void scrollTop(float scrollY,float inputY,float windowHeight,int position,float dpi){

        }
        public void getCusorPosi(int posi){

        }
        public void playOrgAudio(String fileName,int position){

        }

        public void playRecordAudio(String childNumber,String file){

        }
    }

    /**
     * Called from getJudgeAnswer with this view, mPosition, and the child number and answer from
     * the page.
     */
    public interface OnBtnClickListener{
        public void btnClick(WordExamWebView webView, int position, String id, String word);
    }
}
