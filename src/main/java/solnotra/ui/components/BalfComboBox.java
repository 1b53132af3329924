/*
 * Builds a themed combo box that paints its own rounded field, arrow strip and popup in place of
 * the look-and-feel's chrome. Colours live in instance fields that applyColourScheme sets from
 * BalfLafManager, once at construction and again from a dark-mode listener. The inner UI delegate,
 * its popup and its arrow button read those fields when they are created, shown or painted. The
 * field's background is drawn once into an off-screen image, and paintComponent reuses it until
 * the size, focus or enabled state changes; focus and theme changes clear it outright. The
 * delegate then paints the selected value over that image with a transparent renderer.
 */
package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class BalfComboBox<E> extends JComboBox<E> {

    /**
     * Set by the focus listener in setup rather than queried, and compared with cachedFocused to
     * decide whether the cached image is stale.
     */
    private boolean isFocused = false;
    /**
     * The arrow button built by CustomComboBoxUI.createArrowButton; null until a delegate has
     * created one, and recoloured by updateEditorColours when the theme switches.
     */
    private JButton arrowBtn;

    /**
     * Pre-rendered fill, border and arrow strip; null means it must be rebuilt on the next paint,
     * either after invalidation or because the component had zero width or height.
     */
    private BufferedImage cachedBackground;
    /**
     * Size and state the cached image was drawn for; the -1 starting values cannot equal a
     * laid-out size.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private boolean cachedFocused = false;
    private boolean cachedEnabled = true;

    /**
     * Records the scheme last passed to applyColourScheme.
     */
    private boolean darkMode = false;
    /** Held here, since BalfLafManager keeps its listeners only weakly. */
    private Consumer<Boolean> darkModeListener;

    /**
     * applyColourScheme replaces all of these in setup, so the starting values only matter to code
     * that reads them before that call, such as the popup built by setUI.
     */
    private Color fieldBackground = Color.WHITE;
    private Color fieldForeground = Color.DARK_GRAY;

    private Color popupBackground = new Color(250, 250, 250);
    private Color arrowBackground = new Color(245, 245, 245);

    private Color borderColour = new Color(220, 220, 220);
    private Color dividerColour = new Color(225, 225, 225);

    private Color selectedBackground = new Color(242, 242, 242);
    private Color selectedForeground = Color.BLACK;

    private Color focusBackground = Color.WHITE;
    /**
     * Arrow strip widths in pixels, picked by the BalfComboBox.smallArrowButton client property;
     * the same width sizes the arrow button and the strip painted into the cached background, so
     * the two line up.
     */
    private static final int LARGE_ARROW_BUTTON_WIDTH = 48;

    private static final int SMALL_ARROW_BUTTON_WIDTH = 34;

    /**
     * Arc width and height of the rounded corners, shared by the field outline and the popup
     * outline.
     */
    private static final int CORNER_ARC = 4;

    public BalfComboBox() {
        setup();
    }

    public BalfComboBox(E[] items) {
        super(items);
        setup();
    }

    /**
     * Swing calls this on look-and-feel changes, and JComboBox's constructor calls it as well, so
     * reinstalling the custom delegate here keeps the custom painting instead of the plain
     * delegate that super installs.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        setUI(new CustomComboBoxUI());
    }

    private void setup() {
        // Installing the delegate again here builds the arrow button and popup after this class's
        // field initializers have run, so they read the starting colours rather than unset fields.
        setUI(new CustomComboBoxUI());

        // Colours must be loaded before the calls below, which copy fieldForeground and the
        // selection colours into the component, editor and renderer.
        applyColourScheme(BalfLafManager.getInstance().isDarkModeEnabled());

        setBackground(fieldBackground);
        setForeground(fieldForeground);

        setFocusable(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // A non-opaque editor lets the cached rounded background, not the editor's own fill, show
        // behind typed text.
        Component editor = getEditor().getEditorComponent();
        if (editor instanceof JComponent) {
            ((JComponent) editor).setOpaque(false);
        }

        // Runs only if the box is already editable when setup runs.
        if (isEditable()) {
            Component editorComponent = getEditor().getEditorComponent();

            if (editorComponent instanceof JComponent) {
                JComponent jc = (JComponent) editorComponent;
                jc.setOpaque(false);
                // Alpha 0, so any fill with this colour draws nothing.
                jc.setBackground(new Color(0, 0, 0, 0));
                jc.setBorder(new EmptyBorder(0, 0, 0, 0));
                jc.setForeground(fieldForeground);
            }

            if (editorComponent instanceof JTextField) {
                JTextField field = (JTextField) editorComponent;
                field.setOpaque(false);
                field.setBackground(new Color(0, 0, 0, 0));
                setBorder(new EmptyBorder(2, 8, 2, 8));
                field.setForeground(fieldForeground);
                field.setCaretColor(fieldForeground);
            }
        }

        // Padding around the displayed value inside the painted outline; this replaces the border
        // set in the editable branch above.
        setBorder(new EmptyBorder(4, 10, 4, 10));
        // Non-opaque, so the look-and-feel update step skips its rectangular fill and the corners
        // outside the rounded image stay transparent.
        setOpaque(false);

        // Styles each popup row and the value in the closed box; it reads the colour fields on
        // every call, so rows follow a theme switch without a new renderer.
        setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(
                    JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus
            ) {
                JLabel label = (JLabel) super.getListCellRendererComponent(
                        list,
                        value,
                        index,
                        isSelected,
                        cellHasFocus
                );

                label.setFont(new Font("Segoe UI", Font.PLAIN, 14));
                label.setBorder(new EmptyBorder(4, 8, 4, 8));
                label.setHorizontalAlignment(SwingConstants.LEFT);

                // Index -1 is the call for the value shown in the closed box: it stays transparent
                // so the cached field background shows through, while popup rows are opaque and
                // use the selection or popup colour.
                if (index == -1) {
                    label.setOpaque(false);
                    label.setBackground(new Color(0, 0, 0, 0));
                    label.setForeground(fieldForeground);
                } else {
                    label.setOpaque(true);

                    if (isSelected) {
                        label.setBackground(selectedBackground);
                        label.setForeground(selectedForeground);
                    } else {
                        label.setBackground(popupBackground);
                        label.setForeground(fieldForeground);
                    }
                }

                return label;
            }
        });

        // Applied whether or not the box is editable, so the text field is styled even if
        // setEditable(true) is called later.
        Component editorComponent = getEditor().getEditorComponent();
        if (editorComponent instanceof JTextField) {
            JTextField field = (JTextField) editorComponent;
            field.setBorder(new EmptyBorder(4, 10, 4, 10));
            field.setOpaque(false);
            field.setBackground(new Color(0, 0, 0, 0));
            field.setForeground(fieldForeground);
            field.setSelectedTextColor(selectedForeground);
            field.setCaretColor(fieldForeground);
            field.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        }

        // Focus changes the border colour in the cached image, so the image is dropped and a
        // repaint is requested; paintComponent also compares cachedFocused as a second check.
        addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                isFocused = true;
                invalidateBackgroundCache();
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                isFocused = false;
                invalidateBackgroundCache();
                repaint();
            }
        });

        // Storing the lambda in darkModeListener at registration keeps it reachable as long as
        // this box. The order matters: first the colour fields, then the editor and arrow button
        // that copy them, then the cache that was painted with the old colours.
        BalfLafManager.getInstance().addDarkModeListener(darkModeListener = enabled -> {
            applyColourScheme(enabled);
            updateEditorColours();
            invalidateBackgroundCache();
            revalidate();
            repaint();
        });
    }

    /**
     * In dark mode the input background and foreground come from BalfLafManager and the rest are
     * fixed here, with the arrow strip and focus fill matching the field. The popup reads these
     * fields when it is painted or shown, so an open popup's border and list keep their old
     * colours until it opens again.
     */
    private void applyColourScheme(boolean enabled) {
        darkMode = enabled;

        if (enabled) {
            fieldBackground = BalfLafManager.getInstance().getDarkColorInputBackground();
            fieldForeground = BalfLafManager.getInstance().getDarkColorForeground();

            popupBackground = BalfLafManager.getInstance().getDarkColorInputBackground();
            arrowBackground = fieldBackground;

            borderColour = new Color(78, 84, 92);
            dividerColour = borderColour;

            selectedBackground = new Color(54, 78, 101);
            selectedForeground = BalfLafManager.getInstance().getDarkColorForeground();

            focusBackground = fieldBackground;
        } else {
            fieldBackground = Color.WHITE;
            fieldForeground = Color.DARK_GRAY;

            popupBackground = Color.WHITE;
            arrowBackground = Color.WHITE;

            borderColour = new Color(204, 210, 214);
            dividerColour = borderColour;

            selectedBackground = new Color(238, 242, 246);
            selectedForeground = Color.BLACK;

            focusBackground = Color.WHITE;
        }

        // The renderer and the painting code read the fields, not getBackground or getForeground;
        // this keeps the component's own colours in step with them.
        super.setBackground(fieldBackground);
        super.setForeground(fieldForeground);
    }

    /**
     * Copies the current palette to the editor and the arrow button, which hold their own colour
     * copies and do not follow the fields by themselves; called from the theme listener after
     * applyColourScheme.
     */
    private void updateEditorColours() {
        Component editorComponent = getEditor().getEditorComponent();

        if (editorComponent instanceof JTextField) {
            JTextField field = (JTextField) editorComponent;
            field.setOpaque(false);
            field.setBackground(new Color(0, 0, 0, 0));
            field.setForeground(fieldForeground);
            field.setCaretColor(fieldForeground);
            field.setSelectedTextColor(selectedForeground);
            field.setSelectionColor(selectedBackground);
        }

        if (arrowBtn != null) {
            arrowBtn.setForeground(fieldForeground);
            arrowBtn.repaint();
        }
    }

    /**
     * Only Boolean.TRUE selects 34 pixels; a missing property, Boolean.FALSE or any other value,
     * such as the string "true", gives 48.
     */
    private int getArrowButtonWidth() {
        Object smallArrow = getClientProperty("BalfComboBox.smallArrowButton");

        return Boolean.TRUE.equals(smallArrow)
                ? SMALL_ARROW_BUTTON_WIDTH
                : LARGE_ARROW_BUTTON_WIDTH;
    }

    private void invalidateBackgroundCache() {
        cachedBackground = null;
    }

    /**
     * Paints fill, arrow strip, divider and border into a fresh image the size of the component,
     * then records the size and state it reflects. At zero width or height no image can be made,
     * so the cache stays null and paintComponent draws no background.
     */
    private void rebuildBackgroundCache() {
        int w = getWidth();
        int h = getHeight();

        if (w <= 0 || h <= 0) {
            cachedBackground = null;
            return;
        }

        // ARGB keeps the pixels outside the rounded corners transparent.
        cachedBackground = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = cachedBackground.createGraphics();

        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            int borderWidth = 1;
            int arrowWidth = getArrowButtonWidth();
            // For a 200-pixel-wide box with the large strip, arrowX = 200 - 48 = 152, so the strip
            // covers x 152 to 199.
            int arrowX = w - arrowWidth;

            // Focus swaps the border to the manager's highlight colour; the fill switches to
            // focusBackground, which both schemes set equal to fieldBackground.
            Color activeBorderColour = isFocused
                    ? BalfLafManager.getInstance().getHighlightColor()
                    : borderColour;

            // Inset by half the stroke width so a stroke centred on the edge stays inside the
            // image: with borderWidth 1 the shape starts at 0.5 and spans w - 1.
            RoundRectangle2D outer = new RoundRectangle2D.Float(
                    borderWidth / 2f,
                    borderWidth / 2f,
                    w - borderWidth,
                    h - borderWidth,
                    CORNER_ARC,
                    CORNER_ARC
            );

            Color bg = isFocused
                    ? focusBackground
                    : fieldBackground;

            g2.setColor(bg);
            g2.fill(outer);

            // The strip is clipped to the rounded outline so its right-hand corners stay rounded;
            // the old clip is restored before the divider and border are drawn.
            Shape oldClip = g2.getClip();

            g2.setClip(outer);
            g2.setColor(arrowBackground);
            g2.fillRect(arrowX, 0, arrowWidth, h);
            g2.setClip(oldClip);

            g2.setColor(dividerColour);
            g2.drawLine(arrowX, 0, arrowX, h);

            // Drawn last, so the border lies over the fill, the strip and the ends of the divider.
            g2.setColor(activeBorderColour);
            g2.setStroke(new BasicStroke(borderWidth));
            g2.draw(outer);
        } finally {
            g2.dispose();
        }

        // Recorded after painting so paintComponent can tell when the image no longer matches.
        cachedWidth = w;
        cachedHeight = h;
        cachedFocused = isFocused;
        cachedEnabled = isEnabled();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Rebuild when the cache was cleared or when the recorded size, focus or enabled state
        // differs from the current one.
        if (cachedBackground == null
                || cachedWidth != getWidth()
                || cachedHeight != getHeight()
                || cachedFocused != isFocused
                || cachedEnabled != isEnabled()) {
            rebuildBackgroundCache();
        }

        // Still null after a rebuild when the component has zero width or height.
        if (cachedBackground != null) {
            g.drawImage(cachedBackground, 0, 0, null);
        }

        // The image goes down first so the delegate's value painting lands on top of it.
        super.paintComponent(g);
    }

    /**
     * Suppresses the look-and-feel's value background and focus highlight and supplies the styled
     * popup and arrow button. It reads colours from the combo box when that is a BalfComboBox and
     * falls back to fixed light colours for any other combo box.
     */
    private static class CustomComboBoxUI extends BasicComboBoxUI {

        /**
         * Left empty so no rectangular fill covers the cached rounded background.
         */
        @Override
        public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        }

        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
            // Passing false for focus keeps the renderer from drawing the displayed value in
            // selection colours; focus shows only through the border colour.
            super.paintCurrentValue(g, bounds, false);
        }

        @Override
        protected ComboPopup createPopup() {
            // BasicComboPopup's constructor calls createScroller, so the scroller override below
            // runs while this popup is being built.
            BasicComboPopup popup = new BasicComboPopup(comboBox) {

                @Override
                protected JScrollPane createScroller() {
                    JScrollPane scroller = super.createScroller();

                    // Strips the scroll pane's border and fill so the popup's own rounded painting
                    // shows at the edges.
                    scroller.setBorder(BorderFactory.createEmptyBorder());
                    scroller.setOpaque(false);
                    scroller.getViewport().setOpaque(false);

                    if (comboBox instanceof BalfComboBox) {
                        BalfComboBox<?> balfComboBox = (BalfComboBox<?>) comboBox;
                        scroller.getViewport().setBackground(balfComboBox.popupBackground);
                    }

                    if (scroller.getVerticalScrollBar() != null) {
                        scroller.getVerticalScrollBar().setOpaque(false);
                        scroller.getVerticalScrollBar().setBorder(BorderFactory.createEmptyBorder());
                    }

                    return scroller;
                }

                @Override
                protected void paintComponent(Graphics g) {
                    Graphics2D g2 = (Graphics2D) g.create();

                    try {
                        g2.setRenderingHint(
                                RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON
                        );

                        RoundRectangle2D shape = new RoundRectangle2D.Float(
                                0.5f,
                                0.5f,
                                getWidth() - 1f,
                                getHeight() - 1f,
                                CORNER_ARC,
                                CORNER_ARC
                        );

                        // Colours are looked up on every paint, so a theme switch shows on the
                        // next repaint of the popup.
                        Color popupBg = comboBox instanceof BalfComboBox
                                ? ((BalfComboBox<?>) comboBox).popupBackground
                                : new Color(250, 250, 250);

                        Color popupBorder = comboBox instanceof BalfComboBox
                                ? ((BalfComboBox<?>) comboBox).borderColour
                                : new Color(210, 210, 210);

                        g2.setColor(popupBg);
                        g2.fill(shape);

                        g2.setClip(null);

                        g2.setColor(popupBorder);
                        g2.setStroke(new BasicStroke(1f));
                        g2.draw(shape);
                    } finally {
                        g2.dispose();
                    }
                }

                // Reapplies the current border, background and list colours each time the popup
                // opens, replacing those set in createPopup. Every row is fixed at 24 pixels high,
                // with 4 pixels of list padding above and below.
                @Override
                public void show() {
                    Color popupBg = comboBox instanceof BalfComboBox
                            ? ((BalfComboBox<?>) comboBox).popupBackground
                            : new Color(250, 250, 250);

                    Color popupBorder = comboBox instanceof BalfComboBox
                            ? ((BalfComboBox<?>) comboBox).borderColour
                            : new Color(210, 210, 210);

                    setBorder(BorderFactory.createLineBorder(popupBorder, 1));
                    setOpaque(true);
                    setBackground(popupBg);

                    JList<?> list = getList();

                    list.setBorder(new EmptyBorder(4, 0, 4, 0));
                    list.setBackground(popupBg);
                    list.setOpaque(true);
                    list.setFixedCellHeight(24);

                    super.show();
                }
            };

            // Starting colours for the popup's first layout; show sets them again before it
            // appears.
            if (comboBox instanceof BalfComboBox) {
                BalfComboBox<?> balfComboBox = (BalfComboBox<?>) comboBox;

                popup.setBorder(BorderFactory.createLineBorder(balfComboBox.borderColour, 1));
                popup.setBackground(balfComboBox.popupBackground);
            } else {
                popup.setBorder(BorderFactory.createLineBorder(new Color(210, 210, 210), 1));
                popup.setBackground(new Color(250, 250, 250));
            }

            popup.setOpaque(true);

            return popup;
        }

        @Override
        protected JButton createArrowButton() {
            // A button without the look-and-feel's border, fill or focus ring, so only the chevron
            // painted below shows, over the arrow strip of the cached background.
            JButton button = new JButton() {

                {
                    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    setContentAreaFilled(false);
                    setFocusPainted(false);
                    setOpaque(false);
                    setMargin(new Insets(0, 0, 0, 0));
                }

                @Override
                public Dimension getPreferredSize() {
                    if (comboBox instanceof BalfComboBox) {
                        return new Dimension(((BalfComboBox<?>) comboBox).getArrowButtonWidth(), 24);
                    }

                    return new Dimension(LARGE_ARROW_BUTTON_WIDTH, 24);
                }

                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }

                @Override
                public Dimension getMaximumSize() {
                    // Width stays at the preferred width so the button matches the painted strip;
                    // height is unbounded.
                    Dimension preferred = getPreferredSize();
                    return new Dimension(
                            preferred.width,
                            Integer.MAX_VALUE
                    );
                }

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);

                    Graphics2D g2 = (Graphics2D) g.create();

                    try {
                        g2.setRenderingHint(
                                RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON
                        );

                        // Round caps and joins soften the chevron's point and ends.
                        g2.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                        g2.setColor(getForeground());

                        // For a 48 by 24 button, cx = 24 and cy = 12. Half of 9 rounds down to 4,
                        // so x1 = 20 and x3 = 28, and half of 6 is 3, so y1 = 9 and y2 = 15. This
                        // gives lines from (20,9) to (24,15) to (28,9).
                        int w = getWidth();
                        int h = getHeight();

                        int arrowWidth = 9;
                        int arrowHeight = 6;

                        int cx = w / 2;
                        int cy = h / 2;

                        int x1 = cx - arrowWidth / 2;
                        int x2 = cx;
                        int x3 = cx + arrowWidth / 2;

                        int y1 = cy - arrowHeight / 2;
                        int y2 = cy + arrowHeight / 2;

                        g2.drawLine(x1, y1, x2, y2);
                        g2.drawLine(x2, y2, x3, y1);
                    } finally {
                        g2.dispose();
                    }
                }
            };

            // Kept on the combo box so updateEditorColours can recolour this button when the theme
            // switches.
            if (comboBox instanceof BalfComboBox) {
                ((BalfComboBox<?>) comboBox).arrowBtn = button;
            }

            button.setPreferredSize(button.getPreferredSize());
            button.setMinimumSize(button.getPreferredSize());
            button.setMaximumSize(new Dimension(button.getPreferredSize().width, Integer.MAX_VALUE));

            // A non-Balf box gets a fixed dark grey chevron.
            button.setForeground(
                    comboBox instanceof BalfComboBox
                            ? ((BalfComboBox<?>) comboBox).fieldForeground
                            : Color.DARK_GRAY
            );

            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            return button;
        }
    }

    /**
     * A rounded border that fills its whole rectangle with a fixed light grey before stroking the
     * outline in the given colour, and reserves 4 pixels on every side.
     */
    private static class RoundedPopupBorder extends AbstractBorder {

        private final Color colour;
        private final int radius;
        private final int thickness;

        public RoundedPopupBorder(Color colour, int radius, int thickness) {
            this.colour = colour;
            this.radius = radius;
            this.thickness = thickness;
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return new Insets(4, 4, 4, 4);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.set(4, 4, 4, 4);
            return insets;
        }

        @Override
        public void paintBorder(
                Component c,
                Graphics g,
                int x,
                int y,
                int width,
                int height
        ) {
            Graphics2D g2 = (Graphics2D) g.create();

            try {
                g2.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON
                );

                // Offsetting by half the thickness keeps the stroke inside the bounds: thickness 2
                // starts the shape at x + 1 and shortens each side by 2.
                RoundRectangle2D shape = new RoundRectangle2D.Float(
                        x + thickness / 2f,
                        y + thickness / 2f,
                        width - thickness,
                        height - thickness,
                        radius,
                        radius
                );

                g2.setColor(new Color(250, 250, 250));
                g2.fill(shape);

                g2.setColor(colour);
                g2.setStroke(new BasicStroke(thickness));
                g2.draw(shape);
            } finally {
                g2.dispose();
            }
        }
    }

    /**
     * An outline-only rounded border with 2-pixel top and bottom insets and 3-pixel side insets.
     */
    private static class RoundedBorder extends AbstractBorder {

        private final Color colour;
        private final int radius;
        private final int thickness;

        public RoundedBorder(Color colour, int radius, int thickness) {
            this.colour = colour;
            this.radius = radius;
            this.thickness = thickness;
        }

        @Override
        public void paintBorder(
                Component c,
                Graphics g,
                int x,
                int y,
                int width,
                int height
        ) {
            Graphics2D g2 = (Graphics2D) g;

            g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON
            );

            g2.setColor(colour);
            g2.setStroke(new BasicStroke(thickness));

            // Integer halving: thickness 1 gives an offset of 0 with the size shortened by 1, and
            // thickness 3 gives an offset of 1.
            g2.drawRoundRect(
                    x + thickness / 2,
                    y + thickness / 2,
                    width - thickness,
                    height - thickness,
                    radius,
                    radius
            );
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return new Insets(2, 3, 2, 3);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.set(2, 3, 2, 3);
            return insets;
        }
    }
}
