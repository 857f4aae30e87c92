package org.telnovel.desktop.gui.fgi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AtomicTask;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.TaskSignature;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.IWIRDataType;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.SortedListModel;
import org.telnovel.desktop.gui.util.data.DataTypeCellEditor;
import org.telnovel.desktop.gui.util.data.DataTypeCellRenderer;
import org.telnovel.desktop.gui.util.data.FileCellEditor;
import org.telnovel.desktop.gui.util.data.PortCellRenderer;
import org.telnovel.desktop.gui.util.data.TableColumnAdjuster;
import org.telnovel.desktop.gui.util.panel.FilePanel;

/**
 * Panel for viewing/defining the FGI specific elements
 */
public class FGIPanel extends JPanel implements ActionListener, ListSelectionListener, MouseListener, CellEditorListener {

    private Concepts concepts; // ontology concepts for data/tasktype definition
    /**
     * This is set by clicks in the port table and by finished cell edits. promptSave also sets it
     * when a field differs from the task.
     */
    private boolean modificationsPresent = false; // have any modifications been
    // made to the task

    private WorkflowImplementation implementation; // main reference to bundle
    private AtomicTask task; // main reference to task being edited
    private EnvironmentMapping environmentMapping;

    private List<AtomicTask> taskList; // the list of tasks

    /**
     * Holds only the DATA_FILE bundle files of the current task.
     */
    private List<BundleFile> definitionsList; // list of definition files

    private List<Dependency> dependencyList; // dependency resources
    /**
     * Mapping resources of the current environment mapping. redrawTable appends the mappings of the
     * rows it clears and matches them to dependencies by id.
     */
    private List<ConfigurationResource> configurationResources; // resource-dependency
    // mapping
    // resources

    // combo box listing all the available tasks
    private JComboBox tasks = new JComboBox();
    // add a new task
    private JButton addTask = new JButton(InterfaceUtils.ADD_ICON);
    // save the current task
    private JButton saveTask = new JButton(InterfaceUtils.SAVE_ICON);
    // remove the current task
    private JButton removeTask = new JButton(InterfaceUtils.REMOVE_ICON);

    // list model with the definition files
    private DefaultListModel definitionsListModel = new DefaultListModel();
    // sorted list model with the definition files
    private SortedListModel definitionsSortedListModel = new SortedListModel(
            definitionsListModel);
    // list holding the definition files
    private JList definitionsJList = new JList(definitionsSortedListModel);
    // add a new/exitsing definition file to the task bundle
    private JButton addDefinitions = new JButton(InterfaceUtils.ADD_ICON);
    // remove the selected definition file
    private JButton removeDefinitions = new JButton(InterfaceUtils.REMOVE_ICON);

    // name to use for the task
    private JTextField idField = new JTextField(25);
    // nice descriptive title
    private JTextField titleField = new JTextField(25);
    // version of the task (if there are multiple implementations each could
    // have a different version number)
    private JTextField versionField = new JTextField(25);

    private JTextField definitionName = new JTextField(23); // name of the
    // definition
    // file
    private JButton addDefinition = new JButton("Browse"); // add the definition
    // file
    private JFileChooser definitionChooser = new JFileChooser(); // file chooser
    // for
    // definition
    // file
    private JTextArea description = new JTextArea(); // short description

    private FilePanel filePanel = new FilePanel(new Dimension(300, 290)); // file
    // panel
    // for
    // definition
    // files

    private FileCellEditor fileCellEditor = new FileCellEditor(this); // cell
    // editor to
    // map from
    // data to
    // IWIR file

