/*
 * Collects the status codes that the network layer compares against. It mixes standard HTTP
 * statuses with server-defined codes that arrive in a response body's code field. Both classes
 * hold only constants and have private constructors, so they are never instantiated.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import androidx.annotation.Keep;

/**
 * http状态码定义
 */
@Keep
public class CloudHttpStatusCode {
    private CloudHttpStatusCode() {
    }

    /**
     * CloudHttpProxy.execute compares this one value with both the HTTP status and the body code,
     * so 200 marks success at both levels.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_REDIRECT = 301;
    // 请求参数缺失
    public static final int HTTP_MISSING_PARAMS = 400;
    // 请求参数缺少签名
    public static final int HTTP_SIGN_ERROR = 402;
    //需要重新鉴权
    public static final int HTTP_UNAUTHORIZED_RESOURCE = 401;
    public static final int HTTP_SERVER_ERROR = 500;
    // 服务端不可用
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    //禁止对未初始化的云
    public static final int HTTP_UNINIT_CLOUD = 428;
    /**
     * 408, like 500 and 503, is also a standard HTTP status, so it can appear either as the HTTP
     * status or as a body code.
     */
    public static final int HTTP_SERVER_TIMEOUT = 408;
    public static final int HTTP_SERVER_INVALID_RUNTIME_ENV = 406;
    //非法公钥
    public static final int HTTP_ILLEGAL_PUBLIC_KEY = 222;
    //图片IO整体服务流控
    public static final int HTTP_IO_SPEED_DOWN = 239;
    //图片IO---上传时请求参数中的MD5和文件实际的MD5不匹配
    public static final int HTTP_MD5_NOT_MATCH = 9405;
    //图片IO---文件上传过期
    public static final int HTTP_UPLOAD_EXPIRE = 9539;
    //图片IO---路由过期
    public static final int HTTP_IO_ROUTE_EXPIRE = 9511;
    //图片IO---云空间已满
    public static final int HTTP_IO_COMPLETE_SPACE_EXPIRE = 9532;
    /**
     * Like the other four-digit codes here, this lies outside the three-digit HTTP status range.
     * In CloudHttpProxy.execute it can therefore only come from the body's code field, where it is
     * returned with the ServerError prefix.
     */
    public static final int HTTP_MISSING_SLICES = 9549;

    /**
     * Codes from 100000 upward share a range with 100001 and 100003 to 100005 in
     * BizFocusServerCode, so check any new value in this range against both classes to avoid two
     * names for one code.
     */
    public static final int HTTP_SERVER_LIMIT_QPS = 100000;

    public static final int HTTP_SERVER_LIMIT_IN_DELAY = 100002;



    /**
     * 部分与业务强相关的定制状态码
     */
    @Keep
    public static class BizFocusServerCode {

        /**
         * The private constructor keeps this nested holder from being instantiated; its codes are
         * reached as CloudHttpStatusCode.BizFocusServerCode followed by the name.
         */
        private BizFocusServerCode() {
        }

        //请求太多
        public static final int HTTP_REQUEST_TOO_FREQUENT = 429;
        //无效user_access_token
        public static final int HTTP_INVALID_USER_TOKEN = 403;
        public static final int HTTP_METADATA_INNER_ERROR = 1002;
        //关系型元数据接口超流控
        public static final int HTTP_METADATA_LIMIT_ERROR = 1001;
        //请求的分类已下线，走迁移流程
        public static final int HTTP_METADATA_MIGRATION_ERROR = 1003;
        public static final int HTTP_RECORD_NEED_FETCH = 1202;
        //上传文件的唯一标识过期失效
        public static final int HTTP_RECORD_FILE_UPLOAD_EXPIRED = 1108;
        //业务维度, 用户开启了CTA界面
        public static final int HTTP_CLIENT_NOT_ACCEPT_CTA = 100004;
        //业务维度, 用户未登陆
        public static final int HTTP_CLIENT_NOT_LOGIN_IN = 100003;
        //业务维度, 用户关闭云空间
        public static final int HTTP_CLIENT_CLOUD_SHUT_DOWN = 100005;
        //业务维度, 用户请求时间间隔小于服务限制
        public static final int HTTP_SERVER_LIMIT_DURATION = 100001;

        /**
         * 423 is also a standard HTTP status number, so, like 403 and 429 above, it can reach a
         * caller either as the HTTP status or as a body code.
         */
        public static final int HTTP_DATA_COLD_STANDBY = 423; //数据从热存转到冷存

        //图片IO---服务端IO错误
        public static final int HTTP_IO_SERVER_ERROR = 9500;
        //图片IO---上传文件失败
        public static final int HTTP_IO_SAVE_FILE_ERROR = 9521;
        //图片IO---服务端超时
        public static final int HTTP_IO_SERVER_TIMEOUT = 9504;

        //图片IO---该用户还没有开通云空间
        public static final int HTTP_NO_CLOUD_SPACE = 9530;
    }

}
