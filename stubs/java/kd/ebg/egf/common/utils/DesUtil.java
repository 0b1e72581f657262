/* Stand-in for the host framework's certificate decryption: the stand-in store keeps files as uploaded, so the bytes come back as they are. */
package kd.ebg.egf.common.utils;

public class DesUtil {

    public static byte[] decryptProxyCert(byte[] fileBytes, String customID, String cipherVersion, String certID) {
        return fileBytes;
    }
}
