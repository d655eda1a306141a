/*
 * Keeps at most one Netty TCP channel to the long link and reports its life to a single
 * LonglinkListener. ensureConnect builds the channel on a shared one-thread event loop, and
 * onConnectDone either schedules a retry or reports success or error. LinkHandler forwards raw
 * bytes and idle events, and it reports a lost link. mChannel is guarded by this object's monitor.
 * Every callback first checks that its channel is still mChannel, so a channel that disconnect()
 * cleared or a newer connect replaced is ignored. mConnectStatus is only cleared here, so a caller
 * must call setConnectStatus(true) before sendMsgToServer will send anything.
 */
package com.zaltator.secondary.request.longlink;

import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemConstant;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * TCP connection of the long link to SystemConstant.LONGLINK_HOST and LONGLINK_PORT. It sends the
 * frames that LonglinkService packs as they are and hands received bytes on unframed; the service
 * joins and splits the frames. Idle events drive the service's heartbeat. A failed connect is
 * retried while the reconnect count lasts; a link that drops is reported to the listener, which
 * decides whether to reconnect. disconnect() reports nothing.
 */
public class LonglinkClient {
    private static final String LOG_TAG = "LonglinkClient";

    /**
     * Passed as CONNECT_TIMEOUT_MILLIS, so a connect that hangs fails after 10 s and goes down the
     * retry path like any other failure.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Wait between a failed connect and the next attempt; with a reconnect count of 3 there are at
     * most 4 attempts, each taking up to 10 s plus 3 s between them.
     */
    private static final int RETRY_DELAY_MS = 3000;
    /**
     * IdleStateHandler raises a reader-idle event after 60 s without incoming data and a
     * writer-idle event after 20 s without a write; the all-idle check is off (0).
     */
    private static final int READER_IDLE_SECONDS = 60;
    private static final int WRITER_IDLE_SECONDS = 20;

    /**
     * Shared by all clients and created on first use; its one daemon thread runs I/O, callbacks
     * and scheduled retries alike.
     */
    private static EventLoopGroup sGroup;

    private volatile LonglinkListener mListener;
    private volatile boolean mConnectStatus = false;
    /**
     * Retries left after failed connects; each failure uses one, and setReconnectNum refills it.
     */
    private volatile int mReconnectNum = 0;
    /**
     * Null when no connection exists or is being made; it is set as soon as connect() starts,
     * before the result is known.
     */
    private Channel mChannel;
    /**
     * The pending retry, kept so that ensureConnect and disconnect can cancel it.
     */
    private ScheduledFuture<?> mRetryFuture;

