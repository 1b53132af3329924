package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Text area whose colours follow the dark-mode setting.
 */
public class BalfTextArea extends JTextArea {

    private final Color lightForeground;

    /**
     * Create the text area
     *
     * @param text The initial text
     * @param foreground The text colour used while dark mode is off
     */
    public BalfTextArea(String text, Color foreground) {
        super(text);
        this.lightForeground = foreground;

        DarkModeFollower.follow(this, this::applyColours);
    }

    private void applyColours(boolean darkMode) {
        if (darkMode) {
            setForeground(BalfLafManager.getInstance().getDarkColorForeground());
            setBackground(BalfLafManager.getInstance().getDarkColorInputBackground());
        } else {
            setForeground(lightForeground);
            setBackground(UIManager.getColor("TextArea.background"));
        }
    }
}
