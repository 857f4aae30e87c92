package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Lists the stored repositories in a table, one row each (URI, whether it is a TELNOVEL
 * repository servlet, user name and password), and lets the user add, edit and remove them.
 * Nothing is stored until updateDetails is called.
 */
@SuppressWarnings("serial")
public class RepositoryDetailsPanel extends JPanel implements ActionListener {

	private DefaultTableModel repositoryTableModel = new DefaultTableModel(0, 0) {
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The servlet column shows as a check box.
			return columnIndex == 1 ? Boolean.class : String.class;
		}
	};
	private JTable repositoryTable = new JTable(repositoryTableModel);
	private JButton addRepository = new JButton(InterfaceUtils.ADD_ICON);
	private JButton removeRepository = new JButton(InterfaceUtils.REMOVE_ICON);


	/**
	 * Constructor for a RepositoryDetailsPanel showing the stored repositories.
	 */
	public RepositoryDetailsPanel() {
		createContent();
		for (TELNOVELRepository r : DesktopProperties.getRepositories())
			repositoryTableModel.addRow(new Object[] { r.toString(), r.isTelnovelServlet(), r.getUsername(), r.getPassword() });
	}


	//**************** Layout & update methods ****************/

	/**
	 * Construct the panel UI components.
	 */
	private void createContent() {
		setLayout(new BorderLayout());

		JPanel repositoryButtons = new JPanel();
		addRepository.setToolTipText("Add Remote Location");
		removeRepository.setToolTipText("Remove Remote Location");
		addRepository.addActionListener(this);
		removeRepository.addActionListener(this);
		addRepository.setPreferredSize(new Dimension(20, 20));
		removeRepository.setPreferredSize(new Dimension(20, 20));
		repositoryButtons.add(addRepository);
		repositoryButtons.add(removeRepository);

		JPanel header = new JPanel();
		header.setLayout(new BorderLayout());
		header.add(new JLabel("Remote Locations:"), BorderLayout.LINE_START);
		header.add(repositoryButtons, BorderLayout.LINE_END);

		repositoryTableModel.addColumn("URI");
		repositoryTableModel.addColumn("TELNOVEL Repository");
		repositoryTableModel.addColumn("User");
		repositoryTableModel.addColumn("Password");
		repositoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		repositoryTable.setFillsViewportHeight(true);

		// Passwords are typed into a password field and shown masked.
		TableColumn passwordColumn = repositoryTable.getColumnModel().getColumn(3);
		passwordColumn.setCellEditor(new DefaultCellEditor(new JPasswordField()));
		passwordColumn.setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				super.setValue(value == null ? "" : String.valueOf(value).replaceAll(".", "*"));
			}
		});
		repositoryTable.getColumnModel().getColumn(0).setPreferredWidth(250);
		repositoryTable.getColumnModel().getColumn(1).setPreferredWidth(150);

		JScrollPane scroller = new JScrollPane(repositoryTable);
		scroller.setPreferredSize(new Dimension(600, 150));

		add(header, BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
	}

	/**
	 * Store the repositories as shown, in table order, in place of the stored ones. A cell still
	 * being edited is taken as typed, and rows without a URI are left out.
	 */
	public void updateDetails() {
		if (repositoryTable.isEditing())
			repositoryTable.getCellEditor().stopCellEditing();

		List<TELNOVELRepository> repositories = new ArrayList<TELNOVELRepository>();
		for (int i = 0; i < repositoryTableModel.getRowCount(); i++) {
			String uri = (String) repositoryTableModel.getValueAt(i, 0);
			if (uri != null && !uri.trim().equals(""))
				repositories.add(new TELNOVELRepository(uri.trim(), Boolean.TRUE.equals(repositoryTableModel.getValueAt(i, 1)),
						(String) repositoryTableModel.getValueAt(i, 2), (String) repositoryTableModel.getValueAt(i, 3)));
		}
		DesktopProperties.setRepositories(repositories);
	}


	//**************** Event handling methods ****************/

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == addRepository) {
			// A new row is a TELNOVEL repository with no URI yet, selected for editing.
			repositoryTableModel.addRow(new Object[] { "", Boolean.TRUE, "", "" });
			int row = repositoryTableModel.getRowCount() - 1;
			repositoryTable.setRowSelectionInterval(row, row);
		} else if (event.getSource() == removeRepository) {
			if (repositoryTable.isEditing())
				repositoryTable.getCellEditor().cancelCellEditing();
			int row = repositoryTable.getSelectedRow();
			if (row != -1)
				repositoryTableModel.removeRow(row);
		}
	}

}
