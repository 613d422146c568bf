/*
 * Holds one shared AES/CBC encryptor: initCipher derives the key and IV from two strings, then
 * updateCipher pushes data through it, so initCipher must run first; toHex renders bytes as
 * lowercase hex.
 */
package com.hpplay.sdk.source.mirror;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String TAG = "AesUtils";
    private static javax.crypto.Cipher cipher;

    public static void initCipher(String ad_hash, String aes_key) {
        try {
            byte[] aesKey = HapplayUtils.stringToMD5(aes_key);
            byte[] aesIV = HapplayUtils.stringToMD5(ad_hash);

            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            // The cipher is assigned before init, so if init throws, the exception is only logged
            // and later updateCipher calls fail on an uninitialized cipher and return -1.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(aesIV));
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHex(byte[] b) {
        char[] buff = new char[b.length * 2];
        int index = 0;
        for (int value : b) {
            if (value < 0) {
                // Bytes arrive sign-extended, so adding 256 maps them to 0..255; for example -1
                // becomes 255, written as "ff".
                value += 256;
            }
            buff[index++] = HEX_DIGITS[value / 16];
            buff[index++] = HEX_DIGITS[value % 16];
        }
        return new String(buff);
    }

    public static int updateCipher(byte[] input, int inputOffset, int inputLen, byte[] output, int outOffset) {
        try {
            // With NoPadding, update emits only whole 16-byte blocks and keeps a partial block for
            // the next call; the return value is the count of bytes written to output, and -1
            // signals any failure, including a null cipher.
            return cipher.update(input, inputOffset, inputLen, output, outOffset);
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return -1;
    }
}
