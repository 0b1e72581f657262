/*
 * Declares the CBS_OPA property set. It takes the additional items supplied by the base class,
 * adds one mandatory cloud-mode item whose only allowed and default value is SAAS, and offers a
 * static check of that item's current value for other code to branch on.
 */
package kd.ebg.receipt.banks.cbs.opa;

import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.BANK_VERSION_ID;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = this.getBankAddtionalPropertyConfigItems();
        // The cloud-mode item is appended after the inherited additional items, so it is always
        // the last entry.
        list.add(cloud_type);
        return list;

    }

    private static final PropertyConfigItem cloud_type = PropertyConfigItem.builder()
            .key("CLOUD_TYPE")
            .mlName(new MultiLangEnumBridge("CBS财资管理云直联模式",
                    "BankBusinessConfig_1",
                    "ebg-receipt-banks-cbs-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("以客户和银行申请进行选择，openapi模式为无前置机模式",
                    "BankBusinessConfig_2",
                    "ebg-receipt-banks-cbs-opa")))
            .sourceValues(Lists.newArrayList("SAAS"))
            .defaultValues(Lists.newArrayList("SAAS"))
            .mustInput(true).build();

    public static boolean isSaasCloud() {
        // The comparison ignores case, so a stored "saas" also counts. It reads the shared static
        // item, so every instance gets the same answer.
        return "SAAS".equalsIgnoreCase(cloud_type.getCurrentValue());
    }
}
