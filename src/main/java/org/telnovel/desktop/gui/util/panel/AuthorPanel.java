package org.telnovel.desktop.gui.util.panel;

import java.util.List;

/**
 * A panel that lists the authors of a resource and lets the user add and remove them.
 */
public class AuthorPanel extends StringListPanel {

	/**
	 * Constructor for an AuthorPanel.
	 */
	public AuthorPanel() {
		super("Authors", "Author");
	}


	/**
	 * Show the given authors in place of the current ones and reset the modification flag.
	 *
	 * @param authors the authors; null shows none
	 */
	public void setAuthors(List<String> authors) {
		setEntries(authors);
	}


	/**
	 * The authors shown.
	 *
	 * @return a new list of the authors
	 */
	public List<String> getAuthors() {
		return getEntries();
	}


	/**
	 * Remove all authors from the view and reset the modification flag.
	 */
	public void clearAuthors() {
		clearEntries();
	}

}
