/*
 * Drives the desktop GUI without a screen. setUp builds a TELNOVELDesktop, the helpers find its
 * Swing widgets by walking the component tree, and each test presses buttons, writes into table
 * models or calls a panel's set method where a dialog's OK would normally do the work. Most tests
 * then persist the result with submitAndRead, which commits the root panel, writes a zip and
 * parses it again, so the assertions only see what survives a save-and-load round trip. Settings
 * live under a fresh home folder named by the telnovel.home system property, and BundleMonitor
 * listeners are cleared before each new desktop. Other bundles come from the command-line parser
 * or from a local RepositoryServer.
 */
package org.telnovel.desktop.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.desktop.data.CommandLine;
import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.TELNOVELOptions;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.AtomicTask;
import org.telnovel.desktop.data.description.core.ConcreteTask;
import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource.RefTypes;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.data.util.commandline.OptionsHandler;
import org.telnovel.desktop.data.util.language.LocaleText;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.gui.TELNOVELDesktop.ButtonOption;
import org.telnovel.desktop.gui.fgi.FGIPanel;
import org.telnovel.desktop.gui.panel.repository.RepositoryDetailsPanel;
import org.telnovel.desktop.gui.panel.repository.RepositoryPopupPanel;
import org.telnovel.desktop.gui.panel.repository.RepositorySelectPanel;
import org.telnovel.desktop.gui.panel.repository.SignatureComparisonPanel;
import org.telnovel.desktop.gui.panel.workflow.AbstractPanel;
import org.telnovel.desktop.gui.panel.workflow.DataPanel;
import org.telnovel.desktop.gui.panel.workflow.EnvironmentPanel;
import org.telnovel.desktop.gui.panel.workflow.RootPanel;
import org.telnovel.desktop.gui.panel.workflow.SignaturePanel;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.data.BundleTreeNode;
import org.telnovel.desktop.gui.util.panel.AuthorPanel;
import org.telnovel.desktop.gui.util.panel.FilePanel;
import org.telnovel.desktop.gui.util.panel.KeywordPanel;
import org.telnovel.desktop.stubs.RepositoryServer;

/**
 * The stand-alone desktop's jobs, driven through the public methods of the desktop and its panels.
 * Dialogs need a screen, so each test does what the dialog's OK would do.
 */
public class TELNOVELDesktopTest {

    /**
     * JUnit gives every test its own folders and deletes them afterwards; the home folder, the
     * input file and every saved zip live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new instance is built before each test. The language test replaces it partway through, so
     * tearDown disposes whichever instance is current.
     */
    private TELNOVELDesktop desktop;

    /**
     * A small text file whose content, "input data", is checked after it has travelled into a
     * bundle and back out.
     */
    private File in;

    @Before
    public void setUp() throws Exception {
        // This must be set before the desktop is built, because settings such as recent files and
        // repositories are read relative to it. A fresh folder for each test keeps one test's
        // settings out of the next.
        System.setProperty("telnovel.home", tmp.newFolder("home").getPath());
        // Listeners left registered by an earlier test's desktop would otherwise also receive this
        // test's progress and reset events.
        BundleMonitor.clearListeners();
        desktop = new TELNOVELDesktop(ButtonOption.SHOW_TOOLBAR);
        in = tmp.newFile("in.txt");
        Files.writeString(in.toPath(), "input data");
    }

    @After
    public void tearDown() {
        // Disposing the frame also ends whichever desktop the language test put in place.
        desktop.dispose();
    }

    //**************** Helpers ****************/

