/*
 * Client side of adb's pairing_auth. SPAKE2 over edwards25519 the way BoringSSL's spake25519 does
 * it (role alice, names "adb pair client\0" / "adb pair server\0", private scalar times the
 * cofactor, password scalar padded with multiples of the group order), giving a 64-byte key; HKDF-
 * SHA256 (no salt, info "adb pairing_auth aes-128-gcm key") turns it into an AES-128-GCM key. Each
 * direction counts its messages; the count, little-endian, is the start of the 12-byte nonce.
 * Points are affine BigInteger pairs: slow, but only four scalar multiplications are needed.
 */
package com.zaldetec.shizuku.adb;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 配对用的 SPAKE2 + AES-128-GCM 上下文（客户端角色）。 */
public class PairingContext {

    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final BigInteger D = BigInteger.valueOf(-121665)
            .multiply(BigInteger.valueOf(121666).modInverse(P)).mod(P);
    /** 素数阶子群的阶 l */
    private static final BigInteger L = BigInteger.ONE.shiftLeft(252)
            .add(new BigInteger("27742317777372353535851937790883648493"));
    private static final BigInteger SQRT_M1 = BigInteger.valueOf(2).modPow(P.subtract(BigInteger.ONE).shiftRight(2), P);

    private static final BigInteger[] BASE = decode(hex("5866666666666666666666666666666666666666666666666666666666666666"));
    /** BoringSSL spake25519 的 M、N 点 */
    private static final BigInteger[] POINT_M = decode(hex("5ada7e4bf6ddd9adb6626d32131c6b5c51a1e347a3478f53cfcf441b88eed12e"));
    private static final BigInteger[] POINT_N = decode(hex("10e3df0ae37d8e7a99b5fe74b44672103dbddcbd06af680d71329a11693bc778"));

    private static final byte[] CLIENT_NAME = "adb pair client\0".getBytes();
    private static final byte[] SERVER_NAME = "adb pair server\0".getBytes();
    private static final byte[] HKDF_INFO = "adb pairing_auth aes-128-gcm key".getBytes();

    private final BigInteger privateKey;
    private final BigInteger passwordScalar;
    private final byte[] passwordHash;
    private final byte[] msg;

    private SecretKeySpec aesKey;
    private long encSequence;
    private long decSequence;

    private PairingContext(byte[] password) throws Exception {
        byte[] rnd = new byte[64];
        new SecureRandom().nextBytes(rnd);
        // 乘上余因子 8，后面与对方的点相乘时清掉小阶分量
        privateKey = fromLe(rnd).mod(L).shiftLeft(3);

        passwordHash = MessageDigest.getInstance("SHA-512").digest(password);
        BigInteger w = fromLe(passwordHash).mod(L);
        // 与 BoringSSL 一致：加 l、2l、4l 把口令标量凑成 8 的倍数
        for (int bit = 1; bit <= 4; bit <<= 1) {
            if (w.testBit(Integer.numberOfTrailingZeros(bit))) w = w.add(L.multiply(BigInteger.valueOf(bit)));
        }
        passwordScalar = w;

        msg = encode(add(mul(BASE, privateKey), mul(POINT_M, passwordScalar)));
    }

