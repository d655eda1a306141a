/*
 * Streams a recording to a scoring server in numbered chunks over LonglinkService and turns the
 * server's score into the recording result. sendAudioStreamScorePack resets the state and requests
 * a stream, whose id arrives in onAudioStreamStarted. addAudioStreamData queues chunks in data,
 * and each acknowledgement in onAudioStreamAppended sends the next one, up to the one-byte chunk
 * that addEndAudioStreamData queues. onAudioStreamEvaluated stores the score and, once the end was
 * sent, hands it to the record listener at once or later from setPointTimeInfo; getPointResData
 * builds the result from it. All state is static, so one stream is tracked at a time, and once
 * retries are used up or the server reports an error, streaming stops and a status is posted
 * through DataMarkReportRequest.
 */
package com.zaltator.secondary.logic;

import android.os.Handler;
import android.os.SystemClock;

import com.zaltator.secondary.listener.AudioScoreListener;
import com.zaltator.secondary.model.audiostream.AudioStreamPack;
import com.zaltator.secondary.model.audiostream.AudioStreamRespPack;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.audiostream.AudioStreamScoreRespPack;
import com.zaltator.secondary.request.longlink.LonglinkService;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.SetPointInfoManager;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.PointResData;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the listener callbacks are instance methods, and they work on the same static state as the
 * static methods, so any instance of this class that receives the callbacks drives the one shared
 * stream.
 */
public class AudioStreamPointManager implements AudioScoreListener {

    private static final String LOG_TAG = "AudioStreamPointManager";
    /**
     * Chunks of the current stream in arrival order; seqId indexes the one being sent, and init()
     * clears the list for each new stream.
     */
    private static List<byte[]> data = new ArrayList<>(); //录音流数据
    /**
     * Advances only when onAudioStreamAppended sees errCode 0 or 411, so it points at the chunk
     * awaiting acknowledgement.
     */
    private static int seqId = 0; //数据流第几段
    private static String streamId = ""; //数据流id
    /**
     * Stream ids delivered by finishStreamPoint and looked up by isDone(String); init() leaves
     * this list untouched, so ids of earlier streams stay listed.
     */
    private static List<String> wavsPointDone = new ArrayList<>();
    /**
     * Paths marked by setFinish; both setFinish and isFinish lock on the list itself.
     */
    private static List<String> wavsPointFinish = new ArrayList<>();
    private static boolean streamPointing = false; //是否正在流式打点，传输失败时置为false
    private static boolean isDone = false; //录音流传输完成，直接完成任务
    private static boolean isSendEnd = false; //录音结尾已发给服务器
    private static RecordUtils.RecordListener recordListener; //流打点完成后的回调
    private static PointTimeInfo pointTimeInfo; //统计打点、录音时间
    private static File destFile; //打点文件
    private static String scoredStreamId = ""; //评分先于录音交接的数据流id
    private static AudioStreamRespPack audioStreamRespPack = null; //流打点发回数据
    private static DataMarkReportRequest dataMarkReportRequest = null; //打点统计
    private static AudioStreamScorePack audioStreamScorePack = null; //请求流打点
    private static boolean isFinish = false; //打点完成
    private static boolean isStopRetry = false; //已经停止重试
    private static int retryCountStart = 0; //重试访问start接口的次数，每次间隔2s
    private static int retryCountAppend = 0; //重试访问append接口的次数
    /**
     * paperId followed by questId of the pack last passed to sendAudioStreamScorePack; the delayed
     * retries compare it with the current pack before resending.
     */
    private static String old_startpoint_id = "";
    public static String resId;
    public static String area;
    /**
     * Time in ms of the last "not streaming" log in addAudioStreamData, used to print that log at
     * most once per 1000 ms.
     */
    public static long errorStreamPointTime = 0; //流式传输错误时间

    /**
     * Resets the per-stream state and sets streamPointing to true, which sendAudioStreamScorePack
     * then replaces with the real link state. The stored packs, listener, report and the done and
     * finish lists are left as they are.
     */
    private static void init() {
        data.clear();
        seqId = 0;
        streamId = "";
        streamPointing = true;
        isDone = false;
        isSendEnd = false;
        isFinish = false;
        isStopRetry = false;
        retryCountStart = 0;
        retryCountAppend = 0;
        old_startpoint_id = "";
    }

