package org.telnovel.desktop.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;

/**
 * Shared helpers for the desktop panels: the button icons, labelled rows for fields and text
 * areas, read-only HTML panes and the repository chooser.
 */
public final class InterfaceUtils {

	/**
	 * Width of the label column, so the rows built by addField, addArea and setLabel line up.
	 */
	private static final int LABEL_WIDTH = 150;
	private static final int ROW_HEIGHT = 20;

	/** Icon of the add buttons. */
	public static final Icon ADD_ICON = loadIcon("config/icons/add.png");
	/** Icon of the remove buttons. */
	public static final Icon REMOVE_ICON = loadIcon("config/icons/remove.png");
	/** Icon of the save buttons. */
	public static final Icon SAVE_ICON = loadIcon("config/icons/save.png");


	private InterfaceUtils() {
	}


	//**************** Resources ****************/

	/**
	 * The class loader that holds the desktop's resources, such as the icons under config/icons/.
	 *
	 * @return the class loader of the desktop classes
	 */
	public static ClassLoader getClassLoader() {
		return InterfaceUtils.class.getClassLoader();
	}


	/**
	 * Load an icon from the classpath. A missing resource gives an empty icon, so a lost image
	 * never stops the panels from being built.
	 *
	 * @param path the resource path, e.g. "config/icons/add.png"
	 * @return the icon
	 */
	private static Icon loadIcon(String path) {
		URL url = getClassLoader().getResource(path);
		if (url == null)
			return new ImageIcon();
		return new ImageIcon(url);
	}


	//**************** Layout helpers ****************/

	/**
	 * A label of the common label width, for rows that are laid out by hand.
	 *
	 * @param text the label text
	 * @return the label
	 */
	public static Component setLabel(String text) {
		JLabel label = new JLabel(text);
		Dimension size = new Dimension(LABEL_WIDTH, ROW_HEIGHT);
		label.setPreferredSize(size);
		label.setMinimumSize(size);
		label.setMaximumSize(size);
		return label;
	}


	/**
	 * A row holding a label and the given component.
	 *
	 * @param component the field, combo box, check box or panel to label
	 * @param label the label text
	 * @return the row
	 */
	public static Component addField(Component component, String label) {
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(setLabel(label));
		row.add(component);
		// Glue takes up the spare width, so the component keeps its preferred size and stays
		// next to its label.
		row.add(Box.createHorizontalGlue());
		// The row never grows taller than its contents, so stacked rows stay compact in a
		// vertical BoxLayout.
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
		return row;
	}


	/**
	 * A row holding a label and a scrolling, word-wrapping text area.
	 *
	 * @param area the text area
	 * @param label the label text
	 * @param height the height of the area in pixels
	 * @return the row
	 */
	public static Component addArea(JTextArea area, String label, int height) {
		area.setLineWrap(true);
		area.setWrapStyleWord(true);

		JScrollPane scroller = new JScrollPane(area);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setPreferredSize(new Dimension(280, height));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
		labelPanel.add(setLabel(label));
		labelPanel.add(Box.createVerticalGlue());

		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(labelPanel);
		row.add(scroller);
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		return row;
	}


	/**
	 * A read-only pane that shows the given HTML.
	 *
	 * @param html the HTML text
	 * @return the editor pane
	 */
	public static JEditorPane getEditorPane(String html) {
		JEditorPane editorPane = new JEditorPane("text/html", html);
		editorPane.setEditable(false);
		editorPane.setCaretPosition(0);
		return editorPane;
	}


	//**************** Dialogs ****************/

	/**
	 * Ask the user to pick one of the stored repositories.
	 *
	 * @param parent the parent of the dialog
	 * @return the chosen repository, or null when there is none to choose or the dialog is
	 *         cancelled
	 */
	public static TELNOVELRepository getRepository(Component parent) {
		// Repositories are shown by their URI, which is their text.
		JComboBox<TELNOVELRepository> repositories = new JComboBox<TELNOVELRepository>();
		for (TELNOVELRepository r : DesktopProperties.getRepositories())
			repositories.addItem(r);

		if (repositories.getItemCount() == 0) {
			JOptionPane.showMessageDialog(parent,
					"No repository is set up. Add one in the connection settings first.",
					"Select Repository", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		int res = JOptionPane.showConfirmDialog(parent, addField(repositories, "Repository"),
				"Select Repository", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (res != JOptionPane.OK_OPTION)
			return null;
		return (TELNOVELRepository) repositories.getSelectedItem();
	}

}
