/*
 * A modal, undecorated Swing dialog that lets the user open a file, choose a save target or select
 * a folder. It draws its own title bar, a sidebar of folder shortcuts, a file table and name and
 * type fields. The constructor builds the view through buildWindowWrapper, which chains buildUI,
 * the title bar, the main area and the bottom bar. refreshFiles then lists currentDirectory into
 * FileTableModel, filtered by mode and the chosen extension filter. Navigation from Up, the
 * sidebar and double-clicks goes through setCurrentDirectory, while approve and cancel set result
 * and dispose. The static show helpers construct the dialog, configure it, call setVisible(true),
 * which blocks while the modal dialog is shown, and then read result and the selection.
 */
package solnotra.ui.dialogs;

import solnotra.HelperFunctions;
import solnotra.ui.BalfLafManager;
import solnotra.ui.components.BalfComboBox;
import solnotra.ui.components.BalfTextField;
import solnotra.ui.components.BalfTitleBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A customised file chooser/saver built using Swing.
 */
public class BalfFileChooser extends JDialog {

	/**
	 * Picks the title, the approve button label, which rows the table lists and whether the name
	 * and type fields are built.
	 */
	public enum Mode {
		OPEN,
		SAVE,
		SELECT_FOLDER
	}

	/**
	 * Reuses JFileChooser's result codes, so callers can compare against either class's constants.
	 */
	public static final int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
	public static final int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;

	private final Mode mode;
	/**
	 * Starts as a cancel, so any close that does not go through approve reports CANCEL_OPTION.
	 */
	private int result = CANCEL_OPTION;

	/**
	 * The folder listed in the table; it starts at the user's home folder.
	 */
	private File currentDirectory;
	/**
	 * The last row selected in the table (folder or file), the folder set by setCurrentDirectory,
	 * or the approved file.
	 */
	private File selectedFile;

	private final FileTableModel tableModel = new FileTableModel();
	private final JTable fileTable = new JTable(tableModel);

	/**
	 * These components are created once and put into fresh panels on every rebuild, so typed text,
	 * combo items and the table's listeners carry over when the view is rebuilt.
	 */
	private final BalfTextField pathField = new BalfTextField(new Color(30, 30, 30));
	private final BalfTextField fileNameField = new BalfTextField(new Color(30, 30, 30));
	private final BalfComboBox<String> fileTypeCombo = new BalfComboBox<>();
	/**
	 * Recreated by each buildBottomBar call and left null in SELECT_FOLDER mode, where no fields
	 * are built.
	 */
	private JLabel fileTypeLabel;

	/**
	 * Kept parallel to fileTypeCombo's items: combo index i is filters.get(i), which
	 * getSelectedFilter relies on.
	 */
	private final List<FileNameExtensionFilter> filters = new ArrayList<>();
	private final List<ShortcutItem> shortcuts = new ArrayList<>();

	/**
	 * Light-scheme defaults. The constructor replaces accent, and applyColourScheme replaces the
	 * rest except foreground.
	 */
	private Color accent = new Color(40, 75, 99);
	private Color surface = new Color(247, 248, 250);
	private Color sidebarBackground = new Color(238, 242, 246);
	private Color panel = Color.WHITE;
	private Color border = new Color(213, 217, 222);
	private Color text = new Color(30, 30, 30);
	private Color selected = new Color(220, 235, 248);
	private Color hover = new Color(228, 234, 240);
	/**
	 * Used only as the title bar's text colour.
	 */
	private Color foreground;
	/** Held here, since BalfLafManager keeps its listeners only weakly. */
	private Consumer<Boolean> darkModeListener;

