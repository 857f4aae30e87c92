package org.telnovel.desktop.gui.fgi;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.AtomicTask;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.transfer.JSDLWorkflowEngineHandler;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Builds the {@link WorkflowController} of an IWIR workflow. Each JSDL template of a
 * {@link JSDLWorkflowEngineHandler} becomes an {@link AtomicTask}, whose binaries and dependencies
 * the user enters in a {@link DefinitionsPanel} and a {@link DependencyPanel}, one template after
 * another.
 */
public class FGIWizard {

    private WorkflowEngineHandler handler;
    private Component parent;

    /**
     * @param handler the engine's handler of an IWIR workflow
     * @param parent the parent of the wizard's dialogs
     */
    public FGIWizard(WorkflowEngineHandler handler, Component parent) {
        this.handler = handler;
        this.parent = parent;
    }

    /**
     * Asks for the binaries and then the dependencies of each JSDL template's task.
     *
     * @return the controller holding the implementation with its tasks, or null when the user
     *         cancels a dialog
     * @throws TELNOVELDesktopIOException when the workflow, a template or a binary cannot be read
     */
    public WorkflowController generateController() throws TELNOVELDesktopIOException {
        WorkflowController controller = new WorkflowController(handler);
        if (handler instanceof JSDLWorkflowEngineHandler) {
            Map<String, File> templates = ((JSDLWorkflowEngineHandler) handler).getJSDLTemplates();
            if (templates != null) {
                for (Map.Entry<String, File> template : templates.entrySet()) {
                    DefinitionsPanel definitionsPanel = new DefinitionsPanel(template.getKey());
                    if (!ask(definitionsPanel, "Binaries/Executables: " + template.getKey())) {
                        return null;
                    }
                    DependencyPanel dependencyPanel = new DependencyPanel(template.getKey());
                    if (!ask(dependencyPanel, "Dependencies: " + template.getKey())) {
                        return null;
                    }
                    addTask(controller, template.getKey(), template.getValue(),
                            definitionsPanel.getDefinitionsList(), dependencyPanel.getDependencies());
                }
            }
        }
        return controller;
    }

    /**
     * @return true when the dialog showing the panel is closed with OK
     */
    private boolean ask(JPanel panel, String title) {
        return JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * Adds one task to the controller's implementation. Its files are placed under the task uuid
     * and a slash: the template as its definition and the binaries as its data files. The
     * dependencies are numbered after the same prefix, and those with a value are held in the
     * task's environment mapping, which is only added when it holds a value.
     *
     * @param controller the controller whose implementation receives the task
     * @param name the title of the task
     * @param template the JSDL template of the task
     * @param binaries the binaries and executables of the task
     * @param dependencies the dependencies of the task
     * @return the new task
     * @throws TELNOVELDesktopIOException when the template or a binary does not exist
     */
    static AtomicTask addTask(WorkflowController controller, String name, File template, Set<File> binaries,
            List<TransferDependency> dependencies) throws TELNOVELDesktopIOException {
        AtomicTask task = new AtomicTask();
        task.setTitle(name);
        String prefix = task.getUuid() + "/";

        BundleFile definition = DataUtils.createBundleFile(template, prefix);
        definition.setType(BundleFile.FileType.DEFINITION_FILE);
        task.getBundleFiles().add(definition);
        for (File binary : binaries) {
            BundleFile bf = DataUtils.createBundleFile(binary, prefix);
            bf.setType(BundleFile.FileType.DATA_FILE);
            task.getBundleFiles().add(bf);
        }

        TransferSignature signature = new TransferSignature();
        signature.getDependencies().addAll(dependencies);
        EnvironmentMapping mapping = new EnvironmentMapping("Default Environment Mapping");
        List<ConfigurationResource> refs = WorkflowController.processConstraints(task, mapping, signature);
        if (refs.size() > 0) {
            mapping.setResources(refs);
            task.getAggregatedResources().add(mapping);
        }

        controller.getWorkflowImplementation().getAggregatedResources().add(task);
        return task;
    }
}
