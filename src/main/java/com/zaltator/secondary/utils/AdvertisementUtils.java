/*
 * Keeps the advertisement cache entries in step with the server list and chooses which ad to show
 * at start-up and on the home tab. setAdvertisementListData does its work only when the serialized
 * list changes: it downloads missing images and rebuilds the start-up list and the home-tab
 * unshown list. getStartupAd cycles through the start-up list using a cursor stored in shared
 * preferences. getMaintabAd returns the head of the unshown list and moves it into the shown list,
 * and on a new date it clears the shown record and rebuilds the unshown list. Shared preferences
 * also hold the date of the first home-tab ad of the day.
 */
package com.zaltator.secondary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.resource.AdvertisementListRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertisement cache helpers. The full server list, start-up ads, not-yet-shown home-tab ads and
 * already-shown home-tab ads are each stored as JSON under their own cache key. Most writes happen on a
 * background thread.
 */
public class AdvertisementUtils {

    private static final String LOG_TAG = "AdvertisementUtils";

    /**
     * Parses the cached server list. Callers in this class treat a null result as no data.
     */
    public static AdvertisementListRes getAdvertisementListData() {
        String str = ETSCache.getDataCache().getAsString("key_advertisement_list_data");
        AdvertisementListRes advertisementListRes = JsonUtils.fromJson(str, AdvertisementListRes.class);
        return advertisementListRes;
    }

