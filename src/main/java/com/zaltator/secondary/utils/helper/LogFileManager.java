/*
 * Appends log messages to text files in one directory, each named with the user's phone and a
 * yyyyMMddHHmm timestamp. writeLogToFile keeps writing to the current file until it reaches 2 MB.
 * getNewLogFile then lists the matching files, deletes the oldest when more than three exist, and
 * reuses the newest unless it is full or not from today.
 */
package com.zaltator.secondary.utils.helper;

import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogFileManager {

	/**
	 * 文件最大长度,单位byte
	 */
	private static final int LOG_FILE_MAX_SIZE = 1024 * 1024 * 2;// 2M
	private static final int LOG_FILES_MAX_NUM = 3;
    private String todayTimeStr = "";

    private static final SimpleDateFormat LOG_FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

	private File mCurrentLogFile;
	private String mLogFileDir;

	public LogFileManager(String logFileDir) {
		this.mLogFileDir = logFileDir;
	}

	public void createNewFile(){
		// A name containing "null" means getPhone() was null when the file was named, since string
		// concatenation writes null as that word; such a file is replaced by a freshly named one.
		if(mCurrentLogFile == null || mCurrentLogFile.getName().contains("null")) {
			mCurrentLogFile = createNewLogFile();
		}
	}

	public void writeLogToFile(String message) {
		if (mCurrentLogFile == null || mCurrentLogFile.length() >= LOG_FILE_MAX_SIZE) {
			mCurrentLogFile = getNewLogFile();
            // getNewLogFile is tried a second time if the first call returns null, and the message
            // is dropped if both do.
            if (mCurrentLogFile==null) {
                mCurrentLogFile = getNewLogFile();
            }
		}
        if (mCurrentLogFile!=null) {
            FileUtils.writeToFile(message, mCurrentLogFile.getPath());
        }
	}
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String tmp = pathname.getName().toLowerCase();
            // Lowercasing lets the Log_ prefix used by createNewLogFile match.
            return tmp.startsWith("log") && tmp.endsWith(".txt");
        }
    };
    private boolean isTodayFile(File f){
        String name = f.getName();
        // Today's yyyyMMdd string is computed once and cached for later calls.
        if(todayTimeStr==null || todayTimeStr.isEmpty()){
            SimpleDateFormat cdf = new SimpleDateFormat("yyyyMMdd");
            todayTimeStr = cdf.format(new Date());
        }
        return name.contains(todayTimeStr);
    }
	private File getNewLogFile() {
		File logFileList = new File(mLogFileDir);
        File lastLogFile = null;
		File[] validFiles = logFileList.listFiles(fileFilter);

		if (validFiles == null || validFiles.length == 0) {
			lastLogFile = createNewLogFile();
		} else {
			List<File> fileList = sortFiles(validFiles);
			// Only the oldest file is deleted per call: with four files, one is removed and three
			// stay, and the newest is still taken from the end of the list.
			if (validFiles.length > LOG_FILES_MAX_NUM) {
				FileUtils.delete(fileList.get(0));
			}
			lastLogFile = fileList.get(fileList.size() - 1);
            if(lastLogFile.length()>=LOG_FILE_MAX_SIZE || !isTodayFile(lastLogFile)){
                lastLogFile = createNewLogFile();
            }
		}
		return lastLogFile;
	}

	private File createNewLogFile() {
		return FileUtils.createFile(mLogFileDir + "/" + "Log_" + EtsApplication.userLoginInfo.getPhone() + "_" + LOG_FILE_DATE_FORMAT.format(new Date()) + ".txt");
	}

	private List<File> sortFiles(File[] unSortedFiles) {
		List<File> sortList = Arrays.asList(unSortedFiles);
		Collections.sort(sortList, new FileComparator());
		return sortList;
	}

	private class FileComparator implements Comparator<File> {
		public int compare(File file1, File file2) {
			// Sorts by last-modified time, ascending, so index 0 is the oldest and the last index
			// the newest; ties return 1, never 0.
			return file1.lastModified() < file2.lastModified() ? -1 : 1;
		}
	}
}
