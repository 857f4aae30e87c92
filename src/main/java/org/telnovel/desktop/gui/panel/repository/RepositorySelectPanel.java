package org.telnovel.desktop.gui.panel.repository;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Lets the user choose one of the stored repositories.
 */
@SuppressWarnings("serial")
public class RepositorySelectPanel extends JPanel {

	private JComboBox<TELNOVELRepository> repositories = new JComboBox<TELNOVELRepository>();


	/**
	 * Constructor for a RepositorySelectPanel.
	 *
	 * @param servletsOnly true to offer only TELNOVEL repository servlets, false for every stored
	 *            repository
	 */
	public RepositorySelectPanel(boolean servletsOnly) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		for (TELNOVELRepository r : DesktopProperties.getRepositories()) {
			if (!servletsOnly || r.isTelnovelServlet())
				repositories.addItem(r);
		}
		if (repositories.getItemCount() == 0)
			add(new JLabel("No remote location is set up. Add one under Settings first."));
		repositories.setPreferredSize(new Dimension(350, 20));
		add(InterfaceUtils.addField(repositories, "Repository"));
	}

	/**
	 * @return the chosen repository
	 * @throws IOException when there is no repository to choose
	 */
	public TELNOVELRepository getSelectedItem() throws IOException {
		TELNOVELRepository repository = (TELNOVELRepository) repositories.getSelectedItem();
		if (repository == null)
			throw new IOException("No remote location is set up");
		return repository;
	}

}
