// Stand-in for the page engine's main class: only its version information.
package solnotra.zpe.core;

/**
 * The page engine's version.
 */
public class ZPE {

    /** @return The build version */
    public static String getBuildVersion() {
        return "1";
    }

    /** @return The version's name */
    public static String getVersionName() {
        return "stand-in";
    }
}
