/*
 * Describes one downloadable file in a resource's struct: its URL, byte size and ordering unit. It
 * also derives a local file name from the URL and checks whether that file exists under the app's
 * resource directory. SetMockBean walks these items for its progress, validity and existence
 * checks.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

public class SetMockStructItemBean implements Serializable {

    @SerializedName("code_id")
    private String codeId; // 编号
    @SerializedName("real_id")
    private String realId; // 完整编号
    private String url;
    private int size;
    /**
     * Defaults to 1 when the JSON omits min_unit; isByOrder() is true only for the value 2.
     */
    @SerializedName("min_unit")
    private int minUnit = 1; // 最小单元，2表示按顺序
    private String fileName;

    public String getCodeId() {
        return codeId;
    }

    public String getRealId() {
        return realId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getMinUnit() {
        return minUnit;
    }

    /**
     * Derived from url on the first call that yields a non-empty name and cached afterwards.
     */
    public String getFileName() {
        if (strEmpty(fileName)) {
            fileName = FileUtils.getUrlFileName(getUrl());
        }
        return fileName;
    }

    /**
     * Looks for the file under APP_BASE_USER_DIR/resource/; an empty derived name gives false
     * without touching the disk.
     */
    public boolean isFileExits() {
        String fileName = getFileName();
        if (strEmpty(fileName)) {
            return false;
        }
        File resDocDir = new File(SystemConstant.APP_BASE_USER_DIR, "/resource/" + fileName);
        return resDocDir.exists();
    }

    public boolean isByOrder() {
        return getMinUnit() == 2;
    }

    public boolean strEmpty(String str) {
        return StringUtils.strEmpty(str);
    }

    @Override
    public String toString() {
        return "SetMockStructItemBean{" +
                "codeId='" + codeId + '\'' +
                ", realId='" + realId + '\'' +
                ", url='" + url + '\'' +
                ", size=" + size +
                ", minUnit=" + minUnit +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
