/*
 * Caches course resource data for the app's H5 pages in two in-memory maps, and keeps a JSON copy
 * of each last set-list response in ETSCache, keyed per user. mHomeResMap holds the current
 * resource's home data and is guarded by locking on itself. mSetListResMap holds column beans per
 * resource and is also guarded by locking on itself. A network fetch goes through
 * getSetListResById. On success it calls updateCurrentResDataFormNet, which refreshes memory,
 * saves the response in the background and posts changed links. On error it calls
 * updateCurrentResDataFormLocal, which falls back to the stored copy and can lock it. Score and
 * answer updates patch the memory bean and rewrite the stored copy, so both stay in step.
 */
package com.zaltator.secondary.cache;

import android.content.Context;

import com.zaltator.secondary.listener.OnLoadSetListListener;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.model.event.UpdateLastFileEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.SetListRequest;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源h5缓存类
 */
public class EcardCacheData {

    private static final String LOG_TAG = "EcardCacheData";

    /**
     * Singleton instance, created lazily on the first getInstance call and then shared by every
     * caller.
     */
    private static EcardCacheData instance = null;

    /**
     * Holds at most one entry, the current resource's home data, because every write path clears
     * the map before putting.
     */
    private final Map<Integer, ResourceHomeRes> mHomeResMap = new HashMap<>();

    /**
     * Outer key is the resource id and inner key comes from getResDataKey. Every put is guarded by
     * a non-empty check, so an inner map only ever receives beans that were non-empty when stored.
     */
    private final Map<Integer, Map<String, CourseColumnBean>> mSetListResMap = new HashMap<>();

    private EcardCacheData() {
    }

    /**
     * Returns the single shared cache and builds it on first use.
     */
    public static EcardCacheData getInstance() {
        if (instance == null) {
            instance = new EcardCacheData();
        }
        return instance;
    }

    /**
     * 初始化首页数据
     */
    public void initData() {
        // Loads the current resource's home data only when it is not cached yet. A miss clears the
        // map first, so switching resources drops the previous entry. If getHomeResBean returns
        // null, the map is left empty.
        synchronized (mHomeResMap) {
            int curResId = EtsUtils.getResCurrId();
            if (!mHomeResMap.containsKey(curResId)) {
                ResourceHomeRes homeRes = EtsUtils.getHomeResBean(curResId);
                mHomeResMap.clear();
                if (homeRes != null) {
                    mHomeResMap.put(curResId, homeRes);
                }
            }
        }
    }

    /**
     * 设置当前的资源数据
     *
     * @param resource_id 当前资源id
     * @param homeRes     资源数据对象
     */
    public void setCurrentResourceHomeRes(int resource_id, ResourceHomeRes homeRes) {
        // Replaces whatever is cached with this resource's data. Passing a null homeRes just
        // empties the map.
        synchronized (mHomeResMap) {
            mHomeResMap.clear();
            if (homeRes != null) {
                mHomeResMap.put(resource_id, homeRes);
            }
        }
    }

    /**
     * 根据id获取当前资源的数据
     *
     * @param resource_id 当前资源id
     * @return 资源数据对象
     */
    public ResourceHomeRes getLocalHomeRes(int resource_id) {
        // Checks memory first, then falls back to EtsUtils.getHomeResBean. The fallback result is
        // returned but not stored in the map, so later calls repeat the lookup.
        synchronized (mHomeResMap) {
            ResourceHomeRes homeRes = null;
            if (mHomeResMap.containsKey(resource_id)) {
                homeRes = mHomeResMap.get(resource_id);
            }
            if (homeRes == null) {
                homeRes = EtsUtils.getHomeResBean(resource_id);
            }
            return homeRes;
        }
    }

