/* Stand-in for the host framework's HTTP helper: a real GET with the given headers and query parameters. */
package kd.bos.util;

import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Parameters are added via String.valueOf, the reply is read as UTF-8, and failures become
 * IllegalStateException.
 */
public class HttpClientUtils {

    public static String get(String url, Map<String, String> header, Map<String, Object> params) {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            URIBuilder uri = new URIBuilder(url);
            params.forEach((name, value) -> uri.addParameter(name, String.valueOf(value)));
            HttpGet get = new HttpGet(uri.build());
            header.forEach(get::setHeader);
            return EntityUtils.toString(client.execute(get).getEntity(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("GET " + url + " failed", e);
        }
    }
}
