/*
 * Builds, sends and decodes the signed and encrypted HTTP exchanges with the CBS open API. Keys
 * are read per call from the certificate repository for the current bank login and customer, then
 * decrypted with DesUtil. setupRequest signs the payload plus a timestamp, attaches a bearer token
 * from TokenUtil and encrypts the body. PostCbsByClient sends the request, and handleResponse
 * decrypts, then decompresses, according to the response headers. getBaseUrl turns a relative path
 * into a full URL from the bank parameters ip, exchangePort and exchangeProtocol.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.utils;

import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.AUTHORIZATION;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.BEARER;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.CONTENT_TYPE;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.ENCRYPTION_ENABLED_HEADER_NAME;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.SIGN_HEADER_NAME;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.TARGET_CONTENT_TYPE;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.TIMESTAMP_HEADER;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.X_MBCLOUD_COMPRESS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.CipherInfoUtil;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.cbs.opa.BankBusinessConfig;
import kd.ebg.receipt.banks.cbs.opa.CBSMetaDataImpl;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.login.TokenUtil;
import kd.ebg.receipt.common.model.CertInfo;
import kd.ebg.receipt.common.model.repository.UserCertRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class PostUtils {

    /**
     * Returns an empty string when the SaaS-cloud flag is set. Otherwise it signs the payload
     * bytes in the context charset, then DER-encodes and Base64-encodes the signature, and any
     * failure becomes a service exception.
     */
    public static String getSignResult(String packer) {
        if (isApi()) {
            return "";
        }
        try {
            byte[] signature = SM2Util.sign(PostUtils.getPrivateKey(),
                    packer.getBytes(EBContext.getContext().getCharsetName()));
            return Base64.encodeBase64String(SM2Util.encodeDERSignature(signature));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名异常", "PostUtils_3",
                    "ebg-receipt-banks-cbs-opa"));
        }

    }

    public static String getPrivateKey() {
        return getUserKey(CBSMetaDataImpl.SM2_PRIVATERY, ResManager.loadKDString("SM私钥", "PostUtils_0",
                "ebg-receipt-banks-cbs-opa"));
    }

    public static String getAppKey() {
        return getUserKey(CBSMetaDataImpl.APP_SECRET,
                ResManager.loadKDString("SM私钥", "PostUtils_0", "ebg-receipt-banks-cbs-opa"));

    }

    /**
     * The key name selects which stored certificate to read, together with the current bank login
     * id and customer id. The name argument appears only in the error message when no certificate
     * is found. The decrypted file bytes are returned as a string.
     */
    public static String getUserKey(String key, String name) {
        UserCertRepository userCertRepository = SpringContextUtil
                .getBean(UserCertRepository.class);

        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("获取%s失败，请先配置应用私钥文件。", "PostUtils_1", "ebg-receipt-banks-cbs-opa",
                            new Object[0]),
                    name));
        }
        CipherInfo cipherInfo = CipherInfoUtil.getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * The getCBSKey, getDecreryKey and getAppKey lookups all pass the same display label, so their
     * error messages do not tell apart which key is missing.
     */
    public static String getCBSKey() {
        return getUserKey(CBSMetaDataImpl.CBS_PUBLIC,
                ResManager.loadKDString("SM私钥", "PostUtils_0", "ebg-receipt-banks-cbs-opa"));
    }

    public static String getDecreryKey() {
        return getUserKey(CBSMetaDataImpl.SM2_DECERY,
                ResManager.loadKDString("SM私钥", "PostUtils_0", "ebg-receipt-banks-cbs-opa"));
    }

    /**
     * The signed bytes are the payload followed by the timestamp suffix, but the encrypted body is
     * the payload alone. Example: requestData "{}" with timestamp 1000 signs "{}&timestamp=1000"
     * and sends the encryption of "{}". The same timestamp variable feeds the header, so the
     * signature and the header always agree.
     */
    public static HttpPost setupRequest(String requestData, String url) throws Exception {
        // 获取毫秒时间戳
        long timestamp = System.currentTimeMillis();

        // 请求数据转化为byte数组
        byte[] requestDataBytes = requestData.getBytes(EBContext.getContext().getCharsetName());

        // 获取 requestData + &timestamp=timestamp 的二进制 byte数组
        byte[] timestampBytes = ("&timestamp=" + timestamp).getBytes(EBContext.getContext().getCharsetName());
        byte[] newBytes = new byte[requestDataBytes.length + timestampBytes.length];
        System.arraycopy(requestDataBytes, 0, newBytes, 0, requestDataBytes.length);
        System.arraycopy(timestampBytes, 0, newBytes, requestDataBytes.length, timestampBytes.length);

        // SM2算法签名。
        // 私钥用来签名，公钥用来验签。
        // 签名结果使用DER进行编码，然后再进行Base64编码
        byte[] signature = SM2Util.sign(PostUtils.getPrivateKey(), newBytes);
        String sign = Base64.encodeBase64String(SM2Util.encodeDERSignature(signature));

        // 设置请求信息
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader(SIGN_HEADER_NAME, sign); // sign字段赋值到header中的 X-MBCLOUD-API-SIGN
        httpPost.setHeader(TIMESTAMP_HEADER, Long.toString(timestamp));// 时间戳，精确到毫秒
        httpPost.setHeader(CONTENT_TYPE, TARGET_CONTENT_TYPE);

        // Each request runs a full login plus refresh round trip through TokenUtil, and this
        // blocks on TokenUtil's lock.
        httpPost.setHeader(AUTHORIZATION, BEARER + TokenUtil.getLoginAndOut().loginSessionId4Query());

        // 通信加密:
        // 1.使用CBS公钥进行加密
        // 2.二进制byte[]作为body提交给API接口。
        byte[] encryptedData = SM2Util.encrypt(PostUtils.getCBSKey(), requestDataBytes);
        httpPost.setEntity(new ByteArrayEntity(encryptedData));
        return httpPost;
    }

    /**
     * An empty body is returned at once as an empty array, before any header is checked. The order
     * matters: decryption comes before decompression, so the gzip layer sits inside the
     * encryption. The encrypted buffer is zeroed once it has been decrypted.
     */
    public static byte[] handleResponse(HttpResponse response) throws Exception {

        InputStream content = response.getEntity().getContent();
        byte[] responseData = IOUtils.toByteArray(content);
        if (responseData == null || responseData.length == 0) {
            return responseData == null ? new byte[0] : responseData;
        }

        Boolean encryptionEnable = getHeader(response, ENCRYPTION_ENABLED_HEADER_NAME);
        if (Boolean.TRUE.equals(encryptionEnable)) {
            byte[] encryptedData = responseData;
            responseData = SM2Util.decrypt(PostUtils.getDecreryKey(), encryptedData);
            Arrays.fill(encryptedData, (byte) 0);
        }

        Boolean xMbcloudCompress = getHeader(response, X_MBCLOUD_COMPRESS);
        if (Boolean.TRUE.equals(xMbcloudCompress)) {
            responseData = decompress(responseData);
        }

        return responseData;
    }

    /**
     * The result depends only on whether the header is present. Its value is never read, so a
     * header valued "false" still yields true.
     */
    public static Boolean getHeader(HttpMessage message, final String name) {
        Header header = message.getFirstHeader(name);
        return header != null;
    }

    public static byte[] decompress(final byte[] source) throws IOException {
        try (final ByteArrayInputStream input = new ByteArrayInputStream(source)) {
            try (final GZIPInputStream gzip = new GZIPInputStream(input)) {
                return IOUtils.toByteArray(gzip);
            }
        }
    }

    /**
     * The url argument is a path such as "/openapi/...", and getBaseUrl prefixes it with the
     * configured protocol, host and port.
     */
    public static String PostCbs(String requestData, String url) throws Exception {

        final HttpPost httpPost = setupRequest(requestData, getBaseUrl(url));
        return PostCbsByClient(httpPost);
    }

    /**
     * A new client is built for each call. Content compression is disabled so HttpClient does not
     * itself handle gzip, which leaves the X-Mbcloud-Compress check in handleResponse to
     * decompress. Any Throwable is wrapped in a service exception, and the decoded response bytes
     * are zeroed in both the normal and the error path. The text is decoded with the context
     * charset, as the request was encoded.
     */
    public static String PostCbsByClient(HttpPost httpPost) throws Exception {
        String responseText;
        byte[] finalResponseData = null;
        try (CloseableHttpClient client = HttpClients.custom().disableContentCompression().build()) {
            CloseableHttpResponse response = client.execute(httpPost);
            finalResponseData = handleResponse(response);
            responseText = new String(finalResponseData, EBContext.getContext().getCharsetName());
            Arrays.fill(finalResponseData, (byte) 0x00);
            return responseText;

        } catch (Throwable error) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("与CBS交易异常", "PostUtils_4", "ebg-receipt-banks-cbs-opa"),
                    error);
        } finally {
            if (finalResponseData != null) {
                Arrays.fill(finalResponseData, (byte) 0x00);
            }
        }
    }

    public static String getBaseUrl(String address) {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String port = RequestContextUtils.getBankParameterValue("exchangePort");
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");

        if ("HTTPS".equalsIgnoreCase(protocol) && "443".equalsIgnoreCase(port)) {
            port = "";
        } else {
            port = ":" + port;
        }
        return String.format("%s://%s%s%s", protocol, ip, port, address);
    }

    /**
     * When true, getSignResult skips signing. setupRequest always signs, whatever this returns.
     */
    public static boolean isApi() {
        return BankBusinessConfig.isSaasCloud();
    }
}
