/*
 * Looks an image up through a list of cache levels ordered by priority, highest first, and stores
 * each new image in every level. When every level misses and the url contains "file:", the file is
 * decoded from disk, downsampled by powers of two to the size in the key, then stored in every
 * level so the next lookup hits.
 */
package com.zaltator.secondary.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：组合图片缓存，依优先级查找各级缓存；本地图片("file:" 地址)在此直接从文件解码
 */
public class CombineCache implements ImageLoader.ImageCache {
    private static final String FILE_SCHEME = "file:";

    private final List<BaseImageCache> mCaches = new ArrayList<BaseImageCache>();

    public CombineCache() {
        mCaches.add(new MemoryCache());
        Collections.sort(mCaches, new Comparator<BaseImageCache>() {
            @Override
            public int compare(BaseImageCache lhs, BaseImageCache rhs) {
                // Comparing rhs to lhs puts the higher mPriority first.
                return Integer.compare(rhs.mPriority, lhs.mPriority);
            }
        });
    }

    /**
     * The first level holding the image answers. Volley cannot fetch a "file:" url, so a local
     * image missing from every level is decoded here, within the size in the key.
     */
    @Override
    public Bitmap getBitmap(String url) {
        for (BaseImageCache cache : mCaches) {
            Bitmap bitmap = cache.getBitmap(url);
            if (bitmap != null) {
                return bitmap;
            }
        }
        // The scheme may sit anywhere in the key, so any text before it, such as Volley's size
        // prefix, is skipped.
        int fileIndex = url.indexOf(FILE_SCHEME);
        if (fileIndex < 0) {
            return null;
        }
        Bitmap bitmap = decodeLocalFile(url.substring(fileIndex + FILE_SCHEME.length()), url);
        if (bitmap != null) {
            putBitmap(url, bitmap);
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        for (BaseImageCache cache : mCaches) {
            cache.putBitmap(url, bitmap);
        }
    }

    /**
     * Decodes the file, subsampled to about the "#W..#H.." size that Volley puts in the cache key
     * (0 meaning no limit).
     */
    private Bitmap decodeLocalFile(String path, String key) {
        // Cuts leading slashes down to one, e.g. "///sdcard/a.png" becomes "/sdcard/a.png".
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first pass reads only the bounds; a size of 0 or less means the file is missing or
        // not an image, so nothing is decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int maxWidth = readKeySize(key, "#W");
        int maxHeight = readKeySize(key, "#H");
        int sampleSize = 1;
        if (maxWidth > 0 || maxHeight > 0) {
            // Doubles the sample while the halved image still meets every limit that is set; e.g.
            // 1600x1200 with #W400#H300 gives 4 (800x600, then 400x300 still fits), and stops
            // because 8 would fall below.
            while ((maxWidth == 0 || options.outWidth / (sampleSize * 2) >= maxWidth)
                    && (maxHeight == 0 || options.outHeight / (sampleSize * 2) >= maxHeight)) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private int readKeySize(String key, String mark) {
        int start = key.indexOf(mark);
        if (start < 0) {
            return 0;
        }
        start += mark.length();
        int end = start;
        while (end < key.length() && Character.isDigit(key.charAt(end))) {
            end++;
        }
        // Reads the digits right after the mark; no mark or no digits gives 0, meaning no limit.
        return end > start ? Integer.parseInt(key.substring(start, end)) : 0;
    }
}
