/*
 * Records 16 kHz, 16-bit microphone audio through one shared AudioRecord. It writes the raw PCM to
 * a "~temp" file next to the destination, then builds a WAV file and passes it to ProcessAudio.
 * startRecord rebuilds and starts the recorder and launches two workers: a save thread that reads
 * PCM, and a timing thread that reports elapsed time and volume every 100 ms. Both workers loop
 * until stopRecord or stopRecordOnDialogue clears the shared isRecording flag. After reading
 * stops, the save thread releases the recorder, rejects takes that are too short, writes the WAV,
 * and delivers finshRecord only once the compressed file is ready and AudioStreamPointManager has
 * not marked the stream done.
 */
package com.zaltator.secondary.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.third.processaudio.ProcessAudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordUtils {

    private static final String LOG_TAG = "RecordUtils";
    /**音频获取源*/
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    /**采样率**/
    private static int FREQUENCY = 16000;
    /**默认声道配置**/
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_DEFAULT;
    /**脉冲码调制编码*/
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**录制的参数*/
    private int mBuffereSize;
    /**
     * The single recorder instance. createRecord replaces it on each start and releaseAudioRecord
     * sets it to null, so each step checks it for null before use.
     */
    private AudioRecord mAudioRecord;
    /**
     * Shared run flag that both worker loops poll. It is set true only when a recorder exists at
     * start, and cleared by stopRecord, stopRecordOnDialogue, the permission checks and
     * releaseAudioRecord.
     */
    private boolean isRecording;
    /**
     * Paths for the current take; the save thread copies both into its own fields when it is
     * created, so a later start does not change a running take.
     */
    private File mTempFile,mDestFile;
    private RecordListener mRecordListener;

    /**
     * Latest mean of squared sample bytes, written by the save thread and read by the timing
     * thread; reset to 0 at each start.
     */
    private int mCurrentVolume;
    /**
     * Milliseconds between progress reports; the timing thread adds this to its elapsed counter
     * and then sleeps for the same amount.
     */
    private int mTimingSleep = 100;

    private static RecordUtils mRecordUtils;
    /**
     * Written into the WAV bits-per-sample field, matching ENCODING_PCM_16BIT.
     */
    private static byte mBitDiagit= 16;
    /**
     * Set true by the public startRecord; the save thread checks it before the empty-take checks
     * and before building the WAV.
     */
    private boolean mConvertFile;
    /**
     * Set by stopRecordOnDialogue so the save thread calls listener.stopRecord after the WAV is
     * written rather than at stop time; cleared once used.
     */
    private boolean isBaseDialoge = false;
    /**
     * Set by setNotCallback and cleared at every start; when set, the save thread ends right after
     * writing the temp file.
     */
    private boolean wasNotCallback = false;
    /**
     * Creates the recorder eagerly, though every start builds a new one anyway.
     */
    private RecordUtils(){
        createRecord();
    }

    /**
     * Lazy singleton with double-checked locking, so all callers share one recorder, one set of
     * flags and one current listener.
     */
    public static RecordUtils getInstance(){
        if(mRecordUtils == null){
            synchronized (RecordUtils.class){
                if(mRecordUtils == null){
                    mRecordUtils = new RecordUtils();
                }
            }
        }
        return mRecordUtils;
    }

    /**
     * Counts failed createRecord attempts and is reset to 0 on success.
     */
    private int index = 0;
    /**
     * 创建录制对象，失败时最多重试几次
     */
    private void createRecord(){
        // Releases any previous recorder first; this also clears isRecording.
        releaseAudioRecord();
        // Minimum buffer size for 16000 Hz mono 16-bit, used both as the recorder buffer and as
        // the chunk size for reads and file copies.
        mBuffereSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
        try {
            mAudioRecord = new AudioRecord(AUDIO_INPUT, FREQUENCY, CHANNEL, ENCODING, mBuffereSize);
            index = 0;
        } catch (Exception e) {
            // Retries up to four attempts in total: failures push index to 1, 2, 3 and 4, and at 4
            // the retries stop with mAudioRecord left null.
            SystemClock.sleep(100);
            index++;
            if(index<4){
                createRecord();
            }
        }
    }

    /**
     * 开始录制
     *
     * @param destFile 目标音频文件（音频格式为16位，16000采样率，单声道）
     * @param recordListener 回调接口
     */
    public void startRecord(File destFile, RecordListener recordListener) {
        // The temp file sits beside the destination, for example "take.wav" becomes
        // "take.wav~temp" in the same folder.
        File dir = destFile.getParentFile();
        String tempFileName = destFile.getName() + "~temp";
        mTempFile = new File(dir, tempFileName);
        mDestFile = destFile;
        mConvertFile = true;
        // The take before this one takes no more stream scores: one that comes back before this
        // take is handed on waits for it.
        AudioStreamPointManager.setRecordListenerEmpty();
        startRecord(recordListener);
    }

    /**
     *
     * @param recordListener : 回调接口
     */
    private void startRecord(RecordListener recordListener) {
        mRecordListener = recordListener;
        // Both parent folders are created before recording so the save thread's FileOutputStream
        // can open its file.
        File dir = mTempFile.getParentFile();
        if (!dir.exists())
            dir.mkdirs(); // 创建文件夹

        dir = mDestFile.getParentFile();
        if (!dir.exists())
            dir.mkdirs(); // 创建文件夹
        if(mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        createRecord();
        mCurrentVolume = 0;

        // Each take starts with callbacks enabled, which undoes any earlier setNotCallback.
        wasNotCallback = false;
        //未被占用时才开始录制
        if(mAudioRecord != null && mAudioRecord.getRecordingState()
                !=AudioRecord.RECORDSTATE_RECORDING){

            isRecording = true;

            long fromTie = 0; //已等待时间
            long startTie;
            // The loop sleeps 10 ms at a time and stops once one more step would pass 2000 ms. It
            // can run 200 times (fromTie 0 to 2000), so the wait is about 2 seconds at most.
            int times = 10; //每次等待的毫秒数
            //等待初始化完成，最多约2秒
            while (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
                startTie = fromTie + times;
                if(startTie>2000){
                    break;
                }
                fromTie +=times;
                SystemClock.sleep(times);
            }

            if(mAudioRecord != null) {
                try {
                    mAudioRecord.startRecording();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // If startRecording left the recorder not recording, this is treated as denied
                // permission. The early return happens only when a listener is set; with no
                // listener, no save thread is started.
                if (mAudioRecord == null || mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) { // 没有获得录音权限
                    if (recordListener != null) {
                        isRecording = false;
                        recordListener.recordPermissionForbidden();
                        return;
                    }
                } else {
                    // The save thread gets the current temp file, destination, recorder and
                    // listener.
                    new Thread(getRecordThread(mRecordListener)).start(); // 开启录音线程
                }
            }
        }
        if (recordListener != null) {
            // The timing thread starts whenever a listener is given, even if recording never
            // began. In that case isRecording is already false, so its loop exits at once.
            ThreadUtils.execute(getTimingThread(mRecordListener)); // 开启统计线程
        }
    }

    /**
     * 录制计时线程
     */
    class RecordTimingThread implements Runnable {
        private int mSpeedRecordTime = 0;
        private RecordListener mRecordListener;

        RecordTimingThread(RecordListener recordListener) {
            mRecordListener = recordListener;
        }

        @Override
        public void run() {
            // The counter grows before each report, so the first call reports 100 ms and later
            // calls report 200, 300, and so on.
            while (isRecording) {
                mSpeedRecordTime += mTimingSleep;
                mRecordListener.recording(mSpeedRecordTime, mCurrentVolume);
                SystemClock.sleep(mTimingSleep);
            }
        }
    }

    /**
     * 返回录制统计线程
     */
    private RecordTimingThread getTimingThread(RecordListener mRecordListener){
        return  new RecordTimingThread(mRecordListener);
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // Clearing the flag ends both worker loops; the listener hears stopRecord at once, while
        // the save thread is still finishing.
        isRecording = false;
        if(mRecordListener != null){
            mRecordListener.stopRecord(mDestFile);
        }
    }

    /**
     * 对话中停止录制
     *
     */
    public void stopRecordOnDialogue(){
        // Only the flags change here; the save thread sends stopRecord after the WAV is built, and
        // only when the take was not rejected as empty.
        isRecording = false;
        isBaseDialoge = true;
    }

    /**
     * 是否正在录制
     */
    public boolean isRecord() {
        return isRecording;
    }

    /**
     * 释放录制
     */
    private void releaseAudioRecord() {
        try {
            // stop is called only on a recorder that is currently recording, and any exception is
            // printed. Whatever happens, the field ends null and isRecording ends false.
            if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            if(mAudioRecord!=null){
                mAudioRecord.release();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        mAudioRecord = null;
        isRecording = false;
    }

    /**
     * 返回录制线程
     */
    private RecodFileSaveAndConvertThread getRecordThread(RecordListener listener){
        return new RecodFileSaveAndConvertThread(mTempFile, mDestFile, mAudioRecord, listener);
    }

    /**
     * 录制保存文件和转码线程
     */
    class RecodFileSaveAndConvertThread implements Runnable {
        private File mTempFile,mDestFile;
        private AudioRecord audioRecord;
        private RecordListener mRecordListener;

        RecodFileSaveAndConvertThread(File tempFile, File destFile, AudioRecord audioRecord,
                                      RecordListener recordListener){
            this.mTempFile = tempFile;
            this.mDestFile = destFile;
            this.audioRecord = audioRecord;
            this.mRecordListener = recordListener;
        }

        @Override
        public void run() {
            FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : start");
            // Reset per take, since this flag decides, together with the size check, whether the
            // take counts as empty.
            wasRecordPermError = false;
            if (mRecordListener != null) {
                mRecordListener.startRecord(mDestFile);
            }
            long startTime,endTime ;
            startTime = System.currentTimeMillis();
            // Blocks until isRecording is cleared or the permission loop gives up; the recorder is
            // released inside.
            writeDate2File(); // 文件保存
            if(getNotCallBack()){
                FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : return getNotCallBack");
                return;
            }
            endTime = System.currentTimeMillis();
            if(mConvertFile) { // 需要转码
                // 2048 bytes at 32000 bytes per second is about 64 ms of audio, so shorter
                // captures are reported as empty.
                if (mTempFile == null || mTempFile.length() <= 2048 || wasRecordPermError) { // 未录制到声音
                    if (mRecordListener != null) {
                        mRecordListener.recordEmpty();
                    }
                    FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : return recordEmpty");
                    return;
                }
                // Wall-clock time spent in writeDate2File; a take that ends within 300 ms is
                // reported as empty whatever its size.
                if ( (endTime - startTime)< 300) { // 未录制到声音
                    if (mRecordListener != null) {
                        mRecordListener.recordEmpty();
                    }
                    FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : return recordEmpty");
                    return;
                }
                if(mConvertFile){
                    copyWaveFile(); // 转码
                }

                //点的封装工具类。
                final PointTimeInfo pointTimeInfo = new PointTimeInfo();
                pointTimeInfo.setStart_use_time();
                pointTimeInfo.setAudio_zip_time0();
                pointTimeInfo.setStreamId(AudioStreamPointManager.getStreamId());

                if(mRecordListener != null && isBaseDialoge){
                    isBaseDialoge = false;
                    mRecordListener.stopRecord(mDestFile);
                }
                if (mRecordListener != null && mDestFile != null) { // 返回文件长度
                    FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : start getting ogg audio file, wav file size = "
                            + FileUtils.sizeOfFile(mDestFile.getAbsolutePath()));
                    // ProcessAudio calls back with the stream ID and, per the log text, the path
                    // of an ogg file made from the WAV.
                    ProcessAudio.speexProcssFile(pointTimeInfo.getStreamId(),
                            mDestFile.getAbsolutePath(), new ProcessAudio.ProcessAudioListener() {
                                @Override
                                public void stopRecord(String streamId, String oggFilePath) {
                                    FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : stop getting ogg audio file, ogg file size = "
                                            + FileUtils.sizeOfFile(oggFilePath));
                                    // The take is handed on once its files are ready; a stream score that came
                                    // back before reaches it now.
                                    AudioStreamPointManager.setRecordListener(mRecordListener);
                                    AudioStreamPointManager.setDestFile(mDestFile);
                                    AudioStreamPointManager.setPointTimeInfo(pointTimeInfo);
                                    if (null != mRecordListener && null != pointTimeInfo) {
                                        // If the stream is already marked done, no finshRecord is
                                        // sent. Otherwise the callback thread sleeps 5 seconds,
                                        // checks once more, and only then reports the finished
                                        // take.
                                        if (AudioStreamPointManager.isDone(streamId)) {
                                            FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : return as AudioStreamPointManager.isDone");
                                            return;
                                        } else {
                                            FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : sleep 1");
                                            SystemClock.sleep(5000);
                                            FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : sleep 2");
                                        }
                                        if (null == mRecordListener || null == pointTimeInfo) {
                                            return;
                                        }
                                        if (AudioStreamPointManager.isDone(streamId)) {
                                            FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : sleep 3 return as AudioStreamPointManager.isDone");
                                            return;
                                        }
                                        FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : sleep 4");

                                        // Marks the end time just before the take is reported.
                                        pointTimeInfo.setAudio_zip_time1();

                                        mRecordListener.finshRecord(mDestFile, oggFilePath, pointTimeInfo);
                                    }
                                }
                            });
                }
            }
            FileLogUtils.i(LOG_TAG, "RecodFileSaveAndConvertThread.run : end");
        }

        /**
         * 转换wav
         */
        private void copyWaveFile() {
            FileInputStream in;
            FileOutputStream out;
            long totalAudioLen = 0;
            long totalDataLen = totalAudioLen + 36;
            long longSampleRate = FREQUENCY;
            int channels = 1;
            // 16 bits × 16000 Hz × 1 channel / 8 gives 32000 bytes per second.
            long byteRate = 16 * FREQUENCY * channels / 8;
            byte[] data = new byte[mBuffereSize];
            try {
                in = new FileInputStream(mTempFile);
                out = new FileOutputStream(mDestFile);
                totalAudioLen = in.getChannel().size();
                // The RIFF size counts everything after its own 8 bytes, that is the 36 further
                // header bytes plus the PCM bytes.
                totalDataLen = totalAudioLen + 36;
                writeWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
                int len;
                // The WAV is the 44-byte header followed by the temp file's PCM, copied in chunks
                // of mBuffereSize bytes.
                while ((len = in.read(data)) != -1) {
                    out.write(data, 0, len);
                }
                in.close();
                out.close();
            }catch(FileNotFoundException e){
                e.printStackTrace();
                recordError();
            }catch(IOException e){
                e.printStackTrace();
                recordError();
            }catch(Exception e){
                e.printStackTrace();
                recordError();
            }
        }

        private void recordError() {
            if (mRecordListener != null) {
                mRecordListener.recordError();
            }
        }

        /**
         * 写wav文件头
         *
         * @throws IOException
         */
        private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
            byte[] header = new byte[44];
            // RIFF
            header[0] = 'R';
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            // 数据大小
            header[4] = (byte) (totalDataLen & 0xff);
            header[5] = (byte) ((totalDataLen >> 8) & 0xff);
            header[6] = (byte) ((totalDataLen >> 16) & 0xff);
            header[7] = (byte) ((totalDataLen >> 24) & 0xff);
            // WAVE
            header[8] = 'W';

            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';
            // FMT Chunk
            header[12] = 'f'; // 'fmt '
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' '; // 过渡字节

            header[16] = 16; // 数据大小
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;

            header[20] = 1; // 编码方式 1为PCM编码格式
            header[21] = 0;
            // 通道数
            header[22] = (byte) channels;
            header[23] = 0;
            // 采样率，每个通道的播放速度
            header[24] = (byte) (longSampleRate & 0xff);
            header[25] = (byte) ((longSampleRate >> 8) & 0xff);
            header[26] = (byte) ((longSampleRate >> 16) & 0xff);
            header[27] = (byte) ((longSampleRate >> 24) & 0xff);
            // 音频数据传送速率,采样率*通道数*采样深度/8
            header[28] = (byte) (byteRate & 0xff);
            header[29] = (byte) ((byteRate >> 8) & 0xff);
            header[30] = (byte) ((byteRate >> 16) & 0xff);
            header[31] = (byte) ((byteRate >> 24) & 0xff);
            // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8
            header[32] = 2; // block align
            header[33] = 0;
            // 每个样本的数据位数
            header[34] = mBitDiagit;
            header[35] = 0;
            // Data chunk
            header[36] = 'd'; // data
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            // The data chunk size is the PCM byte count, for example 64000 is written as 0x00,
            // 0xFA, 0x00, 0x00.
            header[40] = (byte) (totalAudioLen & 0xff);
            header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
            header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
            header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

            out.write(header, 0, 44);
        }

        private int countLen = 0;
        private boolean wasRecordPermError = false;
        /**
         * 文件保存
         */
        private void writeDate2File(){
            byte data[] = new byte[mBuffereSize];
            FileOutputStream out = null;
            countLen = 0;
            try {
                out = new FileOutputStream(mTempFile);
                int read = 0;
                while (isRecording) {
                    // 从MIC保存数据到缓冲区
                    read = audioRecord.read(data, 0, mBuffereSize);
                    // The negative error codes AudioRecord.read can return are skipped. A
                    // zero-byte read still passes, and Math.max keeps the write length from going
                    // below 0.
                    if ((-3) != read && (-2) != read && (-1) != read) {
                        out.write(data, 0, Math.max(read, 0));
                        if(mRecordListener != null ){
                            // Listeners get the live buffer together with the byte count from this
                            // read.
                            mRecordListener.streamData(data,read);
                        }
                        initCurrentVolume(data, read);
                    }

                    // countLen counts consecutive reads under 1 byte. After 11 such reads, the
                    // next pass stops the loop, and permission is reported as denied if a listener
                    // is set.
                    if(countLen>10){
                        //没有授权录音权限
                        if(mRecordListener != null ){
                            isRecording = false;
                            wasRecordPermError = true;
                            mRecordListener.recordPermissionForbidden();
                        }
                        break;
                    }else{
                        if(read<1){
                            countLen++;
                        }else{
                            countLen = 0;
                        }
                    }
                }
                // The recorder is released as soon as reading ends, before any file conversion.
                releaseAudioRecordOnInner();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void releaseAudioRecordOnInner() { //录音资源销毁
            // Drops this thread's own reference, then stops and releases the shared recorder and
            // clears isRecording.
            audioRecord = null;
            RecordUtils.this.releaseAudioRecord();
        }
    }

    /**
     * The save thread calls startRecord, streamData, recordEmpty, recordError,
     * recordPermissionForbidden and finshRecord; the timing thread calls recording; stopRecord
     * comes from stopRecord or the save thread.
     */
    public interface RecordListener{
         void startRecord(File tempFile);  //开始录音
         void stopRecord(File tempFile);  //结束录音
         void recording(long time,int volume);  //录音中 time(毫秒) ,volume(音量)
         void finshRecord(File tempFile,String filePath,PointTimeInfo pointTimeInfo); // 录音完成
         void recordEmpty(); // 录音为空
         void recordError(); // 录音失败
         void streamData(byte[] data,int len);//流数据
         void recordPermissionForbidden();  //权限被禁止
    }

    /**
     * Makes the running take end silently once its temp file is written, with no empty checks,
     * conversion or further callbacks.
     */
    public void setNotCallback(){
        wasNotCallback = true;
    }

    private boolean getNotCallBack(){
        return  wasNotCallback ;
    }

    /**
     * 初始化音量
     * @param buffer 录音buffer
     * @param len 录音长度
     */
    private void initCurrentVolume(byte[] buffer,int len){
        // Averages the squares of the raw signed bytes, for example {2, -2} gives (4 + 4) / 2 = 4.
        // A zero-length read gives 0/0, which is NaN and casts to 0.
        int tempVolume = 0;
        for(int i=0;i<len;i++){
            tempVolume +=buffer[i]*buffer[i];
        }
        mCurrentVolume = (int)((double)tempVolume/len);
    }
}
