/*
 * Tests AuthUtil's one-time key exchange: a public key is issued under a key, and a password
 * encrypted with it decrypts once. Blank ciphers and unknown or missing keys give null instead of
 * an error.
 */
package com.gitee.pellavo.auth;

import cn.hutool.core.codec.Base64;

import javax.crypto.Cipher;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AuthUtilTest {

    /**
     * Encrypts the way a client would, with the default RSA transformation and Base64 output.
     */
    private static String encrypt(String publicKey, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey))));
        return Base64.encode(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void passwordCarriedByOneTimeKeyIsDecryptedOnce() throws Exception {
        PublicKeyInfo info = AuthUtil.initKeyObtainPublicKey();
        String cipher = encrypt(info.getPublicKey(), "p@ss word");
        CipherInfo cipherInfo = new CipherInfo().setKey(info.getKey()).setCipher(cipher);
        assertEquals("p@ss word", AuthUtil.decryptByPrivateKey(cipherInfo));
        // A second decrypt with the same key returns null, so each issued key serves one
        // decryption.
        assertNull(AuthUtil.decryptByPrivateKey(cipherInfo));
    }

    @Test
    void blankCipherOrUnknownKeyGivesNull() throws Exception {
        PublicKeyInfo info = AuthUtil.initKeyObtainPublicKey();
        // Each call issues a new key.
        assertNotEquals(info.getKey(), AuthUtil.initKeyObtainPublicKey().getKey());
        assertNull(AuthUtil.decryptByPrivateKey(new CipherInfo().setKey(info.getKey()).setCipher(" ")));
        assertNull(AuthUtil.decryptByPrivateKey(new CipherInfo().setKey("unknown")
                .setCipher(encrypt(info.getPublicKey(), "x"))));
        // A cipher with no key set at all also yields null.
        assertNull(AuthUtil.decryptByPrivateKey(new CipherInfo().setCipher(encrypt(info.getPublicKey(), "x"))));
    }
}
