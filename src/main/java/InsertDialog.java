/*
 * A modal dialog that asks how many items to insert. The caller shows it, then checks hasData and
 * reads getData only when that is true. Submit validates the field, shows an error and stays open
 * on bad input, and disposes itself once a value of at least 1 is stored.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class InsertDialog extends JDialog implements ActionListener,
		Definitions {
	private static final long serialVersionUID = 1L;
	/**
	 * Only accepted input sets this, so closing the window any other way leaves it false.
	 */
	private boolean APPROVE_OPTION;
	private JTextField howManyTextF;
	private JButton submitInsertButton;
	private JLabel message;
	int howMany;

	public InsertDialog() {

		Singleton singleton = Singleton.getInstance();

		setLayout(null);

		JLabel label = singleton.createLabel("How many ?  ", 150, 50, 100, 20,
				null, this);
		label.setHorizontalAlignment(JLabel.RIGHT);
		howManyTextF = singleton.createTextField(10, 250, 50, 100, 20, this);
		submitInsertButton = singleton.createButton("Submit", 200, 150, 100, 20,
				this, this);
		message = singleton.createLabel("Inserting", 150, 200, 200, 20,
				MESSAGE_COLOR, this);

		setPreferredSize(new Dimension(500, 300));
		setBounds(Main.fullSizeWidth / 2 - 250, Main.fullSizeHeight / 2 - 150,
				500, 300);

		APPROVE_OPTION = false;
		setModal(true);

	}

	public int getData() {
		return howMany;
	}

	public boolean hasData() {
		return APPROVE_OPTION;
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(submitInsertButton)) {
			// Only the first token is read, so "3 abc" is accepted as 3, while "abc" or "0" is
			// rejected.
			Scanner sc = new Scanner(howManyTextF.getText());
			if (!sc.hasNextInt()) {
				message.setText("The input data is not correct");

			} else {
				howMany = sc.nextInt();

				if (howMany < 1) {

					message.setText("The input data is not correct");

				} else {

					APPROVE_OPTION = true;
					dispose();

				}
			}

		}
	}
}
