/*
 * Stateless static helpers for comparing and hex-encoding byte arrays, formatting angles and areas
 * as text, hashing files and reading doubles from SharedPreferences; toHex output passed to
 * fromHex yields the same bytes.
 */
package com.galmelor.pointer.lib.util;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class DataUtils {
    /**
     * Two null arrays count as unequal; otherwise the arrays are equal only when the lengths match
     * and every byte matches.
     */
    public static boolean equalBytes(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the angle into 0 up to 360 before splitting it, so -30.5 becomes 329.5 and prints as
     * 329°30'00".
     */
    public static String formatDms(double angle) {
        double angle2 = angle + 1.3888888888888888E-7d;
        while (angle2 < 0.0d) {
            angle2 += 360.0d;
        }
        while (angle2 >= 360.0d) {
            angle2 -= 360.0d;
        }
        int deg = (int) angle2;
        double frac = (angle2 - deg) * 60.0d;
        int min = (int) frac;
        double sec = (frac - min) * 60.0d;
        // Seconds that round up to 60 carry into the minutes, and 60 minutes into the degrees.
        if (sec >= 59.5d) {
            sec = 0.0d;
            if (60 == ++min) {
                min = 0;
                deg = (deg + 1) % 360;
            }
        }
        return String.format(Locale.US, "%d°%02d'%02.0f\"", Integer.valueOf(deg), Integer.valueOf(min), Double.valueOf(sec));
    }

    /**
     * Masking with 255 keeps negative bytes to two digits and single digits get a leading zero, so
     * {10, -1} gives 0aff.
     */
    public static String toHex(byte[] bytes) {
        if (bytes.length == 0) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            String s = Integer.toHexString(b & 255);
            if (1 == s.length()) {
                hex.append('0');
            }
            hex.append(s);
        }
        return hex.toString();
    }

    /**
     * Odd lengths throw; each character pair makes one byte with the high digit shifted four bits,
     * so 0aff gives {10, -1}.
     */
    public static byte[] fromHex(String hex) {
        if ("".equals(hex)) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex is not a valid byte array representation");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) + Character.digit(hex.charAt((i * 2) + 1), 16));
        }
        return bytes;
    }

    /**
     * Returns null on any failure, such as an unreadable file; the finally block closes the stream
     * even on the normal return.
     */
    public static byte[] sha256(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream fin = new FileInputStream(file);
            try {
                byte[] buff = new byte[4096];
                while (true) {
                    int c = fin.read(buff);
                    if (-1 == c) {
                        return digest.digest();
                    }
                    if (c > 0) {
                        digest.update(buff, 0, c);
                    }
                }
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects the key to hold a long whose bits encode the double; an absent key returns
     * defaultValue.
     */
    public static double getDouble(SharedPreferences sp, String key, double defaultValue) {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(sp.getLong(key, 0));
    }

    /**
     * Drops the sign; values of 10000 and above show as hectares, e.g. 12345 gives 1.2ha, and
     * smaller values show as whole square metres.
     */
    public static String formatArea(double value) {
        double value2 = Math.abs(value);
        if (value2 >= 10000.0d) {
            return String.format(Locale.US, "%.1fha", Double.valueOf(value2 / 10000.0d));
        }
        return String.format(Locale.US, "%.0fm²", Double.valueOf(value2));
    }
}
