/*
 * Declares native zip extraction into a directory, plain or with a password; the Jni_Zip library
 * loads once on class initialization.
 */
package com.lanmenia.dabomei.jni;

public class ZipArchive {

    static {
        System.loadLibrary("Jni_Zip");//zip
    }

    public static native boolean unZip(String zipFilePath,
                                       String outPutFileDirPath);

    public static native boolean unZipWtihPassword(String zipFilePath,
                                                   String outPutFileDirPath, String password);
}
