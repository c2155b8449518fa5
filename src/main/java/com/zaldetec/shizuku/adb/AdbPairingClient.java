package com.zaldetec.shizuku.adb;

import android.util.Log;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

/**
 * wireless-adb 配对客户端（"使用配对码配对"）。
 * <p>流程：建 TCP 并升级为 TLS，用配对码 + TLS 导出的密钥材料作为 SPAKE2 口令，
 * 交换 SPAKE2 消息建立加密通道，再交换加密的 PeerInfo（含本端 ADB 公钥）。
 *
 * <p>用法：
 * <pre>{@code
 * try (AdbPairingClient client = new AdbPairingClient("127.0.0.1", pairingPort, pairingCode, key)) {
 *     if (client.start()) { ... }
 * }
 * }</pre>
 */
public class AdbPairingClient implements Closeable {

    private static final String TAG = "YjwAdbPair";

    /** TLS 导出密钥材料时用的 label（含结尾的 \0） */
    private static final String EXPORTED_KEY_LABEL = "adb-label\u0000";
    /** 导出密钥长度 */
    private static final int EXPORTED_KEY_SIZE = 64;

    /** 本端支持的最老密钥协议版本 */
    private static final byte MIN_SUPPORTED_KEY_HEADER_VERSION = 1;
    /** 本端支持的最新密钥协议版本 */
    private static final byte MAX_SUPPORTED_KEY_HEADER_VERSION = 1;
    /** 当前发送用的密钥协议版本 */
    private static final byte CURRENT_KEY_HEADER_VERSION = 1;

    /** 包头长度：version(1B) + type(1B) + payload_len(4B) */
    private static final int PAIRING_PACKET_HEADER_SIZE = 6;

    /** 单包最大 payload，超出即判无效 */
    private static final int MAX_PAYLOAD_SIZE = 2 * 8192;

    /** PeerInfo：8192 字节，首字节 type + 公钥（空字节填充） */
    private static final int MAX_PEER_INFO_SIZE = 8192;

    private static final byte TYPE_SPAKE2_MSG = 0;
    private static final byte TYPE_PEER_INFO = 1;
    private static final byte PEER_INFO_TYPE_ADB_RSA_PUB_KEY = 0;

    private final String host;
    private final int port;
    private final String pairCode;
    private final AdbKey key;

    private Socket socket;
    private SSLSocket sslSocket;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private PairingContext pairingContext;

    /** 是否已建立 TLS 连接并开始配对 */
    private boolean started;

    public AdbPairingClient(String host, int port, String pairCode, AdbKey key) {
        this.host = host;
        this.port = port;
        this.pairCode = pairCode;
        this.key = key;
    }

    /**
     * 执行完整配对流程。
     *
     * @return 配对成功返回 true；配对码错误抛 {@link AdbInvalidPairingCodeException}
     */
    public boolean start() throws Exception {
        setupTlsConnection();
        started = true;

        if (!doExchangeMsgs()) {
            return false;
        }

        if (!doExchangePeerInfo()) {
            return false;
        }

        return true;
    }

    // 建 TCP，升级为 TLS
    private void setupTlsConnection() throws Exception {
        socket = new Socket(host, port);
        socket.setTcpNoDelay(true);
        socket.setSoTimeout(20_000);

        sslSocket = (SSLSocket) key.getSslContext().getSocketFactory()
                .createSocket(socket, host, port, true);
        sslSocket.startHandshake();
        Log.d(TAG, "TLS handshake succeeded, socket=" + sslSocket.getClass().getName());

        inputStream = new DataInputStream(sslSocket.getInputStream());
        outputStream = new DataOutputStream(sslSocket.getOutputStream());

        // password = 配对码字节 + TLS exporter 派生的 64 字节，喂给 SPAKE2
        byte[] pairCodeBytes = pairCode.getBytes();
        byte[] keyMaterial = ConscryptCompat.exportKeyingMaterial(
                sslSocket, EXPORTED_KEY_LABEL, EXPORTED_KEY_SIZE);
        byte[] passwordBytes = new byte[pairCodeBytes.length + keyMaterial.length];
        System.arraycopy(pairCodeBytes, 0, passwordBytes, 0, pairCodeBytes.length);
        System.arraycopy(keyMaterial, 0, passwordBytes, pairCodeBytes.length, keyMaterial.length);

        pairingContext = PairingContext.create(passwordBytes);
        if (pairingContext == null) {
            throw new AdbException("Unable to create PairingContext");
        }
    }

