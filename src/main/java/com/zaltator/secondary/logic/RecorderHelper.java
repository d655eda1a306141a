/*
 * Gives process-wide access to RecordService: the first getInstance() binds and starts the
 * service, and start, stop and state calls go through its binder. A startRecord that comes before
 * the binding is complete is kept in mAudioFile, mRecordListener and mCurrStatu, and
 * onServiceConnected starts it once the binder arrives. release() unbinds, stops the service and
 * drops the singleton, so the next getInstance() binds afresh. The static helpers build .wav paths
 * under SystemConstant.APP_BASE_USER_DIR/record.
 */
package com.zaltator.secondary.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.service.RecordService;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;

public class RecorderHelper {

    /**
     * Values of mCurrStatu: WAS_RECORD means a start waits for the binder, WAS_IDLE that none
     * does.
     */
    private static final int WAS_RECORD = 1;
    private static final int WAS_IDLE = 2;
    public RecordService.RecordServiceBinder mRecordServiceBinder;
    private RecorderServiceConn mRecorderServiceConn;
    private File mAudioFile;//当绑定没有完成时，保存文件用于开始录音

    private int mStartPosi;
    private int mDuring;
    private int mCurrStatu = WAS_IDLE;//绑定完成前是否需要开始录音

    private RecordUtils.RecordListener mRecordListener;//录音回调

    /**
     * The service is both bound (BIND_AUTO_CREATE) and started, so unbinding alone does not stop
     * it and release() also calls stopService; the binder arrives later in onServiceConnected.
     */
    private RecorderHelper() {
        Context context = UIUtils.getContext();
        Intent intent = new Intent(context, RecordService.class);
        mRecorderServiceConn = new RecorderServiceConn();
        context.bindService(intent, mRecorderServiceConn, Context.BIND_AUTO_CREATE);
        context.startService(intent);

    }

    public static RecorderHelper mRecorderHelper;

    /**
     * Locks on the class for the first creation; after release() clears the field, the next call
     * creates a new helper and binds again.
     */
    public static RecorderHelper getInstance(){
        if (mRecorderHelper == null) {
            synchronized (RecorderHelper.class) {
                if (mRecorderHelper == null) {
                    mRecorderHelper = new RecorderHelper();
                }
            }
        }
        return mRecorderHelper;
    }

    /**
     * Without a binder only the latest request is kept, so a second call before the connection
     * replaces the first.
     */
    public void startRecord(File audioFile , RecordUtils.RecordListener recordListener){
        if (mRecordServiceBinder != null) {
            mRecordServiceBinder.startRecord(audioFile , recordListener);
            mAudioFile = null;
            mRecordListener = null;
            mCurrStatu = WAS_IDLE;
        }else{
            mCurrStatu = WAS_RECORD;
            //先保存录音信息
            mAudioFile = audioFile;
            mRecordListener = recordListener;
        }
    }

    /**
     * Does nothing while unbound and does not cancel a start stored by startRecord.
     */
    public void stopRecord(){
        if (mRecordServiceBinder != null) {
            mRecordServiceBinder.stopRecord();
        }
    }

    public boolean isRecord(){

        if (mRecordServiceBinder != null) {
            return mRecordServiceBinder.isRecord();
        }
        return false;
    }

    /**
     * Appends _1 to a name without an underscore and writes it back to the bean: name a in group g
     * becomes a_1 and the file record/g_a_1.wav. A null name yields g_null.
     */
    public static File getRecordFile(ChildPaperItemBean mChildPaperData, String mWorkGroupId) {
        String filename = mChildPaperData.getmFileName();
        if(filename != null && !filename.contains("_")) {
            filename += "_" + 1;
            mChildPaperData.setmFileName(filename);
        }
        filename = mWorkGroupId+"_"+filename;
        String audioName = "/record/"+filename+".wav";
        File audioFile = new File(SystemConstant.APP_BASE_USER_DIR,audioName);
        return audioFile;
    }

    /**
     * Group g, paper p and seq 3 give record/g_p_3.wav.
     */
    public static File getRepeatRecordFile(DialoguePaperItemBean itemBean, String group_id, String paper_id) {
        String filename = group_id +"_"+paper_id+"_"+itemBean.getmSeq();
        String audioName = "/record/"+filename+".wav";
        File audioFile = new File(SystemConstant.APP_BASE_USER_DIR,audioName);
        return audioFile;
    }

    public void setPreMark(){
        if (mRecordServiceBinder != null) {
            mRecordServiceBinder.setNotCallback();
        }
    }

    /**
     * unbindService throws when the connection is not bound, hence the catch; stopService still
     * runs and the singleton is cleared either way.
     */
    public void release(){
        Context context = UIUtils.getContext();
       if (mRecorderServiceConn != null) {
           try {
               context.unbindService(mRecorderServiceConn);
               mRecorderServiceConn = null;
           }catch (Exception e){
               e.printStackTrace();
           }
       }
       context.stopService(new Intent(context,RecordService.class));
       mRecorderHelper = null;
        mCurrStatu = WAS_IDLE;
   }
    
    private class RecorderServiceConn implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Starts the stored recording if one is waiting, then resets mCurrStatu; mAudioFile
            // and mRecordListener stay set.
            mRecordServiceBinder = (RecordService.RecordServiceBinder) iBinder;
            //说明录音需要继续进行
            if (mCurrStatu == WAS_RECORD && mAudioFile != null) {
                mRecordServiceBinder.startRecord(mAudioFile , mRecordListener);
            }
            mCurrStatu = WAS_IDLE;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Later calls then queue in startRecord, or do nothing or return false.
            mRecordServiceBinder = null;
        }
    }
}
