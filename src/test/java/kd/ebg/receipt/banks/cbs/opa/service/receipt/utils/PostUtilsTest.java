/*
 * Checks how PostUtils.getBaseUrl joins protocol, host, port and path from the current login's
 * bank parameters.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;

import org.junit.jupiter.api.Test;

class PostUtilsTest {

    @Test
    void baseUrlLeavesOutOnlyTheDefaultHttpsPort() {
        RequestContext login = new RequestContext();
        login.getBankParameters().put("ip", "cbs.example");
        login.getBankParameters().put("exchangeProtocol", "HTTPS");
        login.getBankParameters().put("exchangePort", "443");
        RequestContextUtils.setRequestContext(login);
        // HTTPS with port 443 leaves the port out and keeps the protocol text as given, upper case
        // included.
        assertEquals("HTTPS://cbs.example/openapi/x", PostUtils.getBaseUrl("/openapi/x"));

        login.getBankParameters().put("exchangeProtocol", "http");
        // http on 443 keeps :443, because only the default HTTPS port is left out.
        assertEquals("http://cbs.example:443/openapi/x", PostUtils.getBaseUrl("/openapi/x"));
    }
}
