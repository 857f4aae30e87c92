package org.telnovel.desktop.gui.util.panel;

import java.util.List;

/**
 * A panel that lists the keywords of a resource and lets the user add and remove them.
 */
public class KeywordPanel extends StringListPanel {

	/**
	 * Constructor for a KeywordPanel.
	 */
	public KeywordPanel() {
		super("Keywords", "Keyword");
	}


	/**
	 * Show the given keywords in place of the current ones and reset the modification flag.
	 *
	 * @param keywords the keywords; null shows none
	 */
	public void setKeywords(List<String> keywords) {
		setEntries(keywords);
	}


	/**
	 * The keywords shown.
	 *
	 * @return a new list of the keywords
	 */
	public List<String> getKeywords() {
		return getEntries();
	}


	/**
	 * Remove all keywords from the view and reset the modification flag.
	 */
	public void clearKeywords() {
		clearEntries();
	}


	/**
	 * Enable or disable the keyword field and the add and remove buttons, leaving the list as it
	 * is. The next setEnabled call sets them again.
	 *
	 * @param enabled true to enable the controls
	 */
	public void setButtons(boolean enabled) {
		setButtonsEnabled(enabled);
	}

}
