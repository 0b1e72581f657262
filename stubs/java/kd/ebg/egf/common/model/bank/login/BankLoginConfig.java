/* Stand-in for the host framework's login field: key, name, input kind, type and description. */
package kd.ebg.egf.common.model.bank.login;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * type and mlDesc are set only through setters, and mlName and mlDesc have no getters.
 */
public class BankLoginConfig {

    private String key;

    private MultiLangEnumBridge mlName;

    private String inputType;

    private String type;

    private MultiLangEnumBridge mlDesc;

    public BankLoginConfig(String key, MultiLangEnumBridge mlName, String inputType) {
        this.key = key;
        this.mlName = mlName;
        this.inputType = inputType;
    }

    public String getKey() {
        return key;
    }

    public String getInputType() {
        return inputType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMlDesc(MultiLangEnumBridge mlDesc) {
        this.mlDesc = mlDesc;
    }
}
