/*
 * Draws circuits in the editor, runs them through Simulate > Run and through the fault tolerance
 * analysis, and checks the truth table or report that each resulting task shows. Both helpers wait
 * until the task's end field is set before reading its table or text on the event thread. Drawings
 * are given as one string per grid row, with the tile names separated by spaces.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class SimulationTest extends EditorTest {
	/**
	 * The inverter is 3 columns by 5 rows: Vdd on top, then a P transistor gated by input a, the
	 * output y, an N transistor gated by a, and Vcc at the bottom.
	 */
	static final String[] INVERTER = { ". Vdd .", "in:a P .", ". out:y .", "in:a N .", ". Vcc ." };

	/** Simulate > Run; the output column of the truth table, a row per combination of the inputs. */
	static String simulate(GuiCircuit circuit, int outputColumn) throws Exception {
		click(circuit.runItem);
		GuiSimulation simulation = (GuiSimulation) shownOtherThan(circuit);
		// The table is read only after end is set; a table read earlier could still be incomplete.
		waitFor(() -> field(simulation, "end"));
		return onEdt(() -> {
			JTable table = field(simulation, "table");
			String column = "";
			// The cells are joined in row order, so "10" means the first input combination gives 1
			// and the second gives 0.
			for (int row = 0; row < table.getRowCount(); row++)
				column += table.getValueAt(row, outputColumn);
			return column;
		});
	}

	/** The text that the analysis task opened from the circuit shows once the tool has ended. */
	static String analysis(GuiCircuit circuit) throws Exception {
		GuiAnalyze analyze = (GuiAnalyze) shownOtherThan(circuit);
		waitFor(() -> field(analyze, "end"));
		return onEdt(() -> ((JTextArea) field(analyze, "textArea")).getText());
	}

	@Test
	void simulateAnInverter() throws Exception {
		GuiCircuit circuit = newCircuit(3, 5);
		draw(circuit, INVERTER);
		// Column 0 holds the inverter's only input, so the output is in column 1. The NAND below
		// has two inputs and reads column 2.
		assertEquals("10", simulate(circuit, 1));

		// a second untitled circuit's first simulation takes the same name: the task list shows and chooses each
		Gui first = shown();
		GuiCircuit other = newCircuit(3, 5);
		draw(other, INVERTER);
		simulate(other, 1);
		Gui second = shown();
		assertNotEquals(first, second);
		// Each task's index in the combo box is taken as one less than its position in
		// Main.guiList.
		run(() -> Gui.taskComboBox.setSelectedIndex(Main.guiList.indexOf(first) - 1));
		assertEquals(first, shown());
		run(() -> Gui.taskComboBox.setSelectedIndex(Main.guiList.indexOf(second) - 1));
		assertEquals(second, shown());
	}

	@Test
	void simulateATwoInputNand() throws Exception {
		GuiCircuit circuit = newCircuit(4, 7);
		draw(circuit,
				".    Vdd   .    Vdd",
				"in:a P     in:b P",
				".    out:y 3    6",
				"in:a N     .    .",
				".    4     .    .",
				"in:b N     .    .",
				".    Vcc   .    .");
		// For inputs 00, 01, 10 and 11 the output is 1, 1, 1 and 0.
		assertEquals("1110", simulate(circuit, 2));
	}

	@Test
	void faultToleranceShowsTheToolsResultAndRefusesALetter() throws Exception {
		GuiCircuit circuit = newCircuit(3, 5);
		draw(circuit, INVERTER);
		clickLater(circuit.methodItems.get(0));
		AnalyzeDialog dialog = dialog(AnalyzeDialog.class);
		// The values are the trial count, the fault probability and the seed, and the letter given
		// as the probability is refused.
		submit(dialog, "10", "x", "5");
		assertEquals("The input data is not correct", message(dialog));
		assertTrue(dialog.isShowing());
		submit(dialog, "10", "1", "5");
		String result = analysis(circuit);
		// every transistor is stuck open or closed: no trial keeps the inverter's truth table
		assertTrue(result.contains("transistors: 2"), result);
		assertTrue(result.contains("tolerated 0 of 10 trials"), result);

		Gui analyze = shown();
		// Closing the analysis task removes it from the list and brings the circuit back into
		// view.
		click(analyze.closeTaskItem);
		assertFalse(Main.guiList.contains(analyze));
		assertEquals(circuit, shown());
	}

	@Test
	void circuitsWithNoInputOrNoOutputAreAnalyzed() throws Exception {
		// Neither one-column drawing has a transistor, so even at probability 0.5 all 3 trials are
		// expected to keep the truth table.
		for (String[] drawing : new String[][] { { "Vdd", "out:y" }, { "in:a", "Vcc" } }) {
			GuiCircuit circuit = newCircuit(1, 2);
			draw(circuit, drawing);
			clickLater(circuit.methodItems.get(0));
			submit(dialog(AnalyzeDialog.class), "3", "0.5", "1");
			assertTrue(analysis(circuit).contains("tolerated 3 of 3 trials"));
			closeTasks();
		}
	}
}
