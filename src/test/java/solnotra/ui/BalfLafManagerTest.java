/*
 * Tests the shared BalfLafManager: components, windows and dialogs built before a dark-mode switch
 * take the manager's dark colours, and they return to light colours when dark mode is turned off.
 * A second test checks that disposed dialogs and choosers, and a combo box that nothing else
 * references, can be garbage-collected. tearDown turns dark mode off on the event thread so the
 * next test starts light.
 */
package solnotra.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static solnotra.ui.UiTestSupport.dispose;
import static solnotra.ui.UiTestSupport.onEdt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfComboBox;
import solnotra.ui.components.BalfEditorPane;
import solnotra.ui.dialogs.BalfDialog;
import solnotra.ui.dialogs.BalfFileChooser;
import solnotra.ui.windows.BalfWindow;

class BalfLafManagerTest {

    /**
     * getInstance gives the same manager to every test, so its mode outlives each test unless
     * tearDown resets it.
     */
    private final BalfLafManager manager = BalfLafManager.getInstance();

    @AfterEach
    void tearDown() throws Exception {
        onEdt(() -> {
            manager.setDarkModeEnabled(false);
            return null;
        });
    }

    /**
     * A button that is never shown has zero size, so it is given 100 by 30 before painting; the
     * value returned is the ARGB pixel at (x, y).
     */
    private static int paintedAt(BalfButton button, int x, int y) {
        button.setSize(100, 30);
        BufferedImage image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        button.paint(g);
        g.dispose();
        return image.getRGB(x, y);
    }

    @Test
    void switchingDarkModeRecoloursComponentsAndDialogs() throws Exception {
        BalfWindow owner = onEdt(() -> new BalfWindow("Owner"));
        JPanel content = new JPanel();
        BalfButton button = onEdt(() -> new BalfButton("Go", 4));
        BalfComboBox<String> combo = onEdt(BalfComboBox::new);
        BalfEditorPane pane = onEdt(BalfEditorPane::new);
        // Everything is built before the switch, so the asserts below show that the switch
        // recolours existing components.
        BalfDialog dialog = onEdt(() -> new BalfDialog(owner, "Dark", content, false));

        onEdt(() -> {
            manager.setDarkModeEnabled(true);
            return null;
        });
        assertEquals(manager.getDarkColorForeground(), button.getForeground());
        // The button's own dark fill is what shows, not the look and feel's.
        assertEquals(manager.getDarkColorInputBackground().getRGB(), onEdt(() -> paintedAt(button, 6, 15)));
        assertEquals(manager.getDarkColorInputBackground(), combo.getBackground());
        assertEquals(manager.getDarkColorForeground(), pane.getForeground());
        assertEquals(manager.getDarkColorInputBackground(), pane.getBackground());
        assertEquals(manager.getDarkColorBackground(), content.getBackground());

        onEdt(() -> {
            manager.setDarkModeEnabled(false);
            return null;
        });
        // In light mode the button returns to a black foreground and a white fill.
        assertEquals(Color.BLACK, button.getForeground());
        assertEquals(Color.WHITE.getRGB(), onEdt(() -> paintedAt(button, 6, 15)));
        assertEquals(Color.WHITE, combo.getBackground());
        assertEquals(Color.white, pane.getBackground());
        // The content panel goes back to the look and feel's own panel colour, not a fixed colour.
        assertEquals(UIManager.getColor("Panel.background"), content.getBackground());

        dispose(dialog, owner);
    }

    /**
     * Disposes the window and hands back only a weak reference, so the caller holds nothing that
     * keeps it alive.
     */
    private static <T extends Window> WeakReference<T> closed(T window) {
        window.dispose();
        return new WeakReference<>(window);
    }

    @Test
    void discardedComponentsAndDialogsAreNotKeptByTheManager() throws Exception {
        BalfWindow owner = onEdt(() -> new BalfWindow("Owner"));
        // The combo box is never added to a window, so only the manager could keep it reachable.
        WeakReference<BalfComboBox<String>> combo = new WeakReference<>(onEdt(BalfComboBox::new));
        WeakReference<BalfDialog> dialog = onEdt(() -> closed(new BalfDialog(owner, "Closed", new JPanel(), false)));
        WeakReference<BalfFileChooser> chooser = onEdt(() -> closed(new BalfFileChooser(
                owner, BalfFileChooser.Mode.OPEN, Color.darkGray, Color.white, "App", null)));

        // Up to 100 collections 20 ms apart, about two seconds, stopping early once all three
        // references are cleared.
        for (int tries = 0; tries < 100 && (combo.get() != null || dialog.get() != null || chooser.get() != null); tries++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(combo.get());
        assertNull(dialog.get());
        assertNull(chooser.get());

        dispose(owner);
    }
}
