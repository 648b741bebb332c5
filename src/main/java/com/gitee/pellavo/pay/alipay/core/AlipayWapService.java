/*
 * Builds an Alipay mobile-web payment request and renders it through pageExecute. The response
 * body is handed back for a phone browser to open. Blank notify or return URLs fall back to the
 * inherited config. Unsuccessful responses and SDK exceptions are logged and turned into fail
 * results by the base class helpers.
 */
package com.gitee.pellavo.pay.alipay.core;

import cn.hutool.core.util.StrUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayObject;
import com.alipay.api.request.AlipayTradeWapPayRequest;
import com.alipay.api.response.AlipayTradeWapPayResponse;
import com.gitee.pellavo.common.pojo.DataRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlipayWapService extends AlipayService {

    private static final Logger log = LoggerFactory.getLogger(AlipayWapService.class);

    @Override
    public DataRes<String> tradePay(AlipayObject model, String notifyUrl, String returnUrl) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradeWapPayRequest wapPayRequest = new AlipayTradeWapPayRequest();
        // Blank means null, empty or whitespace-only, so any of these picks the configured URL.
        wapPayRequest.setNotifyUrl(StrUtil.isBlank(notifyUrl) ? this.alipayConfig.getNotifyUrl() : notifyUrl);
        wapPayRequest.setReturnUrl(StrUtil.isBlank(returnUrl) ? this.alipayConfig.getReturnUrl() : returnUrl);
        wapPayRequest.setBizModel(model);
        try {
            // The same pageExecute as the desktop service; the WAP request type sets which gateway
            // method the form targets.
            AlipayTradeWapPayResponse response = alipayClient.pageExecute(wapPayRequest);
            if (response.isSuccess()) {
                return DataRes.data(response.getBody());
            }
            return errorOrderNoRecord(response, response.getOutTradeNo(), "订单支付异常");

        } catch (AlipayApiException e) {
            return errorRecord(e, "订单支付异常");
        }
    }
}
