/* Stand-in for the host framework's request context: the current bank login, its customer and its bank parameters. */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {

    private String bankLoginID;

    private String customId;

    private final Map<String, String> bankParameters = new HashMap<>();

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }
}
