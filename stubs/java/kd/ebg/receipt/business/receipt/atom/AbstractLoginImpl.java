/*
 * Stand-in for the host framework's login base: doBiz returns the token held for the current bank
 * login, or posts pack() to getConnectionURI() and holds parse(reply). Tokens are held per bank
 * login id.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractLoginImpl {

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public abstract String pack();

    public abstract String parse(String response);

    public abstract String getConnectionURI();

    public abstract int getTimeout();

    public abstract void configFactory(ConnectionFactory factory);

    public String doBiz() {
        String token = tokens.get(bankLoginID());
        if (token == null) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setUri(getConnectionURI());
            configFactory(factory);
            token = parse(factory.post(pack()));
            tokens.put(bankLoginID(), token);
        }
        return token;
    }

    public void refreshToke(String token) {
        tokens.put(bankLoginID(), token);
    }

    public void clearToken() {
        tokens.remove(bankLoginID());
    }

    private static String bankLoginID() {
        return RequestContextUtils.getRequestContext().getBankLoginID();
    }
}
