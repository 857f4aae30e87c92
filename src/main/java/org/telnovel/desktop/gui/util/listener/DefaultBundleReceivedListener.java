package org.telnovel.desktop.gui.util.listener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.monitors.BundleListener;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;

/**
 * Receives the bundles opened through {@link BundleManager}: once registered with
 * {@link BundleMonitor}, the file of every "open" event is handed to acceptBundleFile.
 */
public abstract class DefaultBundleReceivedListener implements BundleListener {

	/**
	 * Only "open" events that carry a File are handed on; the progress events are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("open".equals(event.getPropertyName()) && event.getNewValue() instanceof File)
			acceptBundleFile((File) event.getNewValue());
	}

	/**
	 * Take in a bundle that has been opened.
	 *
	 * @param file the bundle's zip file
	 */
	public abstract void acceptBundleFile(File file);

	/**
	 * Let the user pick a bundle file and open it through {@link BundleManager}, which hands it
	 * to acceptBundleFile. Cancelling the chooser opens nothing.
	 *
	 * @param parent the parent of the dialogs
	 */
	public void open(Component parent) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("TELNOVEL Bundle (*.zip)", "zip"));
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			try {
				BundleManager.openBundle(chooser.getSelectedFile());
			} catch (ExecutionException e) {
				JOptionPane.showMessageDialog(parent, "Could not open " + chooser.getSelectedFile().getName()
						+ ": " + e.getCause(), "Open Error", JOptionPane.ERROR_MESSAGE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Release what this listener holds. Nothing is held here; subclasses add their own.
	 */
	public void dispose() {
	}

}
