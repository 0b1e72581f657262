/*
 * One electronic receipt found by the CBS query: the file name it is stored under, the link the
 * file is downloaded from, and the raw JSON of the platform's entry.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.helper;

public class KDCBSReceiptInfo {

    private String fileName;

    private String fileLink;

    private String json;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
