/*
 * Generates 2048-bit RSA key pairs and decrypts data with a private key. initKey returns a
 * two-entry map that holds the public and private Key objects under fixed labels. getPublicKey and
 * getPrivateKey read that map back as encoded bytes. decryptByPrivateKey rebuilds a private key
 * from PKCS#8 bytes before it decrypts. A caller calls initKey first and keeps the map, since both
 * getters cast whatever sits under their label to Key.
 */
package com.gitee.pellavo.core.coder;

import javax.crypto.Cipher;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * RSA 加解密组件
 *
 */
public class RSACoder {

    /** 非对称加密算法 */
    private static final String KEY_ALGORITHM = "RSA";

    /** 公钥 */
    private static final String PUBLIC_KEY = "RSAPublicKey";

    /** 私钥 */
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    /** 密钥长度 */
    private static final int KEY_SIZE = 2048;

    /**
     * 初始化密钥对
     *
     * @return 密钥Map
     * @throws Exception 算法不可用
     */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        keyPairGenerator.initialize(KEY_SIZE);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // Capacity 2 matches the two entries stored below.
        Map<String, Object> keyMap = new HashMap<>(2);
        keyMap.put(PUBLIC_KEY, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
        return keyMap;
    }

    /**
     * 取得公钥
     *
     * @param keyMap 密钥Map
     * @return 公钥（X.509 编码）
     */
    public static byte[] getPublicKey(Map<String, Object> keyMap) {
        // Returns the standard encoding of the public key, the form X509EncodedKeySpec reads back
        // on the encrypting side.
        return ((Key) keyMap.get(PUBLIC_KEY)).getEncoded();
    }

    /**
     * 取得私钥
     *
     * @param keyMap 密钥Map
     * @return 私钥（PKCS#8 编码）
     */
    public static byte[] getPrivateKey(Map<String, Object> keyMap) {
        return ((Key) keyMap.get(PRIVATE_KEY)).getEncoded();
    }

    /**
     * 私钥解密
     *
     * @param data 待解密数据
     * @param key 私钥
     * @return 解密数据
     * @throws Exception 密钥或数据无效
     */
    public static byte[] decryptByPrivateKey(byte[] data, byte[] key) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
        // The transformation is just the key factory's algorithm name, so the provider's default
        // RSA mode and padding apply, and these must match the ones used to encrypt.
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }
}
