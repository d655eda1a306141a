/*
 * Verifies that unpacked exam resources on disk are complete, using a file_list manifest written
 * inside each resource folder, and writes those manifests once for existing folders. Both public
 * check overloads funnel into one private check, which gathers the folders an exam needs, tests
 * each through isFileListExists, deletes every folder that fails and shows the pack error dialog.
 * scranToWriteFileList runs a single background scan that writes a manifest in every resource
 * folder, then marks the scan done in both shared preferences and the data cache.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.view.View;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetMockStructBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExamFileUtils {
    private static final String LOG_TAG = "ExamFileUtils";

    public static boolean checkExamFile(Context act, SetMockBean bean) {
        return checkExamFile(act, bean, null, null);
    }

    public static boolean checkExamFile(Context act, HomeworkListItemRes bean, View.OnClickListener okLis) {
        return checkExamFile(act, null, bean, okLis);
    }

    private static boolean checkExamFile(Context act, SetMockBean bean, HomeworkListItemRes itemRes, View.OnClickListener okLis) {
        // With neither bean there is nothing to check: false comes back without deleting anything
        // or showing the dialog.
        if (bean == null && itemRes == null) return false;
        boolean isError = false;
        List<String> errAssetList = new ArrayList<String>();
        boolean isNewStruct = bean != null ? bean.isNewStruct() : itemRes.isNewStruct();
        boolean isValidStruct = bean != null ? bean.isValidStruct() : itemRes.isValidStruct();
        FileLogUtils.i(LOG_TAG, "checkExamFile isNewStruct = " + isNewStruct + " , isValidStruct = " + isValidStruct);
        // New-structure exams need the template folder and every content folder of each struct; a
        // mock bean supplies one struct, a homework item all of its structs.
        if(isNewStruct) {
            //判断是否有结构
            if(!isValidStruct) {
                // An invalid structure is an error with no folder names collected, so the dialog
                // shows but nothing is deleted.
                isError = true;
            } else {
                List<SetMockStructBean> structBeens = new ArrayList<SetMockStructBean>();
                if(bean != null) {
                    structBeens.add(bean.getStruct());
                } else {
                    structBeens.addAll(itemRes.getStructs());
                }
                for(SetMockStructBean structBean : structBeens) {
                    String templateFilePath = structBean.getTemplate().getFileName();
                    if (!isFileListExists(templateFilePath)) {
                        isError = true;
                        errAssetList.add(templateFilePath);
                    }
                    List<SetMockStructItemBean> beans = structBean.getContents();
                    for (SetMockStructItemBean itemBean : beans) {
                        String filePath = itemBean.getFileName();
                        if (!isFileListExists(filePath)) {
                            isError = true;
                            errAssetList.add(filePath);
                        }
                    }
                }
            }
        } else {
            // Old-structure exams are a single folder named by the bean's file name.
            String filePath = bean != null ? bean.getFileName() : itemRes.getFileName();
            if (!isFileListExists(filePath)) {
                isError = true;
                errAssetList.add(filePath);
            }
        }
        FileLogUtils.i(LOG_TAG, "checkExamFile isError = " + isError + " , errorPath = " + JsonUtils.toJson(errAssetList));
        // 有报错 那么删除
        if(isError) {
            for(String asset : errAssetList) {
                // Deletes each failed folder under the same resource root that isFileListExists
                // read from.
                FileUtils.deleteFolder(SystemConstant.APP_BASE_USER_DIR + "/resource/" + asset, true);
            }
            // 显示报错界面
            DialogUtils.showPackErrorDialog(act, okLis);
        }
        return !isError;
    }

    private static boolean isFileListExists(String folder) {
        String fileListPath = SystemConstant.APP_BASE_USER_DIR + "/resource/" + folder + "/file_list";
        List<String> lines = FileUtils.readAllLines(fileListPath);
        if (lines != null) {
            FileLogUtils.i(LOG_TAG, "isFileListExists fileName = " + folder + " , fileSize = " + lines.size());
        } else {
            FileLogUtils.i(LOG_TAG, "isFileListExists fileName = " + folder + " , fileSize == 0");
        }

        // Completeness rests entirely on what FileUtils.exists reports for the manifest lines,
        // including when the manifest could not be read and lines is null.
        return FileUtils.exists(lines);
    }

    public static void scranToWriteFileList() {
        // The scan counts as done if either shared preferences or the data cache holds 1 under the
        // flag key; the cache is read only when preferences do not.
        boolean isScranCompleted = (1 == SysSharePrefUtils.getInt("key_scan_eaxm_folder_wo_write_file_list", 0));
        if (!isScranCompleted) {
            isScranCompleted = (1 == ETSCache.getDataCache().getAsInt("key_scan_eaxm_folder_wo_write_file_list"));
        }

        if (!isScranCompleted) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "scranToWriteFileListFun : run");
                    scranToWriteFileListFun();                }
            });
        }
    }

    private static void scranToWriteFileListFun() {
        String resourceForder = SystemConstant.APP_BASE_USER_DIR + "/resource/";
        File fResourceForder = new File(resourceForder);
        // Returning early leaves the flag unset, so a later call starts the scan again.
        if (!fResourceForder.exists()) {
            FileLogUtils.i(LOG_TAG, "scranToWriteFileListFun : return as the file donot exists, " + resourceForder);
            return;
        }

        File[] examFolders = fResourceForder.listFiles();
        if (examFolders == null) {
            FileLogUtils.i(LOG_TAG, "scranToWriteFileListFun : return as examFolders==null");
            return;
        }

        for (File f : examFolders) {
            // Only subfolders get a manifest; it lists every file path in the folder and is
            // written at folder/file_list, the path isFileListExists reads.
            if (f.isDirectory()) {
                List<String> fileIdfiles = FileUtils.getAllFilePathInFolder(f.getAbsolutePath());
                FileUtils.writeStringListToFile(fileIdfiles, f.getAbsolutePath() + "/file_list");
            }
        }

        // Flags are written only after the loop finishes, so an interrupted scan is repeated on
        // the next call.
        SysSharePrefUtils.putInt("key_scan_eaxm_folder_wo_write_file_list", 1);
        ETSCache.getDataCache().put("key_scan_eaxm_folder_wo_write_file_list", 1);
    }
}
