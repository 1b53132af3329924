/*
 * Registers macOS desktop callbacks through java.awt.Desktop for about, preferences, quit and
 * opened files, each running a caller's Runnable; each registration replaces any earlier handler
 * of that kind. Application-menu items and separators are forwarded to MacApplicationMenuJNA only
 * on a Mac with the native bridge available.
 */
package solnotra;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

/**
 * Class to provide macOS features
 *
 */
public class macOS {

    public static void addAboutDialog(Runnable action) {

        Desktop d = Desktop.getDesktop();
        d.setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AboutEvent e) {
                action.run();
            }
        });
    }

    public static void addPreferencesDialog(Runnable action) {

        Desktop d = Desktop.getDesktop();
        d.setPreferencesHandler(new PreferencesHandler() {
            @Override
            public void handlePreferences(PreferencesEvent e) {
                action.run();
            }
        });
    }

    /**
     * The action runs before performQuit, so quitting waits for it and does not happen if it
     * throws.
     */
    public static void addQuitHandler(Runnable action) {

        Desktop d = Desktop.getDesktop();

        d.setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(QuitEvent e, QuitResponse r) {
                action.run();
                r.performQuit();
            }
        });
    }

    /**
     * The event's file list is not passed on; the action only learns that files were opened.
     */
    public static void addOpenFileHandler(Runnable action){

        Desktop d = Desktop.getDesktop();

        d.setOpenFileHandler(new OpenFilesHandler() {
            @Override
            public void openFiles(OpenFilesEvent openFiles) {
                action.run();
            }
        });

    }

    /**
     * Calls are silently ignored off macOS or without JNA, and nothing is inserted unless
     * setAllowMenuMutation(true) came first.
     */
    public static void addApplicationMenuItem(String title, Runnable action) {
        if (!HelperFunctions.isMac()) {
            return;
        }

        if (MacApplicationMenuJNA.isAvailable()) {
            MacApplicationMenuJNA.addApplicationMenuItem(title, action);
        }
    }

    public static void addApplicationMenuSeparator() {
        if (!HelperFunctions.isMac()) {
            return;
        }

        if (MacApplicationMenuJNA.isAvailable()) {
            MacApplicationMenuJNA.addApplicationMenuSeparator();
        }
    }





    /**
     * The flag is read when each queued menu task runs, so set it before adding items.
     */
    public static void setAllowMenuMutation(boolean enabled) {
        MacApplicationMenuJNA.setAllowMenuMutation(enabled);
    }
}
