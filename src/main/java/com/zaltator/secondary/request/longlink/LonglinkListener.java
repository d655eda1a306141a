package com.zaltator.secondary.request.longlink;

import io.netty.buffer.ByteBuf;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Callbacks of LonglinkClient; they run on the link's I/O thread.
 */
public interface LonglinkListener {
    /**
     * The TCP connect succeeded; sending still needs setConnectStatus(true).
     */
    void onLinkConnected();

    /** The link was lost without disconnect() being called. */
    void onLinkDisconnect();

    /** Connecting failed and no retries are left. */
    void onLinkError();

    /**
     * Reader or writer idle event of the current channel.
     */
    void onUserEventTriggered(IdleStateEvent event);

    /** Bytes as they arrive; a frame may be split over calls or share one with the next frame. */
    void onMessageResponse(ByteBuf byteBuf);
}
