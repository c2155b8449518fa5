/*
 * Where AdbKey keeps its RSA private key (PKCS#8 bytes): put stores it, get gives it back or null
 * when nothing is stored.
 */
package com.zaldetec.shizuku.adb;

/** adb 私钥的存取接口（PKCS#8 字节）。 */
public interface AdbKeyStore {

    void put(byte[] data);

    /** 没存过返回 null */
    byte[] get();
}
