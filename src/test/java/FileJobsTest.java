/*
 * Tests the editor's file jobs through its Swing windows: the start task's menus and toolbar, the
 * New dialog's checks and the grid it makes, exporting a circuit to a PDF, and opening the readme
 * under Help. Each test acts through a menu item, then finds the task that became visible and
 * checks its contents. The PDF produced by the export is read back with the com.lowagie reader to
 * check its page size and the pixels of its one image.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

class FileJobsTest extends EditorTest {

	@Test
	void startShowsTheMenusTheToolbarAndTheTaskList() throws Exception {
		Gui start = Main.guiList.get(0);
		List<String> menus = new ArrayList<>();
		int tools = 0;
		// getComponents returns only the direct children of the start task, so the menu bar and
		// the toolbar must sit directly in it for their contents to be counted.
		for (Component c : start.getComponents()) {
			if (c instanceof JMenuBar)
				for (int i = 0; i < ((JMenuBar) c).getMenuCount(); i++)
					menus.add(((JMenuBar) c).getMenu(i).getText());
			if (c instanceof JToolBar)
				for (Component tool : ((JToolBar) c).getComponents())
					tools += tool instanceof JButton ? 1 : 0;
		}
		assertEquals(List.of("File", "View", "Edit", "Tools", "Analyze", "Simulate", "Help"), menus);
		// Only JButton children of the toolbar count, so separators and other components in it do
		// not add to the 20.
		assertEquals(20, tools);
		assertTrue(frame.isShowing());
		assertTrue(shown().isAncestorOf(Gui.taskComboBox));
	}

	@Test
	void newMakesAnUntitledTaskOfThatSizeAndRefusesBadSizes() throws Exception {
		Gui before = shown();
		int tasks = Main.guiList.size();
		int untitled = Singleton.getInstance().getNrUntitled();
		clickLater(before.newItem);
		NewFileDialog dialog = dialog(NewFileDialog.class);
		// A non-numeric size and a zero size each get the same message, and the dialog stays open
		// with no task added.
		submit(dialog, "four", "3");
		assertEquals("The input data is not correct", message(dialog));
		submit(dialog, "4", "0");
		assertEquals("The input data is not correct", message(dialog));
		assertTrue(dialog.isShowing());
		assertEquals(tasks, Main.guiList.size());

		// The first value is the column count and the second the row count: "4" and "3" give three
		// rows of four cells, each -1.
		submit(dialog, "4", "3");
		GuiCircuit circuit = (GuiCircuit) shownOtherThan(before);
		// The name uses the counter value read before New was clicked.
		assertEquals("Untitled" + untitled, Gui.taskComboBox.getSelectedItem());
		assertEquals("""
				[-1, -1, -1, -1]
				[-1, -1, -1, -1]
				[-1, -1, -1, -1]
				""", grid(circuit));
	}

	@Test
	void exportWritesAPdfOfTheVisibleCircuit(@TempDir Path folder) throws Exception {
		GuiCircuit circuit = newCircuit(2, 1);
		draw(circuit, "Vdd .");
		clickLater(circuit.exportItem);
		choose(folder.resolve("circuit").toFile());
		File pdf = folder.resolve("circuit.pdf").toFile();
		waitFor(() -> pdf.length() > 0);

		int dim = onEdt(() -> field(circuit, "dim"));
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// The drawing is 2 tiles wide and 1 high, so the page is 2*dim by dim.
		assertEquals(2 * dim, reader.getPageSize(1).getWidth(), 0.5);
		assertEquals(dim, reader.getPageSize(1).getHeight(), 0.5);
		PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// The page's first XObject is taken as the image of the circuit.
		PRStream image = (PRStream) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next()));
		byte[] rgb = PdfReader.getStreamBytes(image);
		// The image holds 3 bytes per pixel; if dim were 10, 2*10*10*3 gives 600 bytes.
		assertEquals(2 * dim * dim * 3, rgb.length);
		// the Vdd tile's black letters are in the left half; the empty tile on the right has none
		boolean blackLeft = false, blackRight = false;
		for (int p = 0; p < rgb.length; p += 3)
			if (rgb[p] == 0 && rgb[p + 1] == 0 && rgb[p + 2] == 0) {
				// p / 3 is the pixel index, and taking it modulo the row width 2*dim gives its
				// column. With dim 10, byte 75 is pixel 25, which is column 5 (left half), and
				// byte 105 is pixel 35, which is column 15 (right half).
				blackLeft |= p / 3 % (2 * dim) < dim;
				blackRight |= p / 3 % (2 * dim) >= dim;
			}
		assertTrue(blackLeft);
		assertTrue(!blackRight);
		reader.close();
	}

	@Test
	void helpReadmeShowsTheReadmeText() throws Exception {
		Gui before = shown();
		click((JMenuItem) field(before, "helpItem"));
		GuiHelp help = (GuiHelp) shownOtherThan(before);
		assertEquals("help", Gui.taskComboBox.getSelectedItem());
		// The text area must match the readme file in the working directory exactly.
		assertEquals(Files.readString(Path.of("readme")), help.textArea.getText());
	}
}