    /**
     * 根据资源id获取资源数据
     *
     * @param resId                  资源id
     * @param onLoadSetListListener 获取资源数据监听器
     */
    public void getSetListResById(Context context, final int resId, final String courseType, final String firstColumnId,
                                final OnLoadSetListListener onLoadSetListListener) {
        // Sends a POST set-list request for the resource and first column. Both callbacks finish
        // in a method that always calls onLoadFinish, so a listener passed here is notified on
        // success and on error.
        SetListRequest request = new SetListRequest(context);
        request.setResource_id(resId);
        request.setFirst_column_id(firstColumnId);
        UIDataListener<SetListRes> uiDataListener = new UIDataListener<SetListRes>() {
            @Override
            public void onSuccess(SetListRes setListRes) {
                // Processes the response before stamping the fetch time for this resId, courseType
                // and firstColumnId, and only then merges it into the cache.
                EtsUtils.dealSetListRes(resId, courseType, setListRes);
                EtsUtils.setUpdateResTime(resId, courseType, firstColumnId, System.currentTimeMillis());
                updateCurrentResDataFormNet(resId, courseType, firstColumnId, setListRes, onLoadSetListListener);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Cached data is marked locked when the e-card is a test type or has expired. In
                // that case the stored copy is locked as well as the memory copy.
                boolean isSetLock = false;
                if (EtsUtils.isTestEcardType() || EtsUtils.eCardWasExpaire()) {
                    isSetLock = true;
                }
                FileLogUtils.i(LOG_TAG, "loadData.onError : code = " + errCode + ", msg = " + errMsg + ", isSetLock = " + isSetLock);
                // Shows the server's error message to the user before falling back to the locally
                // stored data.
                UIUtils.showShortToast(errMsg);
                updateCurrentResDataFormLocal(resId, courseType, firstColumnId, isSetLock, onLoadSetListListener);
            }
        };
        request.setUiDataListener(uiDataListener);
        request.sendPostRequest();
    }

    /**
     * 更新当前资源数据
     *
     * @param resId                  资源id
     * @param setListRes             资源数据对象
     * @param onLoadSetListListener 获取资源数据监听器
     */
    public void updateCurrentResDataFormNet(final int resId, final String courseType, final String firstColumnId,
                                            SetListRes setListRes, final OnLoadSetListListener onLoadSetListListener) {
        // A null response leaves the cache untouched but still calls onLoadFinish, so callers
        // waiting on the listener are released.
        synchronized (mSetListResMap) {
            if (setListRes == null) {
                if (onLoadSetListListener != null) {
                    onLoadSetListListener.onLoadFinish();
                }
                return;
            }
            final String key = getResDataKey(resId, courseType, firstColumnId);
            List<String> mPathData = null;
            // Changed links are only computed for a response with data. The response is compared
            // with the non-empty memory bean for this key when there is one, and otherwise with
            // the last stored response.
            if (setListRes.getData().size() > 0) {
                boolean isNeedLoaclData = true;
                if (mSetListResMap.containsKey(resId)) {
                    Map<String, CourseColumnBean> cacheUrlMap = mSetListResMap.get(resId);
                    if (cacheUrlMap.containsKey(key)) {
                        CourseColumnBean cacheColumnBean = cacheUrlMap.get(key);
                        if (!cacheColumnBean.isDataEmpty()) {
                            isNeedLoaclData = false;
                            mPathData = setListRes.checkLinkUpdate(cacheColumnBean);
                        }
                    }
                }
                // Reached when memory has no usable bean for this key. The comparison then uses
                // the stored copy, which getLastSetListRes reads synchronously while the lock is
                // held.
                if (isNeedLoaclData) {
                    SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                    mPathData = setListRes.checkLinkUpdate(lastSetListRes);
                }
            }
            // If the resource already has an inner map, the key is replaced with the new bean, or
            // removed when the new bean is empty. Otherwise the whole map is cleared and a new
            // inner map is created only for a non-empty bean.
            if (mSetListResMap.containsKey(resId)) {
                Map<String, CourseColumnBean> tempMap = mSetListResMap.get(resId);
                CourseColumnBean courseColumnBean = setListRes.getCourseColumnBean(courseType);
                if (!courseColumnBean.isDataEmpty()) {
                    tempMap.put(key, courseColumnBean);
                } else {
                    if (tempMap.containsKey(key)) {
                        tempMap.remove(key);
                    }
                }
            } else {
                mSetListResMap.clear();
                CourseColumnBean courseColumnBean = setListRes.getCourseColumnBean(courseType);
                if (!courseColumnBean.isDataEmpty()) {
                    Map<String, CourseColumnBean> tempMap = new HashMap<>();
                    tempMap.put(key, courseColumnBean);
                    mSetListResMap.put(resId, tempMap);
                }
            }
            // The listener fires before the response is stored and before the event is posted. A
            // listener calling getCacheSetListRes therefore already sees the updated memory entry.
            if (onLoadSetListListener != null) {
                onLoadSetListListener.onLoadFinish();
            }
            // Saves the response's engine area under the resource id as a string, for example "12"
            // for resId 12.
            EtsUtils.setEngineAreaStr(resId + "", setListRes.getEngineArea());
            // Stores the whole response asynchronously, so it can be the fallback copy when a
            // later network request fails.
            setLastSetListRes(resId, courseType, firstColumnId, setListRes);
            // Posts UpdateLastFileEvent only when the link comparison returned at least one path.
            if (mPathData != null && mPathData.size() > 0) {
                EventBus.getDefault().post(new UpdateLastFileEvent(mPathData));
            }
        }
    }

