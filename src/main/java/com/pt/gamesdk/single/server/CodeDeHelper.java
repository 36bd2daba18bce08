/*
 * Encrypts and decrypts strings with AES, carrying the ciphertext as uppercase hexadecimal text.
 * The public encrypt and decrypt both turn the caller's key string into a 128-bit key through
 * getRawKey. encrypt runs plaintext bytes through the cipher and then toHex. decrypt runs toByte
 * on the hex text and then the cipher. Neither throws: on failure encrypt returns the input
 * unchanged and decrypt returns an empty string.
 */
package com.pt.gamesdk.single.server;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据加密解密类
 */

public class CodeDeHelper {

    private static final String HEX = "0123456789ABCDEF";
    private static final String TAG = "CodeDeHelper";
    private static String SET_str1 = "";
    private static boolean SET_BOOLEAN_1 = false;
    private static boolean SET_boolean_2 = false;
    private static String SET_STR2 = "";

    /**
     * Writes the high nibble and then the low nibble; masking with 0xF keeps the sign-extended
     * shift of a negative byte in range, so byte -89 (0xA7) gives 'A' then '7'.
     */
    private static void appendHex(StringBuffer paramStringBuffer,
                                  byte paramByte) {
        paramStringBuffer.append("0123456789ABCDEF".charAt(
                paramByte >> 4 & 0xF)).append(
                "0123456789ABCDEF".charAt(paramByte & 0xF));
    }

    /**
     * Any failure inside the try is caught, including a null keyValue, bad hex or a null key, and
     * yields "". The result bytes are turned into text with the platform default charset.
     */
    public static String decrypt(String psw, String keyValue) {
        String str = "";
        try {
            str = new String(decrypt(getRawKey(keyValue.getBytes()),
                    toByte(psw)));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }

    private static byte[] decrypt(byte[] paramArrayOfByte1,
                                  byte[] paramArrayOfByte2) throws Exception {
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1,
                "AES");
        Cipher localCipher = Cipher.getInstance("AES");

        // Mode 2 is Cipher.DECRYPT_MODE.
        localCipher.init(2, localSecretKeySpec);

        return localCipher.doFinal(paramArrayOfByte2);
    }

    /**
     * Here the key is derived outside the try, so a null keyValue throws to the caller. Cipher
     * failures return psw unchanged, so callers cannot tell ciphertext from plaintext.
     */
    public static String encrypt(String psw, String keyValue) {
        byte[] arrayOfByte = getRawKey(keyValue.getBytes());
        String str = psw;
        try {
            str = toHex(encrypt(arrayOfByte, psw.getBytes()));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }

    private static byte[] encrypt(byte[] paramArrayOfByte1,
                                  byte[] paramArrayOfByte2) throws Exception {
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1,
                "AES");

        Cipher localCipher = Cipher.getInstance("AES");

        // Mode 1 is Cipher.ENCRYPT_MODE.
        localCipher.init(1, localSecretKeySpec);

        return localCipher.doFinal(paramArrayOfByte2);
    }

    private static String fromHex(String paramString) {
        return new String(toByte(paramString));
    }

    /**
     * Decrypt can only reverse encrypt if the same key string always yields the same key bytes;
     * this relies on the seeded generator giving a repeatable sequence. Returns null when the
     * algorithm or provider is missing.
     */
    private static byte[] getRawKey(byte[] paramArrayOfByte) {
        byte[] bt = null;
        try {
            KeyGenerator localKeyGenerator = KeyGenerator.getInstance("AES");

            SecureRandom localSecureRandom = SecureRandom.getInstance(
                    "SHA1PRNG", "Crypto");

            // The seed must be set before the generator is handed to init; otherwise it would
            // self-seed and the key would not be repeatable.
            localSecureRandom.setSeed(paramArrayOfByte);

            localKeyGenerator.init(128, localSecureRandom);
            bt = localKeyGenerator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return bt;
    }

    /**
     * Reads two hex characters per byte, so "0AFF" gives {10, -1}, since 255 narrows to -1. An odd
     * trailing character is ignored, and non-hex text throws NumberFormatException.
     */
    private static byte[] toByte(String paramString) {
        int j = paramString.length() / 2;
        byte[] arrayOfByte = new byte[j];
        for (int i = 0;; i++) {
            if (i >= j) {
                break;
            }
            arrayOfByte[i] = Integer
                    .valueOf(
                            paramString.substring(i * 2, i * 2 + 2),
                            16).byteValue();
        }
        return arrayOfByte;
    }

    private static String toHex(String paramString) {
        return toHex(paramString.getBytes());
    }

    private static String toHex(byte[] paramArrayOfByte) {

        String result = "";
        // A null array gives "" rather than an exception.
        if (paramArrayOfByte != null) {
            StringBuffer localStringBuffer = new StringBuffer(
                    2 * paramArrayOfByte.length);
            for (int i = 0; i < paramArrayOfByte.length; i++) {
                appendHex(localStringBuffer, paramArrayOfByte[i]);
            }
            result = localStringBuffer.toString();
        }
        return result;

    }

}
