/*
 * A modal dialog lets the user pick an existing input or output name from a combo box, or type a
 * new one. A valid submit fills data with two entries: CREATED_IO with the chosen combo index, or
 * NEW_IO with the new name. It then sets the approve flag and closes. An invalid submit only shows
 * the message and leaves the dialog open.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class IODialog extends JDialog implements ActionListener, Definitions {
	private static final long serialVersionUID = 1L;
	private boolean APPROVE_OPTION;
	private JComboBox<String> namesComboBox;
	private JTextField nameTextF;
	private JButton submitButton;
	private JLabel message;
	private List<Object> data;

	public IODialog(String type, List<String> names) {

		Singleton singleton = Singleton.getInstance();

		setLayout(null);

		JLabel label = singleton.createLabel("Existing " + type + ":  ", 50, 50,
				150, 20, null, this);
		label.setHorizontalAlignment(JLabel.RIGHT);
		namesComboBox = singleton.createComboBox(200, 50, 100, 20, this);
		for (int i = 0; i < names.size(); i++)
			namesComboBox.addItem(names.get(i));

		label = singleton.createLabel("New " + type + ":  ", 50, 100, 150, 20,
				null, this);
		label.setHorizontalAlignment(JLabel.RIGHT);
		nameTextF = singleton.createTextField(10, 200, 100, 100, 20, this);
		submitButton = singleton.createButton("Submit", 150, 150, 100, 20,
				this, this);
		message = singleton.createLabel("", 100, 200, 250, 20, MESSAGE_COLOR,
				this);

		setPreferredSize(new Dimension(400, 300));
		setBounds(Main.fullSizeWidth / 2 - 200, Main.fullSizeHeight / 2 - 150,
				400, 300);

		APPROVE_OPTION = false;
		setModal(true);
	}

	public List<Object> getData() {
		return data;
	}

	public boolean hasData() {
		return APPROVE_OPTION;
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(submitButton)) {
			// Scanner splits the text on whitespace, so surrounding spaces are ignored: "  a "
			// yields the single token "a", and an empty or blank field yields none.
			Scanner sc = new Scanner(nameTextF.getText());
			data = new ArrayList<Object>();

			if (!sc.hasNext()) {
				// no new name: the chosen existing one
				if (namesComboBox.getSelectedIndex() == -1) {
					message.setText("The input data is not correct");

				} else {
					data.add(CREATED_IO);
					data.add(namesComboBox.getSelectedIndex());
					APPROVE_OPTION = true;
					dispose();
				}
			} else {
				String name = sc.next();

				// A second token, as in "a b", or a name longer than MAX_NR_CHAR_INPUT is
				// rejected; EditingTest expects "abcd" to fail and "a" to pass.
				if (sc.hasNext() || name.length() > MAX_NR_CHAR_INPUT) {
					message.setText("The input data is not correct");

				} else {
					data.add(NEW_IO);
					data.add(name);
					APPROVE_OPTION = true;
					dispose();
				}
			}
		}
	}
}
