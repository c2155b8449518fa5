/*
 * Persists one adb key blob in the given SharedPreferences as an unwrapped Base64 string under a
 * fixed entry, and reads it back.
 */
package com.zaldetec.shizuku.adb;

import android.content.SharedPreferences;
import android.util.Base64;

/** 把 adb key 以 Base64 存到 SharedPreferences。 */
public class PrefsAdbKeyStore implements AdbKeyStore {
    private static final String KEY = "adbkey";
    private final SharedPreferences preference;

    public PrefsAdbKeyStore(SharedPreferences preference) {
        this.preference = preference;
    }

    @Override
    public void put(byte[] data) {
        // apply saves asynchronously and replaces any previously stored key.
        preference.edit().putString(KEY, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    @Override
    public byte[] get() {
        String value = preference.getString(KEY, null);
        // null means nothing is stored; undecodable text also yields null below.
        if (value == null) return null;
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (Throwable e) {
            return null;
        }
    }
}
