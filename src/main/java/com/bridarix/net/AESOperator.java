/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key string's bytes
 * serve as the AES key, and their first 16 bytes serve as the IV. Ciphertext is carried as Android
 * Base64 text with DEFAULT flags, so it contains line breaks. decrypt reverses encrypt only with
 * the same key, and both return null on any failure inside the try.
 */
package com.bridarix.net;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESOperator {

    public static String encrypt(String src, String key) {
        // IV取自Key的前16字节
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        // Key bytes must number 16, 24 or 32; other lengths fail in init and return null, while an
        // empty key throws from SecretKeySpec before the try.
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(key.getBytes(), 0, 16));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            //此处使用BASE64做转码功能
            return Base64.encodeToString(cipher.doFinal(src.getBytes("utf-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String decrypt(String src, String key) {
        // IV取自Key的前16字节
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(key.getBytes(), 0, 16));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // 先用base64解码
            byte[] encrypted = Base64.decode(src, Base64.DEFAULT);
            byte[] result = cipher.doFinal(encrypted);
            return new String(result, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
