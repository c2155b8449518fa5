/*
 * One adb wire packet: a 24-byte little-endian header (command, arg0, arg1, payload length,
 * payload byte sum, magic = ~command) followed by the payload. toByteArray writes it, read takes
 * one from a stream. A String payload is sent with a trailing NUL, as adb service names are.
 */
package com.zaldetec.shizuku.adb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** adb 协议的一个数据包（头 24 字节，小端）。 */
public class AdbMessage {

    public static final int CNXN = 0x4e584e43;
    public static final int AUTH = 0x48545541;
    public static final int STLS = 0x534c5453;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int WRTE = 0x45545257;
    public static final int CLSE = 0x45534c43;

    /** 单包 payload 上限（adbd 最大 1MB） */
    private static final int MAX_PAYLOAD = 1024 * 1024;

    public final int command;
    public final int arg0;
    public final int arg1;
    public final byte[] data;

    public AdbMessage(int command, int arg0, int arg1, String data) {
        this(command, arg0, arg1, data == null ? null : (data + "\0").getBytes());
    }

    public AdbMessage(int command, int arg0, int arg1, byte[] data) {
        this.command = command;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] toByteArray() {
        ByteBuffer b = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(checksum(data)).putInt(~command);
        b.put(data);
        return b.array();
    }

    /** 读一个包；magic 不对或 payload 过大抛 AdbException */
    public static AdbMessage read(InputStream in) throws IOException, AdbException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[24];
        din.readFully(head);
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int command = b.getInt(), arg0 = b.getInt(), arg1 = b.getInt(), len = b.getInt();
        b.getInt(); // checksum：新版 adbd 不再校验
        if (b.getInt() != ~command) throw new AdbException("bad adb packet magic");
        if (len < 0 || len > MAX_PAYLOAD) throw new AdbException("bad adb payload length " + len);
        byte[] data = new byte[len];
        din.readFully(data);
        return new AdbMessage(command, arg0, arg1, data);
    }

    private static int checksum(byte[] data) {
        int sum = 0;
        for (byte v : data) sum += v & 0xff;
        return sum;
    }
}
