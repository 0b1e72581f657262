/* Stand-in for the host framework's string helpers. */
package kd.ebg.egf.common.utils.string;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * byteToString always decodes as UTF-8.
 */
public class StringUtils {

    public static String byteToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