    /**
     * Synchronized on the class so that two clients calling it at once still share one group.
     */
    private static synchronized EventLoopGroup group() {
        if (sGroup == null) {
            sGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("longlink", true));
        }
        return sGroup;
    }

    public void setListener(LonglinkListener listener) {
        mListener = listener;
    }

    /**
     * Number of retries after the first failure; for example, 2 allows up to three connect
     * attempts in total.
     */
    public void setReconnectNum(int reconnectNum) {
        mReconnectNum = reconnectNum;
    }

    public boolean getConnectStatus() {
        return mConnectStatus;
    }

    /**
     * Nothing in this class sets the status to true, so this is the only way to enable
     * sendMsgToServer.
     */
    public void setConnectStatus(boolean connectStatus) {
        mConnectStatus = connectStatus;
    }

    /** Starts connecting unless a connection is open or under way. */
    public synchronized void ensureConnect() {
        // A channel is open from the moment connect() registers it, so this also returns early
        // while a connect is still pending.
        if (mChannel != null && mChannel.isOpen()) {
            return;
        }
        // Replaces any scheduled retry, so a manual call and a retry never connect at the same
        // time.
        cancelRetry();
        String host = SystemConstant.LONGLINK_HOST;
        int port = SystemConstant.LONGLINK_PORT;
        FileLogUtils.i(LOG_TAG, "connect " + host + ":" + port);
        Bootstrap bootstrap = new Bootstrap()
                .group(group())
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MS)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // No decoder is installed, so LinkHandler receives the raw ByteBuf chunks;
                        // the idle handler comes first so its events reach LinkHandler.
                        ch.pipeline().addLast(new IdleStateHandler(READER_IDLE_SECONDS, WRITER_IDLE_SECONDS, 0),
                                new LinkHandler());
                    }
                });
        ChannelFuture future = bootstrap.connect(host, port);
        // Must be assigned before addListener: a retry runs on the event-loop thread, and a future
        // that is already done then calls onConnectDone at once inside this lock, where it
        // compares against mChannel.
        mChannel = future.channel();
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                onConnectDone(f);
            }
        });
    }

    private void onConnectDone(ChannelFuture future) {
        LonglinkListener listener;
        synchronized (this) {
            // A future from a channel that disconnect() cleared or a newer ensureConnect replaced
            // neither retries nor reports.
            if (future.channel() != mChannel) {
                return;
            }
            listener = mListener;
            if (!future.isSuccess()) {
                FileLogUtils.i(LOG_TAG, "connect failed: " + future.cause() + ", reconnectNum = " + mReconnectNum);
                // Clearing the channel lets the scheduled ensureConnect pass its open check.
                mChannel = null;
                // With a count of 1, the first failure schedules a retry and drops the count to 0;
                // a second failure falls through and reports onLinkError.
                if (mReconnectNum > 0) {
                    mReconnectNum--;
                    mRetryFuture = group().schedule(new Runnable() {
                        @Override
                        public void run() {
                            ensureConnect();
                        }
                    }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                    return;
                }
            }
        }
        // The listener is called after the lock is released; success leaves mConnectStatus as it
        // was.
        if (listener == null) {
            return;
        }
        if (future.isSuccess()) {
            listener.onLinkConnected();
        } else {
            listener.onLinkError();
        }
    }

    /** Closes the link and stops retrying; the closed link calls back nothing. */
    public synchronized void disconnect() {
        cancelRetry();
        mConnectStatus = false;
        if (mChannel != null) {
            Channel channel = mChannel;
            // Clearing mChannel before close() makes channelInactive and onConnectDone see a
            // foreign channel and return, which is why disconnect() triggers no callback.
            mChannel = null;
            channel.close();
        }
    }

    private void cancelRetry() {
        if (mRetryFuture != null) {
            // false: a retry that is already running is not interrupted.
            mRetryFuture.cancel(false);
            mRetryFuture = null;
        }
    }

    /** Returns false when the link is not marked connected or not open. */
    public boolean sendMsgToServer(byte[] data) {
        Channel channel;
        synchronized (this) {
            // The channel is read under the lock but checked outside it; isActive requires a
            // finished connection, not just an open one.
            channel = mChannel;
        }
        if (!mConnectStatus || channel == null || !channel.isActive() || data == null) {
            return false;
        }
        // Only queues the write, so true does not mean the data was delivered. wrappedBuffer does
        // not copy, so the caller must leave the array unchanged. A failed write is fired into the
        // pipeline, where exceptionCaught closes the link and channelInactive reports it.
        channel.writeAndFlush(Unpooled.wrappedBuffer(data)).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        return true;
    }

    private synchronized boolean isCurrent(Channel channel) {
        return channel == mChannel;
    }

    private class LinkHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            // This handler is the last in the pipeline and consumes each buffer, so the finally
            // releases it even when there is no listener, the channel is stale or the listener
            // throws; the listener must not keep the buffer after it returns.
            try {
                LonglinkListener listener = mListener;
                if (listener != null && isCurrent(ctx.channel())) {
                    listener.onMessageResponse((ByteBuf) msg);
                }
            } finally {
                ReferenceCountUtil.release(msg);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            LonglinkListener listener = mListener;
            if (evt instanceof IdleStateEvent) {
                if (listener != null && isCurrent(ctx.channel())) {
                    listener.onUserEventTriggered((IdleStateEvent) evt);
                }
            } else {
                // Other event types are passed on unchanged.
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            LonglinkListener listener;
            synchronized (LonglinkClient.this) {
                // Links closed through disconnect() or replaced by a newer connect end here
                // without a callback.
                if (ctx.channel() != mChannel) {
                    return;
                }
                mChannel = null;
                mConnectStatus = false;
                listener = mListener;
            }
            FileLogUtils.i(LOG_TAG, "link closed by peer");
            if (listener != null) {
                listener.onLinkDisconnect();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            FileLogUtils.i(LOG_TAG, "link error: " + cause);
            // Closing leads to channelInactive, which reports onLinkDisconnect if this is still
            // the current channel.
            ctx.close();
        }
    }
}