    /**
     * 从本地缓存中更新当前资源数据
     *
     * @param resId                  资源id
     * @param isSetLock              是否锁定资源数据
     * @param onLoadSetListListener 获取资源数据监听器
     */
    private void updateCurrentResDataFormLocal(int resId, String courseType, String firstColumnId, boolean isSetLock, OnLoadSetListListener onLoadSetListListener) {
        // Used after a failed request. An existing memory entry is kept as it is, and is only
        // locked, together with the stored copy, when isSetLock is true.
        synchronized (mSetListResMap) {
            String key = getResDataKey(resId, courseType, firstColumnId);
            if (mSetListResMap.containsKey(resId) && mSetListResMap.get(resId).containsKey(key)) {
                if (isSetLock) {
                    CourseColumnBean cacheColumnBean = mSetListResMap.get(resId).get(key);
                    cacheColumnBean.setLock();
                    SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                    if (lastSetListRes != null) {
                        lastSetListRes.setLock();
                        // Restores the engine area from the stored response, then writes the
                        // locked response back so later reads stay locked.
                        EtsUtils.setEngineAreaStr(resId + "", lastSetListRes.getEngineArea());
                        setLastSetListRes(resId, courseType, firstColumnId, lastSetListRes);
                    }
                }
            } else {
                // The resource has no inner map, so all other resources' entries are dropped
                // before the stored copy is loaded.
                if (!mSetListResMap.containsKey(resId)) {
                    mSetListResMap.clear();
                }
                SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                if (lastSetListRes != null) {
                    if (isSetLock) {
                        lastSetListRes.setLock();
                        EtsUtils.setEngineAreaStr(resId + "", lastSetListRes.getEngineArea());
                        setLastSetListRes(resId, courseType, firstColumnId, lastSetListRes);
                    }
                    CourseColumnBean cacheColumnBean = lastSetListRes.getCourseColumnBean(courseType);
                    // Only a non-empty column bean from the stored response is put into memory. An
                    // empty one leaves memory without an entry, and the listener still fires.
                    if (!cacheColumnBean.isDataEmpty()) {
                        if (mSetListResMap.containsKey(resId)) {
                            mSetListResMap.get(resId).put(key, cacheColumnBean);
                        } else {
                            Map<String, CourseColumnBean> tempMap = new HashMap<>();
                            tempMap.put(key, cacheColumnBean);
                            mSetListResMap.put(resId, tempMap);
                        }
                    }
                }
            }
            if (onLoadSetListListener != null) {
                onLoadSetListListener.onLoadFinish();
            }
        }
    }

    /**
     * Builds the inner key by joining the three values with underscores. For example resId 12,
     * courseType "A" and firstColumnId "3" give "12_A_3", and a null string becomes "null" in the
     * key.
     */
    private String getResDataKey(final int resId, final String courseType, final String firstColumnId) {
        return resId + "_" + courseType + "_" + firstColumnId;
    }

    /**
     * 获取缓存中当前的资源数据
     *
     * @param resId 资源id
     * @return 资源数据对象
     */
    public CourseColumnBean getCacheSetListRes(final int resId, final String courseType, final String firstColumnId) {
        // Reads memory only and never touches the stored copy. It returns null when either the
        // resource or the key is absent.
        synchronized (mSetListResMap) {
            String key = getResDataKey(resId, courseType, firstColumnId);
            CourseColumnBean bean = null;
            if (mSetListResMap.containsKey(resId)) {
                Map<String, CourseColumnBean> tempurlMap = mSetListResMap.get(resId);
                if (tempurlMap.containsKey(key)) {
                    bean = tempurlMap.get(key);
                }
            }
            return bean;
        }
    }

