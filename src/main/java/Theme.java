/*
 * One theme: two image resource paths, which Singleton passes to createBasic, and two paint
 * colors.
 */
import java.awt.Color;

public class Theme {

	private String tileBackground;
	private String circuitBackground;
	private Color wireColor;
	private Color semiconductorColor;

	/**
	 * The arguments are interleaved: tile background, wire color, circuit background,
	 * semiconductor color.
	 */
	public Theme(String tileBackground, Color wireColor,
			String circuitBackground, Color semiconductorColor) {
		super();
		this.tileBackground = tileBackground;
		this.wireColor = wireColor;
		this.circuitBackground = circuitBackground;
		this.semiconductorColor = semiconductorColor;
	}

	public String getTileBackground() {
		return tileBackground;
	}

	public String getCircuitBackground() {
		return circuitBackground;
	}

	public Color getWireColor() {
		return wireColor;
	}

	public Color getSemiconductorColor() {
		return semiconductorColor;
	}

}
