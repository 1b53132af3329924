// Stand-in for the web server's request type: the request data a module reads.
package solnotra.vws;

import java.util.Map;

/**
 * One request, as the server hands it to a module.
 */
public class VelocityServerRequest {

    private final String remoteAddress;
    private final String file;
    private final Map<String, String> headers;
    private final String queryString;
    private final String postString;
    private final Map<String, String> cookies;

    /**
     * @param remoteAddress The client's address
     * @param file The absolute path of the requested file
     * @param headers The request headers, by name
     * @param queryString The raw query string, or null
     * @param postString The request body
     * @param cookies The cookies the client sent
     */
    public VelocityServerRequest(String remoteAddress, String file, Map<String, String> headers, String queryString, String postString, Map<String, String> cookies) {
        this.remoteAddress = remoteAddress;
        this.file = file;
        this.headers = headers;
        this.queryString = queryString;
        this.postString = postString;
        this.cookies = cookies;
    }

    /** @return The client's address */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /** @return The absolute path of the requested file */
    public String getFile() {
        return file;
    }

    /** @return The request headers, by name */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** @return The raw query string, or null */
    public String getQueryString() {
        return queryString;
    }

    /** @return The request body */
    public String getPOSTString() {
        return postString;
    }

    /** @return The cookies the client sent */
    public Map<String, String> getCookies() {
        return cookies;
    }
}