    /** Every component of the type under c, menus included, in layout order. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> all(Component c, Class<T> type) {
        // Depth-first walk in which a component is tested before its children, so the list comes
        // out in layout pre-order. A JMenu's items sit in its popup rather than among its
        // components, so without the JMenu branch menu items such as Reopen's entries would never
        // be found. A plain non-container component contributes only itself.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
            found.add((T) c);
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children)
            found.addAll(all(child, type));
        return found;
    }

    private <T> T one(Class<T> type) {
        // The search starts at the desktop's main panel. When nothing matches, get(0) throws
        // IndexOutOfBoundsException, which fails the test.
        return all(desktop.getPanel(), type).get(0);
    }

    private static <T> T one(Component c, Class<T> type) {
        return all(c, type).get(0);
    }

    /** The button or menu item with this tool tip or action command. */
    private static AbstractButton button(Component c, String name) {
        // Matching either the tool tip or the action command lets toolbar icons and menu items be
        // found by the same name. The first match in pre-order wins.
        for (AbstractButton b : all(c, AbstractButton.class))
            if (name.equals(b.getToolTipText()) || name.equals(b.getActionCommand()))
                return b;
        throw new AssertionError("No button " + name);
    }

    /** The field that InterfaceUtils.addField labelled so. */
    private static JTextField field(Component c, String label) {
        // Relies on the row layout that addField builds: a JLabel at index 0 and its text field at
        // index 1 of the same panel. A matching row whose second component is not a JTextField
        // throws ClassCastException.
        for (JPanel row : all(c, JPanel.class))
            if (row.getComponentCount() > 1 && row.getComponent(0) instanceof JLabel
                    && label.equals(((JLabel) row.getComponent(0)).getText()))
                return (JTextField) row.getComponent(1);
        throw new AssertionError("No field " + label);
    }

    private static DefaultTableModel rows(Component c) {
        // Assumes the first table under c is backed by a DefaultTableModel; any other model throws
        // ClassCastException.
        return (DefaultTableModel) one(c, JTable.class).getModel();
    }

