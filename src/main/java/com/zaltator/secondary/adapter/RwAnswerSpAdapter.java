/*
 * Shows one page per WorkInfoBean, and each page holds a ReadWriteWebView that loads the local
 * file rw-index-1.html. When the page finishes loading, the view gets a shared question string,
 * the start index and strings built from that item. The listener and position must be set before
 * pages are created, because initShowView copies them into each web view. The question string and
 * start index are read only when a page finishes loading. Items flagged by isSub get task-read
 * answer data; all other items get the plain answer data.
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

public class RwAnswerSpAdapter extends PagerAdapter {
    private Context            mContext;
    private List<WorkInfoBean> mData;
    /**
     * Starts as an empty string, so a page that finishes loading before setmQuestionJsonStr is
     * called passes "" to the web view rather than null.
     */
    private String             mQuestionJsonStr = "";
    /**
     * One value shared by every page of this adapter, unlike the per-page position argument of
     * instantiateItem; it is copied into each web view when the view is set up.
     */
    private int                mPosition;
    private int                mStartIndex;
    private ReadWriteWebView.GetRwOperatorListener mRwOperatorListener;

    public RwAnswerSpAdapter(Context context , List<WorkInfoBean> data){
        this.mContext            = context;
        this.mData               = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never calls instantiateItem.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are not kept for reuse; a page scrolled back into range is inflated and loaded
        // again from scratch.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent and then added by hand, so the root is attached exactly once to
        // the pager container.
        View view = View.inflate(mContext , R.layout.item_readwrite_exam_sub_content , null);
        container.addView(view);
        // Stores the page index under the layout id key, so code holding only the view can find
        // its index.
        view.setTag(R.layout.item_readwrite_exam_sub_content, position);
        initShowView(view , position);
        return view;
    }

    public void initShowView(View view , final int position){
        // Positions at or beyond the list size leave the inflated view empty instead of throwing.
        if(mData != null && position < mData.size()){
            final ReadWriteExamHolder examHolder = new ReadWriteExamHolder(view);
            // If this file is missing, the listener and position are still set on the web view,
            // but nothing is loaded.
            File answerFile = new File(EtsUtils.getCommonFilePathStr() , "rw-index-1.html");
            examHolder.mWebView.setmRwOperatorListener(mRwOperatorListener);
            examHolder.mWebView.setmPosition(mPosition);
            examHolder.mWebView.setFormMainPanel(false);
            if(answerFile.exists()) {
                final WorkInfoBean infoBean = mData.get(position);
                // The client is installed before loadHtmlFile, so the data is pushed only after
                // the page finishes loading.
                examHolder.mWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Non-sub items send the answer string through setDxAnswer. Sub items send
                        // the task-read answer string through setTaskReadAnswer.
                        if(!infoBean.isSub()) {
                            String infoStr = RwUtils.getInfoJsonStr(infoBean);
                            String ansStr  = RwUtils.getRwInfoAnswerJsonStr(infoBean);
                            examHolder.mWebView.setDxAnswer(mQuestionJsonStr, infoStr, mStartIndex, ansStr, false);
                        }else {
                            String infoStr = RwUtils.getInfoJsonStr(infoBean);
                            String ansStr  = RwUtils.getRwAnsSpTaskReadJsonStr(infoBean);
                            // The part index is converted to a one-based number, so a part index
                            // of 0 is passed as 1.
                            examHolder.mWebView.setTaskReadAnswer(mQuestionJsonStr, mStartIndex, ansStr, false, infoStr, infoBean.getPartIndexOfQuestion() + 1);
                        }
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

    /**
     * A holder is built for each call and finds the web view again, because nothing is cached in
     * the view's tags.
     */
    public class ReadWriteExamHolder{
        private ReadWriteWebView mWebView;

        public ReadWriteExamHolder(View mRootView){
            mWebView = (ReadWriteWebView)mRootView.findViewById(R.id.web_question);
        }
    }
}
