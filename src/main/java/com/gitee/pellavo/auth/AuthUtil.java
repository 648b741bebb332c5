/*
 * Issues one-time key pairs and decrypts with them. initKeyObtainPublicKey stores a private key
 * under a fresh UUID and returns that UUID with the Base64 public key. decryptByPrivateKey takes
 * the UUID and a Base64 cipher, removes the stored key and decrypts. The shared static map is the
 * only state, so each issued key serves at most one decryption, and both methods return null
 * instead of throwing.
 */
package com.gitee.pellavo.auth;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.gitee.pellavo.core.coder.RSACoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * auth工具类
 *
 */
public class AuthUtil {

    /** 私钥Map */
    private static final Map<String, byte[]> PRIVATE_KEY_MAP = new ConcurrentHashMap<>();

    /**
     * 初始化密钥并获得公钥
     *
     * @return {@link PublicKeyInfo} 公钥密码字符串类型,公钥对应唯一key
     */
    public static PublicKeyInfo initKeyObtainPublicKey() {
        try {
            Map<String, Object> keyMap = RSACoder.initKey();
            String key;
            // Redraws the UUID until it is absent from the map, so a collision never overwrites a
            // stored private key.
            do {
                key = IdUtil.simpleUUID();
            } while (PRIVATE_KEY_MAP.get(key) != null);
            PRIVATE_KEY_MAP.put(key, RSACoder.getPrivateKey(keyMap));
            // 获得公钥
            PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
            publicKeyInfo.setKey(key).setPublicKey(Base64.encode(RSACoder.getPublicKey(keyMap)));
            return publicKeyInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 私钥解密
     *
     * @param cipherInfo 公钥密钥
     * @return 解密密码
     */
    public static String decryptByPrivateKey(CipherInfo cipherInfo) {
        try {
            String key = cipherInfo.getKey();
            if (StrUtil.isBlank(key)) {
                return null;
            }
            String cipher = cipherInfo.getCipher();
            if (StrUtil.isBlank(cipher)) {
                return null;
            }
            // The key is removed rather than read, so it is used up even when decryption then
            // fails, and a second call with the same key returns null.
            byte[] privateKey = PRIVATE_KEY_MAP.remove(key);
            if (privateKey == null) {
                return null;
            }
            return new String(RSACoder.decryptByPrivateKey(Base64.decode(cipher), privateKey));
        } catch (Exception e) {
            return null;
        }
    }
}
