/*
 * Chooses a writable base directory for the app's cache files and reports the free space on
 * external storage. getAppBaseFold first reads a path saved under ETS_CACHE_ROOT_DIR_KEY. With no
 * saved path it runs getBaseFold's ordered search over external and internal candidates; a saved
 * path is kept only if it is, or can be made into, a directory. The chosen path is saved back, so
 * later calls start from the same place. A candidate is accepted when mkdirs creates it or it
 * already is a directory, and any exception from a candidate is swallowed so the search moves on.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD资源路径工具
 */
public class SdUtils {

    /**
     * 临时资源目录
     */
    public static final String APP_BASE_FOLD_NAME = SystemConstant.ETS_CACHE_ROOT_DIR;

    /**
     * 判断sd卡是否可用
     *
     * @return
     */
    public static boolean sdAvailable() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取应用临时文件路径（如果没有自动创建，SD卡不可用则取应用程序内部存储目录，该目录下有可能被系统删除文件）
     *
     * @return
     */
    public static File getAppBaseFold() {
        // When getStrVal gives null, the full candidate search runs; otherwise the saved path is
        // checked first.
        String filePath = SysSharePrefUtils.getStrVal(SystemConstant.ETS_CACHE_ROOT_DIR_KEY);
        File file;
        if (filePath == null) {
            file = getBaseFold();
        } else {
            file = checkPreFilePathAvailable(filePath);
        }
        // getBaseFold returns null when every candidate fails. The app's files directory itself,
        // with no APP_BASE_FOLD_NAME subfolder, is then the last resort.
        if (file == null) {
            file = UIUtils.getContext().getFilesDir();
        }
        //无论以前是否设置成功，这里都再次设置下
        SysSharePrefUtils.putStr(SystemConstant.ETS_CACHE_ROOT_DIR_KEY, file.getAbsolutePath());
        return file;
    }

    /**
     * 检验之前设置资源路径是否可用
     *
     * @param filePath
     * @return
     */
    private static File checkPreFilePathAvailable(String filePath) {
        File file = new File(filePath);
        try {
            // mkdirs returns true only when it created the directory, so an existing directory is
            // caught by isDirectory. A saved path that is a plain file, or that throws, falls back
            // to the search.
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }
        file = getBaseFold();
        return file;
    }

    /**
     * 依次尝试各候选目录，返回第一个可创建或已存在的目录，都不可用时返回null
     *
     * @return
     */
    private static File getBaseFold() {
        File file;
        boolean sdAvailable = cacheSdAvaiable();
        // When external storage is mounted, four candidates come first, in order: the external
        // storage root, the app's external Downloads files directory, the public Downloads
        // directory and the app's external cache directory, each with APP_BASE_FOLD_NAME appended.
        if (sdAvailable) {// 优先使用sd卡
            // sd卡根路径
            file = new File(Environment.getExternalStorageDirectory(), APP_BASE_FOLD_NAME);
            try {
                if (file.mkdirs()) {
                    return file;
                }
                if (file.isDirectory()) {
                    return file;
                }
            } catch (Exception ignored) {
            }

            file = UIUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            file = new File(file, APP_BASE_FOLD_NAME);
            try {
                if (file.mkdirs()) {
                    return file;
                }
                if (file.isDirectory()) {
                    return file;
                }
            } catch (Exception ignored) {
            }

            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            file = new File(file, APP_BASE_FOLD_NAME);
            try {
                if (file.mkdirs()) {
                    return file;
                }
                if (file.isDirectory()) {
                    return file;
                }
            } catch (Exception ignored) {
            }

            file = UIUtils.getContext().getExternalCacheDir();
            file = new File(file, APP_BASE_FOLD_NAME);
            try {
                if (file.mkdirs()) {
                    return file;
                }
                if (file.isDirectory()) {
                    return file;
                }
            } catch (Exception ignored) {
            }
        }

        // From here on, candidates are tried whether or not external storage is mounted.
        file = Environment.getRootDirectory();//系统目录，通常只读
        file = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }

        file = Environment.getDataDirectory();
        file = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }

        // getDir already creates its directory, so isDirectory is what normally accepts it here,
        // and no subfolder is appended.
        file = UIUtils.getContext().getDir(APP_BASE_FOLD_NAME, Context.MODE_PRIVATE);
        try {
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }

        file = UIUtils.getContext().getFilesDir();
        file = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }

        //应用内部缓存目录，不需要读写权限，应用删除后自动删除该目录下文件
        file = UIUtils.getContext().getCacheDir();
        file = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }

        file = Environment.getDownloadCacheDirectory();
        file = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (file.mkdirs()) {
                return file;
            }
            if (file.isDirectory()) {
                return file;
            }
        } catch (Exception ignored) {
        }

        // Reached only when every candidate fails; getAppBaseFold then uses the files directory.
        return null;
    }

    /**
     * 判断缓存目录sd卡是否可用
     *
     * @return
     */
    public static boolean cacheSdAvaiable() {
        // Delegates to sdAvailable, so cache placement follows the same mounted check.
        return sdAvailable();
    }

    /**
     * 获取SD卡的可用空间大小，MB，不可用时返回-1
     *
     * @return
     */
    public static long getSDFreeSizeInMB() {
        // Integer division truncates: 1,610,612,736 bytes gives 1536 MB, and 1,600,000,000 bytes
        // gives 1525. The -1 marker is returned as is.
        long size = getSDFreeSize();
        if (size != -1) {
            return size / 1024 / 1024;
        } else {
            return size;
        }

    }

    /**
     * 获取SD卡的可用空间大小，byte，不可用时返回-1
     *
     * @return
     */
    public static long getSDFreeSize() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // The mounted check runs before StatFs, so storage that is not mounted yields -1 without
        // querying its path.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED))
            return -1;

        // The int getters are read first. On API 18 and later the long getters replace them, which
        // avoids int limits on large volumes. Any Error or Exception there keeps the int values.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // API18及以上使用返回long的方法
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                freeBlocks = sf.getAvailableBlocksLong();
            }
        } catch (Error e) {
        } catch (Exception e) {
        }
        // 返回SD卡空闲大小
        return freeBlocks * blockSize; // 单位Byte
    }

}