    /**
     * 初始化打点统计
     *
     * @param mark_type 打点类型
     * @param work      试卷id
     */
    public static void initDataMarkReportRequest(String mark_type, String work) {
        // A new report for each stream; every status setter and sendPostRequest in this class acts
        // on it until the next call replaces it. resId and area are passed as null until setResId
        // has run.
        dataMarkReportRequest = new DataMarkReportRequest();
        dataMarkReportRequest.init();
        dataMarkReportRequest.setResArea(resId, area);
        dataMarkReportRequest.setMark_type(mark_type);
        dataMarkReportRequest.setSetId(work);
    }

    /**
     * Copying the id into pointTimeInfo and the pending pack lets setPointTimeInfo and
     * setStopStreamPointingByFileOk match later results against the id the server assigned.
     */
    public static void setStreamId(String streamId) {
        AudioStreamPointManager.streamId = streamId;
        FileLogUtils.i(LOG_TAG, "setStreamId==" + AudioStreamPointManager.streamId);
        if (pointTimeInfo != null) {
            pointTimeInfo.setStreamId(streamId);
        }
        if (audioStreamScorePack != null) {
            audioStreamScorePack.streamId = streamId;
        }
    }

    public static String getStreamId() {
        return streamId;
    }

    /**
     * Hands the callback listener to LonglinkService, so it must run before any stream is
     * requested.
     */
    public static void start(AudioScoreListener audioScoreListener) {
        FileLogUtils.i(LOG_TAG, "AudioStreamPointManager : start");
        LonglinkService.start(audioScoreListener);
        SetPointInfoManager.getInstance().init();
    }

    /**
     * isStopRetry is cleared again by init() on the next sendAudioStreamScorePack call.
     */
    public static void stop() {
        FileLogUtils.i(LOG_TAG, "AudioStreamPointManager : stop");
        isStopRetry = true;
        LonglinkService.stop();
    }

    public static void sendAudioStreamScorePack(AudioStreamScorePack audioStreamScorePack) {
        FileLogUtils.i(LOG_TAG, "AudioStreamScorePack : pack = " + audioStreamScorePack.toString());
        // Saves the question's paperId plus questId after init() has reset the state, so the
        // delayed retry below can tell whether the user has moved on.
        audioStreamScorePack.emptyValue();
        AudioStreamPointManager.audioStreamScorePack = audioStreamScorePack;
        init();
        if (AudioStreamPointManager.audioStreamScorePack != null) {
            old_startpoint_id = AudioStreamPointManager.audioStreamScorePack.paperId + AudioStreamPointManager.audioStreamScorePack.questId;
        }
        // The pack's category becomes the report's mark type and its paperId the set id.
        initDataMarkReportRequest(audioStreamScorePack.category, audioStreamScorePack.paperId);
        // Requires both the link and the login; when either is missing no start request is sent
        // and no retry is scheduled, only a status is reported.
        streamPointing = LonglinkService.isLinkReady() && LonglinkService.isLoginReady();
        FileLogUtils.i(LOG_TAG, "sendAudioStreamScorePack : isLinkReady = " +
                LonglinkService.isLinkReady() + " ,isLoginReady = " +
                LonglinkService.isLoginReady());
        if (!streamPointing) {
            if (dataMarkReportRequest != null) {
                dataMarkReportRequest.setEnd_use_time();
                // The link error wins when link and login are both down.
                if (!LonglinkService.isLinkReady()) {
                    dataMarkReportRequest.setStream_result_status_build_link_error();
                } else {
                    dataMarkReportRequest.setStream_result_status_login_error();
                }
                dataMarkReportRequest.sendPostRequest();
            }
        } else {
            // The stream id is not known yet; it arrives through onAudioStreamStarted, and until
            // then addAudioStreamData only queues chunks.
            streamPointing = LonglinkService.startAudioStream(audioStreamScorePack);
            if (!streamPointing) {
                if (dataMarkReportRequest != null) {
                    dataMarkReportRequest.setEnd_use_time();
                    dataMarkReportRequest.setStream_result_status_start_audiostream_error();
                    dataMarkReportRequest.sendPostRequest();
                }
            }
            FileLogUtils.i(LOG_TAG, "sendAudioStreamScorePack : startAudioStream = " + streamPointing);
            // The retry fires only if old_startpoint_id still equals the current paperId plus
            // questId, that is, only if no other question has been started in the meantime.
            if (!streamPointing && !isStopRetry) {
                //起点失败时，2秒后重试请求
                new Handler().postDelayed(new Runnable() {
                    // Runs on the Looper of the thread that created the Handler; as long as
                    // startAudioStream keeps failing with the link ready, each resend schedules
                    // another, so this path repeats every 2 seconds with no count of its own.
                    public void run() {
                        //假如在没有重试以前变成跟题了，则不处理
                        if (old_startpoint_id == null || !old_startpoint_id.equals(AudioStreamPointManager.audioStreamScorePack.paperId + AudioStreamPointManager.audioStreamScorePack.questId)) {
                            return;
                        }
                        //执行
                        sendAudioStreamScorePack(AudioStreamPointManager.audioStreamScorePack);
                    }
                }, 2000);
            }
            // Clears the count that onAudioStreamStarted restores right after its own resend.
            if (streamPointing) {
                retryCountStart = 0;
            }
        }
    }

