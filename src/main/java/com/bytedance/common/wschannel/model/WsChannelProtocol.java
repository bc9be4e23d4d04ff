/*
 * Encodes and decodes the push channel's Frame field by field with protobuf's coded streams.
 * Callers cannot change a Frame: it comes from parseFrom or from Builder.build, which copies the
 * builder's state. Headers are nested ExtendedEntry messages, each written as a length-delimited
 * byte field and parsed by its own loop. Frame.parseFrom and ExtendedEntry.parseFrom therefore
 * follow the same pattern of reading tags until the end of input.
 */
package com.bytedance.common.wschannel.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The frame the push channel carries, in protobuf wire format:
 * <pre>
 * message Frame {
 *   message ExtendedEntry { optional string key = 1; optional string value = 2; }
 *   optional uint64 seqid = 1;
 *   optional uint64 logid = 2;
 *   optional int32 service = 3;
 *   optional int32 method = 4;
 *   repeated ExtendedEntry headers = 5;
 *   optional string payload_encoding = 6;
 *   optional string payload_type = 7;
 *   optional bytes payload = 8;
 * }
 * </pre>
 */
public final class WsChannelProtocol {
    private WsChannelProtocol() {
    }

    public static final class Frame {
        /**
         * Field numbers must match the schema above and the peer; changing one changes the wire
         * format.
         */
        private static final int SEQID = 1;
        private static final int LOGID = 2;
        private static final int SERVICE = 3;
        private static final int METHOD = 4;
        private static final int HEADERS = 5;
        private static final int PAYLOAD_ENCODING = 6;
        private static final int PAYLOAD_TYPE = 7;
        private static final int PAYLOAD = 8;

        private long mSeqid;
        private long mLogid;
        private int mService;
        private int mMethod;
        private List<ExtendedEntry> mHeaders = new ArrayList<>();
        /**
         * Unset strings and an unset payload read as empty rather than null, as protobuf's
         * defaults do.
         */
        private String mPayloadEncoding = "";
        private String mPayloadType = "";
        private ByteString mPayload = ByteString.EMPTY;
        /**
         * Tells a missing payload from an empty one; toByteArray writes field 8 only when this is
         * set.
         */
        private boolean mHasPayload;

        private Frame() {
        }

        public long getSeqid() {
            return mSeqid;
        }

        public long getLogid() {
            return mLogid;
        }

        public int getService() {
            return mService;
        }

        public int getMethod() {
            return mMethod;
        }

        public List<ExtendedEntry> getHeadersList() {
            // Callers get an unmodifiable view, so a Frame's headers change only through the
            // builder.
            return Collections.unmodifiableList(mHeaders);
        }

        public String getPayloadEncoding() {
            return mPayloadEncoding;
        }

        public String getPayloadType() {
            return mPayloadType;
        }

        public boolean hasPayload() {
            return mHasPayload;
        }

