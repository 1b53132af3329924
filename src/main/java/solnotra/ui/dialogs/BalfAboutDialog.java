/*
 * Builds a modal About dialog with a bold title, a read-only wrapping text area and, when
 * supplied, a logo on its left. The text holds the caller's message, followed by a fixed credits
 * block and the running Java version. The frame comes from the parent's three-argument
 * constructor, and the finished panel is handed to addPanel, which installs it in the parent's
 * content holder. Both the optional caller button and the Done button hide and dispose the dialog.
 */
package solnotra.ui.dialogs;

import solnotra.ui.BalfLafManager;
import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfLabel;
import solnotra.ui.components.BalfPanel;
import solnotra.ui.components.BalfScrollbarPane;
import solnotra.ui.components.BalfTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class BalfAboutDialog extends BalfDialog {
    private static final long serialVersionUID = -5246323084901677773L;
	public BalfAboutDialog(JFrame owner, String aboutWhat, String msg, JButton button, ImageIcon logo, Color theme, Color themeForeground) {
		super(owner, "About " + aboutWhat, true);
        // theme and themeForeground only reach a title bar when the parent built one; otherwise
        // the call returns without effect.
        setTitleBarColours(theme, themeForeground);

        BalfPanel main = new BalfPanel(new BorderLayout());
        
        JPanel outerPanel = new BalfPanel(new BorderLayout(0, 0));
        outerPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
        BalfLabel lblTitle = new BalfLabel(aboutWhat, Color.black);
        lblTitle.setBorder(new EmptyBorder(15, 20, 10, 20));

        lblTitle.setFont(BalfLafManager.getBalfLafFont().deriveFont(java.awt.Font.BOLD, 18f));

        outerPanel.add(lblTitle, BorderLayout.NORTH);

        BalfTextArea lblMainInformation = new BalfTextArea("", Color.black);
        lblMainInformation.setEditable(false);
        lblMainInformation.setLineWrap(true);
        lblMainInformation.setWrapStyleWord(true);
        lblMainInformation.setFont(BalfLafManager.getBalfLafFont().deriveFont(14f));
        lblMainInformation.setBorder(new EmptyBorder(10, 20, 10, 20));
        // Setting the caret colour's alpha to 0 hides the caret in the read-only text while still
        // allowing selection.
        lblMainInformation.setCaretColor(new Color(102,153,255, 0));
        lblMainInformation.setOpaque(false); 

			// The message is made to end with a newline so the appended block starts after exactly
			// one blank line: "Hello" becomes "Hello\n", then "Hello\n\nUI built with...".
			if (!msg.endsWith("\n")) {
				msg += "\n";
			}

			msg += "\nUI built with BalfLaf version " + BalfLafManager.getBalfLafVersion() + 
		
			"\nCopyright Alex Morgan 2025 - 2026";

			String version = System.getProperty("java.version");

			// The Java line is added only for a non-empty version string, and TERM is appended in
			// square brackets only when that variable is set, e.g. "Java version: <version>
			// [xterm]".
			if (!version.isEmpty()) {
				msg += "\n\nJava version: " + version + 
						(System.getenv("TERM") != null ? " [" + System.getenv("TERM") + "]" : "");
			}

        lblMainInformation.setText(msg);
        // Sets the caret and an empty selection at offset 0 after setText, so no text starts out
        // highlighted.
        lblMainInformation.setSelectionStart(0);
        lblMainInformation.setSelectionEnd(0);

        // Only scrolls vertically, doesn't scroll horizontally
        BalfScrollbarPane scrollPane = new BalfScrollbarPane(lblMainInformation);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);

        BalfPanel contentPanel = new BalfPanel(new BorderLayout());
        contentPanel.setOpaque(false);
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        if (logo != null) {
            // The logo is scaled to exactly 128 by 128 pixels, so a non-square image is stretched.
            var scaledImage = logo.getImage().getScaledInstance(128, 128, Image.SCALE_SMOOTH);


            BalfLabel logoLabel = new BalfLabel("", Color.black);

            logoLabel.setIcon(new ImageIcon(scaledImage));
            logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
            logoLabel.setVerticalAlignment(SwingConstants.TOP);
            logoLabel.setBorder(new EmptyBorder(25, 20, 0, 35));
            contentPanel.add(logoLabel, BorderLayout.WEST);
        }

        outerPanel.add(contentPanel, BorderLayout.CENTER);

        BalfPanel buttonPanel = new BalfPanel(new FlowLayout(FlowLayout.CENTER, 12, 12));
        buttonPanel.setBorder(new EmptyBorder(10, 20, 10, 20));
        buttonPanel.setOpaque(false);

        // A caller button is placed before Done. A BalfButton is restyled to match Done, and any
        // button gets an extra listener that closes the dialog.
        if (button != null){
            if (button instanceof BalfButton){
                ((BalfButton)button).useJBStyle(true);
                ((BalfButton)button).setRounded(30);
            }

            button.addActionListener(e -> close());
            buttonPanel.add(button);
        }


        BalfButton btnDoneButton = new BalfButton("Done", 30);
        btnDoneButton.useJBStyle(true);
        
        btnDoneButton.addActionListener(e -> close() );

        buttonPanel.add(btnDoneButton);

        outerPanel.add(buttonPanel, BorderLayout.SOUTH);

        main.add(outerPanel, BorderLayout.CENTER);

        addPanel(main);

        // The preferred size is set before pack, so pack sizes the dialog to 500 by 460. The
        // minimum set afterwards only limits later resizing.
        setPreferredSize(new Dimension(500, 460));
        pack();
        setMinimumSize(new Dimension(450, 340));
        setLocationRelativeTo(owner);
	}

	/**
	 * Hiding first ends the blocking setVisible(true) of this modal dialog; dispose then releases
	 * its window resources.
	 */
	private void close() {
		this.setVisible(false);
		this.dispose();
		
	}
}
