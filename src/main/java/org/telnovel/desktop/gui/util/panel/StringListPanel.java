package org.telnovel.desktop.gui.util.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * The common body of the author and keyword panels: a list of texts, a field to type a new one
 * and buttons to add it or remove the selected one. Any change made here sets the modification
 * flag; loading or clearing the list resets it.
 */
abstract class StringListPanel extends JPanel implements ActionListener, ListSelectionListener {

	private boolean modificationsPresent = false;

	private DefaultListModel<String> listModel = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(listModel);
	private JTextField entryField = new JTextField(20);
	private JButton addEntry = new JButton(InterfaceUtils.ADD_ICON);
	private JButton removeEntry = new JButton(InterfaceUtils.REMOVE_ICON);


	/**
	 * Constructor for a StringListPanel.
	 *
	 * @param label the label of the entry field, e.g. "Keywords"
	 * @param entryName the name of one entry in the button tips, e.g. "Keyword"
	 */
	StringListPanel(String label, String entryName) {
		createContent(label, entryName);
	}


	//**************** Access to the entries ****************/

	/**
	 * Show the given texts in place of the current ones.
	 *
	 * @param entries the texts; null shows an empty list
	 */
	void setEntries(List<String> entries) {
		clearEntries();
		if (entries != null)
			for (String entry : entries)
				listModel.addElement(entry);
	}


	/**
	 * The texts in the list, in the order shown.
	 *
	 * @return a new list of the texts
	 */
	List<String> getEntries() {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < listModel.getSize(); i++)
			entries.add(listModel.getElementAt(i));
		return entries;
	}


	/**
	 * Empty the list and the entry field.
	 */
	void clearEntries() {
		listModel.removeAllElements();
		entryField.setText(null);
		modificationsPresent = false;
		resetInputEnabled();
	}


	public boolean isModificationsPresent() {
		return modificationsPresent;
	}


	public void setModificationsPresent(boolean modificationsPresent) {
		this.modificationsPresent = modificationsPresent;
	}


	//**************** Layout & update methods ****************/

	/**
	 * Construct the panel UI components.
	 */
	private void createContent(String label, String entryName) {
		setLayout(new BorderLayout());

		addEntry.setToolTipText("Add " + entryName);
		removeEntry.setToolTipText("Remove " + entryName);

		addEntry.addActionListener(this);
		removeEntry.addActionListener(this);
		// Enter in the field adds the text, like the add button.
		entryField.addActionListener(this);

		addEntry.setPreferredSize(new Dimension(20, 20));
		removeEntry.setPreferredSize(new Dimension(20, 20));

		// The field takes the width the buttons leave, so a narrow column never hides them.
		JPanel entryButtons = new JPanel();
		entryButtons.add(addEntry);
		entryButtons.add(removeEntry);
		JPanel entryPanel = new JPanel(new BorderLayout());
		entryPanel.add(entryField, BorderLayout.CENTER);
		entryPanel.add(entryButtons, BorderLayout.LINE_END);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(3);
		list.addListSelectionListener(this);

		add(InterfaceUtils.addField(entryPanel, label), BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);

		resetInputEnabled();
	}


	/**
	 * Enable or disable the whole panel.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		list.setEnabled(enabled);
		resetInputEnabled();
	}


	/**
	 * Enable or disable the entry field and the add and remove buttons, leaving the list as it
	 * is. The next setEnabled call sets them again. Remove is usable only while an entry is
	 * selected.
	 *
	 * @param enabled true to enable the controls
	 */
	void setButtonsEnabled(boolean enabled) {
		entryField.setEnabled(enabled);
		addEntry.setEnabled(enabled);
		removeEntry.setEnabled(enabled && list.getSelectedIndex() != -1);
	}


	/**
	 * Reset the enabled state of the field and buttons to follow the panel's.
	 */
	private void resetInputEnabled() {
		setButtonsEnabled(isEnabled());
	}


	//**************** Event handling methods ****************/

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == addEntry || event.getSource() == entryField) {
			// Blank texts and texts already in the list are not added.
			String entry = entryField.getText().trim();
			if (!entry.equals("") && !listModel.contains(entry)) {
				listModel.addElement(entry);
				modificationsPresent = true;
			}
			entryField.setText(null);
		} else if (event.getSource() == removeEntry) {
			int index = list.getSelectedIndex();
			if (index != -1) {
				listModel.remove(index);
				modificationsPresent = true;
			}
		}
		resetInputEnabled();
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent event) {
		if (!event.getValueIsAdjusting())
			resetInputEnabled();
	}

}
