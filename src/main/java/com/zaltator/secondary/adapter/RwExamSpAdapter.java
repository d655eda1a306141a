/*
 * Nested pager adapter used by RwExamMpAdapter.initSubData. It shows one page per WorkInfoBean,
 * each with a ReadWriteWebView that loads the local file rw-index-1.html. Once a page finishes
 * loading, it calls setDxQuestion with the shared question string, that item's info string, the
 * start index and the item's answer string. Listener and position are copied into each web view in
 * initShowView, so they must be set before the pager creates pages. The question string and start
 * index are read only when a page finishes loading.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.widget.webview.ReadWriteWebView;

import java.io.File;
import java.util.List;

public class RwExamSpAdapter extends PagerAdapter {
    private Context            mContext;
    /**
     * Defaults to an empty string, so pages that finish loading before the setter is called pass
     * "" instead of null.
     */
    private String             mQuestionJsonStr =  "";
    /**
     * The outer page index set by RwExamMpAdapter. Every sub-page passes this same value to its
     * web view.
     */
    private int                mPosition;
    private int                mStartIndex;
    private List<WorkInfoBean> mData;
    private ReadWriteWebView.GetRwOperatorListener mRwOperatorListener;

    public RwExamSpAdapter(Context context , List<WorkInfoBean> data){
        this.mContext            = context;
        this.mData               = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero sub-pages.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Sub-pages are not cached. Scrolling back reinflates and reloads the HTML.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(mContext , R.layout.item_readwrite_exam_sub_content , null);
        container.addView(view);
        // The tag keeps the sub-page index on its root view under the layout id.
        view.setTag(R.layout.item_readwrite_exam_sub_content, position);
        initShowView(view , position);
        return view;
    }

    public void initShowView(View view , final int position){
        // Positions past the end of the list leave the inflated page empty.
        if(mData != null && position < mData.size()){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            // The listener, position and panel flag are set even if this file is missing, but the
            // page is loaded only when the file exists.
            File answerFile = new File(EtsUtils.getCommonFilePathStr() , "rw-index-1.html");
            examHolder.mWebView.setmRwOperatorListener(mRwOperatorListener);
            examHolder.mWebView.setmPosition(mPosition);
            examHolder.mWebView.setFormMainPanel(false);
            if(answerFile.exists()) {
                final WorkInfoBean infoBean = mData.get(position);
                // The client is installed before loading, so the data arrives only after the page
                // has finished loading.
                examHolder.mWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        String infoStr = RwUtils.getInfoJsonStr(infoBean);
                        String ansStr  = RwUtils.getRwInfoAnswerJsonStr(infoBean);
                        // Unlike RwAnswerSpAdapter, this adapter has no isSub branch: every item
                        // goes through setDxQuestion.
                        examHolder.mWebView.setDxQuestion(mQuestionJsonStr , infoStr , mStartIndex , ansStr);
                    }
                });
                examHolder.mWebView.loadHtmlFile(answerFile);
            }
        }
    }

    public void setmPosition(int position) {
        this.mPosition = position;
    }

    public void setmRwOperatorListener(ReadWriteWebView.GetRwOperatorListener mRwOperatorListener){
        this.mRwOperatorListener = mRwOperatorListener;
    }

    public void setmQuestionJsonStr(String mQuestionJsonStr) {
        this.mQuestionJsonStr = mQuestionJsonStr;
    }

    public void setmStartIndex(int mStartIndex) {
        this.mStartIndex = mStartIndex;
    }

    public class ReadWriteExamHolder{
        private ReadWriteWebView mWebView;

        /**
         * Looks up the web view on each construction, because the holder is not cached on the
         * view.
         */
        public ReadWriteExamHolder(View mRootView){
            mWebView = (ReadWriteWebView)mRootView.findViewById(R.id.web_question);
        }
    }
}
