/*
 * Decrypts Base64 text with AES/ECB/PKCS5Padding using a 128-bit key made from the first 16 bytes
 * of the key string's SHA-256 hash.
 */
package com.welvodor.breader.commonlib.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密服务端用签名密钥加密的数据（AES，密钥取签名密钥 SHA-256 的前 16 字节，数据为 Base64）
 */
public class CryptoUtils {

    public static byte[] decrypt(String data, String key) throws Exception {
        // Any key length yields a 16-byte key. The string is encoded as UTF-8 before hashing.
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("utf-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }
}
