import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the editor once for all the tests, as its README command does, and drives its windows as a user would.
 */
abstract class EditorTest {
	/**
	 * One editor serves all the test classes, and frame is its window.
	 */
	static JFrame frame;

	@BeforeAll
	static void startProgram() throws Exception {
		// @BeforeAll runs for each test class; this check keeps a single editor.
		if (frame != null)
			return;
		// Main.main never returns, so it runs on a daemon thread that lets the JVM exit after the
		// tests.
		Thread main = new Thread(() -> {
			try {
				Main.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.setDaemon(true);
		main.start();
		frame = waitFor(() -> (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElse(null));
	}

	/** Closes the tasks that a test opened, so that no two tasks of one name are in the task list. */
	@AfterEach
	void closeTasks() throws Exception {
		// The loop goes backwards, so closing a task does not shift the items still to visit.
		// Tasks whose Close is disabled stay open.
		for (int i = onEdt(() -> Gui.taskComboBox.getItemCount()) - 1; i >= 0; i--) {
			int k = i;
			run(() -> Gui.taskComboBox.setSelectedIndex(k));
			Gui task = shown();
			if (task.closeTaskItem.isEnabled())
				click(task.closeTaskItem);
		}
	}

	/** Polls what on the event thread until it gives something other than null or false. */
	static <T> T waitFor(Callable<T> what) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			T value = onEdt(what);
			// Treating FALSE as "not yet" lets a condition be polled as well as a value.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	static <T> T onEdt(Callable<T> what) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(what.call());
			} catch (Exception e) {
				// Runnable cannot throw a checked exception, and invokeAndWait passes this one on
				// wrapped in an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	static void run(Runnable what) throws Exception {
		SwingUtilities.invokeAndWait(what);
	}

	/** Clicks a button or menu item whose action opens a modal dialog. */
	static void clickLater(AbstractButton button) {
		// invokeAndWait would block until the modal dialog closes. So the click is queued instead,
		// and the test goes on to fill the dialog.
		SwingUtilities.invokeLater(button::doClick);
	}

	static void click(AbstractButton button) throws Exception {
		run(button::doClick);
	}

	/** The task shown in the window, once the main loop has shown the chosen one. */
	static Gui shown() throws Exception {
		return shownOtherThan(null);
	}

	static Gui shownOtherThan(Gui before) throws Exception {
		// Waits until the main loop has installed guiList[crt] and that task differs from before.
		return waitFor(() -> !Main.taskChanged && frame.getContentPane() == Main.guiList.get(Main.crt) && frame.getContentPane() != before
				? (Gui) frame.getContentPane() : null);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		// Walks up the superclasses, since a field may be declared in Gui.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}

	static <T extends Window> T dialog(Class<T> type) throws Exception {
		return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
				.map(type::cast).findFirst().orElse(null));
	}

	/** Types the texts into the dialog's text fields, in order, and presses its button. */
	static void submit(JDialog dialog, String... texts) throws Exception {
		run(() -> {
			List<JTextField> fields = new ArrayList<>();
			JButton button = null;
			for (Component c : dialog.getContentPane().getComponents()) {
				if (c instanceof JTextField)
					fields.add((JTextField) c);
				if (c instanceof JButton)
					button = (JButton) c;
			}
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
			button.doClick();
		});
	}

	static String message(JDialog dialog) throws Exception {
		return onEdt(() -> ((JLabel) field(dialog, "message")).getText());
	}

	/** Picks the file in the file chooser that the program opened. */
	static void choose(File file) throws Exception {
		// The chooser is the first component of a showing dialog's content pane.
		JFileChooser chooser = waitFor(() -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
				.map(w -> (JFileChooser) ((JDialog) w).getContentPane().getComponent(0)).findFirst().orElse(null));
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** File > New with that size; the new task is shown. */
	static GuiCircuit newCircuit(int width, int height) throws Exception {
		Gui before = shown();
		clickLater(before.newItem);
		// Width then height, in the order of the dialog's fields.
		submit(dialog(NewFileDialog.class), "" + width, "" + height);
		return (GuiCircuit) shownOtherThan(before);
	}

	static void mouse(GuiCircuit gui, int line, int column, int id, int button, int x, int y) throws Exception {
		// The label is found by subtracting the view's start, so the cell must be on screen.
		JLabel label = onEdt(() -> ((JLabel[][]) field(gui, "circuitLabels"))[line - (int) field(gui, "startLine")][column
				- (int) field(gui, "startColumn")]);
		// The event is queued, since a click may open a modal dialog.
		SwingUtilities.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), 0, x, y, 1,
				false, button)));
	}

