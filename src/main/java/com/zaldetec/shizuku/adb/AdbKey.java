/*
 * Loads an RSA private key from the given store, or generates a 2048-bit key with exponent F4 and
 * saves its PKCS#8 bytes when the stored key is absent or unparsable. The public key is rebuilt
 * from the private modulus, and a self-signed certificate is made from the pair. getAdbPublicKey
 * serialises the public key in ADB's little-endian word layout and caches it. sign builds a PKCS#1
 * v1.5 block by hand and runs raw RSA over it. getSslContext lazily builds one TLS context whose
 * key manager offers that certificate and key as the client identity.
 */
package com.zaldetec.shizuku.adb;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;

public class AdbKey {
    private static final String TAG = "YjwAdbKey";

    // PKCS#1 SHA-1 DigestInfo 前缀
    private static final byte[] DIGEST_INFO_SHA1 = new byte[]{
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14
    };

    // Android 公钥格式: 1 int (64) + 1 int (n0inv) + 64 int (modulus) + 64 int (rr) + 1 int (exponent) = 524
    private static final int ANDROID_PUBKEY_MODULUS_SIZE_WORDS = 64;
    /**
     * 64 words of 4 bytes give 256 bytes, so every routine here assumes a 2048-bit modulus.
     */
    private static final int ANDROID_PUBKEY_MODULUS_SIZE = ANDROID_PUBKEY_MODULUS_SIZE_WORDS * 4;
    /**
     * adbEncode allocates exactly this size and fills it completely, so buffer.array() carries no
     * unused trailing bytes into the Base64 text.
     */
    private static final int RSA_PUBLIC_KEY_SIZE = 2 * 4 + ANDROID_PUBKEY_MODULUS_SIZE * 2 + 4;

    private final String name;
    private final RSAPrivateKey privateKey;
    private final RSAPublicKey publicKey;
    private final X509Certificate certificate;
    /**
     * Lazily filled by getAdbPublicKey; the key never changes, so a repeated computation on a
     * racing first call yields equal bytes.
     */
    private byte[] adbPublicKey;
    private SSLContext sslContext;

