/*
 * Builds a pop-up menu of twelve items for a GuiCircuit, split by separators into three groups:
 * tile actions, row actions and column actions. Each item is made through
 * Singleton.createMenuItem, which gets both the menu and the circuit. The getters hand out the
 * items one by one.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The pop-up menu shown on a right click over the circuit.
 */
public class RightClickMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	private JMenuItem copyItem;
	private JMenuItem cutItem;
	private JMenuItem pasteItem;
	private JMenuItem deleteItem;
	private JMenuItem insertRowsAbove;
	private JMenuItem insertRowsBelow;
	private JMenuItem removeRowItem;
	private JMenuItem deleteRowItem;
	private JMenuItem insertColumnsLeft;
	private JMenuItem insertColumnsRight;
	private JMenuItem removeColumnItem;
	private JMenuItem deleteColumnItem;

	/**
	 * EditorTest.rightClickMenu looks these labels up by exact text, so renaming one breaks the
	 * tests that click it.
	 */
	public RightClickMenu(GuiCircuit parent) {
		Singleton singleton = Singleton.getInstance();

		copyItem = singleton.createMenuItem("Copy", this, parent);
		cutItem = singleton.createMenuItem("Cut", this, parent);
		pasteItem = singleton.createMenuItem("Paste", this, parent);
		deleteItem = singleton.createMenuItem("Delete", this, parent);

		addSeparator();

		// Going by EditingTest, the insert items ask for a count in an InsertDialog. Remove row
		// drops the row, while Delete row only empties its cells.
		insertRowsAbove = singleton.createMenuItem("Insert rows above", this, parent);
		insertRowsBelow = singleton.createMenuItem("Insert rows below", this, parent);
		removeRowItem = singleton.createMenuItem("Remove row", this, parent);
		deleteRowItem = singleton.createMenuItem("Delete row", this, parent);

		addSeparator();

		// The column items mirror the row items: Remove column drops the column, and Delete column
		// clears its cells and keeps the grid's width.
		insertColumnsLeft = singleton.createMenuItem("Insert columns left", this, parent);
		insertColumnsRight = singleton.createMenuItem("Insert columns right", this, parent);
		removeColumnItem = singleton.createMenuItem("Remove column", this, parent);
		deleteColumnItem = singleton.createMenuItem("Delete column", this, parent);
	}

	public JMenuItem getCopyItem() {
		return copyItem;
	}

	public JMenuItem getCutItem() {
		return cutItem;
	}

	public JMenuItem getPasteItem() {
		return pasteItem;
	}

	public JMenuItem getDeleteItem() {
		return deleteItem;
	}

	public JMenuItem getInsertRowsAbove() {
		return insertRowsAbove;
	}

	public JMenuItem getInsertRowsBelow() {
		return insertRowsBelow;
	}

	public JMenuItem getRemoveRowItem() {
		return removeRowItem;
	}

	public JMenuItem getDeleteRowItem() {
		return deleteRowItem;
	}

	public JMenuItem getInsertColumnsLeft() {
		return insertColumnsLeft;
	}

	public JMenuItem getInsertColumnsRight() {
		return insertColumnsRight;
	}

	public JMenuItem getRemoveColumnItem() {
		return removeColumnItem;
	}

	public JMenuItem getDeleteColumnItem() {
		return deleteColumnItem;
	}
}
