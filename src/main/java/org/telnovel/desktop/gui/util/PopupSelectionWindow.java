package org.telnovel.desktop.gui.util;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog that offers a choice between radio buttons. The buttons are added with addButton, one
 * under the other below the message, and belong to one group, so at most one is selected.
 */
public class PopupSelectionWindow {

	private Component parent;
	private String title;
	private JPanel panel = new JPanel();
	private ButtonGroup group = new ButtonGroup();


	/**
	 * Constructor for a PopupSelectionWindow.
	 *
	 * @param parent the parent of the dialog
	 * @param title the dialog title
	 * @param message the text shown above the buttons
	 */
	public PopupSelectionWindow(Component parent, String title, String message) {
		this.parent = parent;
		this.title = title;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel(message));
	}


	/**
	 * Add a choice to the dialog.
	 *
	 * @param button the radio button of the choice
	 * @return the same button, so the caller can keep it to check its state afterwards
	 */
	public JRadioButton addButton(JRadioButton button) {
		group.add(button);
		panel.add(button);
		return button;
	}


	/**
	 * Show the dialog and wait for the user.
	 *
	 * @return JOptionPane.OK_OPTION when OK was pressed with a button selected, otherwise
	 *         JOptionPane.CANCEL_OPTION
	 */
	public int makeSelection() {
		int res = JOptionPane.showConfirmDialog(parent, panel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (res == JOptionPane.OK_OPTION && group.getSelection() != null)
			return JOptionPane.OK_OPTION;
		return JOptionPane.CANCEL_OPTION;
	}

}
