/*
 * Opens bundle files reported by BundleMonitor and passes their workflow to an
 * ExecutionController. The constructor registers the instance as a monitor listener. Each received
 * file becomes a ConcreteBundle; when it has a primary abstract task, the controller is given the
 * primary concrete task if that is a WorkflowImplementation, and is then notified. dispose
 * detaches all execution listeners and clears the monitor's listeners.
 */
package org.telnovel.desktop.gui;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.transfer.ExecutionController;
import org.telnovel.desktop.data.transfer.ExecutionListener;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.gui.util.listener.DefaultBundleReceivedListener;

public class TELNOVELDesktopOpener
        extends DefaultBundleReceivedListener {

    private ExecutionController executionController = new ExecutionController();

    @Override
    public void acceptBundleFile(File bundleFile) {
        try {
            ConcreteBundle bundle = new ConcreteBundle(bundleFile);
            if (bundle.getPrimaryAbstractTask() != null) {

                // notifyOfWorkflow runs even when the concrete task is not a
                // WorkflowImplementation, in which case the controller keeps whatever workflow it
                // already held.
                if (bundle.getPrimaryConcreteTask() instanceof WorkflowImplementation) {
                    executionController.setWorkflow((WorkflowImplementation)bundle.getPrimaryConcreteTask());
                }
                executionController.notifyOfWorkflow();
            }
        } catch (IOException e) {
            // BundleManager.openBundle hands this on as an ExecutionException, which open reports.
            throw new UncheckedIOException(e.getMessage(), e);
        }
    }


    public TELNOVELDesktopOpener() {
        BundleMonitor.addListener(this);
    }

    public void addExecutionListener(ExecutionListener executionListener) {
        executionController.addExecutionListener(executionListener);
    }

    public void removeExecutionListener(ExecutionListener executionListener) {
        executionController.removeExecutionListener(executionListener);
    }

    @Override
    public void dispose() {
        executionController.removeAllExecutionListeners();
        BundleMonitor.clearListeners();
    }
}