        public ByteString getPayload() {
            return mPayload;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Reads tags until readTag returns 0 at the end of input. A repeated scalar field
         * overwrites the earlier value, headers append, and unknown fields are skipped, so input
         * with extra fields still parses.
         */
        public static Frame parseFrom(byte[] data) throws InvalidProtocolBufferException {
            Frame frame = new Frame();
            CodedInputStream input = CodedInputStream.newInstance(data);
            try {
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        break;
                    }
                    switch (WireFormat.getTagFieldNumber(tag)) {
                        case SEQID:
                            // A uint64 goes into a signed long, so values above Long.MAX_VALUE
                            // read as negative.
                            frame.mSeqid = input.readUInt64();
                            break;
                        case LOGID:
                            frame.mLogid = input.readUInt64();
                            break;
                        case SERVICE:
                            frame.mService = input.readInt32();
                            break;
                        case METHOD:
                            frame.mMethod = input.readInt32();
                            break;
                        case HEADERS:
                            // Each header is a length-delimited nested message, read as bytes and
                            // parsed separately; its IOException is wrapped by the catch below.
                            frame.mHeaders.add(ExtendedEntry.parseFrom(input.readByteArray()));
                            break;
                        case PAYLOAD_ENCODING:
                            frame.mPayloadEncoding = input.readString();
                            break;
                        case PAYLOAD_TYPE:
                            frame.mPayloadType = input.readString();
                            break;
                        case PAYLOAD:
                            frame.mPayload = input.readBytes();
                            frame.mHasPayload = true;
                            break;
                        default:
                            // skipField returns false for an end-group tag; parsing then stops and
                            // returns what has been read so far.
                            if (!input.skipField(tag)) {
                                return frame;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            return frame;
        }

        /**
         * Zero and empty scalars are written too, so the output is longer than a minimal encoding,
         * but parseFrom reads the same values back.
         */
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream output = CodedOutputStream.newInstance(bytes);
                output.writeUInt64(SEQID, mSeqid);
                output.writeUInt64(LOGID, mLogid);
                output.writeInt32(SERVICE, mService);
                output.writeInt32(METHOD, mMethod);
                for (ExtendedEntry header : mHeaders) {
                    output.writeByteArray(HEADERS, header.toByteArray());
                }
                output.writeString(PAYLOAD_ENCODING, mPayloadEncoding);
                output.writeString(PAYLOAD_TYPE, mPayloadType);
                if (mHasPayload) {
                    output.writeBytes(PAYLOAD, mPayload);
                }
                // CodedOutputStream buffers its output, so without flush the tail would be missing
                // from the byte array.
                output.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // ByteArrayOutputStream does not fail on writes, so the IOException becomes
                // unchecked and toByteArray declares nothing.
                throw new RuntimeException("writing to a byte array failed", e);
            }
        }

        public static final class Builder {
            /**
             * Collects values in a private Frame; build copies them out so the builder can be
             * reused.
             */
            private final Frame mFrame = new Frame();

            private Builder() {
            }

            public Builder setSeqid(long seqid) {
                mFrame.mSeqid = seqid;
                return this;
            }

            public Builder setLogid(long logid) {
                mFrame.mLogid = logid;
                return this;
            }

            public Builder setService(int service) {
                mFrame.mService = service;
                return this;
            }

            public Builder setMethod(int method) {
                mFrame.mMethod = method;
                return this;
            }

            public Builder addHeaders(ExtendedEntry header) {
                // Nulls are refused on entry so that toByteArray never meets one.
                if (header == null) {
                    throw new NullPointerException();
                }
                mFrame.mHeaders.add(header);
                return this;
            }

            public Builder setPayloadEncoding(String payloadEncoding) {
                if (payloadEncoding == null) {
                    throw new NullPointerException();
                }
                mFrame.mPayloadEncoding = payloadEncoding;
                return this;
            }

            public Builder setPayloadType(String payloadType) {
                if (payloadType == null) {
                    throw new NullPointerException();
                }
                mFrame.mPayloadType = payloadType;
                return this;
            }

            public Builder setPayload(ByteString payload) {
                if (payload == null) {
                    throw new NullPointerException();
                }
                mFrame.mPayload = payload;
                // Even ByteString.EMPTY marks the payload as present, so field 8 is written with
                // length 0.
                mFrame.mHasPayload = true;
                return this;
            }

            public Frame build() {
                Frame frame = new Frame();
                frame.mSeqid = mFrame.mSeqid;
                frame.mLogid = mFrame.mLogid;
                frame.mService = mFrame.mService;
                frame.mMethod = mFrame.mMethod;
                // The headers list is copied so that headers added after build do not reach the
                // built frame; the ByteString is shared because ByteString is immutable.
                frame.mHeaders = new ArrayList<>(mFrame.mHeaders);
                frame.mPayloadEncoding = mFrame.mPayloadEncoding;
                frame.mPayloadType = mFrame.mPayloadType;
                frame.mPayload = mFrame.mPayload;
                frame.mHasPayload = mFrame.mHasPayload;
                return frame;
            }
        }

        /**
         * A key/value pair carried in Frame headers; both parts default to "".
         */
        public static final class ExtendedEntry {
            private static final int KEY = 1;
            private static final int VALUE = 2;

            private String mKey = "";
            private String mValue = "";

            private ExtendedEntry() {
            }

            public String getKey() {
                return mKey;
            }

            public String getValue() {
                return mValue;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            /**
             * Uses the same tag loop as Frame.parseFrom; an IOException goes up to that method to
             * be wrapped.
             */
            static ExtendedEntry parseFrom(byte[] data) throws IOException {
                ExtendedEntry entry = new ExtendedEntry();
                CodedInputStream input = CodedInputStream.newInstance(data);
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        break;
                    }
                    switch (WireFormat.getTagFieldNumber(tag)) {
                        case KEY:
                            entry.mKey = input.readString();
                            break;
                        case VALUE:
                            entry.mValue = input.readString();
                            break;
                        default:
                            if (!input.skipField(tag)) {
                                return entry;
                            }
                    }
                }
                return entry;
            }

            /**
             * Both fields are written even when empty, and parseFrom reads them back as "".
             */
            byte[] toByteArray() throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream output = CodedOutputStream.newInstance(bytes);
                output.writeString(KEY, mKey);
                output.writeString(VALUE, mValue);
                output.flush();
                return bytes.toByteArray();
            }

            public static final class Builder {
                private String mKey = "";
                private String mValue = "";

                private Builder() {
                }

                public Builder setKey(String key) {
                    // Null is refused so that an entry never holds null.
                    if (key == null) {
                        throw new NullPointerException();
                    }
                    mKey = key;
                    return this;
                }

                public Builder setValue(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    mValue = value;
                    return this;
                }

                /**
                 * Copies the values, so the builder can go on changing without affecting entries
                 * already built.
                 */
                public ExtendedEntry build() {
                    ExtendedEntry entry = new ExtendedEntry();
                    entry.mKey = mKey;
                    entry.mValue = mValue;
                    return entry;
                }
            }
        }
    }
}
