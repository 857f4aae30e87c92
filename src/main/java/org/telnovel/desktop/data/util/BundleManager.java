package org.telnovel.desktop.data.util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.data.util.properties.Locations;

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
        return DataUtils.bundle(file, implementation);
    }

    /**
     * Saves the implementation's bundle to a temp file and posts it to a repository, reporting to
     * the {@link BundleMonitor}: "init", then "textChange" and "progress" (0-100), then "finish".
     *
     * @param uri the upload URL, e.g. the repository URI followed by "uploadbundle/42"
     * @param credentials "user:password"
     * @return the repository's answer, the workflow's {@code id<TAB>title}
     * @throws IOException when the bundle cannot be saved or the repository refuses it
     */
    public static String saveAndPublishWorkflow(WorkflowImplementation implementation, String uri, String credentials)
            throws IOException {
        BundleMonitor.fire("init", null);
        try {
            BundleMonitor.fire("textChange", "Saving bundle");
            File file = saveWorkflow(Locations.getTempFile("publish"), implementation);
            BundleMonitor.fire("textChange", "Publishing to " + uri);
            String answer = DataUtils.send(uri, credentials, file, percent -> BundleMonitor.fire("progress", percent));
            BundleMonitor.fire("finish", "Published");
            return answer;
        } catch (IOException e) {
            BundleMonitor.fire("finish", "Publishing failed: " + e.getMessage());
            throw e;
        }
    }
}
