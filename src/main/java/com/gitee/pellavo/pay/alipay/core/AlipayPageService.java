/*
 * Builds an Alipay desktop page-payment request and renders it through pageExecute. The response
 * body is handed back for the caller to show in a browser. Blank notify or return URLs fall back
 * to the inherited config. Gateway errors and SDK exceptions are logged and turned into fail
 * results by the base class helpers.
 */
package com.gitee.pellavo.pay.alipay.core;

import cn.hutool.core.util.StrUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayObject;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.response.AlipayTradePagePayResponse;
import com.gitee.pellavo.common.pojo.DataRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlipayPageService extends AlipayService {

    private static final Logger log = LoggerFactory.getLogger(AlipayPageService.class);

    @Override
    public DataRes<String> tradePay(AlipayObject model, String notifyUrl, String returnUrl) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradePagePayRequest pagePayRequest = new AlipayTradePagePayRequest();
        pagePayRequest.setNotifyUrl(StrUtil.isBlank(notifyUrl) ? this.alipayConfig.getNotifyUrl() : notifyUrl);
        // The return URL is where the browser lands after paying, while the notify URL receives
        // the asynchronous server callback.
        pagePayRequest.setReturnUrl(StrUtil.isBlank(returnUrl) ? this.alipayConfig.getReturnUrl() : returnUrl);
        pagePayRequest.setBizModel(model);
        try {
            // pageExecute builds the page content locally instead of calling the gateway, so a
            // failure here usually comes from signing or config.
            AlipayTradePagePayResponse response = alipayClient.pageExecute(pagePayRequest);
            if (response.isSuccess()) {
                return DataRes.data(response.getBody());
            }
            return errorOrderNoRecord(response, response.getOutTradeNo(), "订单支付异常");
        } catch (AlipayApiException e) {
            return errorRecord(e, "订单支付异常");
        }
    }
}
