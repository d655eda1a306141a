/*
 * Queues file downloads in a process-wide map keyed by a type tag and runs them as DownloadThread
 * objects, each fetching its URL with OkHttp and writing the body under a target directory.
 * downloadFile adds or reuses a task and then calls refresh, which counts RUNNING and UPZIP tasks
 * against max_running_thread_count and starts the first WAIT task of a list when under the limit.
 * Finished, failed and abandoned transfers call refresh again, so the queue advances from callback
 * threads. A response that ends short is resumed with an HTTP Range request starting at the byte
 * count already written. stopAll sets a shared flag that the read loop polls and clears the map;
 * queueing a new task resets the flag.
 */
package com.zaltator.secondary.request.downloadfile;

import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * There is one shared instance, and all queue state is held in static fields, so every caller sees
 * the same queue.
 */
public class DownloadFileHelper {
    private final static String LOG_TAG = DownloadFileHelper.class.getSimpleName();
    /**
     * refresh compares against this limit. Its count accumulates over the lists visited so far,
     * and a task started during that pass is not added to the count.
     */
    private static int max_running_thread_count = 1;// 同一条时刻只下载1个文件
    /**
     * Maps the ecappSetType tag passed to downloadFile to that tag's tasks, kept in insertion
     * order. The wrapper methods all use the tag NO_TYPE, so their tasks share one list. Most
     * readers and writers lock on this map.
     */
    private static Map<String, ArrayList<DownloadThread>> downloadThreadMap = new HashMap<String, ArrayList<DownloadThread>>();
    /**
     * stopAll sets this flag and response callbacks poll it. When it is set, a callback returns
     * without changing status or calling the listener again. downloadFile clears it whenever it
     * queues a new task.
     */
    private static boolean will_stop_all_thread = false;
    private static DownloadFileHelper _instance = null;

    public static DownloadFileHelper getInstance() {
        if (_instance == null) {
            _instance = new DownloadFileHelper();
        }
        return _instance;
    }

    private DownloadFileHelper() {
    }


    /**
     * Same as downloadZipFile, except that no toast is shown on queueing or on a duplicate URL.
     */
    public void downloadFileWithoutToast(final String url, final String savePath, DownloadFileListener downloadFileListener) {
        downloadFile("NO_TYPE", "NO_SET", url, savePath, false, downloadFileListener);
    }

    /**
     * Differs from downloadFileWithoutToast only in passing willShowToast = true; the transfer
     * path is identical.
     */
    public void downloadZipFile(final String url, final String savePath, DownloadFileListener downloadFileListener) {
        downloadFile("NO_TYPE", "NO_SET", url, savePath, true, downloadFileListener);
    }

    /**
     * 判断url是否相同，如果是zip文件名一致，也算相同
     */
    public boolean equalsUrl(String a, String b) {
        // Returns false if either string is empty. The queue lookups in this class use exact
        // String.equals, not this method.
        boolean isEqual = false;
        if (StringUtils.strEmpty(a) || StringUtils.strEmpty(b)) {
            return isEqual;
        }
        if (a.equals(b)) {
            isEqual = true;
        } else {
            if (a.endsWith(".zip") && b.endsWith(".zip")) {
                String an = FileUtils.getUrlFileName(a);
                String bn = FileUtils.getUrlFileName(b);
                if (an.equals(bn)) {
                    isEqual = true;
                }
            }
        }
        return isEqual;
    }

    public boolean isDownloading(final String url) {
        boolean isCheckDownloading = false;
        if (!StringUtils.strEmpty(url)) {
            // getDownloadThread returns the first task with this exact URL in map iteration order.
            // If the same URL is queued under two tags, which of them is checked is unspecified.
            DownloadThread t = getDownloadThread(url);
            if (t != null && t.status == DownloadThread.STATUS_RUNNING) {
                isCheckDownloading = true;
            }
        }
        return isCheckDownloading;
    }

