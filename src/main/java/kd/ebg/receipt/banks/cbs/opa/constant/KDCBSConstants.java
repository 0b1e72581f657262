/*
 * Shared constants for the CBS_OPA receipt channel. They cover the electronic-bill query path, the
 * success code compared with the response "code", the underscore that joins receipt file-name
 * parts, and the HTTP header names and values used when calling the platform.
 */
package kd.ebg.receipt.banks.cbs.opa.constant;

public interface KDCBSConstants {

    public String BANK_VERSION_ID = "CBS_OPA";

    public String BANK_SHORT_NAME = "CBS";

    public String FILE_SPLIT = "_";

    public String CBS_ELECTRONIC_BILL = "/openapi/account/openapi/v1/electronic-bill/query";

    //平台返回标志
    String RET_CODE_SUCCESS = "0";

    String HEADER_SIGN = "sign";
    // 目标接口的请求与响应格式均为 json
    String TARGET_CONTENT_TYPE = "application/json";

    // 签名
    String SIGN_HEADER_NAME = "X-MBCLOUD-API-SIGN";
    // 时间戳
    String TIMESTAMP_HEADER = "X-MBCLOUD-TIMESTAMP";

    // 加密标识
    String ENCRYPTION_ENABLED_HEADER_NAME = "X-MBCLOUD-ENCRYPTION-ENABLED";
    String X_MBCLOUD_COMPRESS = "X-Mbcloud-Compress";

    // 认证令牌
    String AUTHORIZATION = "Authorization";


    /**
     * The trailing space is included so a token can be appended directly after it.
     */
    String BEARER = "Bearer ";

    // Content-Type
    String CONTENT_TYPE = "Content-Type";

}
