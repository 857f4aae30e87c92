/*
 * Swing editor for the configuration mappings of a WorkflowImplementation, each either a
 * DataMapping or an EnvironmentMapping. setBundle() fills the combo box with the mappings. Picking
 * an entry first offers to save pending edits through promptSave(), then loads the entry through
 * setConfiguration(), which fills the text fields, author, keyword and file panels and rebuilds
 * the table. The table has one row per port (data) or dependency (environment), and its second
 * column is edited through FileCellEditor. set() copies the form and the table back into the held
 * configuration and adds that configuration to the implementation if its uuid is not yet there.
 * The modificationsPresent flag is raised by focus loss on changed text and by finished cell
 * edits, and promptSave() combines it with the sub-panels' own flags.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.PopupSelectionWindow;
import org.telnovel.desktop.gui.util.data.FileCellEditor;
import org.telnovel.desktop.gui.util.data.ReferableResourceCellRenderer;
import org.telnovel.desktop.gui.util.data.TableColumnAdjuster;
import org.telnovel.desktop.gui.util.panel.AuthorPanel;
import org.telnovel.desktop.gui.util.panel.FilePanel;
import org.telnovel.desktop.gui.util.panel.KeywordPanel;

public class DataPanel extends JPanel implements ActionListener, 
    FocusListener, CellEditorListener {
    
    /**
     * Tracks only title, description and table edits; the file, author and keyword panels keep
     * their own flags.
     */
    private boolean modificationsPresent = false;
    private WorkflowImplementation implementation;
    private List<Mapping> configurationList;
    /**
     * The mapping currently shown; null when nothing is loaded. It decides which inputs
     * setInputEnabled() enables.
     */
    private Mapping configuration;
    
    private JComboBox configurations = new JComboBox();
    
    private JButton addConfiguration = new JButton(InterfaceUtils.ADD_ICON);
    private JButton saveConfiguration = new JButton(InterfaceUtils.SAVE_ICON);
    private JButton removeConfiguration = new JButton(InterfaceUtils.REMOVE_ICON);
    
    private JTextField titleField = new JTextField(25);    
    private JTextArea description = new JTextArea();
    private AuthorPanel authorPanel = new AuthorPanel();
    private KeywordPanel keywordPanel = new KeywordPanel();
    
    private FilePanel filePanel = new FilePanel(new Dimension(300,300));
    
    private DefaultTableModel portTableModel = new DefaultTableModel(0,0);
	/**
	 * Only the second column, which holds the configuration resource, can be edited. The first
	 * column shows the port or dependency itself.
	 */
	private JTable portTable = new JTable(portTableModel) {
		@Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            return (colIndex == 1);
        }
	};
    /**
     * The editor gets this panel as listener owner; createContent() registers this panel for its
     * stop and cancel events.
     */
    private FileCellEditor fileCellEditor = new FileCellEditor(this);
	
    private TableColumnAdjuster tca = new TableColumnAdjuster(portTable);

    public DataPanel() {
        createContent();
    }
    
    public void setBundle(WorkflowImplementation implementation, List<Mapping> configurationList) {
    	this.implementation = implementation;
        this.configurationList = configurationList;
        
        for(AggregatedResource c:configurationList ) {
            configurations.addItem(c);
        }   
        // With no configuration loaded this only empties the table, because redrawTable() adds
        // rows only when both an implementation and a configuration are held.
        redrawTable();
        setInputEnabled(true);
    }
    
    public void setConfiguration(Mapping configuration) {
        // clearConfiguration() also sets the configuration to null, so passing null leaves the
        // panel empty and changes no enabled states.
        clearConfiguration();
        modificationsPresent = false;
        this.configuration = configuration;
        if(this.configuration!=null) {
        	titleField.setText(this.configuration.getTitle());
        	description.setText(this.configuration.getDescription());
            authorPanel.setAuthors(this.configuration.getAuthors());
            keywordPanel.setKeywords(this.configuration.getKeywords());
        	// Files are loaded before redrawTable, which passes filePanel.getBundleFiles() to the
        	// cell editor.
        	filePanel.setBundleFiles(this.configuration);
        	// The table reads the ports or dependencies from the implementation held since
        	// setBundle(), so a configuration shown without an implementation gets no rows.
        	redrawTable();
        	setInputEnabled(true);
        }
	}
    
    public void clearBundle() {
    	this.implementation = null;
    	this.configurationList = null;
    	clearConfiguration();
        configurations.removeAllItems();
        removeConfiguration.setEnabled(false);	
    	
        authorPanel.clearAuthors();
        keywordPanel.clearKeywords();
        keywordPanel.setButtons(false);
        
        filePanel.clearAggregatedResource();
    	setInputEnabled(false);
	}
    
    public void clearConfiguration() {
    	// Rows are removed from the front until the model is empty.
    	while(portTableModel.getRowCount()>0) {
    		portTableModel.removeRow(0);
    	}
    	
    	titleField.setText(null);
  	  	description.setText(null);
        authorPanel.clearAuthors();
        keywordPanel.clearKeywords();
        
        filePanel.clearAggregatedResource();

        this.configuration = null;
    }

    private void createContent() {  
    	
    	JPanel configurationButtons = new JPanel();
    	
        addConfiguration.setToolTipText("Add Configuration");
    	saveConfiguration.setToolTipText("Save Configuration");
    	removeConfiguration.setToolTipText("Remove Configuration");
    	
    	addConfiguration.addActionListener(this);
    	saveConfiguration.addActionListener(this);
    	removeConfiguration.addActionListener(this);
    	
    	addConfiguration.setPreferredSize(new Dimension(20,20));
    	saveConfiguration.setPreferredSize(new Dimension(20,20));
    	removeConfiguration.setPreferredSize(new Dimension(20,20));

    	configurationButtons.add(addConfiguration);
    	configurationButtons.add(saveConfiguration);
    	configurationButtons.add(removeConfiguration);
    	
    	// All three buttons start disabled until a bundle is set; setInputEnabled() later enables
    	// them.
    	addConfiguration.setEnabled(false);
    	saveConfiguration.setEnabled(false);
    	removeConfiguration.setEnabled(false);

        JPanel configurationPanel = new JPanel();
        configurationPanel.setLayout(new BoxLayout(configurationPanel, BoxLayout.X_AXIS));  
        configurationPanel.add(new JLabel("Available Configurations:"));
        configurations.setPreferredSize(new Dimension(630,20));    	
        configurations.setMaximumSize(configurations.getPreferredSize());    	
            	
        configurationPanel.add(Box.createRigidArea(new Dimension(10,0)));
        configurationPanel.add(configurations);
        configurationPanel.add(configurationButtons);
    	
    	// Selecting an entry in the combo box triggers actionPerformed, which prompts to save and
    	// then loads the selection.
    	configurations.addActionListener(this);
    	filePanel.setParent(this);
    	
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));  
               
        detailsPanel.add(InterfaceUtils.addField(titleField, "Title"));
        titleField.addFocusListener(this);
        
        detailsPanel.add(InterfaceUtils.addArea(description, "Description", 120));
        description.addFocusListener(this);
        detailsPanel.add(authorPanel);
        detailsPanel.add(keywordPanel);
       
        detailsPanel.add(filePanel);
       
        
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));  
        
        JPanel inputHeader = new JPanel();
        inputHeader.setLayout(new BorderLayout());
        inputHeader.add(new JLabel("Input Data:"),BorderLayout.BEFORE_LINE_BEGINS);
     
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS)); 
       
        portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        portTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        
        // Column 0 holds the port or dependency and column 1 the input. isCellEditable and the
        // editor below depend on this order.
        portTableModel.addColumn(" Port / Dependency ");
        portTableModel.addColumn("Input");

        JScrollPane inputScroller = new JScrollPane(portTable);
        inputScroller.setHorizontalScrollBarPolicy(
        		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroller.setVerticalScrollBarPolicy(
        		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        portTable.setFillsViewportHeight(true);
        portTable.setEnabled(true);
        
        TableColumn idColumn = portTable.getColumnModel().getColumn(0);
        idColumn.setCellRenderer(new ReferableResourceCellRenderer());

        TableColumn portInputColumn = portTable.getColumnModel().getColumn(1);
        portInputColumn.setCellEditor(fileCellEditor);
        fileCellEditor.addCellEditorListener(this);
        
        inputScroller.setPreferredSize(new Dimension(300,450));
    	
        inputPanel.add(inputHeader);
        inputPanel.add(inputScroller);

        tablePanel.add(inputPanel);
        
        JPanel bodyPanel = new JPanel();
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.X_AXIS));
        
        // The panel has not been laid out yet, so getHeight() returns 0 here.
        detailsPanel.setPreferredSize(new Dimension(100,detailsPanel.getHeight()));
        bodyPanel.add(detailsPanel);
        bodyPanel.add(Box.createRigidArea(new Dimension(10,0)));
        bodyPanel.add(tablePanel);
 
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));  
        add(configurationPanel);
        add(bodyPanel);
        
        setInputEnabled(false);
        tca.adjustColumns();
    }    

    /**
     * Does nothing when no configuration is loaded. Otherwise it stamps the modified time and
     * copies text, authors, keywords, files and every table row's column 1 value into the
     * configuration.
     */
    public void set() {   	
        if(this.configuration!=null) {   
        
        	configuration.setModified(new Date());
            configuration.setAuthors(authorPanel.getAuthors());
            configuration.setTitle(titleField.getText().trim());
            configuration.setDescription(description.getText().trim());
            
            configuration.setBundleFiles(filePanel.getBundleFiles());
            configuration.setKeywords(keywordPanel.getKeywords());

            List<ConfigurationResource> resources = new ArrayList<ConfigurationResource>();
            // One resource per table row, in table order. The cast assumes column 1 holds a
            // ConfigurationResource or null.
            for(int i = 0; i < portTableModel.getRowCount(); i++) {
            	resources.add((ConfigurationResource)portTableModel.getValueAt(i,1));
    		}
            configuration.setResources(resources);
        // Presence is checked by uuid among Mapping entries only, so calling set() again for the
        // same configuration does not add it twice.
        boolean present = false;
        for(AggregatedResource ar:implementation.getAggregatedResources()) {
        	if(ar instanceof Mapping && ar.getUuid().equals(configuration.getUuid())) {
        		present = true;
        	}
        }
        if(!present) {
	        implementation.getAggregatedResources().add(configuration);
		}
        }
    }
    
    /**
     * The argument governs only the combo box and the add button. Every other input follows
     * whether a configuration is loaded, so setInputEnabled(true) with none loaded still disables
     * the edit fields.
     */
    private void setInputEnabled(Boolean enabled) {
        configurations.setEnabled(enabled);
        addConfiguration.setEnabled(enabled);
    	removeConfiguration.setEnabled(configuration != null);
    	saveConfiguration.setEnabled(configuration != null);
    	titleField.setEnabled(configuration != null);
		description.setEnabled(configuration != null);
    	authorPanel.setEnabled(configuration != null);
    	keywordPanel.setEnabled(configuration != null);
    	filePanel.setEnabled(configuration != null);
   	}

	@Override
	public void actionPerformed(ActionEvent event) {
    	if(event.getSource()==addConfiguration) {
    		PopupSelectionWindow popupSelectionWindow = 
    			new PopupSelectionWindow(this, 
    				"Select Configuration Type",
    				"Select the type of Configuration:");
    		
    		JRadioButton dataOption = popupSelectionWindow.addButton(
    			new JRadioButton("Create a Data Configuration"));
    		JRadioButton environmentOption = popupSelectionWindow.addButton(
    			new JRadioButton("Create an Environment Configuration"));
    		dataOption.setSelected(true);
    		
    		int selection = popupSelectionWindow.makeSelection();
    		// The new mapping goes into the combo box and the shared list, but it reaches the
    		// implementation's aggregated resources only when set() runs for it. Selecting it
    		// fires the combo action, which offers to save the previous configuration and loads
    		// the new one.
    		if(selection == JOptionPane.OK_OPTION) {     		
	    		Mapping configuration = null;
	    		if(environmentOption.isSelected()) {
	    			configuration = new EnvironmentMapping();
		    	}
		    	else {
	    			configuration = new DataMapping();
		    	}
	        	configurations.addItem(configuration);
	        	configurationList.add(configuration);
	        	configurations.setSelectedItem(configuration);
	        }
    	}	
    	else if(event.getSource()==removeConfiguration) {    		
    		// The reference is kept because clearConfiguration() nulls the field before the
    		// removals below.
    		Mapping removedConfiguration = configuration;
    		clearConfiguration();
        	removeConfiguration.setEnabled(false);
        	setInputEnabled(true);
        	configurationList.remove(removedConfiguration);
        	// Removal here is by identity, while set() matches by uuid.
        	implementation.getAggregatedResources().removeIf(ar -> ar == removedConfiguration);
        	// Removing the selected item can change the combo box selection. That runs the
        	// configurations branch, where promptSave() does nothing because no configuration is
        	// held.
        	configurations.removeItem(removedConfiguration);
    	}
    	else if(event.getSource()==saveConfiguration) {
    		int reply = JOptionPane.showConfirmDialog(this, 
 	               "Save Configuration Changes?",
 	               "Save Changes",
 	               JOptionPane.YES_NO_OPTION);
    		if(reply == JOptionPane.YES_OPTION) {
    			set();
    			// Resets this panel's flag and those of the file, author and keyword panels after
    			// an explicit save.
    			setModificationsPresent(false);
    		}	
    	}
    	else if(event.getSource()==configurations) {
    		promptSave();
    		setConfiguration((Mapping)configurations.getSelectedItem());
    	}
	}

	/**
	 * Rebuilds the table from scratch. Each row starts as the port or dependency's
	 * listDataDetails(), and its column 1 is replaced by cloneResource() of the stored resource
	 * with the same id. For example, with ports A and B and a stored resource only for B, row A
	 * keeps its listDataDetails() value and row B gets B's clone. If several stored resources
	 * share an id, the last one wins.
	 */
	public void redrawTable() {
    	while(portTableModel.getRowCount()>0) {
    		portTableModel.removeRow(0);
    	}

        if(implementation!=null && configuration!=null) { 
        	// The editor is given the current configuration and the bundle files before any rows
        	// exist, so cells edited afterwards see the files loaded by setConfiguration().
        	fileCellEditor.setConfiguration(configuration, 
        		configuration.getUuid());
        	
        	fileCellEditor.setBundleFiles(filePanel.getBundleFiles());

        	if(configuration instanceof DataMapping) {
	            for (ReferableResource r:implementation.getSignature().getPorts()) {
	            	Object[] row = r.listDataDetails();
	            	for(ConfigurationResource pr:configuration.getResources()) { 
	            		if(r.getId().equals(pr.getReferableResource().getId())) {
	            			row[1] = pr.cloneResource();
	            		}
	            	}
	            	portTableModel.addRow(row);
	            }
	        }
	        else if(configuration instanceof EnvironmentMapping) {
	            for (ReferableResource r:implementation.getDependencies()) {
	            	Object[] row = r.listDataDetails();
	            	for(ConfigurationResource pr:configuration.getResources()) { 
	            		if(r.getId().equals(pr.getReferableResource().getId())) {
	            			row[1] = pr.cloneResource();
	            		}
	            	}
	            	portTableModel.addRow(row);
	            }	        	
	        }	        
        }   	
	}
	
    /**
     * Asks only when a configuration is loaded and at least one of the four flags is set.
     * Answering no discards the edits once the caller loads another configuration. The flags are
     * not reset here.
     */
    public void promptSave() {
    	if(configuration != null && 
    	(modificationsPresent || 
   		 filePanel.isModificationsPresent() ||
   		 keywordPanel.isModificationsPresent() ||
   	     authorPanel.isModificationsPresent())) {
    		
    		int reply = JOptionPane.showConfirmDialog(this, 
	               "Save Configuration Changes?",
	               "Save Changes",
	               JOptionPane.YES_NO_OPTION);
    		if(reply == JOptionPane.YES_OPTION) {
    			set();
    		}
    	}
    }
	
	/**
	 * Propagates one value to this panel and all three sub-panels so their states stay in step.
	 */
	public void setModificationsPresent(boolean modificationsPresent) {
		this.modificationsPresent = modificationsPresent;
		filePanel.setModificationsPresent(modificationsPresent);
		authorPanel.setModificationsPresent(modificationsPresent);
		keywordPanel.setModificationsPresent(modificationsPresent);
	}

	@Override
	public void focusGained(FocusEvent e) {}

	@Override
	public void focusLost(FocusEvent event) {
        if(configuration != null) {
	        if(event.getSource()==titleField && 
	           !titleField.getText().equals(configuration.getTitle())) {
		        modificationsPresent = true;
        	}
            if(event.getSource()==description && 
               !description.getText().equals(configuration.getDescription())) {
	            modificationsPresent = true;
 			}
 		}
	}

	@Override
	public void editingStopped(ChangeEvent e) {
        filePanel.redrawTree();
		modificationsPresent = true;
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
        filePanel.redrawTree();
	}
}
