/*
 * Forwards video playback commands from bound clients to the shared VideoPlayUtils instance. The
 * instance is fetched once in onCreate, before any binder exists. VideoServiceBinder holds no
 * state of its own. Each of its methods makes one direct call on that instance, with no null
 * checks. onDestroy releases the player's resources but keeps the field, so the instance stays
 * referenced.
 */
package com.zaltator.secondary.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.secondary.utils.VideoPlayUtils;
import com.zaltator.secondary.widget.ExamSurfaceView;

/**
 * 视频播放服务
 *
 */
public class VideoService extends Service{

    private VideoPlayUtils mVideoPlayUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        if(mVideoPlayUtils == null){
            mVideoPlayUtils = VideoPlayUtils.getInstance();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new VideoServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mVideoPlayUtils != null){
            mVideoPlayUtils.releaseRes();
        }
    }

    /**
     * 绑定服务类
     *
     */
    public class VideoServiceBinder extends Binder {
        public void play(Uri vUri, ExamSurfaceView surfaceView, int currentPosition
                ,VideoPlayUtils.VideoPlayListener videoPlayListener) throws Exception {
            // The caller's surface, start position and listener go to the player together with the
            // service's base context. Any exception from the player reaches the caller, because
            // this method declares throws Exception.
            mVideoPlayUtils.playVideo(vUri,surfaceView,getBaseContext(),currentPosition,videoPlayListener);
        }

        /**
         * 停止播放
         */
        public void stop() {
            mVideoPlayUtils.stopPlay();
        }

        /**
         * 暂停播放
         */
        public void pause() {
            mVideoPlayUtils.pausePlay();
        }

        /**
         * 继续播放
         */
        public void continuePlay(){
            // Takes no position, so the player decides where playback resumes; the overload below
            // passes an explicit position.
            mVideoPlayUtils.continuePlay();
        }

        /**
         * 继续播放到指定位置
         * @param currPosition 指定播放的位置
         */
        public void continuePlay(int currPosition){
            mVideoPlayUtils.continuePlay(currPosition);
        }

        /**
         * 跳转到指定位置
         * @param currPosition 指定的位置
         */
        public void seekTo(int currPosition){
            mVideoPlayUtils.seekTo(currPosition);
        }

        /**
         * 获取视频总时长
         * @return 总时长
         */
        public int getDuring(){
            return mVideoPlayUtils.getDuration();
        }

        /**
         * 获取当前播放的时间
         * @return 当前播放的时间
         */
        public int getCurrPosi(){
            // The value comes straight from the player, so its unit is whatever VideoPlayUtils
            // reports, the same unit as getDuring.
            return mVideoPlayUtils.getCurrentPosition();
        }

        /**
         * 是否正在播放
         * @return 是否正在播放
         */
        public boolean isPlaying(){
            return mVideoPlayUtils.isPlaying();
        }
    }
}