    public static void setRecordListener(RecordUtils.RecordListener pRecordListener) {
        recordListener = pRecordListener;
    }

    /**
     * destFile is passed to finshRecord as both the file and its absolute path, so it must be set
     * before a score is delivered.
     */
    public static void setDestFile(File pdestFile) {
        destFile = pdestFile;
    }

    /**
     * Set last when a take is handed on: a stream of this take that was scored before it was
     * handed on is finished now.
     */
    public static synchronized void setPointTimeInfo(PointTimeInfo pointTimeInfo) {
        AudioStreamPointManager.pointTimeInfo = pointTimeInfo;
        // Being static synchronized, this shares the class lock with the block in
        // onAudioStreamEvaluated, so a score cannot be parked in scoredStreamId while this check
        // runs. Delivery also needs a listener; with none, the parked id waits for a later call.
        if (pointTimeInfo != null && recordListener != null && !scoredStreamId.isEmpty()
                && scoredStreamId.equals(pointTimeInfo.getStreamId())) {
            finishStreamPoint(scoredStreamId);
        }
    }

    /**
     * Clears the parked id first so setPointTimeInfo cannot deliver the same score twice. Adding
     * the id to wavsPointDone makes setStopStreamPointingByFileOk skip its file_ok report for this
     * stream. pointTimeInfo, recordListener and destFile must all be set.
     */
    private static void finishStreamPoint(String scoredId) {
        scoredStreamId = "";
        setStopStreamPointing();
        isDone = true;
        wavsPointDone.add(scoredId);
        pointTimeInfo.setStreamPoint();
        recordListener.finshRecord(destFile, destFile.getAbsolutePath(), pointTimeInfo);
    }

    /**
     * True only for a non-empty path listed in wavsPointDone; the logged isDone flag is a separate
     * value and can differ. Each true answer also removes the path through PointRequestHelper,
     * including when setStopStreamPointingByFileOk passes a stream id.
     */
    public static boolean isDone(String wav_path) {
        FileLogUtils.i(LOG_TAG, "isDone = " + isDone + ", wav_path = " + wav_path);
        boolean isDone1 = false;
        if (!StringUtils.strEmpty(wav_path) && wavsPointDone.contains(wav_path)) {
            isDone1 = true;
            FileLogUtils.i(LOG_TAG, "isDone = " + "removeAsStreamPointSuccess");
            //删除已完成的重试路径
            PointRequestHelper.getInstance().removeAsStreamPointSuccess(wav_path);
        }
        return isDone1;
    }

    /**
     * Duplicates are kept; isFinish only tests membership.
     */
    public static void setFinish(String wav_path) {
        synchronized (wavsPointFinish) {
            wavsPointFinish.add(wav_path);
        }
    }

