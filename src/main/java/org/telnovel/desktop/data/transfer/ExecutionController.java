package org.telnovel.desktop.data.transfer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;

/**
 * Hands the current workflow, with the chosen data configuration, to the workflow engine's
 * {@link ExecutionListener}s.
 */
public class ExecutionController {

    private final List<ExecutionListener> listeners = new ArrayList<ExecutionListener>();
    private WorkflowImplementation workflow;
    private DataMapping dataMapping;

    public void setWorkflow(WorkflowImplementation workflow) {
        this.workflow = workflow;
    }

    /**
     * @param dataMapping the data configuration to submit with, or null for none
     */
    public void setDataMapping(DataMapping dataMapping) {
        this.dataMapping = dataMapping;
    }

    /**
     * Hands the workflow and the data configuration to every listener.
     */
    public void notifyOfWorkflow() throws IOException {
        for (ExecutionListener listener : new ArrayList<ExecutionListener>(listeners)) {
            listener.executeWorkflow(workflow, dataMapping);
        }
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void addExecutionListener(ExecutionListener listener) {
        listeners.add(listener);
    }

    public void removeExecutionListener(ExecutionListener listener) {
        listeners.remove(listener);
    }

    public void removeAllExecutionListeners() {
        listeners.clear();
    }
}
