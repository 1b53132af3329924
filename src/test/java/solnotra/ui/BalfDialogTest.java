/*
 * Tests BalfDialog and BalfAboutDialog with a BalfWindow owner or a plain JFrame owner. Each test
 * builds a dialog on the event thread with onEdt and shows it with open, which does not wait,
 * since a modal dialog's setVisible would block. It then waits for the window with showing, clicks
 * through invokeLater, and polls isDisplayable until dispose has run. The owner field and the
 * single BalfLafManager instance are shared state, and tearDown resets both after every test.
 */
package solnotra.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solnotra.ui.UiTestSupport.button;
import static solnotra.ui.UiTestSupport.click;
import static solnotra.ui.UiTestSupport.find;
import static solnotra.ui.UiTestSupport.dispose;
import static solnotra.ui.UiTestSupport.open;
import static solnotra.ui.UiTestSupport.onEdt;
import static solnotra.ui.UiTestSupport.showing;
import static solnotra.ui.UiTestSupport.waitUntil;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfLabel;
import solnotra.ui.components.BalfTitleBar;
import solnotra.ui.dialogs.BalfAboutDialog;
import solnotra.ui.dialogs.BalfDialog;
import solnotra.ui.windows.BalfWindow;

class BalfDialogTest {

    /**
     * Set by each test that uses a BalfWindow owner; tearDown disposes it only when non-null,
     * because plainOwnerGetsACloseButtonOnlyWhenAsked uses its own frame.
     */
    private BalfWindow owner;

    @AfterEach
    void tearDown() throws Exception {
        // The manager is one shared instance, so the system UI flag that
        // systemUiKeepsNativeDecorations turns on would otherwise carry into the next test.
        BalfLafManager.getInstance().setSystemUI(false);
        onEdt(() -> {
            BalfLafManager.getInstance().setDarkModeEnabled(false);
            return null;
        });
        if (owner != null) {
            dispose(owner);
        }
    }

    @Test
    void messageDialogOkayIsTheDefaultButtonAndCloses() throws Exception {
        owner = onEdt(() -> new BalfWindow("Owner"));
        BalfDialog dialog = onEdt(() -> new BalfDialog(owner, "Note", "Saved", false, null));
        // open returns at once; showing then polls for up to ten seconds until a showing
        // BalfDialog titled "Note" exists.
        open(dialog);
        showing(BalfDialog.class, "Note");

        JButton okay = dialog.getRootPane().getDefaultButton();
        assertEquals("Okay", okay.getText());
        assertTrue(((BalfButton) okay).isDefaultButton());
        // The first BalfLabel found holds the message, and it must be centred.
        assertEquals(SwingConstants.CENTER, find(dialog, BalfLabel.class).get(0).getHorizontalAlignment());

        // click only queues doClick, so the test polls until the dialog's dispose has run.
        click(okay);
        waitUntil(() -> !dialog.isDisplayable());
    }

    @Test
    void messageDialogMadeInDarkModeStartsDark() throws Exception {
        BalfLafManager manager = BalfLafManager.getInstance();
        owner = onEdt(() -> {
            // Dark mode is on before the owner and dialog are built, so this checks their starting
            // colours, not a later switch.
            manager.setDarkModeEnabled(true);
            return new BalfWindow("Owner");
        });
        BalfDialog dialog = onEdt(() -> new BalfDialog(owner, "Dark", "Saved", false, null));

        assertEquals(manager.getDarkColorForeground(), dialog.getRootPane().getDefaultButton().getForeground());
        Color light = UIManager.getColor("Panel.background");
        // Transparent panels are skipped because their background is not painted; any opaque panel
        // still in the light look-and-feel colour fails the test.
        assertTrue(find(dialog, JPanel.class).stream()
                .noneMatch(p -> p.isOpaque() && light.equals(p.getBackground())));
    }

    @Test
    void aboutTextEndsWithTheFooterAndEveryButtonDisposes() throws Exception {
        owner = onEdt(() -> new BalfWindow("Owner"));
        // A fresh about dialog is made for each button, since each click disposes the one before.
        for (String pressed : new String[]{"Website", "Done"}) {
            BalfAboutDialog about = onEdt(() -> new BalfAboutDialog(owner, "Tool", "A tool.",
                    new JButton("Website"), null, Color.darkGray, Color.white));
            open(about);
            // The title is "About " followed by the name passed in, here "Tool".
            showing(BalfAboutDialog.class, "About Tool");

            String text = find(about, JTextArea.class).get(0).getText();
            assertTrue(text.startsWith("A tool.\n\nUI built with BalfLaf version "
                    + BalfLafManager.getBalfLafVersion() + "\n"), text);
            // (?s) lets .* cross newlines, and the dots in the Java version are escaped to match
            // literally, so 17.0.2 becomes 17\.0\.2; an optional bracketed suffix may end the
            // text.
            assertTrue(text.matches("(?s).*\n\nJava version: "
                    + System.getProperty("java.version").replace(".", "\\.") + "( \\[.*\\])?"), text);

            click(button(about, pressed));
            waitUntil(() -> !about.isDisplayable());
        }
    }

    @Test
    void dialogOfABalfWindowHasACloseOnlyTitleBarThatDisposes() throws Exception {
        owner = onEdt(() -> new BalfWindow("Owner"));
        BalfDialog dialog = onEdt(() -> new BalfDialog(owner, "Panel", new JPanel(), false));
        open(dialog);
        showing(BalfDialog.class, "Panel");

        BalfTitleBar bar = find(dialog, BalfTitleBar.class).get(0);
        // Only one button in the title bar means it offers close and no other control.
        assertEquals(1, find(bar, JButton.class).size());
        click(find(bar, JButton.class).get(0));
        waitUntil(() -> !dialog.isDisplayable());
    }

    @Test
    void plainOwnerGetsACloseButtonOnlyWhenAsked() throws Exception {
        JFrame frame = onEdt(JFrame::new);
        try {
            // With a plain JFrame owner, the boolean decides whether a Close button is added;
            // neither dialog gets a BalfTitleBar.
            BalfDialog withClose = onEdt(() -> new BalfDialog(frame, "A", new JPanel(), true));
            BalfDialog without = onEdt(() -> new BalfDialog(frame, "B", new JPanel(), false));
            assertEquals("Close", button(withClose, "Close").getText());
            assertTrue(find(without, JButton.class).isEmpty());
            assertTrue(find(withClose, BalfTitleBar.class).isEmpty());
        } finally {
            // The frame is not kept in the owner field, so it is disposed here even when an
            // assertion fails.
            dispose(frame);
        }
    }

    @Test
    void systemUiKeepsNativeDecorations() throws Exception {
        // System UI is on before either window is made, so both keep native decorations, yet the
        // dialog still gets its Okay default button.
        BalfLafManager.getInstance().setSystemUI(true);
        owner = onEdt(() -> new BalfWindow("Owner"));
        BalfDialog dialog = onEdt(() -> new BalfDialog(owner, "Native", "Hi", false, null));

        assertFalse(owner.isUndecorated());
        assertNull(owner.getTitleBar());
        assertFalse(dialog.isUndecorated());
        assertEquals("Okay", dialog.getRootPane().getDefaultButton().getText());
    }
}
