/*
 * Shows a truth table for a circuit, launches an external simulation script, and polls for its
 * finish so the results can fill the output columns. The constructor builds the input combinations
 * and starts the script. update, called repeatedly, waits for a progress file to appear. Once that
 * file can be opened, endSimulation parses the script's output file into the table and the polling
 * stops.
 */
import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class GuiSimulation extends Gui {
	private static final long serialVersionUID = 1L;

	private JTable table;
	private JScrollPane tableVerticalScroll;
	private JLabel messageLabel;
	
	private char messPoints;
	
	private String name;
	private String inputFile;
	private String outputFile;
	
	private List<String> inputNames;
	
	private int nrInputs;
	private int nrOutputs;
	
	int ID;
	
	private boolean end;
	
	/**
	 * Paints every cell of a column with one fixed background. Inputs use yellow and outputs use
	 * green.
	 */
	class ColoredTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		
		private Color color;

        public ColoredTableCellRenderer(Color color) {
        	this.color = color;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            setEnabled(table == null || table.isEnabled());
            
            setBackground(color);
			super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            
			return this;
        }
    }
	
	public GuiSimulation(String name, int ID, List<String> outputs, List<String> inputs) {
		System.out.println(outputs.toString());
		System.out.println(inputs.toString());
		
		nrInputs = inputs.size();
		nrOutputs = outputs.size();
		
		// Inputs come first, then outputs, so inputs [a, b] and outputs [q] give the columns a, b,
		// q.
		String[] columns = new String[outputs.size() + inputs.size()];
		for (int i = 0; i < columns.length; i++) {
			if (i < inputs.size()) columns[i] = inputs.get(i);
			else columns[i] = outputs.get(i - inputs.size());
		}
		
		// The row count is 2 to the power of the input count, one row per combination; zero inputs
		// still give one row.
		int nrRows = 1;
		for (int i = 0; i < inputs.size(); i++) {
			nrRows *= 2;
		}
		
		Integer[][] rows = new Integer[nrRows][columns.length];
		
		inputNames = new ArrayList<String>();
		
		for (int i = 0; i < rows.length; i++) {
			// Writes the row index in binary, most significant bit first. With 2 inputs, row 2
			// gives 2/2=1, then 0/1=0, so "10". This bit string is the key endSimulation uses to
			// find the row.
			int x = i; int y = nrRows/2;
			String inName = "";
			for (int j = 0; j < nrInputs; j++) {
				rows[i][j] = x / y;
				inName += (x / y);
				x %= y;
				y /= 2;
			}
			
			inputNames.add(inName);
		}
		
		System.out.println(inputNames.toString());
		
		System.out.println("Constructor simulation");
		
		table = new JTable(rows, columns);
		table.setBounds(150, 150, Main.fullSizeWidth - 260, Main.fullSizeHeight - 250);
		
		ColoredTableCellRenderer inputRenderer = new ColoredTableCellRenderer(Color.yellow);
		ColoredTableCellRenderer outputRenderer = new ColoredTableCellRenderer(Color.green);
		
		for (int i = 0; i < columns.length; i++) {
			if (i < inputs.size()) table.getColumnModel().getColumn(i).setCellRenderer(inputRenderer);
			else table.getColumnModel().getColumn(i).setCellRenderer(outputRenderer);
		}
		
		tableVerticalScroll = new JScrollPane(table);
		tableVerticalScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableVerticalScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		tableVerticalScroll.setBounds(150, 150, Main.fullSizeWidth - 260, Main.fullSizeHeight - 250);
		
		add(tableVerticalScroll);
	
		messageLabel = Singleton.getInstance().createLabel("Simulating...", Main.fullSizeWidth / 2 - 75, 100, 150, 20, Color.WHITE, this);
		messPoints = 3;
		
		this.name = name;
		this.ID = ID;
		
		initSimulation();
		
		simulate();
		
		end = false;
		
		closeTaskItem.setEnabled(true);
	}
	
	private void simulate() {
		String cmd = "";
		
		try {
			String nameOS = System.getProperty("os.name");
			cmd = "sim.bat ";
			if (!nameOS.contains("Windows"))
				cmd = "./sim.sh ";
			
			// Runtime.exec does not wait for the script. The third argument names the progress
			// file that update polls for, for example "c.sim3.prg" for output "c.sim" and ID 3.
			cmd = cmd + this.inputFile + " " + this.outputFile + " " + this.outputFile + ID + "." + PROGRESS_FILE;
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.paint = true;

	}
	
	private void initSimulation() {
		// Drops the last three characters of the name before adding the suffix, so "c.tnn" becomes
		// "c.anlz" and "c.sim".
		inputFile = this.name.substring(0, this.name.length() - 3) + Definitions.ANALYZE_FILE;
		outputFile = this.name.substring(0, this.name.length() - 3) + Definitions.SIMULATION_FILE;
		
		inputFile = Singleton.getInstance().tranformName(inputFile);
		outputFile = Singleton.getInstance().tranformName(outputFile);
		
		this.paint = true;
	}
	
	private void endSimulation() {
		try {
			BufferedReader in = new BufferedReader(new FileReader(outputFile));
			Scanner scanner = new Scanner(in);
			
			// Tokens come in records of nrOutputs*2+3. Token 1 is the input bit string that
			// selects the row. Odd tokens from 3 onward are output values for column nrInputs +
			// i/2 - 1, so i=3 fills the first output column. i resets after the last token of each
			// record.
			int i = 0; int line = -1;
			while (scanner.hasNext()) {
				String string = scanner.next();
				
				if (i == 1) {
					line = inputNames.indexOf(string);
				} else if (i > 1 && i % 2 == 1) {
					Scanner sc = new Scanner(string);
					int x = sc.nextInt();
					table.setValueAt(x, line, nrInputs + (i / 2 - 1));
				}
				
				if (i == nrOutputs * 2 + 2) {
					i = -1; 
				}

				i++;
			}
			
			end = true;
			this.paint = true;
			
			in.close();
		
			this.messageLabel.setText("Simulation results:");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void update() {
		if (this.paint) {
			repaint();
			this.paint = false;
		}
		
		// Opening the progress file succeeds only once the script has created it. Until then, each
		// poll prints a stack trace. After the results are loaded, the file is deleted with rm.
		if (!end) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(this.outputFile + ID + "." + PROGRESS_FILE));
				endSimulation();
				in.close();
				
				String cmd = "rm " + this.outputFile + ID + "." + PROGRESS_FILE;
				Runtime.getRuntime().exec(cmd);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (!end) {
				try {
					// Blocks the calling thread for a second per poll, then cycles the trailing
					// dots through 1, 2, 3.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				messPoints++;
				if (messPoints == 4) messPoints = 1;
				
				String message = "Simulating";				
				for (int i = 0; i < messPoints; i++) {
					message += ".";
				}
				messageLabel.setText(message);
			}
		}
	}
}
