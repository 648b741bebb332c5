/*
 * Drives the Alipay services over HTTP against a local AlipayGateway started for each test. setUp
 * makes a fresh app key pair, starts the gateway with the public half and points an AlipayConfig
 * at the gateway's URL and public key, and tearDown stops it. The tests cover app, page and wap
 * payment, query, refund, close and bill download. They also show that gateway errors and a dead
 * connection come back as failed DataRes results rather than exceptions.
 */
package com.gitee.pellavo.pay.alipay.core;

import alipay.AlipayGateway;
import cn.hutool.core.codec.Base64;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;
import com.gitee.pellavo.common.pojo.DataRes;
import com.gitee.pellavo.core.coder.RSACoder;
import com.gitee.pellavo.pay.alipay.config.AlipayConfig;
import com.gitee.pellavo.pay.alipay.util.AlipayUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AlipayServiceTest {

    private String appPublicKey;
    private AlipayConfig config;
    private AlipayGateway gateway;

    @BeforeEach
    void setUp() throws Exception {
        Map<String, Object> keyMap = RSACoder.initKey();
        appPublicKey = Base64.encode(RSACoder.getPublicKey(keyMap));
        // The config takes the gateway's public key as the Alipay public key, so the client has
        // the gateway's key to check against.
        gateway = AlipayGateway.start(appPublicKey);
        config = new AlipayConfig().setAppId("2021000000000001")
                .setPrivateKey(Base64.encode(RSACoder.getPrivateKey(keyMap)))
                .setGatewayUrl(gateway.url()).setAlipayPublicKey(gateway.publicKey())
                .setNotifyUrl("http://127.0.0.1/notify").setReturnUrl("http://127.0.0.1/return");
    }

    @AfterEach
    void tearDown() {
        gateway.stop();
    }

    /**
     * Generic, so the call sets the shared config and still returns the concrete service type.
     */
    private <S extends AlipayService> S service(S service) {
        service.setAlipayConfig(config);
        return service;
    }

    @Test
    void appTradePayReturnsSignedOrderString() throws Exception {
        // The data is a signed order string of URL-encoded key=value pairs joined by &.
        DataRes<String> res = service(new AlipayAppService()).tradePay(AlipayUtil.sampleAppPay("A001", "9.90", "book"));
        assertTrue(DataRes.checkResSuc(res));
        Map<String, String> params = new HashMap<>();
        for (String pair : res.getData().split("&")) {
            // Splits at the first = only, keeping the value whole for decoding.
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // The signature must verify with the app public key, which ties it to the configured
        // private key.
        assertTrue(AlipaySignature.rsaCheckV2(params, appPublicKey, "UTF-8", "RSA2"));
        assertEquals("alipay.trade.app.pay", params.get("method"));
        assertEquals("http://127.0.0.1/notify", params.get("notify_url"));
        JSONObject biz = JSON.parseObject(params.get("biz_content"));
        assertEquals("A001", biz.getString("out_trade_no"));
        assertEquals("9.90", biz.getString("total_amount"));
    }

    @Test
    void pageAndWapTradePayReturnFormsPostingToGateway() throws Exception {
        // Page pay returns an HTML form that posts to the gateway URL.
        String page = URLDecoder.decode(service(new AlipayPageService())
                .tradePay(AlipayUtil.samplePagePay("P001", "1.00", "pen")).getData(), "UTF-8");
        assertTrue(page.contains("<form") && page.contains(gateway.url()));
        assertTrue(page.contains("alipay.trade.page.pay") && page.contains("http://127.0.0.1/return"));
        assertTrue(page.contains("P001") && page.contains("FAST_INSTANT_TRADE_PAY"));
        String wap = URLDecoder.decode(service(new AlipayWapService())
                .tradePay(AlipayUtil.sampleWapPay("W001", "1.00", "pen"), "http://127.0.0.1/n2", " ").getData(), "UTF-8");
        assertTrue(wap.contains("<form") && wap.contains("alipay.trade.wap.pay") && wap.contains("W001"));
        assertTrue(wap.contains("http://127.0.0.1/n2") && !wap.contains("http://127.0.0.1/notify"));
        assertTrue(wap.contains("http://127.0.0.1/return"));
    }

    @Test
    void paidTradeIsQueriedRefundedAndRefundFound() {
        AlipayService service = service(new AlipayAppService());
        // open and pay set up the trade's state on the gateway before the service queries it.
        gateway.open("T001", "10.00");
        gateway.pay("T001");
        DataRes<String> query = service.queryPayInfo(AlipayUtil.sampleQuery("T001"));
        assertTrue(DataRes.checkResSuc(query));
        assertTrue(query.getData().contains("\"trade_status\":\"TRADE_SUCCESS\""));
        // The refund under request number R1 returns the trade number as data, and the later
        // refund query finds 4.00 under R1.
        DataRes<String> refund = service.refund(AlipayUtil.sampleRefundByRequestNo("T001", "4.00", "R1"));
        assertEquals("T001", refund.getData());
        DataRes<String> refundInfo = service.queryRefundInfo(AlipayUtil.sampleRefundQuery("T001", "R1"));
        assertTrue(refundInfo.getData().contains("\"refund_amount\":\"4.00\""));
        // A further 7.00 on a 10.00 trade that already had 4.00 refunded would total 11.00, so the
        // gateway answers with business code 40004.
        DataRes<String> tooMuch = service.refund(AlipayUtil.sampleRefund("T001", "7.00"));
        assertEquals("40004", tooMuch.getCode());
    }

    @Test
    void openTradeIsClosedAndBillAddressGiven() {
        AlipayService service = service(new AlipayWapService());
        gateway.open("T002", "5.00");
        // An open, unpaid trade closes once; the query then shows TRADE_CLOSED, and a second close
        // fails.
        assertTrue(DataRes.checkResSuc(service.tradeClose(AlipayUtil.sampleClose("T002"))));
        assertTrue(service.queryPayInfo(AlipayUtil.sampleQuery("T002")).getData().contains("TRADE_CLOSED"));
        assertFalse(DataRes.checkResSuc(service.tradeClose(AlipayUtil.sampleClose("T002"))));
        // The bill address points at the local gateway and carries the bill type and date.
        DataRes<String> bill = service.downBill("trade", "2026-11-30");
        assertTrue(DataRes.checkResSuc(bill));
        assertTrue(bill.getData().startsWith("http://127.0.0.1:") && bill.getData().contains("trade")
                && bill.getData().contains("2026-11-30"));
    }

    @Test
    void failuresComeBackAsFailedResults() throws Exception {
        AlipayService service = service(new AlipayPageService());
        DataRes<String> unknown = service.queryPayInfo(AlipayUtil.sampleQuery("NONE"));
        assertEquals("40004", unknown.getCode());
        assertEquals("交易不存在", unknown.getMsg());
        gateway.open("T003", "5.00");
        DataRes<String> unpaid = service.refund(AlipayUtil.sampleRefund("T003", "1.00"));
        assertEquals("40004", unpaid.getCode());
        assertNull(unpaid.getData());
        // A date not in yyyy-MM-dd form is rejected, and the message names the bill_date field.
        DataRes<String> badDate = service.downBill("trade", "30/11/2026");
        assertEquals("40004", badDate.getCode());
        assertTrue(badDate.getMsg().contains("bill_date"));
        // With the gateway stopped the call cannot connect, and the result is a non-success code
        // with no data.
        gateway.stop();
        DataRes<String> down = service.queryPayInfo(AlipayUtil.sampleQuery("T003"));
        assertNotEquals(DataRes.SUCCESS_CODE, down.getCode());
        assertNull(down.getData());
        // A new gateway is started so that tearDown has one to stop.
        gateway = AlipayGateway.start(appPublicKey);
    }
}
