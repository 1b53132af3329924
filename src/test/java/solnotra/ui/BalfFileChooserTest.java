/*
 * Tests BalfFileChooser against a temporary folder set as user.home, holding one folder docs,
 * a.txt and b.png. The static show*Dialog calls return only after the chooser closes. They
 * therefore run through later and give a future. The test finds the window with showing, acts on
 * the event thread, clicks, and then awaits the future with a ten-second limit. Approval yields
 * the chosen File, and Cancel yields null.
 */
package solnotra.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solnotra.ui.UiTestSupport.await;
import static solnotra.ui.UiTestSupport.button;
import static solnotra.ui.UiTestSupport.click;
import static solnotra.ui.UiTestSupport.dispose;
import static solnotra.ui.UiTestSupport.find;
import static solnotra.ui.UiTestSupport.later;
import static solnotra.ui.UiTestSupport.onEdt;
import static solnotra.ui.UiTestSupport.showing;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.ui.components.BalfComboBox;
import solnotra.ui.components.BalfTextField;
import solnotra.ui.components.BalfTitleBar;
import solnotra.ui.dialogs.BalfFileChooser;

class BalfFileChooserTest {

    /**
     * Accepts only .txt files; a.txt passes and b.png does not.
     */
    private static final FileNameExtensionFilter TEXT = new FileNameExtensionFilter("Text", "txt");

    @TempDir
    Path home;
    /**
     * Saved so tearDown can restore the real home for later tests.
     */
    private String oldHome;

    @BeforeEach
    void setUp() throws Exception {
        // The chooser opens in the user's home folder.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // The folder shows in every mode; one file matches TEXT and one does not, so filtering is
        // visible in the listing.
        Files.createDirectory(home.resolve("docs"));
        Files.writeString(home.resolve("a.txt"), "a");
        Files.writeString(home.resolve("b.png"), "b");
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", oldHome);
    }

    /**
     * Reads the first column of each row; callers run it on the event thread.
     */
    private static List<String> names(JTable table) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add((String) table.getValueAt(row, 0));
        }
        return names;
    }

    @Test
    void openWithAFilterListsFoldersAndMatchingFilesAndGivesTheChosenFile() throws Exception {
        // The call blocks until the chooser closes, so later runs it without waiting and the
        // result is collected after Open.
        CompletableFuture<File> result = later(() -> BalfFileChooser.showOpenDialog(
                null, "Pick text", TEXT, Color.darkGray, Color.white, "App", null));
        BalfFileChooser chooser = showing(BalfFileChooser.class, "Pick text");

        // The title is set after the title bar is built, and the bar follows it.
        BalfTitleBar bar = find(chooser, BalfTitleBar.class).get(0);
        assertTrue(find(bar, JLabel.class).stream().anyMatch(l -> "Pick text".equals(l.getText())));

        JTable table = find(chooser, JTable.class).get(0);
        // TEXT hides b.png, and the folder comes before the file.
        assertEquals(List.of("docs", "a.txt"), onEdt(() -> names(table)));

        onEdt(() -> {
            // Row 1 is a.txt.
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        click(button(chooser, "Open"));
        assertEquals(home.resolve("a.txt").toFile(), await(result));
    }

    @Test
    void pickingAnotherTypeListsTheFilesOfThatType() throws Exception {
        // Built directly and never shown, so no result is awaited and the test disposes it itself.
        BalfFileChooser chooser = onEdt(() -> new BalfFileChooser(
                null, BalfFileChooser.Mode.OPEN, Color.darkGray, Color.white, "App", null));
        JTable table = find(chooser, JTable.class).get(0);

        assertEquals(List.of("docs", "b.png"), onEdt(() -> {
            chooser.addChoosableFileFilter(TEXT);
            chooser.addChoosableFileFilter(new FileNameExtensionFilter("Pictures", "png"));
            // Index 1 is the second filter added, "Pictures", so the listing switches to docs and
            // b.png.
            find(chooser, BalfComboBox.class).get(0).setSelectedIndex(1);
            return names(table);
        }));
        dispose(chooser);
    }

    @Test
    void typeRowStaysAcrossADarkModeSwitch() throws Exception {
        CompletableFuture<File> result = later(() -> BalfFileChooser.showOpenDialog(
                null, "Switch", TEXT, Color.darkGray, Color.white, "App", null));
        BalfFileChooser chooser = showing(BalfFileChooser.class, "Switch");

        onEdt(() -> {
            BalfLafManager.getInstance().setDarkModeEnabled(true);
            // Switching on and straight back off must leave the "Type:" label and the filter combo
            // visible.
            BalfLafManager.getInstance().setDarkModeEnabled(false);
            return null;
        });
        assertTrue(find(chooser, JLabel.class).stream()
                .anyMatch(l -> "Type:".equals(l.getText()) && l.isVisible()));
        assertTrue(find(chooser, BalfComboBox.class).get(0).isVisible());

        click(button(chooser, "Cancel"));
        // Cancel yields null even though a filter was set.
        assertNull(await(result));
    }

    @Test
    void saveAppendsTheFilterExtensionToATypedName() throws Exception {
        CompletableFuture<File> result = later(() -> BalfFileChooser.showSaveDialog(
                null, "Save as", TEXT, Color.darkGray, Color.white, "App", null));
        BalfFileChooser chooser = showing(BalfFileChooser.class, "Save as");

        onEdt(() -> {
            // Picks the first editable text field, skipping read-only ones, to type the file name.
            find(chooser, BalfTextField.class).stream().filter(BalfTextField::isEditable)
                    .findFirst().get().setText("notes");
            return null;
        });
        click(button(chooser, "Save"));
        // The typed name "notes" gets TEXT's extension, giving notes.txt in the home folder.
        assertEquals(home.resolve("notes.txt").toFile(), await(result));
    }

    @Test
    void folderModeApprovesTheFolderBrowsedInto() throws Exception {
        // Folder mode takes no filter and lists only folders.
        CompletableFuture<File> result = later(() -> BalfFileChooser.showFolderDialog(
                null, "Folder", Color.darkGray, Color.white, "App"));
        BalfFileChooser chooser = showing(BalfFileChooser.class, "Folder");

        JTable table = find(chooser, JTable.class).get(0);
        onEdt(() -> {
            assertEquals(List.of("docs"), names(table));
            table.setRowSelectionInterval(0, 0);
            // A click count of 2 at (5, 5) double-clicks the selected row and browses into docs,
            // which is empty, so no rows remain.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 2, false));
            assertEquals(0, table.getRowCount());
            return null;
        });
        // Select Folder approves the folder being browsed, docs, and not a selected row.
        click(button(chooser, "Select Folder"));
        assertEquals(home.resolve("docs").toFile(), await(result));
    }

    @Test
    void cancelGivesNull() throws Exception {
        CompletableFuture<File> result = later(() -> BalfFileChooser.showOpenDialog(
                null, "Cancel me", Color.darkGray, Color.white, "App"));
        BalfFileChooser chooser = showing(BalfFileChooser.class, "Cancel me");

        onEdt(() -> {
            find(chooser, JTable.class).get(0).setRowSelectionInterval(0, 0);
            return null;
        });
        click(button(chooser, "Cancel"));
        // Cancel gives null even with a row selected.
        assertNull(await(result));
    }
}