    public static boolean isFinish(String wav_path) {
        synchronized (wavsPointFinish) {
            return !StringUtils.strEmpty(wav_path) && wavsPointFinish.contains(wav_path);
        }
    }

    /**
     * Clears only the flag that gates the report methods; wavsPointDone is unchanged.
     */
    public static void setNotDone() {
        isDone = false;
    }

    public static void setStopStreamPointing() {
        streamPointing = false;
        FileLogUtils.i(LOG_TAG, "setStopStreamPointing : streamPointing = " + streamPointing);
    }

    /**
     * Ends streaming for a file-based result. With a PointTimeInfo attached it acts only when that
     * take's stream id equals the current pack's; with a null bean or no PointTimeInfo it acts
     * without checking.
     */
    public static void setStopStreamPointingByFileOk(PointRequestBean pointRequestBean) {
        //录音文件传入时，假如传入的不是流打点的结果，直接返回
        if(pointRequestBean != null && pointRequestBean.getPointTimeInfo() != null) {
            if(audioStreamScorePack == null || audioStreamScorePack.streamId == null) {
                FileLogUtils.i(LOG_TAG, "setStopStreamPointingByFileOk audioStreamScorePack == null");
                return;
            }
            if(!audioStreamScorePack.streamId.equals(pointRequestBean.getPointTimeInfo().getStreamId())) {
                FileLogUtils.i(LOG_TAG, "setStopStreamPointingByFileOk "
                        + ": file stream id = " + pointRequestBean.getPointTimeInfo().getStreamId()
                        +", audioStreamScorePack.streamId = " + audioStreamScorePack.streamId);
                return;
            }
        }
        // The file_ok status is posted only if finishStreamPoint has not already delivered this
        // stream.
        if (dataMarkReportRequest != null && !isDone(audioStreamScorePack.streamId)) {
            dataMarkReportRequest.setEnd_use_time();
            dataMarkReportRequest.setStream_result_status_file_ok();
            dataMarkReportRequest.sendPostRequest();
        }
        // sendEndStreamPoint does not check streamPointing, so the server still receives the end
        // chunk after this.
        streamPointing = false;
        sendEndStreamPoint();
        FileLogUtils.i(LOG_TAG, "setStopStreamPointingByFileOk : streamPointing = " + streamPointing);
    }

    /**
     * Sends a one-byte {0} chunk at the current seqId directly, outside data and the
     * acknowledgement loop. It is skipped only when sendAudioStream already sent the end, and it
     * does not set isSendEnd itself.
     */
    private static void sendEndStreamPoint() {
        FileLogUtils.i(LOG_TAG, "sendEndStreamPoint isSendEnd = " + isSendEnd);
        if (!isSendEnd) {
            AudioStreamPack pack = new AudioStreamPack(streamId, seqId, new byte[]{0});
            LonglinkService.sendAudioStream(pack);
            FileLogUtils.i(LOG_TAG, "sendEndStreamPoint.pack = " + pack.toString());
        }
    }

    /**
     * Queues a one-byte chunk behind the audio so sendAudioStream sends it last, and moves the
     * report's start time to this moment.
     */
    public static void addEndAudioStreamData() {
        FileLogUtils.i(LOG_TAG, "addEndAudioStreamData : streamPointing1 = " + streamPointing);
        if (streamPointing) {
            int size = data.size();
            int len = -1;
            if (size > 1) {
                byte[] temp = data.get(size - 1);
                len = (temp == null) ? -1 : temp.length;
                // Needs at least two chunks and a last chunk over 10 bytes, so a trailing {0}
                // chunk, being 1 byte, blocks a second one: 5 chunks ending in 3200 bytes get a
                // marker, while a single chunk adds none.
                if (len > 10) {
                    byte[] bytes = {0};
                    data.add(bytes);
                    if (dataMarkReportRequest != null) {
                        dataMarkReportRequest.setStart_use_time(System.currentTimeMillis());
                    }
                }
            }
            FileLogUtils.i(LOG_TAG, "addEndAudioStreamData : stream data size = " + size + ", len = " + len);
        }
    }

