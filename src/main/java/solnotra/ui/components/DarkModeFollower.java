package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * Applies a component's colours for the current dark-mode state now and on every change.
 */
final class DarkModeFollower {

    private DarkModeFollower() {
    }

    static void follow(JComponent component, Consumer<Boolean> applyColours) {
        applyColours.accept(BalfLafManager.getInstance().isDarkModeEnabled());

        Consumer<Boolean> listener = enabled -> {
            applyColours.accept(enabled);
            component.repaint();
        };
        // The component holds the listener, since BalfLafManager keeps its listeners only weakly.
        component.putClientProperty(DarkModeFollower.class, listener);
        BalfLafManager.getInstance().addDarkModeListener(listener);
    }
}
