import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The start of the editor: the window, the list of tasks and the loop that shows the chosen task.
 */
public class Main {
	// the screen size and the size used for laying out the tasks
	public static int fullSizeWidth;
	public static int fullSizeHeight;
	public static int width;
	public static int height;

	// the tasks: index 0 is the start Gui, the tasks of the combo box follow from 1
	public static List<Gui> guiList = new ArrayList<Gui>();
	// index of the shown task
	public static volatile int crt;
	// set when the shown task must change
	public static volatile boolean taskChanged;

	// the copied tiles and the names of their inputs and outputs (name, tile id pairs)
	public static int[][] pasteComponent;
	public static List<Object> pasteInputs = new ArrayList<Object>();
	public static List<Object> pasteOutputs = new ArrayList<Object>();

	public static void main(String[] args) throws Exception {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		fullSizeWidth = screen.width;
		fullSizeHeight = screen.height;
		width = fullSizeWidth;
		height = fullSizeHeight;

		JFrame frame = new JFrame("TNN circuit editor");
		// The window and the start Gui are built on the event thread, while the loop below runs on
		// the main thread.
		SwingUtilities.invokeAndWait(() -> {
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(fullSizeWidth, fullSizeHeight);
			guiList.add(new Gui());
			// crt is still 0 here, which is the start Gui.
			frame.setContentPane(guiList.get(crt));
			frame.setVisible(true);
		});

		while (true) {
			if (taskChanged) {
				// The flag is cleared before the switch, so a change made in the meantime is taken
				// on the next pass.
				taskChanged = false;
				SwingUtilities.invokeAndWait(() -> {
					frame.setContentPane(guiList.get(crt));
					frame.revalidate();
					frame.repaint();
				});
			}
			((Gui) frame.getContentPane()).update();
			Thread.sleep(20);
		}
	}
}
