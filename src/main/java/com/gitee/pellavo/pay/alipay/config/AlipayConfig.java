/*
 * Holds the Alipay settings a caller fills in and turns them into a DefaultAlipayClient; the
 * gateway URL, charset and signature type have defaults, while the app ID and both keys have to be
 * set before buildAlipayClient is called.
 */
package com.gitee.pellavo.pay.alipay.config;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 支付宝配置，由调用方填写
 *
 */
@Data
@Accessors(chain = true)
public class AlipayConfig {

    /** 支付宝网关地址 */
    private String gatewayUrl = "https://openapi.alipay.com/gateway.do";

    /** 应用ID */
    private String appId;

    /** 应用私钥（PKCS#8，Base64） */
    private String privateKey;

    /** 支付宝公钥（Base64） */
    private String alipayPublicKey;

    /** 字符编码 */
    private String charset = "UTF-8";

    /** 签名方式 */
    private String signType = "RSA2";

    /** 异步通知地址 */
    private String notifyUrl;

    /** 同步跳转地址 */
    private String returnUrl;

    /**
     * 构建支付宝客户端
     *
     * @return {@link AlipayClient} 支付宝客户端
     */
    public AlipayClient buildAlipayClient() {
        // Each call builds a new client from the current fields, with the format fixed to json.
        return new DefaultAlipayClient(gatewayUrl, appId, privateKey, "json", charset, alipayPublicKey, signType);
    }
}
