/*
 * Stand-in for the host framework's connection: posts a body to exchangeProtocol://ip:exchangePort
 * plus the uri of the current bank login, with the headers set, and returns the reply text.
 */
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The URL is built from the exchangeProtocol, ip and exchangePort bank parameters plus the uri;
 * body and reply use the EBContext charset, and failures become IllegalStateException.
 */
public class ConnectionFactory {

    private String uri;

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public String post(String body) {
        String url = RequestContextUtils.getBankParameterValue("exchangeProtocol") + "://"
                + RequestContextUtils.getBankParameterValue("ip") + ":"
                + RequestContextUtils.getBankParameterValue("exchangePort") + uri;
        String charset = EBContext.getContext().getCharsetName();
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(url);
            headers.forEach(post::setHeader);
            post.setEntity(new ByteArrayEntity(body.getBytes(charset)));
            return EntityUtils.toString(client.execute(post).getEntity(), charset);
        } catch (Exception e) {
            throw new IllegalStateException("POST " + url + " failed", e);
        }
    }
}