    /** Selects a row and clicks it, which enables the panel's remove button. */
    private static void click(Component panel, int row) {
        JTable table = one(panel, JTable.class);
        // The row is selected before the synthetic click because the panel reads the selected row
        // when it handles the click. The event goes straight to the panel, which must therefore
        // itself implement MouseListener.
        table.setRowSelectionInterval(row, row);
        ((MouseListener) panel).mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    private void act(String command) {
        // Calls the desktop's action handler with a bare command string, the same path a toolbar
        // button or menu item takes, with the main panel as the event source.
        desktop.actionPerformed(new ActionEvent(desktop.getPanel(), ActionEvent.ACTION_PERFORMED, command));
    }

    /** Saves as Submit, Save Locally does, and reads the implementation back. */
    private WorkflowImplementation submitAndRead() throws Exception {
        // set copies the panels' edits into the bundle model. Without it the zip would hold the
        // state from before the edits.
        one(RootPanel.class).set();
        File zip = desktop.saveBundle(new File(tmp.getRoot(), "saved.zip"));
        // Parsing the written zip again means only what was serialized reaches the assertions. The
        // cast assumes the primary task is a WorkflowImplementation.
        return (WorkflowImplementation) new ConcreteBundle(zip).getPrimaryConcreteTask();
    }

    private static CommandLine cli(String... args) throws Exception {
        // The parser is built from the same option table that the real command line uses.
        CommandLine cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        // Parsing also carries out the options: cliBundle relies on -s having written the zip by
        // the time this returns, and -r having loaded one.
        cli.parse(args);
        return cli;
    }

    /** A bundle saved by the command line: two inputs (a file and a string), an output, a dependency. */
    private File cliBundle() throws Exception {
        File zip = new File(tmp.getRoot(), "cli.zip");
        // in1, in2 and out1 give the signature three rows, and -e adds dep1 with the value
        // lib-1.0. The file input's value is a file: reference to the test input, whose content
        // later appears inside the bundle.
        cli("-w", "Flow", "-i", "in1", "file", "file:" + in, "-i", "in2", "string", "hello", "-o", "out1", "string",
                "-e", "dep1", "Library", "lib-1.0", "-s", zip.getPath());
        return zip;
    }

    private static <T> List<T> children(AggregatedResource r, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Filters by type and drops repeats by equals, so a resource that is aggregated twice is
        // listed once.
        for (AggregatedResource ar : r.getAggregatedResources())
            if (type.isInstance(ar) && !found.contains(ar))
                found.add(type.cast(ar));
        return found;
    }

    private static ConfigurationResource value(Mapping m, String id) {
        // Finds a configured value by the id of the port or dependency it refers to, for example
        // port0002. A missing id fails the test.
        for (ConfigurationResource cr : m.getResources())
            if (cr.getReferableResource().getId().equals(id))
                return cr;
        throw new AssertionError("No value for " + id);
    }

    //**************** The jobs ****************/

    @Test
    public void newShowsAnEmptyBundleAndEnablesSubmitAndClose() {
        // With no bundle open, submit starts disabled; create is the command the New action sends.
        assertFalse(button(desktop.getPanel(), "submit").isEnabled());
        act("create");
        assertTrue(button(desktop.getPanel(), "submit").isEnabled());
        assertTrue(button(desktop.getPanel(), "close").isEnabled());
        SignaturePanel signature = one(SignaturePanel.class);
        assertEquals(0, rows(signature).getRowCount());
        // Port editing is enabled only once a bundle exists; closeEmptiesTheView checks the
        // reverse.
        assertTrue(button(signature, "Add Port").isEnabled());
    }

    @Test
    public void openShowsACommandLineBundleAndJoinsTheRecentList() throws Exception {
        File zip = cliBundle();
        // The bundle reaches the desktop through BundleManager rather than a desktop method, so
        // every panel below must reflect the open.
        BundleManager.openBundle(zip);

        // Three rows: the two inputs and the output.
        assertEquals(3, rows(one(SignaturePanel.class)).getRowCount());
        assertEquals("dep1", rows(one(EnvironmentPanel.class)).getValueAt(0, 0));
        DataPanel data = one(DataPanel.class);
        JComboBox<?> configurations = one(data, JComboBox.class);
        // One data configuration for the inputs and one environment configuration for dep1.
        assertEquals(2, configurations.getItemCount());
        // The two configurations can come in either order, so the data mapping is picked by its
        // type.
        configurations.setSelectedItem(configurations.getItemAt(configurations.getItemAt(0) instanceof DataMapping ? 0 : 1));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows(data).getRowCount(); i++)
            shown.add(String.valueOf(rows(data).getValueAt(i, 1)));
        assertTrue(shown.toString(), shown.contains("in.txt") && shown.contains("hello"));
        BundleFile file = one(data, FilePanel.class).getBundleFiles().iterator().next();
        assertEquals("input data", Files.readString(file.getFile().toPath()));
        // The command-line bundle has no atomic tasks, so the Tasks tab's list is empty.
        assertEquals(0, one(one(FGIPanel.class), JComboBox.class).getItemCount());
        // The newest recent entry comes first and is stored as an absolute path.
        assertEquals(zip.getAbsolutePath(), DesktopProperties.getRecentFiles().get(0).getPath());
    }

    @Test
    public void reopenOpensARecentEntryAndDropsOneWhoseFileIsGone() throws Exception {
        BundleManager.openBundle(cliBundle());
        // Closing first means that opening the recent entry below visibly reloads the bundle.
        desktop.close();
        // A recent entry whose zip was never written.
        DesktopProperties.addRecentFile("gone", "Gone", new File(tmp.getRoot(), "gone.zip").getPath());

        JMenu reopen = (JMenu) button(desktop.getPanel(), "Reopen");
        // Selecting the menu rebuilds its items from the recent list, and the rebuild also drops
        // the entry whose file is missing. The two stored entries become one item and one stored
        // entry.
        desktop.menuSelected(new MenuEvent(reopen));
        assertEquals(1, reopen.getItemCount());
        assertEquals(1, DesktopProperties.getRecentFiles().size());
        // The item's action command tells the desktop which file to open.
        act(reopen.getItem(0).getActionCommand());
        assertEquals(3, rows(one(SignaturePanel.class)).getRowCount());
    }

