/*
 * Encodes and decodes the binary frames exchanged with a device. A frame is a 7-byte header, a
 * one-byte message code, a typed payload, a CRC32 of everything before it, and four fixed closing
 * bytes, all big-endian. To send, a caller sets msg and calls fill(byte, byte), which leaves the
 * finished frame in buffer between 0 and limit. To receive, check confirms the checksum and parse
 * rebuilds head and msg, picking the payload class from the header type and message code. Both
 * directions share the instance's head, msg, crc32 and buffer fields, so a decode overwrites what
 * an earlier fill left there and vice versa.
 */
package com.renledex.buttonsdk.bluetooth;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

public class DataPacket {
    /**
     * The default parse and fill leave the buffer untouched and return it, so a subclass that
     * overrides only one direction reads or writes zero bytes in the other; DeviceInfoResp, for
     * example, adds nothing to an outgoing frame.
     */
    public static class BasePacket {
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer;
        }
    }

    /**
     * Values for the header's type byte; PacketBody.parseBuffer decodes ACK, POST and RESPONSE and
     * returns null for any other value, REQUEST included.
     */
    public static class PacketType {
        public static final byte FA_ACK = 0x00; // 应答
        public static final byte FA_POST = 0x01; // 数据上报
        public static final byte FA_REQUEST = 0x02; // 数据请求
        public static final byte FA_RESPONSE = 0x03; // 数据返回
    }

    /**
     * Message codes carried in the first body byte; the decoder's switch picks the payload class
     * from them, and codes it does not list, such as 0x52 and 0x53, fall through to a plain
     * result-code reply.
     */
    public static class PacketMsgType {
        public static final byte MAT_SDCCP_MSG_HEARTBEAT = 0x00; // 心跳
        public static final byte MAT_SDCCP_MSG_TIME_SYNC = 0x10; // 时间同步
        public static final byte MAT_SDCCP_MSG_DEVICE_INFO = 0x11; // 设备信息
        public static final byte MAT_SDCCP_MSG_DEVICE_VER = 0x12; // 设备版本
        public static final byte MAT_SDCCP_MSG_USER_CFG = 0x20; // 设置解析的用户
        public static final byte MAT_SDCCP_MSG_SLEEP_CFG = 0x21; // 设置睡眠是否校使能
        public static final byte MAT_SDCCP_MSG_SET_ALARM_CFG = 0x22; // Alarm
        public static final byte MAT_SDCCP_MSG_COLLECT_STATUS_CHANGE = 0x30; // 设备数据采集状态改变(结束)
        public static final byte MAT_SDCCP_MSG_BATTARY_QUERY = 0x40; // 电池电量查询
        public static final byte MAT_SDCCP_MSG_SLEEPSTATE_QUERY = 0x41; // 睡眠分析状态查询
        public static final byte MAT_SDCCP_MSG_COLLECTSTATE_QUERY = 0x42; // 数据采集状态查询
        public static final byte MAT_SDCCP_MSG_HISTORY_SUMM_DATA = 0x50; // 历史数据汇总查询(mat使用)
        public static final byte MAT_SDCCP_MSG_HISTORY_DETAIL_DATA = 0x51; // 历史数据分析查询(mat使用)
        public static final byte MAT_SDCCP_MSG_UPDATE_SUMM_DATA = 0x52; // 升级汇总查询
        public static final byte MAT_SDCCP_MSG_UPDATE_DETAIL_DATA = 0x53; // 升级详情查询
    }

    // 判断错误码的值为0x00表示成功，非0x00表示错误，错误代码定义如下:
    public static class ErrType {
        /**
         * MAT_SDCCP_ERR_UNKNOWN is -1, which is the byte 0xFF on the wire; the response classes in
         * this file compare only against OK before reading further fields.
         */
        public static final byte MAT_SDCCP_ERR_CODE_OK = 0x00; // 成功
        public static final byte MAT_SDCCP_ERR_UNKNOWN = -1; // 未知错误
        public static final byte MAT_SDCCP_ERR_DEV_INFO = 0x07; // 设备信息错误
        public static final byte MAT_SDCCP_ERR_UPDATE_CHECK = 0x06; // 升级校验错误
        public static final byte MAT_SDCCP_ERR_MODEL = 0x05; // 机型错误
        public static final byte MAT_SDCCP_ERR_NODATA = 0x04; // 无数据
        public static final byte MAT_SDCCP_ERR_NOTLOGIN = 0x03; // 未注册
        public static final byte MAT_SDCCP_ERR_PARAM = 0x02; // 参数错误
        public static final byte MAT_SDCCP_ERR_TYPE = 0x01; // 帧格式,命令码正确，但类型不匹配
    }

    /**
     * Values for the header's 16-bit model field; PacketHead.init writes 0x0A, the value of
     * MD_MODEL_BLE_B100, for every outgoing header.
     */
    public static class ModelType {
        public static final short MD_MODEL_BLE_RESTON = 0x0001;
        public static final short MD_MODEL_NOX = 0x0002;
        public static final short MD_MODEL_BLE_SP = 0x0003;
        public static final short MD_MODEL_BLE_MAT_ONE = 0x0005;
        public static final short MD_MODEL_WIFI_MAT_ONE = 0x0006;
        public static final short MD_MODEL_BLE_MAT_TWO = 0x0007;
        public static final short MD_MODEL_WIFI_RESTON = 0x0004;
        public static final short MD_MODEL_WIFI_MAT_TWO = 0x0008;
        public static final short MD_MODEL_BLE_RESTON2 = 0x0009;
        public static final short MD_MODEL_BLE_B100 = 0x000A;

    }

    // 采集控制参数
    public static class ParamType {
        public static final byte MAT_SDCCP_PARAM_COLLECT_STOP = 0x00; // 停止采集
        public static final byte MAT_SDCCP_PARAM_COLLECT_START = 0x01; // 采集

    }

    public static final byte MAX_WRITE_SIZE = 20; // 最大的包长度
    public PacketHead head;
    public PacketBody msg;
    /**
     * Set by fill to the checksum it writes into the frame, and by parseBuffer to the int held in
     * the frame's last four bytes before limit.
     */
    public int crc32;
    /**
     * After fill, holds the encoded frame from index 0 to limit; check() with no argument reads
     * this same buffer.
     */
    public ByteBuffer buffer; // 流

    /**
     * The 1024-byte capacity must hold header, body and the eight closing bytes, or fill throws
     * BufferOverflowException; big-endian order makes every short and int go out high byte first.
     */
    public DataPacket() {
        buffer = ByteBuffer.allocate(1024);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Same layout rules as the default constructor, with the caller choosing a capacity that fits
     * the largest frame to be filled.
     */
    public DataPacket(int size) {
        buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public boolean check() {
        return check(buffer);
    }

    /**
     * Treats the last eight bytes before limit as checksum plus closing bytes: it hashes array
     * bytes from 0 up to limit-8 and compares the result with the int at limit-8. For a 29-byte
     * frame it hashes bytes 0-20 and reads the CRC from bytes 21-24. Because it uses array() from
     * index 0, the buffer must be array-backed with the frame starting at the array's first byte;
     * a null buffer gives false.
     */
    public boolean check(ByteBuffer buffer) {
        boolean bRet = false;
        if (null != buffer) {
            CRC32 crc32Checksum = new CRC32();
            // A limit below 8 makes the length negative, and CRC32.update then throws instead of
            // returning false.
            crc32Checksum.update(buffer.array(), 0, buffer.limit() - 8);
            // getValue holds the checksum in the low 32 bits of a long; the int cast keeps exactly
            // those bits, so it can be compared with getInt's signed result.
            int crc = (int) (crc32Checksum.getValue() & 0xFFFFFFFF);
            if (crc == buffer.getInt(buffer.limit() - 8)) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Returns true for any non-null buffer; whether decoding worked shows only in parseBuffer's
     * return value, which is dropped here, and an exception while reading the header or code byte
     * propagates to the caller.
     */
    public boolean parse(ByteBuffer buffer) {
        boolean bRet = false;
        if (null != buffer) {
            parseBuffer(buffer);
            bRet = true;
        }
        return bRet;
    }

    /**
     * New head and msg objects on every call mean no field from an earlier frame survives. The
     * header rewinds to position 0 and reads 7 bytes, then the body reads its code and payload
     * from position 7 on. The result is null when the header type cannot be decoded or the payload
     * parser threw. The checksum is only stored, not verified, so check is the step that validates
     * it.
     */
    public ByteBuffer parseBuffer(ByteBuffer buffer1) {
        head = new PacketHead(); // 需要主动创建head
        msg = new PacketBody(); // 需要主动创建msg

        head.parseBuffer(buffer1);
        if (null == msg.parseBuffer(head, buffer1)) {
            buffer1 = null; // 解析失败
        } else {
            // An absolute read, so the position stays wherever payload parsing stopped.
            crc32 = buffer1.getInt(buffer1.limit() - 4);
        }
        return buffer1;
    }

    /**
     * Only the header is rebuilt here; msg must already hold the body, or fillBuffer throws
     * NullPointerException. For a SyncTimeRequ body the frame is 7 header + 1 code + 13 payload =
     * 21 bytes, then the CRC at 21-24 and the closing bytes at 25-28, giving limit 29. The method
     * returns true or throws.
     */
    public boolean fill(byte type, byte senquence) {
        // The limit goes back to capacity before writing because an earlier fill left it at the
        // old frame's end, and a longer new frame would otherwise overflow there.
        head = new PacketHead(type, senquence);
        ((Buffer) buffer).limit(buffer.capacity());
        ((Buffer) buffer).position(0);
        fillBuffer(buffer);

        CRC32 crc32Checksum = new CRC32();
        // The checksum covers header, code and payload: every byte from 0 up to the position
        // fillBuffer stopped at.
        crc32Checksum.update(buffer.array(), 0, buffer.position());
        crc32 = (int) (crc32Checksum.getValue() & 0xFFFFFFFF);
        buffer.putInt(crc32); // 填充返回
        // Fixed closing bytes; together with the 4-byte CRC they form the eight bytes that check
        // expects after the checksummed region.
        buffer.put(new byte[]{0x24, 0x5F, 0x40, 0x2D});
        ((Buffer) buffer).limit(buffer.position());
        // The limit now marks the frame end, so bytes 0 to limit are the whole frame and check()
        // finds the CRC at limit-8.
        return true;
    }

    /**
     * Rewinds to 0, then the header writes bytes 0-6 and the body writes its code and payload
     * after them; PacketHead.fillBuffer rewinds again itself, so it must run before the body.
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        ((Buffer) buffer).position(0);
        head.fillBuffer(buffer);
        msg.fillBuffer(head, buffer);
        return buffer;
    }

    // 包头 type = 0, body= result
    // type = 1 设备上传, type = 3 数据返回, body= 数据
    // type = 2 请求数据, body= 请求类型+数据
    public static class PacketBody {
        /**
         * The payload object; on decode its class is chosen from the header type and the code
         * byte.
         */
        public BasePacket content;
        /**
         * Message code from PacketMsgType, read and written as the first body byte.
         */
        public byte type;

        public PacketBody() {
        }

        /**
         * Builds an outgoing body; nothing checks that the code matches the layout that body
         * writes.
         */
        public PacketBody(byte type, BasePacket body) {
            this.type = type;
            content = body;
        }


        /**
         * ACK frames decode a single result byte whatever the code says; RESPONSE and POST choose
         * the class by code; any other header type returns null after the code byte has already
         * been consumed. Exceptions from the payload parser, such as BufferUnderflowException on a
         * short frame, become a null return, and content keeps whatever fields it read before the
         * failure.
         */
        public ByteBuffer parseBuffer(PacketHead head, ByteBuffer data) {
            type = data.get();
            if (head.type == PacketType.FA_ACK) {
                content = new MsgResultCodeResp();
            } else if ((head.type == PacketType.FA_RESPONSE) || (head.type == PacketType.FA_POST)) {
                switch (type) {
                    case PacketMsgType.MAT_SDCCP_MSG_HEARTBEAT:
                        content = new MsgResultCodeResp(); // 设备端无响应数据
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_TIME_SYNC:
                        content = new MsgResultCodeResp(); // 设备端无响应数据
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_DEVICE_INFO:
                        content = new DeviceInfoResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_DEVICE_VER:
                        content = new VerInfoResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_USER_CFG:
                        content = new UserCfgResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_SLEEP_CFG:
                        content = new SleepCfgResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_SET_ALARM_CFG:
                        content = new MsgResultCodeResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_COLLECT_STATUS_CHANGE:
                        content = new MsgResultCodeResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_BATTARY_QUERY:
                        content = new PowerResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_SLEEPSTATE_QUERY:
                        content = new SleepStatusResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_COLLECTSTATE_QUERY:
                        content = new CollectStatusResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_HISTORY_SUMM_DATA:
                        content = new HistorySummaryResp();
                        break;
                    case PacketMsgType.MAT_SDCCP_MSG_HISTORY_DETAIL_DATA:
                        content = new HistoryDetailResp();
                        break;
                    // Codes with no case of their own read one result byte, leaving any further
                    // payload bytes unread.
                    default:
                        content = new MsgResultCodeResp();
                        break;
                }
            } else {
                return null;
            }
            try {
                content.parseBuffer(data);
            } catch (Exception e) {
                data = null;
            }
            return data;
        }

        /**
         * Writes the code byte, then the content; a content class without its own fillBuffer
         * writes nothing after the code.
         */
        public ByteBuffer fillBuffer(PacketHead head, ByteBuffer buffer) {
            buffer.put(type);
            content.fillBuffer(buffer);
            return buffer;
        }
    }

    /**
     * Seven-byte frame header: version, type, frame count, frame index, sequence, then the 16-bit
     * model.
     */
    public static class PacketHead {
        public static final byte VER = 0;
        /**
         * One counter shared by every PacketHead in the process; being a byte, it wraps from 127
         * to -128.
         */
        private static byte mSenquence = 0;
        /**
         * Five single bytes plus one short make 7, the offset at which the body begins.
         */
        public static final int SIZE = 1 + 1 + 1 + 1 + 1 + 2; // byte ver;

        // byte type; byte btCount; byte btIndex; byte senquence; short usModel;
        public byte version;
        public byte type;
        public byte btCount;
        public byte btIndex;
        public byte senquence;
        public short usModel;

        public PacketHead() {
        }

        public PacketHead(byte type, byte senquence) {
            init(type, senquence);
        }

        /**
         * Synchronized, so concurrent callers never receive the same value from one increment. It
         * returns the value before incrementing: the first call gives 0, and the call that gives
         * 127 leaves the counter at -128.
         */
        public static synchronized byte getSenquence() {
            return mSenquence++;
        }

        /**
         * Fills a header for one outgoing frame: version 0, count 1, index 0 and model 0x0A.
         */
        public void init(byte type, byte senquence) {
            this.version = VER;
            this.type = type;
            btCount = 1;
            btIndex = 0;
            this.senquence = senquence;
            usModel = 0x0A;
        }

        /**
         * Rewinds to 0 whatever the current position, so the frame must begin at index 0;
         * afterwards the position is 7, where the body starts.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            ((Buffer) buffer).position(0);
            version = buffer.get();
            type = buffer.get();
            btCount = buffer.get();
            btIndex = buffer.get();
            senquence = buffer.get();
            usModel = buffer.getShort();
            return buffer;
        }

        /**
         * Writes the VER constant rather than the version field, so a header that is parsed and
         * then filled again goes out with version 0.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            ((Buffer) buffer).position(0);
            buffer.put(VER);
            buffer.put(type);
            buffer.put(btCount);
            buffer.put(btIndex);
            buffer.put(senquence);
            buffer.putShort(usModel);
            return buffer;
        }
    }

    // 0x10: 时间同步
    public static class SyncTimeRequ extends BasePacket {
        public int ulTimestamp;
        public int nTimezone;
        public int nSpecialOfs;
        public byte btSpecial;

        public SyncTimeRequ() {
        }

        public SyncTimeRequ(int ulTimestamp, int nTimezone, byte btSpecial, int nSpecialOfs) {
            this.ulTimestamp = ulTimestamp;
            this.nTimezone = nTimezone;
            this.btSpecial = btSpecial;
            this.nSpecialOfs = nSpecialOfs;
        }

        /**
         * Writes 13 bytes: timestamp, timezone, btSpecial, then nSpecialOfs, the same order the
         * four-argument constructor takes; with no parse override, decoding this class reads
         * nothing.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(ulTimestamp);
            buffer.putInt(nTimezone);
            buffer.put(btSpecial);
            buffer.putInt(nSpecialOfs);
            return buffer;
        }
    }

    // 0x11
    public static class DeviceInfo extends BasePacket {
        /**
         * Two fixed 14-byte arrays followed by 2+2+2+4+2+2 bytes give a 42-byte record.
         */
        public byte xDeviceName[] = new byte[14];
        public byte xDeviceId[] = new byte[14];
        public short usModel;
        public short usVerCode;
        public short usFactoryVerCode;
        public int ulFactoryTime;
        public short usFactoryID;
        public short usCoopId;

        public DeviceInfo() {
        }

        /**
         * Stores the given arrays as they are; fillBuffer writes each array whole, so an array of
         * any length other than 14 shifts every later field.
         */
        public DeviceInfo(byte[] xDeviceName, byte[] xDeviceId, short usModel,
                          short usVerCode, short usFactoryVerCode, int ulFactoryTime,
                          short usFactoryID, short usCoopId) {
            this.xDeviceName = xDeviceName;
            this.xDeviceId = xDeviceId;
            this.usModel = usModel;
            this.usVerCode = usVerCode;
            this.usFactoryVerCode = usFactoryVerCode;
            this.ulFactoryTime = ulFactoryTime;
            this.usFactoryID = usFactoryID;
            this.usCoopId = usCoopId;
        }

        @Override
        public String toString() {
            // Every byte of the two arrays, zero bytes included, becomes a character in the
            // platform default charset.
            return "name:" + new String(xDeviceName) + ",id:" + new String(xDeviceId);
        }

        /**
         * Reads into the existing arrays, so their lengths decide how many name and id bytes are
         * consumed.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            buffer.get(this.xDeviceName);
            buffer.get(this.xDeviceId);
            usModel = buffer.getShort();
            usVerCode = buffer.getShort();
            usFactoryVerCode = buffer.getShort();
            ulFactoryTime = buffer.getInt();
            usFactoryID = buffer.getShort();
            usCoopId = buffer.getShort();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(xDeviceName);
            buffer.put(xDeviceId);
            buffer.putShort(usModel);
            buffer.putShort(usVerCode);
            buffer.putShort(usFactoryVerCode);
            buffer.putInt(ulFactoryTime);
            buffer.putShort(usFactoryID);
            buffer.putShort(usCoopId);
            return buffer;
        }
    }

    public static class DeviceInfoResp extends BasePacket {
        public byte retCode; // 返回码
        public DeviceInfo xDeviceInfo; // 如果成功, 返回设备信息

        public String toString() {
            return "DeviceInfoResp [retCode=" + retCode + ", xDeviceInfo=" + xDeviceInfo + "]";
        }

        /**
         * Reads the result byte and, only when it is OK, the 42-byte DeviceInfo; on any other code
         * xDeviceInfo stays null.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            if (retCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                xDeviceInfo = new DeviceInfo();
                xDeviceInfo.parseBuffer(buffer);
            }
            return buffer;
        }
    }

    public static class VerInfoResp extends BasePacket {
        public byte btRspCode; // 返回码
        public short usVerCode; // 如果成功, 返回数值

        /**
         * Consumes 1 byte, or 3 when the code is OK; usVerCode stays 0 otherwise.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            this.btRspCode = buffer.get();
            if (btRspCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                usVerCode = buffer.getShort();
            }
            return buffer;
        }
    }

    // 0x20: Reston 查询数据用户设置
    public static class SetUserCfgRequ extends BasePacket {
        /**
         * Defaults to set mode (1), so the request carries 5 bytes: mode then the user id.
         */
        public byte btCfgMode = 1; // 0取值 1设值
        public int ulUserId; // 用户ID

        public SetUserCfgRequ() {
        }

        public SetUserCfgRequ(int ulUserId) {
            this.ulUserId = ulUserId;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(btCfgMode);
            buffer.putInt(ulUserId);
            return buffer;
        }
    }

    // 0x20: 终端机 设置解析的用户
    public static class UserCfgResp extends BasePacket {
        public byte btRspCode; // 返回码
        public byte btCfgMode; // 0取值 1设值
        public int ulUserId; // 如果获取才有

        /**
         * A set reply (mode 1) stops after two bytes; only a get reply (mode 0) carries the 4-byte
         * user id.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            btRspCode = buffer.get();
            if (btRspCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                btCfgMode = buffer.get();
                if (btCfgMode == 0) {
                    ulUserId = buffer.getInt();
                }
            }
            return buffer;
        }
    }

    // 0x21: Reston 查询数据 睡眠
    public static class SetSleepCfgRequ extends BasePacket {
        public byte btCfgMode = 1; // 0取值 1设值
        public SleepCfg xCfg; // 配置数据

        public SetSleepCfgRequ() {
        }

        public SetSleepCfgRequ(SleepCfg cfg) {
            xCfg = cfg;
        }

        /**
         * Writes the mode byte, then the 5-byte SleepCfg; xCfg must be non-null or this throws
         * NullPointerException.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(btCfgMode);
            xCfg.fillBuffer(buffer);
            return buffer;
        }
    }

    // 0x21: Reston 查询数据 睡眠
    public static class SleepCfgResp extends BasePacket {
        public byte btRspCode; // 返回码
        public byte btCfgMode; // 0取值 1设值
        public SleepCfg xCfg; // 配置数据

        /**
         * The config is read only on OK with mode 0; in every other case xCfg stays null.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            btRspCode = buffer.get();
            if (btRspCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                btCfgMode = buffer.get();
                if (btCfgMode == 0) {
                    xCfg = new SleepCfg();
                    xCfg.parseBuffer(buffer);
                }
            }
            return buffer;
        }
    }

    /**
     * parseBuffer starts at validate and reads 5 bytes, while fillBuffer writes 6 with btCfgMode
     * first, so the two are not mirror images of each other; xWeek must be set before filling.
     */
    protected static class SetAlarmCfgRequ extends BasePacket {
        public byte btCfgMode = 1;
        public byte validate;
        public byte offset;
        public byte hour;
        public byte min;
        public WeekBase xWeek;

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            this.validate = buffer.get();
            this.offset = buffer.get();
            this.hour = buffer.get();
            this.min = buffer.get();
            this.xWeek = new WeekBase().parse(buffer.get());
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(btCfgMode);
            buffer.put(validate);
            buffer.put(offset);
            buffer.put(hour);
            buffer.put(min);
            buffer.put(xWeek.getByte());
            return buffer;
        }

    }

    /**
     * Five bytes on the wire: hour, minute, a 16-bit count and a weekday bitmask.
     */
    public static class SleepCfg extends BasePacket {
        public byte btHour;
        public byte btMin;
        public short usCount;
        public WeekBase xWeek;

        public SleepCfg() {
        }

        public SleepCfg(byte btHour, byte btMin, short usCount, WeekBase xWeek) {
            this.btHour = btHour;
            this.btMin = btMin;
            this.usCount = usCount;
            this.xWeek = xWeek;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            btHour = buffer.get();
            btMin = buffer.get();
            usCount = buffer.getShort();
            xWeek = new WeekBase().parse(buffer.get());
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(btHour);
            buffer.put(btMin);
            buffer.putShort(usCount);
            buffer.put(xWeek.getByte());
            return buffer;
        }
    }

    // 设置睡眠与报警
    public static class WeekBase {
        /**
         * One flag per mask bit, from bMON at bit 0 to bSUN at bit 6; bit 7 is ignored.
         */
        public boolean bMON;
        public boolean bTUE;
        public boolean bWED;
        public boolean bTHU;
        public boolean bFRI;
        public boolean bSTA;
        public boolean bSUN;

        /**
         * Example: 0x15 has bits 0, 2 and 4 set, so bMON, bWED and bFRI become true. Returning
         * this lets new WeekBase().parse(b) be used inline.
         */
        public WeekBase parse(byte btWeek) {
            bMON = ((btWeek & 0x01) != 0);
            bTUE = ((btWeek & 0x02) != 0);
            bWED = ((btWeek & 0x04) != 0);
            bTHU = ((btWeek & 0x08) != 0);
            bFRI = ((btWeek & 0x10) != 0);
            bSTA = ((btWeek & 0x20) != 0);
            bSUN = ((btWeek & 0x40) != 0);
            return this;
        }

        /**
         * The inverse of parse: bMON and bSUN alone give 0x41. Bit 7 is never set, so the byte
         * stays within 0-127.
         */
        public byte getByte() {
            byte btVal = 0;
            btVal |= (bMON ? 0x01 : 0x00);
            btVal |= (bTUE ? 0x02 : 0x00);
            btVal |= (bWED ? 0x04 : 0x00);
            btVal |= (bTHU ? 0x08 : 0x00);
            btVal |= (bFRI ? 0x10 : 0x00);
            btVal |= (bSTA ? 0x20 : 0x00);
            btVal |= (bSUN ? 0x40 : 0x00);
            return btVal;
        }

        /**
         * Flags in Monday-first order as 0 or 1; the mask 0x15 prints as 1,0,1,0,1,0,0.
         */
        public String toString() {
            return (bMON ? "1" : "0") + "," + (bTUE ? "1" : "0") + "," + (bWED ? "1" : "0") + ","
                    + (bTHU ? "1" : "0") + "," + (bFRI ? "1" : "0") + "," + (bSTA ? "1" : "0") + ","
                    + (bSUN ? "1" : "0");
        }
    }

    /**
     * A single byte each way; the decoder uses it for ACK frames and for codes with no payload of
     * their own.
     */
    public static class MsgResultCodeResp extends BasePacket {
        public byte retCode;

        public String toString() {
            return "retCode:" + retCode;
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

    // 睡眠状态
    public static class SleepStatusResp extends BasePacket {
        public byte retCode;
        public byte sleepStatus; // 设备睡眠状态
        public byte wakeupStatus; // 设备唤醒状态

        /**
         * Consumes 1 byte, or 3 when the code is OK.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            if (retCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                sleepStatus = buffer.get();
                wakeupStatus = buffer.get();
            }
            return buffer;
        }

        public String toString() {
            return "retCode:" + retCode + ",sleepStatus:" + sleepStatus + ",wakeupStatus:"
                    + wakeupStatus;
        }
    }

    // 条数为单字节
    public static class HistorySummaryResp extends BasePacket {
        public byte retCode;
        public short count;
        public BasePacket[] responseMsg;

        public String toString() {
            return "MilkyHistoryQueryRsp [retCode=" + retCode + ", count=" + count
                    + ", responseMsg=" + Arrays.toString(responseMsg) + "]";
        }

        /**
         * The entry count is one unsigned byte: 0xC8 reads as -56 and masks to 200, so count lies
         * in 0-255 and the count <= 0 branch is taken only at 0. Each HistorySummary takes 8
         * bytes, so 200 entries read 1600 bytes.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            if (retCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                count = (short) (buffer.get() & 0xFF);
                if (count <= 0) {
                    responseMsg = null;
                } else if (responseMsg == null) {
                    responseMsg = new HistorySummary[count & 0xFFFF];
                    for (int i = 0; i < responseMsg.length; i++) {
                        responseMsg[i] = new HistorySummary();
                        responseMsg[i].parseBuffer(buffer);
                    }
                } else {
                    for (int i = 0; i < responseMsg.length; i++) {
                        if (responseMsg[i] != null) {
                            responseMsg[i].parseBuffer(buffer);
                        }
                    }
                }
            }
            return buffer;
        }
    }

    // 0x51
    public static class HistoryDetailResp extends BasePacket {
        public byte retCode;
        public short count;
        public BasePacket[] responseMsg;
        /**
         * Holds a reference to the buffer this response was parsed from.
         */
        public ByteBuffer buffer;

        /**
         * Same count rules as HistorySummaryResp, but each HistoryDetail is 5 bytes, so 255
         * entries read 1275 bytes.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            this.buffer = buffer;
            retCode = buffer.get();
            if (retCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                count = (short) (buffer.get() & 0xFF);
                if (count <= 0) {
                    responseMsg = null;
                } else if (responseMsg == null) {
                    responseMsg = new HistoryDetail[count & 0xFFFF];
                    for (int i = 0; i < responseMsg.length; i++) {
                        responseMsg[i] = new HistoryDetail();
                        responseMsg[i].parseBuffer(buffer);
                    }
                } else {
                    for (int i = 0; i < responseMsg.length; i++) {
                        if (responseMsg[i] != null) {
                            responseMsg[i].parseBuffer(buffer);
                        }
                    }
                }
            }
            return buffer;
        }
    }

    public static class HistoryDetail extends BasePacket {
        public char feature1;
        public char feature2;
        public byte statusFlag;

        /**
         * getChar reads 16 bits big-endian as an unsigned value from 0 to 65535; the base call
         * just returns the buffer.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            feature1 = buffer.getChar();
            feature2 = buffer.getChar();
            statusFlag = buffer.get();
            return super.parseBuffer(buffer);
        }
    }

    // 0x50
    public static class HistorySummaryRequ extends BasePacket {
        /**
         * Two ints: 8 bytes.
         */
        public static final int SIZE = 4 + 4;
        public int startTime;
        public int endTime;

        public HistorySummaryRequ() {
        }

        public HistorySummaryRequ(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * parseBuffer and fillBuffer use the same order, so a request written and then read back
         * keeps its values.
         */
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

    public static class HistoryDetailRequ extends BasePacket {
        /**
         * int + short + byte = 7 bytes.
         */
        public static final int SIZE = 4 + 2 + 1;

        public int startTime;
        public short offset;
        public byte count;

        public HistoryDetailRequ() {
        }

        public HistoryDetailRequ(int startTime, short offset, byte count) {
            this.startTime = startTime;
            this.offset = offset;
            this.count = count;
        }

        // 0x51
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            offset = buffer.getShort();
            count = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.putShort(offset);
            buffer.put(count);
            return buffer;
        }
    }

    public static class HistorySummary extends BasePacket {
        public int startTime;
        public byte timeStep;
        public short recordCount;
        public byte stopMode;

        public String toString() {
            return "MilkyHistorySummary [startTime=" + startTime + ", timeStep=" + timeStep
                    + ", recordCount=" + recordCount + ", stopMode=" + stopMode + "]";
        }

        /**
         * Eight bytes per record: 4-byte start, 1-byte step, 2-byte record count, 1-byte stop
         * mode.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startTime = buffer.getInt();
            timeStep = buffer.get();
            recordCount = buffer.getShort();
            stopMode = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(startTime);
            buffer.put(timeStep);
            buffer.putShort(recordCount);
            buffer.put(stopMode);
            return buffer;
        }
    }

    public static class PowerResp extends BasePacket {
        public byte retCode;
        public byte status;

        /**
         * Consumes 1 byte, or 2 when the code is OK.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            if (retCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                status = buffer.get();
            }
            return buffer;
        }
    }

    public static class CollectStatusResp extends BasePacket {
        public byte retCode; // 返回码
        public byte status; // 是否收集完成
        public int startTime; // 测量开始时间，如果retCode为0,下面数据有效
        public int countTime; // 已测试时间

        /**
         * Eight bytes on success. The 16-bit count is masked to unsigned, so 0xFFFF becomes 65535
         * rather than -1.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            retCode = buffer.get();
            if (retCode == ErrType.MAT_SDCCP_ERR_CODE_OK) {
                status = buffer.get();
                startTime = buffer.getInt();
                countTime = buffer.getShort() & 0xffff;
            }
            return buffer;
        }
    }

    // state：0停止，1是采集中
    public static class CollectStatusRequ extends BasePacket {
        public static final int SIZE = 1;
        /**
         * Package-private with default 0; outside parseBuffer, only code in this package can set
         * it.
         */
        byte status;

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            status = buffer.get();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(status);
            return buffer;
        }
    }

    public static class UpgradeSummary extends BasePacket {
        public int length; // 升级文件长度
        public int desCrc32; // 升级文件加密的crc
        public int binCrc32; // 升级文件原文件的crc
        public short usVerCode; // 需要升级的版本号

        public UpgradeSummary() {
        }

        public UpgradeSummary(short usVerCode, int length, int desCrc32, int binCrc32) {
            this.length = length;
            this.desCrc32 = desCrc32;
            this.binCrc32 = binCrc32;
            this.usVerCode = usVerCode;
        }

        /**
         * Fourteen bytes with the version first, matching the order of the constructor's
         * arguments.
         */
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            usVerCode = buffer.getShort();
            length = buffer.getInt();
            desCrc32 = buffer.getInt();
            binCrc32 = buffer.getInt();
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putShort(usVerCode);
            buffer.putInt(length);
            buffer.putInt(desCrc32);
            buffer.putInt(binCrc32);
            return buffer;
        }
    }

    public static class UpgradeDetail extends BasePacket {
        public int startIndex;
        public short count;
        public byte[] content;

        public UpgradeDetail() {
        }

        /**
         * count is stored apart from content, and parseBuffer sizes the array from count, so count
         * must equal content.length for a parse of the written bytes to line up; a short of 0x8000
         * reads as -32768 and masks to 32768.
         */
        public UpgradeDetail(int startIndex, short count, byte[] content) {
            this.startIndex = startIndex;
            this.count = count;
            this.content = content;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            startIndex = buffer.getInt();
            count = buffer.getShort();
            content = new byte[count & 0xffff];
            buffer.get(content);
            return buffer;
        }

        /**
         * With null content nothing at all is written, not even startIndex and count.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            if (null != content) {
                buffer.putInt(startIndex);
                buffer.putShort(count);
                buffer.put(content);
            }
            return buffer;
        }
    }

    public static class UpgradeStatus {
        public final static int FRAME_SIZE = 512;
        public final static int RECV_FAIL = 18; // 接收错误
        public final static int RECV_TIMEOUT = 17; // 接收超时
        public final static int SEND_FAIL = 32; // 发送错误
        public final static int OK = 16; // 成功
    }
}
