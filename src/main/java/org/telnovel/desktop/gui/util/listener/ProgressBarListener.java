package org.telnovel.desktop.gui.util.listener;

import java.beans.PropertyChangeEvent;

import javax.swing.JProgressBar;

import org.telnovel.desktop.data.util.monitors.BundleListener;

/**
 * Provides a generic listener for showing the progress on a progress
 * bar or being used by other custom listening UI elements.
 *
 */
public class ProgressBarListener implements BundleListener
{
	private JProgressBar progressBar;
	
	/**
	 * Blocks creating a listener without a progress bar.
	 */
	private ProgressBarListener() {}
	
	public ProgressBarListener(JProgressBar progress)
	{
		this.progressBar = progress;
		this.progressBar.setMaximum(100);
		this.progressBar.setValue(0);
		this.progressBar.setStringPainted(false);
	}
	
	/**
	 * Any event re-enables the bar. Each name is checked on its own, but only one can match.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent)
	{
		progressBar.setEnabled(true);
		// The new value must be an Integer in the range 0-100 set by the constructor's maximum.
		if (propertyChangeEvent.getPropertyName().equals("progress"))
		{
			// Set progress in range of 0-100.
			int progress = (Integer)propertyChangeEvent.getNewValue();
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
		}
		if (propertyChangeEvent.getPropertyName().equals("textChange"))
		{
			// Text change.
			String text = String.valueOf(propertyChangeEvent.getNewValue());
			progressBar.setStringPainted(true);
			// Text updates switch to indeterminate mode, because no percentage comes with them.
			progressBar.setIndeterminate(true);
			progressBar.setString(text);
		}
		if (propertyChangeEvent.getPropertyName().equals("reset"))
		{
			// Empties the bar and hides any text.
			progressBar.setValue(0);
			progressBar.setStringPainted(false);
			progressBar.setIndeterminate(false);
		}
		if (propertyChangeEvent.getPropertyName().equals("finish"))
		{
			// Finish progress.
			String text = String.valueOf(propertyChangeEvent.getNewValue());
			progressBar.setValue(100);
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(false);
			progressBar.setString(text);
		}
		if (propertyChangeEvent.getPropertyName().equals("init"))
		{
			// Initial progress.
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);
		}
	}
}
