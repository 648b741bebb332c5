package com.gitee.pellavo.auth;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 密文信息
 *
 */
@Data
@Accessors(chain = true)
public class CipherInfo {

    /** 公钥对应唯一key */
    private String key;

    /** 公钥加密后的密文（Base64） */
    private String cipher;
}