	static void clickCell(GuiCircuit gui, int line, int column, int button) throws Exception {
		mouse(gui, line, column, MouseEvent.MOUSE_CLICKED, button, 1, 1);
		// The empty run returns once the queued event has been handled.
		run(() -> {});
	}

	/** Clicks an item of the cell's right-click menu. */
	static void rightClickMenu(GuiCircuit gui, int line, int column, String item) throws Exception {
		clickCell(gui, line, column, MouseEvent.BUTTON3);
		RightClickMenu menu = field(gui, "rightClickMenu");
		AbstractButton button = (AbstractButton) Arrays.stream(menu.getComponents())
				.filter(c -> c instanceof AbstractButton && ((AbstractButton) c).getText().equals(item)).findFirst().get();
		// The menu is hidden before the item's action runs.
		run(() -> menu.setVisible(false));
		clickLater(button);
	}

	/** Drags a selection over the cells from (line, column) to (toLine, toColumn) in click mode. */
	static void select(GuiCircuit gui, int line, int column, int toLine, int toColumn) throws Exception {
		int dim = onEdt(() -> field(gui, "dim"));
		// Offsets are measured from the pressed label's corner: columns 0 to 1 at dim 10 give x =
		// 20.
		int x = (toColumn - column + 1) * dim, y = (toLine - line + 1) * dim;
		mouse(gui, line, column, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 0, 0);
		mouse(gui, line, column, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, x, y);
		mouse(gui, line, column, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x, y);
		run(() -> {});
	}

	/**
	 * Draws the rows with the toolbar and the mouse: "." leaves a cell, P, N, Vdd, Vcc or a tile number places that
	 * tile, in:NAME and out:NAME place an input or output, with a new name or with the existing one from the list.
	 */
	static void draw(GuiCircuit gui, String... rows) throws Exception {
		List<String> names = Arrays.asList("P", "N", "Vcc", "Vdd");
		// These run parallel to names: P is 1, N is 2, Vcc is 15, Vdd is 16.
		int[] tiles = { 1, 2, 15, 16 };
		for (int i = 0; i < rows.length; i++) {
			String[] cells = rows[i].trim().split("\\s+");
			for (int j = 0; j < cells.length; j++) {
				String cell = cells[j];
				if (cell.equals("."))
					continue;
				boolean input = cell.startsWith("in:"), output = cell.startsWith("out:");
				// "in:" places tile 17, "out:" places tile 18, and anything else is parsed as a
				// tile number.
				int tile = input ? 17 : output ? 18 : names.contains(cell) ? tiles[names.indexOf(cell)] : Integer.parseInt(cell);
				click(gui.tools.get(tile));
				clickCell(gui, i, j, MouseEvent.BUTTON1);
				if (input || output)
					name(gui, input, cell.substring(cell.indexOf(':') + 1));
			}
		}
	}

	static void name(GuiCircuit gui, boolean input, String name) throws Exception {
		IODialog dialog = dialog(IODialog.class);
		// An existing name is picked in the combo box and the text left blank, which IODialog
		// takes as the chosen name.
		int k = onEdt(() -> ((List<?>) field(gui, input ? "inputNames" : "outputNames")).indexOf(name));
		if (k < 0)
			submit(dialog, name);
		else {
			run(() -> {
				try {
					((JComboBox<?>) field(dialog, "namesComboBox")).setSelectedIndex(k);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			submit(dialog, "");
		}
		// The next cell is drawn only after the dialog has closed.
		waitFor(() -> !dialog.isShowing());
		run(() -> {});
	}

	/** The circuit's tiles, a row a line. */
	static String grid(GuiCircuit gui) throws Exception {
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			// The grid is indexed [line][column].
			for (Integer[] row : (Integer[][]) field(gui, "circuit"))
				text.append(Arrays.toString(row)).append('\n');
			return text.toString();
		});
	}
}
