/*
 * Error raised by the adb client, the key signer and the pairing client when the peer or the local
 * TLS stack does not give what the protocol needs.
 */
package com.zaldetec.shizuku.adb;

/** adb 连接 / 配对过程中的错误。 */
public class AdbException extends Exception {

    public AdbException(String message) {
        super(message);
    }

    public AdbException(String message, Throwable cause) {
        super(message, cause);
    }
}
