/*
 * Edits a ConfigurationResource inside a table cell: the cell shows only a button, and clicking it
 * opens a dialog where the user picks inline text, a URL, or a file chosen with a file chooser.
 * getTableCellEditorComponent loads the resource's current reference kind into the dialog, and
 * actionPerformed handles the button, the Browse button and the three radio buttons. On OK, the
 * chosen kind is written back into the same resource object, and the caller's shared set of bundle
 * files is kept in step: the old file and its nested files are removed, and any newly chosen ones
 * are added. setBundleFiles and setConfiguration should be called before editing, since OK uses
 * the set and Browse uses the prefix.
 */
package org.telnovel.desktop.gui.util.data;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.gui.util.InterfaceUtils;

public class FileCellEditor extends AbstractCellEditor
	implements TableCellEditor, ActionListener
{

	private JPanel inputPanel = new JPanel();
	private JButton setInput = new JButton("Select Input");
	private JTextField inlineValue = new JTextField(23);
	private JTextField uriValue = new JTextField(23);
	private JTextField fileValue = new JTextField(21);
	private JButton fileButton = new JButton("Browse");
	private JFileChooser fileChooser = new JFileChooser();
	
	private ButtonGroup portType = new ButtonGroup();
	private JRadioButton inlineType = new JRadioButton();
	private JRadioButton uriType = new JRadioButton();
	private JRadioButton fileType = new JRadioButton();
	
	private Mapping configuration;
	
	private ConfigurationResource configurationResource;
	/**
	 * File picked through Browse during the current edit; it reaches the resource only when the
	 * dialog is confirmed with OK.
	 */
	private BundleFile bundleFile;
	
	/**
	 * Set owned by the caller; this editor adds and removes entries in place when a dialog is
	 * confirmed.
	 */
	private Set<BundleFile> bundleFiles;

	private Component parent;
	
	/**
	 * Path prefix for created bundle files; Browse appends "/", so "abc" becomes "abc/".
	 */
	private String prefixUUID;
	
	public FileCellEditor(Component parent)
	{
		this.parent = parent;
		setInput.addActionListener(this);
		setInput.setBorderPainted(false);
		
		portType.add(inlineType);
		portType.add(uriType);
		portType.add(fileType);
		
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		JPanel inlinePanel = new JPanel();
		inlinePanel.setLayout(new BoxLayout(inlinePanel, BoxLayout.X_AXIS));
		inlinePanel.add(inlineType);
		inlineType.addActionListener(this);
		inlinePanel.add(inlineValue);
		inputPanel.add(InterfaceUtils.addField(inlinePanel, "Inline Input"));
		
		JPanel urlPanel = new JPanel();
		urlPanel.setLayout(new BoxLayout(urlPanel, BoxLayout.X_AXIS));
		urlPanel.add(uriType);
		uriType.addActionListener(this);
		urlPanel.add(uriValue);
		inputPanel.add(InterfaceUtils.addField(urlPanel, "URL Input"));
		
		JPanel filePanel = new JPanel();
		filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
		filePanel.add(fileType);
		fileType.addActionListener(this);
		filePanel.add(fileValue);
		filePanel.add(fileButton);
		fileButton.addActionListener(this);
		fileButton.setPreferredSize(new Dimension(20,20));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		inputPanel.add(InterfaceUtils.addField(filePanel, "File Input"));
	}

	public void setConfiguration(Mapping configuration, String prefixUUID)
	{
		this.configuration = configuration;
		this.prefixUUID = prefixUUID;
	}

	public void setBundleFiles(Set<BundleFile> bundleFiles)
	{
		this.bundleFiles = bundleFiles;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		configurationResource = (ConfigurationResource) value;
		
		// The same editor is reused for every row, so all state from the previous cell is cleared
		// first. fileValue is never enabled, so its text changes only through Browse.
		bundleFile = null;
		portType.clearSelection();
		inlineValue.setText(null);
		inlineValue.setEnabled(false);
		uriValue.setText(null);
		uriValue.setEnabled(false);
		fileValue.setText(null);
		fileValue.setEnabled(false);
		fileButton.setEnabled(false);
		// A reference type matching none of the three leaves no radio selected and every input
		// disabled.
		if(configurationResource.getRefType() == ConfigurationResource.RefTypes.INLINE_REF)
		{
			inlineType.setSelected(true);
			inlineValue.setEnabled(true);
			inlineValue.setText(configurationResource.getValue());
		}
		else if(configurationResource.getRefType() == ConfigurationResource.RefTypes.URI_REF)
		{
			uriType.setSelected(true);
			uriValue.setEnabled(true);
			uriValue.setText(configurationResource.getValue());
		}
		else if(configurationResource.getRefType() == ConfigurationResource.RefTypes.FILE_REF)
		{
			bundleFile = configurationResource.getBundleFile();
			fileType.setSelected(true);
			fileButton.setEnabled(true);
			fileValue.setText(configurationResource.getValue());
		}
		
		// The table shows only this button; the real inputs live in the dialog it opens.
		return setInput;
	}

	@Override
	public Object getCellEditorValue()
	{
		// Returns the same object that was changed in place, so Cancel hands back the resource
		// unchanged.
		return configurationResource;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == setInput)
		{
			int ret = JOptionPane.showConfirmDialog(parent, inputPanel, "File Details", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if(ret == JOptionPane.OK_OPTION)
			{
				// The old file and its nested files are removed before the new choice is applied.
				// Switching to inline or URL therefore drops them, and choosing a file again
				// re-adds them once, since the set holds no duplicates.
				if(configurationResource.getBundleFile() != null)
				{
					bundleFiles.remove(configurationResource.getBundleFile());
					for(BundleFile bf : configurationResource.getBundleFile().getBundleFiles())
						bundleFiles.remove(bf);
				}
				if(inlineType.isSelected())
				{
					configurationResource.setRefType(ConfigurationResource.RefTypes.INLINE_REF);
					configurationResource.setValue(inlineValue.getText());
					configurationResource.setBundleFile(null);
				}
				else if(uriType.isSelected())
				{
					configurationResource.setRefType(ConfigurationResource.RefTypes.URI_REF);
					configurationResource.setValue(uriValue.getText());
					configurationResource.setBundleFile(null);
				}
				else if(fileType.isSelected())
				{
					// If Browse was never used, bundleFile is null: the type becomes FILE_REF with
					// no file attached, and nothing is added to the set.
					configurationResource.setRefType(ConfigurationResource.RefTypes.FILE_REF);
					configurationResource.setBundleFile(bundleFile);
					if(bundleFile != null)
					{
						bundleFiles.add(configurationResource.getBundleFile());
						for(BundleFile bf : configurationResource.getBundleFile().getBundleFiles())
								bundleFiles.add(bf);
					}
				}
			}
			// Runs on Cancel as well, ending the edit with the resource untouched.
			fireEditingStopped();
		}
		else if(event.getSource() == fileButton)
		{
			try
			{
				int returnVal = fileChooser.showOpenDialog(parent);
				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fileChooser.getSelectedFile();
					fileValue.setText(file.getName());
					// The new file is marked as a data file and held only in the field until OK.
					// Directories can be picked as well as files.
					bundleFile = DataUtils.createBundleFile(file, prefixUUID + "/");
					bundleFile.setType(BundleFile.FileType.DATA_FILE);
				}
			}
			catch(TELNOVELDesktopIOException e)
			{
				// On failure, bundleFile keeps whatever it held before this click.
				JOptionPane.showMessageDialog(parent, e.getMessage() + ": " + e.getFilename());
			}
		}
		else if(event.getSource() == inlineType)
		{
			// The radio buttons only enable or disable fields and leave their text alone; OK reads
			// whichever radio is selected.
			inlineValue.setEnabled(true);
			uriValue.setEnabled(false);
			fileButton.setEnabled(false);
		}
		else if(event.getSource() == uriType)
		{
			inlineValue.setEnabled(false);
			uriValue.setEnabled(true);
			fileButton.setEnabled(false);
		}
		else if(event.getSource() == fileType)
		{
			fileButton.setEnabled(true);
			inlineValue.setEnabled(false);
			uriValue.setEnabled(false);
		}
	}

}
