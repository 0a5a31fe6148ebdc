/*
 * Builds and reads RestOn frames. fill() serializes a PacketBody, wraps it in an 8-byte head and
 * appends a trailing CRC byte. check() validates a received frame's head, length and closing CRC,
 * and parse() decodes the head and then the body. PacketBody reads its msg type, and newContent()
 * uses the head type to pick a BasePacket subclass. That subclass's parseBuffer and fillBuffer
 * then read or write its fields in a fixed order on the same big-endian buffer, and nested parts
 * such as StructureDesc, DeviceStatus, Version and HistoryQuery are embedded by calling their own
 * methods. Two static counters supply head and body sequence numbers shared by every caller in the
 * process.
 */
package com.renledex.restonsdk.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One RestOn frame, big-endian:
 * head  12 EF type senquence 00 length(2) crc8(head bytes 0..6)
 * body  msgType(1) packetSequence(2) content
 * crc8  of every byte before it
 * length counts the whole frame. Head type: 1 notice, 2 request, 3 reply.
 */
public class DataPacket {
    /**
     * Head type values that fill() writes and newContent() switches on; each one selects a
     * separate table of msg type codes.
     */
    public static final byte TYPE_POST = 1;
    public static final byte TYPE_REQUEST = 2;
    public static final byte TYPE_RESPONSE = 3;

    /**
     * Shared by all instances and threads and touched only through the synchronized getters below,
     * so concurrent callers cannot read the same value before it advances.
     */
    private static byte headSequence = 0;
    private static short packetSequence = 0;

    /**
     * Created by the constructor and rewritten by fill() or parse().
     */
    public PacketHead head;
    /**
     * Must be set before fill(), which calls its fillBuffer; parse() replaces it with a freshly
     * decoded body.
     */
    public PacketBody msg;
    /**
     * Holds the last frame built by fill() or decoded by parse().
     */
    public ByteBuffer buffer;

    public DataPacket() {
        head = new PacketHead();
    }

    /**
     * Post-increment returns the current value and then advances, so the first call yields 0; as a
     * byte it wraps from 127 to -128.
     */
    public static synchronized byte getHeadSequence() {
        return headSequence++;
    }

    /**
     * Same scheme for the body sequence, wrapping from 32767 to -32768. fill() does not call this,
     * so the caller stores the result in PacketBody.sequence when building the body.
     */
    public static synchronized short getPacketSequence() {
        return packetSequence++;
    }

    /**
     * Writes head and msg into buffer; the frame runs from 0 to buffer.limit().
     */
    public boolean fill(byte packetType, byte headSequence) {
        // The body is written first into a scratch buffer because the head must carry the total
        // length, which is known only after the body is serialized; a body longer than 0xffff
        // bytes throws BufferOverflowException here.
        ByteBuffer body = ByteBuffer.allocate(0xffff).order(ByteOrder.BIG_ENDIAN);
        msg.fillBuffer(body);
        // Type and sequence come from the arguments and overwrite anything already in head.
        head.type = packetType;
        head.senquence = headSequence;
        // Example: a logout request body is msgType(1) + sequence(2) + time(4) = 7 bytes, so
        // length = 8 + 7 + 1 = 16 and the frame buffer below is allocated at exactly 16 bytes.
        head.length = PacketHead.SIZE + body.position() + 1;
        buffer = ByteBuffer.allocate(head.length).order(ByteOrder.BIG_ENDIAN);
        // The head goes at position 0, which PacketHead.fillBuffer relies on because its CRC count
        // is measured from array index 0.
        head.fillBuffer(buffer);
        buffer.put(body.array(), 0, body.position());
        // At this point position() is head plus body, 15 in the logout example, so the CRC is
        // taken over every byte already written and fills the one remaining slot.
        buffer.put(CRC.CRC8((byte) 0, buffer.array(), buffer.position()));
        // flip sets the limit to the frame length and the position to 0, so the frame can be sent
        // as is or passed to check().
        buffer.flip();
        return true;
    }

