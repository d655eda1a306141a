package com.zaltator.secondary.cache;

import com.zaltator.secondary.utils.EncryptionUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileUtils;

import java.io.File;

/**
 * 描述：键值缓存，每个键一个文件，数据缓存在data目录，临时缓存在temp目录
 */
public class ETSCache {
    /**
     * One instance per directory, each made on first use.
     */
    private static ETSCache mDataCache;
    private static ETSCache mTempCache;

    private final String mCacheDir;

    private ETSCache(String cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Synchronized so that at most one data cache is ever made.
     */
    public static synchronized ETSCache getDataCache() {
        if (mDataCache == null) {
            mDataCache = new ETSCache(FileConstantUtils.getCacheDataDir());
        }
        return mDataCache;
    }

    public static synchronized ETSCache getTempCache() {
        if (mTempCache == null) {
            mTempCache = new ETSCache(FileConstantUtils.getCacheTempDir());
        }
        return mTempCache;
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            FileUtils.saveStringToFile(value, getFile(key).getAbsolutePath());
        }
    }

    /**
     * Stored as decimal text, which getAsInt reads back.
     */
    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * @return the value, or null when the key is not stored
     */
    public synchronized String getAsString(String key) {
        return FileUtils.file2Str(getFile(key));
    }

    /**
     * @return the value, or 0 when the key is not stored or holds no number
     */
    public int getAsInt(String key) {
        String value = getAsString(key);
        try {
            // Trimmed, so " 12\n" still reads as 12.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each instance locks itself, so the data and temp caches never block each other.
     */
    public synchronized boolean remove(String key) {
        return FileUtils.deleteFile(getFile(key));
    }

    private File getFile(String key) {
        // The key is hashed, so any key, even one holding "/", maps to one flat file name.
        return new File(mCacheDir, "cache_" + EncryptionUtils.md5(key));
    }
}
