/*
 * Offers two static string helpers. encrypt turns UTF-8 text into AES/CBC/PKCS5Padding ciphertext,
 * using the password's bytes as the key and a fixed IV, and returns it as Base64 prefixed with
 * "idp_". toMd5 returns a lowercase hex MD5 digest.
 */
package com.ixvilix.unity.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String AES = "AES";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";


    public static String encrypt(String data, String pwd) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The default-charset password bytes are the raw key, so they must be 16, 24 or 32
            // bytes long; any other length makes init throw.
            byte[] key = pwd.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(key, AES);
            IvParameterSpec iv = new IvParameterSpec("9iuj87y2hbi5wxl1".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            byte[] utf8EncodedData = data.getBytes(CHARSET);
            return "idp_" + Base64.encodeToString(cipher.doFinal(utf8EncodedData), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null data or pwd, yields null rather than an exception.
            return null;
        }
    }


    /**
     * 计算字符串的MD5值（小写十六进制）
     */
    public static String toMd5(String str) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        // Create Hex String
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int temp = b & 0xFF;
            // A leading zero keeps every byte at two hex digits, e.g. 0x0A becomes "0a", so the
            // result is always 32 characters.
            if (temp < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(temp));
        }
        return hexString.toString();
    }


}
