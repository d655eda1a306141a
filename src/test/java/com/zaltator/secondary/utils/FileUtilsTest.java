/*
 * Exercises the static file helpers inside a JUnit temporary folder, which each test gets fresh
 * and which is removed afterwards; no Android runtime is used. It covers names cut from URLs and
 * paths, finding a file whose path differs only in letter case, overwriting versus appending
 * writes, and MD5 of text and of a file.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The file rules that downloads, unpacked papers and recordings rest on. */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void urlFileNameDropsFoldersQueryAndSuffix() {
        // getUrlFileName drops folders, query, fragment and suffix; the dots in v2.0 and in the
        // query do not confuse it.
        assertEquals("Unit1", FileUtils.getUrlFileName("http://host/res/v2.0/Unit1.zip?sign=a.b#top"));
        assertEquals("Unit1.zip", FileUtils.getFileName("http://host/res/Unit1.zip"));
        // Only the last suffix is removed, so paper.v2.xml keeps paper.v2.
        assertEquals("paper.v2", FileUtils.getFileNameWithoutSuffix("/data/paper.v2.xml"));
    }

    @Test
    public void ignoreCaseFileFindsAPathDifferingInCase() throws Exception {
        File real = new File(folder.newFolder("Unit1", "Audio"), "Q1.MP3");
        FileUtils.saveStringToFile("x", real.getPath());
        File asked = new File(folder.getRoot(), "unit1/audio/q1.mp3");
        // Canonical files are compared because the returned path may spell the found file
        // differently. A path with no match comes back as given.
        assertEquals(real.getCanonicalFile(), FileUtils.getIngoreCaseFile(asked).getCanonicalFile());
        File missing = new File(folder.getRoot(), "unit1/audio/q2.mp3");
        assertEquals(missing, FileUtils.getIngoreCaseFile(missing));
    }

    @Test
    public void saveOverwritesAndWriteAppends() {
        String path = new File(folder.getRoot(), "new/dir/log.txt").getPath();
        // saveStringToFile creates missing parent folders and replaces the content, while
        // writeToFile appends: a, then b, then c leaves bc.
        FileUtils.saveStringToFile("a", path);
        FileUtils.saveStringToFile("b", path);
        FileUtils.writeToFile("c", path);
        assertEquals("bc", FileUtils.file2Str(path));
    }

    @Test
    public void md5IsLowercaseHexOfTheBytes() {
        // The MD5 of abc, as lowercase hex; md5File of a file holding the same bytes must match
        // it.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtils.md5("abc"));
        String path = new File(folder.getRoot(), "rec.wav").getPath();
        FileUtils.saveStringToFile("abc", path);
        assertEquals(EncryptionUtils.md5("abc"), EncryptionUtils.md5File(path));
    }
}
