/*
 * Holds the app's constants, most of them server URLs built from the asset host.properties, which
 * is read once when the class is first loaded. Each URL is HOST_IP plus a fixed path, so host and
 * port come only from that file. If the file can't be read, the Properties stay empty and the
 * getProperty defaults apply, and isOnTest and isOnHd then return false.
 */
package com.zaltator.secondary.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 系统常量; the server address is read from the asset host.properties.
 */
public class SystemConstant {

    /**
     * Must stay above the fields that read it: static fields are initialised in textual order, so
     * a field declared earlier would see this as null.
     */
    private static final Properties HOST_SETTING = loadHostSetting();

    public static final String HOST_IP = "http://" + HOST_SETTING.getProperty("host", "127.0.0.1")
            + ":" + HOST_SETTING.getProperty("port", "80");
    /**
     * The long link (scoring socket) runs on the same host, on its own port.
     */
    public static final String LONGLINK_HOST = HOST_SETTING.getProperty("host", "127.0.0.1");
    /**
     * Parsed once at class load; with no longlink_port key the port is 0.
     */
    public static final int LONGLINK_PORT = Integer.parseInt(HOST_SETTING.getProperty("longlink_port", "0"));

    public static final String ETS_CACHE_ROOT_DIR = "ets_secondary";
    public static final String ETS_CACHE_ROOT_DIR_KEY = "key_ets_cache_root_dir";
    /**
     * Computed at class load, so SdUtils.getAppBaseFold runs the first time any constant here is
     * touched.
     */
    public static final String APP_BASE_USER_DIR = SdUtils.getAppBaseFold().getAbsolutePath();

    public static final String CLIENT_TYPE = "android";
    public static final String ANSWER_HTML_PREFIX = "answer_";

    public static final String POINT_REQ_ID_URL = HOST_IP + "/point-service/point/result?seq_id=";
    public static final String COMPOSITION_SCORE_REQ_URL = HOST_IP + "/composition-service/score?seq_id=";
    public static final String COMPOSITION_RECOGNIZE_REQ_URL = HOST_IP + "/composition-service/recognize?seq_id=";
    public static final String COMPOSITION_SCORE_RESULT_URL = HOST_IP + "/composition-service/result.html?seq_id=";
    public static final String MISTAKE_PREVIEW = HOST_IP + "/mistake/preview.html?entity_id=";
    public static final String LOG_COLLECTOR_URL = HOST_IP + "/log-collector/report";
    public static final String ANNOUNCEMENT = HOST_IP + "/system/announcement";
    public static final String ETS_SECONDARY_URL = HOST_IP + "/download/app.html";

    public static final String BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL = HOST_IP + "/shop/login";
    public static final String BUY_ECARD_INDEX_URL = HOST_IP + "/shop/index";
    public static final String BUY_ECARD_COMFIRM_URL = HOST_IP + "/shop/confirm";
    public static final String BUY_ECARD_PARENT_BUY_URL = HOST_IP + "/shop/parent-buy";
    public static final String BUY_ECARD_COMMIT_ORDER_URL = HOST_IP + "/shop/commit-order";

    /**
     * 是否为内测环境
     */
    public static boolean isOnTest() {
        // Calling equals on the literal means a missing env key gives false instead of a
        // NullPointerException.
        return "test".equals(HOST_SETTING.getProperty("env"));
    }

    /**
     * 是否为灰度环境
     */
    public static boolean isOnHd() {
        return "hd".equals(HOST_SETTING.getProperty("env"));
    }

    private static Properties loadHostSetting() {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = UIUtils.getContext().getAssets().open("host.properties");
            properties.load(in);
        } catch (Exception e) {
            // The failure is only logged, and the Properties keep whatever keys were read before
            // it, possibly none.
            LogUtils.e("SystemConstant", "host.properties not read: " + e);
        } finally {
            FileUtils.close(in);
        }
        return properties;
    }
}
