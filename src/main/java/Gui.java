import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * This class implements the user interface.
 * 
 */
public class Gui extends JPanel implements Definitions, ActionListener {
	/**
	 * Every task is a Gui held in Main.guiList, and Main.crt indexes the visible one. Index 0 of
	 * guiList has no combo box entry, so combo item i is guiList entry i + 1.
	 */
	private static final long serialVersionUID = 1L;

	private JToolBar toolbar;
	protected List<JButton> tools;
	protected List<BufferedImage> tiles;

	// the menu bar for the graphical interface
	private JMenu menu;
	private JMenuBar menuBar;

	protected JMenuItem newItem;
	protected JMenuItem openItem;
	protected JMenuItem saveAsItem;
	protected JMenuItem saveItem;
	protected JMenuItem exportItem;
	protected JMenuItem quitItem;
	protected JMenuItem closeTaskItem;

	protected JMenuItem zoomInItem;
	protected JMenuItem zoomOutItem;
	protected JMenuItem moveRight;
	protected JMenuItem moveLeft;
	protected JMenuItem moveUp;
	protected JMenuItem moveDown;
	protected JMenuItem theme1;
	protected JMenuItem theme2;

	protected JMenuItem undoItem;
	protected JMenuItem redoItem;
	protected JMenuItem selectModeItem;
	protected JMenuItem insertCompItem;

	protected JMenu toolsMenu;
	protected List<JMenuItem> toolsMenuItems;

	JMenuItem runItem;

	protected List<JMenuItem> methodItems;
	protected List<Integer> nrParamPerMethod;
	protected List<String> execNamePerMethod;

	private JMenuItem helpItem;

	/**
	 * Static, so all panels share one combo box. It is moved to the visible panel on each switch,
	 * which keeps the item-to-task mapping in one place.
	 */
	protected static JComboBox<String> taskComboBox;

	/**
	 * Set when a repaint is wanted. update() consumes it, so one request gives one repaint.
	 */
	protected boolean paint;
	
	public Gui() {
		initUI();
	}

	/**
	 * The method that initializes the graphical interface.
	 */
	protected void initUI() {
		// With no layout manager, every child needs its own setBounds or it stays invisible.
		setLayout(null);
		setBackground(BACKGROUND_COLOR);

		this.toolbar = new JToolBar();
		// Starts at y = 30, just below the menu bar, which is 30 pixels high.
		this.toolbar.setBounds(0, 30, 50, Main.fullSizeHeight - 50);
		this.toolbar.setRollover(true);
		this.toolbar.setOrientation(SwingConstants.VERTICAL);
		// create toolbar
		createToolbar();
		
		// create menu
		createMenu();
		
		// While a new task is being built, Main.crt still points at the previously visible task.
		// That panel is the one holding the shared combo box.
		if (Gui.taskComboBox == null) {
			createTaskComboBox();
		} else {
			Main.guiList.get(Main.crt).remove(taskComboBox);
			add(Gui.taskComboBox);
		}
	}

	/**
	 * The method is used for initializing the combo box used for selecting the visible task.
	 */
	protected void createTaskComboBox() {
		Gui.taskComboBox = new JComboBox<>();
		taskComboBox.setBounds(Main.fullSizeWidth - 350, 50, 300, 20);
		taskComboBox.addActionListener(this);
		add(Gui.taskComboBox);
	}

	/**
	 * The method initializes the menu of the graphical interface.
	 */
	private void createMenu() {
		Singleton singleton = Singleton.getInstance();
		// create menu bar
		menuBar = new JMenuBar();

		// create the File menu
		menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_A);

