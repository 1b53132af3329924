package solnotra.ui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Title bar of the undecorated windows. It shows the window's title, follows later title changes,
 * moves the window when dragged and has a close button; a frame's bar also has minimise and
 * maximise.
 */
public class BalfTitleBar extends JPanel {

    private final JLabel titleLabel;
    private final List<JButton> buttons = new ArrayList<>();
    private JButton minimiseButton;
    private JButton maximiseButton;
    private ActionListener closeListener;
    private Point dragOffset;

    /**
     * Create a frame's title bar, with minimise, maximise and close
     *
     * @param window The window the bar belongs to
     * @param alignment The horizontal alignment of the title, a SwingConstants value
     * @param background The background colour
     * @param foreground The colour of the title and the buttons
     */
    public BalfTitleBar(Window window, int alignment, Color background, Color foreground) {
        this(window, alignment, background, foreground, false);
    }

    /**
     * Create a title bar
     *
     * @param window The window the bar belongs to
     * @param alignment The horizontal alignment of the title, a SwingConstants value
     * @param background The background colour
     * @param foreground The colour of the title and the buttons
     * @param dialog true for a dialog's bar, which has a close button only
     */
    public BalfTitleBar(Window window, int alignment, Color background, Color foreground, boolean dialog) {
        super(new BorderLayout());
        setBorder(new EmptyBorder(4, 12, 4, 4));

        titleLabel = new JLabel(titleOf(window), alignment);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        add(titleLabel, BorderLayout.CENTER);
        window.addPropertyChangeListener("title", e -> titleLabel.setText(titleOf(window)));

        // By default the window is asked to close, so its own close operation applies.
        closeListener = e -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        buttonPanel.setOpaque(false);

        if (!dialog) {
            minimiseButton = titleButton("\u2013", e -> {
                if (window instanceof Frame) {
                    ((Frame) window).setExtendedState(Frame.ICONIFIED);
                }
            });
            maximiseButton = titleButton("\u25A1", e -> {
                if (window instanceof Frame) {
                    Frame frame = (Frame) window;
                    frame.setExtendedState(frame.getExtendedState() == Frame.MAXIMIZED_BOTH
                                           ? Frame.NORMAL
                                           : Frame.MAXIMIZED_BOTH);
                }
            });
            buttonPanel.add(minimiseButton);
            buttonPanel.add(maximiseButton);
        }

        buttonPanel.add(titleButton("\u00D7", e -> closeListener.actionPerformed(e)));
        add(buttonPanel, BorderLayout.EAST);

        MouseAdapter dragger = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Point screen = e.getLocationOnScreen();
                dragOffset = new Point(screen.x - window.getX(), screen.y - window.getY());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point screen = e.getLocationOnScreen();
                window.setLocation(screen.x - dragOffset.x, screen.y - dragOffset.y);
            }
        };
        addMouseListener(dragger);
        addMouseMotionListener(dragger);

        setBackground(background);
        setForeground(foreground);
    }

    /**
     * Replaces what the close button does
     *
     * @param listener The action to run on close
     */
    public void setCloseListener(ActionListener listener) {
        this.closeListener = listener;
    }

    /**
     * Hides or shows the maximise button
     *
     * @param disable true to hide it
     */
    public void disableMaximise(boolean disable) {
        if (maximiseButton != null) {
            maximiseButton.setVisible(!disable);
        }
    }

    /**
     * Hides or shows the minimise button
     *
     * @param disable true to hide it
     */
    public void disableMinimise(boolean disable) {
        if (minimiseButton != null) {
            minimiseButton.setVisible(!disable);
        }
    }

    /**
     * Sets the colour of the title and the buttons. They are transparent, so the bar's background
     * is theirs too.
     */
    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        // The look and feel sets the colours while the superclass is constructed, before the
        // title exists.
        if (titleLabel != null) {
            titleLabel.setForeground(fg);
            for (JButton button : buttons) {
                button.setForeground(fg);
            }
        }
    }

    private JButton titleButton(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.setFont(button.getFont().deriveFont(Font.PLAIN, 16f));
        button.setFocusable(false);
        button.setOpaque(false);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setBorder(new EmptyBorder(2, 10, 2, 10));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setForeground(getForeground());
        button.addActionListener(action);
        buttons.add(button);
        return button;
    }

    private static String titleOf(Window window) {
        if (window instanceof Frame) {
            return ((Frame) window).getTitle();
        }
        if (window instanceof Dialog) {
            return ((Dialog) window).getTitle();
        }
        return "";
    }
}
