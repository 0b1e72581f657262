/* Stand-in for the host framework's bank-version context: the charset of the running bank version, UTF-8 until set. */
package kd.ebg.egf.common.context;

public class EBContext {

    private static final EBContext CONTEXT = new EBContext();

    private String charsetName = "UTF-8";

    public static EBContext getContext() {
        return CONTEXT;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }
}
