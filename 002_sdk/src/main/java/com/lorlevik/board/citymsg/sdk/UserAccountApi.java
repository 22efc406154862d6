/*
 * Calls a remote HTTP service for a mini-app to fetch a face-identity result and a user's account
 * info, and turns each JSON reply into a typed object. Each query first calls buildHttp, which
 * builds the base URL and the headers that carry the token and appId. The query then appends its
 * own path, sends the request through HttpClient with this instance's charset and timeouts, and
 * parses the reply as a BaseResponse. A reply that is empty, is not JSON or is marked unsuccessful
 * ends in an Exception instead of a value.
 */
package com.lorlevik.board.citymsg.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorlevik.board.citymsg.sdk.response.BaseResponse;
import com.lorlevik.board.citymsg.sdk.response.IdentityResult;
import com.lorlevik.board.citymsg.sdk.response.UserAccountInfo;
import com.lorlevik.board.citymsg.sdk.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserAccountApi {
    /**
     * These are the defaults used when a constructor does not set them: protocol http, charset
     * UTF-8, connect timeout 15000 and read timeout 60000, in whatever units HttpClient reads
     * them.
     */
    private String protocol = "http";
    private String host;
    private Integer port;

    private String charset = "UTF-8";
    private int connectTimeout = 15000;
    private int readTimeout = 60000;

    /**
     * Constructors without a token parameter leave this null, and buildHttp then stores null as
     * the value of both token headers.
     */
    private String token;

    /**
     * @param protocol 协议， http/https
     * @param host     服务器域名
     * @param token    账号对应的token
     */
    public UserAccountApi(String protocol, String host, Integer port, String token) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.token = token;
    }

    /**
     * 账号对应的token
     */
    public UserAccountApi(String host, Integer port, String token) {
        this.host = host;
        this.port = port;
        this.token = token;
    }

    public UserAccountApi(String protocol, String host, Integer port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public UserAccountApi(String host, Integer port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 带参数构建
     *
     * @param charset        Charset编码
     * @param connectTimeout 连接请求超时时间
     * @param readTimeout    读取超时时间
     */
    public UserAccountApi(final String host, final Integer port, final String charset, final int connectTimeout,
                          final int readTimeout) {
        this.host = host;
        this.port = port;
        this.charset = charset;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * 用户身份认证
     */
    public IdentityResult getIdentityResult(final String appId, final String certifyId,
                                            final String ticket) throws Exception {
        RequestContext context = buildHttp(appId);

        // The ticket and certifyId are URL-encoded in the charset before they go into the query string.
        final String url = context.getUrl() + "/api/identity/faceResult?ticket=" + URLEncoder.encode(ticket, charset) + "&certifyId=" + URLEncoder.encode(certifyId, charset);
        final String response = HttpClient.doGet(url, context.getHeaders(),charset,connectTimeout,readTimeout);
        // Empty or non-JSON replies are rejected first, so JSON.parseObject is only ever handed a
        // JSON string.
        if (StringUtils.isEmpty(response) || !StringUtils.isJsonStr(response)) {
            throw new Exception("服务处理失败:返回信息为空");
        } else {
            // The anonymous TypeReference subclass keeps the generic argument, so fastjson builds
            // an IdentityResult for the data field rather than a plain map.
            final BaseResponse<IdentityResult> baseResponse = JSON.parseObject(response,
                new TypeReference<BaseResponse<IdentityResult>>() {
                });
            if (baseResponse.isSuccess()) {
                return baseResponse.getData();
            } else {
                throw new Exception("服务处理失败:" + baseResponse.getMsg());
            }
        }
    }

    /**
     * Delegates with an empty cardTemplateId, so the three-argument overload still sends that key,
     * with an empty value.
     */
    public UserAccountInfo queryUserInfo(final String appId, final String ticket) throws Exception {
        return queryUserInfo(appId, ticket, "");
    }

    /**
     * Holds one call's base URL and header map; buildHttp makes a new one per request, so headers
     * from one call never carry into another.
     */
    static class RequestContext{
        private String url;
        private Map<String,String> headers = new HashMap<String,String>();

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    RequestContext buildHttp(final String appId){
        RequestContext context = new RequestContext();
        // The same token goes under two header names and the appId under two more, so each request
        // carries these four headers.
        context.getHeaders().put("X-AB-INNER-CALL-TOKEN", token);
        context.getHeaders().put("X-AB-OPEN-TOKEN", token);
        context.getHeaders().put("appId", appId);
        context.getHeaders().put("X-TP-MINI-APP-ID", appId);

        String url = protocol + "://" + host;
        if (port != null){
            url += ":"+port;
        }
        context.setUrl(url);
        return context;
    }

    /**
     * 用户身份信息查询
     *
     * @param appId          商家小程序id
     * @param ticket         用户ticket
     * @param cardTemplateId 是指某个模版生成的卡片集合，查询的时候需要传入
     */
    public UserAccountInfo queryUserInfo(String appId, final String ticket, final String cardTemplateId)
        throws Exception {
        // These values are sent as a parameter map through HttpClient.post, and the appId also
        // travels in the headers set by buildHttp.
        final Map<String,Object> params = new HashMap<>();
        params.put("ticket",ticket);
        params.put("appId",appId);
        params.put("cardTemplateId",cardTemplateId);

        RequestContext context = buildHttp(appId);

        final String url = context.getUrl() + "/api/v1/biz/user/info";

        try {
            final String response = HttpClient.post(url, params, context.getHeaders(),charset,connectTimeout,readTimeout);
            if (StringUtils.isEmpty(response) || !StringUtils.isJsonStr(response)) {
                throw new Exception("服务处理失败:返回信息为空");
            } else {
                final BaseResponse<UserAccountInfo> baseResponse = JSON.parseObject(response,
                    new TypeReference<BaseResponse<UserAccountInfo>>() {
                    });
                if (baseResponse.isSuccess()) {
                    return baseResponse.getData();
                } else {
                    // On failure the server's msg is appended to the exception text, so the caller
                    // sees the service's own reason.
                    throw new Exception("服务处理失败:" + baseResponse.getMsg());
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds an https client with no port, queries user info for one ticket and prints the result
     * serialized back to JSON.
     */
    public static void main(String[] args) throws Exception {
        String sk = "todo";

        /**
         *  初始化SDK实例
         */
        UserAccountApi userAccountApi = new UserAccountApi("https", "ab-saas-api.alipay-eco.com",null,sk);

        String ticket = "todo";

        //查询用户信息
        UserAccountInfo userAccountInfo = userAccountApi.queryUserInfo("YOUR_APP_ID",ticket);

        //打印返回数据
        System.out.println(JSON.toJSONString(userAccountInfo));
}}
