/*
 * Drives the running editor through EditorTest's helpers and checks the circuit grid after each
 * action. It also checks the input and output name lists, the paste buffer and the view fields. In
 * the grids, -1 is an empty cell, 1 and 2 are P and N, 17 and 18 are the first input and output,
 * and 19 is the second input.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditingTest extends EditorTest {

	@Test
	void tilesArePlacedFromTheToolbarAndTheToolsMenu() throws Exception {
		GuiCircuit circuit = newCircuit(3, 1);
		click(circuit.tools.get(1));
		clickCell(circuit, 0, 0, MouseEvent.BUTTON1);
		click(circuit.toolsMenuItems.get(14));
		clickCell(circuit, 0, 2, MouseEvent.BUTTON1);
		// Each tool's index in tools and toolsMenuItems is the tile id stored in the grid.
		assertEquals("[1, -1, 14]\n", grid(circuit));
	}

	@Test
	void inputsAndOutputsTakeANewNameOrAnExistingOne() throws Exception {
		GuiCircuit circuit = newCircuit(3, 2);
		// no name to take, a name that is too long, two names: the dialog stays open
		click(circuit.tools.get(17));
		clickCell(circuit, 0, 0, MouseEvent.BUTTON1);
		IODialog dialog = dialog(IODialog.class);
		for (String wrong : new String[] { "", "abcd", "a b" }) {
			submit(dialog, wrong);
			assertEquals("The input data is not correct", message(dialog));
		}
		submit(dialog, "a");

		// Column 0 already holds input a from the dialog above. b is new and a is picked from the
		// list again, so a stays first and b, the second name, shows as 19.
		draw(circuit, ". in:b in:a", "out:y out:y .");
		assertEquals("[17, 19, 17]\n[18, 18, -1]\n", grid(circuit));
		assertEquals(List.of("a", "b"), field(circuit, "inputNames"));
		assertEquals(List.of("y"), field(circuit, "outputNames"));
	}

	@Test
	void saveAsSaveAndOpenKeepTheCircuit(@TempDir Path folder) throws Exception {
		GuiCircuit circuit = newCircuit(3, 2);
		draw(circuit, "in:a P .", ". out:y 3");
		clickLater(circuit.saveAsItem);
		choose(folder.resolve("gate").toFile());
		Path file = folder.resolve("gate.tnn");
		waitFor(() -> Files.exists(file));
		assertEquals("gate.tnn", Gui.taskComboBox.getSelectedItem());

		draw(circuit, ". . N");
		click(circuit.saveItem);
		// The header reads 2 rows, 3 columns, one input, one output. Then comes one line per row,
		// with each number followed by a space, then the input names, then the output names. The N
		// drawn after Save As is included, so Save writes to the same file.
		assertEquals("2 3 1 1\n17 1 2 \n-1 18 3 \na\ny\n", Files.readString(file));

		String drawn = grid(circuit);
		click(circuit.closeTaskItem);
		Gui before = shown();
		clickLater(before.openItem);
		choose(file.toFile());
		GuiCircuit opened = (GuiCircuit) shownOtherThan(before);
		assertEquals(drawn, grid(opened));
		assertEquals(List.of("a"), field(opened, "inputNames"));
		assertEquals(List.of("y"), field(opened, "outputNames"));

		// opened again, it is a task of its own in the task list
		clickLater(opened.openItem);
		choose(file.toFile());
		shownOtherThan(opened);
		assertEquals("gate.tnn (2)", Gui.taskComboBox.getSelectedItem());
	}

	@Test
	void viewZoomsAndMovesOverALargeGrid() throws Exception {
		GuiCircuit circuit = newCircuit(200, 100);
		assertEquals(10, (int) field(circuit, "dim"));
		int columns = ((JLabel[][]) field(circuit, "circuitLabels"))[0].length;
		assertTrue(columns < 200);

		click(circuit.zoomInItem);
		// Zoom in raises the cell size from 10 to 13, which shows fewer columns, and zoom out
		// brings it back to 10.
		assertEquals(13, (int) field(circuit, "dim"));
		assertTrue(((JLabel[][]) field(circuit, "circuitLabels"))[0].length < columns);
		click(circuit.zoomOutItem);
		assertEquals(10, (int) field(circuit, "dim"));

		click(circuit.moveLeft);
		click(circuit.moveUp);
		assertEquals(0, (int) field(circuit, "startColumn"));
		assertEquals(0, (int) field(circuit, "startLine"));
		click(circuit.moveRight);
		click(circuit.moveRight);
		click(circuit.moveDown);
		assertEquals(2, (int) field(circuit, "startColumn"));
		assertEquals(1, (int) field(circuit, "startLine"));
		// the cells shown are moved too
		click(circuit.tools.get(2));
		// clickCell subtracts the view's start, so cell (1, 2) is label [0][0] here, yet the tile
		// still lands at circuit[1][2].
		clickCell(circuit, 1, 2, MouseEvent.BUTTON1);
		assertEquals(2, (int) ((Integer[][]) field(circuit, "circuit"))[1][2]);
		click(circuit.moveLeft);
		assertEquals(1, (int) field(circuit, "startColumn"));

		// Zoom out at the right and bottom edges keeps the view inside the circuit
		click(circuit.zoomInItem);
		run(() -> {
			for (int i = 0; i < 200; i++) {
				circuit.moveRight.doClick(0);
				circuit.moveDown.doClick(0);
			}
		});
		click(circuit.zoomOutItem);
		JLabel[][] labels = field(circuit, "circuitLabels");
		// After zoom out the last visible column and row are the circuit's last ones: startColumn
		// is 200 minus the visible columns, and startLine is 100 minus the visible rows.
		assertEquals(200 - labels[0].length, (int) field(circuit, "startColumn"));
		assertEquals(100 - labels.length, (int) field(circuit, "startLine"));
	}

	@Test
	void chooseThemeRedrawsTheTiles() throws Exception {
		GuiCircuit circuit = newCircuit(1, 1);
		click(circuit.theme1);
		// Masking with 0xFFFFFF drops the alpha byte, so only the RGB value of tile 0 at (100,
		// 100) is compared.
		assertEquals(0xF2F2F2, circuit.tiles.get(0).getRGB(100, 100) & 0xFFFFFF);
		click(circuit.theme2);
		assertEquals(0xCDE8D0, circuit.tiles.get(0).getRGB(100, 100) & 0xFFFFFF);
	}

	@Test
	void undoAndRedo() throws Exception {
		GuiCircuit circuit = newCircuit(2, 1);
		draw(circuit, "P N");
		// a one-tile Paste and a Cut are undone too
		rightClickMenu(circuit, 0, 0, "Copy");
		rightClickMenu(circuit, 0, 1, "Paste");
		click(circuit.selectModeItem);
		select(circuit, 0, 0, 0, 0);
		rightClickMenu(circuit, 0, 0, "Cut");
		// clickLater only queues the menu item, so this empty invokeAndWait waits until the Cut
		// has run.
		run(() -> {});
		assertEquals("[-1, 1]\n", grid(circuit));
		// Steps are undone in reverse. The Cut first brings back P at column 0, then the Paste
		// puts back N at column 1, then placing N and placing P are undone.
		click(circuit.undoItem);
		assertEquals("[1, 1]\n", grid(circuit));
		click(circuit.undoItem);
		assertEquals("[1, 2]\n", grid(circuit));
		click(circuit.undoItem);
		assertEquals("[1, -1]\n", grid(circuit));
		click(circuit.undoItem);
		assertEquals("[-1, -1]\n", grid(circuit));
		click(circuit.redoItem);
		click(circuit.redoItem);
		assertEquals("[1, 2]\n", grid(circuit));
	}

	@Test
	void clickModeCopiesCutsPastesAndDeletes() throws Exception {
		GuiCircuit circuit = newCircuit(3, 3);
		draw(circuit, "P in:a .", ". . N");
		click(circuit.selectModeItem);
		select(circuit, 0, 0, 0, 1);
		rightClickMenu(circuit, 0, 0, "Copy");
		run(() -> {});
		assertArrayEquals(new int[][] { { 1, 17 } }, Main.pasteComponent);

		rightClickMenu(circuit, 2, 0, "Paste");
		// A multi-tile Paste waits for a left click, which puts the block's top-left at that cell.
		clickCell(circuit, 2, 0, MouseEvent.BUTTON1);
		assertEquals("[1, 17, -1]\n[-1, -1, 2]\n[1, 17, -1]\n", grid(circuit));

		select(circuit, 1, 1, 1, 2);
		rightClickMenu(circuit, 1, 2, "Cut");
		run(() -> {});
		assertEquals("[1, 17, -1]\n[-1, -1, -1]\n[1, 17, -1]\n", grid(circuit));
		// Cut fills the buffer with the tiles it cleared: the empty cell and N.
		assertArrayEquals(new int[][] { { -1, 2 } }, Main.pasteComponent);

		select(circuit, 0, 0, 0, 1);
		rightClickMenu(circuit, 0, 1, "Delete");
		run(() -> {});
		assertEquals("[-1, -1, -1]\n[-1, -1, -1]\n[1, 17, -1]\n", grid(circuit));

		// into another task, with the input's name
		select(circuit, 2, 0, 2, 1);
		rightClickMenu(circuit, 2, 0, "Copy");
		GuiCircuit other = newCircuit(2, 3);
		draw(other, ". .", "in:b .");
		rightClickMenu(other, 0, 0, "Paste");
		clickCell(other, 0, 0, MouseEvent.BUTTON1);
		// the copied tiles stay as they were, to be pasted again
		rightClickMenu(other, 2, 0, "Paste");
		clickCell(other, 2, 0, MouseEvent.BUTTON1);
		// Input a is added to other's names after b, so the pasted 17 shows as 19 there, while the
		// buffer keeps the source's ids.
		assertEquals("[1, 19]\n[17, -1]\n[1, 19]\n", grid(other));
		assertEquals(List.of("b", "a"), field(other, "inputNames"));
		assertArrayEquals(new int[][] { { 1, 17 } }, Main.pasteComponent);

		// one tile with no selection: its input keeps its name in the other task, and Cut clears it
		rightClickMenu(other, 1, 0, "Copy");
		// The combo index is the guiList index minus one, because guiList[0] is the start task.
		run(() -> Gui.taskComboBox.setSelectedIndex(Main.guiList.indexOf(circuit) - 1));
		shownOtherThan(other);
		rightClickMenu(circuit, 0, 0, "Paste");
		// This cuts input a at (2, 1). The cell is emptied, yet a stays in circuit's input names,
		// as the assertion below shows.
		rightClickMenu(circuit, 2, 1, "Cut");
		run(() -> Gui.taskComboBox.setSelectedIndex(Main.guiList.indexOf(other) - 1));
		shownOtherThan(circuit);
		// The one-tile buffer now holds input a, which lands at once as 19 because a is second in
		// other's names.
		rightClickMenu(other, 1, 1, "Paste");
		run(() -> {});
		// and the next click draws the chosen tile
		draw(other, ". .", ". .", ". N");
		assertEquals("[19, -1, -1]\n[-1, -1, -1]\n[1, -1, -1]\n", grid(circuit));
		assertEquals(List.of("a", "b"), field(circuit, "inputNames"));
		assertEquals("[1, 19]\n[17, 19]\n[1, 2]\n", grid(other));
	}

	@Test
	void rightClickInsertsRemovesAndClearsRowsAndColumns() throws Exception {
		GuiCircuit circuit = newCircuit(2, 2);
		draw(circuit, "P .", ". N");

		// "0" and "two" are rejected. Then 2 empty rows are added above row 1, moving N down to
		// row 3.
		rightClickMenu(circuit, 1, 1, "Insert rows above");
		InsertDialog dialog = dialog(InsertDialog.class);
		for (String wrong : new String[] { "0", "two" }) {
			submit(dialog, wrong);
			assertEquals("The input data is not correct", message(dialog));
		}
		submit(dialog, "2");
		waitFor(() -> !dialog.isShowing());
		assertEquals("[1, -1]\n[-1, -1]\n[-1, -1]\n[-1, 2]\n", grid(circuit));

		rightClickMenu(circuit, 0, 0, "Insert rows below");
		submit(dialog(InsertDialog.class), "1");
		rightClickMenu(circuit, 4, 1, "Insert columns left");
		submit(dialog(InsertDialog.class), "1");
		rightClickMenu(circuit, 0, 0, "Insert columns right");
		submit(dialog(InsertDialog.class), "1");
		run(() -> {});
		// One row below row 0 and a column on each side of column 1 give 5 rows of 4, with P at
		// (0, 0) and N at (4, 3).
		assertEquals("[1, -1, -1, -1]\n[-1, -1, -1, -1]\n[-1, -1, -1, -1]\n[-1, -1, -1, -1]\n[-1, -1, -1, 2]\n", grid(circuit));

		rightClickMenu(circuit, 1, 0, "Remove row");
		rightClickMenu(circuit, 0, 2, "Remove column");
		run(() -> {});
		assertEquals("[1, -1, -1]\n[-1, -1, -1]\n[-1, -1, -1]\n[-1, -1, 2]\n", grid(circuit));

		rightClickMenu(circuit, 0, 1, "Delete row");
		rightClickMenu(circuit, 1, 2, "Delete column");
		run(() -> {});
		assertEquals("[-1, -1, -1]\n[-1, -1, -1]\n[-1, -1, -1]\n[-1, -1, -1]\n", grid(circuit));
	}

	@Test
	void insertComponentPlacesATnnFileAtTheClickedCell(@TempDir Path folder) throws Exception {
		Path component = folder.resolve("pair.tnn");
		// its inputs and outputs keep their names
		Files.writeString(component, "2 2 2 1\n1 19 \n2 18 \na\nb\nout\n");
		GuiCircuit circuit = newCircuit(3, 3);
		draw(circuit, "in:b");
		clickLater(circuit.insertCompItem);
		choose(component.toFile());
		// The chooser approval runs later on the event thread, so the test waits for the component
		// to load before it clicks.
		waitFor(() -> field(circuit, "component") != null);
		clickCell(circuit, 1, 1, MouseEvent.BUTTON1);
		// The 2 by 2 block lands with its top-left at (1, 1). Its input b, 19 in the file, becomes
		// 17 here because b is already first, and a is added after it.
		assertEquals("[17, -1, -1]\n[-1, 1, 17]\n[-1, 2, 18]\n", grid(circuit));
		assertEquals(List.of("b", "a"), field(circuit, "inputNames"));
		assertEquals(List.of("out"), field(circuit, "outputNames"));
	}

	@Test
	void taskListSwitchesAndClosesTheFirstMiddleAndLastTask() throws Exception {
		// the tests close their tasks, and the help task, which has no Close, comes later (alphabetical order)
		assertEquals(Main.guiList.get(0), shown());

		GuiCircuit a = newCircuit(1, 1), b = newCircuit(1, 1), c = newCircuit(1, 1);
		run(() -> Gui.taskComboBox.setSelectedIndex(0));
		assertEquals(a, shown());
		run(() -> Gui.taskComboBox.setSelectedIndex(1));
		assertEquals(b, shown());

		click(b.closeTaskItem);
		// Closing the middle task b removes it from guiList and shows the task before it, a.
		assertEquals(List.of(Main.guiList.get(0), a, c), Main.guiList);
		assertEquals(a, shown());
		run(() -> Gui.taskComboBox.setSelectedIndex(1));
		assertEquals(c, shown());
		assertTrue(c.isAncestorOf(Gui.taskComboBox));

		run(() -> Gui.taskComboBox.setSelectedIndex(0));
		// Closing a, the first circuit, shows c. Later, closing d, the new last task, shows c
		// again and leaves one combo entry.
		click(shown().closeTaskItem);
		assertEquals(List.of(Main.guiList.get(0), c), Main.guiList);
		assertEquals(c, shown());

		GuiCircuit d = newCircuit(1, 1);
		click(d.closeTaskItem);
		assertEquals(c, shown());
		assertEquals(1, Gui.taskComboBox.getItemCount());
		assertFalse(Main.guiList.contains(d));
	}
}