    /**
     * 获取本地缓存中当前的资源数据
     *
     * @param resId 资源id
     * @return 资源数据对象
     */
    public CourseColumnBean getLocalSetListRes(final int resId, final String courseType, final String firstColumnId) {
        // Like getCacheSetListRes, but on a memory miss it falls back to the stored response and
        // promotes a non-empty bean into memory. It can return a non-null but empty bean, which is
        // then not cached.
        synchronized (mSetListResMap) {
            CourseColumnBean courseColumnBean = null;
            String key = getResDataKey(resId, courseType, firstColumnId);
            if (mSetListResMap.containsKey(resId) && mSetListResMap.get(resId).containsKey(key)) {
                courseColumnBean = mSetListResMap.get(resId).get(key);
            } else {
                SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                if (lastSetListRes != null) {
                    courseColumnBean = lastSetListRes.getCourseColumnBean(courseType);
                }
                if (courseColumnBean != null && !courseColumnBean.isDataEmpty()) {
                    if (mSetListResMap.containsKey(resId)) {
                        mSetListResMap.get(resId).put(key, courseColumnBean);
                    } else {
                        Map<String, CourseColumnBean> courseColumnBeanMap = new HashMap<>();
                        courseColumnBeanMap.put(key, courseColumnBean);
                        mSetListResMap.put(resId, courseColumnBeanMap);
                    }
                } else {
                    // No usable stored bean exists. The stale key is removed if the resource has a
                    // map, and otherwise the whole map is cleared.
                    if (mSetListResMap.containsKey(resId)) {
                        mSetListResMap.get(resId).remove(key);
                    } else {
                        mSetListResMap.clear();
                    }
                }
            }
            return courseColumnBean;
        }
    }

