/*
 * Static helpers over java.io for the app's files: existence checks, creating, deleting, renaming
 * and sizing paths, reading files and assets as bytes, text or lines, writing or appending text,
 * listing a folder tree, and turning names, urls and picked-document uris into names and paths.
 * Every read goes through readAll, which loads a whole stream into memory. Text writes go through
 * writeString, and copyAssert2File writes through its own FileOutputStream. Each stream is closed
 * by close in a finally block. Failures are logged through LogUtils and reported as null or false
 * instead of thrown, so callers check the return value.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：文件操作工具
 */
public class FileUtils {
    private static final String LOG_TAG = "FileUtils";
    /**
     * Charset for the text reads and writes here (file2Str's default, writeString,
     * readAssert2Str), so text saved by this class reads back unchanged.
     */
    private static final String DEFAULT_CHARSET = "utf-8";

    /**
     * A null path counts as missing instead of throwing from the File constructor.
     */
    public static boolean exists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * True when the list is given and every path in it exists.
     */
    public static boolean exists(List<String> filePaths) {
        // A null list is false, but an empty list passes the loop and gives true.
        if (filePaths == null) {
            return false;
        }
        // Stops at the first missing path; a null entry also counts as missing.
        for (String filePath : filePaths) {
            if (!exists(filePath)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the file and its folders when missing.
     *
     * @return the file, or null when it cannot be created
     */
    public static File createFile(String filePath) {
        // An existing path is returned as is, even when it is a folder.
        File file = new File(filePath);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if the folders are still missing,
                // createNewFile throws IOException and the method returns null.
                parent.mkdirs();
            }
            // createNewFile returns false when the file already exists, for example when it was
            // created between the exists check and this call; that case also returns null.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "createFile [" + filePath + "] " + e);
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(File file) {
        // Null or a missing file gives false, so deleting the same path twice reports false the
        // second time.
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are removed first because File.delete fails on a folder that is not empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; a child that stays makes the final folder delete,
                    // and so the return value, false.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && delete(new File(filePath));
    }

    /**
     * Deletes what the folder holds, and the folder itself when deleteSelf is true.
     */
    public static void deleteFolder(String folderPath, boolean deleteSelf) {
        File folder = new File(folderPath);
        if (deleteSelf) {
            delete(folder);
            return;
        }
        // listFiles is null when the path is missing or is not a folder, and then nothing happens;
        // the folder itself is always kept here.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static boolean rename(String srcPath, String destPath) {
        // Returns File.renameTo's result; the destination's folders are not created first.
        return new File(srcPath).renameTo(new File(destPath));
    }

    public static long sizeOfFile(String filePath) {
        // File.length gives 0 for a missing path, so 0 covers both a null and a missing file.
        return filePath == null ? 0 : new File(filePath).length();
    }

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    public static byte[] file2ByteArr(String filePath) {
        // A missing file returns null without logging; only read failures are logged.
        if (!exists(filePath)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            return readAll(in);
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "file2ByteArr [" + filePath + "] " + e);
            return null;
        } finally {
            // Runs on success and failure; close skips the null left in "in" when the stream never
            // opened.
            close(in);
        }
    }

    public static String file2Str(String filePath) {
        return filePath == null ? null : file2Str(new File(filePath));
    }

    public static String file2Str(File file) {
        return file2Str(file, DEFAULT_CHARSET);
    }

    /**
     * @return the file's text, or null when it is missing or cannot be read
     */
    public static String file2Str(File file, String charset) {
        // isFile rejects folders as well as missing paths.
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data = file2ByteArr(file.getAbsolutePath());
        // An unknown charset name makes Charset.forName throw rather than return null.
        return data == null ? null : new String(data, Charset.forName(charset));
    }

    /**
     * @return the lines of the file, or null when it does not exist
     */
    public static List<String> readAllLines(String filePath) {
        String content = file2Str(filePath);
        if (content == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        // Splits on "\n" and "\r\n" and drops empty lines, so "a\r\n\r\nb\n" gives ["a", "b"]; a
        // file of blank lines gives an empty list.
        for (String line : content.split("\r?\n")) {
            if (line.length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Writes the string over the file's content, creating its folders when missing.
     */
    public static boolean saveStringToFile(String content, String filePath) {
        return writeString(content, filePath, false);
    }

    /**
     * Appends the string to the file.
     */
    public static boolean writeToFile(String content, String filePath) {
        return writeString(content, filePath, true);
    }

    public static boolean writeStringListToFile(List<String> lines, String filePath) {
        StringBuilder builder = new StringBuilder();
        // Each line, the last too, ends with "\n": ["a", "b"] is written as "a\nb\n", which
        // readAllLines reads back as the same list when no line is empty.
        for (String line : lines) {
            builder.append(line).append("\n");
        }
        return saveStringToFile(builder.toString(), filePath);
    }

    /**
     * @return the paths of all files in the folder and its subfolders
     */
    public static List<String> getAllFilePathInFolder(String folderPath) {
        List<String> paths = new ArrayList<String>();
        // A missing folder or a path that is not a folder leaves the list empty; folders
        // themselves are never listed.
        addFilePaths(new File(folderPath), paths);
        return paths;
    }

    /**
     * Finds the file when its path differs only in letter case.
     *
     * @return the file found, or the given file when there is none
     */
    public static File getIngoreCaseFile(File file) {
        if (file == null || file.exists()) {
            return file;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return file;
        }
        // The parent is resolved first, so each level is matched case-insensitively: a missing
        // /sdcard/res/a.zip is found as /sdcard/Res/A.zip when that exists.
        File realParent = getIngoreCaseFile(parent);
        // list is null when the resolved parent does not exist, and the given file is returned.
        String[] names = realParent.list();
        if (names != null) {
            for (String name : names) {
                // The first match in listing order wins when several names differ only by case.
                if (name.equalsIgnoreCase(file.getName())) {
                    return new File(realParent, name);
                }
            }
        }
        return file;
    }

    /**
     * The last segment of a url or path, e.g. "a.zip" for "http://host/res/a.zip".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Without a '/', lastIndexOf is -1 and the whole string is returned; a trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameWithoutSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot comes first whole, e.g. ".nomedia"; "a.b.zip" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file name of a url without its query or suffix, e.g. "a" for
     * "http://host/res/a.zip?v=1"; used as the name of the folder a package is unzipped to.
     */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return getFileNameWithoutSuffix(path);
    }

    /**
     * @return the asset's text, or null when it cannot be read
     */
    public static String readAssert2Str(String assetName) {
        InputStream in = null;
        try {
            in = UIUtils.getContext().getAssets().open(assetName);
            return new String(readAll(in), DEFAULT_CHARSET);
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "readAssert2Str [" + assetName + "] " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean copyAssert2File(Context context, String assetName, File destFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            File parent = destFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing destFile is overwritten, not appended to.
            out = new FileOutputStream(destFile);
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "copyAssert2File [" + assetName + "] " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The file path of a picked document, or null when the uri names no local file.
     */
    public static String getDocPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                // "primary:Download/a.pdf" becomes the external storage folder plus
                // "/Download/a.pdf"; ids on other volumes give null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = MediaStore.Files.getContentUri("external");
                // The id "image:42" queries the images table with _id 42; a type other than image,
                // video or audio keeps the generic external files table.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[split.length - 1]});
            }
            return null;
        }
        // Other content uris are queried directly for their data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, "close " + e);
            }
        }
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // Only the first row is read; no cursor or no row gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // Any exception, including a missing data column from getColumnIndexOrThrow, is logged
            // and gives null.
            LogUtils.e(LOG_TAG, "getDataColumn [" + uri + "] " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean writeString(String content, String filePath, boolean append) {
        // Null content or path gives false before any file is touched.
        if (content == null || filePath == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // append chooses between adding to the end (writeToFile) and truncating first
            // (saveStringToFile).
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(DEFAULT_CHARSET));
            return true;
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "writeString [" + filePath + "] " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Reads in 8192-byte chunks until read returns -1, and leaves closing the stream to the
     * caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void addFilePaths(File folder, List<String> paths) {
        File[] children = folder.listFiles();
        // listFiles is null for a missing, unreadable or non-folder path, which ends that branch.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Depth first: a subfolder's files are added before the siblings that follow it.
                addFilePaths(child, paths);
            } else {
                paths.add(child.getAbsolutePath());
            }
        }
    }
}
