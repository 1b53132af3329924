// Example host for VelocityWebServerModule, in place of the web server that loads it as a
// plug-in: an HTTP server on 127.0.0.1 that hands requests for the module's page extensions to
// it and answers 404 to anything else. Run from the project folder after `mvn package`:
//   java -cp "target/classes:target/lib/*" examples/WebServerHost.java <document root> <port>

import com.sun.net.httpserver.HttpServer;
import solnotra.velocity.core.VelocityWebServer;
import solnotra.vws.VelocityHandlerData;
import solnotra.vws.VelocityServerRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class WebServerHost {

    /**
     * Matches the first letter of the text or a letter after a hyphen. Uppercasing each match
     * turns "x-test" into "X-Test".
     */
    private static final Pattern WORD_START = Pattern.compile("(^|-)[a-z]");

    public static void main(String[] args) throws IOException {
        // args[0] is the document root and args[1] is the port. A missing argument ends main with
        // an exception before any server starts.
        String root = args[0];
        VelocityWebServerModule module = new VelocityWebServerModule();
        module.load(new HashMap<>());
        // A single VelocityWebServer serves every request; the module is loaded once with an empty
        // map before any request arrives.
        VelocityWebServer server = new VelocityWebServer();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path is checked with endsWith against each extension the module reports. A
            // response length of -1 sends a 404 with no body.
            if (Arrays.stream(module.getExtensions()).noneMatch(path::endsWith)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }

            // The JDK gives "Content-type"; the module looks up "Content-Type".
            Map<String, String> headers = new HashMap<>();
            // Names are lowercased and then re-capitalised, so "content-type" becomes
            // "Content-Type". Several values of one header are joined with ", ".
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(
                    WORD_START.matcher(name.toLowerCase()).replaceAll(m -> m.group().toUpperCase()),
                    String.join(", ", values)));
            Map<String, String> cookies = new HashMap<>();
            // Splitting each pair at the first "=" keeps any "=" inside a value. A missing Cookie
            // header gives one empty piece, which has no "=" and is skipped.
            for (String cookie : headers.getOrDefault("Cookie", "").split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2) {
                    cookies.put(pair[0], pair[1]);
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            // The file path is the root joined with the URL path, so root "/srv" and "/a.ywp" give
            // "/srv/a.ywp". The raw query stays undecoded.
            VelocityServerRequest request = new VelocityServerRequest(
                    exchange.getRemoteAddress().getAddress().getHostAddress(), root + path, headers,
                    exchange.getRequestURI().getRawQuery(), body, cookies);
            VelocityHandlerData result = module.handle(request, new HashMap<>(), root, server);

            for (VelocityHandlerData.Header header : result.getHeaders()) {
                exchange.getResponseHeaders().add(header.name(), header.value());
            }
            result.getCookies().forEach((name, value) -> exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value));
            // For status 500 the body is the module's error message instead of the content.
            String content = result.getStatus() == 500 ? result.getErrorMessage() : result.getContent();
            byte[] out = content.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII text is
            // not cut short.
            exchange.sendResponseHeaders(result.getStatus(), out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
    }
}
