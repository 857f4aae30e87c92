/*
 * Swing panel for editing a task's dependencies as table rows of title, data type, value and value
 * type. The add button appends a row with default values. Cells other than the title are edited in
 * place, with editable combo boxes offering suggestions for the two type columns. getDependencies
 * turns every model row into a TransferDependency. Because the table sorts by column, view row
 * indices differ from model indices, and removal converts between them.
 */
package org.telnovel.desktop.gui.fgi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.gui.util.InterfaceUtils;

public class DependencyPanel extends JPanel
        implements ActionListener, MouseListener {

    private DefaultTableModel dependencyTableModel = new DefaultTableModel(0, 0);
    private JTable dependencyTable = new JTable(dependencyTableModel) {

        @Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            // Column 0, the title, is read-only; it is set when the row is added.
            return (colIndex != 0);
        }
    };
    private JButton addDependency = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removeDependency = new JButton(InterfaceUtils.REMOVE_ICON);

    public DependencyPanel(String title) {

        setLayout(new BorderLayout());
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(new JLabel("Please identify all core Binaries and Executables for task: " + title));


        JPanel dependencyButtons = new JPanel();
        addDependency.setToolTipText("Add Dependency");
        removeDependency.setToolTipText("Remove Dependency");
        addDependency.addActionListener(this);
        removeDependency.addActionListener(this);
        addDependency.setPreferredSize(new Dimension(20, 20));
        removeDependency.setPreferredSize(new Dimension(20, 20));
        dependencyButtons.add(addDependency);
        dependencyButtons.add(removeDependency);
        addDependency.setEnabled(true);
        removeDependency.setEnabled(false);

        JPanel inputHeader = new JPanel();
        inputHeader.setLayout(new BorderLayout());
        inputHeader.add(new JLabel("Dependencies:"), BorderLayout.LINE_START);
        inputHeader.add(dependencyButtons, BorderLayout.LINE_END);

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

        dependencyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Header clicks reorder only the view; the model keeps insertion order, which
        // getDependencies follows.
        dependencyTable.setAutoCreateRowSorter(true);
        dependencyTableModel.addColumn("Title");
        dependencyTableModel.addColumn("Data Type");
        dependencyTableModel.addColumn("Value");
        dependencyTableModel.addColumn("Value Type");

        JScrollPane inputScroller = new JScrollPane(dependencyTable);
        inputScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        dependencyTable.setFillsViewportHeight(true);
        dependencyTable.addMouseListener(this);

        // Auto-resize is off so the preferred column widths below are kept rather than stretched
        // to the viewport.
        dependencyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumn titleColumn = dependencyTable.getColumnModel().getColumn(0);
        titleColumn.setPreferredWidth(150);

        TableColumn dataTypeColumn = dependencyTable.getColumnModel().getColumn(1);
        dataTypeColumn.setPreferredWidth(100);

        JComboBox dataType = new JComboBox();
        // Editable, so a cell can hold free text besides the listed data types.
        dataType.setEditable(true);
        dataType.addItem("Binary");
        dataType.addItem("Data Resource");
        dataType.addItem("DCI");
        dataType.addItem("Library");
        dataType.addItem("Service");
        dataType.addItem("Sub Workflow");
        dataType.addItem("Other");
        dataTypeColumn.setCellEditor(new DefaultCellEditor(dataType));

        TableColumn valueColumn = dependencyTable.getColumnModel().getColumn(2);
        valueColumn.setPreferredWidth(220);

        TableColumn valueTypeColumn = dependencyTable.getColumnModel().getColumn(3);
        valueTypeColumn.setPreferredWidth(100);
        JComboBox valueType = new JComboBox();
        valueType.setEditable(true);
        // These labels become value types only where getDependencies finds them equal to a
        // TransferSignature.ValueType title; any other text leaves the dependency's value type
        // unset.
        valueType.addItem("String");
        valueType.addItem("Bundled File");
        valueType.addItem("URI");
        valueTypeColumn.setCellEditor(new DefaultCellEditor(valueType));

        inputScroller.setPreferredSize(new Dimension(400, 200));

        inputPanel.add(inputHeader);
        inputPanel.add(inputScroller);
        p.add(inputPanel);
        add(p, BorderLayout.NORTH);
    }

    /**
     * Reads the model, not the view, so the result is in insertion order whatever the sort. Every
     * dependency gets the same fixed description.
     */
    public List<TransferDependency> getDependencies() {
        List<TransferDependency> dependencies = new ArrayList<TransferDependency>();

        for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
            TransferDependency dependency = new TransferDependency();
            dependency.setName((String) dependencyTableModel.getValueAt(i, 0));
            dependency.setType((String) dependencyTableModel.getValueAt(i, 1));
            dependency.setValue((String) dependencyTableModel.getValueAt(i, 2));

            String valueType = (String) dependencyTableModel.getValueAt(i, 3);

            // Text matching no title leaves setValueType uncalled for this dependency.
            if (valueType.equals(TransferSignature.ValueType.BUNDLED_FILE.getTitle())) {
                dependency.setValueType(TransferSignature.ValueType.BUNDLED_FILE);
            } else if (valueType.equals(TransferSignature.ValueType.INLINE_STRING.getTitle())) {
                dependency.setValueType(TransferSignature.ValueType.INLINE_STRING);
            } else if (valueType.equals(TransferSignature.ValueType.INLINE_URI.getTitle())) {
                dependency.setValueType(TransferSignature.ValueType.INLINE_URI);
            }
            dependency.setDescription("Auto generated Dependency.");
            dependencies.add(dependency);
        }
        return dependencies;

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addDependency) {

            TransferDependency dependency = new TransferDependency();
            // Names use the current row count, so with two rows the new one is "New Dependency 2";
            // after a removal a name can repeat.
            dependency.setName("New Dependency " + dependencyTableModel.getRowCount());
            dependency.setType("Library");
            // addRow places listDetails' values by position, so their order has to follow the four
            // columns read back in getDependencies.
            dependencyTableModel.addRow(dependency.listDetails());


        } else if (event.getSource() == removeDependency) {

            // Kept as a view index because it also drives the reselection below.
            int row = dependencyTable.getSelectedRow();
            // the table may be sorted, so map the view row to the model row
            dependencyTableModel.removeRow(dependencyTable.convertRowIndexToModel(row));
            removeDependency.setEnabled(dependencyTableModel.getRowCount() > 0);

            ListSelectionModel selectionModel = dependencyTable.getSelectionModel();
            // Keeps a row selected so repeated removals work: the same view position if it still
            // exists, otherwise the one above. With three rows and row 2 removed, two rows remain,
            // 2 > 2 is false, and row 1 is selected.
            if (dependencyTableModel.getRowCount() > row) {
                selectionModel.setSelectionInterval(row, row);
            } else {
                selectionModel.setSelectionInterval(row - 1, row - 1);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == dependencyTable) {
            // Only mouse clicks update the remove button here; selection changes made by keyboard
            // do not pass through this method.
            removeDependency.setEnabled(dependencyTable.getSelectedRow() != -1);
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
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
}
