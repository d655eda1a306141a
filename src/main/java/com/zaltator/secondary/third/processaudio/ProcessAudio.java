/*
 * Encodes a recorded audio file to Speex in an Ogg container with the AudioProcess library. The
 * public method queues the work on ThreadUtils. It then calls the listener on that worker thread
 * with the stream id and the output path, or null on failure. The private overload does the
 * encoding synchronously.
 */
package com.zaltator.secondary.third.processaudio;

import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.iflytek.audio.AudioProcess;

/**
 * 音频处理： 内部都是在子线程操作，回调函数也在子线程中调用
 *
 *
 */
public class ProcessAudio {

    /**
     * 将输出的文件编码为speex
     * @param stream_id  Id
     * @param filePath 路径
     * @param processAudioListener 监听
     */
    public static void speexProcssFile(final String stream_id, final String filePath, final ProcessAudioListener processAudioListener){
        ThreadUtils.execute(new Runnable(){
            @Override
            public void run() {
                // The stream id is passed back unchanged so the caller can match the result to its
                // request.
                processAudioListener.stopRecord(stream_id,speexProcssFile(filePath));
            }
        });
    }

    /**
     * 音频文件转为speex
     * 运行在子线程，
     * @param filePath 文件
     * @return 返回输出的文件地址，如果为null表示失败
     */
    private static String speexProcssFile(String filePath){
        String outFile = null ;

        try {
            // The settings below ask for a 16000 Hz sample rate, one channel, bit rate 32000, Ogg
            // wrapping on and vbr set to 0.
            int instance = AudioProcess.createInstance(4);
            AudioProcess.setParam(instance, "sampleRate", 16000);
            AudioProcess.setParam(instance, "channels", 1);
            AudioProcess.setParam(instance, "bitRate", 32000);
            AudioProcess.setParam(instance, "withOgg", 1);
            AudioProcess.setParam(instance, "vbr", 0);

            int init = AudioProcess.init(instance);
            // Only a return value of 0 from init leads to encoding; any other value leaves outFile
            // null.
            if (init == 0) {
                // The output is written next to the input with ".ogg" appended, for example
                // "rec/a.pcm" becomes "rec/a.pcm.ogg".
                String outFilePath = filePath + ".ogg" ;
                AudioProcess.procssFile(instance, filePath, outFilePath);
                AudioProcess.unInit(instance);
                AudioProcess.destroyInstance(instance);
                // The path is reported only if the output file exists after processing, so a run
                // that writes nothing yields null.
                if (FileUtils.exists(outFilePath)) {
                    outFile = outFilePath;
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the listener sees only a null path.
            e.printStackTrace();
        }
        return outFile ;
    }

    /**
     * 处理回调
     */
    public interface ProcessAudioListener{
        void stopRecord(String stream_id , String localPath);
    }
}
