package org.telnovel.desktop.gui.util.listener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.telnovel.desktop.data.util.monitors.BundleListener;

/**
 * Shows the result of a publication in a dialog when the "finish" event arrives.
 */
public class PublishPopUpListener implements BundleListener {

	private Component parent;

	/**
	 * Constructor for a PublishPopUpListener.
	 *
	 * @param parent the parent of the dialog
	 */
	public PublishPopUpListener(Component parent) {
		this.parent = parent;
	}

	/**
	 * The dialog is shown later on the event dispatch thread, because the event may come from a
	 * publishing thread and must not block it.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("finish".equals(event.getPropertyName())) {
			final String result = String.valueOf(event.getNewValue());
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent, result, "Publish",
					JOptionPane.INFORMATION_MESSAGE));
		}
	}

}
