package org.telnovel.desktop.gui.panel.workflow;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.AtomicTask;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.gui.fgi.FGIPanel;

/**
 * The tabs that edit one bundle: the implementation's signature, its dependencies, its
 * configurations and its tasks.
 */
@SuppressWarnings("serial")
public class RootPanel extends JPanel implements ChangeListener {

	private boolean bundleShown = false;

	private JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
	private SignaturePanel signaturePanel;
	private EnvironmentPanel environmentPanel = new EnvironmentPanel();
	private DataPanel dataPanel = new DataPanel();
	private FGIPanel fgiPanel;


	/**
	 * Constructor for a RootPanel.
	 *
	 * @param concepts the concepts offered for tasktypes; must not be null
	 */
	public RootPanel(Concepts concepts) {
		signaturePanel = new SignaturePanel(concepts);
		fgiPanel = new FGIPanel(concepts);

		tabs.addTab("Signature", signaturePanel);
		tabs.addTab("Dependencies", environmentPanel);
		tabs.addTab("Configurations", dataPanel);
		tabs.addTab("Tasks", fgiPanel);
		tabs.addChangeListener(this);

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}


	//**************** Access to resources ****************/

	/**
	 * Show a bundle in every tab, in place of the one shown. The configuration list is kept by
	 * reference, so configurations added in the tab join it.
	 *
	 * @param workflow the abstract workflow, which no tab edits
	 * @param implementation the implementation
	 * @param configurationList the implementation's configurations
	 */
	public void setBundle(AbstractWorkflow workflow, WorkflowImplementation implementation, List<Mapping> configurationList) {
		clearBundle();

		signaturePanel.setSignature(implementation.getSignature());
		environmentPanel.setImplementation(implementation);
		dataPanel.setBundle(implementation, configurationList);

		// The tasks are the implementation's aggregated AtomicTasks.
		List<AtomicTask> taskList = new ArrayList<AtomicTask>();
		for (AggregatedResource ar : implementation.getAggregatedResources()) {
			if (ar instanceof AtomicTask)
				taskList.add((AtomicTask) ar);
		}
		fgiPanel.setBundle(implementation, taskList);
		bundleShown = true;
	}

	/**
	 * Clear every tab.
	 */
	public void clearBundle() {
		bundleShown = false;
		signaturePanel.clearImplementation();
		environmentPanel.clearImplementation();
		dataPanel.clearBundle();
		fgiPanel.clearBundle();
	}

	/**
	 * Push the edits of every tab into the bundle. A bundle must be shown.
	 */
	public void set() {
		signaturePanel.set();
		environmentPanel.set();
		dataPanel.set();
		fgiPanel.set();
	}

	/**
	 * Hand new concepts to the tabs that offer them.
	 *
	 * @param concepts the new concepts
	 */
	public void redrawConcepts(Concepts concepts) {
		signaturePanel.redrawConcepts(concepts);
	}


	//**************** Event handling methods ****************/

	/**
	 * The configurations list the implementation's ports and dependencies, which the other tabs
	 * write into it only on set(). So on opening the Configurations tab those tabs are pushed, the
	 * shown configuration's edits too so they are not lost, and its rows are redrawn.
	 */
	public void stateChanged(ChangeEvent event) {
		if (bundleShown && tabs.getSelectedComponent() == dataPanel) {
			signaturePanel.set();
			environmentPanel.set();
			dataPanel.set();
			dataPanel.redrawTable();
		}
	}

}
