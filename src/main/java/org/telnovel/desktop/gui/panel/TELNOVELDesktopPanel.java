package org.telnovel.desktop.gui.panel;

import javax.swing.JPanel;

/**
 * The panel that holds the whole TELNOVEL Desktop view. It is also the parent of the desktop's
 * dialogs.
 */
@SuppressWarnings("serial")
public class TELNOVELDesktopPanel extends JPanel {

	/**
	 * Constructor for an empty TELNOVELDesktopPanel; the desktop lays it out.
	 */
	public TELNOVELDesktopPanel() {
	}

}