    public boolean isWaitDownload(final String url) {
        boolean isWaitStatus = false;
        if (!StringUtils.strEmpty(url)) {
            // Uses the same lookup as isDownloading but tests for WAIT. A missing task or an empty
            // URL gives false.
            DownloadThread t = getDownloadThread(url);
            if (t != null && t.status == DownloadThread.STATUS_WAIT) {
                isWaitStatus = true;
            }
        }
        return isWaitStatus;
    }

    /**
     * 判断列表中已在下载序列里的url是否都在等待下载，至少要有一个在下载序列中
     */
    public boolean isWaitDownload(List<String> urlData) {
        // Worked example: for [a, b, c], with a WAIT, b not queued and c WAIT, the result is true.
        // If c were RUNNING, it returns false as soon as c is seen. If no URL is queued, or the
        // list is null or empty, the result is false.
        synchronized (downloadThreadMap) {
            boolean isWaitStatus = false;
            if (urlData != null && urlData.size() > 0) {
                for (String url : urlData) {
                    boolean has = false;
                    for (String tag : downloadThreadMap.keySet()) {
                        ArrayList<DownloadThread> list = downloadThreadMap.get(tag);
                        if (list == null) {
                            continue;
                        }
                        for (DownloadThread t : list) {
                            if (t.url != null && t.url.equals(url)) {
                                has = true;
                                isWaitStatus = true;
                                // Only the first matching task for each URL is judged; a later
                                // duplicate in another list is not examined.
                                if (t.status != DownloadThread.STATUS_WAIT) {
                                    isWaitStatus = false;
                                }
                                break;
                            }
                        }

                        if (has) {
                            break;
                        }
                    }

                    // A URL that is not queued leaves isWaitStatus as the previous found URL set
                    // it, so it never turns the result false.
                    if (has) {
                        if (!isWaitStatus) {
                            return false;
                        }
                    }
                }
            }
            return isWaitStatus;
        }
    }

