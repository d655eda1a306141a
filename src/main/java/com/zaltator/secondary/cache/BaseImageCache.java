package com.zaltator.secondary.cache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 描述：图片缓存的一级，CombineCache按mPriority从高到低依次查找
 */
public abstract class BaseImageCache implements ImageLoader.ImageCache {
    /**
     * CombineCache sorts by it once, when built, so a later change has no effect there.
     */
    protected int mPriority;
    /**
     * While false, the level stores nothing.
     */
    protected boolean isCache = true;

    public abstract void clear();
}