    /**
     * 根据资源id获取自然拼读资源数据
     *
     * @param resId                  资源id
     * @param onLoadSetListListener 获取资源数据监听器
     */
    public void getLocalPhonogramData(final Context context, final int resId, final String courseType, final String firstColumnId,
                                      final OnLoadSetListListener onLoadSetListListener) {
        // Chooses the source in three tiers. Network is used when EtsUtils reports the key needs
        // an update. Otherwise memory is tried, then the stored copy on a worker thread, then the
        // network.
        boolean isNeedUpdate = EtsUtils.isNeedUpdateRes(resId, courseType, firstColumnId);
        if (isNeedUpdate) {
            FileLogUtils.i(LOG_TAG, "getLocalPhonogramData getNet");
            // After the fetch finishes, either callback path has already updated memory. The
            // result is read back from there, and the listener receives the bean's single data or
            // null.
            getSetListResById(context, resId, courseType, firstColumnId, new OnLoadSetListListener() {
                @Override
                public void onLoadFinish() {
                    CourseColumnBean courseColumnBean = getCacheSetListRes(resId, courseType, firstColumnId);
                    if (onLoadSetListListener != null) {
                        if (courseColumnBean != null) {
                            onLoadSetListListener.onLoadPhonogramFinish(courseColumnBean.getSingleData());
                        } else {
                            onLoadSetListListener.onLoadPhonogramFinish(null);
                        }
                    }
                }
            });
        } else {
            FileLogUtils.i(LOG_TAG, "getLocalPhonogramData getCache");
            // A memory hit with non-empty single data is delivered synchronously on the calling
            // thread, and the method returns without any background work.
            CourseColumnBean courseColumnBean = getCacheSetListRes(resId, courseType, firstColumnId);
            if (courseColumnBean != null) {
                List<SetMockBean> phonogramData = courseColumnBean.getSingleData();
                if (phonogramData != null && phonogramData.size() > 0) {
                    if (onLoadSetListListener != null) {
                        onLoadSetListListener.onLoadPhonogramFinish(phonogramData);
                    }
                    return;
                }
            }
            FileLogUtils.i(LOG_TAG, "getLocalPhonogramData getLocal 1");
            // getLocalSetListRes reads stored JSON while holding the map lock, and here it runs on
            // a ThreadUtils worker. Callbacks from this branch can therefore arrive on that worker
            // thread.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getLocalPhonogramData getLocal 2");
                    CourseColumnBean loaclColumnBean = getLocalSetListRes(resId, courseType, firstColumnId);
                    if (loaclColumnBean != null) {
                        List<SetMockBean> phonogramData = loaclColumnBean.getSingleData();
                        if (phonogramData != null && phonogramData.size() > 0) {
                            if (onLoadSetListListener != null) {
                                onLoadSetListListener.onLoadPhonogramFinish(phonogramData);
                            }
                            return;
                        }
                    }
                    FileLogUtils.i(LOG_TAG, "getLocalPhonogramData getLocal getNet");
                    // Neither memory nor the stored copy had phonogram items, so this falls back
                    // to a network fetch started from the worker thread.
                    getSetListResById(context, resId, courseType, firstColumnId, new OnLoadSetListListener() {
                        @Override
                        public void onLoadFinish() {
                            CourseColumnBean courseColumnBean = getCacheSetListRes(resId, courseType, firstColumnId);
                            if (onLoadSetListListener != null) {
                                if (courseColumnBean != null) {
                                    onLoadSetListListener.onLoadPhonogramFinish(courseColumnBean.getSingleData());
                                } else {
                                    onLoadSetListListener.onLoadPhonogramFinish(null);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 更新当前资源选择项答案
     *
     * @param setMockBean 选择项答案
     */
    public void updateMockData(SetMockBean setMockBean) {
        // The key is rebuilt from the bean itself, with getType supplying the first column id. The
        // answer is applied to the memory bean's mock data and to the stored response.
        synchronized (mSetListResMap) {
            if (setMockBean != null) {
                int resId = setMockBean.getResId();
                String courseType = setMockBean.getmCourseType();
                String firstColumnId = setMockBean.getType();
                String key = getResDataKey(resId, courseType, firstColumnId);
                if (mSetListResMap.containsKey(resId) && mSetListResMap.get(resId).containsKey(key)) {
                    CourseColumnBean courseColumnBean = mSetListResMap.get(resId).get(key);
                    if (courseColumnBean != null) {
                        EtsUtils.updateMockData(courseColumnBean.getSetMockData(), setMockBean);
                    }
                }
                SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                if (lastSetListRes != null) {
                    // The stored copy is rewritten only if one list reports a change. Because ||
                    // short-circuits, the lists after the first one that reports a change are not
                    // updated.
                    if (EtsUtils.updateMockData(lastSetListRes.getData(), setMockBean)
                            || EtsUtils.updateMockData(lastSetListRes.getCompositionData(), setMockBean)
                            || EtsUtils.updateMockData(lastSetListRes.getRwData(), setMockBean)) {
                        setLastSetListRes(resId, courseType, firstColumnId, lastSetListRes);
                    }
                }
            }
        }
    }

    /**
     * 更新当前资源分数
     *
     * @param syncScoreFinishedEvent 分数bean
     */
    public void updateScoreData(SyncScoreFinishedEvent syncScoreFinishedEvent) {
        // Ignores a null event or an event without a sync result. It also skips scores whose event
        // carries a homework id or a mistake id.
        synchronized (mSetListResMap) {
            if (syncScoreFinishedEvent == null || syncScoreFinishedEvent.getAudioSyncMobileRes() == null) {
                return;
            }
            FileLogUtils.i(LOG_TAG, "SyncScoreFinishedEvent = " + syncScoreFinishedEvent.toString());
            if (StringUtils.strEmpty(syncScoreFinishedEvent.getHomeworkId()) && StringUtils.strEmpty(syncScoreFinishedEvent.getMistakeId())) {
                // The resource id comes from the current resource, not from the event. A score for
                // another resource is therefore applied under the current resource's key.
                int resId = EtsUtils.getResCurrId();
                String paperId = syncScoreFinishedEvent.getPaperId();
                String courseType = syncScoreFinishedEvent.getCourseType();
                String firstColumnId = syncScoreFinishedEvent.getFirstColumnId();
                String key = getResDataKey(resId, courseType, firstColumnId);
                AudioSyncMobileRes syncRes = syncScoreFinishedEvent.getAudioSyncMobileRes();
                if (mSetListResMap.containsKey(resId) && mSetListResMap.get(resId).containsKey(key)) {
                    CourseColumnBean courseColumnBean = mSetListResMap.get(resId).get(key);
                    if (courseColumnBean != null) {
                        EtsUtils.updatePointScore(courseColumnBean.getSetMockData(), paperId, syncRes);
                    }
                }
                SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                if (lastSetListRes != null) {
                    // Same short-circuit as updateMockData. For example, if the main data list
                    // accepts the score, the composition and reading-writing lists are not
                    // updated, and the stored copy is saved once.
                    if (EtsUtils.updatePointScore(lastSetListRes.getData(), paperId, syncRes)
                            || EtsUtils.updatePointScore(lastSetListRes.getCompositionData(), paperId, syncRes)
                            || EtsUtils.updatePointScore(lastSetListRes.getRwData(), paperId, syncRes)) {
                        setLastSetListRes(resId, courseType, firstColumnId, lastSetListRes);
                    }
                }
            }
        }
    }

    /**
     * 清除当前资源分数
     *
     * @param syncClearScoreEvent 清除分数事件
     */
    public void updateClearScore(SyncClearScoreEvent syncClearScoreEvent) {
        // Unlike updateScoreData, only the homework id is checked here, so clear events that carry
        // a mistake id are still applied.
        synchronized (mSetListResMap) {
            if (syncClearScoreEvent == null) {
                return;
            }
            FileLogUtils.i(LOG_TAG, "SyncClearScoreEvent = " + syncClearScoreEvent.toString());
            if (StringUtils.strEmpty(syncClearScoreEvent.getHomeworkId())) {
                int resId = EtsUtils.getResCurrId();
                String paperId = syncClearScoreEvent.getPaperId();
                String courseType = syncClearScoreEvent.getCourseType();
                String firstColumnId = syncClearScoreEvent.getFirstColumnId();
                String key = getResDataKey(resId, courseType, firstColumnId);
                if (mSetListResMap.containsKey(resId) && mSetListResMap.get(resId).containsKey(key)) {
                    CourseColumnBean courseColumnBean = mSetListResMap.get(resId).get(key);
                    if (courseColumnBean != null) {
                        EtsUtils.updateClearScore(courseColumnBean.getSetMockData(), paperId);
                    }
                }
                SetListRes lastSetListRes = getLastSetListRes(resId, courseType, firstColumnId);
                if (lastSetListRes != null) {
                    // Clears the paper's score in the first stored list that contains it, and
                    // rewrites the stored response only when a list reports a change.
                    if (EtsUtils.updateClearScore(lastSetListRes.getData(), paperId)
                            || EtsUtils.updateClearScore(lastSetListRes.getCompositionData(), paperId)
                            || EtsUtils.updateClearScore(lastSetListRes.getRwData(), paperId)) {
                        setLastSetListRes(resId, courseType, firstColumnId, lastSetListRes);
                    }
                }
            }
        }
    }

    /**
     * Searches only the in-memory bean, with no fallback to the stored copy. It returns the first
     * mock item whose id equals paperId, or null when nothing is cached or no item matches.
     */
    public SetMockBean getSetMockBeanByPaperId(String paperId, int resId, String courseType, String firstColumnId) {
        CourseColumnBean cacheSetListRes = getCacheSetListRes(resId, courseType, firstColumnId);
        if (cacheSetListRes != null) {
            if (cacheSetListRes.getSetMockData().size() > 0) {
                for (SetMockBean bean : cacheSetListRes.getSetMockData()) {
                    if (StringUtils.equals2Str(paperId, bean.getId())) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 异步存储上一次获取的资源数据
     */
    private void setLastSetListRes(final int resId, final String courseType, final String firstColumnId, final SetListRes setListRes) {
        // Returns before the write happens. Because toJson runs on the worker, the saved JSON
        // reflects the object as it is when the task runs, not when this method was called.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put(getLastSetListResKey(resId, courseType, firstColumnId), JsonUtils.toJson(setListRes));
            }
        });
    }

    /**
     * 获取上一次存储的资源数据
     */
    private SetListRes getLastSetListRes(final int resId, final String courseType, final String firstColumnId) {
        // Reads and parses synchronously on the caller's thread, and callers null-check the result
        // before using it.
        String jsonStr = ETSCache.getDataCache().getAsString(getLastSetListResKey(resId, courseType, firstColumnId));
        return (SetListRes) JsonUtils.fromJson(jsonStr, SetListRes.class);
    }

    private String getLastSetListResKey(final int resId, final String courseType, final String firstColumnId) {
        // Prefixes the key with the logged-in user's phone so each user has separate stored
        // responses. This requires EtsApplication.userLoginInfo to be set before any read or
        // write.
        return EtsApplication.userLoginInfo.getPhone() + "_key_course_res_data_last1_" + resId + "_" + courseType + "_" + firstColumnId;
    }
}
