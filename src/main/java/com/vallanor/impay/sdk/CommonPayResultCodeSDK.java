/*
 * Status codes sent back to the caller as result_status; the checkout screen itself sets the
 * cancel and unsupported-payment codes.
 */
package com.vallanor.impay.sdk;

public class CommonPayResultCodeSDK {
    public static String RESULTCODE_SUCCESS = "0000"; //成功
    public static String RESULTCODE_CANCEL = "8801"; //订单取消
    public static String RESULTCODE_FORMAT_ERROR = "8802"; //数据格式错误
    public static String RESULTCODE_NET_ERROR = "8803"; //网络错误
    public static String RESULTCODE_NET_NO_RESPONSE = "8804"; //服务器无响应
    public static String RESULTCODE_NOT_SUPPORT_PAY = "8805"; //该商家不支持此支付方式
}
