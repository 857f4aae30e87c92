package org.telnovel.desktop.gui.util.data;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the In/Out column of a port table. The cell holds a Boolean, true for an input port; it is
 * drawn as a check box labelled "In" when checked and "Out" when not, matching the check box that
 * edits it.
 */
public class PortCellRenderer extends JCheckBox implements TableCellRenderer
{

	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	public PortCellRenderer()
	{
		setBorderPainted(true);
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null cell is drawn as an output port.
		boolean input = Boolean.TRUE.equals(value);
		setSelected(input);
		setText(input ? "In" : "Out");

		if(isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setEnabled(table.isEnabled());
		setFont(table.getFont());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : NO_FOCUS_BORDER);
		return this;
	}

}
