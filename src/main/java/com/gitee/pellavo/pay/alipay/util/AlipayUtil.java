package com.gitee.pellavo.pay.alipay.util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.alipay.api.domain.AlipayTradeAppPayModel;
import com.alipay.api.domain.AlipayTradeCloseModel;
import com.alipay.api.domain.AlipayTradeFastpayRefundQueryModel;
import com.alipay.api.domain.AlipayTradePagePayModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.domain.AlipayTradeRefundModel;
import com.alipay.api.domain.AlipayTradeWapPayModel;

import java.util.Date;
import java.util.Map;

/**
 * Static builders for trade request models, plus a mapper from notification parameters to
 * NotifyState.
 */
public class AlipayUtil {

  /**
   * 产生32位订单号
   *
   * @return java.lang.String
   */
  public static String generatorOrderNo32() {
    // 15 date characters (yyMMddHHmmssSSS, e.g. "240105093015123") plus 17 random characters give
    // 32. Uniqueness rests on the random part, since two calls within the same millisecond share
    // the prefix.
    return DateUtil.format(new Date(), "yyMMddHHmmssSSS") + RandomUtil.randomString(17).toUpperCase();
  }

  /**
   * 支付宝app支付模型
   *
   * @param totalAmount 金额 单位：元
   * @param subject     主题
   * @return com.alipay.api.domain.AlipayTradeAppPayModel
   */
  public static AlipayTradeAppPayModel sampleAppPay(String totalAmount, String subject) {
    // Each call makes a new trade number, so retrying a payment through this overload opens a
    // separate order.
    return sampleAppPay(AlipayUtil.generatorOrderNo32(), totalAmount, subject);
  }

  /**
   * 支付宝app支付模型
   *
   * @param outTradeNo  交易订单号
   * @param totalAmount 金额 单位：元
   * @param subject     主题
   * @return com.alipay.api.domain.AlipayTradeAppPayModel
   */
  public static AlipayTradeAppPayModel sampleAppPay(String outTradeNo, String totalAmount, String subject) {
    AlipayTradeAppPayModel alipayTradeAppPayModel = new AlipayTradeAppPayModel();
    // A blank trade number (null, empty or whitespace) is replaced by a fresh 32-character one, so
    // the model never carries a blank number. The caller must read it back from the model to keep
    // track of the order.
    alipayTradeAppPayModel.setOutTradeNo(StrUtil.isBlank(outTradeNo) ? AlipayUtil.generatorOrderNo32() : outTradeNo);
    // The amount is passed through as given, in yuan, with no format or range check.
    alipayTradeAppPayModel.setTotalAmount(totalAmount);
    alipayTradeAppPayModel.setSubject(subject);
    return alipayTradeAppPayModel;
  }

  /**
   * 支付宝电脑支付模型
   *
   * @param totalAmount 金额 单位：元
   * @param subject     主题
   * @return com.alipay.api.domain.AlipayTradePagePayModel
   */
  public static AlipayTradePagePayModel samplePagePay(String totalAmount, String subject) {
    // Each call makes a new trade number, as in the app overload.
    return samplePagePay(AlipayUtil.generatorOrderNo32(), totalAmount, subject);
  }

  /**
   * 支付宝电脑支付模型
   *
   * @param outTradeNo  交易订单号
   * @param totalAmount 金额 单位：元
   * @param subject     主题
   * @return com.alipay.api.domain.AlipayTradePagePayModel
   */
  public static AlipayTradePagePayModel samplePagePay(String outTradeNo, String totalAmount, String subject) {
    AlipayTradePagePayModel alipayTradePagePayModel = new AlipayTradePagePayModel();
    // Blank trade numbers are replaced the same way as in the app model.
    alipayTradePagePayModel.setOutTradeNo(StrUtil.isBlank(outTradeNo) ? AlipayUtil.generatorOrderNo32() : outTradeNo);
    alipayTradePagePayModel.setTotalAmount(totalAmount);
    alipayTradePagePayModel.setSubject(subject);
    // The page model alone sets a product code here. The app and wap models leave it unset.
    alipayTradePagePayModel.setProductCode("FAST_INSTANT_TRADE_PAY");
    return alipayTradePagePayModel;
  }

