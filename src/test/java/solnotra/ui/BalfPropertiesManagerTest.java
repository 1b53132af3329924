/*
 * Tests BalfPropertiesManager editing a Properties object that holds a text value and a boolean
 * value, then saving to a file. editAndSave opens the editor, changes both values and presses
 * Save. It then dismisses the alert whose title reports the outcome. Each test checks what
 * follows: the file written and the editor closed, or the editor still open.
 */
package solnotra.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solnotra.ui.UiTestSupport.button;
import static solnotra.ui.UiTestSupport.click;
import static solnotra.ui.UiTestSupport.find;
import static solnotra.ui.UiTestSupport.dispose;
import static solnotra.ui.UiTestSupport.open;
import static solnotra.ui.UiTestSupport.onEdt;
import static solnotra.ui.UiTestSupport.showing;
import static solnotra.ui.UiTestSupport.waitUntil;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.ui.components.BalfComboBox;
import solnotra.ui.components.BalfTextField;
import solnotra.ui.dialogs.BalfDialog;
import solnotra.ui.dialogs.BalfPropertiesManager;
import solnotra.ui.windows.BalfWindow;

class BalfPropertiesManagerTest {

    @TempDir
    Path folder;
    private BalfWindow owner;
    private Properties properties;

    @BeforeEach
    void setUp() throws Exception {
        owner = onEdt(() -> new BalfWindow("Owner"));
        properties = new Properties();
        properties.setProperty("name", "old");
        // The boolean is stored as "TRUE", yet editAndSave expects the combo to show "true".
        properties.setProperty("enabled", "TRUE");
    }

    @AfterEach
    void tearDown() throws Exception {
        dispose(owner);
    }

    /**
     * Waits for an alert with the given title, "Success" or "Error", and presses Okay before
     * returning the still-open or closing editor.
     */
    private BalfPropertiesManager editAndSave(File target, String alertTitle) throws Exception {
        BalfPropertiesManager manager = onEdt(() -> new BalfPropertiesManager(owner, properties, target));
        open(manager);
        showing(BalfPropertiesManager.class, "Properties Editor");

        onEdt(() -> {
            // The first combo box edits enabled, and the first text field edits name.
            BalfComboBox<?> combo = find(manager, BalfComboBox.class).get(0);
            assertEquals("true", combo.getSelectedItem());
            combo.setSelectedItem("false");
            find(manager, BalfTextField.class).get(0).setText("new");
            return null;
        });
        click(button(manager, "Save"));

        BalfDialog alert = showing(BalfDialog.class, alertTitle);
        click(button(alert, "Okay"));
        waitUntil(() -> !alert.isDisplayable());
        return manager;
    }

    @Test
    void savesEditedValuesAndCloses() throws Exception {
        File file = folder.resolve("app.properties").toFile();
        BalfPropertiesManager manager = editAndSave(file, "Success");
        // After a successful save, the editor disposes itself.
        waitUntil(() -> !manager.isDisplayable());

        Properties saved = new Properties();
        // Reloads the file from disk to check what was written, not the in-memory Properties.
        try (FileReader reader = new FileReader(file)) {
            saved.load(reader);
        }
        assertEquals("new", saved.getProperty("name"));
        assertEquals("false", saved.getProperty("enabled"));
    }

    @Test
    void aFileThatCannotBeWrittenLeavesItOpen() throws Exception {
        // A folder cannot be opened for writing.
        BalfPropertiesManager manager = editAndSave(folder.toFile(), "Error");

        // After the error alert the editor stays showing, so the test disposes it.
        assertTrue(manager.isShowing());
        dispose(manager);
    }
}
