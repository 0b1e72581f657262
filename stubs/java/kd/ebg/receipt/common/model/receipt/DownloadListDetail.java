/* Stand-in for the host framework's download-list row: file name, receipt JSON and upload flag. */
package kd.ebg.receipt.common.model.receipt;

public class DownloadListDetail {

    private String fileName;

    private String receiptJson;

    private Integer uploadFlag;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getReceiptJson() {
        return receiptJson;
    }

    public void setReceiptJson(String receiptJson) {
        this.receiptJson = receiptJson;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