	/**
	 * The order matters: colours are set before anything is built, the shortcut list is filled
	 * before the sidebar reads it, and the window must exist before refreshFiles fills the table.
	 */
	public BalfFileChooser(Window owner, Mode mode, Color backgroundColor, Color foregroundColor, String applicationName, ArrayList<ShortcutItem> shortcuts) {
		super(
				owner,
				mode == Mode.OPEN
						? "Open File"
						: mode == Mode.SAVE
							? "Save File"
							: "Select Folder",
				ModalityType.APPLICATION_MODAL
		);

		this.mode = mode;
		this.currentDirectory = new File(System.getProperty("user.home"));
		this.accent = backgroundColor;
		this.foreground = foregroundColor;

		applyColourScheme(BalfLafManager.getInstance().isDarkModeEnabled());

		setUndecorated(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// A translucent window background needs the undecorated frame set above; it lets the
		// shadow margin painted by ShadowPanel show through.
		setBackground(new Color(0, 0, 0, 0));

		setDefaultShortcuts();

		// Caller shortcuts are placed under a section header whose null folder makes buildSidebar
		// draw it as a bold label, not a button.
		if (shortcuts != null && !shortcuts.isEmpty()) {
			this.shortcuts.add(new ShortcutItem(applicationName, null));
			this.shortcuts.addAll(shortcuts);
		}

		setContentPane(buildWindowWrapper());
		setSize(920, 620);
		setMinimumSize(new Dimension(760, 500));
		setLocationRelativeTo(owner);

		refreshFiles();
		// Picking another type lists the folder again under that type's filter.
		fileTypeCombo.addActionListener(e -> refreshFiles());

		// applyColourScheme must run before the rebuild, because every builder reads the colour
		// fields at build time.
		BalfLafManager.getInstance().addDarkModeListener(darkModeListener = enabled -> {
			applyColourScheme(enabled);
			rebuildContentPane();
			revalidate();
			repaint();
		});
	}
	
	/**
	 * The dark values come partly from BalfLafManager; the light values match the field defaults.
	 * accent and foreground are never changed here.
	 */
	private void applyColourScheme(boolean darkMode) {
		if (darkMode) {
			this.surface = BalfLafManager.getInstance().getDarkColorBackground();
			this.sidebarBackground = new Color(38, 42, 47);
			this.panel = BalfLafManager.getInstance().getDarkColorInputBackground();
			this.border = new Color(78, 84, 92);
			this.text = BalfLafManager.getInstance().getDarkColorForeground();
			this.selected = new Color(54, 78, 101);
			this.hover = new Color(52, 58, 64);
		} else {
			this.surface = new Color(247, 248, 250);
			this.sidebarBackground = new Color(238, 242, 246);
			this.panel = Color.WHITE;
			this.border = new Color(213, 217, 222);
			this.text = new Color(30, 30, 30);
			this.selected = new Color(220, 235, 248);
			this.hover = new Color(228, 234, 240);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible && mode != Mode.SELECT_FOLDER) {
			SwingUtilities.invokeLater(() -> {
				fileNameField.requestFocusInWindow();
				fileNameField.selectAll();
			});
		}
	}

	/**
	 * Set up the default shortcuts
	 */
	private void setDefaultShortcuts() {

		// Clearing first means the four defaults always lead the list. These folders may not
		// exist, and setCurrentDirectory then ignores a click on them.
		this.shortcuts.clear();
		this.shortcuts.add(new ShortcutItem("Home", new File(System.getProperty("user.home"))));
		this.shortcuts.add(new ShortcutItem("Desktop", new File(System.getProperty("user.home"), "Desktop")));
		this.shortcuts.add(new ShortcutItem("Documents", new File(System.getProperty("user.home"), "Documents")));
		this.shortcuts.add(new ShortcutItem("Downloads", new File(System.getProperty("user.home"), "Downloads")));

	}

	/**
	 * Rebuilds the entire content pane
	 */
	private void rebuildContentPane() {

		// No rebuild while the dialog has no native peer, for example after dispose.
		if (!isDisplayable()) {
			return;
		}

		setContentPane(buildWindowWrapper());
		revalidate();
		repaint();
		// The table is listed again after the rebuild so the path field and rows show the current
		// folder.
		refreshFiles();
	}

	/**
	 * Shows an open dialog
	 * @param owner The window to open to
	 * @param title The title of the window
	 * @param backgroundColor The accent colour to use
	 * @param foregroundColor Text colour
	 * @param applicationName The name of the application
	 * @return The selected file or null
	 */
	public static File showOpenDialog(Window owner, String title, Color backgroundColor, Color foregroundColor, String applicationName) {
		// Delegates with no filter and no extra shortcuts.
		return showOpenDialog(owner, title, null, backgroundColor, foregroundColor, applicationName, null);
	}

	/**
	 * Shows an open dialog
	 * @param owner The window to open to
	 * @param title The title of the window
	 * @param backgroundColor The accent colour to use
	 * @param foregroundColor Text colour
	 * @param applicationName The name of the application
	 * @param shortcuts The shortcuts to display in the sidebar
	 * @return The selected file or null
	 */
	public static File showOpenDialog(Window owner, String title, FileNameExtensionFilter filter, Color backgroundColor, Color foregroundColor, String applicationName, ArrayList<ShortcutItem> shortcuts) {
		BalfFileChooser chooser = new BalfFileChooser(
				owner,
				Mode.OPEN,
				backgroundColor, foregroundColor,
				applicationName,
				shortcuts
				);
		// A null title keeps the mode's default title.
		chooser.setDialogTitle(title);

		if (filter != null) {
			chooser.addChoosableFileFilter(filter);
		}

		// Returns only once approve or cancel has disposed the dialog, because the dialog is
		// application-modal.
		chooser.setVisible(true);

		return chooser.getResult() == APPROVE_OPTION
				? chooser.getSelectedFile()
				: null;
	}

	/**
	 * Shows a save dialog
	 * @param owner The window to open to
	 * @param title The title of the window
	 * @param backgroundColor The accent colour to use
	 * @param foregroundColor Text colour
	 * @param applicationName The name of the application
	 * @return The selected file or null
	 */
	public static File showSaveDialog(Window owner, String title, Color backgroundColor, Color foregroundColor, String applicationName) {
		return showSaveDialog(owner, title, null, backgroundColor, foregroundColor, applicationName, null);
	}

	/**
	 * Shows a save dialog
	 * @param owner The window to open to
	 * @param title The title of the window
	 * @param backgroundColor The accent colour to use
	 * @param foregroundColor Text colour
	 * @param applicationName The name of the application
	 * @param shortcuts The shortcuts to display in the sidebar
	 * @return The selected file or null
	 */
	public static File showSaveDialog(Window owner, String title, FileNameExtensionFilter filter, Color backgroundColor, Color foregroundColor, String applicationName, ArrayList<ShortcutItem> shortcuts) {
		BalfFileChooser chooser = new BalfFileChooser(
				owner,
				Mode.SAVE,
				backgroundColor, foregroundColor,
				applicationName,
				shortcuts
				);
		chooser.setDialogTitle(title);

		if (filter != null) {
			chooser.addChoosableFileFilter(filter);
		}

		chooser.setVisible(true);

		// Save reads the name field again, so a typed name without an extension gains the filter's
		// first extension.
		return chooser.getResult() == APPROVE_OPTION
				? chooser.getSelectedFileWithExtension()
				: null;
	}

	/**
	 * Show a folder selection dialog
	 * @param owner The window to open to
	 * @param title The title of the window
	 * @param backgroundColor The accent colour to use
	 * @param foregroundColor Text colour
	 * @param applicationName The name of the application
	 * @return The selected folder or null
	 */
	public static File showFolderDialog(Window owner, String title, Color backgroundColor, Color foregroundColor, String applicationName) {
		return showFolderDialog(owner, title, backgroundColor, foregroundColor, applicationName, null);
	}

	/**
	 * Show a folder selection dialog
	 * @param owner The window to open to
	 * @param title The title of the window
	 * @param backgroundColor The accent colour to use
	 * @param foregroundColor Text colour
	 * @param applicationName The name of the application
	 * @param shortcuts The shortcuts to display in the sidebar
	 * @return The selected folder or null
	 */
	public static File showFolderDialog(Window owner, String title, Color backgroundColor, Color foregroundColor, String applicationName, ArrayList<ShortcutItem> shortcuts) {
		BalfFileChooser chooser = new BalfFileChooser(
				owner,
				Mode.SELECT_FOLDER,
				backgroundColor, foregroundColor,
				applicationName,
				shortcuts
				);
		chooser.setDialogTitle(title);
		chooser.setVisible(true);

		return chooser.getResult() == APPROVE_OPTION
				? chooser.getSelectedFile()
				: null;
	}

	public void setDialogTitle(String title) {
		// Null keeps the title already set.
		setTitle(title == null ? getTitle() : title);
	}

	public int getResult() {
		return result;
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	/**
	 * A non-blank typed name wins over the table selection and is resolved against
	 * currentDirectory. In SAVE mode with a filter, the first extension is appended when the name
	 * does not already end with it, ignoring case. For example, "Report" with extensions
	 * {"txt","text"} becomes Report.txt, while "notes.TXT" is kept as it is.
	 */
	public File getSelectedFileWithExtension() {

		File file = selectedFile;
		String typed = fileNameField.getText().trim();
		if (!typed.isEmpty()) {
			file = new File(currentDirectory, typed);
		}

		if (file == null) {
			return null;
		}

		FileNameExtensionFilter filter = getSelectedFilter();
		if (
				mode == Mode.SAVE
						&& filter != null
						&& filter.getExtensions().length > 0
		) {
			String extension = filter.getExtensions()[0];
			if (!file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
				file = new File(file.getAbsolutePath() + "." + extension);
			}
		}

		return file;
	}

	/**
	 * Null, missing and non-folder paths are ignored. Setting selectedFile to the folder lets a
	 * folder dialog approve the folder just navigated to without clicking a row.
	 */
	public void setCurrentDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			this.currentDirectory = directory;
			this.selectedFile = currentDirectory;
			refreshFiles();
		}
	}

