package org.telnovel.desktop.data.util;

/**
 * Base64 encoding, e.g. for HTTP Basic authentication of "user:password".
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * @param data the bytes to encode
     * @return the standard Base64 text of the bytes, without line breaks
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
