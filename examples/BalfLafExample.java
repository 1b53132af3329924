/*
 * The UI library's example: one BalfWindow with a dark-mode switch, the components, and buttons
 * that open each dialog. Build first with `mvn package`, then run
 *   java -cp "target/classes:target/lib/*" examples/BalfLafExample.java [file.properties]
 */

import solnotra.HelperFunctions;
import solnotra.macOS;
import solnotra.ui.BalfLafManager;
import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfComboBox;
import solnotra.ui.components.BalfEditorPane;
import solnotra.ui.components.BalfPanel;
import solnotra.ui.dialogs.BalfAboutDialog;
import solnotra.ui.dialogs.BalfDialog;
import solnotra.ui.dialogs.BalfFileChooser;
import solnotra.ui.dialogs.BalfPropertiesManager;
import solnotra.ui.windows.BalfWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class BalfLafExample {

    private static final Color ACCENT = new Color(40, 75, 99);

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so the whole window is
        // built there. The optional first argument names a properties file; with no argument the
        // file is null and the Properties button is left out.
        SwingUtilities.invokeLater(() -> show(args.length > 0 ? new File(args[0]) : null));
    }

    private static void show(File propertiesFile) {
        // Unless the manager's system UI flag is set, the window is undecorated and draws its own
        // title bar. That bar's close button sends WINDOW_CLOSING, so the EXIT_ON_CLOSE set next
        // also applies to it.
        BalfWindow window = new BalfWindow("BalfLaf example");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The 10-pixel gaps separate the top row, the editor and the button grid, and the empty
        // border adds a 12-pixel margin inside the window.
        BalfPanel content = new BalfPanel(new BorderLayout(10, 10));
        content.setBorder(new EmptyBorder(12, 12, 12, 12));

        BalfButton darkMode = new BalfButton("Dark mode", 4);
        darkMode.addActionListener(e -> toggleDarkMode());

        BalfComboBox<String> combo = new BalfComboBox<>(new String[]{"First", "Second", "Third"});

        BalfPanel top = new BalfPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        top.add(darkMode);
        top.add(new BalfButton("A BalfButton", -1));
        top.add(combo);
        content.add(top, BorderLayout.NORTH);

        // The editor fills the CENTER slot, so it takes whatever space the top row and the button
        // grid leave when the window is resized.
        BalfEditorPane editor = new BalfEditorPane();
        editor.setHtmlText("<h2>BalfEditorPane</h2><p>Some <b>HTML</b> shown through setHtmlText.</p>");
        content.add(editor, BorderLayout.CENTER);

        // A row count of 0 lets the grid add rows as needed with three columns. Five buttons fill
        // two rows, and a sixth, Properties, completes the second row.
        BalfPanel buttons = new BalfPanel(new GridLayout(0, 3, 8, 8));
        // Each action runs on the event thread from the button's listener, so every dialog here is
        // created on that thread.
        addButton(buttons, "Message", () -> new BalfDialog(window, "Message", "Hello from BalfDialog", false, null).setVisible(true));
        addButton(buttons, "About", () -> about(window));
        // The chooser's result is printed to standard output, which is where the example shows
        // what the user picked.
        addButton(buttons, "Open file", () -> System.out.println(BalfFileChooser.showOpenDialog(
                window, "Open a text file", new FileNameExtensionFilter("Text files", "txt"), ACCENT, Color.white, "Example", null)));
        addButton(buttons, "Save file", () -> System.out.println(BalfFileChooser.showSaveDialog(
                window, "Save a text file", new FileNameExtensionFilter("Text files", "txt"), ACCENT, Color.white, "Example", null)));
        addButton(buttons, "Choose folder", () -> System.out.println(BalfFileChooser.showFolderDialog(
                window, "Choose a folder", ACCENT, Color.white, "Example")));
        if (propertiesFile != null) {
            addButton(buttons, "Properties", () -> editProperties(window, propertiesFile));
        }
        content.add(buttons, BorderLayout.SOUTH);

        // JFrame.add goes to the content pane, whose BorderLayout already holds the title bar in
        // NORTH, so the content sits below it in CENTER.
        window.add(content, BorderLayout.CENTER);

        // Only on macOS is the About dialog hooked into the application menu and a dark-mode item
        // added. Each callback only queues its work on the Swing event thread, so it works
        // whatever thread calls it.
        if (HelperFunctions.isMac()) {
            macOS.addAboutDialog(() -> SwingUtilities.invokeLater(() -> about(window)));
            macOS.setAllowMenuMutation(true);
            macOS.addApplicationMenuItem("Toggle dark mode", () -> SwingUtilities.invokeLater(BalfLafExample::toggleDarkMode));
        }

        // The size is set before setLocationRelativeTo(null), because centring on the screen uses
        // the window's current size.
        window.setSize(720, 520);
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    /**
     * The ActionEvent is dropped, so any Runnable can serve as a button's action.
     */
    private static void addButton(BalfPanel panel, String text, Runnable action) {
        BalfButton button = new BalfButton(text, 4);
        button.addActionListener(e -> action.run());
        panel.add(button);
    }

    /**
     * Flips the shared state and lets the manager notify its listeners. Every Balf component
     * registered through DarkModeFollower then recolours and repaints itself, with no need to walk
     * the component tree here.
     */
    private static void toggleDarkMode() {
        BalfLafManager manager = BalfLafManager.getInstance();
        manager.setDarkModeEnabled(!manager.isDarkModeEnabled());
    }

    private static void about(JFrame owner) {
        new BalfAboutDialog(owner, "BalfLaf example", "An example of the solnotra.ui components and dialogs.",
                new BalfButton("Extra", 30), null, ACCENT, Color.white).setVisible(true);
    }

    /**
     * The file is loaded before the dialog opens. A read failure is reported on standard output
     * and no dialog is shown, so the manager never gets a half-loaded Properties.
     */
    private static void editProperties(JFrame owner, File file) {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            System.out.println("Cannot read " + file + ": " + e.getMessage());
            return;
        }
        new BalfPropertiesManager(owner, properties, file).setVisible(true);
    }
}
