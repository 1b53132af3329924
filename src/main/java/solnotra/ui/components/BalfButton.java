/*
 * A Swing button that paints its own rounded background and one-pixel border into an off-screen
 * image, then lets JButton draw the text on top. The image is reused until size, model state,
 * focus, dark mode or styling changes. Foreground colour follows the look-and-feel manager's dark
 * mode through a listener, unless dark mode is disabled for this button. A static field shared by
 * every instance records the button that last gained focus or was made default, and a default
 * button draws the highlight border only while it holds that field; focus changes repaint the
 * whole window so other buttons catch up.
 */
package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The Button
 */
public class BalfButton extends JButton {

  /**
   * -1 selects pill-shaped ends whose arc equals the height; every other value gives a fixed
   * 4-pixel arc.
   */
  int rounding;
  private boolean jbButtons = false;
  private boolean allowDarkMode = true;
  /**
   * The last* fields record the state the cached image was drawn for, and paintComponent compares
   * each one with the current value.
   */
  private BufferedImage cachedImage;
  private int lastWidth = -1;
  private int lastHeight = -1;
  private boolean lastRollover = false;
  private boolean lastPressed = false;
  private boolean lastFocused = false;
  private boolean lastDarkMode = false;
  private boolean lastAllowDarkMode = false;
  private boolean lastJbButtons = false;
  private int lastRounding = -2;
  private boolean lastEnabled = false;
  private boolean lastDefaultFocused = false;

  private boolean defaultButton = false;
  /**
   * Static, so at most one button in the JVM holds it; focus listeners and setDefaultButton
   * overwrite it.
   */
  private static BalfButton focusedButton = null;
  /** Held here, since BalfLafManager keeps its listeners only weakly. */
  private Consumer<Boolean> darkModeListener;

  /**
   * Create the button
   *
   * @param text The text which should be on the button
   * @param rounding The rounding amount
   */
  public BalfButton(String text, int rounding) {
    super();
    setText(text);
    this.rounding = rounding;
    setMinimumSize(new Dimension(200, 140));

    if (this.getPreferredSize() == null) {
      this.setPreferredSize(new Dimension(200, 140));
    }

    this.setFocusPainted(false);
    this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    this.setOpaque(false);
    this.setBorderPainted(false);
    // The cached image is the whole background, so the look and feel must not fill over it.
    this.setContentAreaFilled(false);
    // Calls the superclass directly, because this class's own setBorder override discards every
    // border; this gives 8 pixels of padding vertically and 16 horizontally.
    super.setBorder(new EmptyBorder(8, 16, 8, 16));

    this.setForeground(BalfLafManager.getInstance().isDarkModeEnabled()
        ? BalfLafManager.getInstance().getDarkColorForeground() : Color.BLACK);

    this.setRolloverEnabled(true);

    BalfLafManager.getInstance()
        .addDarkModeListener(darkModeListener = (dm) -> {

          // Foreground is reset to black first and switched to the dark colour only when dark mode
          // is on; the cache needs no reset, since paintComponent notices the changed dark flag.
          if (allowDarkMode) {
            this.setForeground(Color.BLACK);

            if (dm) {
              this.setForeground(BalfLafManager.getInstance().getDarkColorForeground());
            }
          } else {
            this.setForeground(Color.BLACK);
          }

          this.repaint();
        });

    this.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        focusedButton = BalfButton.this;
        repaintParentDefaultButtons();
      }

