/*
 * Keeps the shared material ("common") folder in step with the server. A check asks the server for
 * the zip's URL and records its file name. It then compares that name with the one stored after
 * the last successful install. If they match and every file listed in the folder's FileList.ets
 * exists, the listener hears onExists; otherwise the zip is downloaded and unpacked, and it
 * replaces the old folder. Every outcome passes through downloadResult, which forwards it to the
 * one stored listener and then calls onFinish, except for the start signal. Both names live in
 * shared preferences, so they survive restarts.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.model.bean.CommonFileDownloadBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.downloadfile.CommonFileDownloadRequest;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;

import java.io.File;

public class DownloadCommonUtils {
    public static final String LOG_TAG = "DownloadCommonUtils";

//    获取下载地址失败
    private static final int DOWNLOAD_GET_NOT_PATH = 1;
//    已经存在
    private static final int DOWNLOAD_EXISTS = 2;
//    下载成功
    private static final int DOWNLOAD_SUCCESS = 3;
//    下载失败
    private static final int DOWNLOAD_FAILURE = 4;
//    下载开始
    private static final int DOWNLOAD_START = 5;

//    单例
    private static DownloadCommonUtils downloadCommonUtils;

    /**
     * Creates the single instance on first use; the lock and the second null test stop two threads
     * that both passed the first test from each building one.
     */
    public static DownloadCommonUtils getInstance() {
        if (downloadCommonUtils == null) {
            synchronized (DownloadCommonUtils.class) {
                if (downloadCommonUtils == null) {
                    downloadCommonUtils = new DownloadCommonUtils();
                }
            }
        }
        return downloadCommonUtils;
    }

    /**
     * Shared by every check: each public entry point overwrites it, so the results of an earlier
     * check that is still running reach whichever listener was set last.
     */
    private OnCommonDownloadListener onCommonDownloadListener;

//    检查资源更新，isShowDialog=false，不弹窗直接下载
    public void checkCommonFile(Context mContext, OnCommonDownloadListener listener) {
        // Always asks the server, and a name mismatch starts the download at once without asking
        // the user.
        this.onCommonDownloadListener = listener;
        getCommonNetUrl(mContext, false);
    }

//    本地文件已是最新则直接返回，否则检查资源更新，isShowDialog = true，弹窗提示是否下载
    public void clickCheckCommonFile(Context mContext, OnCommonDownloadListener listener) {
        onCommonDownloadListener = listener;
        // Both names are read from preferences. The net name is the one recorded by the previous
        // server reply, so this shortcut needs no network. An empty local name, as before the
        // first install, never counts as a match.
        String commonLocalName = getCommonLocalFileName();
        String commonNetName = getCommonNetFileName();
        if (!TextUtils.isEmpty(commonLocalName) && TextUtils.equals(commonLocalName, commonNetName)
                && checkFileList()) {
            if (onCommonDownloadListener != null) {
                downloadResult(DOWNLOAD_EXISTS);
            }
            return;
        }
        // On this path a mismatch shows a confirmation dialog before downloading.
        getCommonNetUrl(mContext, true);
    }

