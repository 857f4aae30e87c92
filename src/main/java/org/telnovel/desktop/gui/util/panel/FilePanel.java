package org.telnovel.desktop.gui.util.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.gui.util.data.BundleTreeNode;

/**
 * Shows the bundle files of a resource (a task or a configuration) as a tree of
 * {@link BundleTreeNode}s, one node for each folder and file of their paths inside the bundle.
 * The panel works on its own copy of the file set, which the owner edits in place and writes back
 * to the resource when it saves.
 */
@SuppressWarnings("serial")
public class FilePanel extends JPanel {

	private boolean modificationsPresent = false;
	private Component owner;
	private AggregatedResource aggregatedResource;
	private Set<BundleFile> bundleFiles;

	private DefaultTreeModel treeModel = new DefaultTreeModel(new BundleTreeNode("Files", null));
	private JTree tree = new JTree(treeModel);


	/**
	 * Constructor for a FilePanel.
	 *
	 * @param preferredSize the size of the tree's scroller
	 */
	public FilePanel(Dimension preferredSize) {
		setLayout(new BorderLayout());
		JScrollPane scroller = new JScrollPane(tree);
		scroller.setPreferredSize(preferredSize);
		add(new JLabel("Bundle Files:"), BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
	}


	//**************** Access to resources ****************/

	/**
	 * @param owner the panel that edits the files shown here
	 */
	public void setParent(Component owner) {
		this.owner = owner;
	}

	/**
	 * Show a copy of the resource's bundle files and reset the modification flag.
	 *
	 * @param aggregatedResource the task or configuration whose files are shown
	 */
	public void setBundleFiles(AggregatedResource aggregatedResource) {
		this.aggregatedResource = aggregatedResource;
		bundleFiles = new LinkedHashSet<BundleFile>(aggregatedResource.getBundleFiles());
		modificationsPresent = false;
		redrawTree();
	}

	/**
	 * The files shown. The owner may change the set in place and then call redrawTree.
	 *
	 * @return the set of files, or null when no resource is shown
	 */
	public Set<BundleFile> getBundleFiles() {
		return bundleFiles;
	}

	/**
	 * Show no resource and empty the tree.
	 */
	public void clearAggregatedResource() {
		aggregatedResource = null;
		bundleFiles = null;
		modificationsPresent = false;
		redrawTree();
	}

	public boolean isModificationsPresent() {
		return modificationsPresent;
	}

	public void setModificationsPresent(boolean modificationsPresent) {
		this.modificationsPresent = modificationsPresent;
	}


	//**************** Layout & update methods ****************/

	/**
	 * Rebuild the tree from the file set. Each path is split on "/", so "u1/in.txt" shows as a
	 * folder u1 holding in.txt; a file's node keeps its BundleFile, a folder made only from a path
	 * has none.
	 */
	public void redrawTree() {
		BundleTreeNode root = new BundleTreeNode(aggregatedResource == null || aggregatedResource.getTitle() == null
				? "Files" : aggregatedResource.getTitle(), null);
		if (bundleFiles != null) {
			for (BundleFile bf : bundleFiles) {
				BundleTreeNode folder = root;
				String[] names = bf.getFilepath().split("/");
				for (int i = 0; i < names.length; i++) {
					BundleTreeNode node = folder.get(names[i]);
					if (node == null) {
						node = new BundleTreeNode(names[i], null);
						node.setParent(folder);
						folder.insert(node, folder.getChildCount());
					}
					if (i == names.length - 1)
						node.setBundleFile(bf);
					folder = node;
				}
			}
		}
		treeModel.setRoot(root);
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
	}

	/**
	 * Enable or disable the tree.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		tree.setEnabled(enabled);
	}

}
