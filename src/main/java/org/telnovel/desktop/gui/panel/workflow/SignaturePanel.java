/*
 * Swing panel for editing a task signature: its ports appear in a five-column table (ID, In/Out,
 * Type, Title, Description), and its tasktype appears in an editable combo box filled with
 * tasktype titles from the concepts. setSignature loads one table row per port, and edits stay in
 * the table model until set() builds new InputPort or OutputPort objects from the rows and writes
 * them, with the tasktype matched by title, back to the signature. Whether a signature is loaded
 * decides which controls resetInputEnabled turns on. The panel is its own listener for the
 * add/remove buttons, table clicks and the data type editor.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.TaskSignature;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.util.vocab.IWIRDataType;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.data.DataTypeCellEditor;
import org.telnovel.desktop.gui.util.data.DataTypeCellRenderer;
import org.telnovel.desktop.gui.util.data.PortCellRenderer;
import org.telnovel.desktop.gui.util.data.TableColumnAdjuster;

/**
 *  A panel that shows the input and output ports of the task signature as well as the tasktype.
 *
 */
public class SignaturePanel extends JPanel implements ActionListener, MouseListener, CellEditorListener {

	// concepts
	private Concepts concepts;
	/**
	 * Stays null until setSignature gets a non-null value and after clearImplementation; set()
	 * dereferences it, so set() needs a loaded signature.
	 */
	private TaskSignature signature;
	// elements
	private DefaultTableModel portTableModel = new DefaultTableModel(0, 0);
	private JTable portTable = new JTable(portTableModel) {
		@Override
		public boolean isCellEditable(int rowIndex, int colIndex) {
			// The ID column is read-only, so a port keeps the ID it was loaded with or got from
			// the add button.
			return colIndex != 0; // ID not editable
		}
	};
	private JButton addPort = new JButton(InterfaceUtils.ADD_ICON);
	private JButton removePort = new JButton(InterfaceUtils.REMOVE_ICON);
	private JComboBox tasktypeField = new JComboBox();
	private DataTypeCellEditor dataTypeCellEditor = new DataTypeCellEditor(this);


	/**
	 * Constructor for a SignaturePanel.
	 */
	public SignaturePanel(Concepts concepts) {
		this.concepts = concepts;
		// createContent reads the concepts to fill the combo box, so the field must be assigned
		// first.
		createContent();
	}


	//**************** Access to resources ****************/

	/**
	 * Set a Task Signature in the table UI components.  
	 * 
	 * @param signature a TaskSignature
	 */
	public void setSignature(TaskSignature signature) {
		this.signature = signature;
		if (this.signature != null) {
			// Rows are appended without clearing, so clearImplementation should run before loading
			// another signature or the old rows remain.
			for (ReferableResource r : this.signature.getPorts())
				portTableModel.addRow(r.listDetails());
			if (this.signature.getTasktype() != null)
				tasktypeField.setSelectedItem(this.signature.getTasktype().getTitle());
			resetInputEnabled();
		}
	}


	/**
	 * Clear all the data in the table UI components and reset the component. 
	 */
	public void clearImplementation() {
		signature = null;

		// Removing row 0 until none are left empties the model whatever its size.
		while (portTableModel.getRowCount() > 0)
			portTableModel.removeRow(0);

		tasktypeField.setSelectedItem(null);

		// With signature now null, this disables the table, the add button and the combo box.
		resetInputEnabled();
	}


	//**************** Layout & update methods ****************/

