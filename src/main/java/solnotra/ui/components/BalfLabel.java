package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Label whose text colour follows the dark-mode setting.
 */
public class BalfLabel extends JLabel {

    private final Color lightForeground;

    /**
     * Create the label
     *
     * @param text The text of the label
     * @param foreground The text colour used while dark mode is off
     */
    public BalfLabel(String text, Color foreground) {
        super(text);
        this.lightForeground = foreground;

        DarkModeFollower.follow(this, this::applyColours);
    }

    private void applyColours(boolean darkMode) {
        setForeground(darkMode ? BalfLafManager.getInstance().getDarkColorForeground() : lightForeground);
    }
}
