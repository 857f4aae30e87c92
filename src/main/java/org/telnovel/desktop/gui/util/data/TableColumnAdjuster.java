package org.telnovel.desktop.gui.util.data;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Widens the columns of a table so that each fits its header and the cells it currently holds.
 * A column is never made narrower than its preferred width, so widths set by the caller are kept
 * as a minimum.
 */
public class TableColumnAdjuster
{
	/**
	 * Space added on each side of the widest entry.
	 */
	private static final int SPACING = 6;

	private JTable table;

	/**
	 * Constructor for a TableColumnAdjuster.
	 *
	 * @param table the table whose columns are adjusted
	 */
	public TableColumnAdjuster(JTable table)
	{
		this.table = table;
	}

	/**
	 * Adjust the width of every column. Call it again after rows or columns are added.
	 */
	public void adjustColumns()
	{
		for(int column = 0; column < table.getColumnCount(); column++)
			adjustColumn(column);
	}

	/**
	 * Adjust the width of one column.
	 *
	 * @param column the column's view index
	 */
	private void adjustColumn(int column)
	{
		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		if(!tableColumn.getResizable())
			return;

		int width = Math.max(headerWidth(tableColumn, column), cellsWidth(column)) + 2 * SPACING;
		// The table shares out its width from the preferred widths when it is next laid out.
		if(width > tableColumn.getPreferredWidth())
			tableColumn.setPreferredWidth(width);
	}

	private int headerWidth(TableColumn tableColumn, int column)
	{
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		if(renderer == null && table.getTableHeader() != null)
			renderer = table.getTableHeader().getDefaultRenderer();
		if(renderer == null)
			return 0;
		Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(),
				false, false, -1, column);
		return c.getPreferredSize().width;
	}

	private int cellsWidth(int column)
	{
		int width = 0;
		for(int row = 0; row < table.getRowCount(); row++)
		{
			Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		return width;
	}

}
