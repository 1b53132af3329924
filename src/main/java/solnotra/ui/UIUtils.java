package solnotra.ui;

import solnotra.HelperFunctions;

import com.sun.jna.Function;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window helpers that reach the platform through JNA.
 */
public class UIUtils {

    private static final int DWMWA_WINDOW_CORNER_PREFERENCE = 33;
    private static final int DWMWCP_ROUND = 2;

    /**
     * Asks the Windows 11 desktop window manager to round the window's corners. It does nothing on
     * other systems, and a failure is ignored. A window without a native peer yet is rounded when
     * it opens.
     *
     * @param window The window to round
     */
    public static void attemptWindows11Rounding(Window window) {
        if (!HelperFunctions.isWindows11()) {
            return;
        }

        if (!window.isDisplayable()) {
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    window.removeWindowListener(this);
                    attemptWindows11Rounding(window);
                }
            });
            return;
        }

        try {
            Function setAttribute = Function.getFunction("dwmapi", "DwmSetWindowAttribute");
            setAttribute.invokeInt(new Object[]{
                    Native.getWindowPointer(window),
                    DWMWA_WINDOW_CORNER_PREFERENCE,
                    new IntByReference(DWMWCP_ROUND),
                    4
            });
        } catch (Throwable e) {
            // Rounding is cosmetic: the window works without it.
        }
    }
}
