package com.zaltator.secondary.request.longlink;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;
import com.zaltator.secondary.listener.AudioScoreListener;
import com.zaltator.secondary.model.audiostream.AudioStreamRespPack;
import com.zaltator.secondary.model.audiostream.AudioStreamScoreRespPack;
import com.zaltator.secondary.protobuf.ClientProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.buffer.Unpooled;

/**
 * The long link's replies as the network hands them on: a frame split over reads, or sharing one
 * with the next, is read once and whole.
 */
@RunWith(RobolectricTestRunner.class)
public class LonglinkServiceTest {
    /**
     * The listener fills this in the order the replies are handed on. The asserts compare the
     * whole list, so a reply that is missing, extra or repeated fails them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * One frame is a 4-byte length, an int (1 here) and then the Content bytes. The length counts
     * itself and that int, so a 20-byte Content gives a 28-byte frame that starts with 28.
     */
    private static byte[] frame(int command, int error, MessageNano body) {
        ClientProtocol.Content content = new ClientProtocol.Content();
        content.head = new ClientProtocol.Head();
        content.head.command = command;
        content.head.errorCode = error;
        content.body = MessageNano.toByteArray(body);
        byte[] bytes = MessageNano.toByteArray(content);
        return ByteBuffer.allocate(8 + bytes.length).putInt(8 + bytes.length).putInt(1).put(bytes).array();
    }

    private static void arrive(LonglinkService service, byte[] bytes, int from, int to) {
        service.onMessageResponse(Unpooled.wrappedBuffer(Arrays.copyOfRange(bytes, from, to)));
    }

    @Test
    public void splitAndJoinedFramesAreReadOnceEach() {
        // A service of its own, linked to nothing: no reply of a real link (a ping's, say) comes
        // between the pieces fed to it.
        LonglinkService service = new LonglinkService();
        // This sets the listener by field name, so renaming the field in LonglinkService breaks
        // this test only when it runs.
        ReflectionHelpers.setField(service, "mAudioScoreListener", new AudioScoreListener() {
            @Override
            public void onAudioStreamStarted(AudioStreamScoreRespPack pack) {
                heard.add("started " + pack.streamId + " " + pack.errCode);
            }

            @Override
            public void onAudioStreamAppended(AudioStreamRespPack pack) {
                heard.add("appended " + pack.seqId + " " + pack.errCode);
            }

            @Override
            public void onAudioStreamEvaluated(AudioStreamRespPack pack) {
                heard.add("scored " + pack.score);
            }

            @Override
            public void onAudioStreamError() {
                heard.add("error");
            }
        });

        ClientProtocol.AudioStreamScoreResponse started = new ClientProtocol.AudioStreamScoreResponse();
        started.streamId = "s1";
        ClientProtocol.AudioStreamResponse part = new ClientProtocol.AudioStreamResponse();
        part.streamId = "s1";
        part.sequenceId = 3;
        ClientProtocol.AudioStreamResponse end = new ClientProtocol.AudioStreamResponse();
        end.streamId = "s1";
        end.end = true;
        end.score = 4.5f;
        byte[] first = frame(10005, 0, started);
        byte[] second = frame(10006, 0, part);
        byte[] third = frame(10006, 0, end);
        // This frame has the second frame's body with error 500. It is still heard as appended,
        // carrying the error and sequence id 0.
        byte[] failed = frame(10006, 500, part);
        ByteBuffer stream = ByteBuffer.allocate(first.length + second.length + third.length + failed.length);
        byte[] all = stream.put(first).put(second).put(third).put(failed).array();

        // The length of the first frame split, then the first frame with a piece of the second.
        arrive(service, all, 0, 2);
        assertEquals(List.of(), heard);
        // This cuts five bytes into the second frame: its whole length and one byte of the int
        // after it. That is too little to read the frame, so only the first is heard.
        arrive(service, all, 2, first.length + 5);
        assertEquals(List.of("started s1 0"), heard);
        // The rest of the second frame together with the last two.
        arrive(service, all, first.length + 5, all.length);
        // The end frame is heard twice, first as appended and then as scored.
        assertEquals(List.of("started s1 0", "appended 3 0", "appended 0 0", "scored 4.5", "appended 0 500"), heard);
    }
}