    @Test
    public void signatureTabEditsPortsAndTasktype() throws Exception {
        act("create");
        SignaturePanel signature = one(SignaturePanel.class);
        button(signature, "Add Port").doClick();
        button(signature, "Add Port").doClick();
        JComboBox<?> tasktype = one(signature, JComboBox.class);
        // Picks the first tasktype concept; the saved tasktype title must equal this item.
        tasktype.setSelectedIndex(0);
        JTable table = one(signature, JTable.class);
        // Column 1 is a Boolean. Setting it false makes row 1 an output port, and column 3 sets
        // its title.
        table.setValueAt(Boolean.FALSE, 1, 1);
        table.setValueAt("Result", 1, 3);
        // The data type column edits through a combo box, so the value is chosen in the editor
        // component that editCellAt opens.
        table.editCellAt(1, 2);
        ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("string");
        // Removing row 0 leaves the second port, which keeps the id port0002; ids are not
        // renumbered after a removal.
        click(signature, 0);
        button(signature, "Remove Port").doClick();

        ConcreteTask saved = submitAndRead();
        assertEquals(1, saved.getSignature().getPorts().size());
        ReferableResource port = saved.getSignature().getPorts().get(0);
        assertTrue(port instanceof OutputPort);
        // Expected order: id, data type, title.
        assertEquals("port0002 string Result", port.getId() + " " + port.getDataType() + " " + port.getTitle());
        assertEquals(tasktype.getItemAt(0), saved.getSignature().getTasktype().getTitle());
    }

    @Test
    public void dependenciesTabAddsEditsAndRemoves() throws Exception {
        act("create");
        EnvironmentPanel environment = one(EnvironmentPanel.class);
        button(environment, "Add Dependency").doClick();
        button(environment, "Add Dependency").doClick();
        // Column 1 is the title. As with ports, the surviving row keeps dep0002 after row 0 is
        // removed.
        rows(environment).setValueAt("Java", 1, 1);
        click(environment, 0);
        button(environment, "Remove Dependency").doClick();

        ConcreteTask saved = submitAndRead();
        assertEquals(1, saved.getDependencies().size());
        assertEquals("dep0002 Java", saved.getDependencies().get(0).getId() + " " + saved.getDependencies().get(0).getTitle());
    }

    @Test
    public void configurationsTabSetsInputsAuthorsAndKeywords() throws Exception {
        act("create");
        // Three ports become three rows in the data table, with the ids port0001 to port0003.
        for (int i = 0; i < 3; i++)
            button(one(SignaturePanel.class), "Add Port").doClick();
        button(one(EnvironmentPanel.class), "Add Dependency").doClick();
        // Opening the tab takes in the ports and dependencies just added.
        one(JTabbedPane.class).setSelectedIndex(2);
        DataPanel data = one(DataPanel.class);
        JComboBox<Object> configurations = one(data, JComboBox.class);

        // What the add button does once the dialog chose a data configuration.
        DataMapping dataMapping = new DataMapping();
        // The table is read right after this, so the new mapping must be the one shown; the first
        // item added to an empty combo box model becomes the selected one.
        configurations.addItem(dataMapping);
        field(data, "Title").setText("Inputs");
        DefaultTableModel table = rows(data);
        // Column 1 holds the ConfigurationResource itself, not a string, so these edits go
        // straight into the model object.
        ConfigurationResource file = (ConfigurationResource) table.getValueAt(0, 1);
        // What the input dialog does for a file: the file joins the configuration's files.
        BundleFile bundleFile = DataUtils.createBundleFile(in, dataMapping.getUuid() + "/");
        file.setRefType(RefTypes.FILE_REF);
        file.setBundleFile(bundleFile);
        // The dialog also adds the file to the panel's bundle files. The final read-back of the
        // content depends on the file reaching the zip.
        one(data, FilePanel.class).getBundleFiles().add(bundleFile);
        ((ConfigurationResource) table.getValueAt(1, 1)).setValue("hello");
        ((ConfigurationResource) table.getValueAt(2, 1)).setRefType(RefTypes.URI_REF);
        ((ConfigurationResource) table.getValueAt(2, 1)).setValue("http://example.org/in3");
        AuthorPanel authors = one(data, AuthorPanel.class);
        // The author name is typed into the panel's text field, and the Add button moves it into
        // the list.
        one(authors, JTextField.class).setText("Ada");
        button(authors, "Add Author").doClick();
        KeywordPanel keywords = one(data, KeywordPanel.class);
        one(keywords, JTextField.class).setText("demo");
        button(keywords, "Add Keyword").doClick();
        // The save button's Yes.
        data.set();
        // Clearing the flag means switching to the environment mapping below does not treat the
        // data mapping as carrying unsaved edits.
        data.setModificationsPresent(false);

        EnvironmentMapping environmentMapping = new EnvironmentMapping();
        configurations.addItem(environmentMapping);
        // The combo box already holds an item, so unlike the first add this one must be selected
        // explicitly.
        configurations.setSelectedItem(environmentMapping);
        ((ConfigurationResource) rows(data).getValueAt(0, 1)).setValue("lib-2.0");

        WorkflowImplementation saved = submitAndRead();
        Mapping inputs = children(saved, DataMapping.class).get(0);
        // Authors and keywords are lists, so each prints in brackets.
        assertEquals("Inputs [Ada] [demo]", inputs.getTitle() + " " + inputs.getAuthors() + " " + inputs.getKeywords());
        assertEquals("input data", Files.readString(value(inputs, "port0001").getBundleFile().getFile().toPath()));
        assertEquals("hello", value(inputs, "port0002").getValue());
        // port0003 was switched to a URI reference.
        assertEquals(RefTypes.URI_REF, value(inputs, "port0003").getRefType());
        assertEquals("lib-2.0", value(children(saved, EnvironmentMapping.class).get(0), "dep0001").getValue());
    }

