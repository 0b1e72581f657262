/* Stand-in for the host framework's uploaded file of a bank login: config key, bank login, customer and content. */
package kd.ebg.receipt.common.model;

public class CertInfo {

    private final String bankConfigID;

    private final String bankLoginID;

    private final String customID;

    private final byte[] fileContent;

    public CertInfo(String bankConfigID, String bankLoginID, String customID, byte[] fileContent) {
        this.bankConfigID = bankConfigID;
        this.bankLoginID = bankLoginID;
        this.customID = customID;
        this.fileContent = fileContent;
    }

    public String getBankConfigID() {
        return bankConfigID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public String getCustomID() {
        return customID;
    }

    public String getCertID() {
        return bankLoginID + "/" + bankConfigID;
    }

    public byte[] getFileContent() {
        return fileContent;
    }
}