    // 交换 SPAKE2 消息：先发本端 msg，再读对方 msg
    private boolean doExchangeMsgs() throws Exception {
        byte[] msg = pairingContext.getMsg();
        writeHeader(new byte[]{CURRENT_KEY_HEADER_VERSION, TYPE_SPAKE2_MSG}, msg.length);
        outputStream.write(msg);
        outputStream.flush();
        Log.d(TAG, "write SPAKE2 msg, size=" + msg.length);

        byte[] header = readHeader();
        if (header == null || header[1] != TYPE_SPAKE2_MSG) {
            return false;
        }

        // 读 peer 的 spake2 msg，initCipher 初始化加密通道
        int size = ByteBuffer.wrap(header, 2, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        byte[] theirMessage = new byte[size];
        inputStream.readFully(theirMessage);
        return pairingContext.initCipher(theirMessage);
    }

    // 交换加密 PeerInfo
    private boolean doExchangePeerInfo() throws Exception {
        ByteBuffer peerInfo = ByteBuffer.allocate(MAX_PEER_INFO_SIZE).order(ByteOrder.BIG_ENDIAN);
        peerInfo.put(PEER_INFO_TYPE_ADB_RSA_PUB_KEY);
        byte[] data = Arrays.copyOf(key.getAdbPublicKey(), MAX_PEER_INFO_SIZE - 1);
        peerInfo.put(data);

        byte[] encrypted = pairingContext.encrypt(peerInfo.array());
        if (encrypted == null) {
            return false;
        }
        writeHeader(new byte[]{CURRENT_KEY_HEADER_VERSION, TYPE_PEER_INFO}, encrypted.length);
        outputStream.write(encrypted);
        outputStream.flush();
        Log.d(TAG, "write encrypted PeerInfo, size=" + encrypted.length);

        byte[] header = readHeader();
        if (header == null || header[1] != TYPE_PEER_INFO) {
            return false;
        }

        int size = ByteBuffer.wrap(header, 2, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        byte[] theirMessage = new byte[size];
        inputStream.readFully(theirMessage);

        // 解密失败视为配对码错误
        byte[] decrypted = pairingContext.decrypt(theirMessage);
        if (decrypted == null) {
            throw new AdbInvalidPairingCodeException();
        }
        if (decrypted.length != MAX_PEER_INFO_SIZE) {
            Log.e(TAG, "Got size=" + decrypted.length + ", expected " + MAX_PEER_INFO_SIZE);
            return false;
        }
        // 解密内容（首字节 type + peer 公钥）本客户端不需要消费，忽略即可
        return true;
    }

    private void writeHeader(byte[] headerData, int payloadLength) throws Exception {
        ByteBuffer header = ByteBuffer.allocate(PAIRING_PACKET_HEADER_SIZE).order(ByteOrder.BIG_ENDIAN);
        header.put(headerData[0]);           // version
        header.put(headerData[1]);           // type
        header.putInt(payloadLength);        // payload length
        outputStream.write(header.array());
    }

    private byte[] readHeader() throws Exception {
        byte[] header = new byte[PAIRING_PACKET_HEADER_SIZE];
        inputStream.readFully(header);

        // 校验协议版本在本端支持范围内
        if (header[0] < MIN_SUPPORTED_KEY_HEADER_VERSION
                || header[0] > MAX_SUPPORTED_KEY_HEADER_VERSION) {
            Log.e(TAG, "PairingPacketHeader version mismatch (us=" + MAX_SUPPORTED_KEY_HEADER_VERSION
                    + " them=" + header[0] + ")");
            return null;
        }

        if (header[1] != TYPE_SPAKE2_MSG && header[1] != TYPE_PEER_INFO) {
            Log.e(TAG, "Unknown PairingPacket type=" + header[1]);
            return null;
        }

        int length = ByteBuffer.wrap(header, 2, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        if (length <= 0 || length > MAX_PAYLOAD_SIZE) {
            Log.e(TAG, "payload not within a safe size (size=" + length + ")");
            return null;
        }

        Log.d(TAG, "read PairingPacketHeader version=" + header[0] + ", type=" + header[1] + ", payload=" + length);
        return header;
    }

    @Override
    public void close() {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
        closeQuietly(sslSocket);
        closeQuietly(socket);
        if (pairingContext != null) {
            pairingContext.close();
            pairingContext = null;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }
}
