/*
 * A modal dialog asks for a set number of numeric parameters and checks each one with BigDecimal.
 * When all of them pass, it joins them with single spaces into one string and closes. The caller
 * reads hasData, which stays false until a fully valid submit, and then reads getData.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AnalyzeDialog extends JDialog implements ActionListener,
		Definitions {
	private static final long serialVersionUID = 1L;
	private boolean APPROVE_OPTION;
	private List<JTextField> parameterTextFs;
	private JButton submitAnalyzeButton;
	private JLabel message;
	private String parameters;

	public AnalyzeDialog(int nrParameters) {

		Singleton singleton = Singleton.getInstance();

		setLayout(null);

		parameterTextFs = new ArrayList<JTextField>();
		// Rows sit 40 pixels apart from y = 50. With three parameters the fields are at 50, 90 and
		// 130, so y is 170, the button is at 190, the message is at 240 and the window is 320
		// high.
		for (int i = 0; i < nrParameters; i++) {
			JLabel label = singleton.createLabel("Parameter " + (i + 1) + ":  ",
					100, 50 + i * 40, 150, 20, null, this);
			label.setHorizontalAlignment(JLabel.RIGHT);
			parameterTextFs.add(singleton.createTextField(10, 250, 50 + i * 40,
					100, 20, this));
		}

		int y = 50 + nrParameters * 40;
		submitAnalyzeButton = singleton.createButton("Submit", 200, y + 20,
				100, 20, this, this);
		message = singleton.createLabel("", 150, y + 70, 250, 20,
				MESSAGE_COLOR, this);

		setPreferredSize(new Dimension(500, y + 150));
		setBounds(Main.fullSizeWidth / 2 - 250, Main.fullSizeHeight / 2
				- (y + 150) / 2, 500, y + 150);

		APPROVE_OPTION = false;
		setModal(true);
	}

	public String getData() {
		return parameters;
	}

	public boolean hasData() {
		return APPROVE_OPTION;
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(submitAnalyzeButton)) {
			parameters = "";

			for (int i = 0; i < parameterTextFs.size(); i++) {
				String parameter = parameterTextFs.get(i).getText().trim();
				try {
					// The first value that BigDecimal rejects, an empty field included, shows the
					// message and returns, so the dialog stays open and APPROVE_OPTION stays
					// false.
					new BigDecimal(parameter);
				} catch (NumberFormatException ex) {
					message.setText("The input data is not correct");
					return;
				}
				// The values "1" and " 2.5 " give "1 2.5". With zero parameters the loop is
				// skipped and the empty string is approved.
				parameters += (i == 0 ? "" : " ") + parameter;
			}

			APPROVE_OPTION = true;
			dispose();
		}
	}
}