  /**
   * 支付宝手机网页支付模型
   *
   * @param totalAmount 金额 单位：元
   * @param subject     主题
   * @return com.alipay.api.domain.AlipayTradeWapPayModel
   */
  public static AlipayTradeWapPayModel sampleWapPay(String totalAmount, String subject) {
    // Each call makes a new trade number, as in the app overload.
    return sampleWapPay(AlipayUtil.generatorOrderNo32(), totalAmount, subject);
  }

  /**
   * 支付宝手机网页支付模型
   *
   * @param outTradeNo  交易订单号
   * @param totalAmount 金额 单位：元
   * @param subject     主题
   * @return com.alipay.api.domain.AlipayTradeWapPayModel
   */
  public static AlipayTradeWapPayModel sampleWapPay(String outTradeNo, String totalAmount, String subject) {
    AlipayTradeWapPayModel alipayTradeWapPayModel = new AlipayTradeWapPayModel();
    // Blank trade numbers are replaced the same way as in the app model.
    alipayTradeWapPayModel.setOutTradeNo(StrUtil.isBlank(outTradeNo) ? AlipayUtil.generatorOrderNo32() : outTradeNo);
    alipayTradeWapPayModel.setTotalAmount(totalAmount);
    alipayTradeWapPayModel.setSubject(subject);
    return alipayTradeWapPayModel;
  }

  /**
   * 退款模型
   *
   * @param outTradeNo   交易订单号
   * @param refundAmount 退款金额 单位：元
   * @return com.alipay.api.domain.AlipayTradeRefundModel
   */
  public static AlipayTradeRefundModel sampleRefund(String outTradeNo, String refundAmount) {
    // Both reason and request number stay null, so the refund goes out with no request number of
    // its own.
    return sampleRefund(outTradeNo, refundAmount, null, null);
  }

  /**
   * 退款模型
   *
   * @param outTradeNo   交易订单号
   * @param refundAmount 退款金额 单位：元
   * @param refundReason 退款原因
   * @return com.alipay.api.domain.AlipayTradeRefundModel
   */
  public static AlipayTradeRefundModel sampleRefund(String outTradeNo, String refundAmount,
      String refundReason) {
    return sampleRefund(outTradeNo, refundAmount, refundReason, null);
  }

  /**
   * 退款模型（指定退款请求号）
   *
   * @param outTradeNo   交易订单号
   * @param refundAmount 退款金额 单位：元
   * @param outRequestNo 分次
   * @return com.alipay.api.domain.AlipayTradeRefundModel
   */
  public static AlipayTradeRefundModel sampleRefundByRequestNo(String outTradeNo, String refundAmount,
      String outRequestNo) {
    // Passing a distinct request number per call lets several partial refunds on one trade be told
    // apart. The reason is left null.
    return sampleRefund(outTradeNo, refundAmount, null, outRequestNo);
  }

  /**
   * 退款模型
   *
   * @param outTradeNo   交易订单号
   * @param refundAmount 退款金额 单位：元
   * @param refundReason 退款原因
   * @param outRequestNo 退款请求号
   * @return com.alipay.api.domain.AlipayTradeRefundModel
   */
  public static AlipayTradeRefundModel sampleRefund(String outTradeNo, String refundAmount,
      String refundReason, String outRequestNo) {
    // Null reason or request number are set as null and are not replaced with defaults.
    AlipayTradeRefundModel alipayTradeRefundModel = new AlipayTradeRefundModel();
    alipayTradeRefundModel.setOutTradeNo(outTradeNo);
    alipayTradeRefundModel.setRefundAmount(refundAmount);
    alipayTradeRefundModel.setRefundReason(refundReason);
    alipayTradeRefundModel.setOutRequestNo(outRequestNo);
    return alipayTradeRefundModel;
  }

  /**
   * 关闭模型
   *
   * @param outTradeNo 交易订单号
   * @return com.alipay.api.domain.AlipayTradeCloseModel
   */
  public static AlipayTradeCloseModel sampleClose(String outTradeNo) {
    AlipayTradeCloseModel alipayTradeCloseModel = new AlipayTradeCloseModel();
    alipayTradeCloseModel.setOutTradeNo(outTradeNo);
    return alipayTradeCloseModel;
  }

  /**
   * 查询模型
   *
   * @param outTradeNo 交易订单号
   * @return com.alipay.api.domain.AlipayTradeQueryModel
   */
  public static AlipayTradeQueryModel sampleQuery(String outTradeNo) {
    AlipayTradeQueryModel alipayTradeQueryModel = new AlipayTradeQueryModel();
    alipayTradeQueryModel.setOutTradeNo(outTradeNo);
    return alipayTradeQueryModel;
  }

