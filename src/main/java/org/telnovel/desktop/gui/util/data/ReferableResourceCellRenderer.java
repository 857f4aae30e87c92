package org.telnovel.desktop.gui.util.data;

import javax.swing.table.DefaultTableCellRenderer;

import org.telnovel.desktop.data.description.resource.ReferableResource;

/**
 * Shows a port or dependency by its title, or by its id when it has no title. Any other value is
 * shown as its text.
 */
public class ReferableResourceCellRenderer extends DefaultTableCellRenderer
{

	@Override
	protected void setValue(Object value)
	{
		if(value instanceof ReferableResource)
		{
			ReferableResource resource = (ReferableResource) value;
			String title = resource.getTitle();
			setText(title == null || title.trim().equals("") ? resource.getId() : title);
		}
		else
		{
			super.setValue(value);
		}
	}

}
