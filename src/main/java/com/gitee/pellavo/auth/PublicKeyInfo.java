package com.gitee.pellavo.auth;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 公钥信息
 *
 */
@Data
@Accessors(chain = true)
public class PublicKeyInfo {

    /** 公钥对应唯一key */
    private String key;

    /** 公钥（Base64） */
    private String publicKey;
}
