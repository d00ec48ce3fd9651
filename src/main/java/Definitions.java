import java.awt.Color;

public interface Definitions {
	/**
	 * The tool lists hold 20 tiles (indices 0-19), and Gui.createToolsMenu groups only indices
	 * 0-18.
	 */
	public static final int NR_TILES = 21;
	/**
	 * Indices 0-14 are the blank, transistor and wired tiles in the Tools menu; the voltage tiles
	 * start at index 15.
	 */
	public static final int NR_BASIC_TILES = 15;
	
	public final static int LEFT_CLICK = 1;
	public final static int RIGHT_CLICK = 2;
	
	
	// Start and end points for the wires
	public static final char X = 0;
	public static final char Y = 1;
		
	
	public static final char NEW = 0;
	public static final char MODIFIED = 1;
	public static final char SAVED = 2;
	
	public static final Color BACKGROUND_COLOR = Color.DARK_GRAY;
	// the selection color of all components must be a visible one
	public static final Color SELECT_COLOR = Color.BLUE;
	// the color with which a component is marked when hovered over it
	public static final Color OVER_TILE_COLOR = Color.RED;
	// color for the pop-up arrow buttons
	public static final Color ARROW_COLOR = Color.YELLOW;
	// color for the text displayed on the pop-up windows
	public static final Color MESSAGE_COLOR = Color.RED;
	
	// the default dimension in pixels of 1 square unit for drawing wires
	public static final int WIRE_DIM = 15;
	// the default dimension in pixels of 1 square unit for drawing borders on tiles
	public static final int BORDER_TILE_DIM = 2;
	// tile types
	public static final int P_TILE = 1; 
	/**
	 * These values match the index ranges that Gui.createToolsMenu groups: transistors 1-2,
	 * voltage 15-16 and IO 17-18. Renumbering one means moving those ranges as well.
	 */
	public static final int N_TILE = 2;
	public static final int VCC_TILE = 15; 
	public static final int VDD_TILE = 16; 
	public static final int INPUT_TILE = 17; 
	public static final int OUTPUT_TILE = 18; 
	
	// default image dimension in pixels
	public static final int IMAGE_DIMENSION = 200; 
	// maximum number of characters for a name of a tile
	public static final int MAX_NR_CHAR_INPUT = 3;
	// the default size of the font for writing names
	public static final int FONT_SIZE = 72;
	// the width of a character
	public static final int CHAR_WIDTH = 50;
	// IO tile states
	public static final int CREATED_IO = 0;
	public static final int NEW_IO = 1;
	
	public static final int DELTA = 3;

	public static final int MIN_TILE_DIM = 10;
	/**
	 * The upper bound follows the tile image size, so changing IMAGE_DIMENSION also moves this
	 * limit.
	 */
	public static final int MAX_TILE_DIM = IMAGE_DIMENSION;
	
	// output files names for NMosFet, PMosFet and Wire segments
	public static final String ANALYZE_FILE = "anlz";
	// name for simulating.sh/bat output file
	public static final String SIMULATION_FILE = "sim";
	
	/**
	 * GuiSimulation polls for a file named outputFile + ID + ".prg". That file only appearing is
	 * what marks a simulation as finished.
	 */
	public static final String PROGRESS_FILE = "prg";
}
