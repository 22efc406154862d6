/*
 * Message patterns whose "{}" slots, when passed to an SLF4J logger, take arguments in order:
 * three for HTTP_SERVLET_FORMAT, one for APPDIGEST_FORMAT and two for the rest.
 */
package com.lorlevik.board.log;

public class LogFormater {
    public  final static  String HTTP_SERVLET_FORMAT="【http】 请求 uri:{},request:{},response:{}";
    public  final static  String ALIPAY_FORMAT="【支付宝】request:{},response:{}";
    public  final static  String HTTP_CLIENT_REQUEST_FORMAT="【外部请求】request:{},response:{}";
    public  final static  String HTTP_CLIENT_RESPONSE_FORMAT="【外部响应】request:{},response:{}";
    public  final static  String ONS_FORMAT="【阿里云消息】message:{},result:{}";
    public  final static  String APPDIGEST_FORMAT="({})";
}
