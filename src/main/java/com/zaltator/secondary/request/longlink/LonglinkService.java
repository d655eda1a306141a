/*
 * Keeps one long-lived socket link to a scoring server for streamed audio and translates between
 * app calls and length-prefixed protobuf frames. Static helpers forward to one shared instance,
 * whose startTask connects through LonglinkClient; once the client reports a connection the
 * service logs in, and stopTask ends the session with a logout and a disconnect. Outgoing requests
 * are wrapped by packReqData, while incoming bytes from onMessageResponse are buffered in
 * unpackRespData, split into frames and dispatched by command code to per-reply parsers that
 * update login state or call the AudioScoreListener. Link errors, read-idle timeouts and
 * connectivity broadcasts all clear the login state and feed back into reconnect, which only acts
 * while the service is marked running.
 */
package com.zaltator.secondary.request.longlink;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltator.secondary.listener.AudioScoreListener;
import com.zaltator.secondary.model.audiostream.AudioStreamPack;
import com.zaltator.secondary.model.audiostream.AudioStreamRespPack;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.audiostream.AudioStreamScoreRespPack;
import com.zaltator.secondary.protobuf.ClientProtocol;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DebugInfo;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VersionUtils;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import io.netty.buffer.ByteBuf;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ScheduledExecutorService;

public class LonglinkService extends Service implements LonglinkListener {
    private static final String LOG_TAG = "LonglinkService";

    /**
     * The static helpers below all act on this directly constructed instance; lifecycle callbacks
     * such as onCreate and onStartCommand run on whichever instance Android creates, and each
     * object keeps its own fields.
     */
    private static LonglinkService mLonglinkService = new LonglinkService();

    /**
     * Written as the second int of every outgoing frame; unpackRespData skips that field in
     * incoming frames without reading it.
     */
    private static final int PROTO_VERSION = 1;

    private LonglinkClient mLonglinkClient = new LonglinkClient();
    private AudioScoreListener mAudioScoreListener = null;

    /**
     * Gate for reconnect: true between startTask and stopTask, so disconnect, idle and network
     * events only restart the link while a task is active.
     */
    private boolean isServiceRunning = false;
    private long mSessionId = 0;
    /**
     * Set only by a successful login reply and cleared by resetStatus; isLoginReady reports it.
     */
    private boolean mIsServerLogined = false;

    /**
     * Accumulates received bytes until whole frames are present; created lazily in unpackRespData
     * and set to null by resetStatus, which discards any partial frame.
     */
    private ByteArrayOutputStream mRecvByteOutStream = null;

    private NetworkReceiver mReceiver = null;

    private ScheduledExecutorService mScheduledExecutorService = null;

    public static LonglinkService getInstance() {
        return mLonglinkService;
    }

    public static void start(AudioScoreListener listener) {
        getInstance().startTask(listener);
    }

    public static void stop() {
        getInstance().stopTask();
    }

    /**
     * Reports the client's connect flag, which onLinkConnected sets and reconnect clears; it does
     * not mean the login has completed.
     */
    public static boolean isLinkReady() {
        return getInstance().mLonglinkClient.getConnectStatus();
    }

    public static boolean isLoginReady() {
        return getInstance().mIsServerLogined;
    }

    /**
     * Returns only whether the request frame was handed to the client; the server's verdict
     * arrives later through onAudioStreamStarted.
     */
    public static boolean startAudioStream(AudioStreamScorePack pack) {
        return getInstance().sendReqAudioStreamScore(pack);
    }

    public static boolean sendAudioStream(AudioStreamPack pack) {
        return getInstance().sendReqAudioStream(pack);
    }

