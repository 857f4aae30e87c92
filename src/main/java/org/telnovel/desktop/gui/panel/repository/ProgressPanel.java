package org.telnovel.desktop.gui.panel.repository;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.gui.util.listener.ProgressBarListener;

/**
 * A progress bar that follows the events of {@link BundleMonitor}, such as the progress of a
 * publication, through a {@link ProgressBarListener}.
 */
@SuppressWarnings("serial")
public class ProgressPanel extends JPanel {

	private JProgressBar progressBar = new JProgressBar();

	/**
	 * Constructor for a ProgressPanel. The bar starts disabled; the first event enables it.
	 *
	 * @param parent the panel this one is shown in
	 */
	public ProgressPanel(Component parent) {
		progressBar.setEnabled(false);
		add(progressBar);
		BundleMonitor.addListener(new ProgressBarListener(progressBar));
	}

}
