/*
 * Shows one exam item per ViewPager page, building either a local HTML page in an ExamWebView or a
 * translucent video surface, depending on each ChildPaperItemBean's type. mPageViewList is kept
 * index-aligned with mData so callers can reach a built page, its web view or its surface by
 * position. When an HTML page finishes loading, new-structure items get template data built with
 * orderShowData, and choice items and non-main fill-in-the-blank items get saved answers looked up
 * in the FlowWorkManager's paper. The listener and then the flow manager are notified after that.
 * setPrimaryItem records the page on screen for setSubjectBg and getSurfaceView, and release tears
 * the built pages down.
 */
package com.zaltator.secondary.adapter;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.webview.ExamWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExamContentAdapter extends PagerAdapter {
    /**
     * Items shown by the pager; getCount and every position lookup index into this list.
     */
    private List<ChildPaperItemBean> mData;
    /**
     * One slot per item, holding the last view built for that position, or null if none has been
     * built yet.
     */
    private List<View> mPageViewList;
    private FlowWorkManager mFlowWorkManager;
    private HtmlLoadStatuListener mHtmlLoadStatuListener;
    /**
     * Surface of the most recent primary page that was a video; it is kept when a later primary
     * page is not a video.
     */
    private ExamSurfaceView mPresurfaceView;
    /**
     * View last passed to setPrimaryItem, which is the page currently on screen.
     */
    private View mPreContentView;

    /**
     * Passed to getContentJsonStr when new-structure pages finish loading, so it is read at that
     * moment, not when the page is created.
     */
    private List<String> orderShowData;

    public ExamContentAdapter(List<ChildPaperItemBean> data, FlowWorkManager flowWorkManager) {
        mData = data;
        this.mFlowWorkManager = flowWorkManager;
        // Pre-filled with nulls so instantiateItem can replace the slot at any position instead of
        // appending. Example: with three items the list starts as [null, null, null], and building
        // position 1 gives [null, v, null].
        mPageViewList = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            mPageViewList.add(null);
        }
    }

    public void setHtmlLoadStatuListener(HtmlLoadStatuListener htmlLoadStatuListener) {
        this.mHtmlLoadStatuListener = htmlLoadStatuListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * 销毁一个内容
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * 初始化一个内容
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ChildPaperItemBean childPaperItemBean = mData.get(position);
        String type = childPaperItemBean.getmType();
        View view = null;
        // Types that are neither HTML nor video leave view null.
        if (SchemaUtils.isHtml(type)) {
            //html
            view = UIUtils.getViewByLayoutId(R.layout.item_exam_html_pager);
            initHtmlShow(view, childPaperItemBean);
        } else if (SchemaUtils.isVideo(type)) {
            //video
            view = UIUtils.getViewByLayoutId(R.layout.item_exam_video_pager);
            initVideoShow(view, position);
        }
        // Removing and then inserting at the same index replaces the slot and keeps later indices
        // unchanged.
        if (position < mPageViewList.size()) {
            mPageViewList.remove(position);
        }
        mPageViewList.add(position, view);
        container.addView(view);
        return view;
    }

    private void initVideoShow(View view, int position) {
        ExamSurfaceView surfaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);
        //设置tag 用来保存当前页面的位置
        surfaceView.setTag(Integer.valueOf(position));

        // A surface on top, a translucent pixel format and a transparent page background together
        // let the surface draw above the window while its empty areas stay see-through.
        surfaceView.setZOrderOnTop(true);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        //设置surfaceView透明
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initHtmlShow(View view, final ChildPaperItemBean childPaperItemBean) {
        final ExamWebView examWebView = (ExamWebView) view.findViewById(R.id.wv_webview);
        // The base directory is set before loadUrl, so the web view already has it when the page
        // starts loading.
        examWebView.setmBaseFile(new File(childPaperItemBean.getBasePath()));
        File htmlFile = new File(childPaperItemBean.getHtmlFilePath());

        examWebView.setNewStruct(childPaperItemBean.isNewStruct());
        examWebView.loadUrl("file://" + htmlFile.getAbsolutePath());

        // All later work for the page, both template data and history answers, waits for
        // onPageFinished.
        examWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (childPaperItemBean.isNewStruct()) {
                    //新题型需要装载数据
                    examWebView.setTemplateData(childPaperItemBean.getContentJsonStr(orderShowData));
                }

                webHtmlLoadFinshed(view, childPaperItemBean);
            }
        });
    }

    /**
     * Restores saved answers into the loaded page, then notifies. History answers need a
     * FlowWorkManager, but each of the two notifications runs on its own null check. Main
     * fill-in-the-blank items get no history answers.
     */
    private void webHtmlLoadFinshed(WebView view, ChildPaperItemBean childPaperItemBean) {
        if (null != mFlowWorkManager) {
            boolean wasChoose = SchemaUtils.isChooseAnswer(childPaperItemBean.getCategory());
            if (wasChoose) {
                ExamWebView webView = (ExamWebView) view;
                webView.initChooseHistoryAnswer(getHistoryAnwser(mFlowWorkManager.getPaperBean(), childPaperItemBean.getmSectionItemId()));
            } else {
                boolean fillBlank = SchemaUtils.isFillInTheBlanks(childPaperItemBean.getCategory()) && !childPaperItemBean.isMainItem();
                if (fillBlank) {
                    ExamWebView webView = (ExamWebView) view;
                    webView.initFillBlankHistoryAnswer(getHistoryAnwser(mFlowWorkManager.getPaperBean(), childPaperItemBean.getmSectionItemId()));
                }
            }
        }
        if (null != mHtmlLoadStatuListener)
            mHtmlLoadStatuListener.htmlLoadFinshed(childPaperItemBean, view);
        if (null != mFlowWorkManager)
            mFlowWorkManager.htmlLoadFinshed(childPaperItemBean, view);
    }

    /**
     * Walks every section and each of its items, and returns the history answers of the first item
     * whose operId equals the given id; TextUtils.equals also matches two nulls. It returns a new
     * empty list when the paper is null or no item matches.
     */
    private List<AnswerBean> getHistoryAnwser(PaperBean paperBean, String operId) {
        if (null != paperBean) {
            List<SectionBean> sectionBeanList = paperBean.getmSectionBeanList();
            for (SectionBean sectionBean : sectionBeanList) {
                List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                for (SectionItemBean sectionItem : sectionItemBeanList) {
                    if (TextUtils.equals(sectionItem.getmOperId(), operId)) {
                        return sectionItem.getmHistoryAnswerBeanList();
                    }
                }
            }
        }
        return new ArrayList<>(0);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Runs only when the primary page changes, since ViewPager calls this repeatedly for the
        // same page.
        if (mPreContentView != object) {
            ChildPaperItemBean childPaperItemBean = mData.get(position);
            mPreContentView = (View) object;
            if (SchemaUtils.isVideo(childPaperItemBean.getmType())) {
                mPresurfaceView = (ExamSurfaceView) mPreContentView.findViewById(R.id.sv_exam_video_play);
            }
        }
    }

    /**
     * Returns null for out-of-range positions and for slots not built yet.
     */
    public View getViewByPosi(int posi) {
        if (posi >= 0 && posi < mPageViewList.size())
            return mPageViewList.get(posi);
        else {
            return null;
        }
    }

    /**
     * @param posi position
     * @return 获取当前显示内容的webview
     */
    public ExamWebView getExamWebViewByPosi(int posi) {
        View view = getViewByPosi(posi);
        if (null != view) {
            // Cast to ExamWebView; if the page holds no view with this id, the lookup gives null.
            return (ExamWebView) view.findViewById(R.id.wv_webview);
        }
        return null;
    }

    /**
     * @param posi 获取内容的层级结构
     * @return ChildPaperItemBean
     */
    public ChildPaperItemBean getChildItemBean(int posi) {
        if (posi >= 0 && null != mData && posi < mData.size()) {
            return mData.get(posi);
        }
        return null;
    }

    /**
     * 设置填空题背景色
     */
    public void setSubjectBg(String lastPosition) {
        // Acts only on the current primary page. lastPosition is passed to the page both to
        // recolor that item and to scroll to it, and an empty value does nothing.
        if (null != mPreContentView && !StringUtils.strEmpty(lastPosition)) {
            ExamWebView examWebView = (ExamWebView) mPreContentView.findViewById(R.id.wv_webview);
            if (null != examWebView) {
                examWebView.chanageItemBgColor(lastPosition);
                examWebView.scrollToItem(lastPosition);
            }
        }
    }

    /**
     * Returns the video surface of the page built at position. The saved primary surface is
     * returned only when the page list is empty, as after release clears it; with a non-empty
     * list, a missing surface gives null. Example: after release, getSurfaceView(2) finds no slot
     * and returns mPresurfaceView.
     */
    public ExamSurfaceView getSurfaceView(int position) {
        //如果现在已经切换了，则返回null
        if (position > -1 && position < mPageViewList.size()) {
            View view = mPageViewList.get(position);
            if (null != view) {
                View showView = view.findViewById(R.id.sv_exam_video_play);
                if (null != showView && showView instanceof ExamSurfaceView) {
                    return (ExamSurfaceView) showView;
                }
            }
        }
        if (mPageViewList.isEmpty()) {
            return mPresurfaceView;
        } else {
            return null;
        }
    }

    /**
     * Every page is reported as gone, so notifyDataSetChanged destroys and rebuilds each built
     * page instead of keeping it.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        //notifyDataSetChanged 时刷新整个viewpager的数据
        return POSITION_NONE;
    }

    /**
     * Callback with an empty default method, so callers override it only when needed; it receives
     * the item and the web view that finished loading.
     */
    public static class HtmlLoadStatuListener {
        public void htmlLoadFinshed(ChildPaperItemBean childPaperItemBean, WebView wv) {

        }
    }

    /**
     * Destroys the WebViews of built pages and then clears the list. A page with a video surface
     * only has that surface hidden.
     */
    public void release() {
        if (null != mPageViewList && !mPageViewList.isEmpty()) {
            for (View view : mPageViewList) {
                if (null != view) {
                    // Checked first; the continue skips the web-view search for a page that has a
                    // surface.
                    View tempView = view.findViewById(R.id.sv_exam_video_play);
                    if (null != tempView) {
                        tempView.setVisibility(View.GONE);
                        continue;
                    }
                    tempView = view.findViewById(R.id.wv_webview);
                    if (null != tempView) {
                        WebView tempWebView = (WebView) tempView;
                        // The web view is detached from its parent before destroy is called.
                        ViewGroup parent = (ViewGroup) tempWebView.getParent();
                        if (null != parent) {
                            parent.removeView(tempWebView);
                        }
                        tempWebView.removeAllViews();
                        tempWebView.destroy();
                    }
                }
            }
            // After clearing, getViewByPosi returns null for every position and getSurfaceView
            // falls back to mPresurfaceView.
            mPageViewList.clear();
        }
    }

    /**
     * Must be set before new-structure pages finish loading for this order to reach their template
     * data.
     */
    public void setOrderShowData(List<String> orderShowData) {
        this.orderShowData = orderShowData;
    }
}
