package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Scroll pane whose background and viewport follow the dark-mode setting.
 */
public class BalfScrollbarPane extends JScrollPane {

    /**
     * Create the scroll pane
     *
     * @param view The component to scroll
     */
    public BalfScrollbarPane(Component view) {
        super(view);

        DarkModeFollower.follow(this, this::applyColours);
    }

    private void applyColours(boolean darkMode) {
        Color background = darkMode
                           ? BalfLafManager.getInstance().getDarkColorBackground()
                           : UIManager.getColor("Panel.background");
        setBackground(background);
        getViewport().setBackground(background);
    }
}