    /**
     * 添加录音流数据，已分配数据流id时直接发送第一段
     *
     * @param bytes 数据流
     * @param len   数据流长度
     */
    public static void addAudioStreamData(byte[] bytes, int len) {
        // Zero or negative lengths are logged and ignored.
        if (len <= 0) {
            FileLogUtils.i(LOG_TAG, "addAudioStreamData : len = " + len);
            return;
        }
        // While not streaming every chunk is dropped; Math.abs keeps the 1000 ms throttle working
        // if the clock moves back.
        if (!streamPointing) {
            long curTime = System.currentTimeMillis();
            if(Math.abs(curTime - errorStreamPointTime) >= 1000) {
                FileLogUtils.i(LOG_TAG, "addAudioStreamData : streamPointing2 = " + streamPointing);
                errorStreamPointTime = curTime;
            }
            return;
        }
        // Only the first len bytes are copied, into a new array, so the queued chunk does not
        // share the caller's buffer.
        byte[] temp = new byte[len];
        System.arraycopy(bytes, 0, temp, 0, len);
        data.add(temp);
        //当streamId已分配且是录音流第一段，发送给服务器
        if (seqId == 0 && !StringUtils.strEmpty(streamId)) {
            // Only chunk 0 goes out here; later chunks are sent by sendAudioStream after each
            // acknowledgement. If the id arrives after chunks are queued, chunk 0 goes out with
            // the next chunk that comes in.
            AudioStreamPack pack = new AudioStreamPack(streamId, seqId, data.get(seqId));
            streamPointing = LonglinkService.sendAudioStream(pack);
            if (seqId == 0) {
                FileLogUtils.i(LOG_TAG, "addAudioStreamData : streamPointing3 = " + streamPointing +
                        ", sendAudioStream = " + pack.toString());
            }
        }
    }

    /**
     * Returns null until a successful evaluation has stored audioStreamRespPack. Otherwise it maps
     * the server's audio URL, XML URL, score and XML into a result marked as a stream point, and
     * writes the XML into the bean's result directory under the file name of the XML URL, so
     * pointRequestBean must not be null.
     */
    public static PointResData getPointResData(PointRequestBean pointRequestBean) {
        PointResData pointResData = new PointResData();
        if (audioStreamRespPack == null) {
            FileLogUtils.i(LOG_TAG, "getPointResData return null");
            pointResData = null;
        } else {
            pointResData.setUpload_file_id("");
            pointResData.setUpload_file_url(audioStreamRespPack.audioUrl);
            pointResData.setDetail_file_id("");
            pointResData.setDetail_file_url(audioStreamRespPack.xmlUrl);
            pointResData.setScore("" + audioStreamRespPack.score);
            pointResData.setXmlString(audioStreamRespPack.xml);
            pointResData.setAudioStreamPoint();
            pointResData.setPointRequestBean(pointRequestBean);
            String xmlPath = pointResData.getPointRequestBean().getPointResXmlDir()
                    + File.separator + FileUtils.getFileName(pointResData.getDetail_file_url());
            FileUtils.saveStringToFile(audioStreamRespPack.xml, xmlPath);
            pointResData.setXml(xmlPath);
            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
        }
        return pointResData;
    }

    /**
     * Sends at most one chunk, the one at seqId, then returns; the next call comes from
     * onAudioStreamAppended. If that chunk is not queued yet it polls every 200 ms, and with
     * sleep_count running from 0 to 15 it blocks its caller for at most 16 × 200 = 3200 ms, then
     * returns with nothing sent. The pack's own isEnd() sets isSendEnd, which stops all further
     * sends.
     */
    private static void sendAudioStream() {
        if (streamPointing) {
            int sleep_count = 0;
            //等待数据完整或超时
            while (!isSendEnd && (data.size() > seqId || sleep_count <= 15)) {
                if (data.size() > seqId && !isSendEnd) {
                    AudioStreamPack pack = new AudioStreamPack(streamId, seqId, data.get(seqId));
                    streamPointing = LonglinkService.sendAudioStream(pack);
                    isSendEnd = pack.isEnd();
                    if (!streamPointing || isSendEnd) {
                        FileLogUtils.i(LOG_TAG, "sendAudioStream : streamPointing = " + streamPointing +
                                ", isSendEnd = " + isSendEnd + ", pack = " + pack.toString());
                    }
                    return;
                }
                SystemClock.sleep(200);
                sleep_count++;
            }
            if (isSendEnd) {
                FileLogUtils.i(LOG_TAG, "sendAudioStream : isSendEnd = " + isSendEnd);
            }
        }
    }

