package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text field whose colours and caret follow the dark-mode setting.
 */
public class BalfTextField extends JTextField {

    private final Color lightForeground;

    /**
     * Create the text field
     *
     * @param columns The number of columns used for the preferred width
     * @param foreground The text colour used while dark mode is off
     */
    public BalfTextField(int columns, Color foreground) {
        super(columns);
        this.lightForeground = foreground;

        DarkModeFollower.follow(this, this::applyColours);
    }

    /**
     * Create the text field
     *
     * @param foreground The text colour used while dark mode is off
     */
    public BalfTextField(Color foreground) {
        this(0, foreground);
    }

    private void applyColours(boolean darkMode) {
        Color foreground = darkMode ? BalfLafManager.getInstance().getDarkColorForeground() : lightForeground;
        setForeground(foreground);
        setCaretColor(foreground);
        setBackground(darkMode
                      ? BalfLafManager.getInstance().getDarkColorInputBackground()
                      : UIManager.getColor("TextField.background"));
    }
}