      @Override
      public void focusLost(FocusEvent e) {
        // Cleared only if this button still holds the field, so the field is not wiped when
        // another button has already claimed it.
        if (focusedButton == BalfButton.this) {
          focusedButton = null;
        }
        // The whole window is repainted because a default button's highlight depends on the shared
        // field and may need to change.
        repaintParentDefaultButtons();
      }
    });
  }

  // The border is fixed by the constructor and cannot be replaced.
  @Override
  public void setBorder(final Border b) {
  }

  /**
   * Disable the automatic dark mode colorizing
   */
  public void disableDarkMode() {
    allowDarkMode = false;
    this.setForeground(Color.BLACK);
    this.repaint();
  }

  /**
   * Set the rounding for the button; -1 gives pill-shaped corners, any other value uses a small
   * fixed corner radius
   *
   * @param rounding The rounding amount
   */
  public void setRounded(int rounding) {
    this.rounding = rounding;
    invalidateCache();
    repaint();
  }

  /**
   * Sets whether the button uses the JetBrains style flag.
   */
  public void useJBStyle(boolean enable) {
    this.jbButtons = enable;
    invalidateCache();
    repaint();
  }

  /**
   * A null image alone forces a redraw on the next paint; the size fields are reset as well.
   */
  private void invalidateCache() {
    cachedImage = null;
    lastWidth = -1;
    lastHeight = -1;
  }

  @Override
  protected void paintComponent(final Graphics g) {
    final int width = getWidth();
    final int height = getHeight();

    // BufferedImage rejects zero or negative sizes, so nothing is drawn before layout.
    if (width <= 0 || height <= 0) {
      return;
    }

    final ButtonModel model = getModel();
    final boolean rollover = model.isRollover();
    final boolean pressed = model.isPressed();
    // True only for a default button that currently owns the shared field, even if it lacks real
    // keyboard focus.
    final boolean defaultFocused = isDefaultButton() && focusedButton == this;

    final boolean needsRedraw = cachedImage == null
        || width != lastWidth
        || height != lastHeight
        || rollover != lastRollover
        || pressed != lastPressed
        || hasFocus() != lastFocused
        || BalfLafManager.getInstance().isDarkModeEnabled() != lastDarkMode
        || allowDarkMode != lastAllowDarkMode
        || jbButtons != lastJbButtons
        || rounding != lastRounding
        || isEnabled() != lastEnabled
        || defaultFocused != lastDefaultFocused;

    if (needsRedraw) {
      cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g2 = cachedImage.createGraphics();

      g2.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON
      );
      g2.setRenderingHint(
          RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB
      );

      // For example, with rounding -1 and height 40 the arc is 40, so the ends are semicircles;
      // rounding 0 or 10 both give 4.
      final int arcWidth = rounding == -1 ? height : 4;
      final int arcHeight = arcWidth;
      // The one-pixel inset keeps the border stroke, which is centred on the shape's edge, inside
      // the image instead of half clipped.
      final int inset = 1;

      final boolean dark = BalfLafManager.getInstance().isDarkModeEnabled() && allowDarkMode;

      final Color baseFill = dark
                             ? BalfLafManager.getInstance().getDarkColorInputBackground()
                             : Color.WHITE;

      Color fillColor = baseFill;

      // Precedence is disabled, then pressed, then rollover, so a pressed but disabled button
      // still looks disabled.
      if (!isEnabled()) {
        fillColor = dark ? baseFill.darker() : new Color(245, 245, 245);
      } else if (pressed) {
        fillColor = dark ? baseFill.darker() : new Color(226, 231, 236);
      } else if (rollover) {
        fillColor = dark ? baseFill.brighter() : new Color(238, 242, 246);
      }

      g2.setColor(fillColor);

      final Shape buttonShape = new RoundRectangle2D.Float(
          inset,
          inset,
          width - (inset * 2),
          height - (inset * 2),
          arcWidth,
          arcHeight
      );

      g2.fill(buttonShape);

      Color borderColor = dark
                          ? new Color(78, 84, 92)
                          : new Color(204, 210, 214);

      // The focus highlight outranks the hover border, which is used only while the button is
      // enabled.
      if (hasFocus() || defaultFocused) {
        borderColor = BalfLafManager.getInstance().getHighlightColor();
      } else if ((rollover || pressed) && isEnabled()) {
        borderColor = dark
                      ? new Color(96, 104, 112)
                      : new Color(188, 196, 204);
      }

      g2.setColor(borderColor);
      g2.setStroke(new BasicStroke(1.0f));
      g2.draw(buttonShape);

      g2.dispose();

      lastWidth = width;
      lastHeight = height;
      lastRollover = rollover;
      lastPressed = pressed;
      lastFocused = hasFocus();
      lastDarkMode = BalfLafManager.getInstance().isDarkModeEnabled();
      lastAllowDarkMode = allowDarkMode;
      lastJbButtons = jbButtons;
      lastRounding = rounding;
      lastEnabled = isEnabled();
      lastDefaultFocused = defaultFocused;
    }

    // The text is drawn by the superclass after the image, so it appears on top of the background.
    g.drawImage(cachedImage, 0, 0, null);
    super.paintComponent(g);
  }

  public void setDefaultButton(final boolean defaultButton) {
    this.defaultButton = defaultButton;
    // Making this button the default also makes it the shared focused one, so it shows its
    // highlight border before it receives real focus.
    if (defaultButton) {
      // Passing false leaves the shared field unchanged.
      focusedButton = this;
    }
    repaint();
  }

  @Override
  public boolean isDefaultButton() {
    return defaultButton;
  }

  private void repaintParentDefaultButtons() {
    final Window window = SwingUtilities.getWindowAncestor(this);

    if (window != null) {
      // The repaint is deferred until the current focus event has finished.
      SwingUtilities.invokeLater(window::repaint);
    }
  }

}
