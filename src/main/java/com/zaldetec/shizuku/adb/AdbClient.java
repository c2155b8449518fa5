/*
 * Minimal adb host-side client for the local adbd: connect sends CNXN and answers what adbd asks
 * for, either STLS (the socket is upgraded to TLS with AdbKey's client certificate, as wireless
 * debugging does) or AUTH (the token is signed with AdbKey; if adbd does not know the key, the
 * public key is sent and the user confirms on the device). shellCommand opens a "shell:" stream,
 * hands every WRTE payload to the listener and returns when adbd closes the stream.
 */
package com.zaldetec.shizuku.adb;

import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/** 连接本机 adbd，执行 shell 命令。 */
public class AdbClient implements Closeable {

    private static final String TAG = "YjwAdbClient";

    /** 带 "跳过校验和" 的协议版本 */
    private static final int A_VERSION = 0x01000001;
    private static final int A_STLS_VERSION = 0x01000000;
    private static final int MAX_DATA = 1024 * 1024;

    private static final int AUTH_TOKEN = 1;
    private static final int AUTH_SIGNATURE = 2;
    private static final int AUTH_RSAPUBLICKEY = 3;

    /** 首次授权要等用户在设备上点"允许"，超时放宽 */
    private static final int TIMEOUT_MS = 30_000;

    public interface OutputListener {
        void onOutput(byte[] bytes);
    }

    private final String host;
    private final int port;
    private final AdbKey key;

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int nextLocalId = 1;

    public AdbClient(String host, int port, AdbKey key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    public void connect() throws Exception {
        socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(host, port), 5000);
        socket.setSoTimeout(TIMEOUT_MS);
        in = socket.getInputStream();
        out = socket.getOutputStream();

        write(new AdbMessage(AdbMessage.CNXN, A_VERSION, MAX_DATA, "host::"));
        AdbMessage msg = AdbMessage.read(in);
        if (msg.command == AdbMessage.STLS) {
            // 无线调试：升级为 TLS，用配对时交给 adbd 的证书鉴权
            write(new AdbMessage(AdbMessage.STLS, A_STLS_VERSION, 0, (byte[]) null));
            SSLSocket ssl = (SSLSocket) key.getSslContext().getSocketFactory()
                    .createSocket(socket, host, port, true);
            ssl.startHandshake();
            socket = ssl;
            in = ssl.getInputStream();
            out = ssl.getOutputStream();
            msg = AdbMessage.read(in);
        } else if (msg.command == AdbMessage.AUTH && msg.arg0 == AUTH_TOKEN) {
            write(new AdbMessage(AdbMessage.AUTH, AUTH_SIGNATURE, 0, key.sign(msg.data)));
            msg = AdbMessage.read(in);
            if (msg.command == AdbMessage.AUTH) {
                // adbd 不认识这把钥匙：发公钥，等用户在设备上允许
                Log.i(TAG, "signature not accepted, sending public key");
                write(new AdbMessage(AdbMessage.AUTH, AUTH_RSAPUBLICKEY, 0, key.getAdbPublicKey()));
                msg = AdbMessage.read(in);
            }
        }
        if (msg.command != AdbMessage.CNXN) {
            throw new AdbException("adb connect refused, command=0x" + Integer.toHexString(msg.command));
        }
        Log.i(TAG, "connected to adbd " + host + ":" + port + " " + new String(msg.data).trim());
    }

    /** 执行 shell 命令，阻塞到 adbd 关闭该流 */
    public void shellCommand(String cmd, OutputListener listener) throws Exception {
        int localId = nextLocalId++;
        int remoteId = 0;
        write(new AdbMessage(AdbMessage.OPEN, localId, 0, "shell:" + cmd));
        while (true) {
            AdbMessage msg = AdbMessage.read(in);
            // 其他流的包不理会
            if (msg.arg1 != localId) continue;
            if (msg.command == AdbMessage.OKAY) {
                remoteId = msg.arg0;
            } else if (msg.command == AdbMessage.WRTE) {
                remoteId = msg.arg0;
                if (listener != null) listener.onOutput(msg.data);
                write(new AdbMessage(AdbMessage.OKAY, localId, remoteId, (byte[]) null));
            } else if (msg.command == AdbMessage.CLSE) {
                if (remoteId == 0) throw new AdbException("adbd refused shell stream");
                write(new AdbMessage(AdbMessage.CLSE, localId, remoteId, (byte[]) null));
                return;
            }
        }
    }

    private void write(AdbMessage msg) throws Exception {
        out.write(msg.toByteArray());
        out.flush();
    }

    @Override
    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (Throwable ignore) {
        }
        socket = null;
    }
}
