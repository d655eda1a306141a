package com.zaltator.secondary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the downloaded exam and common-file packages.
 */
public class ZipUtil {

    private static final String LOG_TAG = "ZipUtil";

    /**
     * Unpacks every entry of the zip into destDir, keeping the entries' folders.
     *
     * @param zip     the downloaded package
     * @param destDir the folder the entries go to; made when missing
     * @param length  the size of the package in bytes, as downloaded
     * @throws IOException when the package is empty, is not a zip or can't be written out
     */
    public static void unExamZip(String zip, String destDir, long length) throws IOException {
        FileLogUtils.i(LOG_TAG, "unExamZip " + zip + " (" + length + " bytes) -> " + destDir);
        // length only guards against an empty download; the zip itself is read from its path.
        if (length <= 0) {
            throw new IOException("empty zip " + zip);
        }
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("can't make " + destDir);
        }
        // When an exception is thrown, the entries written so far stay in place and file_list is
        // not written.
        ZipFile zipFile = new ZipFile(zip);
        try {
            // One buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" resolves
                // outside dest and is rejected.
                String destPath = dest.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // The separator matters here: with dest "/a/exam", the path "/a/exam2/f" must not
                // pass the prefix test.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries are optional in a zip, so files also get their parent
                    // folders made below.
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can't make " + parent);
                }
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
        // The unpacked files, by which ExamFileUtils tells that the package is whole.
        FileUtils.writeStringListToFile(FileUtils.getAllFilePathInFolder(destDir), destDir + "/file_list");
    }
}
