package org.telnovel.desktop.gui.util.data;

import javax.swing.table.DefaultTableCellRenderer;

import org.telnovel.desktop.data.description.resource.ReferableResource;

/**
 * Shows the data type of a port. The cell holds the port resource itself; any other value is shown
 * as its text.
 */
public class DataTypeCellRenderer extends DefaultTableCellRenderer
{

	@Override
	protected void setValue(Object value)
	{
		if(value instanceof ReferableResource)
			setText(((ReferableResource) value).getDataType());
		else
			super.setValue(value);
	}

}