    public AdbKey(AdbKeyStore store, String name) throws Exception {
        this.name = name;

        // With a null store the key is never persisted, so every construction produces a fresh
        // identity.
        byte[] encoded = store == null ? null : store.get();
        RSAPrivateKey priv = null;
        if (encoded != null) {
            try {
                KeyFactory kf = KeyFactory.getInstance("RSA");
                priv = (RSAPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(encoded));
            } catch (Throwable e) {
                Log.w(TAG, "stored adb key is broken, regenerate", e);
            }
        }

        if (priv == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
            KeyPair pair = gen.generateKeyPair();
            priv = (RSAPrivateKey) pair.getPrivate();
            if (store != null) store.put(priv.getEncoded());
        }

        privateKey = priv;

        KeyFactory kf = KeyFactory.getInstance("RSA");
        // The exponent is taken as F4 rather than read from the stored key, matching the exponent
        // used when generating at construction.
        publicKey = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), RSAKeyGenParameterSpec.F4));
        // This certificate is what KeyManagerImpl hands to the TLS handshake along with
        // privateKey.
        certificate = SelfSignedCert.create(publicKey.getEncoded(), privateKey, "00",
                0L, 2461449600L * 1000L); // 2048-01-01
    }

    /**
     * ADB 客户端公钥（Android Bionic mincrypt 格式 + Base64 + name\0）
     */
    public byte[] getAdbPublicKey() {
        // Unsynchronised lazy init; computed once per instance in the common case.
        if (adbPublicKey == null) {
            adbPublicKey = adbEncode(publicKey, name);
        }
        return adbPublicKey;
    }

    /**
     * RSA PKCS#1 v1.5 SHA-1 签名（对应 mincrypt / Conscrypt NONEwithRSA）
     */
    public byte[] sign(byte[] data) throws Exception {
        // 256 is the modulus length in bytes. For a 20-byte token: 256 - 3 - 15 - 20 = 218 padding
        // bytes. Inputs longer than 230 bytes would leave fewer than the 8 padding bytes PKCS#1
        // requires and are rejected.
        int paddingLen = 256 - 3 - DIGEST_INFO_SHA1.length - data.length;
        if (paddingLen < 8) {
            throw new AdbException("token too long to sign");
        }

        // Holds everything except data; with the 20-byte example it is 218 + 3 + 15 = 236 bytes,
        // and data fills it to exactly 256.
        byte[] msg = new byte[paddingLen + 3 + DIGEST_INFO_SHA1.length];
        msg[0] = 0;
        msg[1] = 1;
        // Resulting layout: 0x00, 0x01, paddingLen bytes of 0xFF, 0x00, DigestInfo prefix, then
        // data.
        for (int i = 2; i < 2 + paddingLen; i++) msg[i] = (byte) 0xFF;
        msg[2 + paddingLen] = 0;
        System.arraycopy(DIGEST_INFO_SHA1, 0, msg, 3 + paddingLen, DIGEST_INFO_SHA1.length);

        // data 由 doFinal 追加在填充之后，凑满 256 字节
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        // Raw RSA with the private key over the padded block is the signature; NoPadding keeps the
        // cipher from adding its own padding.
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        cipher.update(msg);
        return cipher.doFinal(data);
    }

    public synchronized SSLContext getSslContext() throws Exception {
        // synchronized makes concurrent first callers share one context instead of building
        // several.
        if (sslContext != null) return sslContext;
        SSLContext ctx;
        try {
            // Falls back to the generic protocol when the provider lacks TLSv1.3.
            ctx = SSLContext.getInstance("TLSv1.3");
        } catch (Throwable e) {
            Log.w(TAG, "TLSv1.3 not available, fallback to TLS", e);
            ctx = SSLContext.getInstance("TLS");
        }
        ctx.init(new KeyManager[]{new KeyManagerImpl()},
                new TrustManager[]{new TrustManagerImpl()},
                new SecureRandom());
        sslContext = ctx;
        return ctx;
    }

    /**
     * len -> n0inv -> modulus -> rr -> exponent（小端）
     */
    private static byte[] adbEncode(RSAPublicKey pub, String name) {
        final int words = ANDROID_PUBKEY_MODULUS_SIZE_WORDS;
        final int bits = ANDROID_PUBKEY_MODULUS_SIZE * 8;

        // 2^32, the word base used for n0inv and for splitting numbers into words.
        BigInteger r32 = BigInteger.ZERO.setBit(32);
        BigInteger n = pub.getModulus();
        // n0inv is -(n^-1) mod 2^32; intValue keeps the low 32 bits. Example: if n mod 2^32 = 3,
        // the inverse is 0xAAAAAAAB (3 × it = 1 mod 2^32), and negated it stores 0x55555555. An
        // RSA modulus is odd, so the inverse exists.
        BigInteger n0inv = n.remainder(r32).modInverse(r32).negate();
        // rr = (2^2048)^2 mod n, the squared Montgomery constant stored alongside the modulus.
        BigInteger rr = BigInteger.ZERO.setBit(bits).modPow(BigInteger.valueOf(2), n);

        ByteBuffer buffer = ByteBuffer.allocate(RSA_PUBLIC_KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(words);
        buffer.putInt(n0inv.intValue());

        // Modulus words go out least significant first, matching the little-endian byte order of
        // the buffer.
        for (int v : toAdbEncoded(n)) buffer.putInt(v);
        for (int v : toAdbEncoded(rr)) buffer.putInt(v);
        // F4 fits in an int, so intValue loses nothing here.
        buffer.putInt(pub.getPublicExponent().intValue());

        byte[] base64 = Base64.encode(buffer.array(), Base64.NO_WRAP);
        // A space separates the Base64 key from the name and a trailing NUL terminates it;
        // getBytes uses the platform default charset.
        byte[] nameBytes = (" " + name + "\0").getBytes();
        byte[] out = new byte[base64.length + nameBytes.length];
        System.arraycopy(base64, 0, out, 0, base64.length);
        System.arraycopy(nameBytes, 0, out, base64.length, nameBytes.length);
        return out;
    }

    /**
     * Splits n into 64 32-bit words, least significant first, by repeated division by 2^32; bits
     * above 2048 are dropped. Example: n = 2^32 + 5 gives result[0] = 5, result[1] = 1, and zeros
     * after. Words of 2^31 or more become negative ints, but putInt writes the same bits.
     */
    private static int[] toAdbEncoded(BigInteger n) {
        final int bits = ANDROID_PUBKEY_MODULUS_SIZE * 8;
        BigInteger r32 = BigInteger.ZERO.setBit(32);
        final int words = bits / 32;
        int[] result = new int[words];

        BigInteger[] qr;
        BigInteger rem = n;
        for (int i = 0; i < words; ++i) {
            qr = rem.divideAndRemainder(r32);
            rem = qr[0];
            result[i] = qr[1].intValue();
        }

        return result;
    }

    // ---- TLS ----

    private final class KeyManagerImpl extends X509ExtendedKeyManager {
        private final String alias = "key";

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            // Offers the single alias only when RSA is among the requested key types; a null list
            // or no RSA means no client certificate is sent.
            if (keyType == null) return null;
            for (String type : keyType) {
                if ("RSA".equals(type)) return alias;
            }
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            // Only the alias returned by chooseClientAlias resolves; any other alias yields null.
            return "key".equals(alias) ? new X509Certificate[]{certificate} : null;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return "key".equals(alias) ? privateKey : null;
        }

        /**
         * Server-side lookups return null, so this manager can only act as a TLS client.
         */
        @Override public String[] getClientAliases(String keyType, Principal[] issuers) { return null; }
        @Override public String[] getServerAliases(String keyType, Principal[] issuers) { return null; }
        @Override public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) { return null; }
    }

    @SuppressWarnings("TrustAllX509TrustManager")
    private static final class TrustManagerImpl extends X509ExtendedTrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array advertises no accepted issuers to the peer.
            return new X509Certificate[0];
        }
    }
}
