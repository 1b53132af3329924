/*
 * Base modal dialog for the other dialogs. Its frame is either native or undecorated with a custom
 * title bar and an optional painted shadow, and it exposes one content holder that subclasses fill
 * through addPanel. The three-argument constructor does all the frame building; the other
 * constructors call it and then add a message panel or a caller panel. With a BalfWindow owner it
 * registers a dark-mode listener that recolours the body, the holder and the current main panel.
 * After addPanel and after each show, focus moves to the first editable text component or combo
 * box.
 */
package solnotra.ui.dialogs;

import solnotra.HelperFunctions;
import solnotra.ui.BalfLafManager;
import solnotra.ui.UIUtils;
import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfLabel;
import solnotra.ui.components.BalfPanel;
import solnotra.ui.components.BalfTitleBar;
import solnotra.ui.windows.BalfWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class BalfDialog extends JDialog {

  /**
   * Width in pixels of the margin in which ShadowPanel paints its rings; openDialog adds twice
   * this to each dimension.
   */
  private static final int SHADOW_SIZE = 10;
  private static final int BORDER_SIZE = 2;
  /**
   * Receives the caller's content in addPanel. In system mode it is the content pane itself;
   * otherwise it sits inside the styled frame.
   */
  private final JPanel contentHolder;
  /**
   * False in system mode, otherwise taken from shouldUseSwingShadow when the dialog is built.
   */
  private final boolean useSwingShadow;

  /**
   * Created only outside system mode with a BalfWindow owner; while it is null, setTitleBarColours
   * does nothing.
   */
  BalfTitleBar titleBar;

  /**
   * Panel most recently passed to addPanel, read by the dark-mode listener each time the mode
   * changes.
   */
  JPanel mainPanel;

  /** Held here, since BalfLafManager keeps its listeners only weakly. */
  private Consumer<Boolean> darkModeListener;

  /**
   * Builds a message box with an optional icon, a centred message and an Okay button. The button
   * disposes the dialog and is made the default button, so Enter presses it.
   */
  public BalfDialog(JFrame owner, String title, String message, boolean showCloseButton, ImageIcon icon) {
    this(owner, title, showCloseButton);
    setTitleBarColours(new Color(223, 223, 223), Color.black);
    UIUtils.attemptWindows11Rounding(this);

    BalfPanel main = new BalfPanel(new BorderLayout());

    if (icon != null) {
      BalfPanel iconPanel = new BalfPanel(new GridBagLayout());
      iconPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 0));
      iconPanel.add(new JLabel(icon));
      main.add(iconPanel, BorderLayout.WEST);
    }

    main.add(createMessagePanel(message), BorderLayout.CENTER);

    BalfPanel buttonPanel = new BalfPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 12, 8));

    BalfButton closeButton = new BalfButton("Okay", 4);
    closeButton.addActionListener(e -> dispose());
    buttonPanel.add(closeButton);

    setSubmitButton(closeButton);

    main.add(buttonPanel, BorderLayout.SOUTH);

    addPanel(main);
  }


  public BalfDialog(JFrame owner, String title, JPanel contentPanel, boolean showCloseButton) {
    this(owner, title, showCloseButton);
    setTitleBarColours(new Color(223, 223, 223), Color.black);
    UIUtils.attemptWindows11Rounding(this);
    addPanel(contentPanel);
  }

  /**
   * Outside system mode the owner's colours are read, so a non-null owner is required there.
   */
  public BalfDialog(JFrame owner, String title, boolean showCloseButton) {
    super(owner, title, true);
    setTitleBarColours(new Color(223, 223, 223), Color.black);

    // Both final fields are assigned before this early return, because the native branch skips all
    // of the custom frame below.
    if (BalfLafManager.getInstance().isSystemUI()) {
      // System/native look and feel:
      // - Use the default native window manager decorations
      // - Fully opaque, no translucency or custom painting
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setSize(400, 200);
      setLocationRelativeTo(owner);

      this.useSwingShadow = false;
      this.contentHolder = new BalfPanel(new BorderLayout());
      contentHolder.setOpaque(true);     //  native painting
      contentHolder.setBorder(null);     // no custom border

      setContentPane(contentHolder);     // content directly in the dialog

      // No close button added in system mode
      return;
    }

    // Undecorated, with a window background of alpha 0, so only the painted panels and shadow
    // rings show and the area outside the rounded shape stays see-through.
    setUndecorated(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setSize(400, 200);
    setLocationRelativeTo(owner);

    this.useSwingShadow = shouldUseSwingShadow();
    setBackground(new Color(0, 0, 0, 0));

    Color bg = owner.getBackground();
    Color fg = owner.getForeground();

    // When a BalfWindow has a title bar, its colours override the owner's own so the dialog
    // matches it.
    if (owner instanceof BalfWindow) {
      BalfWindow balfWindow = (BalfWindow) owner;
      if (balfWindow.getTitleBar() != null) {
        bg = balfWindow.getTitleBar().getBackground();
        fg = balfWindow.getTitleBar().getForeground();
      }
    }

    JPanel shadowPanel = useSwingShadow ? new ShadowPanel() : new JPanel(new BorderLayout());
    shadowPanel.setLayout(new BorderLayout());
    shadowPanel.setOpaque(false);

    JPanel container = new JPanel(new BorderLayout());
    container.setOpaque(true);
    container.setBackground(bg);

    contentHolder = new JPanel(new BorderLayout());
    contentHolder.setOpaque(false);
    contentHolder.setBorder(null);

    if (owner instanceof BalfWindow) {
      if (!BalfLafManager.getInstance().isSystemUI()) {
        titleBar = new BalfTitleBar(this, SwingConstants.CENTER, bg, fg, true);
        titleBar.setCloseListener(e -> dispose());
        container.add(titleBar, BorderLayout.NORTH);
      }

      JPanel borderedBody = new JPanel(new BorderLayout());
      borderedBody.setBackground(bg);
      borderedBody.setBorder(null);

      // Inner body panel for contentHolder
      JPanel body = new JPanel(new BorderLayout());
      body.setOpaque(true);
      // Sets the body's starting colour from the current mode; the listener below keeps it in step
      // afterwards.
      body.setBackground(BalfLafManager.getInstance().isDarkModeEnabled() // current mode
          ? BalfLafManager.getInstance().getDarkColorBackground() : UIManager.getColor("Panel.background"));

      // Track dark mode changes and update body + contentHolder + mainPanel backgrounds
      BalfLafManager.getInstance().addDarkModeListener(darkModeListener = enabled -> {
        Color backg = enabled ? BalfLafManager.getInstance().getDarkColorBackground()
            : UIManager.getColor("Panel.background");
        body.setBackground(backg);
        // mainPanel is read when the mode changes rather than captured, so whatever panel addPanel
        // installed last gets recoloured. applyBackground then makes every JPanel under
        // contentHolder opaque with the new colour.
        if (mainPanel != null) mainPanel.setBackground(backg);
        applyBackground(contentHolder, backg);
        contentHolder.repaint();
      });

      body.add(contentHolder, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setOpaque(false);
      body.add(buttonPanel, BorderLayout.SOUTH);

      borderedBody.add(body, BorderLayout.CENTER);
      container.add(borderedBody, BorderLayout.CENTER);

    } else {
      // Owners that are not a BalfWindow get a plain bold 18-point title label instead of a title
      // bar. This is the only place showCloseButton is read.
      JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
      titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
      container.add(titleLabel, BorderLayout.NORTH);

      container.add(contentHolder, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setOpaque(false);
      if (showCloseButton) {
        BalfButton closeButton = new BalfButton("Close", -1);
        closeButton.addActionListener(e -> dispose());
        buttonPanel.add(closeButton);
      }
      container.add(buttonPanel, BorderLayout.SOUTH);
    }

    if (useSwingShadow) {
      // Leave room around the container for the painted shadow
      JPanel wrapper = new JPanel(new BorderLayout());
      wrapper.setOpaque(false);
      // The empty border of SHADOW_SIZE on each side keeps the opaque container 10 pixels in from
      // ShadowPanel's edges, leaving that band for the rings.
      wrapper.setBorder(BorderFactory.createEmptyBorder(
          SHADOW_SIZE, SHADOW_SIZE, SHADOW_SIZE, SHADOW_SIZE));
      wrapper.add(container, BorderLayout.CENTER);
      shadowPanel.add(wrapper, BorderLayout.CENTER);
    } else {
      // Flat version: no shadow, no padding wrapper
      shadowPanel.add(container, BorderLayout.CENTER);
    }

    // Finally set the content
    setContentPane(shadowPanel);
  }

  public void addPanel(JPanel panel) {
    panel.setOpaque(true);
    this.mainPanel = panel;
    // removeAll runs first, so a new panel replaces any earlier one and only one content panel is
    // ever shown. The focus search is queued on the event thread so it runs after the new layout.
    contentHolder.removeAll();
    contentHolder.add(panel, BorderLayout.CENTER);
    contentHolder.revalidate();
    contentHolder.repaint();

    SwingUtilities.invokeLater(() -> focusFirstEditableField(getContentPane()));
  }

  /**
   * Depth-first walk that makes each JPanel, including c itself, opaque and recolours it. Other
   * components keep their colours, but their children are still visited.
   */
  private void applyBackground(Component c, Color bg) {
    if (c instanceof JPanel) {
      ((JPanel) c).setOpaque(true);
      c.setBackground(bg);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        applyBackground(child, bg);
      }
    }
  }

  public static JPanel createMessagePanel(String message) {
    BalfPanel panel = new BalfPanel(new BorderLayout());
    // The message label is centred inside a transparent panel with 20 pixels of padding on every
    // side.
    panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    panel.setOpaque(false);

    BalfLabel messageLabel = new BalfLabel(message, Color.black);
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setFont(messageLabel.getFont().deriveFont(14f));
    panel.add(messageLabel, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Besides recolouring, this resets the window background to transparent, but only when a title
   * bar exists.
   */
  public void setTitleBarColours(Color background, Color foreground) {
    if (titleBar == null) return;
    titleBar.setBackground(background);
    titleBar.setForeground(foreground);
    setBackground(new Color(0, 0, 0, 0));
  }

  /**
   * Sizes another dialog so its visible frame is width by height: with the shadow, 400 by 300
   * becomes 420 by 320, adding the 10-pixel margin on each side. It is centred on this dialog, and
   * setVisible blocks because the dialog is application modal.
   */
  public void openDialog(BalfDialog dlg, int width, int height) {
    dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    int extra = dlg.useSwingShadow ? (SHADOW_SIZE * 2) : 0;
    dlg.setSize(width + extra, height + extra);
    dlg.setLocationRelativeTo(BalfDialog.this);
    dlg.setVisible(true);
  }

  private static boolean shouldUseSwingShadow() {
    // Only Windows needs the Swing shadow hack.
    if (!HelperFunctions.isWindows()) return false;

    if (HelperFunctions.isWindows11()) {
      // Windows 11 with Java 17+ handles rounding and shadows natively;
      // older Java versions still get the painted shadow.
      return HelperFunctions.getJavaMajorVersion() < 17;
    }

    // Other Windows versions: use our painted Swing shadow
    return true;
  }

  /**
   * Paints shadow rings in its margin before normal painting. Because the panel is non-opaque,
   * super.paintComponent does not fill over them.
   */
  private static class ShadowPanel extends JPanel {
    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

      int x = SHADOW_SIZE;
      int y = SHADOW_SIZE;
      int w = getWidth() - SHADOW_SIZE * 2;
      int h = getHeight() - SHADOW_SIZE * 2;

      // Fills ten rounded rectangles from outermost to innermost. At i = 10 the rectangle covers
      // the whole panel from (0,0) with arc 28; at i = 1 it starts at (9,9) with arc 19. The
      // overlapping fills darken toward the container.
      for (int i = SHADOW_SIZE; i > 0; i--) {
        // Outer rings are fainter, inner rings darker
        int alpha = Math.max(0, 35 - (i * 3)); // 5 (outermost) -> 32 (innermost)
        g2.setColor(new Color(90, 90, 90, alpha));
        g2.fillRoundRect(x - i, y - i, w + i * 2, h + i * 2, 18 + i, 18 + i);
      }
      g2.dispose();
      super.paintComponent(g);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Focus requests need a showing window, so the search is queued until the show has completed.
    if (visible) {
      // Give focus once showing is complete.
      SwingUtilities.invokeLater(() -> focusFirstEditableField(getContentPane()));
    }
  }

  /**
   * Tries to focus the first editable text-based field (JTextField, JTextArea, JTextPane, etc.), searching through nested containers.
   */
  private boolean focusFirstEditableField(Component component) {
    if (component instanceof JTextComponent) {
      JTextComponent textComponent = (JTextComponent) component;
      if (textComponent.isEditable() && textComponent.isEnabled()) {
        textComponent.requestFocusInWindow();
        textComponent.selectAll(); // Optional: helpful UX feedback
        return true;
      }
    }

    // Also handle editable combo boxes
    if (component instanceof JComboBox) {
      JComboBox<?> comboBox = (JComboBox<?>) component;
      if (comboBox.isEditable() && comboBox.isEnabled()) {
        comboBox.requestFocusInWindow();
        return true;
      }
    }

    // The search runs depth-first in component order and stops at the first match. A matching text
    // component gets all its text selected so typing replaces it. Non-editable ones, such as the
    // About dialog's text area, are skipped.
    if (component instanceof Container) {
      Component[] children = ((Container) component).getComponents();
      for (Component child : children) {
        if (focusFirstEditableField(child)) return true;
      }
    }

    return false;
  }

  /**
   * A BalfButton is also flagged for its own styling. Any non-null button becomes the root pane's
   * default, so Enter triggers it; null is ignored.
   */
  public void setSubmitButton(JButton button){
    if (button != null && button instanceof BalfButton){
      ((BalfButton) button).setDefaultButton(true);
    }
    if (button != null) {
      this.getRootPane().setDefaultButton(button);
    }
  }
}
