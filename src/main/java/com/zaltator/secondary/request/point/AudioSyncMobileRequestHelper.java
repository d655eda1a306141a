/*
 * Keeps a persistent queue of scored answers waiting to be uploaded and sends them one at a time.
 * The single helper instance owns a container AudioSyncMobileRequestBean whose list is the queue.
 * Every change is written to ETSCache by saveData, and initData restores it. Callers add answers,
 * send the head with sendToServer or sendNextToServer, and call removeOnSuccess after the server
 * accepts it, so the next send takes the following entry. Other methods prune entries by homework
 * or paper id.
 */
package com.zaltator.secondary.request.point;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
* @ClassName AudioSyncMobileRequestHelper.java
* @Description 上传分数到服务器的帮助类-用到时候需要注意此帮助类是否初始化
*/
public class AudioSyncMobileRequestHelper implements Serializable {
    private  static final String LOG_TAG = "AudioSyncMobileRequestHelper";
    private AudioSyncMobileRequestHelper(){
    }

    private static  AudioSyncMobileRequestHelper _instance = null;

    /**
     * Lazily creates the single instance on the first call. It does not load the cache, so
     * initData must be called to restore a saved queue.
     */
    public static AudioSyncMobileRequestHelper getInstance() {
        if(_instance == null) {
            _instance = new AudioSyncMobileRequestHelper();
        }
        return _instance;
    }

    /**
     * Empties the queue and overwrites the saved copy, so any queued answers are lost.
     */
    public void init() {
        audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.clear();
        saveData();
    }

    private AudioSyncMobileRequestBean audioSyncMobileRequestBean=new AudioSyncMobileRequestBean();

    public void addAudioSyncMobileRequestBean(AudioSyncMobileRequestBean requestBean){
        // Locks the helper, like every other method, so they exclude each other.
        synchronized (this){
            // An answer counts as already queued when set_id, entity_id and order all match. The
            // first match is removed and the new bean is appended at the tail, so a re-scored
            // question replaces its old score and moves behind the others. For example, queue
            // [A(S1,17132,2), B] plus A' with the same keys becomes [B, A'].
            AudioSyncMobileRequestBean removeRequestBean =null;
            for (AudioSyncMobileRequestBean mobileRequestBean : audioSyncMobileRequestBean.audioSyncMobileRequestBeanList) {
                if(removeRequestBean==null && wasContainSyncMobile(requestBean, mobileRequestBean)){
                    removeRequestBean=mobileRequestBean;
                }
            }
            if(removeRequestBean!=null){
                audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.remove(removeRequestBean);
            }
            audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.add(requestBean);
            saveData();
        }

    }

    public boolean wasContainSyncMobile(AudioSyncMobileRequestBean requestBean, AudioSyncMobileRequestBean mobileRequestBean) {
        // Calls equals on the stored entry's fields, so every queued entry must have a non-null
        // set_id, entity_id and order, or this throws NullPointerException.
        return mobileRequestBean.getSet_id().equals(requestBean.getSet_id())
                && mobileRequestBean.getEntity_id().equals(requestBean.getEntity_id())
                && mobileRequestBean.getOrder().equals(requestBean.getOrder());
    }

    public void sendToServer(UIDataListener l){
       synchronized (this){
           // Sends only the head and leaves it queued; the head is dropped by removeOnSuccess. A
           // listener stored on the bean takes precedence over l. An empty queue sends nothing and
           // never calls l.
           if(audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size()>0){
            AudioSyncMobileRequest request=new AudioSyncMobileRequest(EtsApplication.getContext());
               AudioSyncMobileRequestBean beanRequest=audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.get(0);
               if(beanRequest.getmUIDataListener()!=null){
                   request.setUiDataListener(beanRequest.getmUIDataListener());
               }else{
                   request.setUiDataListener(l);
               }
               request.setAudioSyncMobileRequestBean(beanRequest);
               LogCollectorReportRequest.init()
                       .setType("send_score_to_server")
                       .setLog(beanRequest.toString())
                       .sendReport();
               FileLogUtils.i(LOG_TAG,"sendToServer : "+beanRequest.toString());
               request.sendPostRequest();
           }
       }
    }

    public void sendNextToServer(UIDataListener l){
        sendNextToServer(l,false);
    }

    public void sendNextToServer(UIDataListener l,boolean ignoreRequestL){
        synchronized (this){
            // Finishes only when both this queue and PointRequestHelper's pending points are
            // empty, reporting completion by calling l.onError with "done" and "finish", so l must
            // not be null then. With an empty queue but pending points, it returns without calling
            // l.
            if(audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size() <= 0 &&
                    !PointRequestHelper.getInstance().hasWaitPoint()) {
                l.onError("done", "finish");
                return;
            }
            if(!audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.isEmpty()){
                AudioSyncMobileRequest request=new AudioSyncMobileRequest(EtsApplication.getContext());
                AudioSyncMobileRequestBean beanRequest=audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.get(0);
                // Passing ignoreRequestL as true makes l receive the result even when the queued
                // bean carries its own listener.
                if(beanRequest.getmUIDataListener()!=null&&!ignoreRequestL){
                    request.setUiDataListener(beanRequest.getmUIDataListener());
                }else{
                    request.setUiDataListener(l);
                }
                request.setAudioSyncMobileRequestBean(beanRequest);
                LogCollectorReportRequest.init()
                        .setType("send_score_to_server")
                        .setLog(beanRequest.toString())
                        .sendReport();
                FileLogUtils.i(LOG_TAG,"sendToServer2 : "+beanRequest.toString());
                request.sendPostRequest();
            }
        }
    }

