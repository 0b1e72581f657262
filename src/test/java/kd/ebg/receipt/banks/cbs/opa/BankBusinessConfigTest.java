/*
 * Checks that CLOUD_TYPE is the last item BankBusinessConfig lists, and that isSaasCloud reads
 * CLOUD_TYPE from the bank parameters of the request context set just before each call.
 */
package kd.ebg.receipt.banks.cbs.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

import org.junit.jupiter.api.Test;

class BankBusinessConfigTest {

    @Test
    void cloudTypeComesLastAndDecidesSaasMode() {
        List<PropertyConfigItem> items = new BankBusinessConfig().getAllPropertyConfigItems();
        assertEquals("CLOUD_TYPE", items.get(items.size() - 1).getKey());

        RequestContext login = new RequestContext();
        RequestContextUtils.setRequestContext(login);
        // With CLOUD_TYPE unset the answer is still SaaS, and lower-case "saas" also counts, while
        // "PRIVATE" turns it off.
        assertTrue(BankBusinessConfig.isSaasCloud());
        login.getBankParameters().put("CLOUD_TYPE", "saas");
        assertTrue(BankBusinessConfig.isSaasCloud());
        login.getBankParameters().put("CLOUD_TYPE", "PRIVATE");
        assertFalse(BankBusinessConfig.isSaasCloud());
    }
}