    /**
     * The report methods act only after finishStreamPoint set the isDone flag and while a report
     * exists; each posts its own final status.
     */
    public static void reportSynPointError() {
        FileLogUtils.i(LOG_TAG, "reportSynPointError");
        if (isDone && dataMarkReportRequest != null) {
            dataMarkReportRequest.setEnd_use_time();
            dataMarkReportRequest.setStream_result_status_syn_point_error();
            dataMarkReportRequest.sendPostRequest();
        }
    }

    /**
     * true tells the caller that the success status was posted.
     */
    public static boolean reportSynPointSuccess() {
        FileLogUtils.i(LOG_TAG, "reportSynPointSuccess");
        if (isDone && dataMarkReportRequest != null) {
            dataMarkReportRequest.setEnd_use_time();
            dataMarkReportRequest.setStream_result_status_syn_point_success();
            dataMarkReportRequest.sendPostRequest();
            return true;
        }
        return false;
    }

    public static void reportReadingNotNormal() {
        FileLogUtils.i(LOG_TAG, "reportReadingNotNormal");
        if (isDone && dataMarkReportRequest != null) {
            dataMarkReportRequest.setEnd_use_time();
            dataMarkReportRequest.setStream_result_status_ok_noise();
            dataMarkReportRequest.sendPostRequest();
        }
    }