	/**
	 * Construct the panel UI components.
	 */
	private void createContent() {
		setLayout(new BorderLayout());

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));


		// ************* data / definition table ********************

		//***** buttons *****//
		JPanel portButtons = new JPanel();

		addPort.setToolTipText("Add Port");
		removePort.setToolTipText("Remove Port");
		
		addPort.addActionListener(this);
		removePort.addActionListener(this);

		addPort.setPreferredSize(new Dimension(20, 20));
		removePort.setPreferredSize(new Dimension(20, 20));

		portButtons.add(addPort);
		portButtons.add(removePort);

		// Both start disabled; the resetInputEnabled call at the end of construction decides the
		// real state.
		addPort.setEnabled(false);
		removePort.setEnabled(false);

		portButtons.add(InterfaceUtils.addField(tasktypeField, "Tasktype"));

		//***** input table *****//

		JPanel inputHeader = new JPanel();
		inputHeader.setLayout(new BorderLayout());
		inputHeader.add(new JLabel("Ports:"), BorderLayout.BEFORE_LINE_BEGINS);
		inputHeader.add(portButtons, BorderLayout.AFTER_LINE_ENDS);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

		portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With sorting on, view row indices can differ from model indices, so removal converts the
		// selected row before deleting.
		portTable.setAutoCreateRowSorter(true);

		// This column order fixes the indices 0 to 4 that set() and getNextPortNumber read.
		portTableModel.addColumn("ID");
		portTableModel.addColumn("In/Out");
		portTableModel.addColumn("Type");
		portTableModel.addColumn("Title");
		portTableModel.addColumn("Description");

		JScrollPane inputScroller = new JScrollPane(portTable);
		inputScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		inputScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		portTable.setFillsViewportHeight(true);
		// Clicks on the table are what enable the remove button.
		portTable.addMouseListener(this);
		
		portTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		
		// The combo holds title strings, not Tasktype objects; set() maps the chosen title back to
		// a Tasktype.
		for (Tasktype t : this.concepts.getTasktypes())
			tasktypeField.addItem(t.getTitle());
		tasktypeField.setPreferredSize(new Dimension(280, 20));
		// Editable so that a title not in the concepts can be typed in; set() then creates a new
		// Tasktype for it.
		tasktypeField.setEditable(true);
		
		//***** table additional layout *****//
		
		//ID column
		TableColumn idColumn = portTable.getColumnModel().getColumn(0);
		idColumn.setPreferredWidth(70);
		DefaultTableCellRenderer idRenderer = new DefaultTableCellRenderer();
		idRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		idColumn.setCellRenderer(idRenderer);
		
		
		// input/output column
		TableColumn portTypeColumn = portTable.getColumnModel().getColumn(1);
		portTypeColumn.setPreferredWidth(40);

		JCheckBox portType = new JCheckBox();
		// The check box edits the Boolean in column 1, which set() reads as true for an input port
		// and false for an output port.
		portTypeColumn.setCellEditor(new DefaultCellEditor(portType));
		portTypeColumn.setCellRenderer(new PortCellRenderer());

		
		//data type column
		TableColumn dataTypeColumn = portTable.getColumnModel().getColumn(2);
		dataTypeColumn.setPreferredWidth(100);
		dataTypeColumn.setCellEditor(dataTypeCellEditor);
		dataTypeColumn.setCellRenderer(new DataTypeCellRenderer());
		dataTypeCellEditor.addCellEditorListener(this);
		
		// title column
		TableColumn titleColumn = portTable.getColumnModel().getColumn(3);
		titleColumn.setPreferredWidth(120);
		
		
		//resize scroller
		inputScroller.setPreferredSize(new Dimension(450, 480));
		inputPanel.add(inputHeader);
		inputPanel.add(inputScroller);
		TableColumnAdjuster tca = new TableColumnAdjuster(portTable);
		tca.adjustColumns();

		p.add(inputPanel);
		add(p, BorderLayout.NORTH);

		resetInputEnabled();
	}


	/**
	 * Set the ports and tasktypes in the repeatable background details of the task signature object.
	 */
	public void set() {		
		ArrayList<ReferableResource> ports = new ArrayList<ReferableResource>();
		// collect port resources in list
		for (int i=0; i<portTableModel.getRowCount(); i++) {
			// Depends on listDetails putting a Boolean in column 1 and the port object itself in
			// column 2.
			Boolean type = (Boolean) portTableModel.getValueAt(i, 1);
			ReferableResource oldResource = (ReferableResource) portTableModel.getValueAt(i, 2);
			ReferableResource newResource = null;

			if (type) //input
				newResource = new InputPort ((String) portTableModel.getValueAt(i, 0));
			else //output
				newResource = new OutputPort((String) portTableModel.getValueAt(i, 0));

			// Only data type, collection depth, title and description carry over; the port is
			// rebuilt from the row, so switching In/Out gives a port of the other class.
			newResource.setDataType(oldResource.getDataType());
			newResource.setCollectionDepth(oldResource.getCollectionDepth());
			newResource.setTitle((String) portTableModel.getValueAt(i,3));
			newResource.setDescription((String) portTableModel.getValueAt(i,4));

			ports.add(newResource);
		}

		Tasktype tasktype = null;

		// For an editable combo the selected item can be text the user typed.
		String tasktypeTitle = (String) tasktypeField.getSelectedItem();		
		if (tasktypeTitle != null && !tasktypeTitle.equals("") ) {

			// No break, so if two tasktypes share a title the last one wins.
			for (Tasktype t : this.concepts.getTasktypes()) {
				if (t.getTitle().equals(tasktypeTitle))
					tasktype = t; 
			}
			if (tasktype == null) {
				// The new Tasktype is only attached to the signature; it is not added to the
				// concepts.
				tasktype = new Tasktype(tasktypeTitle);
			}
		}

		// A null or empty title leaves tasktype null, so the signature's tasktype is cleared.
		signature.setTasktype(tasktype);
		signature.setPorts(ports);
	}


	/**
	 * Reset the enabled state of the table, its buttons and the tasktype field.
	 */
	public void resetInputEnabled() {
		// Remove starts disabled even with a signature loaded; a click that selects a row enables
		// it.
		addPort.setEnabled(signature!=null);
		removePort.setEnabled(false);
		portTable.setEnabled(signature!=null);
		tasktypeField.setEnabled(signature!=null);
	}
	


	//**************** Event handling methods ****************/
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == addPort) {
			// The number is padded to four digits; for example, with existing IDs port0001 and
			// port0003 the next ID is port0004.
			String id = "port" + String.format("%04d", getNextPortNumber());
			InputPort port = new InputPort(id);
			port.setTitle("New Port");
			port.setDataType(IWIRDataType.IWIRfile.toString());
			port.setDescription("");
			
			portTableModel.addRow(port.listDetails());
		} else if (event.getSource() == removePort) {
			// View index of the selection; removePort is enabled only after a click has selected a
			// row.
			int row = portTable.getSelectedRow();
			// the selected row is a view index; the table may be sorted
			portTableModel.removeRow(portTable.convertRowIndexToModel(row));
			// Remove stays enabled while rows remain, since the selection is moved to a
			// neighbouring row below.
			removePort.setEnabled(portTableModel.getRowCount() > 0);
			ListSelectionModel selectionModel = portTable.getSelectionModel();
			// Reselects the same view position, or the one before it if the last row was removed;
			// for example, removing row 2 of 3 leaves 2 rows, so row 1 is selected.
			if (portTableModel.getRowCount()>row)
				selectionModel.setSelectionInterval(row, row);
			else 
				selectionModel.setSelectionInterval(row-1, row-1);
		} 
	}	

	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// Nothing happens while no signature is loaded, which keeps remove disabled.
		if (signature != null)
			if (e.getSource() == portTable ) 
				removePort.setEnabled(portTable.getSelectedRow() != -1);							
	}

	
	//**************** Business logic methods ****************/
	
	private int getNextPortNumber() {
		// Starting at 0 means an empty table yields port0001.
		int number = 0;
		
		try {
			for (int i=0; i<portTableModel.getRowCount(); i++) {
				String value = (String) portTableModel.getValueAt(i, 0);
				// IDs without the port prefix are parsed as they are, so a plain "7" also counts.
				if (value.startsWith("port"))
					value = value.substring(4);
				// An ID that does not parse ends the whole loop; for example, IDs port0002 and abc
				// fall back to the row count 2, and the method returns 3.
				if (Integer.parseInt(value) > number)
					number = Integer.parseInt(value);
			}
			
		} catch (Exception e) {
			// could not convert into numbers, so just use next number
			number = portTableModel.getRowCount();
		}
		
		return number + 1;
		
	}
	

	/**
	 * Redraw the tasktypes in the combo box when concepts change.
	 * 
	 * @param concepts the new concepts
	 */
	public void redrawConcepts(Concepts concepts) {
		this.concepts= concepts;
		// Saved because removeAllItems changes the selection; restoring it keeps the chosen or
		// typed tasktype title even if the new concepts lack it.
		Object tasktypeItem = tasktypeField.getSelectedItem();
		tasktypeField.removeAllItems();
		for (Tasktype t : this.concepts.getTasktypes())
			tasktypeField.addItem(t.getTitle());
		tasktypeField.setSelectedItem(tasktypeItem);
	}

	
	// ********************* Mouse handling methods (plenty of) **************************
	
	public void mousePressed(MouseEvent e) {}
	/**
	 * MouseListener requires these; only mouseClicked is used.
	 */
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 * Data type edits are already held in the table model, and set() reads them from there, so
	 * nothing needs to happen when editing stops.
	 */
	public void editingStopped(ChangeEvent e) {}

	public void editingCanceled(ChangeEvent e) {}
	
	
}
