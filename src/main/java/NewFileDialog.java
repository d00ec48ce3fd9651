/*
 * A modal dialog that collects the width and height of a new circuit. The caller shows it and
 * checks hasData before calling getData. Pressing "New circuit" parses both fields. On any problem
 * it reports in the message label and stays open. Only when both values are at least 1 does it set
 * the approval flag and dispose itself.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewFileDialog extends JDialog implements ActionListener, Definitions {

    private static final long serialVersionUID = 1L;

    private boolean APPROVE_OPTION;

    private JTextField widthTF;
    private JTextField heightTF;

    private JButton newButton;

    private JLabel message;

    int circuitWidth;
    int circuitHeight;

    public NewFileDialog() {
        setLayout(null);

        Singleton.getInstance().createLabel("Width:", 50, 50, 100, 20, null, this);
        Singleton.getInstance().createLabel("Height:", 50, 100, 100, 20, null, this);

        widthTF = new JTextField(10);
        widthTF.setBounds(150, 50, 100, 20);
        add(widthTF);
        heightTF = new JTextField(10);
        heightTF.setBounds(150, 100, 100, 20);
        add(heightTF);

        newButton = new JButton("New circuit");
        newButton.setBounds(100, 150, 100, 20);
        newButton.addActionListener(this);
        add(newButton);

        // The label starts empty and is filled only when input is rejected.
        message = Singleton.getInstance().createLabel("", 50, 180, 200, 20, MESSAGE_COLOR, this);

        setPreferredSize(new Dimension(300, 300));
        setBounds(Main.fullSizeWidth / 2 - 150, Main.fullSizeHeight / 2 - 150, 300, 300);
        APPROVE_OPTION = false;
        setModal(true);
    }

    /**
     * Height comes first, then width: width 8 and height 5 give [5, 8], so callers must index the
     * list accordingly.
     */
    public List<Integer> getData() {

        List<Integer> dimensions = new ArrayList<Integer>();
        dimensions.add(circuitHeight);
        dimensions.add(circuitWidth);

        return dimensions;
    }

    public boolean hasData() {
        return APPROVE_OPTION;
    }

    public void actionPerformed(ActionEvent e) {

        if (e.getSource().equals(newButton)) {
            // Width is parsed first, but its range is checked together with the height token on
            // the next test, so a width of 0 and a missing height produce the same message.
            Scanner sc = new Scanner(widthTF.getText());
            if (!sc.hasNextInt()) {
                message.setText("The input data is not correct");
            } else {
                circuitWidth = sc.nextInt();
                sc = new Scanner(heightTF.getText());
                if (!sc.hasNextInt() || circuitWidth < 1) {
                    message.setText("The input data is not correct");
                } else {
                    circuitHeight = sc.nextInt();
                    if (circuitHeight < 1) {
                        message.setText("The input data is not correct");
                    } else {
                        APPROVE_OPTION = true;
                        dispose();
                    }
                }
            }
        }
    }

}
