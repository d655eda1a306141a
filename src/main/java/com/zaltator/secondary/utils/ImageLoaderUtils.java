/*
 * Loads images into ImageViews through one Volley ImageLoader, which the singleton builds once
 * from an app-context request queue and a CombineCache bitmap cache and reuses for every call.
 * Network URLs and local file paths both go through ImageLoader.get; local paths are first turned
 * into file URLs. When loading or displaying fails, the view gets a fallback drawable, pictures_no
 * unless the caller passes another resource ID.
 */
package com.zaltator.secondary.utils;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.CombineCache;

/**
 * 描述:图片加载工具类
 */
public class ImageLoaderUtils {
    //==========================================================================
    // 常量定义 Constants definition
    //==========================================================================
    public static final String TAG = "ImageLoaderUtils";

    //==========================================================================
    // 变量定义 Variables definition
    //==========================================================================
    private static ImageLoaderUtils mInstance = null;
    /**
     * Fallback drawable for the overloads that take no defPictId.
     */
    private int mDefPictId = R.mipmap.pictures_no;
    private com.android.volley.toolbox.ImageLoader mImageLoader = null;

    //==========================================================================
    // 函数定义 Functions definition
    //==========================================================================
    private ImageLoaderUtils(){
        // UIUtils.getContext() must return a usable context by the time getInstance is first
        // called, since the request queue is built here.
        RequestQueue requestQueue = Volley.newRequestQueue(UIUtils.getContext());
        CombineCache combineCache = new CombineCache();
        mImageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, combineCache);
    }

    public static ImageLoaderUtils getInstance() {
        if (mInstance == null) {
             synchronized (ImageLoaderUtils.class) {
                 if(mInstance == null){
                     mInstance = new ImageLoaderUtils();
                 }
             }
        }

        return mInstance;
    }

    public void loadImageOnNet(final String url, final ImageView destImgView){
        loadImageOnNet(url, destImgView, mDefPictId);
    }

    public void loadImage(final String url, final ImageView destImgView){
        loadImage(url, destImgView, mDefPictId);
    }

    /**
     * Unlike loadImageOnNet, this passes the view's current width and height as the maximum decode
     * size. Before layout both are 0, which Volley treats as no limit.
     */
    public void loadImage(final String url, final ImageView destImgView, final int defPictId){

        // Volley may call onResponse first with isImmediate true and a cached or null bitmap, then
        // again when the download finishes. A null bitmap clears the view.
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                try {
                    destImgView.setImageBitmap(imageContainer.getBitmap());
                } catch (Exception e) {
                    // An exception while setting the bitmap shows defPictId instead of propagating
                    // into Volley's delivery.
                    LogUtils.w(TAG, "loadImageOnNet [" + url + "]", e);
                    destImgView.setImageResource(defPictId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.w(TAG, "loadImageOnNet [" + url + "]", volleyError);
                destImgView.setImageResource(defPictId);
            }
        }, destImgView.getWidth(), destImgView.getHeight());

    }

    public void loadImageOnNet(final String url, final ImageView destImgView, final int defPictId){

        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                try {
                    destImgView.setImageBitmap(imageContainer.getBitmap());
                } catch (Exception e) {
                    LogUtils.w(TAG, "loadImageOnNet [" + url + "]", e);
                    destImgView.setImageResource(defPictId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.w(TAG, "loadImageOnNet [" + url + "]", volleyError);
                destImgView.setImageResource(defPictId);
            }
        });

    }

    public void loadImageOnLocalFilePath(final String filePath, final ImageView destImgView){
        this.loadImageOnLocalFilePath(filePath, destImgView, mDefPictId);
    }

    /**
     * 函数功能: 加载本地文件路径的图片
     * @param filePath
     * @param destImgView
     */
    public void loadImageOnLocalFilePath(final String filePath, final ImageView destImgView, final int defPictId){
        String path = filePath.trim();
        String imagePath = "file://" + path;
        if(path.startsWith("/")){
            imagePath = "file:/" + path;
        }

        loadImageOnNet(imagePath, destImgView, defPictId);
    }


}