    /**
     * Answer to the start request. An error is retried after 2 seconds while retryCountStart is 0,
     * 1 or 2, so the count goes 0, 1, 2, 3 over three resends and a fourth error stops streaming
     * and reports. A resend is skipped unless old_startpoint_id still matches the current pack.
     * Success clears the count and stores the server's stream id, after which the next
     * addAudioStreamData call sends chunk 0.
     */
    @Override
    public void onAudioStreamStarted(AudioStreamScoreRespPack pack) {
        FileLogUtils.i(LOG_TAG, "AudioStreamScoreRespPack : pack = " + pack.toString());
        //服务器分配streamId错误时，重试请求服务分配ID
        if (pack.errCode != 0) {
            if (retryCountStart <= 2) {
                FileLogUtils.i(LOG_TAG, "sendAudioStreamScorePack : retryCountStart = " + retryCountStart);
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000);
                        if (old_startpoint_id != null && old_startpoint_id.equals(audioStreamScorePack.paperId + audioStreamScorePack.questId)) {
                            // init() in sendAudioStreamScorePack clears the count, so it is set
                            // again after the resend.
                            int retryCount = retryCountStart + 1;
                            sendAudioStreamScorePack(audioStreamScorePack);
                            retryCountStart = retryCount;
                        }
                    }
                });
            } else {
                setStopStreamPointing();
                if (dataMarkReportRequest != null) {
                    dataMarkReportRequest.setEnd_use_time();
                    dataMarkReportRequest.setErrorCode(pack.errCode);
                    dataMarkReportRequest.setStream_result_status_start_audiostream_error();
                    dataMarkReportRequest.sendPostRequest();
                }
            }
        } else {
            //启动流打点，获得服务器分配的流id，重试次数清空
            retryCountStart = 0;
            //设置streamId
            setStreamId(pack.streamId);
        }
    }


    /**
     * Acknowledgement of one chunk. Codes 0 and 411 both count as accepted: the count resets,
     * seqId moves on and the next chunk is sent. Any other code resends the same chunk while
     * retryCountAppend is 0, 1 or 2, raising it to 1, 2 or 3; a fourth error stops streaming and
     * reports a stream error. An end acknowledgement is only logged.
     */
    @Override
    public void onAudioStreamAppended(AudioStreamRespPack pack) {
        if (pack.isEnd) {
            FileLogUtils.i(LOG_TAG, "onAudioStreamAppended : done! pack = " + pack.toString());
        } else if (pack.errCode == 0 || pack.errCode == 411) {
            //无异常时，保存seqId,并继续发包
            retryCountAppend = 0;
            seqId++;
            //触发数据流发送
            sendAudioStream();
        } else {
            FileLogUtils.i(LOG_TAG, "onAudioStreamAppended : pack.errCode = " + pack.errCode);
            //出错时重试发送当前一段数据，最多3次
            if (retryCountAppend <= 2) {
                retryCountAppend++;
                sendAudioStream();
            } else {
                setStopStreamPointing();
                if (dataMarkReportRequest != null) {
                    dataMarkReportRequest.setEnd_use_time();
                    dataMarkReportRequest.setErrorCode(pack.errCode);
                    dataMarkReportRequest.setStream_result_status_stream_error();
                    dataMarkReportRequest.sendPostRequest();
                }
            }
        }
    }


    /**
     * A success is stored for getPointResData and marks the question in SetPointInfoManager even
     * when the end chunk has not been sent yet; an error code posts a server error and stops
     * streaming.
     */
    @Override
    public void onAudioStreamEvaluated(final AudioStreamRespPack pack) {
        FileLogUtils.i(LOG_TAG, "onAudioStreamEvaluated : streamPointing = " +
                streamPointing + ", errCode = " + pack.errCode);
        if (pack.errCode != 0) {
            if (dataMarkReportRequest != null) {
                dataMarkReportRequest.setEnd_use_time();
                dataMarkReportRequest.setErrorCode(pack.errCode);
                dataMarkReportRequest.setStream_result_status_server_error();
                dataMarkReportRequest.sendPostRequest();
            }
            setStopStreamPointing();
        } else {
            //设置数据结果
            audioStreamRespPack = pack;
            if(audioStreamScorePack != null) {
                SetPointInfoManager.getInstance().setPointSuccess(audioStreamScorePack.paperId,
                        audioStreamScorePack.questId);
            }
            // The recording callback fires only when the end packet was sent and streaming is
            // still active, to the take handed on; before that, the stream waits for its take
            // (setPointTimeInfo). Streaming is stopped first, so a later file-based result cannot
            // fire it again.
            if (isSendEnd) {
                if (streamPointing) {
                    FileLogUtils.i(LOG_TAG, "onAudioStreamEvaluated : audio stream finshRecord, recordListener == null ? " +
                            (recordListener == null));
                    // Same monitor as the static synchronized setPointTimeInfo, so parking in
                    // scoredStreamId and delivery from there cannot interleave.
                    synchronized (AudioStreamPointManager.class) {
                        if (recordListener != null) {
                            finishStreamPoint(streamId);
                        } else {
                            scoredStreamId = streamId;
                        }
                    }
                }
            }
            FileLogUtils.i(LOG_TAG, "onAudioStreamEvaluated : stream point done!");
        }
    }

    /**
     * Posted with the fixed code -106 and the server error status, then streaming stops so later
     * chunks are dropped.
     */
    @Override
    public void onAudioStreamError() {
        FileLogUtils.i(LOG_TAG, "onAudioStreamError");
        if (dataMarkReportRequest != null) {
            dataMarkReportRequest.setEnd_use_time();
            dataMarkReportRequest.setErrorCode(-106);
            dataMarkReportRequest.setStream_result_status_server_error();
            dataMarkReportRequest.sendPostRequest();
        }
        setStopStreamPointing();
    }

    /**
     * Read by initDataMarkReportRequest, so it takes effect from the next stream's report.
     */
    public static void setResId(String resId, String area) {
        AudioStreamPointManager.resId = resId;
        AudioStreamPointManager.area = area;
    }

    /**
     * Without a listener, a score that arrives after the end was sent is parked in scoredStreamId
     * instead of delivered.
     */
    public static void setRecordListenerEmpty() {
        recordListener = null;
    }
}
