/*
 * Raised by AdbPairingClient when the peer's PeerInfo cannot be decrypted, which means the two
 * sides derived different keys: the pairing code was wrong.
 */
package com.zaldetec.shizuku.adb;

/** 配对码错误（对方 PeerInfo 解密失败）。 */
public class AdbInvalidPairingCodeException extends AdbException {

    public AdbInvalidPairingCodeException() {
        super("invalid pairing code");
    }
}