    @Test
    public void aRemovedConfigurationIsNotSaved() throws Exception {
        BundleManager.openBundle(cliBundle());
        DataPanel data = one(DataPanel.class);
        JComboBox<?> configurations = one(data, JComboBox.class);
        // Picks the environment mapping by its type, since the order is not fixed.
        configurations.setSelectedItem(configurations.getItemAt(configurations.getItemAt(0) instanceof EnvironmentMapping ? 0 : 1));
        button(data, "Remove Configuration").doClick();

        WorkflowImplementation saved = submitAndRead();
        // Only the data mapping survives; the removed environment mapping is gone from the saved
        // file.
        assertTrue(children(saved, EnvironmentMapping.class).isEmpty());
        assertEquals(1, children(saved, DataMapping.class).size());
    }

    @Test
    public void tasksTabEditsSavesAndRemovesTasks() throws Exception {
        WorkflowImplementation implementation = new WorkflowImplementation();
        for (String title : new String[] { "A", "B" }) {
            AtomicTask task = new AtomicTask();
            task.setTitle(title);
            // Two atomic tasks, A and B, aggregated straight into the implementation.
            implementation.getAggregatedResources().add(task);
        }
        // DataUtils.bundle writes the implementation into a zip, and the desktop then opens that
        // file.
        desktop.acceptBundleFile(DataUtils.bundle(tmp.newFile("tasks.zip"), implementation));
        FGIPanel tasks = one(FGIPanel.class);
        JComboBox<?> taskList = one(tasks, JComboBox.class);
        assertEquals(2, taskList.getItemCount());

        // Edits go to the task that is shown, which is the first one, A.
        field(tasks, "Title").setText("Align");
        button(tasks, "Add Port").doClick();
        button(tasks, "Add Dependency").doClick();
        // The save button's Yes.
        tasks.set();
        tasks.setModificationsPresent(false);
        // Selecting B and removing it leaves the edited A as the only task.
        taskList.setSelectedIndex(1);
        button(tasks, "Remove Task").doClick();
        assertEquals(1, taskList.getItemCount());

        List<AtomicTask> saved = children(submitAndRead(), AtomicTask.class);
        assertEquals(1, saved.size());
        // The title comes back as "Align", so the edit made before the removal was kept.
        assertEquals("Align", saved.get(0).getTitle());
        assertEquals(1, saved.get(0).getSignature().getPorts().size());
        assertEquals(1, saved.get(0).getDependencies().size());
    }

