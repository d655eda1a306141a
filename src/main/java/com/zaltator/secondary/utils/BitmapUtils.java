/*
 * Saves bitmaps to files and picks a sample size for decoding. saveBitmapToFile reports every
 * failure as an empty string. computeSampleSize reads only the bounds already stored in the
 * options.
 */
package com.zaltator.secondary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存与采样工具
 */
public class BitmapUtils {

    /**
     * 保存图片到文件
     *
     * @return 保存的文件全路径，失败时为空串
     */
    public static String saveBitmapToFile(String dirPath, String fileName, Bitmap bitmap, boolean isJpeg, int quality) {
        if (bitmap == null || StringUtils.strEmpty(dirPath) || StringUtils.strEmpty(fileName)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e("BitmapUtils", "saveBitmapToFile " + e.getMessage());
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 计算采样率：取 2 的幂，使解码后的像素数不超过 maxNumOfPixels，且短边不小于 minSideLength（-1 表示不限）
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // An unknown size or no pixel limit means no scaling, so the result is 1.
        if (width <= 0 || height <= 0 || maxNumOfPixels <= 0) {
            return sampleSize;
        }
        // The long cast keeps the pixel product from overflowing an int. Example: 4000x3000 with a
        // maximum of 1000000 and no minimum tries 1 (12M pixels), 2 (3M), 4 (750k) and returns 4.
        // With minSideLength 1000, the step to 4 would leave a short side of 750, so it stops at
        // 2.
        while ((long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels) {
            int next = sampleSize * 2;
            if (minSideLength > 0 && Math.min(width, height) / next < minSideLength) {
                break;
            }
            sampleSize = next;
        }
        return sampleSize;
    }
}
