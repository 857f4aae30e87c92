package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.telnovel.desktop.data.description.validation.SignatureResult;

/**
 * Shows the repository's comparison of two signatures: whether they match, and the ports of the
 * local bundle beside those of the repository's workflow.
 */
@SuppressWarnings("serial")
public class SignatureComparisonPanel extends JPanel {

	/**
	 * Constructor for a SignatureComparisonPanel.
	 *
	 * @param result the comparison
	 */
	public SignatureComparisonPanel(SignatureResult result) {
		setLayout(new BorderLayout());
		// A level of 2 means both sides have the same ports.
		add(new JLabel(result.getLevel() < 2 ? "The signatures do not match." : "The signatures match."),
				BorderLayout.NORTH);

		GridLayout grid = new GridLayout(1, 2);
		grid.setHgap(10);
		JPanel sides = new JPanel(grid);
		sides.add(createSide("Local Workflow Ports:", result.getLocalPorts()));
		sides.add(createSide("Repository Workflow Ports:", result.getRepositoryPorts()));
		add(sides, BorderLayout.CENTER);
	}

	/**
	 * A labelled list of the ports of one side, each "in:id" or "out:id".
	 */
	private JPanel createSide(String label, List<String> ports) {
		JPanel side = new JPanel(new BorderLayout());
		JScrollPane scroller = new JScrollPane(new JList<String>(ports.toArray(new String[0])));
		scroller.setPreferredSize(new Dimension(250, 200));
		side.add(new JLabel(label), BorderLayout.NORTH);
		side.add(scroller, BorderLayout.CENTER);
		return side;
	}

}