    /**
     * True when the frame at position 0 has a valid head, a length equal to its limit and a
     * matching closing CRC. Leaves the position where it was.
     */
    public static boolean check(ByteBuffer buffer) {
        // The limit is taken as the frame size. The frame must start at array index 0 of an
        // array-backed buffer, because the head read uses absolute indices and CRC8 reads the
        // backing array.
        int len = buffer.limit();
        // A frame needs the 8-byte head plus at least the trailing CRC byte, so a limit of 8 or
        // less is rejected before any bytes are read.
        if (len <= PacketHead.SIZE) {
            return false;
        }
        byte[] h = new byte[PacketHead.SIZE];
        for (int i = 0; i < h.length; i++) {
            // Absolute get, so the buffer's position is not moved.
            h[i] = buffer.get(i);
        }
        PacketHead ph = new PacketHead();
        // Short-circuit order: sync bytes and head CRC first, then the declared length must equal
        // the limit (16 for the logout example), and last the CRC of bytes 0..len-2 must equal the
        // final byte.
        return ph.parse(h) && ph.length == len && CRC.CRC8((byte) 0, buffer.array(), len - 1) == buffer.get(len - 1);
    }

    /**
     * Parses the whole frame from position 0: the head, then the body whose content class is
     * picked by head type and msg type. False for an unknown message or a short body.
     */
    public boolean parse(ByteBuffer buffer) {
        try {
            // Parsing always restarts at 0, whatever the current position; the position then moves
            // forward as each field is consumed.
            buffer.position(0);
            byte[] h = new byte[PacketHead.SIZE];
            buffer.get(h);
            if (!head.parse(h)) {
                return false;
            }
            // A new PacketBody replaces any earlier msg even when a later step returns false.
            msg = new PacketBody();
            if (!msg.parseBuffer(head.type, buffer)) {
                return false;
            }
            // Stored before the final length test, so buffer is updated even when the method
            // returns false on a position mismatch.
            this.buffer = buffer;
            // Content must end exactly before the trailing CRC byte, so a 16-byte frame must leave
            // the position at 15. The CRC byte itself is not compared here; check() does that.
            return buffer.position() == head.length - 1;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static class PacketHead {
        /**
         * Sync(2) + type + sequence + zero byte + length(2) + head CRC = 8 bytes.
         */
        public static final int SIZE = 8;
        public byte type;
        public byte senquence;
        public int length;

        public PacketHead() {
        }

        /** False when the sync bytes or the head CRC do not match. */
        public boolean parse(byte[] data) {
            // Rejects null or short input, wrong sync bytes, a nonzero fifth byte or a mismatched
            // head CRC; type, sequence and length change only when every test passes.
            if (data == null || data.length < SIZE || data[0] != (byte) 0x12 || data[1] != (byte) 0xef || data[4] != 0
                    || CRC.CRC8((byte) 0, data, SIZE - 1) != data[SIZE - 1]) {
                return false;
            }
            type = data[2];
            senquence = data[3];
            // Unsigned big-endian: bytes 0x00 0x10 give 16, and 0xFF 0xFF give 65535.
            length = ((data[5] & 0xff) << 8) | (data[6] & 0xff);
            return true;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The CRC count start + 7 covers exactly the seven bytes before the CRC slot only when
            // start is 0, as it is in fill().
            int start = buffer.position();
            buffer.put((byte) 0x12);
            buffer.put((byte) 0xef);
            buffer.put(type);
            buffer.put(senquence);
            buffer.put((byte) 0);
            // Only the low 16 bits of length are written.
            buffer.putShort((short) length);
            buffer.put(CRC.CRC8((byte) 0, buffer.array(), start + SIZE - 1));
            return buffer;
        }
    }

    public static class PacketBody {
        public byte type;
        public short sequence;
        public BasePacket content;

        public PacketBody() {
        }

        public PacketBody(byte msgType, short packetSequence, BasePacket content) {
            this.type = msgType;
            this.sequence = packetSequence;
            this.content = content;
        }

        /**
         * Writes msgType, then the two-byte sequence, then the content; content must be non-null.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(type);
            buffer.putShort(sequence);
            content.fillBuffer(buffer);
            return buffer;
        }

        /**
         * Type and sequence are consumed before the content lookup, so a false return still leaves
         * the buffer 3 bytes further on. The buffer returned by content.parseBuffer is ignored,
         * and any underflow it throws reaches DataPacket.parse.
         */
        public boolean parseBuffer(byte headType, ByteBuffer buffer) {
            type = buffer.get();
            sequence = buffer.getShort();
            content = newContent(headType, type);
            if (content == null) {
                return false;
            }
            content.parseBuffer(buffer);
            return true;
        }

        /**
         * The same msg code maps to different classes depending on the head type: 0x06 is
         * MsgNoticeReport as a notice but MsgResultCodeResponse as a reply. Any pair not listed
         * yields null, which makes parsing fail.
         */
        private static BasePacket newContent(byte headType, byte msgType) {
            if (headType == TYPE_POST) {
                switch (msgType) {
                case 0x05:
                    return new MsgDeviceStatusReport();
                case 0x06:
                    return new MsgNoticeReport();
                case 0x07:
                    return new MsgRealUpReport();
                case 0x1D:
                    return new MsgRawDataResponse();
                }
            } else if (headType == TYPE_REQUEST) {
                switch (msgType) {
                case 0x00:
                    return new MsgLoginRequest();
                case 0x01:
                    return new MsgLogoutRequest();
                case 0x09:
                    return new MsgHistoryQueryRequest();
                case 0x0B:
                    return new MsgHistoryDownRequest();
                case 0x15:
                    return new MsgUpgradeRequest();
                case 0x19:
                    return new MsgSetSamplingRequest();
                case 0x1B:
                    return new MsgGetDeviceProductInfo();
                case 0x1E:
                    return new MsgSetSleepRemindRequest();
                case 0x20:
                    return new MsgSetAlarmTimePacket();
                // These requests carry no content, so an empty BasePacket reads nothing more.
                case 0x14:
                case 0x1A:
                case 0x1C:
                    return new BasePacket();
                }
            } else if (headType == TYPE_RESPONSE) {
                switch (msgType) {
                // Login and logout replies share one class because both carry only a result code.
                case 0x00:
                case 0x01:
                    return new MsgLoginResponse();
                case 0x06:
                case 0x19:
                case 0x1E:
                case 0x20:
                    return new MsgResultCodeResponse();
                case 0x09:
                    return new MsgHistoryQueryResponse();
                case 0x0B:
                    return new MsgHistoryDownResponse();
                case 0x14:
                    return new MsgDeviceVersionResponse();
                case 0x15:
                    return new MsgUpgradeResponse();
                case 0x1A:
                    return new MsgGetSamplingResponse();
                case 0x1B:
                    // Same class as the 0x1B request, so both directions use one layout.
                    return new MsgGetDeviceProductInfo();
                case 0x1C:
                    return new MsgGetDevicePowerStatusResponse();
                }
            }
            return null;
        }
    }

    /** Message content; on its own an empty one. */
    public static class BasePacket {
        public BasePacket() {
        }

        /**
         * No fields: nothing is read or written and the position is unchanged.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer;
        }
    }

    /** Field list of a record: count(1), then type(1) size(1) per field. */
    public static class StructureDesc extends BasePacket {
        public FieldDesc[] descs;

        public StructureDesc() {
        }

        public StructureDesc(FieldDesc[] descs) {
            this.descs = descs;
        }

        public static class FieldDesc {
            public byte type;
            public byte size;

            public FieldDesc(byte type, byte size) {
                this.type = type;
                this.size = size;
            }
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The count is read unsigned, 0..255. Example: bytes 02 01 01 02 04 give two fields,
            // type 1 size 1 and type 2 size 4.
            descs = new FieldDesc[buffer.get() & 0xff];
            for (int i = 0; i < descs.length; i++) {
                // Java evaluates arguments left to right, so type is read before size.
                descs[i] = new FieldDesc(buffer.get(), buffer.get());
            }
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The count is written as a single byte, matching the reader's 0..255 range.
            buffer.put((byte) descs.length);
            for (FieldDesc d : descs) {
                buffer.put(d.type);
                buffer.put(d.size);
            }
            return buffer;
        }

        /** Writes one value of each field at the field's size (1, 2 or 4 bytes). */
        void putValues(ByteBuffer buffer, int[] values) {
            // values must have at least descs.length entries, and extra entries are ignored. Each
            // value is narrowed to its field size, so 300 in a 1-byte field is written as 44 (300
            // - 256).
            for (int i = 0; i < descs.length; i++) {
                int v = values[i];
                switch (descs[i].size) {
                case 1:
                    buffer.put((byte) v);
                    break;
                case 2:
                    buffer.putShort((short) v);
                    break;
                // Any size other than 1 or 2, including 0 or 3, is written as 4 bytes; getValues
                // reads the same way, so the two stay in step.
                default:
                    buffer.putInt(v);
                    break;
                }
            }
        }

        /** Reads one value of each field; 1- and 2-byte values are unsigned. */
        int[] getValues(ByteBuffer buffer) {
            int[] values = new int[descs.length];
            for (int i = 0; i < descs.length; i++) {
                switch (descs[i].size) {
                case 1:
                    // Example: sizes {1, 2, 4} over the bytes FF 80 00 00 00 00 05 yield 255,
                    // 32768 and 5.
                    values[i] = buffer.get() & 0xff;
                    break;
                case 2:
                    values[i] = buffer.getShort() & 0xffff;
                    break;
                default:
                    // Four-byte values stay signed.
                    values[i] = buffer.getInt();
                    break;
                }
            }
            return values;
        }
    }

    /** Reads count rows of the fields in desc. */
    static int[][] getRows(ByteBuffer buffer, StructureDesc desc, int count) {
        // Each row repeats the layout in desc, so 3 rows of sizes {1, 2} consume 9 bytes.
        int[][] values = new int[count][];
        for (int i = 0; i < count; i++) {
            values[i] = desc.getValues(buffer);
        }
        return values;
    }

    public static class Version extends BasePacket {
        public byte major;
        public byte minor;

        public Version() {
        }

        public Version(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }

        /**
         * Two raw bytes, signed in Java, so a minor of 0x80 reads as -128.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            major = buffer.get();
            minor = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(major);
            buffer.put(minor);
            return buffer;
        }
    }

    // 0x00 login: id length(1), id, time(4), field list, one value per field
    public static class MsgLoginRequest extends BasePacket {
        public byte[] deviceId;
        public int timeStamp;
        public StructureDesc desc;
        public Object[] values;

        public MsgLoginRequest() {
        }

        public MsgLoginRequest(byte[] deviceId, int timeStamp, StructureDesc desc, Object[] values) {
            this.deviceId = deviceId;
            this.timeStamp = timeStamp;
            this.desc = desc;
            this.values = values;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The id length is an unsigned byte, so ids are 0..255 bytes long.
            deviceId = new byte[buffer.get() & 0xff];
            buffer.get(deviceId);
            timeStamp = buffer.getInt();
            desc = new StructureDesc();
            desc.parseBuffer(buffer);
            // Exactly one value per described field follows the field list.
            int[] v = desc.getValues(buffer);
            values = new Object[v.length];
            for (int i = 0; i < v.length; i++) {
                // Each value is autoboxed to Integer so fillBuffer can convert it back through
                // Number.
                values[i] = v[i];
            }
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The length byte is the array length narrowed to a byte.
            buffer.put((byte) deviceId.length);
            buffer.put(deviceId);
            buffer.putInt(timeStamp);
            desc.fillBuffer(buffer);
            int[] v = new int[values.length];
            for (int i = 0; i < v.length; i++) {
                // Each element must be a Number, or a ClassCastException is thrown; its intValue
                // is narrowed later to the field size by putValues.
                v[i] = ((Number) values[i]).intValue();
            }
            desc.putValues(buffer, v);
            return buffer;
        }
    }

    // 0x01 logout: time(4)
    public static class MsgLogoutRequest extends BasePacket {
        public int timeStamp;

        public MsgLogoutRequest() {
        }

        public MsgLogoutRequest(int timeStamp) {
            this.timeStamp = timeStamp;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            timeStamp = buffer.getInt();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(timeStamp);
            return buffer;
        }
    }

    /** Reply of a single result code: retCode(1), 0 = success. */
    public static class MsgResultCodeResponse extends BasePacket {
        public byte retCode;

        public MsgResultCodeResponse() {
        }

        public MsgResultCodeResponse(byte retCode) {
            this.retCode = retCode;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(retCode);
            return buffer;
        }
    }

    // 0x00/0x01 reply: retCode(1)
    public static class MsgLoginResponse extends MsgResultCodeResponse {
        public MsgLoginResponse() {
        }

        public MsgLoginResponse(byte retCode) {
            super(retCode);
        }
    }

    // 0x19 sampling: time(4), status(1) 1 start / 0 stop
    public static class MsgSetSamplingRequest extends BasePacket {
        public int timeStamp;
        public byte status;

        public MsgSetSamplingRequest() {
        }

        public MsgSetSamplingRequest(int timeStamp, byte status) {
            this.timeStamp = timeStamp;
            this.status = status;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            timeStamp = buffer.getInt();
            status = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(timeStamp);
            buffer.put(status);
            return buffer;
        }
    }

    // 0x1A reply: retCode(1), status(1) 1 = collecting
    public static class MsgGetSamplingResponse extends BasePacket {
        public byte retCode;
        public byte status;

        public MsgGetSamplingResponse() {
        }

        public MsgGetSamplingResponse(byte retCode, byte status) {
            this.retCode = retCode;
            this.status = status;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            status = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(retCode);
            buffer.put(status);
            return buffer;
        }
    }

    // 0x06 notice switch: type(1), value(1)
    public static class MsgNoticeReport extends BasePacket {
        public NoticeItem item;

        public MsgNoticeReport() {
        }

        public MsgNoticeReport(NoticeItem item) {
            this.item = item;
        }

        public static class NoticeItem {
            public byte type;
            public byte value;

            /**
             * Leaves value at 0.
             */
            public NoticeItem(byte type) {
                this.type = type;
            }

            public NoticeItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Left-to-right argument evaluation reads type before value; the content is always 2
            // bytes.
            item = new NoticeItem(buffer.get(), buffer.get());
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(item.type);
            buffer.put(item.value);
            return buffer;
        }
    }

    /** Status items a device reports: count(1), then type(1) value(1) per item. */
    public static class DeviceStatus extends BasePacket {
        public DeviceStatusItem[] items;

        public DeviceStatus() {
        }

        public DeviceStatus(DeviceStatusItem[] items) {
            this.items = items;
        }

        public static class DeviceStatusItem {
            public byte type;
            public byte value;

            public DeviceStatusItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The count is one unsigned byte and each item takes 2 bytes, so n items take 1 + 2n
            // bytes.
            items = new DeviceStatusItem[buffer.get() & 0xff];
            for (int i = 0; i < items.length; i++) {
                items[i] = new DeviceStatusItem(buffer.get(), buffer.get());
            }
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte) items.length);
            for (DeviceStatusItem item : items) {
                buffer.put(item.type);
                buffer.put(item.value);
            }
            return buffer;
        }
    }

    // 0x05 notice from the device: DeviceStatus
    public static class MsgDeviceStatusReport extends BasePacket {
        public DeviceStatus status;

        public MsgDeviceStatusReport() {
        }

        public MsgDeviceStatusReport(DeviceStatus status) {
            this.status = status;
        }

        /**
         * Delegates, so the report's layout is exactly that of DeviceStatus.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            status = new DeviceStatus();
            status.parseBuffer(buffer);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            status.fillBuffer(buffer);
            return buffer;
        }
    }

    // 0x07 notice from the device: count(2), field list, rows
    public static class MsgRealUpReport extends BasePacket {
        public StructureDesc desc;
        public int[][] values;

        public MsgRealUpReport() {
        }

        public MsgRealUpReport(StructureDesc desc, int[][] values) {
            this.desc = desc;
            this.values = values;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Here the row count comes before the field list and is an unsigned short, 0..65535.
            int count = buffer.getShort() & 0xffff;
            desc = new StructureDesc();
            desc.parseBuffer(buffer);
            // Rows are decoded with the field list just read, so the row layout depends on this
            // message alone.
            values = getRows(buffer, desc, count);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The written count is values.length narrowed to a short, and each row must have at
            // least as many entries as desc has fields.
            buffer.putShort((short) values.length);
            desc.fillBuffer(buffer);
            for (int[] row : values) {
                desc.putValues(buffer, row);
            }
            return buffer;
        }
    }

    // 0x1D notice from the device: count(2), values(4 each)
    public static class MsgRawDataResponse extends BasePacket {
        public int[] values;

        public MsgRawDataResponse() {
        }

        public MsgRawDataResponse(int[] values) {
            this.values = values;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The count is unsigned and each value takes 4 signed bytes, so n values take 2 + 4n
            // bytes.
            values = new int[buffer.getShort() & 0xffff];
            for (int i = 0; i < values.length; i++) {
                values[i] = buffer.getInt();
            }
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putShort((short) values.length);
            for (int v : values) {
                buffer.putInt(v);
            }
            return buffer;
        }
    }

    /** Time range of a summary query: start(4), end(4). */
    public static class HistoryQuery extends BasePacket {
        public int startTime;
        public int endTime;

        public HistoryQuery() {
        }

        public HistoryQuery(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            endTime = buffer.getInt();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putInt(endTime);
            return buffer;
        }
    }

    // 0x09 summary query: mode(1), HistoryQuery
    public static class MsgHistoryQueryRequest extends BasePacket {
        public byte mode;
        public HistoryQuery query;

        public MsgHistoryQueryRequest() {
        }

        public MsgHistoryQueryRequest(byte mode, HistoryQuery query) {
            this.mode = mode;
            this.query = query;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // mode comes before the two times, 9 bytes in all.
            mode = buffer.get();
            query = new HistoryQuery();
            query.parseBuffer(buffer);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(mode);
            query.fillBuffer(buffer);
            return buffer;
        }
    }

    /** One stored night: startTime(4), recordCount(4), timeStep(2), stopMode(1). */
    public static class HistorySummary extends BasePacket {
        /**
         * Each summary is 11 bytes: 4 + 4 + 2 + 1.
         */
        public int startTime;
        public int recordCount;
        public short timeStep;
        public byte stopMode;

        public HistorySummary() {
        }

        public HistorySummary(int startTime, int recordCount, short timeStep, byte stopMode) {
            this.startTime = startTime;
            this.recordCount = recordCount;
            this.timeStep = timeStep;
            this.stopMode = stopMode;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            recordCount = buffer.getInt();
            // timeStep stays a signed short.
            timeStep = buffer.getShort();
            stopMode = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putInt(recordCount);
            buffer.putShort(timeStep);
            buffer.put(stopMode);
            return buffer;
        }
    }

    // 0x09 reply: count(2), HistorySummary per night
    public static class MsgHistoryQueryResponse extends BasePacket {
        /**
         * Typed as BasePacket[], so fillBuffer writes whatever each element's fillBuffer produces,
         * while parseBuffer always fills it with HistorySummary objects.
         */
        public BasePacket[] responseMsg;

        public MsgHistoryQueryResponse() {
        }

        public MsgHistoryQueryResponse(HistorySummary[] summaries) {
            this.responseMsg = summaries;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Example: a count of 2 is followed by 22 bytes of summaries.
            responseMsg = new HistorySummary[buffer.getShort() & 0xffff];
            for (int i = 0; i < responseMsg.length; i++) {
                responseMsg[i] = new HistorySummary();
                responseMsg[i].parseBuffer(buffer);
            }
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putShort((short) responseMsg.length);
            for (BasePacket s : responseMsg) {
                s.fillBuffer(buffer);
            }
            return buffer;
        }
    }

    // 0x0B download: startTime(4), startIndex(4), count(2), field list
    public static class MsgHistoryDownRequest extends BasePacket {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;

        public MsgHistoryDownRequest() {
        }

        public MsgHistoryDownRequest(int startTime, int startIndex, short count, StructureDesc desc) {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
            this.desc = desc;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            startIndex = buffer.getInt();
            // count is kept as a raw signed short; only the field list follows, with no values.
            count = buffer.getShort();
            desc = new StructureDesc();
            desc.parseBuffer(buffer);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putInt(startIndex);
            buffer.putShort(count);
            desc.fillBuffer(buffer);
            return buffer;
        }
    }

    // 0x0B reply: count(2), field list, rows
    public static class MsgHistoryDownResponse extends MsgRealUpReport {
        /**
         * Copies values.length after parsing or construction; the inherited fillBuffer writes
         * values.length, not this field.
         */
        public int count;

        public MsgHistoryDownResponse() {
        }

        public MsgHistoryDownResponse(StructureDesc desc, int[][] values) {
            super(desc, values);
            this.count = values.length;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The parent fills desc and values first, so the row count is ready to copy.
            super.parseBuffer(buffer);
            count = values.length;
            return buffer;
        }
    }

    // 0x1E auto start: enable(1), hour(1), minute(1), repeat(1)
    public static class MsgSetSleepRemindRequest extends BasePacket {
        public byte enable;
        public byte hour;
        public byte minute;
        public byte repeat;

        public MsgSetSleepRemindRequest() {
        }

        public MsgSetSleepRemindRequest(byte enable, byte hour, byte minute, byte repeat) {
            this.enable = enable;
            this.hour = hour;
            this.minute = minute;
            this.repeat = repeat;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            enable = buffer.get();
            hour = buffer.get();
            minute = buffer.get();
            repeat = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(enable);
            buffer.put(hour);
            buffer.put(minute);
            buffer.put(repeat);
            return buffer;
        }
    }

    // 0x20 alarm: alarmOff(1), autoGet(1), autoMove(1), hour(1), minute(1), repeat(1)
    public static class MsgSetAlarmTimePacket extends BasePacket {
        public byte alarmOff;
        public byte autoGet;
        public byte autoMove;
        public byte hour;
        public byte minute;
        public byte repeat;

        public MsgSetAlarmTimePacket() {
        }

        public MsgSetAlarmTimePacket(byte alarmOff, byte autoGet, byte autoMove, byte hour, byte minute, byte repeat) {
            this.alarmOff = alarmOff;
            this.autoGet = autoGet;
            this.autoMove = autoMove;
            this.hour = hour;
            this.minute = minute;
            this.repeat = repeat;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Six single bytes in this fixed order; hour and minute are stored as raw bytes.
            alarmOff = buffer.get();
            autoGet = buffer.get();
            autoMove = buffer.get();
            hour = buffer.get();
            minute = buffer.get();
            repeat = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(alarmOff);
            buffer.put(autoGet);
            buffer.put(autoMove);
            buffer.put(hour);
            buffer.put(minute);
            buffer.put(repeat);
            return buffer;
        }
    }

    // 0x14 reply: retCode(1), Version
    public static class MsgDeviceVersionResponse extends BasePacket {
        public byte retCode;
        public Version SWVersion;

        public MsgDeviceVersionResponse() {
        }

        public MsgDeviceVersionResponse(byte retCode, Version SWVersion) {
            this.retCode = retCode;
            this.SWVersion = SWVersion;
        }

        /**
         * retCode followed by a two-byte Version, 3 bytes in all.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            SWVersion = new Version();
            SWVersion.parseBuffer(buffer);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(retCode);
            SWVersion.fillBuffer(buffer);
            return buffer;
        }
    }

    // 0x1C reply: retCode(1), batteryPer(1)
    public static class MsgGetDevicePowerStatusResponse extends BasePacket {
        public byte retCode;
        /**
         * Held as an int so the unsigned byte range 0..255 fits.
         */
        public int batteryPer;

        public MsgGetDevicePowerStatusResponse() {
        }

        public MsgGetDevicePowerStatusResponse(byte retCode, int batteryPer) {
            this.retCode = retCode;
            this.batteryPer = batteryPer;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            // Unsigned read, so 0xC8 gives 200.
            batteryPer = buffer.get() & 0xff;
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(retCode);
            // Narrowed back to one byte; only the low 8 bits of larger values are kept.
            buffer.put((byte) batteryPer);
            return buffer;
        }
    }

    // 0x1B request and reply: result(1), id length(1), id
    public static class MsgGetDeviceProductInfo extends BasePacket {
        public byte result;
        /**
         * Starts empty, so fillBuffer on a default instance writes a zero-length id.
         */
        public String deviceMDID = "";

        public MsgGetDeviceProductInfo() {
        }

        public MsgGetDeviceProductInfo(byte result, String deviceMDID) {
            this.result = result;
            this.deviceMDID = deviceMDID;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            result = buffer.get();
            // An unsigned length of 0..255 followed by that many id bytes.
            byte[] id = new byte[buffer.get() & 0xff];
            buffer.get(id);
            // Decoded with the platform default charset, the same one getBytes uses for encoding;
            // the length byte counts encoded bytes, not characters.
            deviceMDID = new String(id);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            byte[] id = deviceMDID.getBytes();
            buffer.put(result);
            buffer.put((byte) id.length);
            buffer.put(id);
            return buffer;
        }
    }

    /** Upgrade offer: devModel(2), newVer(2), fileLen(4), crcDes(4), crcBin(4). */
    public static class UpdateSummary extends BasePacket {
        public Version devModel;
        public Version newVer;
        public int fileLen;
        public int crcDes;
        public int crcBin;

        public UpdateSummary() {
        }

        public UpdateSummary(Version devModel, Version newVer, int fileLen, int crcDes, int crcBin) {
            this.devModel = devModel;
            this.newVer = newVer;
            this.fileLen = fileLen;
            this.crcDes = crcDes;
            this.crcBin = crcBin;
        }

        /**
         * Order is devModel, newVer and then three ints, 16 bytes in all.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            devModel = new Version();
            devModel.parseBuffer(buffer);
            newVer = new Version();
            newVer.parseBuffer(buffer);
            fileLen = buffer.getInt();
            crcDes = buffer.getInt();
            crcBin = buffer.getInt();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            devModel.fillBuffer(buffer);
            newVer.fillBuffer(buffer);
            buffer.putInt(fileLen);
            buffer.putInt(crcDes);
            buffer.putInt(crcBin);
            return buffer;
        }
    }

    /** One piece of the firmware file: startIndex(4), len(2), data. */
    public static class UpdateDetail extends BasePacket {
        public int startIndex;
        public short len;
        public byte[] data;

        public UpdateDetail() {
        }

        public UpdateDetail(int startIndex, short len, byte[] data) {
            this.startIndex = startIndex;
            this.len = len;
            this.data = data;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startIndex = buffer.getInt();
            // len is read signed but masked for the array size, so 0x8000 gives a 32768-byte data
            // array.
            len = buffer.getShort();
            data = new byte[len & 0xffff];
            buffer.get(data);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startIndex);
            buffer.putShort(len);
            // Writes exactly len bytes from the start of data, so data must hold at least that
            // many or an IndexOutOfBoundsException is thrown.
            buffer.put(data, 0, len & 0xffff);
            return buffer;
        }
    }

    // 0x15 upgrade: op(1) 0 UpdateSummary / 1 UpdateDetail
    public static class MsgUpgradeRequest extends BasePacket {
        public byte op;
        /**
         * fillBuffer writes op and content independently, so the caller chooses op to match the
         * content type.
         */
        public BasePacket content;

        public MsgUpgradeRequest() {
        }

        public MsgUpgradeRequest(byte op, BasePacket content) {
            this.op = op;
            this.content = content;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            op = buffer.get();
            // Only op 0 selects a summary; any other op byte, not just 1, is read as a file piece.
            content = (op == 0) ? new UpdateSummary() : new UpdateDetail();
            content.parseBuffer(buffer);
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(op);
            content.fillBuffer(buffer);
            return buffer;
        }
    }

    // 0x15 reply: count(2), 1 for an accepted summary, the bytes taken for a piece, 0 refused
    public static class MsgUpgradeResponse extends BasePacket {
        public int count;

        public MsgUpgradeResponse() {
        }

        public MsgUpgradeResponse(int count) {
            this.count = count;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Unsigned read, 0..65535.
            count = buffer.getShort() & 0xffff;
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Narrowed to 16 bits on write.
            buffer.putShort((short) count);
            return buffer;
        }
    }
}
