/* Stand-in for the host framework's reader of a stored file's cipher envelope. */
package kd.ebg.egf.common.utils;

import kd.ebg.egf.common.framework.security.manage.CipherInfo;

public class CipherInfoUtil {

    public static CipherInfo getCipherInfo(byte[] fileContent) {
        return new CipherInfo(fileContent);
    }
}
