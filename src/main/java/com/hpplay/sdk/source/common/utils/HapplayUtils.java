package com.hpplay.sdk.source.common.utils;

import com.hpplay.common.utils.LeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class HapplayUtils {
    private static final String TAG = "HapplayUtils";

    /**
     * The parameters as form text, "a=1&b=2", URL-encoded; a null value is sent empty.
     */
    public static String getMapParams(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    /**
     * A boolean system property, or the default when it is unset or can't be read.
     */
    public static boolean getSystemPropertiesBoolean(String key, boolean def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (Boolean) properties.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return def;
        }
    }

    /**
     * The 16-byte MD5 digest of the text's UTF-8 bytes.
     */
    public static byte[] stringToMD5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body of an HTTP-style message: what follows the first blank line; empty when there is none.
     */
    public static byte[] removeHeader(byte[] message) {
        for (int i = 0; i + 3 < message.length; i++) {
            if (message[i] == '\r' && message[i + 1] == '\n' && message[i + 2] == '\r' && message[i + 3] == '\n') {
                byte[] body = new byte[message.length - i - 4];
                System.arraycopy(message, i + 4, body, 0, body.length);
                return body;
            }
        }
        return new byte[0];
    }
}