    public void removeOnSuccess(){
        synchronized (this){
            if(audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size()>0){
                // Always removes index 0, on the basis that the head is the entry last sent;
                // calling it twice for one success drops an entry that was never sent.
                audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.remove(0);
                saveData();
            }
        }

    }

    /**
     * 移除不属于这项作业的其他记录
     */
    public void removeNoneThisWork(String workid) {
        synchronized (this) {
            try {
                if (audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size() > 0) {
                    // Matches are collected first and removed afterwards, because removing inside
                    // the for-each would throw ConcurrentModificationException. remove(Object)
                    // relies on equals, which this bean does not override, so each collected
                    // instance is removed by identity.
                    List<AudioSyncMobileRequestBean> mRemoveList = new ArrayList<>();
                    boolean isEmpty = false;
                    // With an empty workid, entries that carry a homework_id are dropped and those
                    // without one are kept. Otherwise every entry with a different homework_id
                    // goes, including those with none. For example, workid "W1" over ids "W1",
                    // "W2" and "" keeps only the "W1" entry.
                    if (StringUtils.strEmpty(workid)){
                        isEmpty = true;
                    }
                    for (AudioSyncMobileRequestBean syncMobileRequestBean : audioSyncMobileRequestBean.audioSyncMobileRequestBeanList) {
                        if (isEmpty) {
                            if (!StringUtils.strEmpty(syncMobileRequestBean.getHomework_id())) {
                                mRemoveList.add(syncMobileRequestBean);
                            }
                        } else {
                            if (!workid.equals(syncMobileRequestBean.getHomework_id())) {
                                mRemoveList.add(syncMobileRequestBean);
                            }
                        }
                    }
                    if (mRemoveList.size() > 0) {
                        for (AudioSyncMobileRequestBean syncMobileRequestBean : mRemoveList) {
                            audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.remove(syncMobileRequestBean);
                        }
                        saveData();
                    }

                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, keeping whatever removals were already
                // made.
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除属于这项作业的记录
     */
    public void removeWorkNotPratice(String workId) {
        synchronized (this) {
            try {
                if (audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size() > 0) {
                    List<AudioSyncMobileRequestBean> mRemoveList = new ArrayList<>();
                    for (AudioSyncMobileRequestBean syncMobileRequestBean : audioSyncMobileRequestBean.audioSyncMobileRequestBeanList) {
                        // Selects entries whose homework_id matches workId as judged by
                        // StringUtils.equals2Str; the match count is written to the file log
                        // before removal.
                        if (StringUtils.equals2Str(workId, syncMobileRequestBean.getHomework_id())) {
                            mRemoveList.add(syncMobileRequestBean);
                        }
                    }
                    FileLogUtils.i(LOG_TAG,"removeWorkNotPratice=="+mRemoveList.size()+"  workId=="+workId);
                    if (mRemoveList.size() > 0) {
                        for (AudioSyncMobileRequestBean syncMobileRequestBean : mRemoveList) {
                            audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.remove(syncMobileRequestBean);
                        }
                        saveData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取paper的评测记录,并移除
     */
    public  void removeRequestBeanForPaperId(String paperId) {
        synchronized (this) {
            try {
                if (audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size() > 0) {
                    List<AudioSyncMobileRequestBean> mRemoveList = new ArrayList<>();
                    for (AudioSyncMobileRequestBean syncMobileRequestBean : audioSyncMobileRequestBean.audioSyncMobileRequestBeanList) {
                        // Selects entries by set_id rather than homework id; matching entries are
                        // removed, not returned.
                        if (StringUtils.equals2Str(paperId, syncMobileRequestBean.getSet_id())) {
                            mRemoveList.add(syncMobileRequestBean);
                        }
                    }
                    FileLogUtils.i(LOG_TAG,"removeRequestBeanForPaperId=="+mRemoveList.size()+"   paperId=="+paperId);
                    if (mRemoveList.size() > 0) {
                        for (AudioSyncMobileRequestBean syncMobileRequestBean : mRemoveList) {
                            audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.remove(syncMobileRequestBean);
                        }
                        saveData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasAudioSyncMobileRequestBean(){
        synchronized (this){
            return audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size()>0;
        }
    }

    public int size(){
        synchronized (this){
            return audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.size();
        }
    }

    /**
     * Serializes the whole container, queue included, under one cache key, replacing the previous
     * copy; the mutating methods call it while holding the lock.
     */
    private void saveData() {
        ETSCache.getDataCache().put("key_audioSyncMobileRequestBean",
                JsonUtils.toJson(audioSyncMobileRequestBean));
    }

    public void initData() {
        try {
            String strData = ETSCache.getDataCache().getAsString("key_audioSyncMobileRequestBean");
            // When no saved string exists, the current container is kept. A parse that yields null
            // falls back to an empty container, and an exception is printed and leaves the
            // previous container in place. This method takes no lock.
            if (strData != null) {
                audioSyncMobileRequestBean = (AudioSyncMobileRequestBean) JsonUtils.fromJson(strData, AudioSyncMobileRequestBean.class);
            }
            if(audioSyncMobileRequestBean == null) {
                audioSyncMobileRequestBean = new AudioSyncMobileRequestBean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
