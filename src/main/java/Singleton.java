/*
 * One shared instance gives the program Swing widget builders, two sound clips, PDF export, an
 * untitled-document counter and circuit tile images. Tiles are painted from the current Theme:
 * createBasic composes a bordered background, and the wire, transistor and text painters draw on
 * top of it. setCrtThemeIndex only records an index, so changeTheme must follow it to load that
 * theme and refresh every open window.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

public class Singleton implements Definitions {

	private static final Singleton INSTANCE = new Singleton();

	PdfExporter pdfExporter;

	private AudioClip insertSound;
	private AudioClip deleteSound;

	private int nrUntitled;

	private List<Theme> themes;
	private int crtThemeIndex;
	private Theme crtTheme;

	/**
	 * A failure loading the exporter or sounds is printed and construction continues, so the
	 * themes are still built. Index 1, the second theme, is the starting one.
	 */
	private Singleton() {
		try {
			pdfExporter = new PdfExporter();
			URL url = this.getClass().getResource("sounds/insert.wav");
			insertSound = Applet.newAudioClip(url);
			url = this.getClass().getResource("sounds/delete.wav");
			deleteSound = Applet.newAudioClip(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		nrUntitled = 1;
		themes = new ArrayList<>();
		themes.add(new Theme("images/theme0-tileBackground.png", Color.BLACK,
				"images/theme0-circuitBackground.png", Color.GRAY));
		themes.add(new Theme("images/theme1-tileBackground.png", Color.BLACK,
				"images/theme1-circuitBackground.png", Color.GRAY));
		crtThemeIndex = 1;
		crtTheme = themes.get(crtThemeIndex);
	}

	public static Singleton getInstance() {
		return INSTANCE;
	}

	public JMenuItem createMenuItem(String name, JComponent parent,
			ActionListener al) {
		JMenuItem menuItem = new JMenuItem(name);
		menuItem.addActionListener(al);
		parent.add(menuItem);
		return menuItem;
	}

	public JTextField createTextField(int size, int x, int y, int width,
			int height, Container parent) {

		// creez textFieldul
		JTextField textField = new JTextField(size);
		textField.setBounds(x, y, width, height);
		parent.add(textField);
		return textField;
	}

	public JButton createButton(String name, int x, int y, int width,
			int height, Container parent, ActionListener al) {
		// creez butonul
		JButton button = new JButton(name);
		button.setBounds(x, y, width, height);
		button.addActionListener(al);
		parent.add(button);
		return button;
	}

	public JLabel createLabel(String text, int x, int y, int width, int height,
			Color color, Container parent) {
		JLabel label = new JLabel();
		label.setBounds(x, y, width, height);
		if (color != null)
			label.setForeground(color);
		label.setText(text);
		parent.add(label);
		return label;
	}

	public JComboBox<String> createComboBox(int x, int y, int width, int height,
			Container parent) {
		JComboBox<String> comboBox = new JComboBox<String>();
		comboBox.setBounds(x, y, width, height);
		parent.add(comboBox);
		return comboBox;
	}

	/**
	 * Keeps the text after the last backslash, then after the last slash: "C:\docs/a.txt" becomes
	 * "docs/a.txt", then "a.txt". A string with neither separator is unchanged because lastIndexOf
	 * gives -1.
	 */
	public String tranformName(String string) {
		string = string.substring(string.lastIndexOf('\\') + 1);
		string = string.substring(string.lastIndexOf('/') + 1);
		return string;
	}

	public BufferedImage createTextImage(String text) {
		BufferedImage image = createBasic(
				crtTheme.getTileBackground(),
				crtTheme.getCircuitBackground());
		Graphics2D grap = image.createGraphics();
		grap.setColor(crtTheme.getWireColor());
		grap.setFont(new Font("SansSerif", Font.BOLD, FONT_SIZE));
		// Centres the text on x = 100 using CHAR_WIDTH per character, so a three-letter label
		// starts 1.5 character widths left of 100. The baseline is y = 118.
		grap.drawString(text, 100 - ((text.length() * CHAR_WIDTH) / 2), 118);
		return image;
	}

	/**
	 * Uses the border image as the canvas and paints the background over it, inset by
	 * BORDER_TILE_DIM on each side and shrunk by twice that. On IOException the result is null or
	 * the bare border image.
	 */
	public BufferedImage createBasic(String background, String border) {

		BufferedImage image = null;
		try {
			URL url = this.getClass().getResource(border);
			image = ImageIO.read(url);
			Graphics2D grap = image.createGraphics();

			url = this.getClass().getResource(background);
			BufferedImage backgroundImage = ImageIO.read(url);
			grap.drawImage(backgroundImage, BORDER_TILE_DIM, BORDER_TILE_DIM, backgroundImage.getWidth() - 2 * BORDER_TILE_DIM,
					backgroundImage.getHeight() - 2 * BORDER_TILE_DIM, null);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/*
	 * 1111 up right down left
	 */

	private BufferedImage createWired(int drawing) {

		BufferedImage image = createBasic(
				crtTheme.getTileBackground(),
				crtTheme.getCircuitBackground());
		Graphics2D grap = image.createGraphics();
		grap.setColor(crtTheme.getWireColor());

		// Bits are taken from the highest down, so the value must lie in 0..15. For 13 (8+4+1), up
		// and right are drawn and 13 becomes 5, then 1. The down test fails and left is drawn.
		if (drawing / 8 == 1) {
			grap = drawVerticalUp(grap);
			drawing = drawing % 8;
		}

		if (drawing / 4 == 1) {
			grap = drawHorizontalRight(grap);
			drawing = drawing % 4;
		}

		if (drawing / 2 == 1) {
			grap = drawVerticalDown(grap);
			drawing = drawing % 2;
		}

		if (drawing > 0) {

			grap = drawHorizontalLeft(grap);

		}
		return image;
	}

	private BufferedImage createTransistor(String text) {

		BufferedImage image = createBasic(
				crtTheme.getTileBackground(),
				crtTheme.getCircuitBackground());
		Graphics2D grap = image.createGraphics();
		// The vertical line uses the semiconductor color and the left arm the wire color. The
		// letter sits at a fixed point right of the vertical line.
		grap.setColor(crtTheme.getSemiconductorColor());
		grap = drawVerticalUp(grap);
		grap = drawVerticalDown(grap);
		grap.setColor(crtTheme.getWireColor());
		grap = drawHorizontalLeft(grap);
		grap.setFont(new Font("SansSerif", Font.BOLD, FONT_SIZE));
		grap.drawString(text, 136, 82); //coordonatale in functie de font

		return image;
	}

	private Graphics2D drawHorizontalLeft(Graphics2D grap) {
		int halfWireWidth = 7;
		int excess = 22;
		int length = 100;
		int border = BORDER_TILE_DIM;
		// Runs from the border to x = 122, past the centre at 100, so it overlaps the right arm
		// starting at x = 78 and joined arms meet with no gap. The wire is 15 pixels thick, y 93
		// to 107.
		grap.fillRect(border, length - halfWireWidth, (length + excess) - border,
				2 * halfWireWidth + 1);
		return grap;
	}

	private Graphics2D drawHorizontalRight(Graphics2D grap) {
		int halfWireWidth = 7;
		int excess = 22;
		int length = 100;
		int border = BORDER_TILE_DIM;
		grap.fillRect(length - excess, length - halfWireWidth,
				(length + excess) - border, 2 * halfWireWidth + 1);
		return grap;
	}

	private Graphics2D drawVerticalUp(Graphics2D grap) {
		int halfWireWidth = 7;
		int excess = 22;
		int length = 100;
		int border = BORDER_TILE_DIM;
		// Same geometry turned vertical: down to y = 122, overlapping the downward arm that starts
		// at y = 78.
		grap.fillRect(length - halfWireWidth, border, 2 * halfWireWidth + 1,
				(length + excess) - border);
		return grap;
	}

	private Graphics2D drawVerticalDown(Graphics2D grap) {
		int halfWireWidth = 7;
		int excess = 22;
		int length = 100;
		int border = BORDER_TILE_DIM;
		grap.fillRect(length - halfWireWidth, length - excess, 2 * halfWireWidth + 1,
				(length + excess) - border);
		return grap;
	}

	public List<BufferedImage> createTiles() {

		// Each value is an arm mask for createWired, so this order fixes which shape lands at
		// which tile position.
		int vector[] = { 5, 10, 3, 9, 12, 6, 13, 7, 11, 14, 15 };

		List<BufferedImage> tiles = new ArrayList<BufferedImage>();

		// Resulting order: plain tile, "p" and "n" transistors, eleven wired tiles in vector
		// order, the arc tile, four text tiles, images/19.png, then a tile with the two
		// backgrounds swapped.
		BufferedImage image = createBasic(
				crtTheme.getTileBackground(),
				crtTheme.getCircuitBackground());
		tiles.add(image);

		image = createTransistor("p");
		tiles.add(image);

		image = createTransistor("n");
		tiles.add(image);

		for (int i = 0; i < vector.length; i++) {
			image = createWired(vector[i]);
			tiles.add(image);
		}

		image = createBasic(
				crtTheme.getTileBackground(),
				crtTheme.getCircuitBackground());
		Graphics2D grap = image.createGraphics();
		grap.setColor(crtTheme.getWireColor());
		// Vertical stubs at top and bottom and a full horizontal wire. A thick round-capped half
		// circle centred on (100, 100) is then drawn from 90 through 180 degrees, bulging left.
		grap.fillRect(98 - 5, 2, 2 * 7 + 1, 2 * 25);
		grap.fillRect(98 - 5, 152, 2 * 7 + 1, 2 * 25);
		grap = drawHorizontalLeft(grap);
		grap = drawHorizontalRight(grap);
		Stroke oldStroke = grap.getStroke();
		grap.setStroke(new BasicStroke(15.0f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		grap.drawArc(50, 50, 100, 100, 90, 180);
		grap.setStroke(oldStroke);

		tiles.add(image);

		String[] strings = { "Vcc", "Vdd", "In", "Out" };

		for (int i = 0; i < strings.length; i++) {
			image = createTextImage(strings[i]);
			tiles.add(image);
		}

		try {
			URL url = this.getClass().getResource("images/19.png");
			image = ImageIO.read(url);
			tiles.add(image);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The arguments are reversed relative to the other calls, so the circuit background
		// becomes the canvas.
		image = createBasic(crtTheme.getCircuitBackground(),
				crtTheme.getTileBackground());
		tiles.add(image);

		return tiles;
	}

	/**
	 * Loads the theme at the stored index, then rebuilds the toolbar and tools menu of each window
	 * in Main.guiList. Circuit windows also get their own changeTheme call.
	 */
	public void changeTheme() {
		crtTheme = themes.get(crtThemeIndex);
		for (int i = 0; i < Main.guiList.size(); i++) {
			System.out.println(i);
			Gui gui = Main.guiList.get(i);
			gui.createToolbar();
			gui.createToolsMenu();
			if (gui instanceof GuiCircuit) {
				((GuiCircuit) gui).changeTheme();
			}
		}
	}

	public void export(String file, Image awtImg, int height, int width) {
		pdfExporter.exportToPdf(file, awtImg, height, width);
	}

	public void insertSoundPlay() {
		insertSound.play();
	}

	public void deleteSoundPlay() {
		deleteSound.play();
	}

	public int getNrUntitled() {
		return nrUntitled;
	}

	public void setNrUntitled(int nrUntitled) {
		this.nrUntitled = nrUntitled;
	}

	public int getCrtThemeIndex() {
		return crtThemeIndex;
	}

	/**
	 * Only records the index; nothing is reloaded until changeTheme runs.
	 */
	public void setCrtThemeIndex(int crtThemeIndex) {
		this.crtThemeIndex = crtThemeIndex;
	}
}
