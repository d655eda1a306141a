/*
 * Holds the access fields returned by SystemOssConfigRequest and derives the storage key for a
 * local file. A key is the server-given dir followed by the result of EncryptionUtils.md5File on
 * the file at filePath. setFilePath must therefore be called before getKey, getNewFileName or
 * toString. The methods ending in 21 and 3 do the same for two fixed paths and append ".wov" and
 * ".wav". setXmlFileKey overrides dir with "xml/".
 */
package com.zaltator.secondary.request.point.pointbase;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.EncryptionUtils;
import com.zaltator.secondary.utils.SystemConstant;

/**
 * 描述： 获取上传文件权限数据
 */
public class ConfigOfUploadFileBean extends BaseRespone
{

    public String accessid;
    public String host;
    public String policy;
    public String signature;
    public String expire;
    public String callback;
    public String dir;
    public String newFileName;
    public String filePath;
    public String key;
    public String xmlResFilePath;

    public String filePath21 = "E:\\ws\\test_real_wov_file.wov";
    public String filePath3 = SystemConstant.APP_BASE_USER_DIR + "/test.wov";


    public String getNewFileName21()
    {
        return EncryptionUtils.md5File(filePath21) + ".wov";
    }

    public String getNewFileName3()
    {
        return EncryptionUtils.md5File(filePath3) + ".wav";
    }

    /**
     * The name is recomputed from getFilePath on every call. The newFileName field is not read.
     */
    public String getNewFileName()
    {
        return EncryptionUtils.md5File(getFilePath());
    }

    /**
     * A name ending in ".zip" yields an empty file part, so getKey("a.zip") returns just dir, e.g.
     * "xml/". A null name or any other name falls back to hashing filePath. The zip name itself
     * never enters the key.
     */
    public String getNewFileName(String zipFileName)
    {
        //zip格式的名字返回空串，否则md5文件
        if(zipFileName != null && zipFileName.endsWith(".zip")){
            return "";
        }else {
            return EncryptionUtils.md5File(getFilePath());
        }
    }


    public void setNewFileName(String newFileName)
    {
        this.newFileName = newFileName;
    }

    /**
     * Returns "" while dir is unset. No separator is inserted, so dir "xml/" with name "abc" gives
     * "xml/abc".
     */
    public String getKey()
    {
        if (null == dir)
        {
            return "";
        }
        return dir + getNewFileName();
    }

    public String getKey(String zipFileName)
    {
        if (null == dir)
        {
            return "";
        }
        return dir + getNewFileName(zipFileName);
    }

    /**
     * Overwrites any dir the server sent, so later getKey calls start with "xml/".
     */
    public void setXmlFileKey()
    {
        dir = "xml/";
    }

    public String getKey21()
    {
        if (null == dir)
        {
            return "";
        }
        return dir + getNewFileName21();
    }

    public String getKey3()
    {
        if (null == dir)
        {
            return "";
        }
        return dir + getNewFileName3();
    }

    public String getFilePath()
    {
        return filePath;
    }

    //供外界在使用地方设置上传文件本地路径
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getXmlResFilePath()
    {
        return xmlResFilePath;
    }

    public void setXmlResFilePath(String fileResFilePath)
    {
        this.xmlResFilePath = fileResFilePath;
    }

    /**
     * toString calls getNewFileName and getKey, so it hashes the file at filePath each time.
     * toString2 prints only the plain fields and does not touch the file.
     */
    @Override
    public String toString()
    {
        return "accessid = " + accessid + ",\n" +
                " host = " + host + ",\n" +
                " policy = " + policy + ",\n" +
                " signature = " + signature + ",\n" +
                " expire = " + expire + ",\n" +
                " callback = " + callback + ",\n" +
                " dir = " + dir + ",\n" +
                " newFileName = " + getNewFileName() + ",\n" +
                " key = " + getKey() + ",\n" +
                " filePath = " + getFilePath();
    }

    public String toString2()
    {
        return "accessid = " + accessid + ",\n" +
                " host = " + host + ",\n" +
                " policy = " + policy + ",\n" +
                " signature = " + signature + ",\n" +
                " expire = " + expire + ",\n" +
                " callback = " + callback + ",\n" +
                " dir = " + dir;
    }
}