    /**
     * The listener is stored before connecting so that replies and errors from the new link reach
     * it; resetStatus first clears any login and half-read frame left from an earlier session.
     */
    private void startTask(AudioScoreListener listener) {
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "Start  ...");
        this.isServiceRunning = true;
        this.mAudioScoreListener = listener;
        resetStatus();
        reconnect();
    }

    /**
     * isServiceRunning is cleared first so that any disconnect or network callback arriving during
     * teardown makes reconnect return early. The logout frame goes out before the listener is
     * detached and the client disconnected, and the reconnect count is set to zero so the client
     * stops retrying.
     */
    private void stopTask() {
        //取消广播监听
        this.isServiceRunning = false;
        LocalBroadcastManager.getInstance(UIUtils.getContext()).unregisterReceiver(this.mReceiver);
        shutdown();
        sendReqLogout();
        this.mAudioScoreListener = null;
        mLonglinkClient.setListener(null);
        mLonglinkClient.setReconnectNum(0);
        mLonglinkClient.disconnect();
        resetStatus();
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "Stop  ...");
    }

    /**
     * Called on start, stop, login failure, logout and every link error; besides the login flag
     * and session id it throws away buffered receive bytes, so a frame split across the reset is
     * never reassembled.
     */
    private void resetStatus() {
        this.mIsServerLogined = false;
        this.mSessionId = 0;

        if (mRecvByteOutStream != null) {
            try {
                mRecvByteOutStream.close();
                mRecvByteOutStream = null;
            } catch (Exception ioe) {
            }
        }
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "resetStatus  ...");
    }

    /**
     * Each call tears down the current connection before asking the client to connect again, so
     * the link is restarted even when it is already up.
     */
    private void reconnect() {
        if (isServiceRunning == false) {
            FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "isServiceRunning = "+isServiceRunning+"  ...");
            return;
        }
        this.mLonglinkClient.disconnect();
        this.mLonglinkClient.setConnectStatus(false);
        // Integer.MAX_VALUE as the reconnect count keeps the client retrying without practical
        // limit; stopTask and parseRespLogout set it back to 0.
        this.mLonglinkClient.setReconnectNum(Integer.MAX_VALUE);
        this.mLonglinkClient.setListener(this);
        if (this.mLonglinkClient.getConnectStatus() == false) {
            this.mLonglinkClient.ensureConnect();
        }
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "reconnect  ...");
    }

    /**
     * ExecutorService.shutdown lets already submitted tasks finish but accepts no new ones; the
     * field is then dropped.
     */
    private void shutdown() {
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    /**
     * Sends command 1 with the client type, the app version, the stored token in networkMac and
     * the phone number as user id; the return value only says whether the frame was handed to the
     * client.
     */
    private boolean sendReqLogin() {
        ClientProtocol.Login req = new ClientProtocol.Login();
        req.clientType = SystemConstant.CLIENT_TYPE;
        req.version = VersionUtils.getVersionName();
        req.networkMac = EtsApplication.userLoginInfo.getToken();
        req.userId = EtsApplication.userLoginInfo.getPhone();

        byte[] reqData = packReqData(1, req);
        boolean success = this.mLonglinkClient.sendMsgToServer(reqData);
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "command = LOGIN_REQ, clientType = " + req.clientType + ", userId = " + req.userId);
        if (!success) {
            // On a failed send a retry is posted 2000 ms later on the calling thread's looper; it
            // runs only while the client still reports a connection, and a failed retry posts
            // another, so attempts repeat every 2 s until one is sent or the link drops.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLonglinkClient.getConnectStatus()) {
                        sendReqLogin();
                    }
                }
            } , 2000);
        }
        return success;
    }

    /**
     * Reply to command 1, arriving as 10001. The error code is taken from the header first and
     * replaced by the body's code once the body parses; a body parse error keeps the header's 0
     * and fills errorString instead.
     */
    private void parseRespLogin(ClientProtocol.Content content) {
        boolean success = false;
        String errorString = "";
        int errorCode = content.head.errorCode;

        if (content.head.errorCode == 0) {
            try {
                ClientProtocol.LoginResponse resp = ClientProtocol.LoginResponse.parseFrom(content.body);
                errorCode = resp.errorCode;
                if (resp.errorCode == 0) {
                    success = true;
                    this.mSessionId = resp.sessionId;
                    this.mIsServerLogined = true;
                    FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "Link login succeed, sessionId:" + resp.sessionId);
                }
            } catch (InvalidProtocolBufferNanoException e) {
                success = false;
                errorString = e.getClass().getSimpleName() + ", " + e.getMessage();
            }
        }

        // Any failure clears the login state, reports a data-mark event with the current exam
        // resource and area, and, if still connected, sends the login again at once, so each
        // rejection from the server is answered by a new login request.
        if (!success) {
            resetStatus();
            FileLogUtils.i(LOG_TAG, DebugInfo.fun() + ", Link login failed, errorCode:" + errorCode + ", errorString:" + errorString);

            //添加数据埋点
            DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
            dataMarkReportRequest.init();

            String resId = EtsUtils.getExamResId();
            String examArea = EtsUtils.getExamArea(resId);
            dataMarkReportRequest.setResArea(resId, examArea);//resId, resArea
            dataMarkReportRequest.setStream_result_status_login_error();
            dataMarkReportRequest.sendPostRequest();
            if (mLonglinkClient.getConnectStatus()) {
                sendReqLogin();
            }
        }
    }

    /**
     * The send result is ignored: this runs inside stopTask just before the client is
     * disconnected, so there is no retry.
     */
    private void sendReqLogout() {
        ClientProtocol.Logout req = new ClientProtocol.Logout();
        req.userId = EtsApplication.userLoginInfo.getPhone();
        byte[] reqData = packReqData(2, req);
        this.mLonglinkClient.sendMsgToServer(reqData);
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + ", command = LOGOUT_REQ");
    }

    /**
     * A logout reply closes the link for good: reconnect count 0 before disconnect, then
     * resetStatus, which also nulls the receive buffer and makes unpackRespData stop its loop.
     */
    private void parseRespLogout(ClientProtocol.Content content) {
        int errorCode = content.head.errorCode;
        this.mLonglinkClient.setReconnectNum(0);
        this.mLonglinkClient.disconnect();
        resetStatus();

        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "errorCode:" + errorCode);
    }

    /**
     * Keep-alive sent when the link has been write-idle (see onUserEventTriggered); its send
     * status is only logged.
     */
    private void sendReqPing() {
        ClientProtocol.Ping req = new ClientProtocol.Ping();
        req.userId = EtsApplication.userLoginInfo.getPhone();
        byte[] reqData = packReqData(3, req);
        boolean success = this.mLonglinkClient.sendMsgToServer(reqData);
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "Long link ping ... command = 3, send status = " + success);
    }

    /**
     * Parsed only for logging; a failed ping reply changes neither link nor login state. Read-idle
     * and all-idle timeouts, not this reply, trigger a reconnect.
     */
    private void parseRespPing(ClientProtocol.Content content) {
        boolean success = false;
        String errorString = "";
        int errorCode = content.head.errorCode;

        if (content.head.errorCode == 0) {
            try {
                ClientProtocol.PingResponse resp = ClientProtocol.PingResponse.parseFrom(content.body);
                errorCode = resp.errorCode;
                if (resp.errorCode == 0) {
                    success = true;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                success = false;
                errorString = e.getClass().getSimpleName() + ", " + e.getMessage();
            }
        }
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "Long link ping ... " + (success ? "success" : "Fail") + ", errorCode = " + errorCode);
    }

    /**
     * Opens a scoring stream (command 5): category goes into type, markText into text, paperId
     * into setId and questId into entityId; system is always "2" and the account is the user's
     * phone.
     */
    private boolean sendReqAudioStreamScore(AudioStreamScorePack pack) {
        ClientProtocol.AudioStreamScore req = new ClientProtocol.AudioStreamScore();
        req.streamId = pack.streamId;
        req.type = pack.category;
        req.text = pack.markText;
        req.region = pack.region;
        req.setId = pack.paperId;
        req.entityId = pack.questId;
        req.system = "2";
        req.accountId = EtsApplication.userLoginInfo.getPhone();
        byte[] reqData = packReqData(5, req);
        boolean success = this.mLonglinkClient.sendMsgToServer(reqData);
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "paperid = " + req.setId + ", questid = " + req.entityId + ", success = " + success);
        return success;
    }

    /**
     * The listener is always told through onAudioStreamStarted, even on failure; streamId is
     * filled only when both header and body codes are 0, so callers must check errCode before
     * using it.
     */
    private void parseRespAudioStreamScore(ClientProtocol.Content content) {
        boolean success = false;
        String errorString = "";
        AudioStreamScoreRespPack pack = new AudioStreamScoreRespPack();
        int errorCode = content.head.errorCode;

        if (content.head.errorCode == 0) {
            try {
                ClientProtocol.AudioStreamScoreResponse resp = ClientProtocol.AudioStreamScoreResponse.parseFrom(content.body);
                errorCode = resp.errorCode;
                if (errorCode == 0) {
                    success = true;
                    pack.streamId = resp.streamId;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                success = false;
                errorString = e.getClass().getSimpleName() + ", " + e.getMessage();
            }
        }

        pack.errCode = errorCode;

        if (mAudioScoreListener != null) {
            mAudioScoreListener.onAudioStreamStarted(pack);
        }
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "errorString = " + errorString + ", success = " + success + ", errorCode = " + errorCode);
    }

    /**
     * Sends one chunk of the stream (command 6) with its sequence id and end flag; unlike the
     * other senders it logs nothing and leaves any retry to the caller through the return value.
     */
    private boolean sendReqAudioStream(AudioStreamPack pack) {
        ClientProtocol.AudioStream req = new ClientProtocol.AudioStream();
        req.streamId = pack.streamId;
        req.sequenceId = pack.seqId;
        req.end = pack.isEnd;
        req.streamPart = pack.data;
        byte[] reqData = packReqData(6, req);
        boolean success = this.mLonglinkClient.sendMsgToServer(reqData);
        return success;
    }

    /**
     * Every reply goes to onAudioStreamAppended, carrying only errCode on failure. When errorCode
     * is 0 and the end flag is set, the same pack is also passed to onAudioStreamEvaluated with
     * the score, XML and URLs.
     */
    private void parseRespAudioStream(ClientProtocol.Content content) {
        boolean success = false;
        String errorString = "";
        AudioStreamRespPack pack = new AudioStreamRespPack();
        int errorCode = content.head.errorCode;

        if (content.head.errorCode == 0) {
            try {
                ClientProtocol.AudioStreamResponse resp = ClientProtocol.AudioStreamResponse.parseFrom(content.body);
                errorCode = resp.errorCode;
                if (errorCode == 0) {
                    success = true;

                    pack.streamId = resp.streamId;
                    pack.seqId = resp.sequenceId;
                    pack.isEnd = resp.end;
                    pack.score = resp.score;
                    pack.xml = resp.xml;
                    pack.xmlUrl = resp.xmlUrl;
                    pack.audioUrl = resp.wavUrl;
                    pack.extraCode = resp.extraCode;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                success = false;
                errorString = e.getClass().getSimpleName() + ", " + e.getMessage();
            }
        }

        pack.errCode = errorCode;
        if (mAudioScoreListener != null) {
            mAudioScoreListener.onAudioStreamAppended(pack);
        }
        if (errorCode == 0) {
            if (pack.isEnd == true) {
                if (mAudioScoreListener != null) {
                    mAudioScoreListener.onAudioStreamEvaluated(pack);
                }
            }
        }

        if (errorCode != 0) {
            FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "errorString = " + errorString + ", success = " + success + ", errorCode = " + errorCode);
        }
    }

    // Frame layout: [int total length][int protocol version][Content bytes], big-endian
    private byte[] packReqData(int command, MessageNano msg) {
        ClientProtocol.Head head = new ClientProtocol.Head();
        head.clear();
        head.command = command;
        head.userId = EtsApplication.userLoginInfo.getPhone();

        ClientProtocol.Content content = new ClientProtocol.Content();
        content.head = head;
        content.body = MessageNano.toByteArray(msg);
        byte[] contentData = MessageNano.toByteArray(content);

        // The length counts the two 4-byte header ints too: a 20-byte Content gives packageLength
        // 28, written as 00 00 00 1C, then version 1 as 00 00 00 01, then the 20 Content bytes.
        int packageLength = 4 + 4 + contentData.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(packageLength);
        byteBuffer.clear();

        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        byteBuffer.putInt(packageLength);
        byteBuffer.putInt(PROTO_VERSION);
        byteBuffer.put(contentData);
        // After the puts the position sits at the end; clear moves it back to 0 with the limit at
        // capacity, so get copies the whole frame from the start.
        byteBuffer.clear();

        byte[] reqData = new byte[byteBuffer.capacity()];
        byteBuffer.get(reqData, 0, reqData.length);

        return reqData;
    }

    /**
     * Bytes are appended to mRecvByteOutStream, then whole frames are cut off the front one at a
     * time. Example: 38 buffered bytes whose first length is 28 parse bytes 8 to 27 as Content,
     * then the trailing 10 bytes are written back and the loop reads the next length; if those
     * bytes announce 30, the loop stops and waits for more data.
     */
    private void unpackRespData(byte[] newRecvData) {
        if (newRecvData == null || newRecvData.length == 0) {
            return;
        }

        if (mRecvByteOutStream == null) {
            mRecvByteOutStream = new ByteArrayOutputStream();
        }
        try {
            mRecvByteOutStream.write(newRecvData);
        } catch (IOException e) {
            FileLogUtils.e(LOG_TAG, DebugInfo.fun() + "mRecvByteOutStream write error！");
        }

        while (true) {
            byte[] protoData = mRecvByteOutStream.toByteArray();
            // Wait for the rest of the length field
            if (protoData.length < 4) {
                break;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(protoData);
            int packLength = byteBuffer.getInt();
            // A length below 8 cannot even cover the header, so the frame boundary is lost; the
            // whole buffer is discarded rather than searched for the next frame.
            if (packLength < 8) {
                FileLogUtils.e(LOG_TAG, DebugInfo.fun() + "invalid packLength = " + packLength);
                mRecvByteOutStream.reset();
                break;
            }
            if (packLength > protoData.length) {
                break;
            }

            // Bytes 4 to 7, the version, are skipped; only the Content part is passed on.
            byte[] subProtoData = new byte[packLength - 8];
            System.arraycopy(protoData, 8, subProtoData, 0, packLength - 8);
            parseProtoData(subProtoData);
            // A login failure or logout reply clears the status and the buffer with it.
            if (mRecvByteOutStream == null) {
                break;
            }
            // Resetting and then rewriting the tail leaves only unconsumed bytes in the buffer for
            // the next pass.
            mRecvByteOutStream.reset();
            if (packLength == protoData.length) {
                break;
            } else if (packLength < protoData.length) {
                mRecvByteOutStream.write(protoData, packLength, protoData.length - packLength);
            }
        }
    }

    /**
     * Decodes the Content wrapper and routes by header command; each reply code is its request
     * code plus 10000 (1 login, 2 logout, 3 ping, 5 stream start, 6 stream chunk). Undecodable
     * data and unknown commands are dropped without any reply.
     */
    private void parseProtoData(byte[] packData) {
        ClientProtocol.Content content = null;
        try {
            content = ClientProtocol.Content.parseFrom(packData);
        } catch (InvalidProtocolBufferNanoException e) {
            FileLogUtils.e(LOG_TAG, DebugInfo.fun() + "parseProtoData InvalidProtocolBufferNanoException！");
        }
        if (content == null || content.head == null) {
            return;
        }

        switch (content.head.command) {
            case 10001: {
                this.parseRespLogin(content);
                break;
            }
            case 10002: {
                this.parseRespLogout(content);
                break;
            }
            case 10003: {
                this.parseRespPing(content);
                break;
            }
            case 10005: {
                this.parseRespAudioStreamScore(content);
                break;
            }
            case 10006: {
                this.parseRespAudioStream(content);
                break;
            }
            default: {
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //异常机制下重新触发登陆
        mReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        LocalBroadcastManager.getInstance(UIUtils.getContext()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        stopTask();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTask(this.mAudioScoreListener);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onLinkConnected() {
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "onLinkConnected  ...");
        this.mLonglinkClient.setConnectStatus(true);
        if (!sendReqLogin()) {
            resetStatus();
        }
    }

    @Override
    public void onLinkDisconnect() {
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "onLinkDisconnect  ...");
        onLinkError();
        reconnect();
    }

    @Override
    public void onLinkError() {
        FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "onLinkError  ...");

        resetStatus();
        if (mAudioScoreListener != null) {
            mAudioScoreListener.onAudioStreamError();
        }
    }

    @Override
    public void onUserEventTriggered(IdleStateEvent event) {
        switch (event.state()) {
            case READER_IDLE:
            case ALL_IDLE: {
                FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "READER_IDLE or ALL_IDLE Triggered ...");
                onLinkError();
                reconnect();
                break;
            }
            case WRITER_IDLE: {
                this.sendReqPing();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMessageResponse(ByteBuf byteBuf) {
        if (byteBuf == null) {
            FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "byteBuf == null return");
            return;
        }
        if (byteBuf.writerIndex() == 0) {
            FileLogUtils.i(LOG_TAG, DebugInfo.fun() + "writerIndex() == 0 return");
            return;
        }
        byte[] bytes = new byte[byteBuf.writerIndex()];
        byteBuf.getBytes(0, bytes);
        this.unpackRespData(bytes);
    }

    /**
     * Reconnects when a connectivity broadcast arrives and the active network is Wi-Fi or mobile;
     * other network types, or no active network, are ignored.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                LonglinkService.this.reconnect();
            }
        }
    }
}
