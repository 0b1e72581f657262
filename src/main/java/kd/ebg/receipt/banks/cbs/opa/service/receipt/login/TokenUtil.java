/*
 * Obtains and refreshes the bearer token for the CBS open API. pack builds the client-credentials
 * JSON from the appId bank parameter and the app secret stored as a certificate, and parse pulls
 * data.token out of a code "0" reply. loginSessionId4Query runs the inherited login flow through
 * doBiz, then checks the token against the refresh endpoint, logging in once more if the refresh
 * reports AE0004. One shared instance, from getLoginAndOut, is used when building each signed
 * request.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.login;

import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.AUTHORIZATION;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.BEARER;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.CONTENT_TYPE;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.RET_CODE_SUCCESS;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.TARGET_CONTENT_TYPE;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.HttpClientUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.cbs.opa.CBSMetaDataImpl;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.utils.PostUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractLoginImpl;

public class TokenUtil extends AbstractLoginImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(TokenUtil.class);

    private static TokenUtil tokenUtil = null;

    /**
     * Lazy creation runs under the class lock, so concurrent callers always get the same single
     * instance.
     */
    public static synchronized TokenUtil getLoginAndOut() {
        if (null == tokenUtil) {
            tokenUtil = new TokenUtil();
        }

        return tokenUtil;
    }

    @Override
    public String pack() {
        JSONObject jsonObject = new JSONObject();

        String appId = RequestContextUtils.getBankParameterValue(CBSMetaDataImpl.appId);

        jsonObject.put("appId", appId);

        String appSecret = PostUtils.getAppKey();

        jsonObject.put("appSecret", appSecret);

        jsonObject.put("grant_type", "client_credentials");

        return jsonObject.toJSONString();
    }

    @Override
    public String parse(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        if (!StringUtils.equals(code, RET_CODE_SUCCESS)) {
            throw EBExceiptionUtil.serviceException(msg);
        }

        JSONObject data = jsonObject.getJSONObject("data");

        return data.getString("token");
    }

    @Override
    public String getConnectionURI() {
        return "/openapi/app/v1/app/token";
    }

    @Override
    public int getTimeout() {
        return 600;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader(CONTENT_TYPE, TARGET_CONTENT_TYPE);
    }

    /**
     * The method is synchronized, so only one login and refresh sequence runs at a time. The value
     * returned is the token held after the check: the one validToken passed to refreshToke, or a
     * new login's when the refresh reported AE0004.
     */
    public synchronized String loginSessionId4Query() throws EBServiceException {
        String loginSessionId = getNewLoginSession();

        if (!validToken(loginSessionId)) {
            loginSessionId = getNewLoginSession();
        } else {
            // the refreshed token that validToken has held in place of the old one
            loginSessionId = getNewLoginSession();
        }
        return loginSessionId;
    }

    public String getNewLoginSession() throws EBServiceException {
        return super.doBiz();
    }

    /**
     * Sends a GET with the token as a Bearer header. Code "0" passes data.token to refreshToke and
     * returns true. Code AE0004 clears the token and returns false, and any other code clears it
     * and throws with the reply's msg.
     */
    public boolean validToken(String token) {
        String url = PostUtils.getBaseUrl("/openapi/app/v1/app/refresh-token");

        Map<String, String> header = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        header.put(AUTHORIZATION, BEARER + token);
        String result = HttpClientUtils.get(url, header, body);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // the response carries the new token, so only the result code is logged
        logger.info("刷新返回：" + jsonObject.getString("code"));
        String code = jsonObject.getString("code");
        if (StringUtils.equals(code, RET_CODE_SUCCESS)) {
            JSONObject data = jsonObject.getJSONObject("data");

            String newToken = data.getString("token");
            refreshToke(newToken);
            return true;
        } else if (StringUtils.equals(code, "AE0004")) {
            clearToken();
            return false;
        } else {
            clearToken();
            String msg = jsonObject.getString("msg");
            throw EBExceiptionUtil.serviceException("token refresh error " + msg);
        }

    }
}
