/*
 * Supplies four pages to a ViewPagerWithPoint, each a web view that loads intro/intro_N.html under
 * the base directory set by setBaseDir. getItemView inflates a page, tags it with its position and
 * binds it through initView; updateShow rebinds an existing page view. Only the page at position 2
 * shows the play and record controls. A missing HTML file, a finished page load, a page selection
 * and each button tap are reported to one optional OnBtnClickListener.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.PhonoGramStudyHolder;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.ViewPagerWithPoint;

import java.io.File;

/**
 * 音标学习页面适配器
 */

public class PhonogramStudyAdapter implements ViewPagerWithPoint.IViewPagerAdapter{

    /**
     * Read when each page is bound, so setBaseDir has to be called before the pager asks for
     * pages.
     */
    private String mBaseDir = "";
    private OnBtnClickListener onBtnClickListener;

    public void setBaseDir(String baseDir) {
        mBaseDir = baseDir;
    }

    @Override
    public View getItemView(int position) {
        View inflate = UIUtils.getViewByLayoutId(R.layout.item_phonogram_study);
        // The page index is stored under the layout id as the tag key, leaving the plain tag free.
        inflate.setTag(R.layout.item_phonogram_study, position);
        initView(position,inflate);
        return inflate;
    }

    @Override
    public int getItemCount() {
        // Fixed at four pages, matching the files intro_1.html to intro_4.html.
        return 4;
    }

    @Override
    public void onPageSelected(int position) {
        if (null != onBtnClickListener){
            onBtnClickListener.onPageSelected(position);
        }
    }


    public void initView(int postiton,View contentView){
        PhonoGramStudyHolder phonoGramStudyHolder = new PhonoGramStudyHolder(contentView);
        // Position 0 maps to intro/intro_1.html, position 3 to intro/intro_4.html.
        File stepHtmlFile = new File(mBaseDir, "intro" + File.separator + "intro_" + (postiton + 1) + ".html");
        if (stepHtmlFile.exists()){
            // The client is attached before loading so that onPageFinished reports this page's
            // position.
            setWebViewListener(phonoGramStudyHolder.mWebView,postiton);
            phonoGramStudyHolder.mWebView.loadHtmlFile(stepHtmlFile);
        }else{
            // Each page bound without its file reports onPackError again, so one missing file can
            // trigger the callback more than once.
            if (null != onBtnClickListener){
                onBtnClickListener.onPackError();
            }
        }

        //如果是跟读的页面，加载按钮
        if (postiton == 2 && stepHtmlFile.exists()){
            phonoGramStudyHolder.mLayoutMediaHelper.setVisibility(View.VISIBLE);
            phonoGramStudyHolder.mPlayView.setCenterBg(R.mipmap.ic_green_stop_step);
            phonoGramStudyHolder.mPlayView.setProg(100,0);

            phonoGramStudyHolder.mRecordView.setCenterBg(R.mipmap.recording);
            phonoGramStudyHolder.mRecordView.setProg(100,0);

            phonoGramStudyHolder.mRippleView.stopRippleAnimation();

            setListener(phonoGramStudyHolder,postiton);
        }else{
            // Every other page, and page 2 when its file is missing, hides the controls.
            phonoGramStudyHolder.mLayoutMediaHelper.setVisibility(View.GONE);
        }
    }

    /**
     * A null view is ignored; otherwise a fresh holder is built on the existing view and the page
     * is reloaded.
     */
    public void updateShow(int postiton, View contentView) {
        if (null != contentView){
            initView(postiton, contentView);
        }
    }

    /**
     * Each of the three buttons maps to its own callback, and the listener is checked at tap time.
     */
    public void setListener(final PhonoGramStudyHolder mViewHolder, final int position) {
        mViewHolder.mRecordLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBtnClickListener){
                    onBtnClickListener.onPlayLocalRecord();
                }
            }
        });

        mViewHolder.mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBtnClickListener){
                    onBtnClickListener.onPlayPhonogram();
                }
            }
        });

        mViewHolder.mRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBtnClickListener){
                    onBtnClickListener.onRecord();
                }
            }
        });
    }

    /**
     * Replaces any client already on the web view.
     */
    public void setWebViewListener(WebView webView,final int position){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                if (null != onBtnClickListener){
                    onBtnClickListener.onPageFinished(position);
                }
            }
        });
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener{
        void onPackError();
        void onPageFinished(int position);
        void onPageSelected(int position);
        void onPlayLocalRecord();
        void onPlayPhonogram();
        void onRecord();
    }
}
