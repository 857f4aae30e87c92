package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.telnovel.desktop.data.util.RepositoryEntry;

/**
 * Lists the entries of a repository listing, such as its workflows, in a table (Id, Title) and
 * lets the user select one. The first entry starts selected.
 */
@SuppressWarnings("serial")
public class RepositoryPopupPanel extends JPanel {

	private DefaultTableModel entryTableModel = new DefaultTableModel(0, 0) {
		@Override
		public boolean isCellEditable(int rowIndex, int colIndex) {
			return false;
		}
	};
	private JTable entryTable = new JTable(entryTableModel);


	/**
	 * Constructor for a RepositoryPopupPanel.
	 *
	 * @param message the text shown above the table
	 * @param entries the entries to choose from
	 * @param showIds true to show the Id column; the title alone is shown otherwise
	 */
	public RepositoryPopupPanel(String message, List<RepositoryEntry> entries, boolean showIds) {
		setLayout(new BorderLayout());
		entryTableModel.addColumn("Id");
		entryTableModel.addColumn("Title");
		for (RepositoryEntry entry : entries)
			entryTableModel.addRow(new Object[] { entry.getHead(), entry.toString() });
		if (!showIds)
			entryTable.removeColumn(entryTable.getColumnModel().getColumn(0));

		entryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		entryTable.setFillsViewportHeight(true);
		if (entryTableModel.getRowCount() > 0)
			entryTable.setRowSelectionInterval(0, 0);

		JScrollPane scroller = new JScrollPane(entryTable);
		scroller.setPreferredSize(new Dimension(400, 200));
		add(new JLabel(message), BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
	}

	/**
	 * @return the id of the selected entry, or null when none is selected
	 */
	public String getSelectedRow() {
		int row = entryTable.getSelectedRow();
		return row == -1 ? null : (String) entryTableModel.getValueAt(entryTable.convertRowIndexToModel(row), 0);
	}

}
