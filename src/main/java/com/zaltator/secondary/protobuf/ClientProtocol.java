/*
 * Encodes and decodes each message over the protobuf-nano runtime. clear() sets each field to its
 * default (0, false, "", empty bytes, 0F), and writeTo leaves out any field still at that default.
 * computeSerializedSize skips exactly the same fields, so the size always matches the bytes
 * written. Each mergeFrom loops over tags, where a tag is (field number << 3) | wire type. It
 * stores the fields it knows, skips the rest, and stops at tag 0, the end of input. To read a
 * frame, Content.parseFrom runs first, and then the parseFrom of the message matching head.command
 * runs on body.
 */
package com.zaltator.secondary.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Messages of the long-link protocol, written by hand in the protobuf-nano style.
 * A frame body is a Content: a Head (command, user, error code) and the encoded request or
 * response message of that command as bytes. Tags are numbered in the order of the fields below.
 */
public final class ClientProtocol {

    /**
     * Only a holder for the nested message classes, never instantiated.
     */
    private ClientProtocol() {
    }

    /**
     * Routing header of every frame. A reader cannot tell a field sent as 0 or "" from a field
     * left out, since both parse to the default.
     */
    public static final class Head extends MessageNano {
        public int command;
        public String userId;
        public int errorCode;

        public Head() {
            // Each constructor calls clear(), so a new message starts at the defaults with no
            // cached size.
            clear();
        }

        public Head clear() {
            command = 0;
            userId = "";
            errorCode = 0;
            // -1 marks the cached size as not yet computed, and MessageNano recomputes it on
            // demand.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A command of 0 is never written, and a reader defaults to 0, so it still reads back
            // as 0.
            if (command != 0) {
                output.writeInt32(1, command);
            }
            // A null or empty userId writes nothing. See writeString.
            writeString(output, 2, userId);
            if (errorCode != 0) {
                output.writeInt32(3, errorCode);
            }
        }

        @Override
        protected int computeSerializedSize() {
            // Must count exactly the fields writeTo emits. Content writes Head's length prefix
            // from this size, so any mismatch shifts every later byte of the frame.
            int size = stringSize(2, userId);
            if (command != 0) {
                // computeInt32Size counts 10 bytes for a negative value, because writeInt32
                // sign-extends negatives to a 64-bit varint.
                size += CodedOutputByteBufferNano.computeInt32Size(1, command);
            }
            if (errorCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, errorCode);
            }
            return size;
        }

