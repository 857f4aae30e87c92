/*
 * Swing form for the workflow resource held among a WorkflowImplementation's aggregated resources:
 * its title, group, group and others access flags, description and keywords. The constructor fills
 * the fields from the given workflow (or only the title from the implementation), fills the group
 * list from the repository entries, and then builds the layout. set() writes the form back into
 * the implementation and must run only while an implementation is held. clearBundle() drops both
 * references and empties the text and keyword fields.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.panel.KeywordPanel;

public class AbstractPanel extends JPanel{

    private AbstractWorkflow workflow;
    private WorkflowImplementation implementation;
    
    private JTextField titleField = new JTextField(25);  
    private JCheckBox isGroupRead = new JCheckBox();
    private JCheckBox isGroupModify = new JCheckBox();
    private JCheckBox isGroupDownload = new JCheckBox();
    private JCheckBox isOthersRead = new JCheckBox();
    private JCheckBox isOthersDownload = new JCheckBox();
    
    private JComboBox groupList = new JComboBox();
    
    private JTextArea description = new JTextArea();  
    private KeywordPanel keywordPanel = new KeywordPanel();
    
    public AbstractPanel(AbstractWorkflow workflow, WorkflowImplementation implementation, List<RepositoryEntry> locations) {
    	this.workflow = workflow;
    	this.implementation = implementation;
    	
    	// The implementation's title is only a fallback: when a workflow is also given, the next
    	// block overwrites it with the workflow's own title.
    	if(this.implementation != null) {
    		titleField.setText(implementation.getTitle());
    	}
    	
        if(this.workflow != null) {
            titleField.setText(workflow.getTitle());
            isGroupRead.setSelected(workflow.getAccessRights().isGroupRead());
            isGroupModify.setSelected(workflow.getAccessRights().isGroupModify());
            isGroupDownload.setSelected(workflow.getAccessRights().isGroupDownload());
            isOthersRead.setSelected(workflow.getAccessRights().isOthersRead());
            isOthersDownload.setSelected(workflow.getAccessRights().isOthersDownload());

            description.setText(workflow.getDescription());
            keywordPanel.setKeywords(workflow.getKeywords());
        }
        
        // locations must not be null. An empty list leaves no group to select, and set() needs a
        // selected group. The workflow's own group is selected when listed, else the first one.
        for(RepositoryEntry re : locations) {
        	groupList.addItem(re);
        	// Entries match by comparing the entry head with the group id as text, e.g. group id 7
        	// selects the entry whose head is "7".
        	if(this.workflow != null && re.getHead().equals(String.valueOf(workflow.getAccessRights().getGroupId()))) {
        		groupList.setSelectedItem(re);
        	}
        }
        groupList.setPreferredSize(new Dimension(280,20));
        
        createContent();  
    }
    
	/**
	 * Only the title, description and keywords are emptied; the check boxes and the group list
	 * keep their current values.
	 */
	public void clearBundle() {
		this.workflow = null;
		this.implementation = null;
		keywordPanel.clearKeywords();
		keywordPanel.setButtons(false);
		description.setText(null);
        titleField.setText(null);
	}
	
	private void createContent() {	
		// One row and two columns, but only the details panel is added, so it fills the first
		// cell.
		GridLayout grid = new GridLayout(1,2);
		grid.setHgap(10);
		setLayout(grid);
		
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));  
        
        detailsPanel.add(InterfaceUtils.addField(titleField, "Title"));
        detailsPanel.add(InterfaceUtils.addField(groupList, "Group"));
        detailsPanel.add(InterfaceUtils.addField(isGroupRead, "Group Read"));
        detailsPanel.add(InterfaceUtils.addField(isGroupModify, "Group Modify"));
        detailsPanel.add(InterfaceUtils.addField(isGroupDownload, "Group Download"));
        detailsPanel.add(InterfaceUtils.addField(isOthersRead, "Others Read"));
        detailsPanel.add(InterfaceUtils.addField(isOthersDownload, "Others Download"));
        detailsPanel.add(InterfaceUtils.addArea(description, "Description", 80));
        detailsPanel.add(keywordPanel); 
        
        add(detailsPanel);	      
	}
    
	public void set() {
        // The last AbstractWorkflow found in the implementation wins. If none is listed, the
        // workflow taken in the constructor is kept as it is and is not appended.
        for(AggregatedResource ar:implementation.getAggregatedResources()) {
        	if(ar instanceof AbstractWorkflow) {
        		workflow = (AbstractWorkflow)ar;
        	}
        }

        // A fresh workflow is created and appended only when no workflow was given and none is
        // listed, so repeated calls do not add duplicates.
        if(workflow==null) {
        	workflow = new AbstractWorkflow();
        	implementation.getAggregatedResources().add(workflow);
        }

        workflow.setTitle(titleField.getText().trim()); 
        // The owner id is set to 1 whatever the form shows.
        workflow.getAccessRights().setOwnerId(1);
        
        RepositoryEntry entry = (RepositoryEntry)groupList.getSelectedItem();
        // Integer.parseInt throws NumberFormatException if the selected entry's head is not a
        // decimal integer. A null selection fails on getHead().
        workflow.getAccessRights().setGroupId(Integer.parseInt(entry.getHead()));
        workflow.getAccessRights().setGroupRead(isGroupRead.isSelected());
        workflow.getAccessRights().setGroupModify(isGroupModify.isSelected());
        workflow.getAccessRights().setGroupDownload(isGroupDownload.isSelected());
        workflow.getAccessRights().setOthersRead(isOthersRead.isSelected());
        workflow.getAccessRights().setOthersDownload(isOthersDownload.isSelected());
        
        workflow.setKeywords(keywordPanel.getKeywords());
        workflow.setDescription(description.getText().trim());
	}

}
