/* Stand-in for the host framework's file download: fetches the url and writes it as folder/fileName. */
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.apache.commons.io.FileUtils;

public class DownloadUtils {

    public static void download(String url, String fileName, String folder) {
        try {
            FileUtils.copyURLToFile(new URL(url), new File(folder, fileName));
        } catch (IOException e) {
            throw new ReceiptException(e);
        }
    }
}
