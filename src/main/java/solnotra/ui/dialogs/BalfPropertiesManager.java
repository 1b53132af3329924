/*
 * Edits a Properties object in a dialog and writes it back to a file. Each string property name
 * gets a row with a bold label and an editor: a true/false combo box when the value reads as a
 * boolean in any letter case, otherwise a text field. The editors are kept in fieldMap by key.
 * Save copies each editor's value into the same Properties object, stores it to sourceFile, alerts
 * and closes; an IOException shows an error alert instead.
 */
package solnotra.ui.dialogs;

import solnotra.ui.BalfLafManager;
import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfComboBox;
import solnotra.ui.components.BalfLabel;
import solnotra.ui.components.BalfPanel;
import solnotra.ui.components.BalfScrollbarPane;
import solnotra.ui.components.BalfTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class BalfPropertiesManager extends BalfDialog {
	private final Properties properties;
	private final File sourceFile;
	/**
	 * Insertion-ordered, so saving visits keys in the order their rows were built.
	 */
	private final Map<String, JComponent> fieldMap = new LinkedHashMap<>();
	BalfScrollbarPane scrollPane;
	JFrame owner;
	public BalfPropertiesManager(JFrame owner, Properties properties, File sourceFile) {
		super( owner, "Properties Editor", true);
		
		this.setTitleBarColours(new Color(40, 75, 99), Color.white );

		this.properties = properties;
		this.sourceFile = sourceFile;
		this.owner = owner;
		
		BalfPanel main = new BalfPanel(new BorderLayout());

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(520, 620);
		// Centres the dialog on the screen, replacing the owner-relative placement made by the
		// superclass constructor.
		this.setLocationRelativeTo(null);

		BalfPanel panel = new BalfPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		scrollPane = new BalfScrollbarPane(panel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		main.add(scrollPane, BorderLayout.CENTER);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(6, 6, 6, 6);
		gbc.anchor = GridBagConstraints.WEST;

		// stringPropertyNames also includes keys from the defaults list. Rows follow the returned
		// set's iteration order, which is not sorted.
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			BalfLabel nameLabel = new BalfLabel(key, Color.black);
			nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
			JComponent valueComponent;

			if (value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
				// True / false property: JComboBox
				BalfComboBox<String> comboBox = new BalfComboBox<>();
				comboBox.addItem("true");
				comboBox.addItem("false");
				// Lower-casing lets "TRUE" or "False" match an item, so those values are saved in
				// lower case.
				comboBox.setSelectedItem(value.toLowerCase());
				valueComponent = comboBox;
			} else {
				// All other properties: JTextField
				BalfTextField valueField = new BalfTextField(20, Color.black);
				valueField.setText(value);
				valueComponent = valueField;
			}
			
			fieldMap.put(key, valueComponent);

			// Label goes in left column
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(nameLabel, gbc);

			// Value goes in right column, expand horizontally
			gbc.gridx = 1;
			// Only the editor column has weightx 1, so extra width goes to the editors while
			// labels keep their natural size.
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(valueComponent, gbc);

			gbc.gridy++;
		}

		// Add vertical glue to push components to top
		gbc.gridx = 0;
		gbc.gridy++;
		// The glue cell spans both columns and takes all spare height, which keeps the rows packed
		// at the top of a tall dialog.
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(Box.createVerticalGlue(), gbc);

		BalfButton saveButton = new BalfButton("Save", 12);
		saveButton.addActionListener(this::saveProperties);


		BalfPanel buttonPanel = new BalfPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 12, 8));
		buttonPanel.add(saveButton);

		main.add(buttonPanel, BorderLayout.SOUTH);

		this.addPanel(main);
	}

	private void saveProperties(ActionEvent e) {
		// The stream is opened before any values are collected, and it is closed by
		// try-with-resources on both the success and the error path.
		try (FileOutputStream out = new FileOutputStream(sourceFile)) {
			for (var entry : fieldMap.entrySet()) {
				String key = entry.getKey();
				JComponent comp = entry.getValue();
				String value;

				if (comp instanceof JTextField) {
					value = ((JTextField) comp).getText();
				} else if (comp instanceof JComboBox) {
					// A null selection is written as an empty string.
					value = Objects.toString(((JComboBox<?>) comp).getSelectedItem(), "");
				} else {
					continue;
				}

				properties.setProperty(key, value);
			}
			properties.store(out, "Updated Properties");
			scrollPane.repaint();

			BalfLafManager.showAlert(owner, "Properties saved successfully", "Success");

			scrollPane.repaint();
			dispose();

		} catch (IOException ex) {
			scrollPane.repaint();

			// The exception message is shown and the dialog stays open, so the edits remain for
			// another attempt.
			BalfLafManager.showAlert(owner, "Error saving properties: " + ex.getMessage(), "Error");

			scrollPane.repaint();

		}
	}
}
