/*
 * Exposes the shared RecordUtils instance to bound clients through RecordServiceBinder. The
 * instance is fetched in onCreate, which runs before onBind, so binder calls find the field set.
 * onDestroy stops any recording that is in progress but keeps the reference.
 */
package com.zaltator.secondary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.secondary.utils.RecordUtils;

import java.io.File;

/**
 * 录音服务
 *
 */
public class RecordService extends Service{

    private RecordUtils mRecordUtils;


    @Override
    public void onCreate() {
        super.onCreate();
        if(mRecordUtils == null){
            mRecordUtils = RecordUtils.getInstance();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRecordUtils != null){
            mRecordUtils.stopRecord();
        }
    }

    /**
     * 绑定服务类
     *
     */
    public class RecordServiceBinder extends Binder {
        /**
         * The file and the listener are passed straight through, so recording behaviour and
         * callbacks are decided by RecordUtils.
         */
        public void startRecord(File recordFile, RecordUtils.RecordListener recordListener) {
            mRecordUtils.startRecord(recordFile,recordListener);
        }

        public void stopRecord() {
            mRecordUtils.stopRecord();
        }

        public boolean isRecord(){
            return mRecordUtils.isRecord();
        }

        /**
         * This is the only binder method that checks for a null instance first.
         */
        public void setNotCallback(){
            if(mRecordUtils != null){
                mRecordUtils.setNotCallback();
            }
        }

    }
}
