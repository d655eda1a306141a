/*
 * Checks a server for a newer app version, shows an update dialog, downloads the APK on a worker
 * thread and hands it to the package installer. checkUpdate sends the request. On success it
 * caches the reply in shared preferences and compares version codes. On error it rebuilds an
 * UpdateRes from that cache, so a known forced update still appears. Dialog buttons lead to
 * clickUpdateBtn, which checks storage and network before showDownloadDialog. The download thread
 * then feeds that dialog's progress bar through mHandler, and DOWNLOAD_FINISH starts installApk.
 * The static context, updateRes, mSavePath, progress and mProgress are shared across these steps,
 * so showNoticeDialog depends on a checkUpdate callback having set updateRes first.
 */
package com.zaltator.secondary.request.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.DelayHidenProgListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
    private static UpdateManager instance = null;

    /**
     * Replaced on every getInstance call, so all later dialogs and installs use the most recent
     * caller's context; checkUpdate casts it to BaseActivity on manual and forced paths.
     */
    private static Context context;
    private UIDataListener<UpdateRes> listener;
    /**
     * Set in both checkUpdate callbacks and read by showNoticeDialog for the dialog text, version
     * name and code.
     */
    private UpdateRes updateRes;
    // 下载保存路径
    private String mSavePath;
    private static final String LOG_TAG = "UpdateManager";

    private static final String APK_NAME = "ets.apk";
    private static final int UPDATE_TYPE_FORCE = 1;//强制更新
    private static final int UPDATE_TYPE_NON_FORCE = 0;//非强制更新
    /**
     * Message codes posted from the download thread to mHandler.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private ProgressBar mProgress;
    /**
     * Percentage from 0 to 100 written by the download thread and read in dispatchMsg when a
     * DOWNLOADING message is handled, so it may be newer than when the message was posted.
     */
    private int progress;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs UpdateManager, so
     * dispatchMsg runs there and can touch the progress bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dispatchMsg(msg);
        }
    };

    /**
     * DOWNLOADING copies the shared progress field into the bar; DOWNLOAD_FINISH forces the bar to
     * 100 before installing.
     */
    public void dispatchMsg(Message msg) {
        switch (msg.what) {
            case DOWNLOADING:
                mProgress.setProgress(progress);
                break;
            case DOWNLOAD_FINISH:
                mProgress.setProgress(100);
                // 安装APK文件
                installApk();
                break;
            default:
                break;
        }
    }

    private UpdateManager() {
    }

    /**
     * Lazily creates the single instance, but overwrites the context even when the instance
     * already exists.
     */
    public static UpdateManager getInstance(Context c) {
        context = c;
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * isAuto true means a background check with no loading indicator; false means a user-started
     * check, where every branch hides the BaseActivity load progress. The stored listener hears
     * the result before any version logic runs.
     */
    public void checkUpdate(final boolean isAuto, UIDataListener<UpdateRes> listener) {

        this.listener = listener;

        serviceVersionCodeRequest(new UIDataListener<UpdateRes>() {

            @Override
            public void onSuccess(UpdateRes data) {

                updateRes = data;
                SysSharePrefUtils.putStr("key_update_url", updateRes.getLink());
                if (UpdateManager.this.listener != null) {
                    UpdateManager.this.listener.onSuccess(data);
                }

                final int versionCode = VersionUtils.getVersionCode();
                // Defaults to the installed code, so with nothing stored the auto test reduces to
                // serviceCode > versionCode. Example: installed 10, ignored 12, server 12 gives no
                // dialog; server 13 shows one.
                final int versionIgnored = SysSharePrefUtils.getInt("version_ignored", versionCode);
                final int serviceCode = updateRes.getClient_version();
                // These four cached values are what onError reads back when the request fails.
                SysSharePrefUtils.putInt("key_check_update_force", updateRes.getForce());
                SysSharePrefUtils.putInt("key_check_update_server_code", serviceCode);
                SysSharePrefUtils.putStr("key_check_update_server_codename", updateRes.getClient_verions_name());
                SysSharePrefUtils.putStr("key_check_update_msg", updateRes.getText());

                FileLogUtils.i(LOG_TAG, "checkUpdate onSuccess isAuto = " + isAuto
                        + "\r\n" + "local[versionCode = " + versionCode + " , versionIgnored = " + versionIgnored
                        + "]\r\n" + "net  [serviceCode = " + serviceCode + " , versionName = " + updateRes.getClient_verions_name() + " , force = " + updateRes.getForce() + "]");

                if (isAuto) {
                    // Auto checks stay silent unless the server code beats both the installed and
                    // the ignored version.
                    if (serviceCode > versionCode && serviceCode > versionIgnored) {
                        showNoticeDialog(updateRes.getForce());
                    }

                } else {
                    // Manual checks ignore the ignored version, and the else-if below is always
                    // true when reached.
                    if (serviceCode <= versionCode) {
                        ((BaseActivity) context).hidenLoadProgress();
                        UIUtils.showShortToast("已经是最新版本");
                    } else if (serviceCode > versionCode) {
                        ((BaseActivity) context).hidenLoadProgress(new DelayHidenProgListener() {
                            @Override
                            public void delayFinshed() {
                                showNoticeDialog(updateRes.getForce());
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                if (UpdateManager.this.listener != null) {
                    UpdateManager.this.listener.onError(errorCode, errorMessage);
                }

                // With no cached reply, serviceCode is -1 and force is non-forced, so the update
                // branch below is not taken.
                int force = SysSharePrefUtils.getInt("key_check_update_force", UPDATE_TYPE_NON_FORCE);
                int serviceCode = SysSharePrefUtils.getInt("key_check_update_server_code", -1);
                String msg = SysSharePrefUtils.getStrVal("key_check_update_msg", "");
                String codename = SysSharePrefUtils.getStrVal("key_check_update_server_codename", "");
                // The rebuilt reply carries no link or force value; the link is still read from
                // preferences during download.
                updateRes = new UpdateRes();
                updateRes.setClient_verions_name(codename);
                updateRes.setClient_version(serviceCode);
                updateRes.setText(msg);

                final int versionCode = VersionUtils.getVersionCode();
                FileLogUtils.i(LOG_TAG, "checkUpdate onError isAuto = " + isAuto
                        + "\r\n" + "local[versionCode = " + versionCode + " , serviceCode = " + serviceCode
                        + " , force = " + force + "]");
                //有更新
                if (force == UPDATE_TYPE_FORCE && serviceCode > versionCode) {
                    if (isAuto) {
                        showNoticeDialog(UPDATE_TYPE_FORCE);
                    } else {
                        ((BaseActivity) context).hidenLoadProgress(new DelayHidenProgListener() {
                            @Override
                            public void delayFinshed() {
                                showNoticeDialog(UPDATE_TYPE_FORCE);
                            }
                        });
                    }
                } else {
                    if (!isAuto) {
                        ((BaseActivity) context).hidenLoadProgress();
                    }
                }
            }
        });
    }

    /**
     * Sends the installed version code as a string; the listener receives the parsed UpdateRes or
     * an error.
     */
    private void serviceVersionCodeRequest(UIDataListener listener) {

        ClientMobileUpdateRequest request = new ClientMobileUpdateRequest(context);
        request.setClient_version("" + VersionUtils.getVersionCode());
        request.setUiDataListener(listener);
        request.sendPostRequest();
    }

    /**
     * When storage is unmounted or the network is down, a toast is shown and the notice dialog
     * reopens with the same force value, so the user can retry.
     */
    private void clickUpdateBtn(int force) {
        if ((!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))) {
            FileLogUtils.i(LOG_TAG, "clickUpdateBtn sdcard is not exits force = " + force);
            UIUtils.showShortToast("没有检测到SDCard，没法在线升级。");
            showNoticeDialog(force);
        } else if (NetworkUtils.isNetworkConnected()) {
            FileLogUtils.i(LOG_TAG, "clickUpdateBtn showDownloadDialog");
            showDownloadDialog();
        } else {
            FileLogUtils.i(LOG_TAG, "clickUpdateBtn showNoticeDialog force = " + force);
            UIUtils.showShortToast("网络异常，请检查！");
            showNoticeDialog(force);
        }
    }

    /**
     * Picks the forced or common dialog; both route their button to clickUpdateBtn with the same
     * force value.
     */
    private void showNoticeDialog(final int force) {
        FileLogUtils.i(LOG_TAG, "showNoticeDialog force = " + force);
        String text = updateRes.getText();
        String clientVersionName = updateRes.getClient_verions_name();
        int clientVersionCode = updateRes.getClient_version();
        if (force == UPDATE_TYPE_FORCE) {
            DialogUtils.showForceUpdateTipDlg(context, text, clientVersionName, clientVersionCode, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickUpdateBtn(force);
                }
            });
        } else {
            DialogUtils.showCommonUpdateTipDlg(context, text, clientVersionName, clientVersionCode, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickUpdateBtn(force);
                }
            });
        }
    }

    private void showDownloadDialog() {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        // The dialog cannot be dismissed by the user while downloading, and nothing in this class
        // closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = UIUtils.getViewByLayoutId(R.layout.layout_update_pregress_dialog);
        dialog.setContentView(view);
        // If show throws, the method returns before mProgress is set or any download starts.
        try {
            dialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showDownloadDialog Exception");
            e.printStackTrace();
            return;
        }

        //更新进度
        mProgress = (ProgressBar) view.findViewById(R.id.pb_progress);

        // 下载文件
        downloadApk();
    }


    private void downloadApk() {
        // 启动新线程下载软件
        new DownloadApkThread().start();
    }

    /**
     * 下载文件线程
     *
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            toDownloadApk();
        }
    }

    /**
     * Runs on the worker thread and reports only through mHandler messages.
     */
    private void toDownloadApk() {
        URL url = null;
        // tempTotal counts bytes read in this attempt; total is the server's content length, which
        // is -1 when unknown.
        long tempTotal = 0;
        int total = 0;
        try {

            mSavePath = SystemConstant.APP_BASE_USER_DIR + "/download";
            String apkUrl = SysSharePrefUtils.getStrVal("key_update_url");
            FileLogUtils.i(LOG_TAG, "toDownloadApk apkUrl = " + apkUrl);
            // Null when no link has been cached by a successful check.
            if (apkUrl == null) {
                return;
            }
            // If storage is not mounted, nothing is read, both counters stay 0, and the finally
            // block does nothing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                url = new URL(apkUrl);
                //创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 10-second connect timeout and 5-minute read timeout.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5 * 60 * 1000);
                conn.connect();
                //获取文件大小
                total = conn.getContentLength();
                //创建输入流
                InputStream is = conn.getInputStream();

                File file = new File(mSavePath);
                //判断文件目录是否存在
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(mSavePath, APK_NAME);
                // The old file is deleted, so every attempt, retries included, writes from byte
                // zero.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                apkFile.setWritable(true);
                apkFile.setReadable(true);
                apkFile.setExecutable(true);
                FileOutputStream fos = new FileOutputStream(apkFile);

                byte buf[] = new byte[1024];
                int numRead;
                do {
                    //连续读取到buf，最多buf.length字节
                    numRead = is.read(buf);
                    if (numRead == -1) {
                        break;
                    } else {
                        tempTotal += numRead;
                        // 计算进度条位置
                        progress = (int) (((long) tempTotal * 100) / total);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOADING);
                        //写入到本地文件
                        fos.write(buf, 0, numRead);
                    }

                } while (true);


                // 下载结束，关闭流
                fos.close();
                is.close();
                // 没有文件大小时，读完的整个流就是文件
                if (total <= 0) {
                    total = (int) tempTotal;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            FileLogUtils.i(LOG_TAG, "toDownloadApk MalformedURLException");
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "toDownloadApk IOException");
            e.printStackTrace();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "toDownloadApk Exception");
            e.printStackTrace();
        } finally {
            // 下载完整则通知安装，下载中断则稍后在新线程重新下载
            if (total > 0 && tempTotal >= total) {
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            } else if (tempTotal > 0) {
                SystemClock.sleep(300);
                downloadApk();
            }
        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        FileLogUtils.i(LOG_TAG, "installApk  mSavePath = " + mSavePath + "/" + APK_NAME);
        File apkFile = new File(mSavePath, APK_NAME);
        if (!apkFile.exists()) {
            FileLogUtils.i(LOG_TAG, "installApk  apkFile is not exists");
            return;
        }
        apkFile.setWritable(true);
        apkFile.setReadable(true);
        apkFile.setExecutable(true);
        installApk7(apkFile);
    }

    private void installApk7(File apkFile) {
        if (Build.VERSION.SDK_INT >= 24) {
            FileLogUtils.i(LOG_TAG, "installApk7 start");
            boolean configUpdateNewMethod = EtsUtils.isConfigUpdateNewMethod();
            FileLogUtils.i(LOG_TAG, "installApk7 configUpdateNewMethod = " + configUpdateNewMethod);
            if (configUpdateNewMethod) {
                try {
                    android.net.Uri apkUri = FileProvider.getUriForFile(context, "com.zaltator.secondary.fileprovider", apkFile);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets startActivity work when the context is not an Activity; the
                    // read grant lets the installer open the content URI.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    context.startActivity(install);
                    return;
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "installApk7 Exception");
                    e.printStackTrace();
                }
            }
        }
        installApk(apkFile);
    }

    /**
     * 下载完成，通过intent安装apk文件
     */
    private void installApk(File apkFile) {
        FileLogUtils.i(LOG_TAG, "installApk start");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
