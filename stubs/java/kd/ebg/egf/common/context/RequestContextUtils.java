/* Stand-in for the host framework's request context access: reads the current bank login, which the host's part sets. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    private static RequestContext current = new RequestContext();

    public static RequestContext getRequestContext() {
        return current;
    }

    public static void setRequestContext(RequestContext context) {
        current = context;
    }

    public static String getCustomId() {
        return current.getCustomId();
    }

    public static String getBankParameterValue(String name) {
        return current.getBankParameters().get(name);
    }
}