    public static void setAdvertisementListData(final AdvertisementListRes advertisementListRes) {
        final String curData = JsonUtils.toJson(advertisementListRes);
        final String preData = ETSCache.getDataCache().getAsString("key_advertisement_list_data");
        // Comparing the serialized JSON skips every step below when the server repeats an
        // identical list, so no download or rebuild happens.
        if (!TextUtils.equals(curData, preData)){
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ETSCache.getDataCache().put("key_advertisement_list_data", curData);
                }
            });
            downloadAdveritisement(advertisementListRes);
            // The new list is passed in directly, so the rebuild does not depend on the queued
            // cache write above having finished.
            dealNoShowAdvertisementData(advertisementListRes);
            setStartupAdvertisementData(advertisementListRes);

        }

    }

    /**
     * 整理未显示的首页广告：
     * 从缓存的服务器下发广告中取出首页广告，剔除已显示的广告，并缓存结果
     * @return 未显示的首页广告列表，无下发数据时为null
     */

    private static AdvertisementListRes dealNoShowAdvertisementData() {

        // Used after a date change: it rebuilds the unshown list from the cached server list, not
        // from a fresh response.
        AdvertisementListRes advertisementListRes = getAdvertisementListData();
        return dealNoShowAdvertisementData(advertisementListRes);
    }

    private static AdvertisementListRes dealNoShowAdvertisementData(AdvertisementListRes advertisementListRes) {
        AdvertisementListRes tmpRes = getHaveShowAdvertisementData();
        //用于缓存未显示列表的数据
        AdvertisementListRes resultData = new AdvertisementListRes();
        // 取出当前服务器下发的首页广告列表
        if (advertisementListRes!=null){
            List<AdvertisementListRes.Advertisement> temItems = advertisementListRes.getAdvertisement();
            for(AdvertisementListRes.Advertisement item : temItems){
                if (item.isMaintabAd()){
                    resultData.getAdvertisement().add(item);
                }
            }
            // Matches go into a separate list and are removed afterwards, because removing from a
            // list while iterating over it with a for-each loop throws. For example, home-tab ads
            // A, B, C with B already shown leave A, C.
            if (tmpRes != null) {
                List<AdvertisementListRes.Advertisement> tmpItems = new ArrayList<>();
                // 从当前服务器下发的首页广告，剔除已显示的广告.
                for (AdvertisementListRes.Advertisement item : resultData.getAdvertisement()) {
                    for (AdvertisementListRes.Advertisement item1 : tmpRes.getAdvertisement()) {

                        if (TextUtils.equals(item.getId(), item1.getId())) {
                            tmpItems.add(item);
                            break;
                        }
                    }
                }
                for (AdvertisementListRes.Advertisement item : tmpItems) {
                    resultData.getAdvertisement().remove(item);
                }
            }

            StringBuffer stringBuffer = new StringBuffer();
            // The log lists the ids of the whole server list, not only the unshown result.
            for (AdvertisementListRes.Advertisement item : advertisementListRes.getAdvertisement()){
                stringBuffer.append(item.getId() + ",");
            }
            FileLogUtils.i(LOG_TAG, " dealNoShowAdvertisementData: [ "+  stringBuffer.toString() + " ]" );
            setNoShowAdvertisementData(resultData);
        }else {
            // Without a server list nothing is cached, and callers receive null.
            resultData = null;
        }
        // 获取未显示广告列表完成。
        return resultData;

    }

    /**
     * 用于开机启动广告使用
     * 获得开机启动广告数据
     * @return
     */

    public static AdvertisementListRes getStartupAdvertisementData() {
        String str = ETSCache.getDataCache().getAsString("key_startup_advertisement_data");
        AdvertisementListRes advertisementListRes = JsonUtils.fromJson(str, AdvertisementListRes.class);
        return advertisementListRes;
    }

    /**
     * 重置开机启动广告数据
     * @param advertisementListRes
     */
    public static void setStartupAdvertisementData(AdvertisementListRes advertisementListRes) {
        AdvertisementListRes resultData = new AdvertisementListRes();
        // The argument must not be null. The start-up list is replaced entirely, so a stored
        // cursor may point past its end; getStartupAd wraps it to 0.
        List<AdvertisementListRes.Advertisement> res = advertisementListRes.getAdvertisement();
        for(AdvertisementListRes.Advertisement item : res){
            if (item.isStartUpAd()){
                resultData.getAdvertisement().add(item);
            }
        }

        final String curData = JsonUtils.toJson(resultData);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_startup_advertisement_data", curData);
            }
        });

    }

    /**
     * 用于首页广告使用
     * 获取未显示的首页广告数据
     * @return
     */

    public static AdvertisementListRes getNoShowAdvertisementData() {
        String str = ETSCache.getDataCache().getAsString("key_no_show_advertisement_data");
        AdvertisementListRes advertisementListRes = JsonUtils.fromJson(str, AdvertisementListRes.class);
        return advertisementListRes;
    }

    /**
     * 设置要显示的服务器下发的首页广告
     * @param advertisementListRes
     */
    public static void setNoShowAdvertisementData(AdvertisementListRes advertisementListRes) {
        // Serialized immediately, so later changes to the passed object are not included in the
        // queued write.
        final String curData = JsonUtils.toJson(advertisementListRes);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_no_show_advertisement_data", curData);
            }
        });
    }

    /**
     * 用于首页广告使用
     * 获得已显示的服务器下发的首页广告数据
     * @return
     */

    public static AdvertisementListRes getHaveShowAdvertisementData() {
        String str = ETSCache.getDataCache().getAsString("key_HAVE_show_advertisement_data");
        return JsonUtils.fromJson(str, AdvertisementListRes.class);
    }

    public static void setHaveShowAdvertisementData(AdvertisementListRes advertisementListRes) {
        final String curData = JsonUtils.toJson(advertisementListRes);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_HAVE_show_advertisement_data", curData);
            }
        });
    }

    /**
     * Index of the next start-up ad to show; 0 when never set.
     */
    public static int getStandupAdNode() {
        return SysSharePrefUtils.getInt("key_standup_ad_node", 0);
    }

    public static void setStandupAdNode(int standupAdNode) {
        SysSharePrefUtils.putInt("key_standup_ad_node", standupAdNode);
    }

    /**
     * Holds the yyyy-MM-dd date string written by getMaintabAd on the first home-tab ad of a day.
     */
    public static String getMaintabAdFirstTime() {
        return SysSharePrefUtils.getStrVal("key_maintab_first_time");
    }

    public static void setMaintabAdFirstTime(String maintabAdFirst) {
        SysSharePrefUtils.putStr("key_maintab_first_time", maintabAdFirst);
    }

    public static Bitmap getStartUpAdBitmap(String filePath) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        return bm;
    }

    /**
     * 下载服务器端下发的全部广告
     *
     * @param advertisementListRes
     */
    public static void downloadAdveritisement(AdvertisementListRes advertisementListRes) {
           List<AdvertisementListRes.Advertisement> adItems = advertisementListRes.getAdvertisement();
           for(final AdvertisementListRes.Advertisement adItem : adItems){
               String fileName = adItem.getFilePath();
               // An ad is downloaded only when its local file is missing. Its cover URL is fetched
               // into the image directory with no callback.
               if (!FileUtils.exists(fileName)){
                   DownloadFileHelper.getInstance().downloadFileWithoutToast(adItem.getCover(), EtsUtils.getImageDirPath(), null);
                }
            }
    }

    /**
     * 获取本地下载好的开机启动广告
     * 取法是取standup广告列表，按照游标循环下发广告。最后一个广告播完后，游标重新置零。
     * 若广告文件不存在，开始下载并返回空
     */
    public static  AdvertisementListRes.Advertisement getStartupAd(){
        AdvertisementListRes.Advertisement result = null;

        AdvertisementListRes advertisementListRes = getStartupAdvertisementData();
        if (advertisementListRes==null || advertisementListRes.getAdvertisement().size() == 0){
            // 无数据，无标准广告
            return result;
        }
        int adNode = getStandupAdNode();
        // The cursor wraps around: with 3 ads, a stored 3 becomes 0.
        if(adNode >= advertisementListRes.getAdvertisement().size()) {
            //广告游标定位到起点，开始下发广告
            adNode = 0;
        }
        result = advertisementListRes.getAdvertisement().get(adNode);
        String fileName = result.getFilePath();
        if (FileUtils.exists(fileName)){
            // The cursor moves on only when the file is present, so an ad whose file is missing is
            // offered again once its download finishes. With 2 ads and cursor 1, ad 1 is returned,
            // 2 is stored, and the next call wraps to 0.
            adNode++;
            setStandupAdNode(adNode);

        }else {
            DownloadFileHelper.getInstance().downloadFileWithoutToast(result.getCover(), EtsUtils.getImageDirPath(), null);
            result = null;
        }
        return result;
    }

    /**
     * 获取本地下载好的首页广告
     * 未显示广告数据为空时返回空。
     * 日期与记录的首次显示日期不同时，清空已显示记录、记录当天日期，并重新整理未显示广告，
     * 有则返回0号广告并记录为已显示。
     * 同一天内若0号未显示广告文件存在，返回该广告并记录为已显示；
     * 若文件不存在，开始下载并返回空。
     *
     * @return
     */
    public static  AdvertisementListRes.Advertisement getMaintabAd(){
        AdvertisementListRes.Advertisement result = null;

        AdvertisementListRes tmpres = getNoShowAdvertisementData();
        if (tmpres == null){
            FileLogUtils.i(LOG_TAG, " getMaintabAd,noShowAdvertisementData is null");
        }else {
            // A date change is detected by comparing today's yyyy-MM-dd string with the stored
            // first-show date.
            String currentTime = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            String maintabAdFisrtTime = getMaintabAdFirstTime();
            // An empty unshown list means today's ads are used up; a new ad is offered only when
            // the date differs.
            if (tmpres.getAdvertisement().size() == 0){
                if (TextUtils.equals(currentTime,maintabAdFisrtTime)){
                    FileLogUtils.i(LOG_TAG, " getMaintabAd,noShowAdvertisementData.getAdvertisement().size() == 0");
                }else {
                    //新的一天，重置已显示记录
                    setMaintabAdFirstTime(currentTime);
                    // Clearing the shown record before rebuilding makes every current home-tab ad
                    // eligible again. The record is cleared at once so the rebuild below reads it.
                    ETSCache.getDataCache().put("key_HAVE_show_advertisement_data", JsonUtils.toJson((AdvertisementListRes) null));
                    tmpres = dealNoShowAdvertisementData();
                    if (tmpres == null || tmpres.getAdvertisement().size() <= 0){
                        FileLogUtils.i(LOG_TAG, " getMaintabAd,noShowAdvertisementData.getAdvertisement().size() == 0");

                    }else {
                        // On this path the new head is returned without checking that its file
                        // exists locally.
                        result = tmpres.getAdvertisement().get(0);
                        recordHaveShowAd(tmpres);
                        FileLogUtils.i(LOG_TAG, " getMaintabAd,1: return advertisement.getId() = " + result.getId());
                    }

                }
            }else {
                result = tmpres.getAdvertisement().get(0);
                String filePath = result.getFilePath();
                if (FileUtils.exists(filePath)) {
                    if (TextUtils.equals(currentTime,maintabAdFisrtTime)){
                        // result was read before recordHaveShowAd removes the head from tmpres, so
                        // it still refers to the ad being returned.
                        recordHaveShowAd(tmpres);
                        FileLogUtils.i(LOG_TAG, " getMaintabAd,2: return advertisement.getId() = " + result.getId());

                    }else {
                        // On a new day the head just checked is not used directly; the list is
                        // rebuilt with nothing marked as shown and its new head is returned.
                        setMaintabAdFirstTime(currentTime);
                        setHaveShowAdvertisementData(null);
                        tmpres = dealNoShowAdvertisementData();
                        if (tmpres == null || tmpres.getAdvertisement().size() <= 0){
                            FileLogUtils.i(LOG_TAG, " getMaintabAd,new date,noShowAdvertisementData is null");
                            result = null;

                        }else {
                            result = tmpres.getAdvertisement().get(0);
                            recordHaveShowAd(tmpres);
                            FileLogUtils.i(LOG_TAG, " getMaintabAd,3: return advertisement.getId() = " + result.getId());
                        }
                    }
                }else {
                    // The head stays in the unshown list, so it is tried again on a later call
                    // after its download.
                    DownloadFileHelper.getInstance().downloadFileWithoutToast(result.getCover(), EtsUtils.getImageDirPath(), null);
                    FileLogUtils.i(LOG_TAG, " getMaintabAd,file not exit,download = " + result.getId());
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * 把当前已显示广告记录在已显示广告列表，
     * 且剔除未显示列表当中0号广告
     * @param advertisementListRes
     */
    private static void recordHaveShowAd(AdvertisementListRes advertisementListRes) {
        //已显示列表的数据
        AdvertisementListRes tmpres;
        // The list must not be empty. This moves the head from unshown to shown: unshown [A, B]
        // and shown [C] become [B] and [C, A].
        AdvertisementListRes.Advertisement advertisementItem = advertisementListRes.getAdvertisement().get(0);
        advertisementListRes.getAdvertisement().remove(advertisementItem);
        // The caller's object is changed in place before it is saved, so the caller's tmpres no
        // longer holds the returned ad.
        setNoShowAdvertisementData(advertisementListRes);
        tmpres = getHaveShowAdvertisementData();
        if (tmpres == null) {
            tmpres = new AdvertisementListRes();
        }
        tmpres.getAdvertisement().add(advertisementItem);
        setHaveShowAdvertisementData(tmpres);
    }

}
