/*
 * Starts the WebServerHost example as a separate Java process on a free port and sends it real
 * HTTP requests, each test writing its page into the shared document root first. The tests check
 * how query, header and form or JSON data reach a page, the response headers, session cookies,
 * precompiled pages and the 500 response for a bad JSON body. One test calls the module directly
 * instead, to age a session and see it dropped.
 */
import com.google.gson.Gson;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.velocity.core.VelocityWebServer;
import solnotra.vws.VelocityServerRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static java.net.http.HttpRequest.BodyPublishers.ofString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the module through the host example, started as a program on a free port.
 */
class VelocityWebServerModuleTest {

    /**
     * Static, so every test shares the one folder that is passed to the host when it starts.
     */
    @TempDir
    static Path root;

    static Process host;
    static int port;
    /**
     * HTTP/1.1 is fixed so the client sends plain requests without asking to upgrade to HTTP/2.
     */
    static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @BeforeAll
    static void startHost() throws Exception {
        // Binding to port 0 lets the system pick a free port, which is closed again so the host
        // can bind it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The Gson jar's location comes from its class's code source, and together with
        // target/classes it forms the host's class path. These relative paths assume the tests run
        // from the project folder.
        String gson = Path.of(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Standard output is discarded, and standard error is inherited so the host's failures
        // show in the test log.
        host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes" + File.pathSeparator + gson,
                "examples/WebServerHost.java", root.toString(), String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Retries the connection every 100 ms, up to 300 tries or about 30 seconds, and rethrows
        // the last failure if the host never answers.
        for (int tries = 1; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                if (tries == 300) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopHost() {
        host.destroy();
    }

    /** Writes a page into the document root and returns a request for it. */
    private static HttpRequest.Builder page(String name, String source, String query) throws IOException {
        Files.writeString(root.resolve(name), source);
        // The query is appended as given, so it must be empty or start with "?".
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/" + name + query));
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void requestDataReachesPageAndDefaultHeadersFollow() throws Exception {
        HttpRequest.Builder request = page("data.ywp",
                "{{@@GET[q]}}|{{@@REQUEST_HEADERS[X-Test]}}|{{@@POST[name]}}|{{@@POST_RAW}}", "?q=a%20b")
                .header("X-Test", "yes");

        // copy() keeps the form request free of the Content-Type header that the next line adds to
        // the shared builder. "Ann+Lee" decodes to "Ann Lee", while @@POST_RAW is empty for the
        // form and holds the raw JSON for the JSON request.
        HttpResponse<String> form = send(request.copy().POST(ofString("name=Ann+Lee")));
        HttpResponse<String> json = send(request.header("Content-Type", "application/json").POST(ofString("{\"name\":\"Bob\"}")));

        assertEquals("a b|yes|Ann Lee|", form.body());
        assertEquals("a b|yes|Bob|{\"name\":\"Bob\"}", json.body());
        assertEquals(List.of("text/html; charset=utf-8"), json.headers().allValues("Content-Type"));
        assertTrue(json.headers().firstValue("Powered-By").orElseThrow().contains("(stand-in)"));
    }

    @Test
    void sessionCookieIsSetOnceAndKeepsWhatThePageStored() throws Exception {
        // The page prints the stored user before storing the query's one, so the first response
        // shows "[]" and the second shows "[ann]".
        HttpRequest.Builder request = page("session.ywp", "[{{@@SESSION[user]}}]{{@@SESSION[user] = @@GET[user]}}", "?user=ann");

        HttpResponse<String> first = send(request.copy());
        String cookie = first.headers().firstValue("Set-Cookie").orElseThrow();
        // The host sends Set-Cookie as a bare name=value pair, so the whole header value can be
        // sent back as the Cookie header.
        HttpResponse<String> second = send(request.header("Cookie", cookie));

        assertTrue(cookie.startsWith("ZPESESSIONID="), cookie);
        assertEquals("[]", first.body());
        assertEquals("[ann]", second.body());
        assertTrue(second.headers().firstValue("Set-Cookie").isEmpty());
    }

    @Test
    void expiredSessionIsDroppedWhenANewOneIsMade() throws Exception {
        String file = root.resolve("plain.ywp").toString();
        Files.writeString(Path.of(file), "hi");
        VelocityWebServerModule module = new VelocityWebServerModule();
        VelocityServerRequest noCookie = new VelocityServerRequest("127.0.0.1", file, Map.of(), "", "", Map.of());

        module.handle(noCookie, Map.of(), root.toString(), new VelocityWebServer());
        // The first request, with no cookie, made exactly one session; reflection then reaches its
        // lastAccessed field.
        Object idle = module.sessions.values().iterator().next();
        Field lastAccessed = idle.getClass().getDeclaredField("lastAccessed");
        lastAccessed.setAccessible(true);
        // 31 × 60 × 1000 = 1,860,000 ms, which puts the last access 31 minutes back, an age the
        // test expects to count as expired.
        lastAccessed.setLong(idle, System.currentTimeMillis() - 31 * 60 * 1000);
        // A second request without a cookie makes a new session, which should drop the idle one
        // and leave a count of one.
        module.handle(noCookie, Map.of(), root.toString(), new VelocityWebServer());

        assertEquals(1, module.sessions.size());
        assertFalse(module.sessions.containsValue(idle));
    }

    @Test
    void precompiledPageIsRendered() throws Exception {
        // The "#compiled" first line is left out of the output, which is only the paragraph with
        // the query value.
        assertEquals("<p>7</p>", send(page("compiled.ywp", "#compiled\n<p>{{@@GET[x]}}</p>", "?x=7")).body());
    }

    @Test
    void malformedJsonBodyGives500WithTheMessage() throws Exception {
        // The body stops after the colon, so JSON parsing fails and the host returns the parser's
        // message as the 500 body.
        HttpResponse<String> response = send(page("json.ywp", "{{@@POST[name]}}", "")
                .header("Content-Type", "application/json").POST(ofString("{\"name\":")));

        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("End of input"), response.body());
    }
}
