/*
 * Runs a short demo of the library's pieces. A Spring context turns on file upload and log
 * recording through annotations, then a file is written and an error is formatted. Afterwards a
 * password is RSA-encrypted with a one-time public key and decrypted again through AuthUtil.
 */
package com.gitee.pellavo;

import cn.hutool.core.codec.Base64;

import com.gitee.pellavo.auth.AuthUtil;
import com.gitee.pellavo.auth.CipherInfo;
import com.gitee.pellavo.auth.PublicKeyInfo;
import com.gitee.pellavo.core.annotation.EnableFileUpload;
import com.gitee.pellavo.core.annotation.EnableLogRecord;
import com.gitee.pellavo.core.util.FileUtil;
import com.gitee.pellavo.core.util.LogUtil;

import javax.crypto.Cipher;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * 示例：开启文件上传与日志记录，写文件、构建错误信息，并完成一次 RSA 密码传递
 *
 */
public class Example {

    @Configuration
    @EnableFileUpload(path = "/tmp/upload/", cutPath = "/upload/", accessAddr = "http://localhost:8080")
    @EnableLogRecord(basePackage = "com.gitee.pellavo")
    static class AppConfig {
    }

    public static void main(String[] args) throws Exception {
        // The FileUtil and LogUtil calls run inside this block, after the annotations have applied
        // their settings; the context is closed before the RSA part.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class)) {
            System.out.println("file address: " + FileUtil.writeBytes("hello".getBytes(StandardCharsets.UTF_8), "hello.txt"));
            try {
                // The parse fails on purpose, to give buildErrInfo a real exception with a cause.
                Integer.parseInt("not a number");
            } catch (NumberFormatException e) {
                System.out.println("log line: " + LogUtil.buildErrInfo(new IllegalStateException("parse failed", e)));
            }
        }
        // 客户端：取得公钥，加密密码后交回
        PublicKeyInfo publicKeyInfo = AuthUtil.initKeyObtainPublicKey();
        // Acts as the client: it decodes the Base64 X.509 public key and encrypts with the default
        // RSA transformation, which must match the one used to decrypt.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyInfo.getPublicKey()))));
        String encrypted = Base64.encode(cipher.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));
        // The key issued with the public key is sent back along with the cipher so AuthUtil can
        // pick the matching private key.
        CipherInfo cipherInfo = new CipherInfo().setKey(publicKeyInfo.getKey()).setCipher(encrypted);
        System.out.println("decrypted password: " + AuthUtil.decryptByPrivateKey(cipherInfo));
    }
}
