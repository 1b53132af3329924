// Stand-in for the web server's response type: what a module hands back.
package solnotra.vws;

import java.util.List;
import java.util.Map;

/**
 * A module's response: status, headers, content, cookies and, on failure, an error message.
 */
public class VelocityHandlerData {

    /**
     * One response header.
     *
     * @param name The header's name
     * @param value The header's value
     */
    public record Header(String name, String value) {
    }

    private int status;
    private List<Header> headers = List.of();
    private String content;
    private Map<String, String> cookies = Map.of();
    private String errorMessage;

    /** @param status The HTTP status */
    public void setStatus(int status) {
        this.status = status;
    }

    /** @return The HTTP status */
    public int getStatus() {
        return status;
    }

    /** @param headers The response headers */
    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    /** @return The response headers, empty unless set */
    public List<Header> getHeaders() {
        return headers;
    }

    /** @param content The response body */
    public void setContent(String content) {
        this.content = content;
    }

    /** @return The response body */
    public String getContent() {
        return content;
    }

    /** @param cookies The cookies to set, by name */
    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    /** @return The cookies to set, empty unless set */
    public Map<String, String> getCookies() {
        return cookies;
    }

    /** @param errorMessage The message of a failed request */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** @return The message of a failed request */
    public String getErrorMessage() {
        return errorMessage;
    }
}
