/*
 * Serves pages through ZENWebParser for a web server. Each request gets global variables for
 * server facts, request headers, query and POST data and session data. It then runs a compiled
 * page or parses the source file, and the reply takes its headers, cookies and output from the
 * engine. Sessions sit in an in-memory map keyed by a random UUID sent in the ZPESESSIONID cookie,
 * and any exception turns the reply into status 500.
 */
import solnotra.FileHelperFunctions;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.velocity.core.VelocityWebServer;
import solnotra.vws.VelocityHandlerData;
import solnotra.vws.VelocityRequestHandler;
import solnotra.vws.VelocityServerRequest;
import solnotra.zpe.core.ZPE;
import solnotra.zpe.core.ZPEHelperFunctions;
import solnotra.zpe.core.interfaces.ZPEType;
import solnotra.zpe.core.types.ZPEMap;
import solnotra.zpe.core.types.ZPEString;
import solnotra.zpe.zen.YASSExecutablePage;
import solnotra.zpe.zen.ZENWebParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VelocityWebServerModule implements VelocityRequestHandler {

    /**
     * Expired entries are removed whenever a new session is made. An expired session whose id
     * comes back before that only has its data emptied.
     */
    Map<String, ZPESession> sessions = new HashMap<>();

    /**
     * 1800000 ms = 30 × 60 × 1000; a session last used at t=1000 counts as expired for any request
     * after t=1801000.
     */
    private static final long SESSION_TIMEOUT = 1800000; // 30 minutes

    public VelocityHandlerData handle(VelocityServerRequest request, Map<String, String> main_properties, String document_root, VelocityWebServer velocityWebServer){

        try {



            VelocityHandlerData result = new VelocityHandlerData();


            // A new engine per request keeps the headers, cookies and session map read from it
            // later tied to this request alone.
            ZENWebParser engine = new ZENWebParser(5);



            HashMap<String, ZPEType> variables = new HashMap<String, ZPEType>();

            ZPEMap $_SERVER = new ZPEMap();
            $_SERVER.put("REMOTE_ADDRESS", request.getRemoteAddress());
            $_SERVER.put("SCRIPT", request.getFile());
            $_SERVER.put("SERVER_SOFTWARE", "VWS");
            $_SERVER.put("VELOCITY_MAJOR_VERSION", velocityWebServer.getServerMajorVersion());
            $_SERVER.put("VELOCITY_MINOR_VERSION", velocityWebServer.getServerMinorVersion());
            $_SERVER.put("VELOCITY_BUILD_NUMBER", velocityWebServer.getServerBuildNumber());
            $_SERVER.put("VELOCITY_BUILD_DATE", velocityWebServer.getServerBuildDate());
            $_SERVER.put("VELOCITY_BUILD_TIME", velocityWebServer.getServerBuildTime());
            $_SERVER.put("VELOCITY_VERSION_NAME", velocityWebServer.getVersionName());
            $_SERVER.put("DOCUMENT_ROOT", document_root);

            variables.put("@@SERVER", $_SERVER);

            ZPEMap $_HEADERS = new ZPEMap();
            for(Map.Entry<String, String> entry: request.getHeaders().entrySet()){
                $_HEADERS.put(entry.getKey(), entry.getValue());
            }
            variables.put("@@REQUEST_HEADERS", $_HEADERS);



            ZPEMap $_GET = ZPEHelperFunctions.queryToMap(request.getQueryString());

            variables.put("@@GET", $_GET);


            String ct = request.getHeaders().getOrDefault("Content-Type", "");

            // startsWith also matches values such as application/json; charset=utf-8. JSON bodies
            // keep their raw text in @@POST_RAW as well, and any other content type is decoded as
            // a query string.
            if (ct.startsWith("application/json")) {
                variables.put("@@POST_RAW", new ZPEString(request.getPOSTString()));
                variables.put("@@POST", ZenithJSONParser.json_decode(request.getPOSTString()));

            } else {
                variables.put("@@POST", ZPEHelperFunctions.queryToMap(request.getPOSTString()));

            }

            // -------- Sessions --------
            String sessionId = null;

            if (request.getCookies().containsKey("ZPESESSIONID")) {
                sessionId = request.getCookies().get("ZPESESSIONID");
            }

            boolean newSession = false;
            // A fresh id is issued when the cookie is missing, empty or not in this map, so an id
            // the client sends is never adopted unless this server created it.
            if (sessionId == null || sessionId.isEmpty() || !sessions.containsKey(sessionId)) {
                sessionId = UUID.randomUUID().toString();
                // Purging runs only on this path and before the new entry is stored, so the
                // session being created cannot be removed by it.
                sessions.values().removeIf(expired -> expired.lastAccessed + SESSION_TIMEOUT < System.currentTimeMillis());

                ZPESession session = new ZPESession();
                session.id = sessionId;
                session.lastAccessed = System.currentTimeMillis();

                sessions.put(sessionId, session);
                newSession = true;
            }

// Check timeout
            if (sessions.get(sessionId).lastAccessed + SESSION_TIMEOUT < System.currentTimeMillis()) {
                // expired session – reset
                sessions.get(sessionId).data = new ZPEMap();
            }

            // The timestamp is refreshed only after the timeout test above. A session idle for
            // more than 1800000 ms (30 minutes) that is still held is emptied but keeps its id.
            ZPEMap $_SESSION = sessions.get(sessionId).data;
            sessions.get(sessionId).lastAccessed = System.currentTimeMillis();

            variables.put("@@SESSION", $_SESSION);

            String output;

            try {
                // Any exception from loading or running the compiled form, including its absence,
                // falls back to parsing the file's UTF-8 text; if that read fails too, the outer
                // catch returns 500.
                output = engine.runCompiledWebpage(YASSExecutablePage.load(request.getFile()).getStructure(), variables);
            }
            catch (Exception e){
                String content = FileHelperFunctions.readFileAsString(request.getFile(), "utf-8");

                output = engine.parse(content, variables);
            }


            // The default Content-Type and Powered-By headers are appended after whatever headers
            // the page itself set.
            List<VelocityHandlerData.Header> headers = engine.getHeaders();

            //
            // DEFAULT HEADERS
            //
            headers.add(new VelocityHandlerData.Header("Content-Type", "text/html; charset=utf-8"));
            headers.add(new VelocityHandlerData.Header("Powered-By", "ZPE/YASS 1.14.6 build " + ZPE.getBuildVersion() + " ("+ZPE.getVersionName()+") © R Marsh June 2026"));

            //
            // OUTGOING COOKIES
            //

            HashMap<String, String> cookiesout = engine.getCookies();



            // The cookie is sent only when the session is new; requests with a known id rely on
            // the client resending it.
            if (newSession) {
                cookiesout.put("ZPESESSIONID", sessionId);
            }

            result.setStatus(200);
            result.setHeaders(headers);
            result.setContent(output);
            result.setCookies(cookiesout);

            //
            // SAVE SESSION
            //
            sessions.get(sessionId).data = engine.getSession();


            // The session's data was just replaced with the engine's session map, so the page's
            // changes carry over to the next request with this id.
            return result;

        }
        catch (Exception e){
            // The failure reply carries only status 500 and the exception message, with no
            // headers, content or cookies.
            VelocityHandlerData fail = new VelocityHandlerData();
            fail.setStatus(500);
            fail.setErrorMessage(e.getMessage());

            return fail;
        }
    }

    public String[] getExtensions(){
        return new String[]{".ywp", ".yep"};
    }

    public boolean load(Map<String, String> main_properties){
        System.out.println("Loaded ZPE Velocity Web Server Module");
        return true;
    }

    /**
     * id repeats the map key, lastAccessed holds epoch milliseconds, and data is swapped for a new
     * map on expiry and after each run.
     */
    private class ZPESession {

        ZPEMap data = new ZPEMap();
        String id;
        long lastAccessed;

    }

}
