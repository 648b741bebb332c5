/*
 * 支付宝开放平台网关的本地简易替身（stand-in）：只供测试与试运行使用，监听 127.0.0.1，
 * 不是支付服务，不转发任何请求。交易只能由测试自己调用 open / pay 来建立和标记付款。
 */
package alipay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付宝网关替身：验签、按交易状态作答，并用自己的私钥为应答签名
 *
 */
public class AlipayGateway {

    /** 交易 */
    private static class Trade {
        private String status = "WAIT_BUYER_PAY";
        private BigDecimal total;
        private BigDecimal refunded = BigDecimal.ZERO;
        private final Map<String, BigDecimal> refunds = new HashMap<>();
    }

    private final Map<String, Trade> trades = new ConcurrentHashMap<>();

    private HttpServer server;

    private String appPublicKey;

    private String privateKey;

    private String publicKey;

    /**
     * 在 127.0.0.1 的空闲端口上启动
     *
     * @param appPublicKey 应用公钥（Base64），用于验请求签名
     * @return 网关替身
     * @throws Exception 启动失败
     */
    public static AlipayGateway start(String appPublicKey) throws Exception {
        AlipayGateway gateway = new AlipayGateway();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        gateway.appPublicKey = appPublicKey;
        gateway.privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
        gateway.publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        gateway.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.server.createContext("/gateway.do", gateway::handle);
        gateway.server.start();
        return gateway;
    }

    /** @return 网关地址 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway.do";
    }

    /** @return 网关公钥（Base64） */
    public String publicKey() {
        return publicKey;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * 买家打开收银台后，交易等待付款
     *
     * @param outTradeNo 交易订单号
     * @param totalAmount 金额
     */
    public void open(String outTradeNo, String totalAmount) {
        Trade trade = new Trade();
        trade.total = new BigDecimal(totalAmount);
        trades.put(outTradeNo, trade);
    }

    /**
     * 标记交易已付款
     *
     * @param outTradeNo 交易订单号
     */
    public void pay(String outTradeNo) {
        trades.get(outTradeNo).status = "TRADE_SUCCESS";
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = new HashMap<>();
            readParams(exchange.getRequestURI().getRawQuery(), params);
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            readParams(body.hasNext() ? body.next() : null, params);
            String method = params.get("method");
            JSONObject answer = AlipaySignature.rsaCheckV2(params, appPublicKey, "UTF-8", params.get("sign_type"))
                    ? answer(method, JSON.parseObject(params.get("biz_content")))
                    : fail("40002", "Invalid Arguments", "isv.invalid-signature", "验签出错");
            String inner = answer.toJSONString();
            String answerBody = "{\"" + method.replace('.', '_') + "_response\":" + inner
                    + ",\"sign\":\"" + AlipaySignature.rsa256Sign(inner, privateKey, "UTF-8") + "\"}";
            byte[] bytes = answerBody.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readParams(String raw, Map<String, String> params) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private JSONObject answer(String method, JSONObject biz) {
        if ("alipay.data.dataservice.bill.downloadurl.query".equals(method)) {
            String type = biz.getString("bill_type");
            String date = biz.getString("bill_date");
            if (!"trade".equals(type) && !"signcustomer".equals(type)) {
                return businessFail("isv.invalid-bill-type", "bill_type 不合法");
            }
            if (date == null || !date.matches("\\d{4}-\\d{2}(-\\d{2})?")) {
                return businessFail("isv.invalid-bill-date", "bill_date 不合法");
            }
            // The link points back at this server, which only has a handler for /gateway.do, so
            // fetching it returns no bill file, unlike Alipay, whose link downloads the bill
            // archive.
            return success().fluentPut("bill_download_url", url().replace("gateway.do", "bill/" + type + "/" + date + ".csv.zip"));
        }
        String outTradeNo = biz.getString("out_trade_no");
        Trade trade = trades.get(outTradeNo);
        if (trade == null) {
            return businessFail("ACQ.TRADE_NOT_EXIST", "交易不存在");
        }
        switch (method) {
            case "alipay.trade.query":
                // The answer carries only out_trade_no, trade_status and total_amount, while
                // Alipay's own query answer also returns its trade_no and buyer fields.
                return success().fluentPut("out_trade_no", outTradeNo).fluentPut("trade_status", trade.status)
                        .fluentPut("total_amount", trade.total.toPlainString());
            case "alipay.trade.refund":
                if (!"TRADE_SUCCESS".equals(trade.status)) {
                    return businessFail("ACQ.TRADE_STATUS_ERROR", "交易状态不合法");
                }
                BigDecimal amount = new BigDecimal(biz.getString("refund_amount"));
                BigDecimal refunded = trade.refunded.add(amount);
                if (refunded.compareTo(trade.total) > 0) {
                    return businessFail("ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
                }
                String requestNo = biz.getString("out_request_no");
                // A repeated out_request_no adds its amount to refunded again and overwrites the
                // stored entry, whereas Alipay treats a repeated out_request_no as a retry of the
                // same refund and does not refund twice.
                trade.refunds.put(requestNo == null ? outTradeNo : requestNo, amount);
                trade.refunded = refunded;
                if (trade.refunded.compareTo(trade.total) == 0) {
                    trade.status = "TRADE_CLOSED";
                }
                return success().fluentPut("out_trade_no", outTradeNo).fluentPut("refund_fee", trade.refunded.toPlainString());
            case "alipay.trade.fastpay.refund.query":
                String queryNo = biz.getString("out_request_no");
                BigDecimal refund = trade.refunds.get(queryNo);
                return success().fluentPut("out_trade_no", outTradeNo).fluentPut("out_request_no", queryNo)
                        .fluentPut("refund_amount", refund == null ? null : refund.toPlainString());
            case "alipay.trade.close":
                if (!"WAIT_BUYER_PAY".equals(trade.status)) {
                    return businessFail("ACQ.TRADE_STATUS_ERROR", "交易状态不合法");
                }
                trade.status = "TRADE_CLOSED";
                return success().fluentPut("out_trade_no", outTradeNo);
            default:
                return businessFail("isv.invalid-method", "不存在的方法名");
        }
    }

    private static JSONObject success() {
        return new JSONObject(true).fluentPut("code", "10000").fluentPut("msg", "Success");
    }

    private static JSONObject businessFail(String subCode, String subMsg) {
        return fail("40004", "Business Failed", subCode, subMsg);
    }

    private static JSONObject fail(String code, String msg, String subCode, String subMsg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg)
                .fluentPut("sub_code", subCode).fluentPut("sub_msg", subMsg);
    }
}
