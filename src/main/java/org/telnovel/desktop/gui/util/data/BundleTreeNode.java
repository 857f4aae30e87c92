package org.telnovel.desktop.gui.util.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.telnovel.desktop.data.description.bundle.BundleFile;

/**
 * Tree node for one file or directory of a bundle. Children are kept only as BundleTreeNode, so
 * insert rejects any other MutableTreeNode type with a ClassCastException.
 */
public class BundleTreeNode implements MutableTreeNode
{
	private String name;
	private BundleFile bundleFile;
	private List<BundleTreeNode> subFiles;
	private MutableTreeNode parent;

	public BundleTreeNode(String name, BundleFile bundleFile)
	{
		this.name = name;
		this.bundleFile = bundleFile;
		this.subFiles = new ArrayList<>();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public BundleFile getBundleFile()
	{
		return bundleFile;
	}

	public void setBundleFile(BundleFile bundleFile)
	{
		this.bundleFile = bundleFile;
	}

	public List<BundleTreeNode> getSubFiles()
	{
		return subFiles;
	}

	public void setSubFiles(List<BundleTreeNode> subFiles)
	{
		this.subFiles = subFiles;
	}
	
	/**
	 * Return the name of this file / directory 
	 * for JTree rendering.
	 */
	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public TreeNode getChildAt(int childIndex)
	{
		return subFiles.get(childIndex);
	}

	@Override
	public int getChildCount()
	{
		return subFiles.size();
	}

	@Override
	public MutableTreeNode getParent()
	{
		return parent;
	}

	@Override
	public void setParent(MutableTreeNode parent)
	{
		this.parent = parent;		
	}

	@Override
	public int getIndex(TreeNode node)
	{
		return subFiles.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren()
	{
		return true; // everyone gets children :)
	}

	/**
	 * A node is a leaf only when it has no children and its file has a system path. A node with no
	 * file, or whose file has no system path, always shows as a folder, even when empty.
	 */
	@Override
	public boolean isLeaf()
	{
		boolean leaf = subFiles.isEmpty();
		if(bundleFile == null) leaf = false;
		else if(!bundleFile.hasSystemPath()) leaf = false;
		return leaf;
	}

	@Override
	public Enumeration children()
	{
		return Collections.enumeration(subFiles);
	}

	@Override
	public void insert(MutableTreeNode child, int index)
	{
		subFiles.add(index, (BundleTreeNode) child);
		child.setParent(this);
	}

	@Override
	public void remove(int index)
	{
		subFiles.remove(index);
	}

	@Override
	public void remove(MutableTreeNode node)
	{
		subFiles.remove(node);
	}

	/**
	 * The name cannot be changed
	 */
	@Override
	public void setUserObject(Object object)
	{
	}

	@Override
	public void removeFromParent()
	{
		// Only valid on a node that has a parent.
		parent.remove(this);
	}
	
	/**
	 * Checks if the current directory contains a file with a given name.
	 * 
	 * @param fileName
	 * @return true if this folder contains the given fileName.
	 */
	public boolean contains(String fileName)
	{
		// Names are compared with equals, so every child must have a non-null name.
		for(BundleTreeNode btn : getSubFiles())
		{
			if(btn.getName().equals(fileName)) return true;
		}
		return false;		
	}
	
	/**
	 * Returns the directory's selected file.
	 * @param fileName
	 * @return the child with the given name, or null if there is none
	 */
	public BundleTreeNode get(String fileName)
	{
		for(BundleTreeNode btn : getSubFiles())
		{
			if(btn.getName().equals(fileName)) return btn;
		}
		return null;
	}
	
	public TreeNode[] getPath() {
	    return getPathToRoot(this, 0);
	}
	
	/**
	 * Builds the path from the root down to the given node.
	 * 
	 * @param aNode target node
	 * @param depth starting depth
	 * @return the complete path to the root from this given node
	 */
	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
	    TreeNode[]              retNodes;
	    /*
	     * Check for null, in case someone passed in a null node, or
	     * they passed in an element that isn't rooted at root.
	     */
	    if (aNode == null) {
	        if (depth == 0) {
	            return null;
	        } else {
	            retNodes = new TreeNode[depth];
	        }
	    } else {
	        depth++;
	        retNodes = getPathToRoot(aNode.getParent(), depth);
	        retNodes[retNodes.length - depth] = aNode;
	    }
	    return retNodes;
	}
	
	/**
	 * A node is editable if it has a parent, its file (if any) is a bundle file,
	 * and all files under it are editable.
	 * @return true if this node is editable
	 */
	public boolean isEditable()
	{
		boolean editable = true;
		if(bundleFile != null)
		{
			editable = bundleFile.getType() == BundleFile.FileType.BUNDLE_FILE;
		}
		if(parent == null) editable = false;
		// No early exit: the whole subtree is always visited.
		for(BundleTreeNode btn : getSubFiles())
		{
			if(!btn.isEditable()) editable = false;
		}
		return editable;
	}
	
}
