/* Stand-in for the host framework's login-field factory. */
package kd.ebg.egf.common.framework.conf;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * defaultValue, mustInput and encrypt are ignored; type stays null.
 */
public class BankLoginConfigUtil {

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean mustInput, boolean encrypt, String inputType) {
        return new BankLoginConfig(key, name, inputType);
    }
}