    private TaskSignature signature; // task signature
    /**
     * Columns are ID, In/Out (Boolean, true for input), Type (the port resource), Title and
     * Description.
     */
    private DefaultTableModel portTableModel = new DefaultTableModel(0, 0); // table
    // model
    // that
    // lists
    // the
    // ports
    private JTable portTable = new JTable(portTableModel) { // the table of
        // ports
        @Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            // make the port id in the first column non editable
            return colIndex != 0;
        }
    };
    private DataTypeCellEditor dataTypeCellEditor = new DataTypeCellEditor(this); // cell
    // editor
    // which
    // enables
    // the
    // data
    // type
    // to
    // be
    // entered
    // directly
    // or
    // selected
    // from
    // a
    // list

    private JButton addPort = new JButton(InterfaceUtils.ADD_ICON); // add port
    private JButton removePort = new JButton(InterfaceUtils.REMOVE_ICON); // remove
    // port

    private FilePanel mappingFilePanel = new FilePanel(new Dimension(300, 290)); // file
    // panel
    // for
    // environment
    // mapping
    // files

    private DefaultTableModel dependencyTableModel = new DefaultTableModel(0, 0); // table
    // model
    // that
    // lists
    // the
    // dependencies
    private JTable dependencyTable = new JTable(dependencyTableModel); // the
    // table
    // of
    // dependencies

    private JButton addDependency = new JButton(InterfaceUtils.ADD_ICON); // add
    // dependency
    private JButton removeDependency = new JButton(InterfaceUtils.REMOVE_ICON); // remove
    // dependency

    private JTextField tasktypeField = new JTextField();

    /**
     * Default constructor with access to the concepts
     *
     * @param concepts
     *            concepts to use for mapping to existing definitions
     */
    public FGIPanel(Concepts concepts) {
        this.concepts = concepts;
        createContent();
    }

    /**
     * Sets the bundle task elements
     *
     * @param implementation
     *            implementation using this bundle
     * @param taskList
     *            list of tasks to associate with the bundle
     */
    public void setBundle(WorkflowImplementation implementation,
            List<AtomicTask> taskList) {
        this.implementation = implementation;
        for (AtomicTask t : taskList) {
            // Adding the first item to an empty combo box selects it, which fires the tasks action
            // and loads that task through setTask.
            tasks.addItem(t);
        }
        setInputEnabled(true);
    }

    /**
     * Sets the current task
     *
     * @param task
     *            task to edit
     */
    public void setTask(AtomicTask task) {
        // clearTask also nulls task and environmentMapping, so it must run before the new task is
        // assigned. The mapping search below relies on environmentMapping starting as null.
        clearTask();
        modificationsPresent = false;
        this.task = task;
        if (this.task != null) {
            if (this.task.getUuid() != null) {
                idField.setText(this.task.getUuid());
            }
            titleField.setText(this.task.getTitle());
            versionField.setText(this.task.getVersion());
            if (this.task.getDefinition() != null) {
                // Stored paths begin with the task uuid and a slash, and only the remainder is
                // shown, e.g. "t1/run.jsdl" becomes "run.jsdl".
                definitionName.setText(this.task.getDefinition().getFilepath()
                        .replace(task.getUuid() + "/", ""));
            }
            description.setText(this.task.getDescription());
            // populate the definitions
            List<BundleFile> definitions = new ArrayList<BundleFile>();
            for (BundleFile bf : task.getBundleFiles()) {
                if (bf.getType() == BundleFile.FileType.DATA_FILE) {
                    definitions.add(bf);
                }
            }
            // definitionsList holds only the DATA_FILE entries, which are the binaries/executables
            // shown in the list.
            definitionsList = definitions;
            for (BundleFile bf : definitionsList) {
                definitionsListModel.addElement(bf);
            }

            // Populating file panel
            filePanel.setBundleFiles(this.task);
            // get the dependencies
            dependencyList = task.getDependencies();
            // If several environment mappings are aggregated, the last one found is the one
            // edited.
            for (AggregatedResource ar : task.getAggregatedResources()) {
                if (ar instanceof EnvironmentMapping) {
                    environmentMapping = (EnvironmentMapping) ar;
                    mappingFilePanel.setBundleFiles(environmentMapping);
                    configurationResources = environmentMapping.getResources();
                }
            }
            // add a default mapping if no mappings already exist
            if (environmentMapping == null) {
                environmentMapping = new EnvironmentMapping(
                        "Default Environment Mapping");
                mappingFilePanel.setBundleFiles(environmentMapping);
                configurationResources = environmentMapping.getResources();
            }
            // redrawTable reads dependencyList, environmentMapping and configurationResources, so
            // it has to follow their assignment.
            redrawTable();
            signature = task.getSignature();
            if (signature != null) {
                // populate the input port table
                for (ReferableResource r : signature.getPorts()) {
                    // listDetails must return values in the table's column order: ID, In/Out,
                    // Type, Title, Description. set() reads them back by those indices.
                    Object[] details = r.listDetails();
                    String id = (String) details[0];
                    // Port ids are shown without the task uuid prefix, e.g. "t1/port0001" as
                    // "port0001". set() builds the new ports from this shortened id.
                    details[0] = id.replace(task.getUuid() + "/", "");
                    portTableModel.addRow(details);
                }
                // populate the tasktype
                if (signature.getTasktype() != null) {
                    tasktypeField.setText(signature.getTasktype().getTitle());
                }
            }
            // This runs after signature is assigned so that the port controls, which depend on
            // signature, are enabled.
            setInputEnabled(true);
        }
    }

    /**
     * Clears the bundle elements
     */
    public void clearBundle() {
        implementation = null;
        clearTask();
        // clearTask has already run, so the selection change fired while the items are removed
        // finds no task and promptSave shows no dialog.
        tasks.removeAllItems();
        removeTask.setEnabled(false);
        filePanel.clearAggregatedResource();
        setInputEnabled(false);
    }

    /**
     * Clears the existing task elements
     */
    public void clearTask() {
        idField.setText(null);
        titleField.setText(null);
        versionField.setText(null);
        definitionName.setText(null);
        description.setText(null);
        filePanel.clearAggregatedResource();
        mappingFilePanel.clearAggregatedResource();
        definitionsListModel.removeAllElements();
        signature = null;
        while (portTableModel.getRowCount() > 0) {
            portTableModel.removeRow(0);
        }
        while (dependencyTableModel.getRowCount() > 0) {
            dependencyTableModel.removeRow(0);
        }
        tasktypeField.setText(null);
        environmentMapping = null;
        task = null;
    }

    /**
     * Creates the initial content
     */
    private void createContent() {
        GridLayout grid = new GridLayout(1, 2);
        grid.setHgap(10);
        setLayout(grid);

        JPanel fileBrowserPanel = new JPanel();
        fileBrowserPanel.setLayout(new BoxLayout(fileBrowserPanel, BoxLayout.Y_AXIS));
        // create the panel for the task command buttons
        JPanel taskButtons = new JPanel();
        addTask.setToolTipText("Add Task");
        saveTask.setToolTipText("Save Task");
        removeTask.setToolTipText("Remove Task");
        addTask.addActionListener(this);
        saveTask.addActionListener(this);
        removeTask.addActionListener(this);
        addTask.setPreferredSize(new Dimension(20, 20));
        saveTask.setPreferredSize(new Dimension(20, 20));
        removeTask.setPreferredSize(new Dimension(20, 20));
        taskButtons.add(addTask);
        taskButtons.add(saveTask);
        taskButtons.add(removeTask);
        addTask.setEnabled(false);
        saveTask.setEnabled(false);
        removeTask.setEnabled(false);
        // create the task header panel
        JPanel taskPanel = new JPanel();
        taskPanel.setLayout(new BoxLayout(taskPanel, BoxLayout.X_AXIS));
        taskPanel.add(new JLabel("Available Tasks:"));
        tasks.setPreferredSize(new Dimension(650, 20));
        // Capping the maximum at the preferred size stops BoxLayout from stretching the combo box.
        tasks.setMaximumSize(tasks.getPreferredSize());
        taskPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        taskPanel.add(tasks);
        taskPanel.add(taskButtons);

        tasks.addActionListener(this);

        // add the file panel for the task bundle files
        filePanel.setParent(this);
        fileBrowserPanel.add(filePanel);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
        // general information about the task
        idField.setEnabled(false);
        idField.setDisabledTextColor(Color.LIGHT_GRAY);
        detailsPanel.add(InterfaceUtils.addField(idField, "Task Id")); // define the task
        // id
        detailsPanel.add(InterfaceUtils.addField(titleField, "Title")); // define a
        // nice name
        detailsPanel.add(InterfaceUtils.addField(versionField, "Implementation Version")); // task
        // version

        tasktypeField.setPreferredSize(new Dimension(280, 20));
        tasktypeField.setEditable(true);
        detailsPanel.add(InterfaceUtils.addField(tasktypeField, "Tasktype")); // task
        // type

        // add the definition file fields
        JPanel definitionPanel = new JPanel();
        definitionPanel.setLayout(new BoxLayout(definitionPanel,
                BoxLayout.X_AXIS));
        definitionPanel.add(InterfaceUtils.setLabel("JSDL Template File"));
        // Capping the maximum at the preferred size keeps BoxLayout from stretching the field.
        definitionName.setMaximumSize(definitionName.getPreferredSize());
        definitionPanel.add(definitionName);
        definitionName.setEnabled(false);
        definitionPanel.add(addDefinition);
        addDefinition.addActionListener(this);
        addDefinition.setPreferredSize(new Dimension(20, 20));

        detailsPanel.add(definitionPanel);

        // command for the binaries/executables -- add and remove definition
        JPanel definitionsButtons = new JPanel();
        addDefinitions.setToolTipText("Add Binary/Executable");
        removeDefinitions.setToolTipText("Remove Binary/Executable");
        addDefinitions.addActionListener(this);
        removeDefinitions.addActionListener(this);
        addDefinitions.setPreferredSize(new Dimension(20, 20));
        removeDefinitions.setPreferredSize(new Dimension(20, 20));
        definitionsButtons.add(addDefinitions);
        definitionsButtons.add(removeDefinitions);
        addDefinitions.setEnabled(false);
        removeDefinitions.setEnabled(false);
        // wrap the definition files with the panel with a scroller
        JPanel definitionsPanel = new JPanel();
        definitionsPanel.setLayout(new BoxLayout(definitionsPanel,
                BoxLayout.Y_AXIS));
        definitionsPanel.add(InterfaceUtils.addField(definitionsButtons,
                "Binaries/Executables"));
        definitionsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        definitionsJList.setSelectedIndex(0);
        definitionsJList.addListSelectionListener(this);
        definitionsJList.setVisibleRowCount(4);
        JScrollPane definitionScrollPane = new JScrollPane(definitionsJList);
        definitionsPanel.add(definitionScrollPane);
        detailsPanel.add(definitionsPanel);

        // task description
        detailsPanel.add(InterfaceUtils.addArea(description, "Description", 70));

        // add the task signature information (ports)
        JPanel signaturePanel = new JPanel();
        signaturePanel.setLayout(new BoxLayout(signaturePanel, BoxLayout.Y_AXIS));

        // lay out the buttons
        JPanel portButtons = new JPanel();
        addPort.setToolTipText("Add Port");
        removePort.setToolTipText("Remove Port");
        addPort.addActionListener(this);
        removePort.addActionListener(this);
        addPort.setPreferredSize(new Dimension(20, 20));
        removePort.setPreferredSize(new Dimension(20, 20));
        portButtons.add(addPort);
        portButtons.add(removePort);
        addPort.setEnabled(false);
        removePort.setEnabled(false);

        JPanel inputHeader = new JPanel();
        inputHeader.setLayout(new BorderLayout());
        inputHeader.add(new JLabel("Ports:"), BorderLayout.BEFORE_LINE_BEGINS);
        inputHeader.add(portButtons, BorderLayout.AFTER_LINE_ENDS);

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        portTable.setAutoCreateRowSorter(true);
        // add the input column headings
        portTableModel.addColumn("ID");
        portTableModel.addColumn("In/Out");
        portTableModel.addColumn("Type");
        portTableModel.addColumn("Title");
        portTableModel.addColumn("Description");
        // make the portTable scrollable
        JScrollPane inputScroller = new JScrollPane(portTable);
        inputScroller
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroller
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        portTable.setFillsViewportHeight(true);
        portTable.addMouseListener(this);

        portTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // set the column sizes
        TableColumn idColumn = portTable.getColumnModel().getColumn(0);
        idColumn.setPreferredWidth(70);
        DefaultTableCellRenderer idRenderer = new DefaultTableCellRenderer();
        idRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        idColumn.setCellRenderer(idRenderer);
        TableColumn portTypeColumn = portTable.getColumnModel().getColumn(1);
        portTypeColumn.setPreferredWidth(40);
        JCheckBox portType = new JCheckBox();
        // A checked box is stored as true, which set() turns into an input port.
        portTypeColumn.setCellEditor(new DefaultCellEditor(portType));
        portTypeColumn.setCellRenderer(new PortCellRenderer());
        TableColumn dataTypeColumn = portTable.getColumnModel().getColumn(2);
        dataTypeColumn.setPreferredWidth(100);
        dataTypeColumn.setCellEditor(dataTypeCellEditor);
        dataTypeColumn.setCellRenderer(new DataTypeCellRenderer());
        // Listening here lets editingStopped mark the task modified after a data type edit.
        dataTypeCellEditor.addCellEditorListener(this);
        TableColumn titleColumn = portTable.getColumnModel().getColumn(3);
        titleColumn.setPreferredWidth(120);
        inputScroller.setPreferredSize(new Dimension(450, 140));

        // add the inputHeader and portTable to the panel
        inputPanel.add(inputHeader);
        inputPanel.add(inputScroller);
        TableColumnAdjuster tca = new TableColumnAdjuster(portTable);
        tca.adjustColumns();

        // add the port panel to the signature tab
        signaturePanel.add(inputPanel);

        // add the dependency information

        JPanel dependencyPanel = new JPanel();
        dependencyPanel
                .setLayout(new BoxLayout(dependencyPanel, BoxLayout.Y_AXIS));

        // lay out the buttons
        JPanel dependencyButtons = new JPanel();
        addDependency.setToolTipText("Add Dependency");
        removeDependency.setToolTipText("Remove Dependency");
        addDependency.addActionListener(this);
        removeDependency.addActionListener(this);
        addDependency.setPreferredSize(new Dimension(20, 20));
        removeDependency.setPreferredSize(new Dimension(20, 20));
        dependencyButtons.add(addDependency);
        dependencyButtons.add(removeDependency);
        addDependency.setEnabled(false);
        removeDependency.setEnabled(false);

        JPanel depInputHeader = new JPanel();
        depInputHeader.setLayout(new BorderLayout());
        depInputHeader.add(new JLabel("Dependencies:"),
                BorderLayout.BEFORE_LINE_BEGINS);
        depInputHeader.add(dependencyButtons, BorderLayout.AFTER_LINE_ENDS);

        JPanel depInputPanel = new JPanel();
        depInputPanel.setLayout(new BoxLayout(depInputPanel, BoxLayout.Y_AXIS));
        dependencyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dependencyTable.setAutoCreateRowSorter(true);
        // add the input column headings
        dependencyTableModel.addColumn("Id");
        dependencyTableModel.addColumn("Title");
        dependencyTableModel.addColumn("Data Type");
        dependencyTableModel.addColumn("Value");
        // make the dependencyTable scrollable
        JScrollPane depInputScroller = new JScrollPane(dependencyTable);
        depInputScroller
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        depInputScroller
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        dependencyTable.setFillsViewportHeight(true);
        dependencyTable.addMouseListener(this);

        dependencyTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // set the column sizes
        TableColumn depIdColumn = dependencyTable.getColumnModel().getColumn(0);

        depIdColumn.setPreferredWidth(150);

        TableColumn depDataTypeColumn = dependencyTable.getColumnModel().getColumn(2);
        depDataTypeColumn.setPreferredWidth(150);

        JComboBox depDataType = new JComboBox();
        depDataType.setEditable(true);

        depDataType.addItem("Binary");
        depDataType.addItem("Data Resource");
        depDataType.addItem("DCI");
        depDataType.addItem("Library");
        depDataType.addItem("Service");
        depDataType.addItem("Sub Workflow");
        depDataType.addItem("Other");

        depDataTypeColumn.setCellEditor(new DefaultCellEditor(depDataType));

        TableColumn depTitleColumn = dependencyTable.getColumnModel().getColumn(1);
        depTitleColumn.setPreferredWidth(150);


        TableColumn depValueColumn = dependencyTable.getColumnModel().getColumn(3);
        // The Value column holds ConfigurationResource objects edited through fileCellEditor, and
        // set() reads them back from column 3.
        depValueColumn.setCellEditor(fileCellEditor);
        fileCellEditor.addCellEditorListener(this);
        depValueColumn.setPreferredWidth(500);
        depInputScroller.setPreferredSize(new Dimension(450, 140));

        // add the inputHeader and dependencyTable to the panel
        depInputPanel.add(depInputHeader);
        depInputPanel.add(depInputScroller);
        dependencyPanel.add(depInputPanel);

        // adjust the details panel on the left to fill the width
        JPanel bodyPanel = new JPanel();
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.X_AXIS));
        fileBrowserPanel.setPreferredSize(new Dimension(200, fileBrowserPanel.getHeight()));

        bodyPanel.add(detailsPanel); // add the task details panel
        bodyPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        bodyPanel.add(fileBrowserPanel); // add the file browser panel

        // stack the task panel, the body and the tabs vertically
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(taskPanel);

        // add the details panel
        add(bodyPanel);

        // add the tabbed pane
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.addTab("Signature", signaturePanel);
        tabs.addTab("Dependencies", dependencyPanel);
        add(tabs);

        // Everything starts disabled until setBundle is called.
        setInputEnabled(false);
    }

    /**
     * Assigns the resource details to the task
     */
    public void set() {
        if (task != null) {
            task.setTitle(titleField.getText().trim());
            task.setVersion(versionField.getText().trim());
            task.setDescription(description.getText().trim());
            // set the signature ports
            ArrayList<ReferableResource> ports = new ArrayList<ReferableResource>();
            // Ports are rebuilt from the table on every save, replacing the signature's previous
            // port objects.
            for (int i = 0; i < portTableModel.getRowCount(); i++) {
                // Column 1 holds a Boolean: true builds an InputPort, false an OutputPort.
                Boolean type = (Boolean) portTableModel.getValueAt(i, 1);
                // Column 2 holds the port resource itself; only its data type and collection depth
                // are carried over to the new port.
                ReferableResource oldResource = (ReferableResource) portTableModel
                        .getValueAt(i, 2);
                ReferableResource newResource = null;
                if (type) {
                    newResource = new InputPort(
                            (String) portTableModel.getValueAt(i, 0));
                } else {
                    newResource = new OutputPort(
                            (String) portTableModel.getValueAt(i, 0));
                }
                newResource.setDataType(oldResource.getDataType());
                newResource.setCollectionDepth(oldResource.getCollectionDepth());
                newResource.setTitle((String) portTableModel.getValueAt(i, 3));
                newResource.setDescription((String) portTableModel.getValueAt(
                        i, 4));
                ports.add(newResource);
            }
            // add the tasktype
            Tasktype tasktype = null;
            String tasktypeTitle = tasktypeField.getText();
            // An empty tasktype field leaves tasktype null, which clears the signature's tasktype.
            if (tasktypeTitle != null && !tasktypeTitle.equals("")) {
                for (Tasktype t : concepts.getTasktypes()) {
                    // Titles must match exactly. If several concepts share a title, the last one
                    // found is used.
                    if (t.getTitle().equals(tasktypeTitle)) {
                        tasktype = t;
                    }
                }
                // it can't be found therefore it is new
                if (tasktype == null) {
                    tasktype = new Tasktype(tasktypeTitle);
                }
            }
            signature.setTasktype(tasktype);
            signature.setPorts(ports);

            // set the dependencies
            ArrayList<Dependency> dependencies = new ArrayList<Dependency>();
            // Dependencies are rebuilt from columns 0 to 2, and their descriptions are always
            // reset to empty.
            for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
                Dependency dependency = new Dependency(
                        (String) dependencyTableModel.getValueAt(i, 0));
                dependency.setTitle((String) dependencyTableModel.getValueAt(i, 1));
                dependency.setDataType((String) dependencyTableModel.getValueAt(i, 2));
                dependency.setDescription("");
                DataUtils.setDataType(dependency);
                dependencies.add(dependency);
            }
            task.setDependencies(dependencies);
            task.setBundleFiles(filePanel.getBundleFiles());

            if (environmentMapping != null) {
                // Title and description are overwritten with the default text on every save, even
                // for a mapping loaded from the task.
                environmentMapping.setModified(new Date());
                environmentMapping.setAuthors(task.getAuthors());
                environmentMapping.setTitle("Default Environment Mapping");
                environmentMapping.setDescription("Default Environment Mapping");
                // A null file set from the panel leaves the mapping's existing bundle files
                // unchanged.
                if (mappingFilePanel.getBundleFiles() != null) {
                    environmentMapping.setBundleFiles(mappingFilePanel
                            .getBundleFiles());
                }
                List<ConfigurationResource> resources = new ArrayList<ConfigurationResource>();

                //Get all resource mappings from dependencies table
                for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
                    resources.add((ConfigurationResource) dependencyTableModel.getValueAt(i, 3));
                }
                environmentMapping.setResources(resources);


                // add the environment mapping to the task if it is not
                // already associated
                // with the task
                boolean mappingPresent = false;
                // The mapping is matched by uuid so that repeated saves do not add it twice.
                for (AggregatedResource ar : task.getAggregatedResources()) {
                    if (ar instanceof Mapping
                            && ar.getUuid().equals(environmentMapping.getUuid())) {
                        mappingPresent = true;
                    }
                }
                if (!mappingPresent) {
                    task.getAggregatedResources().add(environmentMapping);
                }
            }

            // add the task to the model if it is not already present
            boolean present = false;
            // The task is likewise added to the implementation only once; tasks created with the
            // add button are already present.
            for (AggregatedResource ar : implementation.getAggregatedResources()) {
                if (ar instanceof AtomicTask
                        && ar.getUuid().equals(task.getUuid())) {
                    present = true;
                }
            }
            if (!present) {
                implementation.getAggregatedResources().add(task);
            }
        }
    }

    /**
     * Enables and disables the input elements
     *
     * @param enabled
     *            true to enable
     */
    private void setInputEnabled(Boolean enabled) {
        // Only the task combo box and the add button follow the argument; the other controls
        // follow whether a task or signature is loaded. The port and dependency remove buttons
        // always start disabled and are enabled by clicking a selected row.
        tasks.setEnabled(enabled);
        addTask.setEnabled(enabled);
        removeTask.setEnabled(task != null); // remove
        saveTask.setEnabled(task != null); // task methods
        titleField.setEnabled(task != null);
        addDefinition.setEnabled(task != null); // add definition files
        addDefinitions.setEnabled(task != null);
        description.setEnabled(task != null);
        filePanel.setEnabled(task != null);
        addPort.setEnabled(signature != null);
        removePort.setEnabled(false);
        portTable.setEnabled(signature != null);
        tasktypeField.setEnabled(signature != null);
        addDependency.setEnabled(task != null);
        removeDependency.setEnabled(false);
        dependencyTable.setEnabled(task != null);
    }

    /**
     * Receives a button event and triggers an appropriate action
     *
     * @param event
     *            event to process
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addDefinition) { // add the main
            // template file
            try {
                int returnVal = definitionChooser.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = definitionChooser.getSelectedFile();
                    definitionName.setText(file.getName());
                    BundleFile definition = DataUtils.createBundleFile(file,
                            task.getUuid() + "/");
                    // The DEFINITION_FILE type makes addBundleFile drop any earlier template
                    // first, so a new template replaces the previous one.
                    addBundleFile(filePanel.getBundleFiles(), definition,
                            BundleFile.FileType.DEFINITION_FILE);
                    filePanel.redrawTree();
                }
            } catch (TELNOVELDesktopIOException e) {
                JOptionPane.showMessageDialog(this,
                        e.getMessage() + ": " + e.getFilename());
            }
        } else if (event.getSource() == addDefinitions) { // add
            // the
            // other
            // definitions
            // files
            try {
                int returnVal = definitionChooser.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = definitionChooser.getSelectedFile();
                    BundleFile definition = DataUtils.createBundleFile(file,
                            task.getUuid() + "/");
                    // Passing null as the type makes addBundleFile replace only entries with no
                    // type, so the other binaries and the template file are kept. The DATA_FILE
                    // type is assigned only after the file is in the set.
                    addBundleFile(filePanel.getBundleFiles(), definition, null);
                    definition.setType(BundleFile.FileType.DATA_FILE);
                    if (!definitionsListModel.contains(definition)) {
                        definitionsList.add(definition);
                        definitionsListModel.addElement(definition);
                    }
                    filePanel.redrawTree();
                }
            } catch (TELNOVELDesktopIOException e) {
                JOptionPane.showMessageDialog(this,
                        e.getMessage() + ": " + e.getFilename());
            }
        } else if (event.getSource() == removeDefinitions) {
            // remove the definition files from the task resource and list
            BundleFile bf = (BundleFile) definitionsListModel
                    .get(definitionsSortedListModel.toUnsortedModelIndex(definitionsJList
                    .getSelectedIndex()));
            // The list is sorted, so the selected view index is mapped back to the unsorted
            // model's index both for reading and for removing.
            filePanel.getBundleFiles().remove(bf);
            definitionsListModel
                    .remove(definitionsSortedListModel.toUnsortedModelIndex(definitionsJList
                    .getSelectedIndex()));
            filePanel.redrawTree();
        } else if (event.getSource() == addTask) {
            AtomicTask newTask = new AtomicTask();
            newTask.setTitle("New Task");
            tasks.addItem(newTask);
            // The new task joins the implementation at once, before any save.
            implementation.getAggregatedResources().add(newTask);
            // Selecting the new item fires the tasks action, which offers to save the current task
            // and then loads the new one.
            tasks.setSelectedItem(newTask);
        } else if (event.getSource() == removeTask) {
            // need to remove the task from the implementation and the task list
            AtomicTask removedTask = task; // need to store the current task
            // clearTask nulls task, so the reference is kept first. Clearing before the combo item
            // is removed means the selection change fired by removeItem reaches promptSave with no
            // task. As a result, no save prompt appears for a task that is being deleted.
            clearTask(); // clear the task so that there is no menu to save
            // changes
            // clean up the control
            removeTask.setEnabled(false);
            // remove the task - which will swap to the next available task
            setInputEnabled(true);
            implementation.getAggregatedResources().remove(removedTask);
            // Removing the selected item makes the combo box select another one, and its action
            // event loads that task through setTask.
            tasks.removeItem(removedTask);
        } else if (event.getSource() == saveTask) { // need to save the task
            int reply = JOptionPane.showConfirmDialog(this, "Save Task Changes?",
                    "Save Changes", JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.YES_OPTION) {
                set();
                setModificationsPresent(false);
            }
        } else if (event.getSource() == tasks) { // change the task
            // promptSave must come before setTask, because setTask clears the fields that
            // promptSave compares against the task.
            promptSave();
            // set the task
            setTask((AtomicTask) tasks.getSelectedItem());
        } else if (event.getSource() == addPort) { // add a new port
            // Ids are "port" plus a four-digit zero-padded number, e.g. "port0004" after
            // "port0003".
            String id = "port" + String.format("%04d", getNextPortNumber());
            InputPort port = new InputPort(id); // add this in as the
            // default
            port.setTitle("New Port");
            port.setDataType(IWIRDataType.IWIRfile.toString());
            port.setDescription("");
            // New ports default to input ports of IWIRfile type.
            portTableModel.addRow(port.listDetails());
        } else if (event.getSource() == removePort) {
            int row = portTable.getSelectedRow();
            portTableModel.removeRow(portTable.convertRowIndexToModel(row));
            removePort.setEnabled(portTableModel.getRowCount() > 0);
            // set the row we were on or at the end the row above
            ListSelectionModel selectionModel = portTable.getSelectionModel();
            // The selection stays on the row that moved up into the removed position, or moves to
            // the row above when the last row was removed.
            if (portTableModel.getRowCount() > row) {
                selectionModel.setSelectionInterval(row, row);
            } else {
                selectionModel.setSelectionInterval(row - 1, row - 1);
            }

        } else if (event.getSource() == addDependency) { // add a new
            // dependency
            String id = "dep" + String.format("%04d", getNextDepNumber());
            Dependency dependency = new Dependency(id); // add this in as
            // the default
            dependency.setTitle("New Dependency");
            dependency.setDataType(IWIRDataType.IWIRfile.toString());
            dependency.setDescription("");
            // The row is added directly, so the other rows keep their edits and removals.
            dependencyTableModel.addRow(dependency.listFGIDataDetails());
        } else if (event.getSource() == removeDependency) {
            int row = dependencyTable.getSelectedRow();
            dependencyTableModel.removeRow(dependencyTable.convertRowIndexToModel(row));
            removeDependency.setEnabled(dependencyTableModel.getRowCount() > 0);
            // set the row we were on or at the end the row above
            ListSelectionModel selectionModel = dependencyTable.getSelectionModel();
            // The selection stays on the row that moved up, or moves to the row above when the
            // last row was removed.
            if (dependencyTableModel.getRowCount() > row) {
                selectionModel.setSelectionInterval(row, row);
            } else {
                selectionModel.setSelectionInterval(row - 1, row - 1);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // enable/disable if a row is selected
        if (signature != null && e.getSource() == portTable) {
            // Any click in the port table counts as a modification, even if nothing is edited.
            modificationsPresent = true;
            // Remove is enabled only while a row is selected.
            removePort.setEnabled(portTable.getSelectedRow() != -1);
        }
        if (task != null && e.getSource() == dependencyTable) {
            removeDependency
                    .setEnabled(dependencyTable.getSelectedRow() != -1);
        }
    }

    /**
     * Works out the next available port number
     *
     * @return new port number
     */
    private int getNextPortNumber() {
        int number;
        try {
            // The result is the highest numeric suffix plus one, e.g. port0002 and port0007 give
            // 8. Ids without the "port" prefix are parsed whole, so a plain "5" also counts.
            number = 0;
            for (int i = 0; i < portTableModel.getRowCount(); i++) {
                String value = (String) portTableModel.getValueAt(i, 0);
                if (value.startsWith("port")) {
                    value = value.substring(4);
                }
                if (Integer.parseInt(value) > number) {
                    number = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            // If any id is not numeric after the prefix, the row count is used instead, e.g. two
            // rows give 3.
            number = portTableModel.getRowCount();
        }
        return number + 1;
    }

    /**
     * Works out the next available dependency number
     *
     * @return new dependency number
     */
    private int getNextDepNumber() {
        int number;
        try {
            // The result is the highest numeric suffix plus one, e.g. dep0001 and dep0004 give 5;
            // ids without the "dep" prefix are parsed whole.
            number = 0;
            for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
                String value = (String) dependencyTableModel.getValueAt(i, 0);
                if (value.startsWith("dep")) {
                    value = value.substring(3);
                }
                if (Integer.parseInt(value) > number) {
                    number = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            // If any id is not numeric after the prefix, the row count is used instead.
            number = dependencyTableModel.getRowCount();
        }
        return number + 1;
    }
    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Events fired while the selection is still being adjusted are ignored.
        if (!event.getValueIsAdjusting()
                && event.getSource() == definitionsJList) {
            if (definitionsJList.getSelectedIndex() == -1) {
                removeDefinitions.setEnabled(false);
            } else {
                removeDefinitions.setEnabled(true);
            }
        }
    }

    /**
     * Checks if changes have been made. If changes are present then
     * the user is prompted to save
     */
    public void promptSave() {
        // check to see if the details have been modified
        if (task != null) {
            // compare the details to the task in the drop down list
            if (!titleField.getText().equals(task.getTitle())) {
                // Field texts are never null, so a task whose title, description or version is
                // null always counts as modified.
                modificationsPresent = true;
            }
            if (!description.getText().equals(task.getDescription())) {
                modificationsPresent = true;
            }
            if (!versionField.getText().equals(task.getVersion())) {
                modificationsPresent = true;
            }
            // if present - prompt to save
            if (modificationsPresent
                    || filePanel.isModificationsPresent()
                    || mappingFilePanel.isModificationsPresent()) {
                // The file panels keep their own modification flags, so file changes alone also
                // trigger the prompt.
                int reply = JOptionPane.showConfirmDialog(this,
                        "Save Task Changes?", "Save Changes",
                        JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    set();
                    setModificationsPresent(false);
                }
            }
        }
    }

    public void setModificationsPresent(boolean modificationsPresent) {
        this.modificationsPresent = modificationsPresent;
        filePanel.setModificationsPresent(modificationsPresent);
    }

    /**
     * Adds a bundle file to the given set. Any bundle files of the same type
     * already in the set are removed before the new file is added.
     *
     * @param bundleFiles
     *            set of bundle files to add to
     * @param bundleFile
     *            bundle file to add
     * @param fileType
     *            type of the bundle file
     */
    protected void addBundleFile(Set<BundleFile> bundleFiles, BundleFile bundleFile,
            BundleFile.FileType fileType) {
        // The type is set before the scan, so with a null type the entries removed are those with
        // no type.
        bundleFile.setType(fileType);
        if (bundleFiles == null) {
            bundleFiles = new HashSet<BundleFile>();
        }
        // check to see if the bundle file of that type is present
        List<BundleFile> filesToRemove = new ArrayList<BundleFile>();
        // Matches are collected first and removed afterwards, because removing from a HashSet
        // while iterating it throws ConcurrentModificationException.
        for (BundleFile b : bundleFiles) {
            if (b.getType() == fileType) {
                filesToRemove.add(b);
            }
        }
        for (BundleFile b : filesToRemove) {
            bundleFiles.remove(b);
        }
        bundleFiles.add(bundleFile);
    }

    /**
     * Updates the dependency table
     */
    public void redrawTable() {
        // clear the previous rows, keeping their resource mappings
        while (dependencyTableModel.getRowCount() > 0) {
            // Before each row is dropped, its mapping in the Value column is appended to
            // configurationResources, so edits made through the file cell editor survive the
            // rebuild. Entries are only ever appended here, so one dependency id can collect
            // several entries.
            configurationResources.add((ConfigurationResource)dependencyTableModel.getValueAt(0, 3));
            dependencyTableModel.removeRow(0);
        }
        // Without a task or a mapping the table stays empty, but the mappings of the dropped rows
        // have still been kept above.
        if (task != null && environmentMapping != null) {
            // The configuration path is the task uuid and the mapping uuid joined by a slash, e.g.
            // "t1/m1" for task t1 and mapping m1.
            fileCellEditor.setConfiguration(environmentMapping, task.getUuid()
                    + "/" + environmentMapping.getUuid());
            fileCellEditor.setBundleFiles(mappingFilePanel.getBundleFiles());
            for (ReferableResource r : dependencyList) {
                Object[] row = r.listFGIDataDetails();
                for (ConfigurationResource pr : configurationResources) {
                    // Every matching entry overwrites row[3], so the last match wins. The entries
                    // appended from the table just above come after those loaded with the task, so
                    // the on-screen edits take precedence.
                    if (r.getId().equals(pr.getReferableResource().getId())) {
                        row[3] = pr.cloneResource();
                    }
                }
                dependencyTableModel.addRow(row);
            }
        }
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // Both the data type editor and the file editor report here, so finishing an edit in
        // either column marks the task as modified.
        modificationsPresent = true;
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
    }
}
