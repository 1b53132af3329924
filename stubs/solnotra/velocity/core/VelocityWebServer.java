// Stand-in for the web server itself: only the version getters a module reads.
package solnotra.velocity.core;

/**
 * The server a module runs in, reduced to its version information.
 */
public class VelocityWebServer {

    /** @return The major version */
    public String getServerMajorVersion() {
        return "1";
    }

    /** @return The minor version */
    public String getServerMinorVersion() {
        return "0";
    }

    /** @return The build number */
    public String getServerBuildNumber() {
        return "1";
    }

    /** @return The build date */
    public String getServerBuildDate() {
        return "2025-01-01";
    }

    /** @return The build time */
    public String getServerBuildTime() {
        return "00:00";
    }

    /** @return The version's name */
    public String getVersionName() {
        return "stand-in";
    }
}
