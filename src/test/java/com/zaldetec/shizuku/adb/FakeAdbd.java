/*
 * Loopback stand-in for the device's adbd, for tests: answers CNXN with AUTH (checks the signed
 * token against the expected key; unknown keys must send their public key) or with STLS (TLS with
 * a required client certificate), then runs each "shell:" stream in this machine's sh.
 */
package com.zaldetec.shizuku.adb;

import android.content.Context;
import android.util.Base64;

import com.zaldetec.shizuku.ShizukuManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FakeAdbd implements AutoCloseable {
    public enum Mode { AUTH_KNOWN, AUTH_UNKNOWN, STLS }

    public final ServerSocket server;
    public volatile byte[] receivedPublicKey;
    public volatile String lastShell;
    private final Mode mode;
    private final RSAPublicKey key;

    public FakeAdbd(Mode mode, RSAPublicKey key) throws Exception {
        this.mode = mode;
        this.key = key;
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (Exception ignore) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            if (AdbMessage.read(in).command != AdbMessage.CNXN) return;
            if (mode == Mode.STLS) {
                out.write(new AdbMessage(AdbMessage.STLS, 0x01000000, 0, (byte[]) null).toByteArray());
                if (AdbMessage.read(in).command != AdbMessage.STLS) return;
                SSLSocket ssl = (SSLSocket) serverTls().getSocketFactory().createSocket(s, null, s.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.setNeedClientAuth(true);
                ssl.startHandshake();
                X509Certificate peer = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
                if (!peer.getPublicKey().equals(key)) return;
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
            } else {
                byte[] token = new byte[20];
                new Random().nextBytes(token);
                out.write(new AdbMessage(AdbMessage.AUTH, 1, 0, token).toByteArray());
                AdbMessage sig = AdbMessage.read(in);
                if (mode == Mode.AUTH_UNKNOWN) {
                    out.write(new AdbMessage(AdbMessage.AUTH, 1, 0, token).toByteArray());
                    receivedPublicKey = AdbMessage.read(in).data;
                } else if (!signedBy(sig.data, token)) {
                    return;
                }
            }
            out.write(new AdbMessage(AdbMessage.CNXN, 0x01000001, 4096, "device::").toByteArray());
            AdbMessage open = AdbMessage.read(in);
            String dest = new String(open.data).replace("\0", "");
            lastShell = dest;
            out.write(new AdbMessage(AdbMessage.OKAY, 77, open.arg0, (byte[]) null).toByteArray());
            Process p = new ProcessBuilder("sh", "-c", dest.substring("shell:".length())).redirectErrorStream(true).start();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            p.getInputStream().transferTo(buf);
            p.waitFor();
            out.write(new AdbMessage(AdbMessage.WRTE, 77, open.arg0, buf.toByteArray()).toByteArray());
            AdbMessage.read(in); // OKAY
            out.write(new AdbMessage(AdbMessage.CLSE, 77, open.arg0, (byte[]) null).toByteArray());
            AdbMessage.read(in); // CLSE
        } catch (Exception ignore) {
        }
    }

    /** PKCS#1 v1.5 block of the token, as adbd's RSA_verify(NID_sha1) checks it */
    private boolean signedBy(byte[] sig, byte[] token) {
        byte[] m = new BigInteger(1, sig).modPow(key.getPublicExponent(), key.getModulus()).toByteArray();
        return m[0] == 1 && Arrays.equals(Arrays.copyOfRange(m, m.length - token.length, m.length), token);
    }

    /** server-side TLS with its own self-signed certificate and any client certificate */
    public static SSLContext serverTls() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        X509Certificate cert = SelfSignedCert.create(kp.getPublic().getEncoded(), kp.getPrivate(), "adbd", 0L, 4102444800000L);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("k", kp.getPrivate(), "p".toCharArray(), new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "p".toCharArray());
        TrustManager any = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext ctx = SSLContext.getInstance("TLSv1.3");
        ctx.init(kmf.getKeyManagers(), new TrustManager[]{any}, null);
        return ctx;
    }

    /** the public half of the key ShizukuManager keeps in its preferences */
    public static RSAPublicKey appKey(Context c) throws Exception {
        ShizukuManager.getAdbKey(c);
        byte[] der = Base64.decode(c.getSharedPreferences("yjw_shizuku", 0).getString("adbkey", null), 0);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(der));
        return (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
