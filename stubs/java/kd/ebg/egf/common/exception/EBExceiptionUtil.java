/* Stand-in for the host framework's exception factory. */
package kd.ebg.egf.common.exception;

/**
 * A cause given alone supplies the message through its toString.
 */
public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message, null);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    public static EBServiceException serviceException(Throwable cause) {
        return new EBServiceException(cause.toString(), cause);
    }
}
