/* Stand-in for the host framework's stored-file cipher envelope: the stand-in store keeps a file as uploaded. */
package kd.ebg.egf.common.framework.security.manage;

public class CipherInfo {

    private final byte[] fileBytes;

    public CipherInfo(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public String getCipherVersion() {
        return "plain";
    }
}
