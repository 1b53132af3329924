package solnotra;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

/**
 * Small helpers for platform checks and fonts.
 */
public class HelperFunctions {

    private static final String[] PROPORTIONAL_FONTS = {"Segoe UI", "Helvetica Neue", "Ubuntu", "DejaVu Sans"};
    private static final String[] MONOSPACED_FONTS = {"Consolas", "Menlo", "DejaVu Sans Mono"};

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    /**
     * @return true when running on macOS
     */
    public static boolean isMac() {
        return osName().contains("mac");
    }

    /**
     * @return true when running on any version of Windows
     */
    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    /**
     * @return true when os.name reports Windows 11
     */
    public static boolean isWindows11() {
        return osName().startsWith("windows 11");
    }

    /**
     * The major version of the running Java, so "1.8.0_402" gives 8 and "17.0.15" gives 17.
     *
     * @return The major version
     */
    public static int getJavaMajorVersion() {
        String version = System.getProperty("java.version", "");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        String major = version.split("[^0-9]", 2)[0];
        return major.isEmpty() ? 0 : Integer.parseInt(major);
    }

    /**
     * The family name of the first installed font from a short preference list.
     *
     * @param monospaced true for a fixed-width font, false for a proportional UI font
     * @return An installed family name, or the logical font name when none of the list is
     * installed
     */
    public static String getBestAvailableFont(boolean monospaced) {
        List<String> installed = Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

        for (String name : monospaced ? MONOSPACED_FONTS : PROPORTIONAL_FONTS) {
            if (installed.contains(name)) {
                return name;
            }
        }

        return monospaced ? "Monospaced" : "SansSerif";
    }
}
