package solnotra.ui;

import solnotra.HelperFunctions;
import solnotra.ui.dialogs.BalfDialog;

import java.awt.Color;
import java.awt.Font;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JFrame;

/**
 * The library's one settings object: dark mode, system UI and the shared colours. Components
 * register a listener and recolour themselves when dark mode changes.
 */
public class BalfLafManager {

    private static final String VERSION = "1.0.0";
    private static final BalfLafManager INSTANCE = new BalfLafManager();

    private final List<WeakReference<Consumer<Boolean>>> darkModeListeners = new CopyOnWriteArrayList<>();
    private boolean darkModeEnabled = false;
    private boolean systemUI = false;

    private final Color darkColorForeground = new Color(224, 226, 228);
    private final Color darkColorInputBackground = new Color(46, 50, 55);
    private final Color darkColorBackground = new Color(32, 35, 39);
    private final Color highlightColor = new Color(66, 139, 202);

    private BalfLafManager() {
    }

    /**
     * @return The shared manager
     */
    public static BalfLafManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a listener that is told the new dark-mode state on every change. The manager holds
     * it weakly, so a discarded component can be collected: the caller keeps the listener for as
     * long as it should be told.
     *
     * @param listener Takes true when dark mode is switched on
     */
    public void addDarkModeListener(Consumer<Boolean> listener) {
        darkModeListeners.removeIf(reference -> reference.get() == null);
        darkModeListeners.add(new WeakReference<>(listener));
    }

    /**
     * Switches dark mode and tells every registered listener.
     *
     * @param enabled true for dark mode
     */
    public void setDarkModeEnabled(boolean enabled) {
        darkModeEnabled = enabled;
        for (WeakReference<Consumer<Boolean>> reference : darkModeListeners) {
            Consumer<Boolean> listener = reference.get();
            if (listener != null) {
                listener.accept(enabled);
            }
        }
    }

    /**
     * @return true while dark mode is on
     */
    public boolean isDarkModeEnabled() {
        return darkModeEnabled;
    }

    /**
     * Sets whether windows and dialogs keep the native decorations. It applies to windows created
     * afterwards.
     *
     * @param systemUI true for native decorations
     */
    public void setSystemUI(boolean systemUI) {
        this.systemUI = systemUI;
    }

    /**
     * @return true when windows and dialogs keep the native decorations
     */
    public boolean isSystemUI() {
        return systemUI;
    }

    /**
     * @return The text colour used in dark mode
     */
    public Color getDarkColorForeground() {
        return darkColorForeground;
    }

    /**
     * @return The background of buttons and input fields in dark mode
     */
    public Color getDarkColorInputBackground() {
        return darkColorInputBackground;
    }

    /**
     * @return The window and panel background in dark mode
     */
    public Color getDarkColorBackground() {
        return darkColorBackground;
    }

    /**
     * @return The colour of the focus and default-button border
     */
    public Color getHighlightColor() {
        return highlightColor;
    }

    /**
     * @return The library's base font
     */
    public static Font getBalfLafFont() {
        return new Font(HelperFunctions.getBestAvailableFont(false), Font.PLAIN, 13);
    }

    /**
     * @return The library's version
     */
    public static String getBalfLafVersion() {
        return VERSION;
    }

    /**
     * Shows a modal message dialog and returns once it is closed.
     *
     * @param owner The window the dialog belongs to
     * @param message The message
     * @param title The title of the dialog
     */
    public static void showAlert(JFrame owner, String message, String title) {
        new BalfDialog(owner, title, message, false, null).setVisible(true);
    }
}