		// add and create menu items
		newItem = singleton.createMenuItem("New", menu, this);
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.CTRL_MASK));

		openItem = singleton.createMenuItem("Open", menu, this);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_MASK));

		saveAsItem = singleton.createMenuItem("Save as", menu, this);
		// These items start disabled; the task panels that can use them enable them.
		saveAsItem.setEnabled(false);

		saveItem = singleton.createMenuItem("Save", menu, this);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_MASK));
		saveItem.setEnabled(false);

		menu.addSeparator(); // adds a line after the items

		exportItem = singleton.createMenuItem("Export", menu, this);
		exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.CTRL_MASK));
		exportItem.setEnabled(false);

		menu.addSeparator();

		closeTaskItem = singleton.createMenuItem("Close current task", menu, this);
		closeTaskItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
		closeTaskItem.setEnabled(false);
		
		quitItem = singleton.createMenuItem("Quit", menu, this);

		// add menu object to the menu bar
		menuBar.add(menu);

		// create the View menu
		menu = new JMenu("View");
		menu.setMnemonic(KeyEvent.VK_B);

		// add and create menu items
		zoomInItem = singleton.createMenuItem("Zoom in", menu, this);
		// These are typed-character strokes with no modifier, so the plain key alone triggers the
		// item.
		zoomInItem.setAccelerator(KeyStroke.getKeyStroke('='));
		zoomInItem.setEnabled(false);

		zoomOutItem = singleton.createMenuItem("Zoom out", menu, this);
		zoomOutItem.setAccelerator(KeyStroke.getKeyStroke('-'));
		zoomOutItem.setEnabled(false);

		menu.addSeparator();

		moveLeft = singleton.createMenuItem("Move left", menu, this);
		moveLeft.setAccelerator(KeyStroke.getKeyStroke('a'));
		moveLeft.setEnabled(false);

		moveRight = singleton.createMenuItem("Move right", menu, this);
		moveRight.setAccelerator(KeyStroke.getKeyStroke('d'));
		moveRight.setEnabled(false);

		moveUp = singleton.createMenuItem("Move up", menu, this);
		moveUp.setAccelerator(KeyStroke.getKeyStroke('w'));
		moveUp.setEnabled(false);

		moveDown = singleton.createMenuItem("Move down", menu, this);
		moveDown.setAccelerator(KeyStroke.getKeyStroke('s'));
		moveDown.setEnabled(false);

		menu.addSeparator();

		// create the theme menu of the View menu
		JMenu themeMenu = new JMenu("Choose theme");

		theme1 = singleton.createMenuItem("Gray/White theme", themeMenu, this);
		theme1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,
				InputEvent.CTRL_MASK));
		theme1.setEnabled(false);

		theme2 = singleton.createMenuItem("DNA theme", themeMenu, this);
		theme2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,
				InputEvent.CTRL_MASK));
		theme2.setEnabled(false);

		menu.add(themeMenu);

		// add menu object to the menu bar
		menuBar.add(menu);

		// create the Edit menu
		menu = new JMenu("Edit");
		menu.setMnemonic(KeyEvent.VK_C);

		// add and create menu items
		undoItem = singleton.createMenuItem("Undo", menu, this);
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				InputEvent.CTRL_MASK));
		undoItem.setEnabled(false);

		redoItem = singleton.createMenuItem("Redo", menu, this);
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				InputEvent.CTRL_MASK));
		redoItem.setEnabled(false);

		selectModeItem = singleton.createMenuItem("Click mode", menu, this);
		selectModeItem.setAccelerator(KeyStroke.getKeyStroke('c'));
		selectModeItem.setEnabled(false);

		insertCompItem = singleton.createMenuItem("Insert component", menu, this);
		insertCompItem.setAccelerator(KeyStroke.getKeyStroke('i'));
		insertCompItem.setEnabled(false);

		// add menu object to the menu bar
		menuBar.add(menu);
		
		toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic(KeyEvent.VK_D);

		// This reads toolsMenuItems, which is filled by createToolbar. initUI runs createToolbar
		// before createMenu for that reason.
		createToolsMenu();
		
		// add the tools menu to the menu bar
		menuBar.add(toolsMenu);
		
		// create the Analyze menu
		menu = new JMenu("Analyze");
		menu.setMnemonic(KeyEvent.VK_E);

		// The three lists are parallel: the same index gives one method's menu item, executable
		// name and parameter count. createMethod keeps them in step.
		methodItems = new ArrayList<JMenuItem>();
		execNamePerMethod = new ArrayList<String>();
		nrParamPerMethod = new ArrayList<Integer>();

		createMethod("Fault Tolerance", "runtest", 3);
		
		menuBar.add(menu);
				
		// create the Simulate menu
		menu = new JMenu("Simulate");
		menu.setMnemonic(KeyEvent.VK_F);
		
		runItem = singleton.createMenuItem("Run", menu, this);
		runItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
		runItem.setEnabled(false);
		
		menuBar.add(menu);
		
		// create the Help menu
		menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_G);

		helpItem = singleton.createMenuItem("Readme", menu, this);

		menuBar.add(menu);

		// set position and size for the menu bar
		menuBar.setBounds(0, 0, Main.fullSizeWidth, 30);
		
		// add the menu bar to the Swing object
		add(menuBar);
	}
	
	/**
	 * The item goes into whatever the menu field holds at call time. Once createMenu has finished,
	 * that is the Help menu, not Analyze.
	 */
	public void createMethod(String menuName, String execName, int nrParameters) {
		JMenuItem methodItem = Singleton.getInstance().createMenuItem(menuName, menu, this);
		methodItem.setEnabled(false);
		methodItems.add(methodItem);
		
		execNamePerMethod.add(execName);
		nrParamPerMethod.add(nrParameters);
	}

	/**
	 * This clears first so it can run again after createToolbar rebuilds the items without
	 * duplicating submenus.
	 */
	public void createToolsMenu() {
		if (toolsMenu != null) {
			toolsMenu.removeAll();
		}
		
		addToolsToMenu("Blank tile", this.toolsMenu, 0, 1);
		addToolsToMenu("Wired tiles", this.toolsMenu, 3, 15);
		addToolsToMenu("Transistor tiles", this.toolsMenu, 1, 3);
		addToolsToMenu("Voltage tiles", this.toolsMenu, 15, 17);
		addToolsToMenu("IO tiles", this.toolsMenu, 17, 19);
	}
	
	/**
	 * stop is exclusive, so a range of (1, 3) adds items 1 and 2.
	 */
	private void addToolsToMenu(String string, JMenu menu, int start, int stop) {
		JMenu auxMenu = new JMenu(string);
		for (int i = start; i < stop; i++) {
			auxMenu.add(toolsMenuItems.get(i));
		}
		
		menu.add(auxMenu);
	}

	/**
	 * The method initializes the tool bar for the graphical interface.
	 */
	public void createToolbar() {
		Singleton singleton = Singleton.getInstance();
		
		tiles = singleton.createTiles();
		
		if (toolbar != null)
			toolbar.removeAll();

		// create emtpy array and create buttons
		tools = new ArrayList<JButton>();
		toolsMenuItems = new ArrayList<JMenuItem>();
		// tiles must hold at least 20 images. Button i and menu item i share the same 25x25 icon,
		// so both stand for tile i.
		for (int i = 0; i < 20; i++) {
			Image im = tiles.get(i).getScaledInstance(25, 25, Image.SCALE_DEFAULT);
			JButton button = new JButton(new ImageIcon(im));
			button.addActionListener(this);
			
			toolbar.add(button);
			toolbar.addSeparator();
			
			tools.add(button);
			
			JMenuItem menuItem = new JMenuItem(new ImageIcon(im));
			menuItem.addActionListener(this);
			
			toolsMenuItems.add(menuItem);
		}
		
		add(toolbar);
	}

	/**
	 * This is the method whenever an command from the graphical interface is triggered.
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JComponent source = (JComponent) e.getSource();
		if (source.equals(newItem)) {
			System.out.println("New circuit creating");
			
			NewFileDialog newFileDialog = new NewFileDialog();
			newFileDialog.setVisible(true);
			
			if (newFileDialog.hasData()) {
				List<Integer> dimensions = newFileDialog.getData();
				// Element 1 is passed as the width and element 0 as the height.
				createTask(dimensions.get(1), dimensions.get(0));
			}	
		} else if (source.equals(openItem)) {
			System.out.println("Open");
			String fileName = openPopupWindow();
			if (fileName != null) {
				try {
					// The reader is never read. Opening it makes a missing file end in
					// FileNotFoundException before any task is created.
					BufferedReader in = new BufferedReader(new FileReader(fileName));
					createTask(fileName);
					in.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} else if (source.equals(Gui.taskComboBox)) {
			// The combo box is detached from the old panel, Main.crt is recomputed with the +1
			// offset, and then the box is attached to the newly visible panel.
			Main.guiList.get(Main.crt).remove(Gui.taskComboBox);

			Main.crt = Gui.taskComboBox.getSelectedIndex() + 1;
			Main.guiList.get(Main.crt).signal();
			Main.taskChanged = true;
			Main.guiList.get(Main.crt).add(Gui.taskComboBox);
		} else if (source.equals(quitItem)) {
			System.exit(0);
		} else if (source.equals(closeTaskItem)) {
			System.out.println("Close current task action " + Main.crt);
			Gui closed = Main.guiList.get(Main.crt);
			Main.crt--;
			Gui.taskComboBox.removeItemAt(Gui.taskComboBox.getSelectedIndex());
			Main.guiList.remove(closed);
			// Main.crt is recomputed only after the closed panel leaves guiList, because removing
			// it shifts the later indices. If the combo box is empty, the selected index is -1, so
			// crt becomes 0.
			Main.crt = Gui.taskComboBox.getSelectedIndex() + 1;
			
			paint = true;
			Main.taskChanged = true;		
		} else if (source.equals(helpItem)) {
			createHelp();
		}
	}

	/**
	 * This is the method used for opening a pop-up window for selecting a file
	 * @return the name of the file selected
	 */
	protected String openPopupWindow() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));

		chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories are accepted so the user can navigate. The extension match ignores
				// case.
				if (f.getName().toLowerCase().endsWith(".tnn")
						|| f.isDirectory())
					return true;
				return false;
			}

			@Override
			public String getDescription() {
				return "TNN Files";
			}
		});

		int result = chooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
			return chooser.getSelectedFile().getPath();
		return null;
	}
	
	/**
	 * This method is used for creating a new task
	 * @param width
	 * @param height
	 */
	private void createTask(int width, int height) {
		System.out.println("Create task action");
		Main.guiList.add(new GuiCircuit(width, height));
		updateMain("Untitled" + Singleton.getInstance().getNrUntitled());
		// The counter is bumped after naming, so the next new task gets the following number.
		Singleton.getInstance().setNrUntitled(Singleton.getInstance().getNrUntitled() + 1);
	}
	
	/**
	 * This is the method used for opening an existing task
	 * @param fileName
	 */
	private void createTask(String fileName) {
		System.out.println("Create task action");
		Main.guiList.add(new GuiCircuit(fileName));
		updateMain(Singleton.getInstance().tranformName(fileName));
	}
	
	/**
	 * This is the method used for creating the help menu
	 */
	private void createHelp() {
		System.out.println("Create help");
		// create the help task
		Main.guiList.add(new GuiHelp());
		// update the environment - the combo box
		updateMain("help");
	}
	
	/**
	 * The method is used for updating the elements such as the combo box when a new task is created
	 * @param taskName
	 */
	private void updateMain(String taskName) {
		// The new task was just appended, so it is the last entry in guiList.
		Main.crt = Main.guiList.size() - 1;
		Main.taskChanged = true;
		Gui.taskComboBox.addItem(uniqueTaskName(taskName));
		// Selecting the item fires the combo box listener, which moves the box onto the new panel.
		// That relies on the combo count being guiList.size() - 1.
		Gui.taskComboBox.setSelectedIndex(Gui.taskComboBox.getItemCount() - 1);
		System.out.println("Main updated");
	}

	/**
	 * The method gives the task name, numbered when the task list already holds that name, since the list finds its tasks by name.
	 * @param taskName
	 * @return a name that no task in the list has
	 */
	protected static String uniqueTaskName(String taskName) {
		// If "help" is taken, this tries "help (2)", then "help (3)", and so on until a name is
		// free.
		String name = taskName;
		for (int i = 2; ((DefaultComboBoxModel<?>) taskComboBox.getModel()).getIndexOf(name) != -1; i++)
			name = taskName + " (" + i + ")";
		return name;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
	
	/**
	 * Repaints only when a repaint was requested, then clears the request.
	 */
	public void update() {
		if (paint) {
			repaint();
			paint = false;
		}
	}
	
	protected void signal() {
		this.paint = true;
	}
}
