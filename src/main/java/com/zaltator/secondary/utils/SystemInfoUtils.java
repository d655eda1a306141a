/*
 * Collects device, app and network descriptors and turns them into text for other parts of the
 * program. getAppInfo builds a JSON string by hand, and getSystemInfo fills a SystemInfo bean that
 * JsonUtils serializes. getDeviceUUID joins two MD5 hex codes into one identifier and keeps a
 * Base64 copy in both shared preferences and a file, restoring either store from the other. The
 * class also formats a display version string and reads the current and maximum screen brightness.
 */
package com.zaltator.secondary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SystemInfoUtils {

    private static final String LOG_TAG = "SystemInfoUtils";

    /**
     * Returns the empty string if any Exception or Error is thrown, because params is only
     * assigned once the whole concatenation has finished.
     */
    public static String getAppInfo(){
        String params = "";
        try{


            // Composite values follow fixed shapes: version is "name(code)", system is
            // "release(sdk)", model is "manufacturer_model" and operators is
            // "provider_networkType".
            params =       "{\"deviceId\":"+"\""+ DisplayUtils.getDeviceId()+"\""+","
                    + "\"version\":"+"\""+VersionUtils.getVersionName()+"("+VersionUtils.getVersionCode()+")"+"\","
                    + "\"system\":"+"\""+ Build.VERSION.RELEASE+ "("+ Build.VERSION.SDK_INT+")"+"\","
                    + "\"model\":"+"\""+ Build.MANUFACTURER+"_"+ Build.MODEL+"\","
                    + "\"resolution\":"+"\""+DisplayUtils.getDisplayHw()+"\","
                    + "\"operators\":"+"\""+ NetworkUtils.getProvider()
                    +"_"+ NetworkUtils.getCurrentNetworkType()+"\","
                    + "\"phone\":"+"\"" + EtsUtils.getPhone() +"\""
                    +"}";
        }catch(Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Nothing is caught here, so a failure in any helper propagates to the caller. The ""+
     * prefixes turn null arguments into the text "null" rather than null fields.
     */
    public static String getSystemInfo(String type ,String resourceId, String area)
    {
        SystemInfo systemInfo = new SystemInfo();
        // The identity gets an "id" prefix and phone gets an "N" prefix, while location is always
        // the constant "2".
        systemInfo.equipmentIdentity = "id" + DisplayUtils.getDeviceId();
        systemInfo.model = "" + Build.MODEL;
        systemInfo.operators = NetworkUtils.getProvider();
        systemInfo.network = NetworkUtils.getCurrentNetworkType();
        systemInfo.system = "" + Build.VERSION.RELEASE;
        systemInfo.resolution = DisplayUtils.getDisplayHw();
        systemInfo.version = VersionUtils.getVersionName() + "(" + VersionUtils.getVersionCode() + ")";
        systemInfo.location = "2";
        systemInfo.resourceid = ""+resourceId;
        systemInfo.area = ""+area;
        systemInfo.type = ""+type;
        systemInfo.phone = "N"+EtsUtils.getPhone();

        return JsonUtils.toJson(systemInfo);
    }

    /**
     * 获取设备名称
     * @return
     */
    public static String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    //由IMEI、设备信息和ANDROID_ID生成设备码(MD5)
    private static String getDeviceCode1(Context context)
    {
        // Uses the IMEI from TelephonyManager and ANDROID_ID from Settings.Secure, so both must be
        // readable through the given context.
        String m_szImei=null;
        String m_szDevIDShort=null;
        String m_szAndroidID=null;

        TelephonyManager TelephonyMgr = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE));

        m_szImei = TelephonyMgr.getDeviceId();
        // Each Build field adds the last decimal digit of its string length, so this part is "369"
        // followed by twelve digits. For example, a BOARD of length 13 adds "3".
        m_szDevIDShort = "369" +Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;

        m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String concatenation writes a null IMEI or ANDROID_ID as the text "null", so the hash
        // still gets an input.
        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID;

        MessageDigest m = null;
        try
        {
            m = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // get md5 bytes
        byte pMd5Data[] = m.digest();
        // create a hex string
        String uniqueID = new String();

        // MD5 yields 16 bytes, so the result is 32 hex characters. For example, byte 0x0A gives b
        // = 10, which is at most 0xF, so "0" then "a" are appended.
        for (int i=0; i<pMd5Data.length; i++)
        {
            // The mask maps negative bytes into 0–255. For example, -1 becomes 255, which is
            // written as "ff".
            int b = (0xFF & pMd5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF)
                uniqueID += "0";
            // add number to string
            uniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        // After this step, "0a" reads as "0A".
        uniqueID = uniqueID.toUpperCase();

        return uniqueID;
    }

    //由IMEI生成设备码(MD5)，取不到IMEI时使用随机UUID
    private static String getDeviceCode2(Context context)
    {
        String m_szImei=null;

        TelephonyManager TelephonyMgr = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE));

        m_szImei = TelephonyMgr.getDeviceId();
        // With no IMEI, each call hashes a new random UUID and so returns a different code. Only
        // the persistence in getDeviceUUID keeps the first one.
        if(m_szImei==null || m_szImei.isEmpty()) {
            m_szImei = UUID.randomUUID().toString();

        }

        MessageDigest m = null;
        try
        {
            m = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Hex-encoded the same way as getDeviceCode1, giving 32 uppercase hex characters.
        m.update(m_szImei.getBytes(), 0, m_szImei.length());
        // get md5 bytes
        byte pMd5Data[] = m.digest();
        // create a hex string
        String uniqueID = new String();

        for (int i=0; i<pMd5Data.length; i++)
        {
            int b = (0xFF & pMd5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF)
                uniqueID += "0";
            // add number to string
            uniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        uniqueID = uniqueID.toUpperCase();

        return uniqueID;
    }

    //获取设备唯一id
    public static String getDeviceUUID(Context context)
    {
        String m_szLongID = null;
        String sysShareSavedId ;
        String sdcardFileSaveId;

        // The preference key and the file name are the decimal hashCode of fixed strings, so both
        // are plain numbers.
        String shareKey = String.valueOf("login_user_sysshare_device_id".hashCode());
        sysShareSavedId = SysSharePrefUtils.getStrVal(shareKey);

        String filePath = SystemConstant.APP_BASE_USER_DIR
                +"/"+"login_user_sdcard_device_id".hashCode();
        sdcardFileSaveId = FileUtils.file2Str(filePath);

        // Only the file has an ID, so it is copied into preferences.
        if((sysShareSavedId==null || sysShareSavedId.isEmpty()) && (sdcardFileSaveId!=null && !sdcardFileSaveId.isEmpty())) {
            sysShareSavedId = sdcardFileSaveId;
            SysSharePrefUtils.putStr(shareKey, sysShareSavedId);
        }

        // Only preferences has an ID, so it is written to the file. After these two steps, both
        // stores hold a value or both are empty.
        if((sysShareSavedId!=null && !sysShareSavedId.isEmpty()) &&
                (sdcardFileSaveId==null || sdcardFileSaveId.isEmpty())) {
            sdcardFileSaveId = sysShareSavedId;
            FileUtils.saveStringToFile(sdcardFileSaveId,filePath);
        }

        // When both stores hold an ID but differ, the preference value wins, since only
        // sysShareSavedId is decoded.
        if(sysShareSavedId!=null && !sysShareSavedId.isEmpty() && sdcardFileSaveId!=null && !sdcardFileSaveId.isEmpty()) {
            // Stored values are Base64 of the long ID, so decoding gives back "code1|code2".
            byte[] bytes = Base64.decode(sysShareSavedId.getBytes(), Base64.DEFAULT);
            m_szLongID = new String(bytes);
        } else {
            // Builds 32 hex + "|" + 32 hex = 65 characters. Base64.DEFAULT turns that into 88
            // characters with a line break after 76, which Base64.decode accepts. The stores
            // receive the encoded form, while the caller gets the raw ID.
            m_szLongID = getDeviceCode1(context)+"|"+getDeviceCode2(context);
            byte[] bytes = Base64.encode(m_szLongID.getBytes(), Base64.DEFAULT);
            String uuid = new String(bytes);

            SysSharePrefUtils.putStr(shareKey, uuid);
            FileUtils.saveStringToFile(uuid,filePath);
        }

        return m_szLongID;
    }

    /**
     * 获取APP版本号
     */
    public static String getAppVersion() {
        // Passes false, so release builds show only the name, such as "V 2.1".
        return getAppVersion(false);
    }

    /**
     * 获取APP版本号
     * @param isContainVersion 是否包含版本号
     * @return String
     */
    public static String getAppVersion(boolean isContainVersion) {
        // Test and grey-release builds always append the version code with a label, whatever the
        // flag. Release builds append it only when the flag is true. For example, versionName
        // "2.1", code 30 and true give "V 2.1（30）".
        String testTip = "";
        if (SystemConstant.isOnTest()) {
            testTip = "（内测"+VersionUtils.getVersionCode()+"）";
        } else if (SystemConstant.isOnHd()){
            testTip = "（灰度"+VersionUtils.getVersionCode()+"）";
        } else {
            if (isContainVersion) {
                testTip = "（"+VersionUtils.getVersionCode()+"）";
            }
        }
        return "V " + VersionUtils.getVersionName() + testTip;
    }

    /**
     * 获取屏幕亮度
     * @param context 上下文
     * @return float  当前的亮度值
     */
    public static float getScreenBrightness(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // This 10 is returned only when the brightness setting is missing. Otherwise the integer
        // setting is widened to float.
        float brightness = 10;
        try {
            brightness = android.provider.Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        FileLogUtils.i(LOG_TAG,"getScreenBrightness: brightness = " + brightness);
        return brightness;
    }

    /**
     * 获取最大亮度
     * @param context 上下文
     * @return int  最大亮度值
     */
    public static int getMaxScreenBrightness(Context context) {
        int maxBrightness = 255;
        try {
            // Reads a hidden framework array through reflection and takes its last entry as the
            // maximum. Any failure, including an empty array whose index -1 throws, falls back to
            // 255.
            Class<?> clazz = Class.forName("com.android.internal.R$array");
            Object object = clazz.newInstance();
            Field field = clazz.getField("config_autoBrightnessLcdBacklightValues");
            int id = field.getInt(object);
            int[] lightValues = context.getResources().getIntArray(id);
            maxBrightness = lightValues[lightValues.length - 1];
            FileLogUtils.i(LOG_TAG,"getMaxScreenBrightness: maxBrightness = " + maxBrightness);
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG,"getMaxScreenBrightness: " + e);
            maxBrightness = 255;
        }
        return maxBrightness;
    }

    /**
     * getSystemInfo fills every field of this bean before JsonUtils.toJson serializes it.
     */
    public static class SystemInfo implements Serializable
    {
        public String equipmentIdentity;
        public String model;
        public String operators;
        public String network;
        public String system;
        public String resolution;
        public String version;
        public String location;
        public String resourceid;
        public String area;
        public String type;
        public String phone;
    }
}
