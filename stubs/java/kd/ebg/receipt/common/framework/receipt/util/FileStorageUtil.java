/* Stand-in for the host framework's file storage: a backup folder per version, account and date under the root that the system property receipt.bak.dir names (receipt-bak by default). */
package kd.ebg.receipt.common.framework.receipt.util;

import java.nio.file.Paths;

public class FileStorageUtil {

    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
        return Paths.get(System.getProperty("receipt.bak.dir", "receipt-bak"), bankVersionId, accNo, date).toString();
    }
}