    /** 失败返回 null */
    public static PairingContext create(byte[] password) {
        try {
            return new PairingContext(password);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 本端 SPAKE2 消息（32 字节） */
    public byte[] getMsg() {
        return msg.clone();
    }

    /** 处理对方的 SPAKE2 消息，派生 AES-128-GCM 密钥 */
    public boolean initCipher(byte[] theirMsg) {
        try {
            if (theirMsg == null || theirMsg.length != 32) return false;
            BigInteger[] q = decode(theirMsg);
            if (q == null) return false;
            BigInteger[] mask = mul(POINT_N, passwordScalar);
            BigInteger[] shared = mul(add(q, new BigInteger[]{P.subtract(mask[0]).mod(P), mask[1]}), privateKey);

            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            for (byte[] part : new byte[][]{CLIENT_NAME, SERVER_NAME, msg, theirMsg, encode(shared), passwordHash}) {
                sha.update(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(part.length).array());
                sha.update(part);
            }
            byte[] keyMaterial = sha.digest();

            // HKDF-SHA256：无 salt（等于 32 字节 0），取 16 字节
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
            byte[] prk = mac.doFinal(keyMaterial);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            mac.update(HKDF_INFO);
            mac.update((byte) 1);
            aesKey = new SecretKeySpec(Arrays.copyOf(mac.doFinal(), 16), "AES");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 失败返回 null */
    public byte[] encrypt(byte[] plain) {
        byte[] out = crypt(Cipher.ENCRYPT_MODE, encSequence, plain);
        if (out != null) encSequence++;
        return out;
    }

    /** 密钥不对（配对码错误）时返回 null */
    public byte[] decrypt(byte[] cipher) {
        byte[] out = crypt(Cipher.DECRYPT_MODE, decSequence, cipher);
        if (out != null) decSequence++;
        return out;
    }

    private byte[] crypt(int mode, long sequence, byte[] data) {
        if (aesKey == null || data == null) return null;
        try {
            byte[] nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(sequence).array();
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(mode, aesKey, new GCMParameterSpec(128, nonce));
            return c.doFinal(data);
        } catch (Throwable t) {
            return null;
        }
    }

    public void close() {
        aesKey = null;
    }

    // ---- edwards25519（仿射坐标）----

    private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        BigInteger xx = a[0].multiply(b[0]), yy = a[1].multiply(b[1]);
        BigInteger t = D.multiply(xx).multiply(yy).mod(P);
        BigInteger x = a[0].multiply(b[1]).add(a[1].multiply(b[0])).multiply(BigInteger.ONE.add(t).modInverse(P)).mod(P);
        BigInteger y = yy.add(xx).multiply(BigInteger.ONE.subtract(t).mod(P).modInverse(P)).mod(P);
        return new BigInteger[]{x, y};
    }

    private static BigInteger[] mul(BigInteger[] p, BigInteger k) {
        BigInteger[] r = {BigInteger.ZERO, BigInteger.ONE};
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = add(r, r);
            if (k.testBit(i)) r = add(r, p);
        }
        return r;
    }

    private static byte[] encode(BigInteger[] p) {
        byte[] out = toLe32(p[1]);
        if (p[0].testBit(0)) out[31] |= (byte) 0x80;
        return out;
    }

    /** 不在曲线上返回 null */
    private static BigInteger[] decode(byte[] s) {
        byte[] b = s.clone();
        boolean sign = (b[31] & 0x80) != 0;
        b[31] &= 0x7f;
        BigInteger y = fromLe(b).mod(P);
        BigInteger yy = y.multiply(y);
        BigInteger u = yy.subtract(BigInteger.ONE).mod(P);
        BigInteger v = D.multiply(yy).add(BigInteger.ONE).mod(P);
        BigInteger xx = u.multiply(v.modInverse(P)).mod(P);
        BigInteger x = xx.modPow(P.add(BigInteger.valueOf(3)).shiftRight(3), P);
        if (!x.multiply(x).subtract(xx).mod(P).equals(BigInteger.ZERO)) x = x.multiply(SQRT_M1).mod(P);
        if (!x.multiply(x).subtract(xx).mod(P).equals(BigInteger.ZERO)) return null;
        if (x.testBit(0) != sign) x = P.subtract(x).mod(P);
        return new BigInteger[]{x, y};
    }

    private static BigInteger fromLe(byte[] le) {
        byte[] be = new byte[le.length];
        for (int i = 0; i < le.length; i++) be[i] = le[le.length - 1 - i];
        return new BigInteger(1, be);
    }

    private static byte[] toLe32(BigInteger v) {
        byte[] be = v.toByteArray();
        byte[] le = new byte[32];
        for (int i = 0; i < 32 && i < be.length; i++) le[i] = be[be.length - 1 - i];
        return le;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
