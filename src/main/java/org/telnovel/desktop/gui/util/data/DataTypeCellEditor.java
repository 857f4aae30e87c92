package org.telnovel.desktop.gui.util.data;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.telnovel.desktop.data.description.resource.ReferableResource;

/**
 * Edits the data type of a port. The cell holds the port resource itself; an editable combo box
 * offers the common data types and also takes any type typed in. Confirming the edit writes the
 * chosen type into the resource, which stays the cell's value.
 */
public class DataTypeCellEditor extends AbstractCellEditor
	implements TableCellEditor, ActionListener
{
	/**
	 * The data types offered in the list.
	 */
	private static final String[] DATA_TYPES = { "file", "string", "integer", "double", "boolean" };

	private JComboBox<String> dataTypes = new JComboBox<String>(DATA_TYPES);

	/**
	 * The resource of the row being edited, or null when the cell holds plain text.
	 */
	private ReferableResource resource;
	private Object value;

	/**
	 * True while the combo is being filled for a new edit, so that its own events do not end the
	 * edit.
	 */
	private boolean loading = false;

	/**
	 * Constructor for a DataTypeCellEditor.
	 *
	 * @param owner the panel holding the table; the editor needs nothing from it
	 */
	public DataTypeCellEditor(Component owner)
	{
		dataTypes.setEditable(true);
		// Tells the combo's look and feel that it is a table editor, so arrow keys move through
		// the list without choosing an item.
		dataTypes.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		// Choosing an item from the list, or Enter in the text, ends the edit.
		dataTypes.addActionListener(this);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		this.value = value;
		loading = true;
		if(value instanceof ReferableResource)
		{
			resource = (ReferableResource) value;
			dataTypes.setSelectedItem(resource.getDataType());
		}
		else
		{
			resource = null;
			dataTypes.setSelectedItem(value);
		}
		loading = false;
		return dataTypes;
	}

	@Override
	public Object getCellEditorValue()
	{
		return resource != null ? resource : value;
	}

	/**
	 * Write the chosen data type into the resource and end the edit. An empty entry keeps the
	 * previous data type.
	 */
	@Override
	public boolean stopCellEditing()
	{
		// The text typed in the editor may not have reached the combo's selection yet.
		Object item = dataTypes.isEditable() ? dataTypes.getEditor().getItem() : dataTypes.getSelectedItem();
		String dataType = item == null ? "" : item.toString().trim();
		if(!dataType.equals(""))
		{
			if(resource != null)
				resource.setDataType(dataType);
			else
				value = dataType;
		}
		return super.stopCellEditing();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == dataTypes && !loading)
			stopCellEditing();
	}

}
