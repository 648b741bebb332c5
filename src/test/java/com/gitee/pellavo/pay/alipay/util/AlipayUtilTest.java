/*
 * Tests AlipayUtil's helpers: 32-character order numbers, sample payment models that keep a given
 * trade number or make a new one when it is null or blank, refund queries, and the mapping of
 * notification parameters to NotifyState.
 */
package com.gitee.pellavo.pay.alipay.util;

import com.alipay.api.domain.AlipayTradeFastpayRefundQueryModel;
import com.gitee.pellavo.pay.alipay.util.AlipayUtil.NotifyState;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AlipayUtilTest {

    @Test
    void orderNumbersAreFreshAnd32Long() {
        String first = AlipayUtil.generatorOrderNo32();
        assertEquals(32, first.length());
        // Two calls in a row give different numbers.
        assertNotEquals(first, AlipayUtil.generatorOrderNo32());
    }

    @Test
    void payModelsKeepGivenTradeNumberAndReplaceBlankOne() {
        assertEquals("N1", AlipayUtil.sampleAppPay("N1", "1.00", "s").getOutTradeNo());
        assertEquals(32, AlipayUtil.sampleAppPay(" ", "1.00", "s").getOutTradeNo().length());
        assertEquals(32, AlipayUtil.sampleWapPay(null, "1.00", "s").getOutTradeNo().length());
        assertEquals(32, AlipayUtil.samplePagePay("", "1.00", "s").getOutTradeNo().length());
        // Only the page model gets the FAST_INSTANT_TRADE_PAY product code; the app and wap models
        // leave it null.
        assertEquals("FAST_INSTANT_TRADE_PAY", AlipayUtil.samplePagePay("1.00", "s").getProductCode());
        assertNull(AlipayUtil.sampleAppPay("1.00", "s").getProductCode());
        assertNull(AlipayUtil.sampleWapPay("1.00", "s").getProductCode());
    }

    @Test
    void refundQueryFallsBackToTradeNumber() {
        AlipayTradeFastpayRefundQueryModel model = AlipayUtil.sampleRefundQuery("N2");
        // Without a request number, the trade number also serves as the refund request number.
        assertEquals("N2", model.getOutRequestNo());
        assertEquals("R9", AlipayUtil.sampleRefundQuery("N2", "R9").getOutRequestNo());
    }

    /**
     * Fills trade_status and refund_fee, then maps them with the given refund support flag.
     */
    private static NotifyState state(String status, String refundFee, boolean supportRefund) {
        Map<String, String> params = new HashMap<>();
        params.put("trade_status", status);
        params.put("refund_fee", refundFee);
        return AlipayUtil.judgeAppNotifyState(params, supportRefund);
    }

    @Test
    void notifyStatesAreMapped() {
        assertEquals(NotifyState.PAY_SUC, state("TRADE_SUCCESS", null, true));
        // Under TRADE_SUCCESS a refund_fee turns a payment into a partial refund; under
        // TRADE_CLOSED an empty fee means a timeout close and a non-empty one a full refund.
        assertEquals(NotifyState.PART_REFUND, state("TRADE_SUCCESS", "1.00", true));
        assertEquals(NotifyState.TIME_OUT_CLOSE, state("TRADE_CLOSED", "", true));
        assertEquals(NotifyState.ALL_REFUND, state("TRADE_CLOSED", "5.00", true));
        assertEquals(NotifyState.TRADE_FINISHED, state("TRADE_FINISHED", null, true));
        // supportRefund decides whether TRADE_FINISHED is reported alone or as paid and finished.
        assertEquals(NotifyState.PAY_SUC_TRADE_FINISHED, state("TRADE_FINISHED", null, false));
        // A waiting status maps to no state at all.
        assertNull(state("WAIT_BUYER_PAY", null, true));
    }
}
