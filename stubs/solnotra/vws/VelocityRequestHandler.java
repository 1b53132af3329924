// Stand-in for the web server's plug-in interface: what a page module implements.
package solnotra.vws;

import solnotra.velocity.core.VelocityWebServer;

import java.util.Map;

/**
 * A module that the web server hands requests to.
 */
public interface VelocityRequestHandler {

    /**
     * Handles one request for a file with one of this module's extensions.
     *
     * @param request The request
     * @param main_properties The server's properties
     * @param document_root The server's document root
     * @param velocityWebServer The server
     * @return The response
     */
    VelocityHandlerData handle(VelocityServerRequest request, Map<String, String> main_properties, String document_root, VelocityWebServer velocityWebServer);

    /**
     * @return The file extensions, such as ".ywp", this module handles
     */
    String[] getExtensions();

    /**
     * Called once when the server loads the module.
     *
     * @param main_properties The server's properties
     * @return Whether the module loaded
     */
    boolean load(Map<String, String> main_properties);
}