	/**
	 * Folder mode has no type field, so filters are dropped there. The first filter added is
	 * selected explicitly, and the list is redrawn under it.
	 */
	public void addChoosableFileFilter(FileNameExtensionFilter filter) {
		if (filter == null || mode == Mode.SELECT_FOLDER) {
			return;
		}

		filters.add(filter);
		fileTypeCombo.addItem(filter.getDescription());
		fileTypeCombo.setVisible(true);

		// The label is null only if no bottom bar with fields has been built.
		if (fileTypeLabel != null) {
			fileTypeLabel.setVisible(true);
		}

		if (fileTypeCombo.getItemCount() == 1) {
			fileTypeCombo.setSelectedIndex(0);
		}

		refreshFiles();
	}

	/**
	 * Wraps the dialog in a painted shadow where the platform does not provide one
	 */
	private JPanel buildWindowWrapper() {
		// The 18-pixel empty border is the transparent margin where ShadowPanel paints its shadow.
		if (shouldUseSwingShadow()) {
			JPanel shadowPanel = new ShadowPanel();
			shadowPanel.setLayout(new BorderLayout());
			shadowPanel.setOpaque(false);
			shadowPanel.setBorder(BorderFactory.createEmptyBorder(18, 18, 18, 18));
			shadowPanel.add(buildUI(), BorderLayout.CENTER);
			return shadowPanel;
		}

		return buildUI();
	}