        @Override
        public Head mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Known tags here are 8 (field 1, varint), 18 (field 2, length-delimited) and 24
                // (field 3, varint).
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 once the buffer is used up, which ends a normal parse.
                    case 0:
                        return this;
                    case 8:
                        command = input.readInt32();
                        break;
                    case 18:
                        userId = input.readString();
                        break;
                    case 24:
                        errorCode = input.readInt32();
                        break;
                    default:
                        // parseUnknownField skips a field this class does not know, so newer
                        // senders can add fields. It returns false on an end-group tag, which
                        // stops parsing early. Skipped fields are dropped, not kept.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * Malformed or truncated bytes raise InvalidProtocolBufferNanoException instead of
         * returning a partial Head.
         */
        public static Head parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Head(), data);
        }
    }

    /**
     * Outer frame: field 1 is the Head as an embedded message, and field 2 is the inner message's
     * raw bytes.
     */
    public static final class Content extends MessageNano {
        public Head head;
        public byte[] body;

        public Content() {
            clear();
        }

        public Content clear() {
            // A Content with no head writes no field 1, and parsing one leaves head null. Readers
            // must check for null before using head.command.
            head = null;
            // The shared empty array replaces null, so body.length can always be read.
            body = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (head != null) {
                output.writeMessage(1, head);
            }
            // An empty body is left out, and the parsed body is then the empty array again.
            if (body.length != 0) {
                output.writeBytes(2, body);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (head != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, head);
            }
            // Mirrors writeTo. Computing Head's message size here also refreshes Head's cached
            // size.
            if (body.length != 0) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, body);
            }
            return size;
        }

        @Override
        public Content mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Tag 10 is field 1, length-delimited. An existing head is reused, so a
                        // repeated field 1 merges into it and later values overwrite earlier ones.
                        if (head == null) {
                            head = new Head();
                        }
                        input.readMessage(head);
                        break;
                    case 18:
                        // Tag 18 is field 2. A later occurrence replaces the body instead of
                        // appending to it.
                        body = input.readBytes();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * Parses only the outer frame. body is still raw bytes for the command's own class.
         */
        public static Content parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Content(), data);
        }
    }

    /** Command 1. */
    public static final class Login extends MessageNano {
        /**
         * Every field is a string, so each is written only when non-empty. Tags 10, 18, 26 and 34
         * are fields 1 to 4, all length-delimited.
         */
        public String clientType;
        public String version;
        public String networkMac;
        public String userId;

        public Login() {
            clear();
        }

        public Login clear() {
            clientType = "";
            version = "";
            networkMac = "";
            userId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, clientType);
            writeString(output, 2, version);
            writeString(output, 3, networkMac);
            // Written in field-number order, although a reader accepts the fields in any order.
            writeString(output, 4, userId);
        }

        @Override
        protected int computeSerializedSize() {
            // Null or empty strings add 0 here and write nothing in writeTo.
            return stringSize(1, clientType) + stringSize(2, version) + stringSize(3, networkMac)
                    + stringSize(4, userId);
        }

        @Override
        public Login mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        clientType = input.readString();
                        break;
                    case 18:
                        version = input.readString();
                        break;
                    case 26:
                        networkMac = input.readString();
                        break;
                    case 34:
                        userId = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static Login parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Login(), data);
        }
    }

    /** Answer to command 1. */
    public static final class LoginResponse extends MessageNano {
        /**
         * Both fields are numeric and default to 0. A successful login with sessionId 0 looks the
         * same on the wire as a reply without one.
         */
        public int errorCode;
        public long sessionId;

        public LoginResponse() {
            clear();
        }

        public LoginResponse clear() {
            errorCode = 0;
            sessionId = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errorCode != 0) {
                output.writeInt32(1, errorCode);
            }
            if (sessionId != 0L) {
                // sessionId is a 64-bit varint, so the full long range survives the round trip.
                output.writeInt64(2, sessionId);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (errorCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, errorCode);
            }
            if (sessionId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, sessionId);
            }
            return size;
        }

        @Override
        public LoginResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        errorCode = input.readInt32();
                        break;
                    case 16:
                        // Tag 16 is field 2 as a varint, read back into the long.
                        sessionId = input.readInt64();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static LoginResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LoginResponse(), data);
        }
    }

    /** Command 2; its answer carries no body that the client reads. */
    public static final class Logout extends MessageNano {
        /**
         * Sole field, at tag 1.
         */
        public String userId;

        public Logout() {
            clear();
        }

        public Logout clear() {
            userId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, userId);
        }

        @Override
        protected int computeSerializedSize() {
            return stringSize(1, userId);
        }

        @Override
        public Logout mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Delegates to readUserId and passes the current userId as the fallback. After clear
            // that is "", so a body without field 1 keeps "".
            userId = readUserId(input, userId);
            return this;
        }

        public static Logout parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Logout(), data);
        }
    }

    /** Command 3, the heartbeat. */
    public static final class Ping extends MessageNano {
        /**
         * The heartbeat carries only the user id, encoded the same way as Logout.
         */
        public String userId;

        public Ping() {
            clear();
        }

        public Ping clear() {
            userId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, userId);
        }

        @Override
        protected int computeSerializedSize() {
            return stringSize(1, userId);
        }

        @Override
        public Ping mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Same tag loop as Logout. Any field other than 1 is skipped.
            userId = readUserId(input, userId);
            return this;
        }

        public static Ping parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Ping(), data);
        }
    }

    /** Answer to command 3. */
    public static final class PingResponse extends MessageNano {
        /**
         * Only the error code is sent. A value of 0 yields a zero-length body, because nothing is
         * written.
         */
        public int errorCode;

        public PingResponse() {
            clear();
        }

        public PingResponse clear() {
            errorCode = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errorCode != 0) {
                output.writeInt32(1, errorCode);
            }
        }

        @Override
        protected int computeSerializedSize() {
            // One expression, but it follows the same default-skip rule as writeTo.
            return errorCode != 0 ? CodedOutputByteBufferNano.computeInt32Size(1, errorCode) : 0;
        }

        @Override
        public PingResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        errorCode = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static PingResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PingResponse(), data);
        }
    }

    /** Command 5: asks for a stream id to score the text of one question. */
    public static final class AudioStreamScore extends MessageNano {
        /**
         * Eight string fields, numbered 1 to 8 in declaration order. A field left as "" is not
         * sent at all.
         */
        public String streamId;
        public String type;
        public String text;
        public String region;
        public String setId;
        public String entityId;
        public String system;
        public String accountId;

        public AudioStreamScore() {
            clear();
        }

        public AudioStreamScore clear() {
            streamId = "";
            type = "";
            text = "";
            region = "";
            setId = "";
            entityId = "";
            system = "";
            accountId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, streamId);
            writeString(output, 2, type);
            writeString(output, 3, text);
            writeString(output, 4, region);
            writeString(output, 5, setId);
            writeString(output, 6, entityId);
            writeString(output, 7, system);
            writeString(output, 8, accountId);
        }

        @Override
        protected int computeSerializedSize() {
            // Each term is 0 for an empty string, so a cleared message has size 0.
            return stringSize(1, streamId) + stringSize(2, type) + stringSize(3, text)
                    + stringSize(4, region) + stringSize(5, setId) + stringSize(6, entityId)
                    + stringSize(7, system) + stringSize(8, accountId);
        }

        @Override
        public AudioStreamScore mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 10 through 66 step by 8 because each string field adds one to the field
                    // number and keeps wire type 2. For example, field 8 gives (8 << 3) | 2 = 66.
                    case 10:
                        streamId = input.readString();
                        break;
                    case 18:
                        type = input.readString();
                        break;
                    case 26:
                        text = input.readString();
                        break;
                    case 34:
                        region = input.readString();
                        break;
                    case 42:
                        setId = input.readString();
                        break;
                    case 50:
                        entityId = input.readString();
                        break;
                    case 58:
                        system = input.readString();
                        break;
                    case 66:
                        accountId = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static AudioStreamScore parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AudioStreamScore(), data);
        }
    }

    /** Answer to command 5. */
    public static final class AudioStreamScoreResponse extends MessageNano {
        /**
         * Carries the stream id that later AudioStream parts must send in their streamId.
         */
        public int errorCode;
        public String streamId;

        public AudioStreamScoreResponse() {
            clear();
        }

        public AudioStreamScoreResponse clear() {
            errorCode = 0;
            streamId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errorCode != 0) {
                output.writeInt32(1, errorCode);
            }
            // Written after errorCode, matching field order 1 and 2.
            writeString(output, 2, streamId);
        }

        @Override
        protected int computeSerializedSize() {
            int size = stringSize(2, streamId);
            if (errorCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, errorCode);
            }
            return size;
        }

        @Override
        public AudioStreamScoreResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        errorCode = input.readInt32();
                        break;
                    case 18:
                        streamId = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static AudioStreamScoreResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AudioStreamScoreResponse(), data);
        }
    }

    /** Command 6: one part of a stream's audio; the part marked end closes the stream. */
    public static final class AudioStream extends MessageNano {
        public String streamId;
        /**
         * A sequenceId of 0 is not written, so a part numbered 0 parses back as 0 by default.
         */
        public int sequenceId;
        public boolean end;
        public byte[] streamPart;

        public AudioStream() {
            clear();
        }

        public AudioStream clear() {
            streamId = "";
            sequenceId = 0;
            end = false;
            streamPart = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, streamId);
            if (sequenceId != 0) {
                output.writeInt32(2, sequenceId);
            }
            // end is written only when true, so every part but the closing one leaves out field 3.
            if (end) {
                output.writeBool(3, end);
            }
            // An empty streamPart is left out. A closing part with no audio then carries only
            // streamId, its sequenceId and end.
            if (streamPart.length != 0) {
                output.writeBytes(4, streamPart);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = stringSize(1, streamId);
            if (sequenceId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, sequenceId);
            }
            if (end) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, end);
            }
            if (streamPart.length != 0) {
                size += CodedOutputByteBufferNano.computeBytesSize(4, streamPart);
            }
            return size;
        }

        @Override
        public AudioStream mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        streamId = input.readString();
                        break;
                    case 16:
                        sequenceId = input.readInt32();
                        break;
                    // Tag 24 is field 3 as a varint holding the boolean.
                    case 24:
                        end = input.readBool();
                        break;
                    // Tag 34 is field 4, length-delimited, and a fresh array replaces any earlier
                    // part.
                    case 34:
                        streamPart = input.readBytes();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static AudioStream parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AudioStream(), data);
        }
    }

    /** Answer to command 6; the answer to the end part carries the score and its result. */
    public static final class AudioStreamResponse extends MessageNano {
        /**
         * Nine fields. Strings, numbers and the flag are each left out at their default, so a
         * reply with only errorCode set holds just field 1.
         */
        public int errorCode;
        public String streamId;
        public int sequenceId;
        public boolean end;
        public float score;
        public String xml;
        public String xmlUrl;
        public String wavUrl;
        public int extraCode;

        public AudioStreamResponse() {
            clear();
        }

        public AudioStreamResponse clear() {
            errorCode = 0;
            streamId = "";
            sequenceId = 0;
            end = false;
            score = 0F;
            xml = "";
            xmlUrl = "";
            wavUrl = "";
            extraCode = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errorCode != 0) {
                output.writeInt32(1, errorCode);
            }
            writeString(output, 2, streamId);
            if (sequenceId != 0) {
                output.writeInt32(3, sequenceId);
            }
            if (end) {
                output.writeBool(4, end);
            }
            // Compares raw bits instead of using ==. -0.0F differs from 0.0F in its sign bit, so
            // it is still written, and only a true +0.0F is skipped.
            if (Float.floatToIntBits(score) != Float.floatToIntBits(0F)) {
                output.writeFloat(5, score);
            }
            writeString(output, 6, xml);
            writeString(output, 7, xmlUrl);
            writeString(output, 8, wavUrl);
            if (extraCode != 0) {
                output.writeInt32(9, extraCode);
            }
        }

        @Override
        protected int computeSerializedSize() {
            // The four string fields are summed up front and the numeric ones are added below.
            // Together they cover the same set writeTo emits.
            int size = stringSize(2, streamId) + stringSize(6, xml) + stringSize(7, xmlUrl)
                    + stringSize(8, wavUrl);
            if (errorCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, errorCode);
            }
            if (sequenceId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, sequenceId);
            }
            if (end) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, end);
            }
            // Uses the same bit test as writeTo, so the size stays in step with the bytes written.
            if (Float.floatToIntBits(score) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(5, score);
            }
            if (extraCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, extraCode);
            }
            return size;
        }

        @Override
        public AudioStreamResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        errorCode = input.readInt32();
                        break;
                    case 18:
                        streamId = input.readString();
                        break;
                    case 24:
                        sequenceId = input.readInt32();
                        break;
                    case 32:
                        end = input.readBool();
                        break;
                    // Tag 45 is (5 << 3) | 5: field 5 with wire type 5, a fixed 32-bit value,
                    // which is how floats are sent.
                    case 45:
                        score = input.readFloat();
                        break;
                    case 50:
                        xml = input.readString();
                        break;
                    case 58:
                        xmlUrl = input.readString();
                        break;
                    case 66:
                        wavUrl = input.readString();
                        break;
                    // Tag 72 is (9 << 3) | 0: field 9 as a varint.
                    case 72:
                        extraCode = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static AudioStreamResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AudioStreamResponse(), data);
        }
    }

    /**
     * Treats null like "" and writes nothing, so output.writeString never receives null.
     */
    private static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
        if (value != null && value.length() != 0) {
            output.writeString(field, value);
        }
    }

    /**
     * Must agree with writeString, so that a skipped string also adds 0 to the size.
     */
    private static int stringSize(int field, String value) {
        return value != null && value.length() != 0 ? CodedOutputByteBufferNano.computeStringSize(field, value) : 0;
    }

    /** Reads a message whose only field is the string userId at tag 1. */
    private static String readUserId(CodedInputByteBufferNano input, String userId) throws IOException {
        // Same tag loop as each mergeFrom, specialised to one field. The userId argument is what
        // comes back if field 1 never appears. For example, the bytes 10, 3, 'a', 'b', 'c' return
        // "abc".
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return userId;
            } else if (tag == 10) {
                // Tag 10 is field 1, length-delimited. A repeated field 1 overwrites the earlier
                // value, so the last one wins.
                userId = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                // An end-group tag stops the read and returns whatever userId has been read so
                // far.
                return userId;
            }
        }
    }
}
