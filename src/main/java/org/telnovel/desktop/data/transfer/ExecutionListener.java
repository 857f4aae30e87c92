package org.telnovel.desktop.data.transfer;

import java.io.IOException;

import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;

/**
 * The workflow engine's callback: it receives the workflows submitted to it.
 */
public interface ExecutionListener {

    /**
     * @param implementation the workflow to run
     * @param dataMapping the data configuration to run it with, or null for none
     * @throws IOException when the engine cannot take the workflow
     */
    void executeWorkflow(WorkflowImplementation implementation, DataMapping dataMapping) throws IOException;
}