	/**
	 * Build the actual view
	 */
	private JPanel buildUI() {
		JPanel outer = new JPanel(new BorderLayout());
		outer.setOpaque(true);
		outer.setBackground(surface);
		// A faint translucent outline marks the dialog's edge.
		outer.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 40), 1));

		outer.add(buildTitleBar(), BorderLayout.NORTH);
		outer.add(buildMainArea(), BorderLayout.CENTER);
		outer.add(buildBottomBar(), BorderLayout.SOUTH);

		return outer;
	}

	/**
	 * Build the title bar
	 */
	private JComponent buildTitleBar() {
		BalfTitleBar titleBar = new BalfTitleBar(this, SwingConstants.CENTER, accent, text);
		titleBar.disableMaximise(true);
		titleBar.disableMinimise(true);
		titleBar.setForeground(foreground);
		return titleBar;
	}

	/**
	 * Build the main area with the path at the top
	 */
	private JComponent buildMainArea() {
		JPanel main = new JPanel(new BorderLayout());
		main.setOpaque(false);
		main.setBorder(new EmptyBorder(14, 14, 0, 14));

		main.add(buildToolbar(), BorderLayout.NORTH);

		// The sidebar starts 190 pixels wide, with a 1-pixel divider between it and the table.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, buildSidebar(), buildFileTable());
		split.setBorder(null);
		split.setDividerSize(1);
		split.setDividerLocation(190);
		split.setContinuousLayout(true);
		split.setOpaque(false);

		main.add(split, BorderLayout.CENTER);

		return main;
	}

	/**
	 * Build the toolbar
	 */
	private JComponent buildToolbar() {
		JPanel toolbar = new JPanel(new BorderLayout(10, 0));
		toolbar.setOpaque(false);
		toolbar.setBorder(new EmptyBorder(0, 0, 12, 0));

		JPanel nav = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		nav.setOpaque(false);
		nav.setBackground(surface);

		JButton up = toolbarButton("Up");
		JButton refresh = toolbarButton("Refresh");

		// A filesystem root has no parent, so Up does nothing there.
		up.addActionListener(e -> {
			File parent = currentDirectory.getParentFile();
			if (parent != null) {
				setCurrentDirectory(parent);
			}
		});
		refresh.addActionListener(e -> refreshFiles());

		nav.add(up);
		nav.add(refresh);

		styleTextField(pathField);
		// Read-only; refreshFiles alone writes the current folder's absolute path into it.
		pathField.setEditable(false);

		toolbar.add(nav, BorderLayout.WEST);
		toolbar.add(pathField, BorderLayout.CENTER);

		return toolbar;
	}

	/**
	 * Build the sidebar
	 */
	private JComponent buildSidebar() {
		JPanel sidebar = new JPanel();
		sidebar.setLayout(new BoxLayout(sidebar, BoxLayout.Y_AXIS));
		sidebar.setBackground(sidebarBackground);
		sidebar.setBorder(new EmptyBorder(12, 10, 12, 10));

		// An entry with a null folder becomes a bold section heading after a 12-pixel gap; every
		// other entry becomes a clickable folder button.
		for (ShortcutItem shortcut : shortcuts) {
			if (shortcut.folder == null) {

				sidebar.add(Box.createVerticalStrut(12));

				JLabel section = new JLabel(shortcut.label);
				section.setForeground(text.darker());
				section.setFont(getUIFont(Font.BOLD, 12));
				section.setBorder(new EmptyBorder(8, 8, 4, 0));
				section.setAlignmentX(Component.LEFT_ALIGNMENT);
				sidebar.add(section);

			} else {
				addSidebarItem(sidebar, shortcut.label, shortcut.folder);
			}
		}

		return sidebar;
	}

	/**
	 * Adds an item to the sidebar
	 * @param sidebar The sidebar
	 * @param label The label of the item (button)
	 * @param folder The folder
	 */
	private void addSidebarItem(JPanel sidebar, String label, File folder) {

		JButton item = new JButton(label) {
			@Override
			protected void paintComponent(Graphics g) {
				// The content area is not filled, so the rounded highlight, darker while pressed,
				// is the only background and appears only on rollover or press.
				ButtonModel model = getModel();

				if (model.isRollover() || model.isPressed()) {
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setColor(model.isPressed() ? hover.darker() : hover);
					g2.fillRoundRect(4, 3, getWidth() - 8, getHeight() - 6, 10, 10);
					g2.dispose();
				}

				super.paintComponent(g);
			}
		};

		item.setHorizontalAlignment(SwingConstants.LEFT);
		item.setFocusPainted(false);
		item.setContentAreaFilled(false);
		item.setOpaque(false);
		item.setBorder(new EmptyBorder(8, 10, 8, 10));
		item.setFont(getUIFont(Font.PLAIN, 13));
		item.setForeground(text);
		// Unbounded width lets BoxLayout stretch the button across the sidebar, with the height
		// capped at 38.
		item.setMaximumSize(new Dimension(Integer.MAX_VALUE, 38));
		item.setAlignmentX(Component.LEFT_ALIGNMENT);
		item.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		item.setRolloverEnabled(true);
		item.addActionListener(e -> setCurrentDirectory(folder));
		sidebar.add(item);
	}

	/**
	 * Builds the file table
	 */
	private JComponent buildFileTable() {

		fileTable.setRowHeight(34);
		fileTable.setShowGrid(false);
		fileTable.setIntercellSpacing(new Dimension(0, 0));
		fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileTable.setFont(getUIFont(Font.PLAIN, 13));
		fileTable.setBackground(panel);
		fileTable.setForeground(text);

		fileTable.setFillsViewportHeight(true);
		fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		JTableHeader header = fileTable.getTableHeader();
		header.setFont(getUIFont(Font.BOLD, 12));
		header.setBackground(panel);
		header.setForeground(text);
		header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, border));
		header.setDefaultRenderer(new HeaderRenderer());
		header.setReorderingAllowed(false);

		// The indices match FileTableModel's four columns: Name, Kind, Modified and Size.
		fileTable.getColumnModel().getColumn(0).setPreferredWidth(420);
		fileTable.getColumnModel().getColumn(1).setPreferredWidth(120);
		fileTable.getColumnModel().getColumn(2).setPreferredWidth(160);
		fileTable.getColumnModel().getColumn(3).setPreferredWidth(90);

		fileTable.setDefaultRenderer(Object.class, new FileTableRenderer());

		fileTable.getSelectionModel().addListSelectionListener(e -> {
			// Adjusting events are skipped so that one selection is handled once. Folders are
			// stored as selectedFile too, but only files copy their name into the name field, so
			// selecting a folder keeps the typed name.
			if (!e.getValueIsAdjusting()) {
				int row = fileTable.getSelectedRow();
				if (row >= 0) {
					File file = tableModel.getFileAt(row);
					selectedFile = file;
					if (mode != Mode.SELECT_FOLDER && file != null && file.isFile()) {
						fileNameField.setText(file.getName());
					}
				}
			}
		});

		fileTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click opens folders in every mode but approves a file only in OPEN
				// mode. In SAVE mode the first click has already put the file's name in the field.
				if (e.getClickCount() == 2) {
					int row = fileTable.getSelectedRow();
					if (row < 0) return;

					File file = tableModel.getFileAt(row);
					if (file == null) return;

					if (file.isDirectory()) {
						setCurrentDirectory(file);
					} else if (mode == Mode.OPEN) {
						approve(file);
					}
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(fileTable);
		scrollPane.setBorder(BorderFactory.createLineBorder(border));
		scrollPane.getViewport().setBackground(panel);
		scrollPane.setBackground(panel);
		scrollPane.setOpaque(true);

		applyScrollbarColours(scrollPane.getVerticalScrollBar());
		applyScrollbarColours(scrollPane.getHorizontalScrollBar());

		return scrollPane;
	}

	/**
	 * The scrollbars are 14 pixels thick with zero-sized arrow buttons and a rounded thumb inset 3
	 * pixels. The thumb colour is fixed when the UI is built, so a theme change relies on the
	 * rebuild to update it.
	 */
	private void applyScrollbarColours(JScrollBar scrollBar) {
		if (scrollBar == null) {
			return;
		}

		scrollBar.setBackground(panel);
		scrollBar.setOpaque(true);
		scrollBar.setBorder(BorderFactory.createEmptyBorder());
		scrollBar.setPreferredSize(
				scrollBar.getOrientation() == JScrollBar.VERTICAL
						? new Dimension(14, 0)
						: new Dimension(0, 14)
		);
		scrollBar.setUnitIncrement(16);

		scrollBar.setUI(new BasicScrollBarUI() {
			private final Color track = panel;
			private final Color thumb = BalfLafManager.getInstance().isDarkModeEnabled()
					? new Color(215, 215, 215)
					: new Color(170, 170, 170);

			@Override
			protected void configureScrollBarColors() {
				this.trackColor = track;
				this.thumbColor = thumb;
			}

			@Override
			protected JButton createDecreaseButton(int orientation) {
				return createZeroButton();
			}

			@Override
			protected JButton createIncreaseButton(int orientation) {
				return createZeroButton();
			}

			@Override
			protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
				g.setColor(track);
				g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
			}

			@Override
			protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
				// Nothing is drawn when the thumb has no area or the bar is disabled.
				if (thumbBounds.isEmpty() || !scrollBar.isEnabled()) {
					return;
				}

				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(thumb);
				g2.fillRoundRect(
						thumbBounds.x + 3,
						thumbBounds.y + 3,
						thumbBounds.width - 6,
						thumbBounds.height - 6,
						8,
						8
				);
				g2.dispose();
			}
		});

		scrollBar.revalidate();
		scrollBar.repaint();
	}

	private JButton createZeroButton() {
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		button.setMinimumSize(new Dimension(0, 0));
		button.setMaximumSize(new Dimension(0, 0));
		return button;
	}

	private JComponent buildBottomBar() {
		JPanel bottom = new JPanel(new BorderLayout(14, 0));
		bottom.setOpaque(false);
		bottom.setBorder(new EmptyBorder(14, 14, 14, 14));

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setOpaque(false);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Folder mode shows only the buttons, because its result comes from the selection or the
		// current folder.
		if (mode != Mode.SELECT_FOLDER) {
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			fields.add(label("File name:"), gbc);

			gbc.gridx = 1;
			gbc.weightx = 1;
			styleTextField(fileNameField);
			fields.add(fileNameField, gbc);

			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0;

			// The type row stays hidden until a filter is added, and shows again on a rebuild.
			fileTypeLabel = label("Type:");
			fileTypeLabel.setVisible(!filters.isEmpty());
			fields.add(fileTypeLabel, gbc);

			gbc.gridx = 1;
			gbc.weightx = 1;

			fileTypeCombo.setFont(getUIFont(Font.PLAIN, 13));
			fileTypeCombo.setBackground(panel);
			fileTypeCombo.setForeground(text);
			fileTypeCombo.setVisible(!filters.isEmpty());

			fields.add(fileTypeCombo, gbc);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttons.setOpaque(false);

		JButton cancel = actionButton("Cancel", false);
		JButton approve = actionButton(
				mode == Mode.OPEN ? "Open" : mode == Mode.SAVE ? "Save" : "Select Folder",
				true
		);

		cancel.addActionListener(e -> cancel());
		approve.addActionListener(e -> approveFromFields());

		buttons.add(cancel);
		buttons.add(approve);

		bottom.add(fields, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.EAST);

		// Enter anywhere in the dialog, including in the name field, runs approveFromFields.
		getRootPane().setDefaultButton(approve);

		return bottom;
	}

	private JLabel label(String text) {
		JLabel label = new JLabel(text);
		label.setFont(getUIFont(Font.PLAIN, 13));
		label.setForeground(this.text);
		return label;
	}

	/**
	 * listFiles returns null for an unreadable or vanished folder, which leaves the table empty.
	 * The sort compares isFile (false before true), so folders come first, then names
	 * case-insensitively: folders "src" and "Docs" and file "a.txt" list as Docs, src, a.txt.
	 */
	private void refreshFiles() {
		pathField.setText(currentDirectory.getAbsolutePath());

		File[] files = currentDirectory.listFiles();
		if (files == null) {
			tableModel.setFiles(new ArrayList<>());
			return;
		}

		Arrays.sort(
				files,
				Comparator
						.comparing(File::isFile)
						.thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER)
		);

		FileNameExtensionFilter filter = getSelectedFilter();

		ArrayList<File> visibleFiles = new ArrayList<>();

		for (File file : files) {
			if (file.isHidden()) {
				continue;
			}

			// In folder mode only directories are listed, and the filter does not apply.
			if (mode == Mode.SELECT_FOLDER) {
				if (file.isDirectory()) {
					visibleFiles.add(file);
				}

				continue;
			}

			// Directories always pass so navigation keeps working; files must match the selected
			// filter, if there is one.
			if (file.isDirectory() || filter == null || filter.accept(file)) {
				visibleFiles.add(file);
			}
		}

		tableModel.setFiles(visibleFiles);
	}

	/**
	 * Returns null, which means no filtering, in folder mode, when nothing is selected (index -1),
	 * or when the index has no matching filter.
	 */
	private FileNameExtensionFilter getSelectedFilter() {
		if (mode == Mode.SELECT_FOLDER) {
			return null;
		}

		int index = fileTypeCombo.getSelectedIndex();
		if (index >= 0 && index < filters.size()) {
			return filters.get(index);
		}

		return null;
	}

	/**
	 * In folder mode, no selection means the current folder, and only a directory is approved. In
	 * SAVE mode a non-blank typed name overrides the selection; in OPEN mode the typed text is
	 * ignored. In either of those modes, a directory result navigates into it rather than
	 * approving it.
	 */
	private void approveFromFields() {
		File file = selectedFile;

		if (mode == Mode.SELECT_FOLDER) {
			if (file == null) {
				file = currentDirectory;
			}

			if (file.isDirectory()) {
				approve(file);
			}

			return;
		}

		if (mode == Mode.SAVE) {
			String typed = fileNameField.getText().trim();
			if (!typed.isEmpty()) {
				// The name is stored without an extension here; getSelectedFileWithExtension adds
				// it afterwards.
				file = new File(currentDirectory, typed);
			}
		}

		if (file == null) {
			return;
		}

		if (file.isDirectory()) {
			setCurrentDirectory(file);
			return;
		}

		approve(file);
	}

	/**
	 * The result must be set before dispose, because dispose releases the blocked setVisible call
	 * in the show helpers.
	 */
	private void approve(File file) {
		this.selectedFile = file;
		this.result = APPROVE_OPTION;
		dispose();
	}

	private void cancel() {
		this.result = CANCEL_OPTION;
		// Clearing the selection means getSelectedFile returns null after a cancel.
		this.selectedFile = null;
		dispose();
	}

	private JButton toolbarButton(String text) {
		JButton b = new JButton(text);
		b.setFont(getUIFont(Font.BOLD, 12));
		b.setFocusPainted(false);
		b.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(border),
				new EmptyBorder(8, 12, 8, 12)
		));
		b.setBackground(panel);
		b.setForeground(this.text);
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return b;
	}

	private JButton actionButton(String text, boolean primary) {
		JButton b = new JButton(text);
		b.setFont(getUIFont(Font.BOLD, 13));
		// The folder dialog's primary button is wider to fit "Select Folder".
		b.setPreferredSize(new Dimension(
				mode == Mode.SELECT_FOLDER && primary ? 130 : 112,
				40
		));
		b.setFocusPainted(false);
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		b.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(primary ? accent : border),
				new EmptyBorder(8, 16, 8, 16)
		));

		if (primary) {
			b.setBackground(accent);
			b.setForeground(Color.WHITE);
		} else {
			b.setBackground(panel);
			b.setForeground(this.text);
		}

		b.setOpaque(true);
		b.setContentAreaFilled(true);
		b.setBorderPainted(true);

		return b;
	}

	private void styleTextField(BalfTextField field) {
		field.setFont(getUIFont(Font.PLAIN, 13));
		field.setBackground(panel);
		field.setForeground(text);
		field.setCaretColor(text);
	}

	/**
	 * A new Font is built on every call; SansSerif is used if the helper throws.
	 */
	private Font getUIFont(int style, int size) {
		try {
			return new Font(HelperFunctions.getBestAvailableFont(false), style, size);
		} catch (Exception ex) {
			return new Font("SansSerif", style, size);
		}
	}

	/**
	 * A painted shadow is used on Windows before 11, and on Windows 11 under a Java major version
	 * below 17; every other platform gets none.
	 */
	private static boolean shouldUseSwingShadow() {

		// Not on Windows
		if(!HelperFunctions.isWindows()) {
			return false;
		}

		// Windows before 11
		if(!HelperFunctions.isWindows11()) {
			return true;
		}

		// Older Java version (pre 17) on windows 11
		return HelperFunctions.getJavaMajorVersion() < 17;
	}

	/**
	 * A shortcut item for the dialog
	 */
	public static class ShortcutItem {

		/**
		 * A null folder marks a section heading rather than a folder button.
		 */
		private final String label;
		private final File folder;

		public ShortcutItem(String label, File folder) {
			this.label = label;
			this.folder = folder;
		}

	}

	private static class ShadowPanel extends JPanel {
		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			int shadowSize = 18;
			int x = shadowSize;
			int y = shadowSize;
			int w = getWidth() - shadowSize * 2;
			int h = getHeight() - shadowSize * 2;

			// Eighteen nested rectangles are drawn from the outermost inwards with alpha max(0, 35
			// - 3i). Layers with i of 12 or more get 0, so eleven are visible: i=11 gives 2 and
			// i=1 gives 32. The overlapping translucent fills build up darker toward the panel
			// edge.
			for (int i = shadowSize; i > 0; i--) {
				int alpha = Math.max(0, 35 - i * 3);
				g2.setColor(new Color(60, 60, 60, alpha));
				g2.fillRect(x - i, y - i, w + i * 2, h + i * 2);
			}

			g2.dispose();
			super.paintComponent(g);
		}
	}

	private class FileTableModel extends AbstractTableModel {

		private final String[] columns = {"Name", "Kind", "Modified", "Size"};
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
		private List<File> files = new ArrayList<>();

		/**
		 * The list reference is stored as given and the table is told that every row changed.
		 */
		public void setFiles(List<File> files) {
			this.files = files;
			fireTableDataChanged();
		}

		public File getFileAt(int row) {
			// Out-of-range rows, including -1, give null, which callers check for.
			if (row >= 0 && row < files.size()) {
				return files.get(row);
			}

			return null;
		}

		@Override
		public int getRowCount() {
			return files.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Not bounds-checked; JTable only asks for rows below getRowCount.
			File file = files.get(rowIndex);

			switch (columnIndex) {
				case 0:
					return file.getName();

				case 1:
					return file.isDirectory() ? "Folder" : "File";

				case 2:
					return dateFormat.format(new Date(file.lastModified()));

				case 3:
					// Folders show a blank size.
					return file.isDirectory() ? "" : formatFileSize(file.length());

				default:
					return "";
			}
		}

		/**
		 * Uses 1024-based units without a GB tier. For example, 1536 gives "1.5 KB", 5242880 gives
		 * "5.0 MB" and 2 GiB gives "2048.0 MB". String.format follows the default locale, so the
		 * decimal separator may be a comma.
		 */
		private String formatFileSize(long bytes) {
			if (bytes < 1024) {
				return bytes + " B";
			}

			double kb = bytes / 1024.0;

			if (kb < 1024) {
				return String.format("%.1f KB", kb);
			}

			double mb = kb / 1024.0;
			return String.format("%.1f MB", mb);
		}
	}

	private class FileTableRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column
		) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					hasFocus,
					row,
					column
			);

			label.setFont(getUIFont(Font.PLAIN, 13));
			label.setBorder(new EmptyBorder(0, 10, 0, 10));
			label.setForeground(text);

			// Unselected rows alternate: dark mode darkens every odd row of panel, while light
			// mode uses white and a near-white tint.
			if (isSelected) {
				label.setBackground(selected);
			} else {
				if (BalfLafManager.getInstance().isDarkModeEnabled()) {
					label.setBackground(row % 2 == 0 ? panel : panel.darker());
				} else {
					label.setBackground(row % 2 == 0 ? Color.WHITE : new Color(250, 251, 252));
				}
			}

			if (column == 0) {
				File file = tableModel.getFileAt(row);
				Icon icon = file != null && file.isDirectory()
						? UIManager.getIcon("FileView.directoryIcon")
						: UIManager.getIcon("FileView.fileIcon");

				label.setIcon(icon);
				label.setIconTextGap(8);
			} else {
				// DefaultTableCellRenderer reuses one label for all cells, so the icon set for the
				// Name column must be cleared for the other columns.
				label.setIcon(null);
			}

			return label;
		}
	}

	private class HeaderRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column
		) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					hasFocus,
					row,
					column
			);

			label.setFont(getUIFont(Font.BOLD, 12));
			label.setForeground(text);
			label.setBackground(panel);
			// The bottom and right matte lines draw separators between header cells and under the
			// header.
			label.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 1, 1, border),
					new EmptyBorder(0, 10, 0, 10)
			));
			label.setHorizontalAlignment(SwingConstants.LEFT);

			return label;
		}
	}
}
