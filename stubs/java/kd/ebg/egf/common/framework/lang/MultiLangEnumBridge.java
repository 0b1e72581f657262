/* Stand-in for the host framework's multi-language text: the text with its resource id and module. */
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {

    private final String description;

    public MultiLangEnumBridge(String description, String resourceId, String module) {
        this.description = description;
    }
}
