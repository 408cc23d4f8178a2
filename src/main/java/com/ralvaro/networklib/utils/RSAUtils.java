/*
 * Decrypts Base64 RSA data with an X.509-encoded public key, which reverses encryption done with
 * the matching private key. The input is cut into 128-byte blocks, each block is decrypted with
 * PKCS#1 padding, and the pieces are joined and read as UTF-8.
 */
package com.ralvaro.networklib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥解密
 */

public class RSAUtils {

    public static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyJn4YYj+Ng/xjOPvGrt3M" +
                    "VLZ+xk3yjqBUu5U5tO1xC1Q/Wae8gWpIC3ipS9UVMCNUOKm2GHdQFI1EXaAu0bRQ" +
                    "hBb4aE5IdXrT9Xoo4Zeuv/ut9UvKEpjBB7Geiy6OvAoA0ROBRLA9/j9W8jZraWii" +
                    "rXRAxI7ZyqgZSr5lHgJWdwIDAQAB";
    private static final String ENCODING = "UTF-8";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    private static final String PRIVATE_KEY = "RSAPrivateKey";

    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * 128 bytes is the ciphertext block size of a 1024-bit RSA key, so the decoded input should be
     * a whole number of such blocks.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static String decryptByPublicKey(String encryptedData, String publicKey) throws Exception {

        byte[] data = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        //generatePublic:根据给定的X509 key产生一个publickey
        PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
        // doFinal resets the cipher after each call, so the same instance decrypts every block.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // For example, 256 input bytes are read as two blocks at offsets 0 and 128; each piece
            // adds its plaintext to out.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        // trim removes leading and trailing whitespace and control characters from the decoded
        // text.
        return new String(decryptedData, ENCODING).trim();
    }
}
