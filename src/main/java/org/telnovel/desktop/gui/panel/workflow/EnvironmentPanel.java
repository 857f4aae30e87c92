/*
 * A Swing panel for editing the dependency list of a workflow implementation in a four-column
 * table of ID, title, data type and description. setImplementation appends one row per dependency.
 * The user edits cells, adds rows with a generated id and removes the selected row. set() then
 * rebuilds Dependency objects from every row and stores them back on the implementation. Whether
 * an implementation is attached decides whether the add button and table are enabled; when
 * switching, call clearImplementation first, since loading only appends rows.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.vocab.IWIRDataType;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.data.TableColumnAdjuster;

@SuppressWarnings("serial")
public class EnvironmentPanel extends JPanel implements ActionListener, MouseListener {

	/**
	 * Null while nothing is attached; set() dereferences it, so it must be non-null when set() is
	 * called.
	 */
	private WorkflowImplementation implementation;

	private DefaultTableModel dependencyTableModel = new DefaultTableModel(0, 0);
	private JTable dependencyTable = new JTable(dependencyTableModel) {
		@Override
		public boolean isCellEditable(int rowIndex, int colIndex) {
			// Cells in column 0, the ID, are read-only; every other column can be edited.
			return colIndex != 0;
		}
	};
	private JButton addDependency;
	private JButton removeDependency;

	public EnvironmentPanel() {
		addDependency = new JButton(InterfaceUtils.ADD_ICON);
		removeDependency = new JButton(InterfaceUtils.REMOVE_ICON);

		createContent();
	}

	public void setImplementation(WorkflowImplementation implementation) {
		this.implementation = implementation;

		// On null, existing rows and the enabled state stay as they were.
		if (this.implementation != null) {
			Iterator<Dependency> iterator = this.implementation.getDependencies().iterator();

			while (iterator.hasNext()) {
				ReferableResource r = iterator.next();
				// set() reads columns 0 to 3 back as id, title, data type and description, so
				// listDetails must give its values in that order.
				dependencyTableModel.addRow(r.listDetails());
			}

			resetInputEnabled();
		}
	}

	public void clearImplementation() {
		implementation = null;

		// Removes row 0 until the model is empty, whatever its size.
		while (dependencyTableModel.getRowCount() > 0) {
			dependencyTableModel.removeRow(0);
		}

		resetInputEnabled();
	}

	private void createContent() {
		// Assemble panel
		setLayout(new BorderLayout());

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

		JPanel dependencyButtons = new JPanel();
		addDependency.setToolTipText("Add Dependency");
		removeDependency.setToolTipText("Remove Dependency");
		addDependency.addActionListener(this);
		removeDependency.addActionListener(this);
		addDependency.setPreferredSize(new Dimension(20, 20));
		removeDependency.setPreferredSize(new Dimension(20, 20));
		dependencyButtons.add(addDependency);
		dependencyButtons.add(removeDependency);
		addDependency.setEnabled(false);
		removeDependency.setEnabled(false);
		JPanel inputHeader = new JPanel();
		inputHeader.setLayout(new BorderLayout());
		inputHeader.add(new JLabel("Dependencies:"), BorderLayout.BEFORE_LINE_BEGINS);
		inputHeader.add(dependencyButtons, BorderLayout.AFTER_LINE_ENDS);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		dependencyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With sorting on, view row indices can differ from model indices, so selected rows must
		// be converted before use.
		dependencyTable.setAutoCreateRowSorter(true);
		dependencyTableModel.addColumn("ID");
		dependencyTableModel.addColumn("Title");
		dependencyTableModel.addColumn("Data Type");
		dependencyTableModel.addColumn("Description");
		JScrollPane inputScroller = new JScrollPane(dependencyTable);
		inputScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		inputScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		dependencyTable.setFillsViewportHeight(true);
		dependencyTable.addMouseListener(this);
		dependencyTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		TableColumn idColumn = dependencyTable.getColumnModel().getColumn(0);
		idColumn.setPreferredWidth(70);
		TableColumn titleColumn = dependencyTable.getColumnModel().getColumn(1);
		titleColumn.setPreferredWidth(150);
		TableColumn dataTypeColumn = dependencyTable.getColumnModel().getColumn(2);
		dataTypeColumn.setPreferredWidth(150);
		// Editable, so a data type outside these seven entries can also be typed in.
		JComboBox dataType = new JComboBox();
		dataType.setEditable(true);
		dataType.addItem("Data Resource");
		dataType.addItem("DCI");
		dataType.addItem("Executable");
		dataType.addItem("Library");
		dataType.addItem("Service");
		dataType.addItem("Sub Workflow");
		dataType.addItem("Other");
		dataTypeColumn.setCellEditor(new DefaultCellEditor(dataType));

		// Runs after the columns exist, because it sizes the columns already in the table.
		TableColumnAdjuster tca = new TableColumnAdjuster(dependencyTable);
		tca.adjustColumns();

		inputScroller.setPreferredSize(new Dimension(450, 480));
		inputPanel.add(inputHeader);
		inputPanel.add(inputScroller);
		p.add(inputPanel);
		
		this.add(p, BorderLayout.NORTH);

		resetInputEnabled();
	}

	public void set() {
		ArrayList<Dependency> dependencies = new ArrayList<Dependency>();

		for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
			// Each cell is cast to String, so every value in the model must be a String or null.
			Dependency dependency = new Dependency((String) dependencyTableModel.getValueAt(i, 0));
			dependency.setTitle((String) dependencyTableModel.getValueAt(i, 1));
			dependency.setDataType((String) dependencyTableModel.getValueAt(i, 2));
			dependency.setDescription((String) dependencyTableModel.getValueAt(i, 3));
			// Called once all four fields are set on the dependency.
			DataUtils.setDataType(dependency);
			dependencies.add(dependency);
		}

		implementation.setDependencies(dependencies);
	}

	public void resetInputEnabled() {
		addDependency.setEnabled(implementation != null);
		removeDependency.setEnabled(false);
		dependencyTable.setEnabled(implementation != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == addDependency) {
			// The number is zero-padded to four digits; for ids dep0001 and dep0003 the next
			// number is 4, giving "dep0004".
			String id = "dep" + String.format("%04d", getNextDepNumber());
			Dependency dependency = new Dependency(id);
			dependency.setTitle("New Dependency");
			dependency.setDataType(IWIRDataType.IWIRfile.toString());
			dependency.setDescription("");
			dependencyTableModel.addRow(dependency.listDetails());
		} else if (event.getSource() == removeDependency) {
			int row = dependencyTable.getSelectedRow();
			// The selected row is a view index; the table may be sorted
			dependencyTableModel.removeRow(dependencyTable.convertRowIndexToModel(row));
			// Only enabled if rows remain; a later click on the table re-checks the selection.
			removeDependency.setEnabled(dependencyTableModel.getRowCount() > 0);
			ListSelectionModel selectionModel = dependencyTable.getSelectionModel();

			// The old view index now points at the row after the removed one, if any. For example,
			// with 3 rows and view row 2 removed, 2 rows remain, so view row 1 is selected
			// instead.
			if (dependencyTableModel.getRowCount() > row) {
				selectionModel.setSelectionInterval(row, row);
			} else {
				selectionModel.setSelectionInterval(row - 1, row - 1);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// With no implementation attached, clicks leave the remove button disabled.
		if (implementation == null)
			return;
		
		if (e.getSource() == dependencyTable) {
			// The remove button is enabled only when a click leaves a row selected.
			removeDependency.setEnabled(dependencyTable.getSelectedRow() != -1);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	/**
	 * Returns one more than the largest number found in the ID column, with any "dep" prefix
	 * dropped. For ids "dep0002" and "7" it returns 8, and for an empty table it returns 1.
	 */
	private int getNextDepNumber() {
		int number = 0;

		try {
			for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
				String value = (String) dependencyTableModel.getValueAt(i, 0);

				if (value.startsWith("dep")) {
					// Drops the "dep" prefix, so "dep0003" becomes "0003".
					value = value.substring(3);
				}

				if (Integer.parseInt(value) > number) {
					number = Integer.parseInt(value);
				}
			}
		} catch (Exception e) {
			// Any id that is not a number after the prefix, or any null id, ends the scan. The row
			// count is then used, so a 3-row table yields 4.
			number = dependencyTableModel.getRowCount();
		}
		return ++number;
	}
}
