/*
 * Edits a circuit drawn as a grid of tiles inside a Gui window. A matrix of integer tile codes is
 * shown through a zoomable, scrollable window of JLabel cells, and mouse and menu events change
 * those codes. Empty cells hold -1, codes below INPUT_TILE index tile images, and higher codes are
 * inputs (odd) or outputs (even) whose name index is half their offset from INPUT_TILE or
 * OUTPUT_TILE. Edits call change() first so undo and redo can restore earlier grids. The grid is
 * saved and loaded as whitespace-separated text, turned into an analysis file, and feeds new
 * analysis and simulation tasks added to Main's task list.
 */
import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.event.MouseInputListener;
import javax.swing.filechooser.FileFilter;

public class GuiCircuit extends Gui {

	private static final long serialVersionUID = 1L;
	/**
	 * Full circuit grid indexed [row][column]; -1 marks an empty cell and other values are tile
	 * codes as described by the paint logic.
	 */
	private Integer[][] circuit;
	/**
	 * Visible window of cells; its size is the number of tiles that fit on screen, capped at the
	 * circuit size, and cell [i][j] shows circuit[startLine + i][startColumn + j].
	 */
	private JLabel[][] circuitLabels;
	
	// images scaled to this frame
	private List<Image> sizedImages;
	/**
	 * Input and output name images scaled to dim; indexes match inputNames and outputNames.
	 */
	private List<Image> sizedInputs;
	private List<Image> sizedOutputs;
	
	/**
	 * One of NEW, SAVED or MODIFIED; the save menu item uses it to choose between writing to the
	 * current name and asking for a file.
	 */
	private int status;
	private String name;
	
	/**
	 * Side of one tile in pixels, kept between MIN_TILE_DIM and MAX_TILE_DIM.
	 */
	private int dim;
	/**
	 * Grid coordinates of the top-left visible cell; they are the scroll offset of the window.
	 */
	private int startColumn;
	private int startLine;
	/**
	 * Grid cell under the mouse, in absolute grid coordinates; iRed is -1 when no cell is
	 * highlighted.
	 */
	private int iRed;
	private int jRed;
	/**
	 * Index of the tool chosen in the toolbar or tools menu; for plain tiles it is also the code
	 * written into a clicked cell.
	 */
	private int crtTile = 0;
	/**
	 * Cell where a row or column insert, remove or delete applies; it is copied from iRed and jRed
	 * when the context menu opens.
	 */
	private int relativeLine;
	private int relativeColumn;
	/**
	 * Block of tile codes waiting to be placed at the next left click; null when nothing is
	 * pending.
	 */
	private int[][] component;
	/**
	 * When true, left drags draw a selection rectangle instead of placing tiles.
	 */
	private boolean clickMode;
	/**
	 * Corners of the selection rectangle being dragged, in pixel coordinates of this window;
	 * startSelectX of -1 stops it from being drawn.
	 */
	private int startSelectX;
	private int stopSelectX;
	private int startSelectY;
	private int stopSelectY;
	/**
	 * Parallel lists for the current selection: the bounds of each selected label and its row and
	 * column inside the visible window, not in the full grid.
	 */
	private List<Rectangle> rs;
	private List<Integer> is;
	private List<Integer> js;
	private RightClickMenu rightClickMenu;
	/**
	 * True while a multi-cell paste waits for a click that places it.
	 */
	private boolean pasteMode;
	
	/**
	 * Unscaled name images, kept so a zoom or theme change can rescale or rebuild them.
	 */
	private List<BufferedImage> inputs;
	private List<BufferedImage> outputs;
	/**
	 * Names of inputs and outputs; the position of a name gives the index used in its tile code.
	 */
	private List<String> inputNames;
	private List<String> outputNames;
	
	/**
	 * Snapshots of the grid for undo and redo; crtChange is the index of the last snapshot before
	 * the current state.
	 */
	private List<Integer[][]> changes;
	private int crtChange;
	
	/**
	 * Set after the first undo of a run of undos, so the state being left is stored only once;
	 * change() clears it.
	 */
	private boolean undo;
	/**
	 * Whether the analysis file was written since the last save; analysis and run write it again
	 * when it was not, or when the circuit is not SAVED.
	 */
	private boolean analyzeFileCreated;
	
	/**
	 * Counters that number the analysis and simulation tasks opened from this circuit, so their
	 * task names differ.
	 */
	int simCount;
	int anlzCount;
	
	private MyMouseListener myMouseListener;
	
	/**
	 * Builds an empty circuit with a generated untitled name and NEW status.
	 */
	public GuiCircuit(int circuitWidth, int circuitHeight) {
		initCircuit(circuitWidth, circuitHeight, "Untitled" + Singleton.getInstance().getNrUntitled(), NEW);
		
		// initCircuit leaves the new Integer grid full of nulls, so each cell is set to -1 before
		// anything is painted.
		for(int i = 0; i < circuitHeight; i++)
			for(int j = 0; j < circuitWidth; j++)
				circuit[i][j] = -1;
		
		resizeImages();
	}
	
