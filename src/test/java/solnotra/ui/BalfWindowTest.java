/*
 * Checks that the close button in a BalfWindow's title bar applies the window's default close
 * operation, so DISPOSE_ON_CLOSE leaves the window undisplayable.
 */
package solnotra.ui;

import static solnotra.ui.UiTestSupport.click;
import static solnotra.ui.UiTestSupport.find;
import static solnotra.ui.UiTestSupport.later;
import static solnotra.ui.UiTestSupport.onEdt;
import static solnotra.ui.UiTestSupport.showing;
import static solnotra.ui.UiTestSupport.waitUntil;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import solnotra.ui.windows.BalfWindow;

class BalfWindowTest {

    @Test
    void titleBarCloseAppliesTheWindowsCloseOperation() throws Exception {
        BalfWindow window = onEdt(() -> new BalfWindow("Main"));
        // The setup runs on the event thread without waiting; showing then waits for the window.
        later(() -> {
            window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            window.setSize(300, 200);
            window.setVisible(true);
            return null;
        });
        showing(BalfWindow.class, "Main");

        // Minimise, maximise and close, in that order.
        List<JButton> buttons = find(window.getTitleBar(), JButton.class);
        // The last title bar button is the close button.
        click(buttons.get(buttons.size() - 1));
        waitUntil(() -> !window.isDisplayable());
    }
}
