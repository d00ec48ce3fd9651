/*
 * Runs an external analysis script on a circuit's netlist in the background and shows what the
 * script writes. The constructor derives the input, output and progress file names, starts the
 * script with them and returns at once. Main's loop calls update every 20 ms, and once the
 * progress file exists, endAnalyze reads the output into the text area and deletes the progress
 * file. It then sets end, so this happens only once.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * The task that runs an analysis tool on the netlist of a circuit and shows its result.
 */
public class GuiAnalyze extends Gui {
	private static final long serialVersionUID = 1L;

	private JTextArea textArea;
	private JScrollPane areaScrollPane;
	private JLabel messageLabel;

	private String name;
	private String exec;
	private String parameters;
	private String inputFile;
	private String outputFile;
	private String progressFile;

	/**
	 * Appended to the output file name, so runs with different IDs write different files.
	 */
	int ID;

	private boolean end;

	public GuiAnalyze(String name, int ID, String exec, String parameters) {
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font("Arial", Font.PLAIN, 24));

		areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		areaScrollPane.setBounds(150, 150, Main.fullSizeWidth - 260, Main.fullSizeHeight - 250);

		add(areaScrollPane);

		messageLabel = Singleton.getInstance().createLabel("Analyzing...", Main.fullSizeWidth / 2 - 75, 100, 150, 20, Color.WHITE, this);

		this.name = name;
		this.ID = ID;
		this.exec = exec;
		this.parameters = parameters;

		initAnalyze();

		analyze();

		end = false;

		closeTaskItem.setEnabled(true);
	}

	private void initAnalyze() {
		// Drops the last three characters of the name, so "gate.tnn" gives "gate." with the dot
		// kept.
		String base = this.name.substring(0, this.name.length() - 3);

		inputFile = Singleton.getInstance().tranformName(base + Definitions.ANALYZE_FILE);
		outputFile = Singleton.getInstance().tranformName(base + this.exec + ID);
		progressFile = outputFile + "." + Definitions.PROGRESS_FILE;

		this.paint = true;
	}

	private void analyze() {
		// The script is chosen by OS: exec.bat on Windows, otherwise ./exec.sh in the working
		// directory. Its arguments are the input file, the parameter string as typed, the output
		// file and the progress file.
		String cmd = this.exec + ".bat ";
		if (!System.getProperty("os.name").contains("Windows"))
			cmd = "./" + this.exec + ".sh ";

		cmd = cmd + this.inputFile + " " + this.parameters + " " + this.outputFile + " " + this.progressFile;
		try {
			// exec does not wait for the process, so the result is collected later through update.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.paint = true;
	}

	private void endAnalyze() {
		try {
			BufferedReader in = new BufferedReader(new FileReader(outputFile));
			String str = in.readLine();

			while (str != null) {
				textArea.append(str + "\n");
				str = in.readLine();
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new File(progressFile).delete();

		messageLabel.setText("Analysis results:");
		end = true;
		this.paint = true;
	}

	@Override
	public void update() {
		if (!end && new File(progressFile).exists())
			endAnalyze();

		super.update();
	}
}