  /**
   * 查询退款模型 outRequestNo = outTradeNo
   *
   * @param outTradeNo 交易订单号
   * @return com.alipay.api.domain.AlipayTradeFastpayRefundQueryModel
   */
  public static AlipayTradeFastpayRefundQueryModel sampleRefundQuery(String outTradeNo) {
    // The refund request number is taken to be the trade number itself.
    return sampleRefundQuery(outTradeNo, outTradeNo);
  }

  /**
   * 查询退款模型
   *
   * @param outTradeNo   交易订单号
   * @param outRequestNo 退款请求号
   * @return com.alipay.api.domain.AlipayTradeFastpayRefundQueryModel
   */
  public static AlipayTradeFastpayRefundQueryModel sampleRefundQuery(String outTradeNo,
      String outRequestNo) {
    AlipayTradeFastpayRefundQueryModel alipayTradeFastpayRefundQueryModel = new AlipayTradeFastpayRefundQueryModel();
    alipayTradeFastpayRefundQueryModel.setOutTradeNo(outTradeNo);
    // A blank request number falls back to the trade number, which matches the one-argument
    // overload. This lookup pairs with a refund sent without its own request number only if that
    // refund also used the trade number there.
    alipayTradeFastpayRefundQueryModel.setOutRequestNo(StrUtil.isBlank(outRequestNo) ? outTradeNo : outRequestNo);
    return alipayTradeFastpayRefundQueryModel;
  }

  /**
   * 交易状态枚举
   */
  public enum NotifyState {
    // 支付成功、部分退款、完全退款、超时关闭、支付成功且不可退款（区分：不可退款的交易成功状态|可退款的交易完成状态）、可退款的交易完成状态
    PAY_SUC, PART_REFUND, ALL_REFUND, TIME_OUT_CLOSE, PAY_SUC_TRADE_FINISHED, TRADE_FINISHED
  }

  /**
   * 交易状态
   * <p>
   * 1、一次性支付：<br>
   * TRADE_SUCCESS(交易支付成功)、TRADE_FINISHED(交易结束，不可退款)<br>
   * 2、部分退款 <br>
   * TRADE_SUCCESS（交易支付成功）、refund_fee(退款通知参数)
   * 3、全额退款（无法再进行退款）<br>
   * TRADE_CLOSED（未付款交易超时关闭，或支付成功后全额退款）、refund_fee(退款通知参数)
   * <p>
   * 4、交易订单在支付后一段时间内，可对交易进行退款<br>
   * 支付成功&可退款：TRADE_SUCCESS <br>
   * 支付成功&不可退款：TRADE_SUCCESS >> TRADE_FINISHED <br>
   * 未付款交易超时关闭，或支付完成后全额退款：TRADE_CLOSED<br>
   * 交易结束，不可退款：TRADE_FINISHED
   *
   * @param alipayParams 阿里通知参数
   * @param supportRefund 是否支持退款
   * @return com.gitee.pellavo.pay.alipay.util.AlipayUtil.NotifyState
   */
  public static NotifyState judgeAppNotifyState(Map<String, String> alipayParams, boolean supportRefund) {
    // 支付交易状态
    String tradeStatus = alipayParams.get("trade_status");
    // 本次退款请求，对应的累计退款金额
    String refundFee = alipayParams.get("refund_fee");
    // Only the three statuses matched here map to a state; any other trade_status, or a missing
    // one, falls through to null, so callers must handle null. A null map throws before this
    // point.
    if ("TRADE_SUCCESS".equals(tradeStatus)) {
      // 支付成功、部分退款
      return StrUtil.isBlank(refundFee) ? NotifyState.PAY_SUC : NotifyState.PART_REFUND;
    } else if ("TRADE_CLOSED".equals(tradeStatus)) {
      // 超时关闭、全额退款
      return StrUtil.isBlank(refundFee) ? NotifyState.TIME_OUT_CLOSE : NotifyState.ALL_REFUND;
    } else if ("TRADE_FINISHED".equals(tradeStatus)) {
      // 支付成功且不可退款[TRADE_SUCCESS >> TRADE_FINISHED]、可退款的交易完成状态
      return supportRefund ? NotifyState.TRADE_FINISHED : NotifyState.PAY_SUC_TRADE_FINISHED;
    }
    // 其他交易状态
    return null;
  }
}