//    请求素材文件的下载地址
    private void getCommonNetUrl(final Context mContext, final boolean isShowDialog) {
        CommonFileDownloadRequest commonFileDownloadRequest = new CommonFileDownloadRequest(mContext);
        commonFileDownloadRequest.setUiDataListener(new UIDataListener<CommonFileDownloadBean>() {
            @Override
            public void onSuccess(CommonFileDownloadBean data) {
                checkCommonFileIsExists(mContext, isShowDialog, data.getUrl());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The server's message is shown, and the listener gets onRefreshNot followed by
                // onFinish.
                UIUtils.showShortToast(errorMessage);
                downloadResult(DOWNLOAD_GET_NOT_PATH);
            }
        });
        commonFileDownloadRequest.sendPostRequest();
    }

    /**检查远端文件是否存在本地**/
    private void checkCommonFileIsExists(Context mContext, boolean isShowDialog, String path) {
        String oldCommonName = getCommonLocalFileName();
        String newCommonName = FileUtils.getUrlFileName(path);
        // The server's name is saved before the comparison, so a later clickCheckCommonFile can
        // compare against it without another request.
        setCommonNetFileName(newCommonName);
//        如果本地的zip包和远端的zip包名字一致，且checkfilelist通过，则视为已存在
        if(oldCommonName.equals(newCommonName) && checkFileList()){
            downloadResult(DOWNLOAD_EXISTS);
        }else{
            if (isShowDialog) {
                // Only the confirm button gets a listener, so only confirming starts the download.
                DialogUtils.showOkCancelDlg(mContext,null, "为保证正常练习，请加载素材文件",
                        "马上加载", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadCommonFile(path,newCommonName);
                            }
                        });
            } else {
                downloadCommonFile(path,newCommonName);
            }
        }
    }

    private void downloadCommonFile(final String path, final String newCommonName) {
        // START returns from downloadResult before onFinish, so the listener hears onDownloadStart
        // now and one outcome plus onFinish later. A CDN retry calls this method again, so
        // onDownloadStart can arrive twice for one check.
        downloadResult(DOWNLOAD_START);
        DownloadFileHelper.getInstance().downloadFileWithoutToast(path, EtsUtils.getDownloadZipDirPath(), new DownloadFileHelper.DownloadFileListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currentLoad, long totalLoad) {

            }

            @Override
            public void onResponse(String response) {
                boolean state = false;
                // The response is used as the path of the downloaded zip. The zip is unpacked into
                // a folder named after the new file name. Then the zip and the old common folder
                // are deleted, and the new folder is renamed to the common path.
                String urlFileName = EtsUtils.getUnZipFilePath(newCommonName);
                String commonFileName = EtsUtils.getCommonFilePathStr();
                try {
//                    解压下载的zip包，删除zip包和旧的common目录，再将解压目录重命名为common目录
                    ZipUtil.unExamZip(response, urlFileName, new File(response).length());
                    FileUtils.deleteFile(response);
                    FileUtils.deleteFile(commonFileName);
                    FileUtils.rename(urlFileName, commonFileName);
                    // The local name is saved only after every step succeeds, so an exception
                    // anywhere keeps the old name and the next check downloads again.
                    setCommonLocalFileName(newCommonName);
                    state = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(state){
                    downloadResult(DOWNLOAD_SUCCESS);
                }else{
                    // The failure toast depends on connectivity: no connection gives the network
                    // message, otherwise a retry prompt.
                    if (!NetworkUtils.isNetworkConnected()) {
                        UIUtils.showShortToast("网络连接异常");
                    } else {
                        UIUtils.showShortToast("下载失败,请重新下载");
                    }
                    downloadResult(DOWNLOAD_FAILURE);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

                if (!NetworkUtils.isNetworkConnected()) {
                    UIUtils.showShortToast("网络连接异常");
                } else {
//                    CDN下载失败时改用源地址重试
                    String zipOssUrl = StringUtils.getFileUrlFromCdnUrl(path);
                    if (!StringUtils.strEmpty(zipOssUrl)) {
                        downloadCommonFile(zipOssUrl,newCommonName);
                        return;
                    }
                    UIUtils.showShortToast(errorMessage);
                }
                downloadResult(DOWNLOAD_FAILURE);
            }
        });
    }

    /**检查Filelist,文件完成度检测**/
    public boolean checkFileList() {
        // Returns true only when FileList.ets can be read and every entry it checks exists under
        // the common folder.
        boolean result = false;
        String commonPath = EtsUtils.getCommonFilePathStr();
        String checkFileListPath = commonPath + "/FileList.ets";
        String fileListStr = FileUtils.file2Str(checkFileListPath);
//        FileList.ets以逗号分隔列出素材文件，逐个检查是否存在于common目录下
        if(FileUtils.exists(checkFileListPath) && fileListStr != null){
            // Entries are comma-separated, and the loop skips the first and last ones. For
            // "a,b,c,d" only b and c are checked, and a list of two or fewer entries passes with
            // no file checked. Backslashes become slashes so the paths resolve.
            String[] fileList = fileListStr.split(",");
            int len = fileList.length - 1;
            for(int i = 1; i < len;i++){
                fileList[i] = fileList[i].replace('\\','/');
                if(!FileUtils.exists(commonPath + "/" + fileList[i])){
//                    指定目录下缺少该文件时删除该路径并返回检查失败
                    FileUtils.deleteFile(commonPath + "/" + fileList[i]);
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    private void downloadResult(int result) {
        if (onCommonDownloadListener != null) {
            // Each code maps to one listener method. START returns early; every other code,
            // including an unknown one, is logged and followed by onFinish. With no listener
            // nothing is sent.
            switch (result) {
                case DOWNLOAD_GET_NOT_PATH:
                    onCommonDownloadListener.onRefreshNot();
                    break;
                case DOWNLOAD_EXISTS:
                    onCommonDownloadListener.onExists();
                    break;
                case DOWNLOAD_SUCCESS:
                    onCommonDownloadListener.onSuccess();
                    break;
                case DOWNLOAD_FAILURE:
                    onCommonDownloadListener.onFailure();
                    break;
                case DOWNLOAD_START:
                    onCommonDownloadListener.onDownloadStart();
                    return;
                default:
                    break;
            }
            FileLogUtils.i(LOG_TAG,"check common finish result " + result);
            onCommonDownloadListener.onFinish();
        }

    }

    private String getCommonLocalFileName() {
        // Name of the zip last installed successfully; it is written only after unpacking and
        // renaming succeed.
        return SysSharePrefUtils.getStrVal("key_common_url_file_path", "");
    }

    private void setCommonLocalFileName(String url) {
        SysSharePrefUtils.putStr("key_common_url_file_path", url);
    }

    private String getCommonNetFileName() {
        // Name of the zip the server last offered; it is written on every successful URL reply,
        // whether or not a download follows.
        return SysSharePrefUtils.getStrVal("key_common_url_file_path_net", "");
    }

    private void setCommonNetFileName(String url) {
        SysSharePrefUtils.putStr("key_common_url_file_path_net", url);
    }



}