    @Test
    public void submitSavesLocallyForTheCommandLine() throws Exception {
        act("create");
        button(one(SignaturePanel.class), "Add Port").doClick();
        // Committing here makes the new port known before the data mapping is added, so the
        // mapping's table gets a row for it.
        one(RootPanel.class).set();
        DataPanel data = one(DataPanel.class);
        one(data, JComboBox.class).addItem(new DataMapping());
        ((ConfigurationResource) rows(data).getValueAt(0, 1)).setValue("v1");
        submitAndRead();

        // -r loads the saved bundle; the command line must see the port id and the value typed
        // into the data table.
        CommandLine cli = cli("-r", new File(tmp.getRoot(), "saved.zip").getPath());
        assertEquals("port0001", cli.getImplementation().getSignature().getPorts().get(0).getId());
        assertEquals("v1", cli.getDataConfiguration().getResources().get(0).getValue());
    }

    @Test
    public void submitToTheRepositoryStandIn() throws Exception {
        JProgressBar progress = one(JProgressBar.class);
        // The progress bar follows BundleMonitor events: "progress" sets its value and "reset"
        // sets it back to zero.
        BundleMonitor.fire("progress", 40);
        assertEquals(40, progress.getValue());
        BundleMonitor.fire("reset", null);
        assertEquals(0, progress.getValue());
        // No publish dialog in a test without a screen.
        BundleMonitor.clearListeners();

        // Port 0 lets the system choose a free port, which getUri reports. The server gets a
        // storage folder, the credential string that each request below sends, and one group.
        RepositoryServer server = new RepositoryServer(0, tmp.newFolder("repository"), "user:secret", List.of("Astronomy"));
        try {
            String uri = server.getUri();
            WorkflowImplementation implementation = (WorkflowImplementation) new ConcreteBundle(cliBundle()).getPrimaryConcreteTask();
            // "Create new Abstract Workflow", then what submit does with it.
            AbstractWorkflow workflow = new AbstractWorkflow();
            // The group list for the details panel is read from the server.
            AbstractPanel details = new AbstractPanel(workflow, implementation, DataUtils.readDir(uri + "groups", "user:secret"));
            field(details, "Title").setText("Flow");
            details.set();
            // The workflow must be aggregated before publishing so that it travels with the
            // implementation.
            implementation.getAggregatedResources().add(workflow);
            BundleManager.saveAndPublishWorkflow(implementation, uri + "uploadbundle/", "user:secret");

            // "Deploy to existing Workflow": pick it, then compare the signatures.
            String id = new RepositoryPopupPanel("Select", DataUtils.readDir(uri + "workflows/modify", "user:secret"), false)
                    .getSelectedRow();
            AbstractWorkflow validation = new AbstractWorkflow();
            // Only the signature is checked; it is wrapped in an otherwise empty abstract workflow
            // and bundled into a temp file.
            validation.setSignature(implementation.getSignature());
            SignatureResult result = DataUtils.validate(DataUtils.bundle(Locations.getTempFile("validation"), validation),
                    uri + "validatesignature/" + id, "user:secret");
            assertEquals(2, result.getLevel());
            List<JList> sides = all(new SignatureComparisonPanel(result), JList.class);
            // Each side of the comparison panel lists the three ports of its signature.
            assertEquals(3, sides.get(0).getModel().getSize());
            assertEquals(3, sides.get(1).getModel().getSize());
        } finally {
            // Stopping in finally releases the server's port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void detailsOfAnExistingAbstractWorkflowKeepItsGroup() {
        AbstractWorkflow workflow = new AbstractWorkflow();
        // The group already set must survive set, even though the panel's group list starts with a
        // different group.
        workflow.getAccessRights().setGroupId(2);
        new AbstractPanel(workflow, new WorkflowImplementation(),
                List.of(new RepositoryEntry("1", "Astronomy"), new RepositoryEntry("2", "Biology"))).set();
        assertEquals(2, workflow.getAccessRights().getGroupId());
    }

    @Test
    public void savingTwiceAggregatesEachConfigurationAndTheWorkflowOnce() throws Exception {
        ConcreteBundle bundle = new ConcreteBundle(cliBundle());
        desktop.openBundle(bundle);
        // This is the live list of the bundle the desktop holds, so a save that appended a mapping
        // or the workflow again would leave a duplicate in it.
        List<AggregatedResource> aggregated = bundle.getPrimaryConcreteTask().getAggregatedResources();
        submitAndRead();
        submitAndRead();
        // If the distinct count equals the size, no element appears twice after two saves.
        assertEquals(aggregated.stream().distinct().count(), aggregated.size());
    }

    @Test
    public void aNodeInsertedIntoTheFileTreeIsOnThePathFromItsFolder() {
        // The data panel's file tree, used here with no bundle open.
        DefaultTreeModel files = (DefaultTreeModel) one(one(DataPanel.class), JTree.class).getModel();
        BundleTreeNode node = new BundleTreeNode("in.txt", null);
        files.insertNodeInto(node, (BundleTreeNode) files.getRoot(), 0);
        // The node's path runs from the root to the node, so its length is 2.
        assertEquals(2, node.getPath().length);
        assertTrue(node.isEditable());
    }

    @Test
    public void closeEmptiesTheView() {
        act("create");
        button(one(SignaturePanel.class), "Add Port").doClick();
        // Close must empty the panels and disable submit and port editing.
        act("close");
        assertEquals(0, rows(one(SignaturePanel.class)).getRowCount());
        assertFalse(button(desktop.getPanel(), "submit").isEnabled());
        assertFalse(button(one(SignaturePanel.class), "Add Port").isEnabled());
    }

    @Test
    public void conceptsImportAndReloadTheDefaults() throws Exception {
        // Concepts are read from the home folder. Each line holds a kind, a URI and a title,
        // separated by tabs.
        File concepts = new File(System.getProperty("telnovel.home"), "concepts.txt");
        Files.writeString(concepts.toPath(), "tasktype\thttp://x/Old\tOld\n");
        // Reloading writes the defaults back over the file, so it ends with as many tasktypes as
        // the defaults.
        act("reload_concepts");
        assertEquals(DesktopConcepts.getDefaultConcepts().getTasktypes().size(),
                new Concepts(new FileInputStream(concepts)).getTasktypes().size());

        // The concepts parsed from an in-memory stream hold one tasktype, and it becomes the first
        // choice in the signature panel's combo box.
        one(RootPanel.class).redrawConcepts(new Concepts(new ByteArrayInputStream("tasktype\thttp://x/New\tImported\n".getBytes())));
        assertEquals("Imported", one(one(SignaturePanel.class), JComboBox.class).getItemAt(0));
    }

    @Test
    public void remoteLocationsAreKeptAcrossRestartsAndTheTempFolderChanges() throws Exception {
        RepositoryDetailsPanel details = new RepositoryDetailsPanel();
        button(details, "Add Remote Location").doClick();
        button(details, "Add Remote Location").doClick();
        // Column 0 is the location and column 2 the user name.
        rows(details).setValueAt("http://a/", 0, 0);
        rows(details).setValueAt("http://b/", 1, 0);
        rows(details).setValueAt("user", 1, 2);
        // updateDetails stores the table in the settings; the restart below must bring back both
        // rows.
        details.updateDetails();
        restart();

        details = new RepositoryDetailsPanel();
        assertEquals(2, rows(details).getRowCount());
        // The second location is changed and the first is removed, which leaves a single entry
        // that keeps the user name.
        rows(details).setValueAt("http://c/", 1, 0);
        one(details, JTable.class).setRowSelectionInterval(0, 0);
        button(details, "Remove Remote Location").doClick();
        details.updateDetails();
        restart();
        List<TELNOVELRepository> repositories = DesktopProperties.getRepositories();
        assertEquals(1, repositories.size());
        // A repository prints as its location. The servlet flag is never set in the table, yet it
        // reads true.
        assertEquals("http://c/ user true", repositories.get(0) + " " + repositories.get(0).getUsername() + " "
                + repositories.get(0).isTelnovelServlet());

        File temp = tmp.newFolder("temp");
        // The temp.folder.uri setting decides where Locations puts temp files.
        DesktopProperties.setProperty("temp.folder.uri", temp.getPath());
        assertEquals(temp, Locations.getTempFile("x").getParentFile());
    }

    /** Rereads the settings from their file, as a new start does. */
    private void restart() throws Exception {
        String home = System.getProperty("telnovel.home");
        // Reading the settings once with home pointed at an empty folder makes them load from
        // somewhere else. After home is put back, the next access loads the real settings file, as
        // a fresh start would.
        System.setProperty("telnovel.home", tmp.newFolder().getPath());
        DesktopProperties.getRepositories();
        System.setProperty("telnovel.home", home);
    }

    @Test
    public void languageChoiceIsSavedAndUsedByTheMenus() throws Exception {
        try {
            // setLocale returns true when it knows the language name, and updateLanguageSettings
            // stores the choice as the code "de".
            assertTrue(LocaleText.setLocale("Deutsch"));
            LocaleText.updateLanguageSettings();
            restart();
            assertEquals("de", DesktopProperties.getProperty("language"));
            desktop.dispose();
            // Menus get their labels when the desktop is built, so only a new desktop shows the
            // new language.
            desktop = new TELNOVELDesktop(ButtonOption.SHOW_TOOLBAR);
            assertEquals("Datei", one(JMenuBar.class).getMenu(0).getText());
            assertEquals("Sprache", button(desktop.getPanel(), "language").getText());
        } finally {
            // Switching back to English keeps English labels, such as the "Help" checked
            // elsewhere, for the tests that follow.
            LocaleText.setLocale("English");
        }
    }

    @Test
    public void helpMenuHoldsHelpAndAbout() {
        JMenuBar bar = one(JMenuBar.class);
        // Help is the last menu on the bar.
        JMenu help = bar.getMenu(bar.getMenuCount() - 1);
        assertEquals("Help", help.getText());
        assertEquals(2, help.getItemCount());
        // button throws when no item has this command, so these two calls are the checks.
        button(help, "help");
        button(help, "about");
        // The banner icon must be on the class path that InterfaceUtils provides.
        assertNotNull(InterfaceUtils.getClassLoader().getResource("config/icons/SHIWAbannerSM.png"));
    }

    //**************** Error paths ****************/

    @Test
    public void aFileThatIsNoBundleIsReportedAndLeavesNothingToSubmit() throws Exception {
        BundleManager.openBundle(cliBundle());
        // The error dialog needs a screen.
        assertThrows(HeadlessException.class, () -> desktop.acceptBundleFile(in));
        // The failed open does not join the recent list, so only the earlier bundle remains.
        assertEquals(1, DesktopProperties.getRecentFiles().size());
        // After the failure no bundle is left open, so submit is disabled.
        assertFalse(button(desktop.getPanel(), "submit").isEnabled());
    }

    @Test
    public void submitWithNoConfigurationShownAddsNone() {
        WorkflowImplementation implementation = new WorkflowImplementation();
        DataPanel data = new DataPanel();
        // A panel given an empty mapping list shows no configuration, so set has nothing to
        // aggregate.
        data.setBundle(implementation, new ArrayList<Mapping>());
        data.set();
        assertTrue(implementation.getAggregatedResources().isEmpty());
    }

    @Test(expected = java.io.IOException.class)
    public void choosingARepositoryWhenNoneIsSetUpFails() throws Exception {
        // The fresh home folder has no repositories set up, so asking for the selected one throws
        // IOException.
        new RepositorySelectPanel(false).getSelectedItem();
    }
}
