/*
 * Logs to logcat and also appends timestamped lines to files under the cache log folder, using a
 * single daemon writer thread. Each i or e call logs to logcat at once on the caller's thread and
 * queues a file write. close blocks until that queue has drained, and getZipFilePath calls it
 * before packing the folder's files into one zip in the temp folder. The LogFileManager is created
 * lazily and used only on the writer thread.
 */
package com.zaltator.secondary.utils;

import android.util.Log;

import com.zaltator.secondary.utils.helper.LogFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 描述：日志输出到logcat，同时写入本地日志文件(FileConstantUtils.getCacheLogDir())
 */
public class FileLogUtils {
    private static final String LOG_TAG = "FileLogUtils";
    private static final int LOGCAT_MAX_LENGTH = 3000;

    /**
     * Formats the timestamps of file lines; it is used only on the writer thread.
     */
    private static final SimpleDateFormat LINE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat ZIP_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * One writer thread keeps the file lines in call order and the callers off the disk.
     */
    private static final ExecutorService sWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FileLogWriter");
            // The thread is a daemon, so an idle writer does not keep the process's VM from
            // exiting.
            thread.setDaemon(true);
            return thread;
        }
    });
    private static LogFileManager sLogFileManager;

    public static void i(String tag, String msg) {
        // Concatenating with "" gives logcat text even for a null message.
        Log.i(tag, "" + msg);
        writeToFile("I", tag, msg);
    }

    /**
     * Logs the message followed by the extra: a Throwable's stack trace, or else its text.
     */
    public static void i(String tag, String msg, Object extra) {
        // Example: msg "load failed" with an IOException logs the message, a line break and the
        // full stack trace. With the Integer 5 it logs "load failed5", with no separator.
        String text = extra instanceof Throwable
                ? msg + "\r\n" + Log.getStackTraceString((Throwable) extra) : msg + extra;
        Log.i(tag, text);
        writeToFile("I", tag, text);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
        writeToFile("E", tag, msg);
    }

    /**
     * Prints a long text to logcat in pieces, since logcat cuts long lines; the file log is not
     * written.
     */
    public static void printStr(String tag, String msg) {
        String str = "" + msg;
        // Prints pieces of 3000: a 7000-character text goes out as 0-3000, 3000-6000 and
        // 6000-7000, and an empty text prints nothing.
        for (int start = 0; start < str.length(); start += LOGCAT_MAX_LENGTH) {
            Log.i(tag, str.substring(start, Math.min(str.length(), start + LOGCAT_MAX_LENGTH)));
        }
    }

    /**
     * Waits until every line logged so far is in the file.
     */
    public static void close() {
        try {
            // The empty task queues behind every pending write. Because one thread runs the tasks
            // in order, get returns once all earlier lines are written; an interruption or failure
            // is only logged.
            sWriter.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            Log.w(LOG_TAG, "close", e);
        }
    }

    /**
     * Zips the log files into the temp folder.
     *
     * @return the zip's path, or null when there is no log file or zipping failed
     */
    public static String getZipFilePath() {
        // Draining the queue first puts lines logged just before this call into the zip.
        close();
        File[] logFiles = new File(FileConstantUtils.getCacheLogDir()).listFiles();
        if (logFiles == null || logFiles.length == 0) {
            return null;
        }
        File zipFile = new File(FileConstantUtils.getCacheTempDir(), "log_" + ZIP_TIME_FORMAT.format(new Date()) + ".zip");
        zipFile.getParentFile().mkdirs();
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buffer = new byte[8192];
            for (File logFile : logFiles) {
                // Subfolders are skipped; only plain files become entries, each named after its
                // file.
                if (!logFile.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(logFile.getName()));
                FileInputStream in = new FileInputStream(logFile);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    FileUtils.close(in);
                }
                out.closeEntry();
            }
            out.close();
            out = null;
            return zipFile.getAbsolutePath();
        } catch (Exception e) {
            Log.w(LOG_TAG, "getZipFilePath", e);
            // On failure the stream is closed and the partial zip deleted, so no half-written file
            // is returned.
            FileUtils.close(out);
            zipFile.delete();
            return null;
        }
    }

    public static void deleteLogFile(String zipFilePath) {
        FileUtils.deleteFile(zipFilePath);
    }

    private static void writeToFile(final String level, final String tag, final String msg) {
        // The time is taken on the caller's thread, so a line shows when it was logged, not when
        // the writer reached it. Each line is: time, level, "/", tag, ": ", message and CRLF.
        final long time = System.currentTimeMillis();
        sWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sLogFileManager == null) {
                        sLogFileManager = new LogFileManager(FileConstantUtils.getCacheLogDir());
                    }
                    sLogFileManager.createNewFile();
                    sLogFileManager.writeLogToFile(LINE_TIME_FORMAT.format(new Date(time)) + " " + level + "/" + tag + ": " + msg + "\r\n");
                } catch (Exception e) {
                    Log.w(LOG_TAG, "writeToFile", e);
                }
            }
        });
    }
}
