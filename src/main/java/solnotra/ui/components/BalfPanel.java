package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel whose background follows the dark-mode setting.
 */
public class BalfPanel extends JPanel {

    /**
     * Create the panel
     *
     * @param layout The layout of the panel
     */
    public BalfPanel(LayoutManager layout) {
        super(layout);

        DarkModeFollower.follow(this, this::applyColours);
    }

    private void applyColours(boolean darkMode) {
        setBackground(darkMode
                      ? BalfLafManager.getInstance().getDarkColorBackground()
                      : UIManager.getColor("Panel.background"));
    }
}
