package org.telnovel.desktop.data.util;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;

/**
 * Opens, saves and publishes bundles, reporting to the {@link BundleMonitor}.
 */
public class BundleManager {

    /**
     * Hands the bundle file to every listener of the {@link BundleMonitor} as an "open" event.
     *
     * @throws ExecutionException when a listener fails
     */
    public static void openBundle(File file) throws ExecutionException, InterruptedException {
        FutureTask<Void> task = new FutureTask<Void>(() -> BundleMonitor.fire("open", file), null);
        task.run();
        task.get();
    }

    /**
     * Writes the implementation's bundle to the file.
     */
    public static File saveWorkflow(File file, WorkflowImplementation implementation) throws TELNOVELDesktopIOException {
        try {
            return DataUtils.bundle(file, implementation);
        } catch (TELNOVELDesktopIOException e) {
            throw e;
        } catch (java.io.IOException e) {
            throw new TELNOVELDesktopIOException(e, "Could Not Create ZIP", file.getName());
        }
    }
}
