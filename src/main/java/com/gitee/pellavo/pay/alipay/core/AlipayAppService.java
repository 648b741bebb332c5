/*
 * Builds an Alipay app-payment request and signs it through the client's sdkExecute call, which
 * sends nothing to the gateway. On success the signed order string is returned for the mobile
 * client to submit. Blank URLs fall back to the inherited config, and failures go through the base
 * class's logging helpers.
 */
package com.gitee.pellavo.pay.alipay.core;

import cn.hutool.core.util.StrUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayObject;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.alipay.api.response.AlipayTradeAppPayResponse;
import com.gitee.pellavo.common.pojo.DataRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlipayAppService extends AlipayService {

    private static final Logger log = LoggerFactory.getLogger(AlipayAppService.class);

    @Override
    public DataRes<String> tradePay(AlipayObject model, String notifyUrl, String returnUrl) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradeAppPayRequest appPayRequest = new AlipayTradeAppPayRequest();
        // StrUtil.isBlank treats null, empty and whitespace-only strings alike, so passing null or
        // "  " both use the configured URL.
        appPayRequest.setNotifyUrl(StrUtil.isBlank(notifyUrl) ? this.alipayConfig.getNotifyUrl() : notifyUrl);
        appPayRequest.setReturnUrl(StrUtil.isBlank(returnUrl) ? this.alipayConfig.getReturnUrl() : returnUrl);
        appPayRequest.setBizModel(model);
        try {
            AlipayTradeAppPayResponse response = alipayClient.sdkExecute(appPayRequest);
            if (response.isSuccess()) {
                // For sdkExecute the body is the signed parameter string rather than a gateway
                // reply.
                return DataRes.data(response.getBody());
            }
            return errorOrderNoRecord(response, response.getOutTradeNo(), "订单支付异常");
        } catch (AlipayApiException e) {
            return errorRecord(e, "订单支付异常");
        }
    }
}