	// from a file
	public GuiCircuit(String file) {
		// Reads the format written by writeToFile: a header, the grid row by row, then one token
		// per input name and per output name.
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			Scanner scanner = new Scanner(in);
			
			// Header order is height, width, input count, output count; a different order would
			// misread every later value.
			int circuitHeight = scanner.nextInt();
			int circuitWidth = scanner.nextInt();
			int nrInputs = scanner.nextInt();
			int nrOutputs = scanner.nextInt();
			
			// The grid must exist before it can be filled, so initCircuit runs after the header
			// and before the cell loop.
			initCircuit(circuitWidth, circuitHeight, file, SAVED);
			
			for(int i = 0; i < circuitHeight; i++)
				for(int j = 0; j < circuitWidth; j++)
					circuit[i][j] = scanner.nextInt();
			
			// Names are added in file order, so the Nth input name again gets index N and the
			// stored tile codes keep pointing at the right names.
			for(int i = 0; i < nrInputs; i++) {
				String str = scanner.next();
				addInput(str);
			}
			
			for(int i = 0; i < nrOutputs; i++) {
				String str = scanner.next();
				addOutput(str);
			}
			
			resizeImages();
			
		} catch (FileNotFoundException e) {
			// When the file is missing, the stack trace is printed and the object is left without
			// a grid or lists.
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the image list and the name list in step, so one index gives both the image and the
	 * name of an input.
	 */
	private void addInput(String str) {
		inputs.add(Singleton.getInstance().createTextImage(str));
		inputNames.add(str);
	}
	
	private void addOutput(String str) {
		outputs.add(Singleton.getInstance().createTextImage(str));
		outputNames.add(str);
	}
	
	/**
	 * Sets up the grid and its view for the given size; a non-null name also means a fresh
	 * circuit, so listeners, name lists, undo history and counters are reset only then.
	 */
	private void initCircuit(int circuitWidth, int circuitHeight, String name, int status) {
		System.out.println("Initiate circuit");
		
		// Undo, redo and row or column changes pass null here so they keep the names, history and
		// listener of the current circuit.
		if(name != null) {
			myMouseListener = new MyMouseListener(this);
			
			addMouseListener(myMouseListener);
			addMouseMotionListener(myMouseListener);
			
			this.name = name;
			
			enableButtons();
			pasteMode = false;
			
			inputs = new ArrayList<BufferedImage>();
			inputNames = new ArrayList<String>();
			
			outputs = new ArrayList<BufferedImage>();
			outputNames = new ArrayList<String>();
			
			undo = false;
			analyzeFileCreated = false;
			
			changes = new ArrayList<Integer[][]>();
			crtChange = -1;
			
			anlzCount = 0;
			simCount = 0;
		}
		
		// size of a tile, depending on the number of tiles
		dim = (Main.width - 250) / circuitWidth;
		// Tile size is the largest that fits both ways, then clamped; for example a 1250 pixel
		// wide area with 20 columns gives (1250 - 250) / 20 = 50 before the height check and the
		// limits.
		if(dim > (Main.height - 260) / circuitHeight)
			dim = (Main.height - 260) / circuitHeight;
		if(dim < MIN_TILE_DIM)
			dim = MIN_TILE_DIM;
		if(dim > MAX_TILE_DIM)
			dim = MAX_TILE_DIM;
		
		startColumn = 0;
		startLine = 0;
		
		// The new grid holds nulls; every caller fills it right after this method returns.
		circuit = new Integer[circuitHeight][circuitWidth];
		
		paint = true;
		iRed = -1;
		jRed = -1;
		component = null;
		clickMode = false;
		
		rs = new ArrayList<Rectangle>();
		is = new ArrayList<Integer>();
		js = new ArrayList<Integer>();
		
		rightClickMenu = new RightClickMenu(this);
		
		// Builds the visible cells with the new dim and grid size; the listener must already exist
		// because each label is wired to it.
		createCircuitLabels(false);
		
		this.status = status;
	}
	
	/**
	 * Rebuilds every name image from its name with the current theme, then rescales them, so the
	 * order of the lists is kept.
	 */
	public void changeTheme() {
		inputs.clear();
		outputs.clear();
		
		for(int i = 0; i < inputNames.size(); i++) {
			String str = inputNames.get(i);
			inputs.add(Singleton.getInstance().createTextImage(str));
		}
		
		for(int i = 0; i < outputNames.size(); i++) {
			String str = outputNames.get(i);
			outputs.add(Singleton.getInstance().createTextImage(str));
		}
		
		resizeImages();
	}
	
	/**
	 * Turns on the menu items and buttons that need an open circuit.
	 */
	private void enableButtons() {
		saveItem.setEnabled(true);
		saveAsItem.setEnabled(true);
		
		exportItem.setEnabled(true);
		
		zoomInItem.setEnabled(true);
		zoomOutItem.setEnabled(true);
		
		moveLeft.setEnabled(true);
		moveRight.setEnabled(true);
		moveUp.setEnabled(true);
		moveDown.setEnabled(true);
		
		undoItem.setEnabled(true);
		redoItem.setEnabled(true);
		
		selectModeItem.setEnabled(true);
		insertCompItem.setEnabled(true);
		
		for(int i = 0; i < methodItems.size(); i++)
			methodItems.get(i).setEnabled(true);
		
		runItem.setEnabled(true);
		
		theme1.setEnabled(true);
		theme2.setEnabled(true);
		
		closeTaskItem.setEnabled(true);
	}
	
	/**
	 * Replaces the visible label window after a zoom or resize; resize is true when the images
	 * must also be rescaled to the new dim.
	 */
	private void createCircuitLabels(boolean resize) {
		// remove old
		if(circuitLabels != null) {
			for(int i = 0; i < circuitLabels.length; i++)
				for(int j = 0; j < circuitLabels[0].length; j++)
					if(circuitLabels[i][j] != null)
						remove(circuitLabels[i][j]);
		}

		// The window holds as many tiles as fit in the drawing area, but never more than the
		// circuit has.
		int printWidth = (Main.width - 250) / dim;
		int printHeight = (Main.height - 260) / dim;
		
		if(printWidth > circuit[0].length)
			printWidth = circuit[0].length;
		if(printHeight > circuit.length)
			printHeight = circuit.length;
		
		circuitLabels = new JLabel[printHeight][printWidth];
		// Pulls the scroll offset back so the window does not pass the grid edge; for 30 columns,
		// 20 visible and startColumn 15, it becomes min(15, 10) = 10.
		startColumn = Math.min(startColumn, circuit[0].length - printWidth);
		startLine = Math.min(startLine, circuit.length - printHeight);

		for(int i = 0; i < printHeight; i++)
			for(int j = 0; j < printWidth; j++) {				
				// Cells start at pixel (150, 130); paint uses the same origin, so both must change
				// together.
				int x = 150 + j * dim;
				int y = 130 + i * dim;
				
				circuitLabels[i][j] = new JLabel();
				circuitLabels[i][j].setBounds(x, y, dim, dim);
				// Labels share the frame's listener so hover, click and drag work over the cells.
				circuitLabels[i][j].addMouseListener(myMouseListener);
				circuitLabels[i][j].addMouseMotionListener(myMouseListener);
				add(circuitLabels[i][j]);
			}
		
		// Drops the hover mark, since the old cell position may no longer be visible.
		resetCircuit();
		
		if(resize)
			resizeImages();
	}

	/**
	 * Clears the hover mark and asks for a repaint.
	 */
	private void resetCircuit() {
		iRed = -1;
		
		paint = true;
	}
	
	/**
	 * Records the current grid before an edit; snapshots after crtChange are dropped first, so an
	 * edit after undo discards the redo branch.
	 */
	private void change() {
		System.out.println("Change action ");
		
		// delete states forward
		int size = changes.size();
		// Each removal shifts the next one down, so the same index crtChange + 1 is removed size -
		// crtChange - 1 times.
		for(int i = crtChange + 1; i < size; i++)
			changes.remove(crtChange + 1);
		
		changes.add(copyCircuit(circuit));
		
		// crtChange now points at the snapshot just added, which is the state before the edit.
		crtChange++;
		undo = false;
	}
	
	/**
	 * Restores the snapshot at crtChange and steps back; for example after two edits changes holds
	 * [S0, S1] with crtChange 1, the first undo appends the current S2, restores S1 and sets
	 * crtChange to 0.
	 */
	private void undo() {
		System.out.println("Undo action");
		
		// for the first undo
		if(!undo) {
			// Storing the current state on the first undo gives redo something to return to; later
			// undos in the same run skip this.
			changes.add(copyCircuit(circuit));
			undo = true;
		}
		
		// With crtChange at -1 there is nothing older to restore and the call does nothing.
		if(crtChange >= 0) {
			int circuitHeight = changes.get(crtChange).length;
			int circuitWidth = changes.get(crtChange)[0].length;

			initCircuit(circuitWidth, circuitHeight, null, MODIFIED);
			
			circuit = copyCircuit(changes.get(crtChange));
			paint = true;
			
			crtChange--;
		}
	}
	
	/**
	 * Moves forward one snapshot; the target is crtChange + 2 because crtChange + 1 is the state
	 * the last undo restored.
	 */
	private void redo() {
		System.out.println("Redo action");
		
		// Continuing the undo example, crtChange 0 and three snapshots give 0 < 1, so S2 at index
		// 2 is restored and crtChange becomes 1.
		if(crtChange < changes.size() - 2) {
			int circuitHeight = changes.get(crtChange + 2).length;
			int circuitWidth = changes.get(crtChange + 2)[0].length;

			initCircuit(circuitWidth, circuitHeight, null, MODIFIED);
			
			circuit = copyCircuit(changes.get(crtChange + 2));
			paint = true;
			
			crtChange++;
		}
	}
	
	/**
	 * Returns a new grid of the same size with each cell copied, so snapshots and the live grid do
	 * not share rows.
	 */
	private Integer[][] copyCircuit(Integer[][] circuit) {
		Integer[][] copy = new Integer[circuit.length][circuit[0].length];
		
		for(int i = 0; i < circuit.length; i++)
			for(int j = 0; j < circuit[0].length; j++)
				copy[i][j] = circuit[i][j];
		
		return copy;
	}
	
	// call on: start circuit, zoom in, zoom out, add input/output
	private void resizeImages() {
		// Scales all NR_TILES tile images and every input and output image to the current dim;
		// paint uses only these scaled lists.
		sizedImages = new ArrayList<Image>();
		
		for(int i = 0; i < NR_TILES; i++)
			sizedImages.add(resizeImage(tiles.get(i)));
		
		sizedInputs = new ArrayList<Image>();
		
		for(int i = 0; i < inputs.size(); i++)
			sizedInputs.add(resizeImage(inputs.get(i)));
		
		sizedOutputs = new ArrayList<Image>();
		
		for(int i = 0; i < outputs.size(); i++)
			sizedOutputs.add(resizeImage(outputs.get(i)));
	}
	
	/**
	 * Scales to a dim by dim square, ignoring the aspect ratio.
	 */
	private Image resizeImage(BufferedImage bi) {
		return bi.getScaledInstance(dim, dim, Image.SCALE_DEFAULT);
	}
	
	/**
	 * Dispatches menu, toolbar and context-menu actions after the base class has handled them;
	 * exactly one branch runs for a given source.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
				
		// Every action source handled here is cast to JComponent, since the tool lists and menu
		// items are compared by identity or equals.
		JComponent source = (JComponent)e.getSource();
		
		// set current tile or change status
		if(tools.contains(source) || toolsMenuItems.contains(source)) {
			// A source may be a toolbar button or the matching tools menu item; both lists share
			// indexes, so one index identifies the tool.
			int index = tools.indexOf(source);
			if(index == -1)
				index = toolsMenuItems.indexOf(source);
			
			if(index != 19) { // not click mode
				crtTile = index;
				clickMode = false;
				
				destroySelection();
			}
			else
				clickMode = true;
		}
		else
			if(source.equals(saveAsItem)) {
				System.out.println("Save As ... ");
				saveAs();
			}
			else
				if(source.equals(saveItem)) {
					// A SAVED circuit has nothing new to write, so only MODIFIED and NEW do
					// anything here.
					System.out.println("Save" + status);
					
					if(status == MODIFIED)
						save();
					else
						// untitled
						if(status == NEW)
							saveAs();
				}
				else
					if(source.equals(zoomInItem)) {
						System.out.println("Zoom in");
						// Zoom changes dim by DELTA while below the limit, then rebuilds the
						// window so more or fewer tiles fit.
						if(dim < MAX_TILE_DIM)
							dim += DELTA;
						createCircuitLabels(true);
					}
					else
						if(source.equals(zoomOutItem)) {
							System.out.println("Zoom out");
							if(dim > MIN_TILE_DIM)
								dim -= DELTA;
							createCircuitLabels(true);
						}
						else
							if(source.equals(moveLeft)) {
								if(startColumn > 0)
									startColumn--;
								resetCircuit();
							}
							else
								if(source.equals(moveRight)) {
									// Scrolling right stops when the last grid column is in the
									// window; moving down uses the same rule for rows.
									if(startColumn < circuit[0].length - circuitLabels[0].length)
										startColumn++;
									resetCircuit();
								}
								else
									if(source.equals(moveUp)) {
										if(startLine > 0)
											startLine--;
										resetCircuit();
									}
									else
										if(source.equals(moveDown)) {
											if(startLine < circuit.length - circuitLabels.length)
												startLine++;
											resetCircuit();
										}
										else
											if(source.equals(selectModeItem)) {
												System.out.println("Switch mode to click mode");
												clickMode = true;
											}
											else
												if(source.equals(insertCompItem)) {
													System.out.println("User wants to insert a new component");
													
													Singleton.getInstance().insertSoundPlay();
													
													// Loads a component in the same format a saved
													// circuit uses; the block is kept in component and
													// placed at the next left click.
													String file = openPopupWindow();
													
													try {
														BufferedReader in = new BufferedReader(new FileReader(file));
														
														if(in != null) {
															change();
															
															// The header is read from the first line only, and
															// each grid row from its own line.
															Scanner scanner = new Scanner(in.readLine());
															int componentHeight = scanner.nextInt();
															int componentWidth = scanner.nextInt();
															int nrInputs = scanner.nextInt();
															int nrOutputs = scanner.nextInt();
															
															component = new int[componentHeight][componentWidth];
															
															for(int i = 0; i < componentHeight; i++) {
																scanner = new Scanner(in.readLine());
																for(int j = 0; j < componentWidth; j++)
																	component[i][j] = scanner.nextInt();
															}
															
															// the inputs and outputs take their names' indexes in this circuit
															List<String> names = new ArrayList<String>();
															
															// Names follow the grid, inputs first; any name this
															// circuit lacks is appended to its lists.
															for(int i = 0; i < nrInputs + nrOutputs; i++) {
																String name = in.readLine().trim();
																names.add(name);
																
																if(i < nrInputs) {
																	if(!inputNames.contains(name))
																		addInput(name);
																}
																else
																	if(!outputNames.contains(name))
																		addOutput(name);
															}
															
															// Codes are renumbered to this circuit's name
															// indexes; for example with file inputs [A, B] and
															// this circuit's inputs [B], A is appended at index
															// 1, so the file code INPUT_TILE (A) becomes
															// INPUT_TILE + 2.
															for(int i = 0; i < componentHeight; i++)
																for(int j = 0; j < componentWidth; j++) {
																	int c = component[i][j];
																	
																	if(c >= INPUT_TILE)
																		if(c % 2 == 1)
																			component[i][j] = INPUT_TILE + 2 * inputNames.indexOf(names.get((c - INPUT_TILE) / 2));
																		else
																			component[i][j] = OUTPUT_TILE + 2 * outputNames.indexOf(names.get(nrInputs + (c - OUTPUT_TILE) / 2));
																}
															
															// Newly added names need scaled images before paint
															// can draw them.
															resizeImages();
															
															in.close();
														}
													} catch (FileNotFoundException e1) {
														e1.printStackTrace();
													} catch (IOException e2) {
														e2.printStackTrace();
													}
												}
												else
													if(source.equals(rightClickMenu.getCopyItem())) {
														System.out.println("Copy action");
														
														// Copy fills Main.pasteComponent from the selection,
														// or from the hovered cell when nothing is selected,
														// then clears the selection.
														createSelectionComponent();
														destroySelection();
													}
													else
														if(source.equals(rightClickMenu.getCutItem())) {
															System.out.println("Cut action");
															
															// The buffer is filled before change() and before
															// the cells are cleared, so cut keeps the original
															// codes.
															createSelectionComponent();
															change();
															
															// Selection indexes are window-relative and are
															// shifted by the scroll offset into grid
															// coordinates.
															for(int i = 0; i < is.size(); i++)
																circuit[startLine + is.get(i)][startColumn + js.get(i)] = -1;
															
															// Without a selection the cut applies to the cell
															// under the mouse.
															if(is.size() == 0)
																circuit[iRed][jRed] = -1;
															
															destroySelection();
														}
														else
															if(source.equals(rightClickMenu.getPasteItem())) {
																System.out.println("Paste action");
																
																// Deep copy of each row, so renumbering the pending
																// block never alters the shared paste buffer.
																component = Arrays.stream(Main.pasteComponent).map(int[]::clone).toArray(int[][]::new);
																
																// A single cell is pasted at once at the hovered
																// cell; larger blocks wait in paste mode for a
																// click.
																if(component.length == 1 && component[0].length == 1) {
																	change();
																	renumberPastedIO();
																	circuit[iRed][jRed] = component[0][0];
																	component = null;
																}
																else
																	pasteMode = true;
															}
															else
																if(source.equals(rightClickMenu.getInsertRowsAbove())) {
																	// The dialog blocks until closed; rows are inserted
																	// only when it returns a count.
																	InsertDialog insertDialog = new InsertDialog();
																	insertDialog.setVisible(true);
																	
																	if(insertDialog.hasData())
																		insertRows(insertDialog.getData());
																}
																else
																	if(source.equals(rightClickMenu.getInsertRowsBelow())) {
																		InsertDialog insertDialog = new InsertDialog();
																		insertDialog.setVisible(true);
																		
																		if(insertDialog.hasData()) {
																			// Inserting below the clicked row means inserting
																			// above the next one.
																			relativeLine++;
																			insertRows(insertDialog.getData());
																		}
																	}
																	else
																		if(source.equals(rightClickMenu.getRemoveRowItem())) {
																			Singleton.getInstance().deleteSoundPlay();
																			
																			change();
																			// A count of -1 makes insertRows drop the row at
																			// relativeLine.
																			insertRows(-1);
																		}
																		else
																			if(source.equals(rightClickMenu.getDeleteRowItem())) {
																				Singleton.getInstance().deleteSoundPlay();
																					
																				change();
																				
																				// Delete clears the row's cells to empty but keeps
																				// the grid height; remove changes the height.
																				for(int j = 0; j < circuit[0].length; j++)
																					circuit[relativeLine][j] = -1;
																			}
																			else
																				if(source.equals(rightClickMenu.getInsertColumnsLeft())) {
																					InsertDialog insertDialog = new InsertDialog();
																					insertDialog.setVisible(true);
																					
																					if(insertDialog.hasData())
																						insertColumns(insertDialog.getData());
																				}
																				else
																					if(source.equals(rightClickMenu.getInsertColumnsRight())) {
																						InsertDialog insertDialog = new InsertDialog();
																						insertDialog.setVisible(true);
																						
																						if(insertDialog.hasData()) {
																							// Columns to the right are inserted before the next
																							// column, as with rows below.
																							relativeColumn++;
																							insertColumns(insertDialog.getData());
																						}
																					}
																					else
																						if(source.equals(rightClickMenu.getRemoveColumnItem())) {
																							Singleton.getInstance().deleteSoundPlay();
																							
																							change();
																							// A count of -1 drops the column at relativeColumn.
																							insertColumns(-1);
																						}
																						else
																							if(source.equals(rightClickMenu.getDeleteColumnItem())) {
																								Singleton.getInstance().deleteSoundPlay();
																								
																								change();
																								// Clears the column's cells without changing the
																								// grid width.
																								for(int i = 0; i < circuit.length; i++)
																									circuit[i][relativeColumn] = -1;
																							}
																							else
																								if(source.equals(rightClickMenu.getDeleteItem())) {
																									Singleton.getInstance().deleteSoundPlay();
																									
																									change();
																									
																									// With a selection every selected cell is cleared;
																									// otherwise only the hovered cell.
																									if(rs.size() > 0) {
																										deleteSelectionComponent();
																										destroySelection();
																									}
																									else
																										circuit[iRed][jRed] = -1;
																								}
																								else
																									if(methodItems.contains(source)) {
																										int index = methodItems.indexOf(source);
																										  
																										System.out.println(execNamePerMethod.get(index) + " action ");
																									
																										// The analysis file is written again unless it
																										// exists and the circuit is still SAVED.
																										if(!analyzeFileCreated || status != SAVED)
																											createAnalyzeFile();
																										
																										// The dialog asks for the number of parameters the
																										// chosen method needs; the analysis task opens only
																										// if it returns data.
																										AnalyzeDialog analyzeDialog = new AnalyzeDialog(nrParamPerMethod.get(index));
																										analyzeDialog.setVisible(true);
																										
																										if(analyzeDialog.hasData()) {
																											String parameters = analyzeDialog.getData();
																											createAnalyze(name, execNamePerMethod.get(index), parameters);
																										}
																									}
																									else
																										// undo
																										if(source.equals(undoItem)) {
																											System.out.println("Undo action");
																											undo();
																										}
																										// redo
																										else
																											if(source.equals(redoItem)) {
																												System.out.println("Redo action");
																												redo();
																											}
																											// export
																											else
																												if(source.equals(exportItem)) {
																													// Exports the visible window as an image to a file
																													// the user picks; the file keeps null if the dialog
																													// is cancelled.
																													String file = null;

																													JFileChooser chooser = new JFileChooser();
																													chooser.setCurrentDirectory(new File("."));
																													
																													// filter allowed files
																													chooser.setFileFilter(new FileFilter() {
																														public boolean accept(File f) {
																														       if(f.getName().toLowerCase().endsWith(".pdf") || f.isDirectory())
																														          return true;
																														       return false;
																														}

																														public String getDescription() {
																														     return "TNN Files";
																														}

																													});
																													
																													int r = chooser.showSaveDialog(this);
																													
																													if(r == JFileChooser.APPROVE_OPTION) {
																													    file = chooser.getSelectedFile().getPath();
																													    
																													    // A .pdf extension is added when the chosen name
																													    // does not end with it.
																													    if(!file.substring(file.length() - 4, file.length()).equals(".pdf"))
																													    	file += ".pdf";
																													}
																													
																													// create image to export
																													int height = circuitLabels.length * dim;
																													// The image covers only the visible window, one dim
																													// square per cell.
																													int width = circuitLabels[0].length * dim;
																													
																													// Drawn with the same code-to-image rules as paint,
																													// minus the (150, 130) screen offset.
																													Image image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
																													Graphics g = image.getGraphics();
																												
																													// Loops over absolute grid indexes; subtracting the
																													// scroll offset gives the pixel position in the
																													// image.
																													for(int i = startLine; i < startLine + circuitLabels.length; i++)
																													for(int j = startColumn; j < startColumn + circuitLabels[0].length; j++) {
																														int x = (j - startColumn) * dim;
																														int y = (i - startLine) * dim;

																														if(circuit[i][j] < 0)
																															g.drawImage(sizedImages.get(20), x, y, null);
																														else {
																															int c = circuit[i][j];
																															
																															if(c < INPUT_TILE)
																																g.drawImage(sizedImages.get(c), x, y, null);
																															else {
																																if(c % 2 == 1) {
																																	int index = (c - INPUT_TILE) / 2;
																																	g.drawImage(sizedInputs.get(index), x, y, null);
																																}
																																else {
																																	int index = (c - OUTPUT_TILE) / 2;
																																	g.drawImage(sizedOutputs.get(index), x, y, null);
																																}
																															}
																														}
																													}
																													
																													// The image is still drawn when cancelled, but
																													// nothing is exported.
																													if(file != null)
																														Singleton.getInstance().export(file, image, height, width);
																												}
																												else
																													if(source.equals(runItem)) {
																										  				System.out.println("runTime");
																									
																										  				// Run writes the analysis file under the same rule
																										  				// as an analysis method before opening the
																										  				// simulation.
																										  				if(!analyzeFileCreated || status != SAVED)
																										  					createAnalyzeFile();
																										  				
																										  				createSimulation(name);
																										  			}
																													else
																														if(source.equals(theme1)) {
																															// A theme is switched only when it differs from the
																															// current one.
																															if(Singleton.getInstance().getCrtThemeIndex() != 0) {
																																Singleton.getInstance().setCrtThemeIndex(0);
																																Singleton.getInstance().changeTheme();
																															}
																														}
																														else
																															if(source.equals(theme2)) {
																																if(Singleton.getInstance().getCrtThemeIndex() != 1) {
																																	Singleton.getInstance().setCrtThemeIndex(1);
																																	Singleton.getInstance().changeTheme();
																																}
																															}

		// Any event that reaches this method leaves a SAVED circuit marked MODIFIED and requests a
		// repaint.
		if(status == SAVED)
			status = MODIFIED;
		
		paint = true;  
	}
	
	/**
	 * Writes the circuit as numbered nodes for analysis: a header of sizes and counts, the grid
	 * with each input, output, VDD, VCC, P and N cell given its own number, then the node numbers
	 * of each output and input group.
	 */
	private void createAnalyzeFile() {
		String file = Singleton.getInstance().tranformName(name);
		// The last three characters of the transformed name are replaced by ANALYZE_FILE.
		file = file.substring(0, file.length() - 3);
		file += ANALYZE_FILE;
		
		try {
			PrintWriter out = new PrintWriter(file);
			
			// Height and width open the first line; the six counts printed below finish it.
			out.print(circuit.length + " ");
			out.print(circuit[0].length + " ");
			
			// count I/O
			int nrOutputs = 0;
			int nrInputs = 0;
			
			// Codes at or above INPUT_TILE are split by parity: even ones are counted as outputs
			// and odd ones as inputs.
			for(int i = 0; i < circuit.length; i++)
				for(int j = 0; j < circuit[0].length; j++)
					if(circuit[i][j] >= INPUT_TILE) {
						if(circuit[i][j] % 2 == 0)
							nrOutputs++;
						else
							nrInputs++;
					}
			
			List<Integer> OutputGroups = new ArrayList<>();
			List<Integer> InputGroups = new ArrayList<>();
			
			List<Integer> inputs = new ArrayList<>();
			List<Integer> outputs = new ArrayList<>();
			
			// Output numbers start at 15 and inputs follow them; each returned list holds the
			// first number of each group in first-seen order.
			List<Integer> crtOutput = getCrtIO(OUTPUT_TILE, OutputGroups, outputs, 15);
			List<Integer> crtInput = getCrtIO(INPUT_TILE, InputGroups, inputs, 15 + nrOutputs);
			
			int nrVdd = countTiles(VDD_TILE);
			int nrVcc = countTiles(VCC_TILE);
			
			int nrP = countTiles(P_TILE);
			int nrN = countTiles(N_TILE);
			
			out.print(nrOutputs + " ");
			out.print(nrInputs + " ");
			out.print(nrVdd + " ");
			out.print(nrVcc + " ");
			out.print(nrP + " ");
			out.println(nrN);
		
			// Numbers run in blocks: outputs, inputs, then VDD, VCC, P and N; for 2 outputs and 3
			// inputs VDD starts at 20.
			int crtVdd = 15 + nrOutputs + nrInputs;
			int crtVcc = crtVdd + nrVdd; 
			int crtP = crtVcc + nrVcc;
			int crtN = crtP + nrP;
			
			// Each counter rises as its cells are written, so cells get consecutive numbers in
			// row-major order.
			for(int i = 0; i < circuit.length; i++) {
				for(int j = 0; j < circuit[0].length; j++) {
					int c = circuit[i][j];
					
					if(c == P_TILE) {
						out.print(crtP + " ");
						crtP++;
					}
					else
						if(c == N_TILE) {
							out.print(crtN + " ");
							crtN++;
						}
						else
							if(c == VDD_TILE) {
								out.print(crtVdd + " ");
								crtVdd++;
							}
							else
								if(c == VCC_TILE) {
									out.print(crtVcc + " ");
									crtVcc++;
								}
								else
									if(c >= OUTPUT_TILE && c % 2 == 0) {
										int index = OutputGroups.indexOf(c);
										
										int crt = crtOutput.get(index);
										out.print(crt + " ");
										crt++;
										
										crtOutput.set(index, crt);
									}
									else
										if(c >= INPUT_TILE && c % 2 == 1) {
											int index = InputGroups.indexOf(c);
											
											int crt = crtInput.get(index);
											out.print(crt + " ");
											crt++;
											
											crtInput.set(index, crt);
										}
										else {
											// if empty
											if(c < 0)
												c = 0;
											// Other tiles keep their code and empty cells are
											// written as 0.
											out.print(c + " ");
										}
				}
				out.println();
			}
			
			// After the grid loop each group counter has passed its last number, so counter - size
			// + j lists the group; counts [2, 1] from 15 end at [17, 18] and print 15 16 and 17.
			out.println(OutputGroups.size() + " ");
			
			for(int i = 0; i < OutputGroups.size(); i++) {
				int size = outputs.get(i);
				
				out.print(size + " ");
				for(int j = 0; j < size; j++)
					out.print((crtOutput.get(i) - size + j) + " ");
				out.println();
			}
			
			out.println(InputGroups.size() + " ");
			
			for(int i = 0; i < InputGroups.size(); i++) {
				int size = inputs.get(i);
				
				out.print(size + " ");
				for(int j = 0; j < size; j++)
					out.print((crtInput.get(i) - size + j) + " ");
				out.println();
			}
			
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		analyzeFileCreated = true;
	}

	/**
	 * Opens an analysis task for this circuit and adds it to the task list under a numbered name
	 * derived from the circuit name.
	 */
	private void createAnalyze(String file, String exec, String parameters) {
		System.out.println("Create analyze file");
		
		Main.guiList.add(new GuiAnalyze(file, anlzCount, exec, parameters));
		anlzCount++;
		
		// anlzCount was already advanced, so anlzCount - 1 is the number of the task just created.
		file = file.substring(0, file.length() - 3);
		file = file + ANALYZE_FILE + " - " + (anlzCount - 1);
		updateMain(Singleton.getInstance().tranformName(file));
	}

	/**
	 * Opens a simulation task with a list of output names and a list of input names, then adds it
	 * to the task list.
	 */
	private void createSimulation(String file) {
		System.out.println("Create simulation action");
		
		int nrOutputs = 0;
		
		// Counting outputs first sets where input numbering starts, matching createAnalyzeFile.
		for(int i = 0; i < circuit.length; i++)
			for(int j = 0; j < circuit[0].length; j++)
				if(circuit[i][j] >= INPUT_TILE && circuit[i][j] % 2 == 0)
					nrOutputs++;
		
		List<Integer> OutputGroups = new ArrayList<>();
		List<Integer> InputGroups = new ArrayList<>();
		
		List<Integer> inputs = new ArrayList<>();
		List<Integer> outputs = new ArrayList<>();
		
		getCrtIO(OUTPUT_TILE, OutputGroups, outputs, 15);
		getCrtIO(INPUT_TILE, InputGroups, inputs, 15 + nrOutputs);
		
		List<String> out = new ArrayList<>();
		List<String> in = new ArrayList<>();
		
		// Each output name appears once per cell that uses it.
		for(int i = 0; i < OutputGroups.size(); i++)
			for(int j = 0; j < outputs.get(i); j++)
				out.add(outputNames.get((OutputGroups.get(i) - OUTPUT_TILE) / 2));
		
		// Each input name appears once per distinct input code, in first-seen order.
		for(int i = 0; i < InputGroups.size(); i++)
			in.add(inputNames.get((InputGroups.get(i) - INPUT_TILE) / 2));

		// simCount numbers the task; the name built below uses the value before the increment.
		Main.guiList.add(new GuiSimulation(file, simCount, out, in));
		simCount++;
		
		file = file.substring(0, file.length() - 3);
		file = file + SIMULATION_FILE + " - " + (simCount - 1);
		updateMain(Singleton.getInstance().tranformName(file));
	}

	/**
	 * Selects the task just appended to Main.guiList and shows it, under a name made unique, as
	 * the last combo box entry.
	 */
	private void updateMain(String taskName) {
		Main.crt = Main.guiList.size() - 1;
		Main.taskChanged = true;
		
		taskComboBox.addItem(uniqueTaskName(taskName));
		taskComboBox.setSelectedIndex(taskComboBox.getItemCount() - 1);
		
		System.out.println("Main updated");
	}

	/**
	 * Groups the cells whose code is at least tileId and has its parity, in row-major first-seen
	 * order, and fills IOGroups with the codes and IOs with their counts.
	 */
	private List<Integer> getCrtIO(int tileId, List<Integer> IOGroups, List<Integer> IOs, int startPosition) {
		for(int i = 0; i < circuit.length; i++)
			for(int j = 0; j < circuit[0].length; j++) {
				int c = circuit[i][j];
					
				// Matching parity keeps the input and output scans apart, since both ranges lie at
				// or above INPUT_TILE.
				if(c >= tileId && (c % 2) == (tileId % 2)) {
					int index = IOGroups.indexOf(c);
					
					// A new code starts a group of one; a seen code adds one to its group.
					if(index == -1) {
						IOGroups.add(c);
						IOs.add(1);
					}
					else {
						int nr = IOs.get(index);
						nr++;
						IOs.set(index, nr);
					}
				}
			}
		
		// Returns the first number of each group; counts [2, 3, 1] from 15 give [15, 17, 20], and
		// with no groups the list still holds startPosition.
		List<Integer> crtIO = new ArrayList<>();
		
		crtIO.add(startPosition);
		
		int start = startPosition;
		
		for(int i = 0; i < IOs.size() - 1; i++) {
			start += IOs.get(i);
			crtIO.add(start);
		}
		
		return crtIO;
	}

	/**
	 * Counts the cells whose code equals tileId.
	 */
	private int countTiles(int tileId) {
		int nr = 0;
		
		for(int i = 0; i < circuit.length; i++)
			for(int j = 0; j < circuit[0].length; j++)
				if(circuit[i][j] == tileId)
					nr++;
		
		return nr;
	}

	// insert a positive number of rows at position "relativeLine"
	// if value for nr is -1, then the row is removed
	private void insertRows(int nr) {
		// Adds nr empty rows at relativeLine, or removes that row when nr is -1, and keeps every
		// other row.
		int newHeight = circuit.length + nr;
		int newWidth = circuit[0].length;

		Singleton.getInstance().insertSoundPlay();
		
		change();
		
		// Built as int[][] and then boxed into the new grid, since initCircuit reallocates
		// circuit.
		int[][] newCircuit = new int[newHeight][newWidth];
		
		for(int i = 0; i < newHeight; i++)
			for(int j = 0; j < newWidth; j++) {
				// Rows above relativeLine are copied, the next nr rows are empty, and the rest
				// shift by nr; with nr -1, height 5 and relativeLine 2, new rows 2 and 3 take old
				// rows 3 and 4.
				if(i < relativeLine)
					newCircuit[i][j] = circuit[i][j];
				else
					if(i < relativeLine + nr)
						newCircuit[i][j] = -1;
					else
						newCircuit[i][j] = circuit[i - nr][j];
			}

		// initCircuit recomputes dim, the window and the labels for the new height.
		initCircuit(newWidth, newHeight, null, MODIFIED);
		
		// Copies the saved grid in because initCircuit leaves the new grid full of nulls.
		for(int i = 0; i < newHeight; i++)
			for(int j = 0; j < newWidth; j++)
				circuit[i][j] = newCircuit[i][j];

		resizeImages();
	}

	// insert a positive number of columns at position "relativeColumn"
	// if value for nr is -1, then the column is removed
	private void insertColumns(int nr) {
		// Does for columns what insertRows does for rows.
		int newHeight = circuit.length;
		int newWidth = circuit[0].length + nr;

		Singleton.getInstance().insertSoundPlay();
		
		change();
		
		int[][] newCircuit = new int[newHeight][newWidth];
		
		for(int i = 0; i < newHeight; i++)
			for(int j = 0; j < newWidth; j++) {
				// Columns left of relativeColumn are kept, nr empty ones follow, and the rest
				// shift by nr; nr -1 drops column relativeColumn.
				if(j < relativeColumn)
					newCircuit[i][j] = circuit[i][j];
				else
					if(j < relativeColumn + nr)
						newCircuit[i][j] = -1;
					else
						newCircuit[i][j] = circuit[i][j - nr];
			}

		initCircuit(newWidth, newHeight, null, MODIFIED);
		
		for(int i = 0; i < newHeight; i++)
			for(int j = 0; j < newWidth; j++)
				circuit[i][j] = newCircuit[i][j];

		resizeImages();
	}
	
	/**
	 * Fills Main.pasteComponent with the smallest block enclosing the selection, or with the
	 * hovered cell, and records the name and code of each input and output in it.
	 */
	private void createSelectionComponent() {
		if(is.size() > 0) {
			int imin = is.get(0);
			int imax = imin;
			int jmin = js.get(0);
			int jmax = jmin;

			// compute surrounding rectangle
			for(int i = 1; i < is.size(); i++) {
				// Finds the row and column bounds of the selection in window coordinates.
				int x = is.get(i);
				
				if(x < imin)
					imin = x;
				else
					if(x > imax)
						imax = x;
				
				x = js.get(i);
				
				if(x < jmin)
					jmin = x;
				else
					if(x > jmax)
						jmax = x;
			}

			// The block is sized from those bounds; a cell inside them that is not selected stays
			// 0.
			Main.pasteComponent = new int[imax - imin + 1][jmax - jmin + 1];
			Main.pasteInputs.clear();
			Main.pasteOutputs.clear();
			
			// Each selected code goes to its place relative to the top-left corner of the block.
			for(int i = 0; i < is.size(); i++) {
				int c = circuit[startLine + is.get(i)][startColumn + js.get(i)];
				
				Main.pasteComponent[is.get(i) - imin][js.get(i) - jmin] = c;

				// The paste lists hold name, code pairs, so a code's name is the entry just before
				// it; each code is added once.
				if(c >= INPUT_TILE)
					if(c % 2 == 1) {
						if(!Main.pasteInputs.contains(c)) {
							Main.pasteInputs.add(inputNames.get((c - INPUT_TILE) / 2));
							Main.pasteInputs.add(c);
						}
					}
					else {
						if(!Main.pasteOutputs.contains(c)) {
							Main.pasteOutputs.add(outputNames.get((c - OUTPUT_TILE) / 2));
							Main.pasteOutputs.add(c);
						}
					}
			}
		}
		else {
			// With no selection the hovered cell becomes a one-cell block.
			Main.pasteComponent = new int[1][1];
			Main.pasteInputs.clear();
			Main.pasteOutputs.clear();
			
			int c = circuit[iRed][jRed];
			Main.pasteComponent[0][0] = c;
			
			if(c >= INPUT_TILE) {
				if(c % 2 == 1) {
					Main.pasteInputs.add(inputNames.get((c - INPUT_TILE) / 2));
					Main.pasteInputs.add(c);
				}
				else {
					Main.pasteOutputs.add(outputNames.get((c - OUTPUT_TILE) / 2));
					Main.pasteOutputs.add(c);
				}
			}
		}
	}
	
	// the pasted inputs and outputs take their names' indexes in this circuit, which gets the names it lacks
	private void renumberPastedIO() {
		// update inputs and outputs
		for(int k = 0; k < Main.pasteInputs.size(); k += 2) {
			// Names sit at even positions of the pair lists; any name this circuit lacks is
			// appended.
			String inputName = (String)Main.pasteInputs.get(k);
			
			if(!inputNames.contains(inputName))
				addInput(inputName);
		}
		
		for(int k = 0; k < Main.pasteOutputs.size(); k += 2) {
			String outputName = (String)Main.pasteOutputs.get(k);
			
			if(!outputNames.contains(outputName))
				addOutput(outputName);
		}
		
		resizeImages();
		
		// Each pasted input or output code is replaced by the code of its name's index in this
		// circuit, so a paste from another circuit points at the right names.
		for(int k = 0; k < component.length; k++)
			for(int m = 0; m < component[0].length; m++) {
				int c = component[k][m];
				
				if(c >= INPUT_TILE) {
					if(c % 2 == 1) {
						// The code is found in the pair list and the name just before it gives the
						// new index.
						int q = Main.pasteInputs.indexOf(c);
						
						String name = (String)Main.pasteInputs.get(q - 1);
						component[k][m] = INPUT_TILE + 2 * inputNames.indexOf(name);
					}
					else {
						int q = Main.pasteOutputs.indexOf(c);
						
						String name = (String)Main.pasteOutputs.get(q - 1);
						component[k][m] = OUTPUT_TILE + 2 * outputNames.indexOf(name);
					}
				}
			}
	}
	
	/**
	 * Clears every selected cell, shifting window indexes by the scroll offset.
	 */
	private void deleteSelectionComponent() {
		int imin = is.get(0);
		int imax = imin;
		int jmin = js.get(0);
		int jmax = jmin;

		// compute surrounding rectangle
		for(int i = 1; i < is.size(); i++) {
			int x = is.get(i);
				
			if(x < imin)
				imin = x;
			else
				if(x > imax)
					imax = x;
				
			x = js.get(i);
				
			if(x < jmin)
				jmin = x;
			else
				if(x > jmax)
					jmax = x;
		}
			
		for(int i = 0; i < is.size(); i++)
			circuit[startLine + is.get(i)][startColumn + js.get(i)] = -1;
	}
	
	/**
	 * Empties all three parallel selection lists together so they keep the same length.
	 */
	private void destroySelection() {
		rs.clear();
		is.clear();
		js.clear();
	}
	
	/**
	 * Returns a source-over composite with the given opacity, used for the half-transparent
	 * overlays.
	 */
	private AlphaComposite makeComposite(float alpha) { 
	    int type = AlphaComposite.SRC_OVER; 
	    return(AlphaComposite.getInstance(type, alpha)); 
	}
	
	// overrided method to paint everithing necessary
	@Override
	public void paint(Graphics g) {
		// Paints the grid window, the hover or paste footprint, the current tool, the scroll
		// markers and the selection over the standard components.
		super.paint(g);
		
		Graphics2D g2d = (Graphics2D) g;
				
		// Loops over grid indexes inside the window; the pixel position subtracts the scroll
		// offset.
		for(int i = startLine; i < startLine + circuitLabels.length; i++)
			for(int j = startColumn; j < startColumn + circuitLabels[0].length; j++) {
				int x = 150 + (j - startColumn) * dim;
				int y = 130 + (i - startLine) * dim;

				// empty
				if(circuit[i][j] < 0)
					g.drawImage(sizedImages.get(20), x, y, null);
				else {
					// Codes below INPUT_TILE are tile images; above it odd codes are inputs and
					// even ones outputs, found at half the offset.
					int c = circuit[i][j];
										
					if(c < INPUT_TILE)
						g.drawImage(sizedImages.get(c), x, y, null);
					else {
						if(c % 2 == 1) {
							int index = (c - INPUT_TILE) / 2;
							g.drawImage(sizedInputs.get(index), x, y, null);
						}
						else {
							int index = (c - OUTPUT_TILE) / 2;
							g.drawImage(sizedOutputs.get(index), x, y, null);
						}
					}
				}
			}

		// show the selected tile
		if(iRed >= 0 && (!clickMode || pasteMode)) {
			// The hovered cell is shaded when placing tiles or pasting; with a pending block its
			// full footprint is shaded, but only if it fits inside the grid.
			g2d.setComposite(makeComposite(0.5f));
			
			if(component == null) {
				int x = 150 + (jRed - startColumn) * dim;
				int y = 130 + (iRed - startLine) * dim;
			
				g2d.setColor(OVER_TILE_COLOR);
				g2d.fillRect(x, y, dim, dim);	
			}
			else {
				if(iRed + component.length <= circuit.length && jRed + component[0].length <= circuit[0].length)
					for(int k = 0; k < component.length; k++) {
						for(int m = 0; m < component[0].length; m++) {
							int x = 150 + (jRed + m - startColumn) * dim;
							int y = 130 + (iRed + k - startLine) * dim;

							g2d.setColor(OVER_TILE_COLOR);
							g2d.fillRect(x, y, dim, dim);
						}
					}
			}
			
			g2d.setComposite(makeComposite(1.0f));
		}
				
		// show current tile
		Image im = tiles.get(crtTile).getScaledInstance(30, 30, Image.SCALE_DEFAULT);
		
		g.drawImage(im, (Main.width - 50) / 2 - dim / 2, 30, null);
		
		// A dot marks each side with more grid: left and up when scrolled, down and right when the
		// window is smaller than the grid.
		g.setColor(ARROW_COLOR);
		
		if(startColumn > 0)
			g.fillOval(70, Main.fullSizeHeight / 2, 20, 20);
		
		if(startLine > 0)
			g.fillOval(Main.fullSizeWidth / 2, 80, 20, 20);
		
		if(circuitLabels.length < circuit.length)
			g.fillOval(Main.fullSizeWidth / 2, Main.fullSizeHeight - 80, 20, 20);
		
		if(circuitLabels[0].length < circuit[0].length)
			g.fillOval(Main.fullSizeWidth - 70, Main.fullSizeHeight / 2, 20, 20);

		// show the selection square being drawn
		if(clickMode && startSelectX != -1) {
			// The rectangle is normalized only to be drawn and swapped back afterwards, so the
			// drag keeps its anchor at the press point.
			boolean xInterchanged = false;
			boolean yInterchanged = false;

			if(startSelectX > stopSelectX) {
				interchange(X);
				xInterchanged = true;
			}
			
			if(startSelectY > stopSelectY) {
				interchange(Y);
				yInterchanged = true;
			}
			
			// The composite stays at half opacity for the rest of paint, so selected zones are
			// drawn the same way.
			g2d.setComposite(makeComposite(0.5f));
			g2d.setColor(SELECT_COLOR);
			g2d.fillRect(startSelectX, startSelectY, stopSelectX - startSelectX, stopSelectY - startSelectY);
			
			if(xInterchanged)
				interchange(X);			
			if(yInterchanged)
				interchange(Y);
		}
		
		// show selected zones
		for(int i = 0; i < rs.size(); i++) {
			// Each selected cell is shaded by its stored label bounds.
			Rectangle r = rs.get(i);
			
			g2d.setComposite(makeComposite(0.5f));
			g2d.setColor(SELECT_COLOR);
			g2d.fillRect(r.x, r.y, r.width, r.height);
		}
	}
	
	/**
	 * Writes the circuit to its current name.
	 */
	protected void save() {
		writeToFile(name);		
	}
	
	/**
	 * Asks for a .tnn file, writes the circuit there and renames its task combo box entry in
	 * place.
	 */
	protected void saveAs() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));
		
