/*
 * Hashing and encoding helpers: MD5 of strings, byte arrays and files as lowercase hex, Base64
 * through Android's codec, URL form encoding in UTF-8, and the MD5 of the logged-in user's phone
 * number. Failures are printed and become "" in the MD5 methods or null in utf8encode instead of
 * being thrown.
 */
package com.zaltator.secondary.utils;

import android.util.Base64;

import com.zaltator.secondary.ui.main.EtsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class EncryptionUtils {

    public static String md5(String str) {
        // Uses the platform default charset, so non-ASCII text is hashed as that charset encodes
        // it.
        return md5(str.getBytes());
    }

    public static String md5File(String filePath) {
        // Reads the whole file into memory; a null read gives "".
        return md5(FileUtils.file2ByteArr(filePath));
    }

    public static String md5(byte[] byteArr) {
        if (byteArr == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] results = md.digest(byteArr);
            StringBuilder md5Builder = new StringBuilder();
            for (int i = 0; i < results.length; i++) {
                // Masking turns a signed byte such as -1 into 255 ("ff"). The padding makes byte
                // 10 "0a" rather than "a", so the result is always 32 characters.
                int tempI = results[i] & 0xff;
                String strTemp = Integer.toHexString(tempI);
                if (strTemp.length() < 2) {
                    strTemp = "0" + strTemp;
                }
                md5Builder.append(strTemp);
            }
            return md5Builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String md5(File file) {
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        // Streams the file in 1024-byte chunks instead of loading it whole; Hex.encodeHex yields
        // the same lowercase 32-character form as md5(byte[]).
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte buffer[] = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return new String(Hex.encodeHex(digest.digest()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(in);
        }
        return "";

    }

    public static String base64encode(String str) {
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the
        // result can contain newlines.
        return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));

    }

    public static String base64decode(String str) {
        return new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
    }


    public static String utf8encode(String str) {
        String result = null;
        try {
            // Form encoding: spaces become "+" and other unsafe characters become %XX of their
            // UTF-8 bytes.
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getMd5Phone() {
        // Hashes the phone number from the static login info with the default-charset md5(String).
        return md5(EtsApplication.userLoginInfo.getPhone());
    }
}
