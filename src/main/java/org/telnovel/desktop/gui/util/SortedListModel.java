package org.telnovel.desktop.gui.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model that shows the elements of a DefaultListModel sorted by their toString() text.
 * Changes are made to the underlying model, which this model follows. View indexes, as a JList
 * reports them, are turned back into the underlying model's indexes with toUnsortedModelIndex.
 */
public class SortedListModel extends AbstractListModel<Object> implements ListDataListener {

	private DefaultListModel<?> model;
	/**
	 * The underlying model's index of each view position.
	 */
	private List<Integer> indexes = new ArrayList<Integer>();
	private Collator collator = Collator.getInstance();


	/**
	 * Constructor for a SortedListModel.
	 *
	 * @param model the model whose elements are shown sorted
	 */
	public SortedListModel(DefaultListModel<?> model) {
		this.model = model;
		model.addListDataListener(this);
		sort();
	}


	//**************** ListModel ****************/

	public int getSize() {
		return indexes.size();
	}

	public Object getElementAt(int index) {
		return model.getElementAt(indexes.get(index));
	}


	/**
	 * Map a view index to the index of the same element in the underlying model.
	 *
	 * @param viewIndex a position in this sorted model
	 * @return the element's index in the underlying model
	 */
	public int toUnsortedModelIndex(int viewIndex) {
		return indexes.get(viewIndex);
	}


	//**************** Sorting ****************/

	/**
	 * Rebuild the view positions from the underlying model. Elements with the same text keep the
	 * underlying model's order.
	 */
	private void sort() {
		List<Integer> sorted = new ArrayList<Integer>();
		for (int i = 0; i < model.getSize(); i++)
			sorted.add(i);
		Collections.sort(sorted, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return collator.compare(text(model.getElementAt(a)), text(model.getElementAt(b)));
			}
		});
		indexes = sorted;
	}

	private static String text(Object element) {
		return element == null ? "" : element.toString();
	}


	//**************** Following the underlying model ****************/

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	public void intervalAdded(ListDataEvent e) {
		int oldSize = indexes.size();
		sort();
		if (e.getIndex0() == e.getIndex1()) {
			// A single new element is reported at its sorted position.
			int view = indexes.indexOf(e.getIndex0());
			fireIntervalAdded(this, view, view);
		} else {
			fireAllChanged(oldSize);
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	public void intervalRemoved(ListDataEvent e) {
		int oldSize = indexes.size();
		// The view position must be read before the positions are rebuilt.
		int view = indexes.indexOf(e.getIndex0());
		sort();
		if (e.getIndex0() == e.getIndex1() && view != -1)
			fireIntervalRemoved(this, view, view);
		else
			fireAllChanged(oldSize);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	public void contentsChanged(ListDataEvent e) {
		int oldSize = indexes.size();
		sort();
		fireAllChanged(oldSize);
	}

	/**
	 * Report a change of the whole list: first the change in size, then new contents for every
	 * position.
	 *
	 * @param oldSize the size before the change
	 */
	private void fireAllChanged(int oldSize) {
		int newSize = indexes.size();
		if (newSize < oldSize)
			fireIntervalRemoved(this, newSize, oldSize - 1);
		else if (newSize > oldSize)
			fireIntervalAdded(this, oldSize, newSize - 1);
		if (newSize > 0)
			fireContentsChanged(this, 0, newSize - 1);
	}

}
