// Stand-in for the app's server (stubs/server): the long link, a netty server on the
// longlink_port of the app's host setting. It speaks the frames of the app's LonglinkService,
// [int32 length, header included][int32 version 1][ClientProtocol.Content], logs in the account of
// a token, answers pings and scores a stream of audio parts with AudioScore's plain rule.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;
import com.zaltator.secondary.protobuf.ClientProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Commands: 1 login (the token in networkMac must be the user's), 2 logout, 3 ping, 5 start a
 * stream (the reply gives its id), 6 a part of a stream; each is answered by its command plus
 * 10000. Parts are kept by sequence id; the end part scores the PCM received and answers with the
 * score (out of AudioScore.FULL_SCORE, whatever engine the stream's region names), the result XML
 * and the addresses of the XML and of the audio, both kept among the server's uploads.
 */
final class LonglinkServer {
    private static final int VERSION = 1;
    private static final int NOT_LOGGED_IN = 401;
    private static final int NO_STREAM = 404;

    private final StandInServer server;
    private final EventLoopGroup boss = new NioEventLoopGroup(1, new DefaultThreadFactory("stand-in-longlink", true));
    private final EventLoopGroup workers = new NioEventLoopGroup(1, new DefaultThreadFactory("stand-in-longlink", true));
    private final Channel channel;
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();
    private final AtomicLong sessions = new AtomicLong();

    private static final class Stream {
        String text;
        String category;
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    LonglinkServer(StandInServer server, String host, int port) {
        this.server = server;
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The length counts the whole frame; the 8 header bytes are taken off.
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 24, 0, 4, -4, 8), new Link());
                    }
                });
        channel = bootstrap.bind(host, port).syncUninterruptibly().channel();
    }

    /** Closes the socket and every link on it. */
    void stop() {
        channel.close().syncUninterruptibly();
        workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private final class Link extends SimpleChannelInboundHandler<ByteBuf> {
        private String phone;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
            ClientProtocol.Content content = ClientProtocol.Content.parseFrom(ByteBufUtil.getBytes(frame));
            if (content.head == null) {
                return;
            }
            int command = content.head.command;
            int headError = 0;
            MessageNano reply;
            switch (command) {
                case 1:
                    reply = login(ClientProtocol.Login.parseFrom(content.body));
                    break;
                case 2:
                    phone = null;
                    reply = new ClientProtocol.PingResponse();
                    break;
                case 3:
                    reply = new ClientProtocol.PingResponse();
                    break;
                case 5:
                case 6:
                    if (phone == null) {
                        headError = NOT_LOGGED_IN;
                        reply = new ClientProtocol.PingResponse();
                    } else if (command == 5) {
                        reply = start(ClientProtocol.AudioStreamScore.parseFrom(content.body));
                    } else {
                        reply = part(ClientProtocol.AudioStream.parseFrom(content.body));
                    }
                    break;
                default:
                    return;
            }
            ctx.writeAndFlush(frame(command + 10000, headError, reply));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        private ClientProtocol.LoginResponse login(ClientProtocol.Login login) {
            ClientProtocol.LoginResponse reply = new ClientProtocol.LoginResponse();
            String tokenPhone = login.networkMac == null ? null : server.state().tokens.get(login.networkMac);
            if (tokenPhone != null && tokenPhone.equals(login.userId)) {
                phone = tokenPhone;
                reply.sessionId = sessions.incrementAndGet();
            } else {
                reply.errorCode = Integer.parseInt(ServerState.CODE_BAD_TOKEN);
            }
            return reply;
        }
    }

    private ClientProtocol.AudioStreamScoreResponse start(ClientProtocol.AudioStreamScore request) {
        Stream stream = new Stream();
        stream.text = MistakeRoutes.questionText(request.setId, request.entityId, request.text);
        stream.category = request.type;
        ClientProtocol.AudioStreamScoreResponse reply = new ClientProtocol.AudioStreamScoreResponse();
        reply.streamId = UUID.randomUUID().toString();
        streams.put(reply.streamId, stream);
        return reply;
    }

    private ClientProtocol.AudioStreamResponse part(ClientProtocol.AudioStream request) throws IOException {
        ClientProtocol.AudioStreamResponse reply = new ClientProtocol.AudioStreamResponse();
        reply.streamId = request.streamId;
        reply.sequenceId = request.sequenceId;
        Stream stream = request.streamId == null ? null : streams.get(request.streamId);
        if (stream == null) {
            reply.errorCode = NO_STREAM;
            return reply;
        }
        if (!request.end) {
            stream.parts.put(request.sequenceId, request.streamPart);
            return reply;
        }
        streams.remove(request.streamId);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (byte[] part : stream.parts.values()) {
            pcm.write(part);
        }
        short[] samples;
        try {
            samples = AudioScore.samples(pcm.toByteArray());
        } catch (AudioScore.UnreadableAudio e) {
            samples = new short[0];
        }
        AudioScore score = new AudioScore(samples, stream.text);
        reply.end = true;
        reply.score = (float) score.total;
        reply.xml = score.xml(stream.category);
        reply.xmlUrl = upload(reply.xml.getBytes(StandardCharsets.UTF_8));
        reply.wavUrl = upload(AudioScore.wav(samples));
        return reply;
    }

    /** Keeps a file through the stand-in's own upload path; its address. */
    private String upload(byte[] bytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url("upload")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.get("cdn").getAsString();
        } finally {
            connection.disconnect();
        }
    }

    private static ByteBuf frame(int command, int error, MessageNano body) {
        ClientProtocol.Content content = new ClientProtocol.Content();
        content.head = new ClientProtocol.Head();
        content.head.command = command;
        content.head.errorCode = error;
        content.body = MessageNano.toByteArray(body);
        byte[] bytes = MessageNano.toByteArray(content);
        ByteBuf frame = Unpooled.buffer(8 + bytes.length);
        frame.writeInt(8 + bytes.length);
        frame.writeInt(VERSION);
        frame.writeBytes(bytes);
        return frame;
    }
}