    /**
     * Matches with exact String.equals. Entries with a null url are skipped, and a null argument
     * matches nothing.
     */
    private DownloadThread getDownloadThread(final String url) {
        synchronized (downloadThreadMap) {
            for (String tag : downloadThreadMap.keySet()) {
                ArrayList<DownloadThread> list = downloadThreadMap.get(tag);
                if (list == null) {
                    continue;
                }

                for (DownloadThread t : list) {
                    if (t.url != null && t.url.equals(url)) {
                        return t;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Only the first match is removed, then the search stops. The removed task is not interrupted,
     * and nothing here stops an OkHttp call already made for it.
     */
    public void removeDownloadUrl(final String url) {
        synchronized (downloadThreadMap) {
            for (String tag : downloadThreadMap.keySet()) {
                ArrayList<DownloadThread> list = downloadThreadMap.get(tag);
                if (list == null || list.size() <= 0) {
                    continue;
                }

                DownloadThread thread = null;
                for (DownloadThread t : list) {
                    if (t.url != null && t.url.equals(url)) {
                        thread = t;
                        break;
                    }
                }
                if (thread != null) {
                    list.remove(thread);
                    break;
                }
            }
        }
    }

    /**
     * 尝试下载文件，文件并不一定会开始下载
     *
     * @param url                  文件下载url
     * @param destFileDir          文件下载到本地位置
     * @param willShowToast        是否需要显示toast
     * @param downloadFileListener 回调监听
     */
    public void downloadFile(final String ecappSetType, final String ecappSetName, final String url, final String destFileDir, boolean willShowToast, final DownloadFileListener downloadFileListener) {
        // With no network and a listener present, the failure is reported on the caller's thread
        // and nothing is queued. With a null listener, execution falls through and the task is
        // still queued.
        if (!NetworkUtils.isNetworkConnected()) {
            FileLogUtils.i(LOG_TAG, "downloadFile : error net work donot connect");
            if (downloadFileListener != null) {
                downloadFileListener.onFailure("网络连接错误，请重试[007]");
                return;
            }
        }
        if (!StringUtils.strEmpty(url)) {
            // The type string selects the queue list; ecappSetName is only stored on the task as
            // setName.
            String tag = ecappSetType;
            // 先判断下载栈里有没有相关url
            ArrayList<DownloadThread> list = downloadThreadMap.get(tag);
            if (list == null) {
                list = new ArrayList<DownloadThread>();
                downloadThreadMap.put(tag, list);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    DownloadThread t = list.get(i);
                    if (url != null && t != null) {
                        if (url.equals(t.url)) {
                            if (willShowToast) {
                                toastStatusMsg(t);
                            }
                            // A Thread can be started only once, so a failed task is replaced in
                            // the same slot by a fresh WAIT copy with the same name, URL, path and
                            // listener, which refresh can then start. Tasks in other states are
                            // left unchanged, and the listener passed to this call is not used.
                            if (t.status == DownloadThread.STATUS_ERROR) {
                                list.remove(i);
                                DownloadThread t1 = new DownloadThread(t.setName, t.url, t.saveFilePath, t.downloadFileListener);
                                list.add(i, t1);
                            }
                            // This return means a duplicate URL under the same tag never creates a
                            // second task. The same URL under another tag does.
                            refresh();
                            return;
                        }
                    } else {
                        list.remove(i);
                    }
                }
            }
            // 下载栈里没有的话，新建一个下载任务
            DownloadThread downloadThread = new DownloadThread(ecappSetName, url, destFileDir, downloadFileListener);
            synchronized (downloadThreadMap) {
                list.add(downloadThread);
            }
            if (willShowToast) {
                UIUtils.showShortToast("已加载到下载任务中");
            }
            // The flag is static, so clearing it here also lets any older callback that has not
            // yet polled it carry on.
            will_stop_all_thread = false;
            refresh();
        }
    }

    /**
     * UPZIP and any unknown status fall to default and show a toast with an empty message.
     */
    private void toastStatusMsg(DownloadThread t) {
        String msgString = "";
        switch (t.status) {
            case DownloadThread.STATUS_DONE:
                msgString = "下载完成";
                break;
            case DownloadThread.STATUS_ERROR:
                msgString = "下载失败,重新下载[008]";
                break;
            case DownloadThread.STATUS_RUNNING:
                msgString = "正在下载";
                break;
            case DownloadThread.STATUS_WAIT:
                msgString = "等待下载";
                break;
            case DownloadThread.STATUS_UPZIP:
            default:
                break;
        }

        UIUtils.showShortToast(msgString);
    }

    /**
     * Clearing the map drops every task reference without interrupting threads. Enqueued OkHttp
     * calls still run, their callbacks stop at the next flag check, and partially written files
     * stay on disk.
     */
    public void stopAll() {
        will_stop_all_thread = true;
        downloadThreadMap.clear();
    }

    /**
     * 统计正在下载（STATUS_RUNNING）和处理中（STATUS_UPZIP）的任务数，
     * 未达到 max_running_thread_count 时，启动当前列表中第一个 STATUS_WAIT 的任务，
     * 并设置其状态为 STATUS_RUNNING
     */
    private void refresh() {
        // Called after queue changes and from task callbacks on other threads. Holding the map
        // lock makes the count-and-start step atomic with respect to the other locked methods.
        synchronized (downloadThreadMap) {
            int running_thread_count = 0;
            for (String tag : downloadThreadMap.keySet()) {
                ArrayList<DownloadThread> list = downloadThreadMap.get(tag);
                if (list == null || list.size() <= 0) {
                    continue;
                }
                for (DownloadThread tt : list) {
                    // UPZIP counts as occupied because it is the status while the listener's
                    // onResponse runs for a finished file.
                    if (tt.status == DownloadThread.STATUS_RUNNING || tt.status == DownloadThread.STATUS_UPZIP) {
                        running_thread_count++;
                    }
                    // Counting stops once the limit is reached; with a limit of 1, a single
                    // RUNNING task is enough.
                    if (running_thread_count >= max_running_thread_count) {
                        break;
                    }
                }
                // Example with a limit of 1: the list [ERROR, WAIT, WAIT] has a count of 0, so its
                // first WAIT task is marked RUNNING and started. The list [RUNNING, WAIT] has a
                // count of 1 and starts nothing.
                if (running_thread_count < max_running_thread_count) {
                    DownloadThread t = null;
                    for (DownloadThread ttt : list) {
                        if (ttt.status == DownloadThread.STATUS_WAIT) {
                            t = ttt;
                            break;
                        }
                    }
                    if (t != null) {
                        // Status is changed inside the lock before start(), so a refresh waiting
                        // on the lock sees RUNNING and does not start the same Thread a second
                        // time.
                        t.status = DownloadThread.STATUS_RUNNING;
                        t.start();
                    }
                }
            }
        }
    }

    /**
     * 清空所有下载列表
     */
    public void clearWaitDownload() {
        // Tasks are removed from each list but not stopped, and will_stop_all_thread is left
        // unchanged, so transfers already in progress continue. Rebinding the same list to an
        // existing key does not change the key set, so the iteration is undisturbed.
        synchronized (downloadThreadMap) {
            for (String tag : downloadThreadMap.keySet()) {
                ArrayList<DownloadThread> list = downloadThreadMap.get(tag);
                if (list != null) {
                    list.clear();
                    downloadThreadMap.put(tag, list);
                }
            }
        }
    }


    /**
     * Apart from the no-network failure in downloadFile, callbacks run on the task thread or on
     * OkHttp callback threads. onFailure can fire more than once for one task, for example after
     * an I/O error that is then retried, or at the 99th retry.
     */
    public interface DownloadFileListener {
        /**
         * 开始下载
         */
        void onStart();

        /**
         * 下载成功
         */
        void onResponse(String filePath);

        /**
         * 下载失败
         */
        void onFailure(String errorMsg);

        /**
         * 下载进度,若为zip包，onProgress只显示是下载进度，不显示解压缩进度
         */
        void onProgress(long current, long total);
    }

    /**
     * The Thread only prepares the target file and enqueues the first OkHttp call. The data
     * transfer and any retries run in OkHttp callbacks, so the task's status stays RUNNING after
     * run() returns.
     */
    private class DownloadThread extends Thread {
        /**
         * Lifecycle: WAIT until refresh starts the task, RUNNING during the transfer and retries,
         * UPZIP while the success listener runs, DONE after removal from the queue, and ERROR on
         * failure. downloadFile replaces ERROR tasks with fresh ones.
         */
        private final static int STATUS_WAIT = 0;
        private final static int STATUS_RUNNING = 1;
        private final static int STATUS_DONE = 2;
        private final static int STATUS_UPZIP = 3;
        private final static int STATUS_ERROR = -1;
        private String setName;
        private String url;
        private String saveFilePath;
        private DownloadFileListener downloadFileListener = null;
        private int status = STATUS_WAIT;
        /**
         * Bytes already in the target file. This value is sent as the Range start and added to the
         * response length to get the total.
         */
        private long downloaded_length = 0;
        private String downloading_url = "";
        /**
         * Counts retries after short responses and is never reset. At 99 the listener gets a
         * failure report; at 300 the task is abandoned.
         */
        private int redownload_count = 0;
        private DownloadThread downloadThread;

        public DownloadThread(String setName, String url, String saveFilePath, DownloadFileListener downloadFileListener) {
            this.url = url;
            this.saveFilePath = saveFilePath;
            this.downloadFileListener = downloadFileListener;
            this.status = STATUS_WAIT;
            this.setName = setName;
            downloadThread = this;
        }

        /**
         * Each wrapper tolerates a null listener, so callers may pass null.
         */
        private void startDownload() {
            if (downloadFileListener != null) {
                downloadFileListener.onStart();
            }
        }

        private void failure(String errorMsg) {
            if (downloadFileListener != null) {
                downloadFileListener.onFailure(errorMsg);
            }
        }

        private void response(String filePath) {
            if (downloadFileListener != null) {
                downloadFileListener.onResponse(filePath);
            }
        }

        private void progress(long current, long total) {
            if (downloadFileListener != null) {
                downloadFileListener.onProgress(current, total);
            }
        }

        @Override
        public void run() {
            FileLogUtils.i(LOG_TAG, "toDownload run :[url = " + url + ", destFileDir = " + saveFilePath + "]");
            if (!NetworkUtils.isNetworkConnected()) {
                FileLogUtils.i(LOG_TAG, "DownloadThread.run : error net work donot connect");
                status = STATUS_ERROR;
                failure("网络连接异常[007]");
                refresh();
            } else {
                if (url != null && url.length() > 0) {
                    // The same directory and FileUtils.getFileName(url) name are used again when
                    // the body is written.
                    File destFile = new File(saveFilePath, FileUtils.getFileName(url));
                    if (destFile.exists()) {
                        // File.length() returns 0 for a path that no longer exists, so after a
                        // successful delete the first request asks for bytes=0-.
                        destFile.delete();
                        downloaded_length = destFile.length();
                    }
                    File destFileDir = new File(saveFilePath);
                    if (!destFileDir.exists()) {
                        destFileDir.mkdirs();
                    }
                    startDownload();
                    // Returns right after enqueueing. This thread then ends while the task keeps
                    // its RUNNING status.
                    toDownload(url, saveFilePath);
                } else {
                    FileLogUtils.i(LOG_TAG, "downloadFile:[" + url + "]");
                    // Unlike the other failure paths, refresh is not called here, so the next WAIT
                    // task starts only when some other event calls refresh.
                    status = STATUS_ERROR;
                    failure("下载地址错误:[" + url + "]");
                }
            }
        }

        public void toDownload(String url, String destFileDir) {
            FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload : url = " + url + " , downloaded_length = " + downloaded_length + ", " + destFileDir);
            downloading_url = url;
            String tURL = url;

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                tURL = "http://" + url;
            }

            // Asks the server to skip the bytes already written. A server that ignores Range
            // answers 200 with the whole body, which is handled below.
            Request request = new Request.Builder().url(tURL).header("RANGE", "bytes=" + downloaded_length + "-").build();

            Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
            // enqueue runs the request on OkHttp's dispatcher, so both callbacks below run on its
            // threads, not on this DownloadThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onFailure : " + e.getClass().getSimpleName() + ", " + e.getMessage());
                    status = STATUS_ERROR;
                    failure("请检查网络后重试![006]");
                    e.printStackTrace();
                    refresh();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // contentLength is the length of this response body, or -1 when unknown.
                    // Adding downloaded_length turns it into the full file size for a 206 answer.
                    long total_length = response.body().contentLength();
                    total_length = total_length + downloaded_length;
                    FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse : total " + total_length + ",contentLength = " + response.body().contentLength() + ",downloaded_length = " + downloaded_length + ", url = " + url);
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    String savePath1 = "";
                    try {
                        if (!response.isSuccessful()) {
                            FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse.unSuccessful : Unexpected code " + response);
                            throw new IOException("Unexpected code " + response);
                        }
                        is = response.body().byteStream();
                        File destFile = new File(destFileDir, FileUtils.getFileName(url));
                        // The stream is opened in append mode when the server honours the Range
                        // request (206), so a resumed response is written after the bytes kept
                        // from earlier attempts. Otherwise the file is rewritten from the start.
                        boolean append = response.code() == 206;
                        // Worked example with 500 bytes kept: a 206 of length 1500 gives a total
                        // of 2000, appends, and ends at 2000. A 200 of length 2000 first gives
                        // 2500, is reduced back to 2000, and the file is rewritten from byte 0.
                        if (!append) {
                            total_length = total_length - downloaded_length;
                            downloaded_length = 0;
                        }
                        fos = new FileOutputStream(destFile, append);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            downloaded_length = downloaded_length + len;
                            progress(downloaded_length, total_length);
                            // Polled after each chunk of up to 2048 bytes. Returning here still
                            // runs the finally block, which closes both streams and then returns
                            // on the same flag.
                            if (will_stop_all_thread) {
                                FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse return " + " will_stop_all_thread 11");
                                return;
                            }
                        }
                        fos.flush();
                        savePath1 = destFile.getAbsolutePath();
                        // The completion logic sits in finally, so it runs after this return as
                        // well.
                        return;
                    } catch (FileNotFoundException e) {
                        FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse.FileNotFoundException : " + e.getMessage());
                        // After a caught error, the finally block still decides what happens next.
                        // On a successful response with fewer bytes than the total, it sets
                        // RUNNING again and retries, so the listener can see onFailure followed by
                        // more progress.
                        status = STATUS_ERROR;
                        failure("下载文件失败![005]");
                        e.printStackTrace();
                    } catch (IOException e) {
                        FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse.IOException : " + e.getMessage());
                        status = STATUS_ERROR;
                        failure("下载文件失败![004]");
                        e.printStackTrace();
                    } catch (Exception e) {
                        FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse.Exception : " + e.getMessage());
                        status = STATUS_ERROR;
                        failure("下载文件失败![003]");
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse.finally.is.IOException : " + e.getMessage());
                                status = STATUS_ERROR;
                                failure("下载文件失败![002]");
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse.finally.fos.IOException : " + e.getMessage());
                                status = STATUS_ERROR;
                                failure("下载文件失败![001]");
                                e.printStackTrace();
                            }
                        }

                        if (will_stop_all_thread) {
                            FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse return " + " will_stop_all_thread 22");
                            return;
                        }

                        // An HTTP error status reaches this point after the catch has marked ERROR
                        // and reported failure. The task stays in its list as ERROR, and only
                        // refresh remains, to start the next waiting task.
                        if (!response.isSuccessful()) {
                            refresh();
                            return;
                        }

                        // Complete once at least total_length bytes are written. With an unknown
                        // length (-1) the total is below the written count, so any end of stream
                        // counts as complete.
                        if (downloaded_length >= total_length) {
                            // UPZIP keeps this task counted as running while onResponse processes
                            // the file, and the task is removed from the queue only after the
                            // listener returns.
                            status = STATUS_UPZIP;
                            FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse : done! " + url);
                            response(savePath1);
                            removeDownloadUrl(url);
                            // The task is already out of the map, so DONE is seen only by code
                            // still holding this object.
                            status = STATUS_DONE;
                            refresh();
                        } else {
                            // 未下载完整，断点续传重试
                            status = STATUS_RUNNING;
                            if (downloading_url.equals(url)) {
                                redownload_count++;
                                // At exactly the 99th retry the listener gets onFailure, but
                                // retrying continues. At 300 the task is marked ERROR and removed,
                                // and the queue advances.
                                if (redownload_count == 99) {
                                    failure("下载文件失败![100]");
                                } else if (redownload_count >= 300) {
                                    // 重试次数过多，放弃该任务并启动下一个
                                    status = STATUS_ERROR;
                                    removeDownloadUrl(url);
                                    refresh();
                                    FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse : return redownload_count(>=300) = " + redownload_count);
                                    return;
                                }
                            }
                            FileLogUtils.i(LOG_TAG, "DownloadThread.toDownload.onResponse : retry redownload_count = " + redownload_count);
                            // Retries immediately from the callback thread with no delay, sending
                            // a new Range based on the updated downloaded_length.
                            downloadThread.toDownload(url, saveFilePath);
                        }
                    }
                }
            });
        }
    }
}
