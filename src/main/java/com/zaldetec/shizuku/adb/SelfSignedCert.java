/*
 * Builds a self-signed X.509 certificate by hand-encoding the to-be-signed DER structure, signing
 * it with SHA256withRSA using the given private key, and parsing the bytes back through
 * CertificateFactory. The same common-name structure serves as both issuer and subject, and the
 * serial is always 1. The caller supplies the already-encoded SubjectPublicKeyInfo and the
 * validity bounds.
 */
package com.zaldetec.shizuku.adb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** 零第三方依赖的自签 X.509 v3 证书签发器（用 JDK Signature SHA256withRSA，DER 手编码）。 */
public final class SelfSignedCert {
    private static final byte[] OID_COMMON_NAME = {(byte) 0x55, 0x04, 0x03};
    private static final byte[] OID_SHA256_RSA = {(byte) 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
            0x01, 0x01, 0x0b};

    private SelfSignedCert() {
    }

    public static X509Certificate create(byte[] subjectPublicKeyInfo, PrivateKey signKey, String commonName,
                                         long notBeforeMillis, long notAfterMillis) throws Exception {
        // Null inputs become empty, so encoding continues and any problem with them surfaces
        // later, at signing or parsing.
        if (subjectPublicKeyInfo == null) subjectPublicKeyInfo = new byte[0];
        if (commonName == null) commonName = "";

        // One AlgorithmIdentifier, with an explicit NULL parameter, is used both inside the TBS
        // data and again as the outer signature algorithm.
        byte[] algid = der(0x30, concat(der(0x06, OID_SHA256_RSA), der(0x05, new byte[0])));
        byte[] name = rdnCn(commonName);

        ByteArrayOutputStream tbsData = new ByteArrayOutputStream();
        // Context tag [0] wrapping INTEGER 2 marks version v3, since versions count from 0.
        write(tbsData, der(0xa0, integer(BigInteger.valueOf(2))));
        write(tbsData, integer(BigInteger.ONE));
        write(tbsData, algid);
        write(tbsData, name);
        // Validity is a SEQUENCE of two times, UTCTime before 2050 and GeneralizedTime from
        // 2050 on; for example, 0 ms encodes as 700101000000Z.
        write(tbsData, der(0x30, concat(utcTime(notBeforeMillis), utcTime(notAfterMillis))));
        // The subject repeats the issuer name, which makes the certificate self-issued.
        write(tbsData, name);
        write(tbsData, subjectPublicKeyInfo);
        byte[] tbs = der(0x30, tbsData.toByteArray());

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signKey);
        signature.update(tbs);
        byte[] sig = signature.sign();

        // The signature is a BIT STRING whose leading 0 byte says no bits are unused.
        byte[] cert = der(0x30, concat(tbs, algid, der(0x03, concat(new byte[]{0x00}, sig))));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
    }

    private static byte[] rdnCn(String commonName) {
        // Encoded as SEQUENCE of SET of one SEQUENCE holding the attribute OID and a UTF8String
        // value.
        byte[] atv = der(0x30, concat(der(0x06, OID_COMMON_NAME), der(0x0c, commonName.getBytes())));
        return der(0x30, der(0x31, atv));
    }

    private static byte[] utcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = format.format(new Date(millis));
        if (Long.parseLong(text.substring(0, text.length() - 11)) >= 2050) {
            return der(0x18, text.getBytes());
        }
        return der(0x17, text.substring(text.length() - 13).getBytes());
    }

    /**
     * toByteArray gives minimal two's-complement bytes, so 1 encodes as 02 01 01.
     */
    private static byte[] integer(BigInteger value) {
        return der(0x02, value.toByteArray());
    }

    /**
     * Writes the tag and then the length: short form below 128, 0x81 plus one byte up to 255,
     * otherwise 0x82 plus two bytes. For example, a 300-byte value gets 82 01 2C.
     */
    private static byte[] der(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length < 128) {
            out.write(value.length);
        } else if (value.length <= 0xFF) {
            out.write(0x81);
            out.write(value.length);
        } else {
            out.write(0x82);
            out.write((value.length >> 8) & 0xFF);
            out.write(value.length & 0xFF);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, parts);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[]... parts) {
        for (int i = 0; i < parts.length; i++) out.write(parts[i], 0, parts[i].length);
    }
}
