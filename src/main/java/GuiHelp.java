/*
 * Shows the text of a file named "readme" from the working directory in a scrollable text area,
 * added as its own panel; the file is read line by line and each line is appended with a newline
 * restored, since readLine drops line endings. If the file is missing or unreadable, a stack trace
 * is printed and the area keeps whatever was read so far.
 */
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class GuiHelp extends Gui {
	private static final long serialVersionUID = 1L;

	JTextArea textArea;
	JScrollPane areaScrollPane;
	
	public GuiHelp() {
		textArea = new JTextArea();
		
		textArea.setBounds(150, 150, Main.fullSizeWidth - 260, Main.fullSizeHeight - 500);
		
		textArea.setFont(new Font("Arial", Font.PLAIN, 24));
		areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		areaScrollPane.setBounds(150, 150, Main.fullSizeWidth - 260, Main.fullSizeHeight - 250);
		
		add(areaScrollPane);
		
		try {
			BufferedReader in = new BufferedReader(new FileReader("readme"));
			String str = in.readLine();
			
			while (str != null) {
				this.textArea.append(str + "\n");
				str = in.readLine();
			}
			
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
