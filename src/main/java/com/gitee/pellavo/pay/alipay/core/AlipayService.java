/*
 * Wraps the Alipay SDK client for trade payment, refund, queries, closing and bill download,
 * returning every outcome as a DataRes<String>. Each call builds a fresh client from the shared
 * AlipayConfig, sets a biz model or JSON content, runs it, and maps an unsuccessful response or an
 * AlipayApiException to a fail result through the two helpers. Only the payment call differs by
 * channel, so subclasses supply it. setAlipayConfig must be called before any request, or
 * buildAlipayClient throws NullPointerException.
 */
package com.gitee.pellavo.pay.alipay.core;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayObject;
import com.alipay.api.AlipayResponse;
import com.alipay.api.domain.AlipayTradeCloseModel;
import com.alipay.api.domain.AlipayTradeFastpayRefundQueryModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.domain.AlipayTradeRefundModel;
import com.alipay.api.request.AlipayDataDataserviceBillDownloadurlQueryRequest;
import com.alipay.api.request.AlipayTradeCloseRequest;
import com.alipay.api.request.AlipayTradeFastpayRefundQueryRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.alipay.api.response.AlipayTradeCloseResponse;
import com.alipay.api.response.AlipayTradeFastpayRefundQueryResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.gitee.pellavo.common.pojo.DataRes;
import com.gitee.pellavo.pay.alipay.config.AlipayConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付宝API
 */
public abstract class AlipayService {

    private final Logger LOG = LoggerFactory.getLogger(AlipayService.class);

    /**
     * Shared by subclasses for client building and default URLs; it stays null until
     * setAlipayConfig is called.
     */
    protected AlipayConfig alipayConfig;

    /**
     * Subclasses choose the request type and SDK execute variant for their channel; a blank URL
     * means the configured default is used.
     */
    public abstract DataRes<String> tradePay(AlipayObject model, String notifyUrl, String returnUrl);

    /**
     * Passing null for both URLs makes the blank checks pick the configured notify and return
     * URLs.
     */
    public DataRes<String> tradePay(AlipayObject model) {
        return tradePay(model, null, null);
    }

    public DataRes<String> refund(AlipayTradeRefundModel model, String notifyUrl, String returnUrl) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradeRefundRequest refundRequest = new AlipayTradeRefundRequest();
        refundRequest.setNotifyUrl(StrUtil.isBlank(notifyUrl) ? this.alipayConfig.getNotifyUrl() : notifyUrl);
        refundRequest.setReturnUrl(StrUtil.isBlank(returnUrl) ? this.alipayConfig.getReturnUrl() : returnUrl);
        refundRequest.setBizModel(model);
        try {
            AlipayTradeRefundResponse response = alipayClient.execute(refundRequest);
            if (response.isSuccess()) {
                // Refund success yields only the merchant order number, not the full response
                // body.
                return DataRes.data(response.getOutTradeNo());
            }
            // A response that parsed but failed at the business level lands here, for example a
            // refund amount above the paid total.
            return errorOrderNoRecord(response, response.getOutTradeNo(), "订单退款异常");
        } catch (AlipayApiException e) {
            return errorRecord(e, "订单退款异常");
        }
    }

    public DataRes<String> refund(AlipayTradeRefundModel model) {
        return refund(model, null, null);
    }

    public DataRes<String> queryPayInfo(AlipayTradeQueryModel model) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
        request.setBizModel(model);
        try {
            AlipayTradeQueryResponse response = alipayClient.execute(request);
            if (response.isSuccess()) {
                // The raw JSON body is passed on unparsed, so callers read the trade status from
                // it themselves.
                return DataRes.data(response.getBody());
            }
            return errorOrderNoRecord(response, response.getOutTradeNo(), "查询交易订单异常");
        } catch (AlipayApiException e) {
            return errorRecord(e, "查询交易订单异常");

        }
    }

    public DataRes<String> queryRefundInfo(AlipayTradeFastpayRefundQueryModel model) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradeFastpayRefundQueryRequest request = new AlipayTradeFastpayRefundQueryRequest();
        request.setBizModel(model);
        try {
            AlipayTradeFastpayRefundQueryResponse response = alipayClient.execute(request);
            if (response.isSuccess()) {
                return DataRes.data(response.getBody());
            }
            return errorOrderNoRecord(response, response.getOutTradeNo(), "查询退款订单异常");

        } catch (AlipayApiException e) {
            return errorRecord(e, "查询退款订单异常");
        }
    }

    public DataRes<String> tradeClose(AlipayTradeCloseModel model) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayTradeCloseRequest request = new AlipayTradeCloseRequest();
        request.setBizModel(model);
        try {
            AlipayTradeCloseResponse response = alipayClient.execute(request);
            if (response.isSuccess()) {
                // Closing reports success without data, so the result carries no order number.
                return DataRes.success();
            }
            return errorOrderNoRecord(response, response.getOutTradeNo(), "订单关闭异常");

        } catch (AlipayApiException e) {
            return errorRecord(e, "订单关闭异常");
        }
    }


    public DataRes<String> downBill(String type, String date) {
        AlipayClient alipayClient = this.alipayConfig.buildAlipayClient();
        AlipayDataDataserviceBillDownloadurlQueryRequest request = new AlipayDataDataserviceBillDownloadurlQueryRequest();
        // Bill download has no biz model here, so the two fields are written as JSON biz content
        // with the gateway's snake_case names.
        JSONObject params = new JSONObject();
        params.put("bill_type", type);
        params.put("bill_date", date);
        request.setBizContent(params.toString());
        try {
            AlipayDataDataserviceBillDownloadurlQueryResponse response = alipayClient.execute(request);
            if (response.isSuccess()) {
                return DataRes.data(response.getBillDownloadUrl());
            }
            // The bill query response has no trade number, so a fixed label takes the order
            // number's place in the log.
            return errorOrderNoRecord(response, "未知编号", "对账单下载异常");

        } catch (AlipayApiException e) {
            return errorRecord(e, "对账单下载异常");
        }
    }


    /**
     * error记录并封装状态码和错误信息
     */
    protected DataRes<String> errorOrderNoRecord(AlipayResponse response, String orderNo, String errorStr) {
        LOG.error("订单号：【{}】,【{}】,状态码【{}】【{}】,错误信息【{}】【{}】", orderNo, errorStr, response.getCode()
                , response.getSubCode(), response.getMsg(), response.getSubMsg());
        return DataRes.fail(response.getCode(), response.getSubMsg());
    }


    /**
     * error记录并封装状态码和错误信息
     */
    protected DataRes<String> errorRecord(AlipayApiException e, String errorStr) {
        LOG.error("【{}】,状态码【{}】,错误信息【{}】", errorStr, e.getErrCode(), e.getErrMsg());
        return DataRes.fail(e.getErrCode(), e.getErrMsg());
    }


    /**
     * Must be called before any request method; every later call builds its client from this
     * config.
     */
    public void setAlipayConfig(AlipayConfig alipayConfig) {
        this.alipayConfig = alipayConfig;
    }


}
