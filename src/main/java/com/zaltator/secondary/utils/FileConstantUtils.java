/*
 * Builds the app's storage directory paths, each under SystemConstant.APP_BASE_USER_DIR, by
 * concatenating a new string on every call.
 */
package com.zaltator.secondary.utils;

/**
 * 功能:系统文件目录常量
 */
public class FileConstantUtils {

    /** 下载的zip文件存放目录*/
    public static String getCacheDownloadZipDir() {
        return SystemConstant.APP_BASE_USER_DIR + "/download/zip/";
    }

    /** 录音存放目录*/
    public static String getCacheRecordDir() {
        return SystemConstant.APP_BASE_USER_DIR +"/record/";
    }

    /**  解压的资源存放目录*/
    public static String getCacheUnZipDir() {
        return SystemConstant.APP_BASE_USER_DIR +"/resource/";
    }

    /**  图片目录*/
    public static String getCacheImgDir() {
        // Unlike the download, record and resource paths, these four have no trailing slash, so
        // callers must add one before a file name.
        return SystemConstant.APP_BASE_USER_DIR +"/img";
    }
    /**  本地log目录*/
    public static String getCacheLogDir() {
        return SystemConstant.APP_BASE_USER_DIR +"/log";
    }
    /**  本地sqlite目录*/
    public static String getCacheDataDir() {
        return SystemConstant.APP_BASE_USER_DIR +"/data";
    }
    /**  temp目录*/
    public static String getCacheTempDir() {
        return SystemConstant.APP_BASE_USER_DIR +"/temp";
    }

    public static String getCommonDir() {
        // Relies on the trailing slash of the unzip directory, giving
        // APP_BASE_USER_DIR/resource/common.
        return getCacheUnZipDir() + "common";
    }
}
