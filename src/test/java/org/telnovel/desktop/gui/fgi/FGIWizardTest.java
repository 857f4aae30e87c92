/*
 * Builds atomic tasks with FGIWizard.addTask from the JSDL templates of the engine made in setUp,
 * putting them into a WorkflowController, and then shows the controller's implementation in a
 * RootPanel to check its Tasks tab, the FGIPanel. Helpers find widgets by walking the component
 * tree, tell the port table from the dependency table by column count (5 against 4), and press
 * buttons by tool tip. The tests cover removal from sorted tables, dependency edits that outlast a
 * later add, the files and mapping each task gets, and the error raised for a missing template.
 */
package org.telnovel.desktop.gui.fgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.AtomicTask;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferSignature.ValueType;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.gui.panel.workflow.RootPanel;
import org.telnovel.desktop.stubs.StandInEngine;

/**
 * The FGI wizard's tasks, built from an IWIR engine's JSDL templates without the dialogs.
 */
public class FGIWizardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInEngine engine;

    @Before
    public void setUp() throws Exception {
        // A fresh home folder for each test keeps settings apart.
        System.setProperty("telnovel.home", tmp.newFolder("home").getPath());
        // The engine reads its settings from a properties file resolved against the working
        // directory; its templates supply the tasks.
        engine = new StandInEngine(new File("stubs/engine/example.properties"), null);
    }

    private static TransferDependency dependency(String name, String value) {
        TransferDependency dependency = new TransferDependency();
        dependency.setName(name);
        dependency.setType("Library");
        dependency.setValue(value);
        // A null value also leaves the value type unset. Such a dependency gets no entry in the
        // task's environment mapping, which holds only the valued one.
        dependency.setValueType(value == null ? null : ValueType.INLINE_STRING);
        return dependency;
    }

    /**
     * Pre-order walk that appends to the list passed in and returns it. Unlike the desktop test's
     * helper, it does not descend into JMenu popups.
     */
    private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) find((Container) c, type, found);
        }
        return found;
    }

    /** The Tasks tab showing one task with dependencies dep0001 (numpy) and dep0002 (scratch). */
    private FGIPanel tasksPanel() throws Exception {
        WorkflowController controller = new WorkflowController(engine);
        // The task gets no binaries and two dependencies, numbered dep0001 and dep0002 in the
        // order given.
        FGIWizard.addTask(controller, "split", engine.getJSDLTemplates().get("split"), Set.of(),
                List.of(dependency("numpy", "1.26"), dependency("scratch", null)));
        RootPanel root = new RootPanel(DesktopConcepts.getConcepts());
        root.setBundle(null, controller.getWorkflowImplementation(), controller.getBundle().getPrimaryMappings());
        // get(0) takes the first FGIPanel under the root panel.
        return find(root, FGIPanel.class, new ArrayList<FGIPanel>()).get(0);
    }

    private static JTable table(FGIPanel panel, int columns) {
        // findFirst().get() throws NoSuchElementException when no table has that many columns.
        return find(panel, JTable.class, new ArrayList<JTable>()).stream()
                .filter(t -> t.getColumnCount() == columns).findFirst().get();
    }

    private static void click(FGIPanel panel, String button) {
        find(panel, JButton.class, new ArrayList<JButton>()).stream()
                .filter(b -> button.equals(b.getToolTipText())).findFirst().get().doClick();
    }

    /** Selects a row as a click in the table does, which also enables the remove button. */
    private static void select(JTable table, int row) {
        table.setRowSelectionInterval(row, row);
        // Dispatched through the table, so the listeners it has registered, the panel's included,
        // see the click.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    private static List<Object> ids(JTable table) {
        List<Object> ids = new ArrayList<Object>();
        // Reads the model in its own order, not the view's, so sorting does not change the list.
        for (int i = 0; i < table.getModel().getRowCount(); i++) ids.add(table.getModel().getValueAt(i, 0));
        return ids;
    }

    @Test
    public void removeInASortedTableRemovesTheSelectedPortOrDependency() throws Exception {
        FGIPanel panel = tasksPanel();
        for (int i = 0; i < 3; i++) click(panel, "Add Port");
        JTable ports = table(panel, 5);
        JTable dependencies = table(panel, 4);
        for (JTable table : List.of(ports, dependencies)) {
            // Two toggles sort ascending and then descending, so view row 0 holds the highest id
            // (port0003 or dep0002) while model row 0 still holds the lowest.
            table.getRowSorter().toggleSortOrder(0);
            table.getRowSorter().toggleSortOrder(0);
            select(table, 0);
        }
        click(panel, "Remove Port");
        click(panel, "Remove Dependency");
        // The ids left show that the highest ones went, that is, the rows selected in the view,
        // not model row 0.
        assertEquals(List.of("port0001", "port0002"), ids(ports));
        assertEquals(List.of("dep0001"), ids(dependencies));
    }

    @Test
    public void dependencyEditsAndRemovalsOutlastAnAddAndTheDataTypeIsChosenFromAList() throws Exception {
        FGIPanel panel = tasksPanel();
        JTable table = table(panel, 4);
        // Column 2, the type, edits through a combo box; column 1, the name, does not.
        assertTrue(table.getCellEditor(0, 2).getTableCellEditorComponent(table, "Library", false, 0, 2)
                instanceof JComboBox);
        assertFalse(table.getCellEditor(0, 1).getTableCellEditorComponent(table, "numpy", false, 0, 1)
                instanceof JComboBox);
        table.setValueAt("python", 0, 1);
        select(table, 1);
        click(panel, "Remove Dependency");
        click(panel, "Add Dependency");
        // After dep0002 is removed, the added dependency takes the id dep0002 again. The rename of
        // row 0 to python is kept, and the new row is titled "New Dependency".
        assertEquals(List.of("dep0001", "dep0002"), ids(table));
        assertEquals("python", table.getValueAt(0, 1));
        assertEquals("New Dependency", table.getValueAt(1, 1));
    }

    @Test
    public void tasksShowInTheTasksTabWithTemplatesBinariesAndDependencies() throws Exception {
        File binary = tmp.newFile("split.py");
        Files.writeString(binary.toPath(), "print('split')");
        WorkflowController controller = new WorkflowController(engine);
        // One task for each of the engine's templates, two in all, and each gets the same binary
        // and dependencies.
        for (java.util.Map.Entry<String, File> template : engine.getJSDLTemplates().entrySet()) {
            FGIWizard.addTask(controller, template.getKey(), template.getValue(), Set.of(binary),
                    List.of(dependency("numpy", "1.26"), dependency("scratch", null)));
        }

        ConcreteBundle bundle = controller.getBundle();
        WorkflowImplementation implementation = (WorkflowImplementation) bundle.getPrimaryConcreteTask();
        List<AtomicTask> tasks = new ArrayList<AtomicTask>();
        for (AggregatedResource ar : implementation.getAggregatedResources()) {
            if (ar instanceof AtomicTask) tasks.add((AtomicTask) ar);
        }
        assertEquals(2, tasks.size());
        AtomicTask split = tasks.stream().filter(t -> t.getTitle().equals("split")).findFirst().get();
        // A task's files sit under a folder named by the task's uuid.
        String prefix = split.getUuid() + "/";
        assertEquals(prefix + "split.jsdl", split.getDefinition().getFilepath());
        // The stored definition names the binary split.py.
        assertTrue(Files.readString(split.getDefinition().getFile().toPath()).contains("split.py"));
        BundleFile bin = split.getBundleFiles().stream()
                .filter(f -> f.getType() == BundleFile.FileType.DATA_FILE).findFirst().get();
        assertEquals(prefix + "split.py", bin.getFilepath());
        assertEquals(List.of("dep0001", "dep0002"),
                split.getDependencies().stream().map(d -> d.getId()).toList());
        // The first aggregated resource is the environment mapping. It holds only numpy, because
        // scratch had no value.
        EnvironmentMapping mapping = (EnvironmentMapping) split.getAggregatedResources().get(0);
        assertEquals(1, mapping.getResources().size());
        assertEquals("numpy", mapping.getResources().get(0).getReferableResource().getTitle());

        RootPanel root = new RootPanel(DesktopConcepts.getConcepts());
        root.setBundle(null, implementation, bundle.getPrimaryMappings());
        JComboBox<?> combo = find(root, JComboBox.class, new ArrayList<JComboBox>()).stream()
                .filter(c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof AtomicTask).findFirst().get();
        assertEquals(2, combo.getItemCount());
        boolean shown = find(root, JTable.class, new ArrayList<JTable>()).stream()
                .anyMatch(t -> t.getRowCount() == 2 && t.getColumnCount() == 4
                        && String.valueOf(t.getValueAt(0, 3)).equals("1.26"));
        assertTrue("the first task's dependencies show with their values", shown);
    }

    @Test(expected = TELNOVELDesktopIOException.class)
    public void aMissingTemplateIsReported() throws Exception {
        // A template path that does not exist makes addTask throw TELNOVELDesktopIOException.
        FGIWizard.addTask(new WorkflowController(engine), "gone", new File(tmp.getRoot(), "gone.jsdl"),
                Set.of(), List.of());
    }
}
