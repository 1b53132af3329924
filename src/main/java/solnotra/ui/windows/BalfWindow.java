package solnotra.ui.windows;

import solnotra.ui.BalfLafManager;
import solnotra.ui.components.BalfTitleBar;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.SwingConstants;

/**
 * Undecorated frame with a BalfTitleBar along its top. In system UI mode it keeps the native
 * decorations and has no title bar of its own. Content goes in the centre of the content pane.
 */
public class BalfWindow extends JFrame {

    private BalfTitleBar titleBar;

    /**
     * Create the window
     *
     * @param title The title of the window
     */
    public BalfWindow(String title) {
        super(title);

        if (!BalfLafManager.getInstance().isSystemUI()) {
            setUndecorated(true);
            titleBar = new BalfTitleBar(this, SwingConstants.CENTER, new Color(40, 75, 99), Color.white);
            add(titleBar, BorderLayout.NORTH);
        }
    }

    /**
     * @return The title bar, or null in system UI mode
     */
    public BalfTitleBar getTitleBar() {
        return titleBar;
    }
}