		// filter allowed files
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
			       if(f.getName().toLowerCase().endsWith(".tnn") || f.isDirectory())
			          return true;
			       return false;
			}

			public String getDescription() {
			     return "TNN Files";
			}

		});
		
		int r = chooser.showSaveDialog(this);
		
		if(r == JFileChooser.APPROVE_OPTION) {
		    String file = chooser.getSelectedFile().getPath();
		    
		    // A .tnn extension is added when the chosen path does not end with it.
		    if(!file.substring(file.length() - 4, file.length()).equals(".tnn"))
		    	file += ".tnn";
		    
		    writeToFile(file);
		    
		    // change task name
			String string = Singleton.getInstance().tranformName(name);
					
			// insert new name in the task combo box
			int index;
					
			// Finds the entry for the old name; the new one is inserted at that index and the old
			// one, now shifted by one, is removed.
			for(index = 0; index < taskComboBox.getItemCount(); index++)
				if(taskComboBox.getItemAt(index).equals(string))
					break;
		    
			// The name must change before the new entry text is built from it.
			name = file;
			
			string = Singleton.getInstance().tranformName(name);
			
			taskComboBox.insertItemAt(string, index);
			taskComboBox.removeItemAt(index + 1);
		}
	}

	/**
	 * Writes the format the file constructor reads: a header line, one line per grid row, then one
	 * line per input name and per output name.
	 */
	private void writeToFile(String file) {
		try {
			PrintWriter out = new PrintWriter(file);
			
			// Header order is height, width, input count, output count.
			out.println(circuit.length + " " + circuit[0].length + " " + inputs.size() + " " + outputs.size());
			
			for(int i = 0; i < circuit.length; i++) {
				for(int j = 0; j < circuit[0].length; j++)
					out.print(circuit[i][j] + " ");
				out.println();
			}
			
			for(int i = 0; i < inputNames.size(); i++)
				out.println(inputNames.get(i));
			
			for(int i = 0; i < outputNames.size(); i++)
				out.println(outputNames.get(i));
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs even if writing failed; the analysis file is marked stale so it is written again.
		status = SAVED;
		analyzeFileCreated = false;
	}
	
	/**
	 * Swaps the start and stop selection coordinates on the X or Y axis.
	 */
	private void interchange(char z) {
		if(z == X) {
			int aux = startSelectX;
			startSelectX = stopSelectX;
			stopSelectX = aux;
		}
		else {
			int aux = startSelectY;
			startSelectY = stopSelectY;
			stopSelectY = aux;
		}
	}
	
	/**
	 * Receives mouse events from the window and each cell label and turns them into tile
	 * placement, hover marking, rubber-band selection and the context menu.
	 */
	class MyMouseListener implements MouseListener, MouseInputListener {
		private GuiCircuit parent;
			
		public MyMouseListener(GuiCircuit parent) {
			this.parent = parent;
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			// Left clicks edit cells; any other button opens the context menu on a cell.
			Object src = e.getSource();
			
			if(e.getButton() == MouseEvent.BUTTON1) {
				if(src instanceof JLabel) {
					JLabel source = (JLabel)e.getSource();
					
					// Clicks edit only in tile mode or while a paste is pending, and the clicked
					// label is found by scanning the window.
					if(!clickMode || pasteMode) {
						for(int i = startLine; i < startLine + circuitLabels.length; i++)
							for(int j = startColumn; j < startColumn + circuitLabels[0].length; j++) {
								if(source.equals(circuitLabels[i - startLine][j - startColumn])) {
									Singleton.getInstance().insertSoundPlay();
									// The grid is recorded before any edit, including an input or
									// output dialog that ends up cancelled.
									change();

									// A pending paste gets this circuit's name indexes first and
									// leaves paste mode; the block itself is placed by the
									// component branch below.
									if(pasteMode) {
										renumberPastedIO();
										
										pasteMode = false;
										iRed = -1;
									}
										
									// With no pending block a single tile is placed; input and
									// output tools ask for a name.
									if(component == null) {
										iRed = i;
										jRed = j;
										
										// IO specific
										if(crtTile == INPUT_TILE || crtTile == OUTPUT_TILE) {  
											// The target cell is stored before the dialog opens,
											// as the dialog blocks.
											relativeLine = iRed;
											relativeColumn = jRed;
											
											IODialog ioDialog;
											
											if(crtTile == INPUT_TILE)
												ioDialog = new IODialog("input", inputNames);
											else
												ioDialog = new IODialog("output", outputNames);
									
											ioDialog.setVisible(true);
											
											if(ioDialog.hasData()) {
												List<Object> list = ioDialog.getData();
												
												// Type 0 returns the index of an existing name;
												// another type returns a name string, looked up or
												// added.
												int type = (Integer)list.get(0);
												
												if(type == 0) {
													int k = (Integer)list.get(1);
													circuit[relativeLine][relativeColumn] = crtTile + k * 2;
												}
												else {
													String str = (String)list.get(1);
													int k;
													
													if(crtTile == INPUT_TILE)
														k = inputNames.indexOf(str);
													else
														k = outputNames.indexOf(str);
													
													// A new name goes to the end of the lists with its
													// scaled image, so its index is the old list size.
													if(k == -1) {
														if(crtTile == INPUT_TILE)
															k = inputNames.size();
														else
															k = outputNames.size();
														
														BufferedImage bi = Singleton.getInstance().createTextImage(str);
														
														if(crtTile == INPUT_TILE) {
															inputs.add(bi);
															inputNames.add(str);
															sizedInputs.add(resizeImage(bi));
														}
														else {
															outputs.add(bi);
															outputNames.add(str);
															sizedOutputs.add(resizeImage(bi));
														}
													}
													
													circuit[relativeLine][relativeColumn] = crtTile + k * 2;
												}
											}
										}
										else
											// insert tile
											circuit[i][j] = crtTile;									
									}
									else
										if(i + component.length <= circuit.length && j + component[0].length <= circuit[0].length) {
											// The block is copied only if it fits from the clicked
											// cell, otherwise it stays pending.
											for(int k = 0; k < component.length; k++)
												for(int m = 0; m < component[0].length; m++)
													circuit[i + k][j + m] = component[k][m];
											
											component = null;
										}
								}
							}
						
						// A left click in tile or paste mode leaves a SAVED circuit MODIFIED and
						// asks for a repaint.
						if(status == SAVED)
							status = MODIFIED;
						
						paint = true;
					}
				}
			}
			else {
				// open pop menu
				if(src instanceof JLabel) {
					// The clicked cell becomes the hovered cell so the menu acts on it.
					setCurrentTile(src);

					Rectangle r = ((JLabel)src).getBounds();
					// Event coordinates are relative to the label, so the label's position is
					// added to place the menu in the window.
					rightClickMenu.show(parent, r.x + e.getX(), r.y + e.getY());
					
					// Row and column actions from the menu use the cell under the pointer.
					relativeLine = iRed;
					relativeColumn = jRed;
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// Hovering marks the entered cell, except while the context menu is open so its target
			// stays put.
			Object src = e.getSource();
			
			if(src instanceof JLabel && !rightClickMenu.isVisible())
				setCurrentTile(src);
		}

		/**
		 * Sets iRed and jRed to the grid cell of the given label; the break ends only the inner
		 * loop.
		 */
		private void setCurrentTile(Object source) {
			for(int i = startLine; i < startLine + circuitLabels.length; i++)
				for(int j = startColumn; j < startColumn + circuitLabels[0].length; j++)
					if(source.equals(circuitLabels[i - startLine][j - startColumn])) {
						iRed = i;
						jRed = j;
						
						break;
					}
			
			paint = true;
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			// Leaving a cell clears the mark, but in click mode or with the menu open the mark is
			// kept.
			if(!clickMode && !rightClickMenu.isVisible()) {
				iRed = -1;
				jRed = -1;
				
				paint = true;
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// A left press in click mode anchors a new selection rectangle at the pointer.
			if(clickMode && e.getButton() == MouseEvent.BUTTON1) {
				System.out.println("Begin selection " + e.getX() + " " + e.getY());
				
				int x = 0;
				int y = 0;
				
				if(e.getSource() instanceof JLabel) {
					// Label-relative event coordinates are turned into window coordinates by
					// adding the label's position; events from the window itself need no offset.
					x = ((JLabel)e.getSource()).getX();
					y = ((JLabel)e.getSource()).getY();
				}
				
				startSelectX = x + e.getX();
				startSelectY = y + e.getY();
				
				// Start and stop begin equal, so a press with no drag draws an empty rectangle.
				stopSelectX = startSelectX;
				stopSelectY = startSelectY;
				
				paint = true;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			Object src = e.getSource();
			
			if(e.getButton() == MouseEvent.BUTTON1) {
				if(clickMode) {
					System.out.println("End selection " + startSelectX + " " + startSelectY + " " + stopSelectX + " " + stopSelectY); 
					
					// Normalizes the rectangle so its width and height are not negative.
					if(startSelectX > stopSelectX)
						interchange(X);
					
					if(startSelectY > stopSelectY)
						interchange(Y);
				
					// selected rectangle
					Rectangle r = new Rectangle(startSelectX, startSelectY, stopSelectX - startSelectX, stopSelectY - startSelectY);
					
					// destroy previous selection
					destroySelection();
					
					// Only labels lying wholly inside the rectangle are selected, stored with
					// their window row and column.
					for(int i = 0; i < circuitLabels.length; i++)
						for(int j = 0; j < circuitLabels[0].length; j++) {
							Rectangle l = circuitLabels[i][j].getBounds();
							
							if(r.contains(l)) {
								rs.add(l);
								is.add(i);
								js.add(j);
							}
						}
					
					paint = true;
					
					// Stops the rubber band from being drawn.
					startSelectX = -1;
				}
			}
			else {
				// open pop menu for selection
				if(src instanceof JLabel) {
					// A right release over a selected cell opens the menu for the selection;
					// elsewhere it clears the selection.
					boolean insideSelectedZone = false;
					
					Rectangle r = ((JLabel)src).getBounds();
					
					for(int i = 0; i < rs.size(); i++)
						if(rs.get(i).contains(r)) {
							insideSelectedZone = true;
							break;
						}
					
					if(insideSelectedZone) {
						rightClickMenu.show(parent, r.x + e.getX(), r.y + e.getY());
						
						relativeLine = iRed;
						relativeColumn = jRed;
					}
					else
						destroySelection();
				}
				else
					// clear selection
					destroySelection();

				paint = true;
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Dragging in click mode moves the free corner, using the same offset rule as a press.
			if(clickMode) {
				int x = 0;
				int y = 0;
				
				if(e.getSource() instanceof JLabel) {
					x = ((JLabel)e.getSource()).getX();
					y = ((JLabel)e.getSource()).getY();
				}

				stopSelectX = x + e.getX();
				stopSelectY = y + e.getY();
								
				paint = true;
			}
		}

		/**
		 * Plain motion needs no handling; hover is tracked through enter and exit events.
		 */
		@Override
		public void mouseMoved(MouseEvent e) {}
	}
}
