/*
 * A read-only text pane whose colours follow BalfLafManager's dark-mode setting through a
 * registered listener. It keeps its own copies of the foreground and background and paints the
 * background itself, because the pane is non-opaque. Explicit colour changes go through the same
 * fields.
 */
package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;

public class BalfEditorPane extends JEditorPane {

    /**
     * Mirrored copies of the current colours; paintComponent fills with background rather than
     * getBackground.
     */
    private Color foreground = Color.black;
    private Color background = Color.white;
    /** Held here, since BalfLafManager keeps its listeners only weakly. */
    private Consumer<Boolean> darkModeListener;

    public BalfEditorPane() {
        startUp();
    }

    public BalfEditorPane(String type, String text) {
        super(type, text);
        startUp();
    }

    private void startUp() {
        setOpaque(false);
        setEditable(false);

        setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

        applyColours(
                BalfLafManager.getInstance().isDarkModeEnabled()
        );

        BalfLafManager.getInstance().addDarkModeListener(darkModeListener = enabled -> {
            applyColours(enabled);
            repaint();
        });
    }

    private void applyColours(boolean darkMode) {
        if (darkMode) {
            foreground = BalfLafManager.getInstance().getDarkColorForeground();
            background = BalfLafManager.getInstance().getDarkColorInputBackground();
        } else {
            foreground = Color.black;
            background = Color.white;
        }

        super.setForeground(foreground);
        super.setBackground(background);
        super.setCaretColor(foreground);

        // Makes HTML content use the pane's font and foreground instead of the HTML kit's
        // defaults.
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    }

    /**
     * Setting the content type installs the HTML editor kit before the text is parsed; moving the
     * caret to 0 leaves the view at the start of the document.
     */
    public void setHtmlText(String html) {
        setContentType("text/html");

        setText(html);
        setCaretPosition(0);
    }

    /**
     * Fills the background on a copy of the graphics before the text is painted, since Swing gives
     * a non-opaque pane no background fill.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        );

        g2.setColor(background);
        g2.fillRect(0, 0, getWidth(), getHeight());

        g2.dispose();

        super.paintComponent(g);
    }

    @Override
    public void setForeground(Color c) {
        // null falls back to black here, and to white for the background below, rather than
        // clearing the colour.
        foreground = c == null ? Color.black : c;
        super.setForeground(foreground);
        repaint();
    }

    @Override
    public void setBackground(Color c) {
        background = c == null ? Color.white : c;
        super.setBackground(background);
        repaint();
    }
}
