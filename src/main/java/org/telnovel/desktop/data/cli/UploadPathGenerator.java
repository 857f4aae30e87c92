package org.telnovel.desktop.data.cli;

import java.io.IOException;

import org.telnovel.desktop.data.CommandLine;

/**
 * Builds the URL that publishes a bundle to a repository.
 */
public class UploadPathGenerator extends PathGenerator {

    public UploadPathGenerator(CommandLine cli) {
        super(cli);
    }

    /**
     * Asks for what is missing, and for the id of the workflow to add the implementation to;
     * none creates a new workflow from the bundle's abstract workflow.
     *
     * @return the upload URL, e.g. "http://host/repository/uploadbundle/42"
     */
    public String buildUploadURL() throws IOException {
        String repository = getRepository();
        String id = cli.inputAlert("Workflow id (empty for a new workflow)");
        return repository + "uploadbundle/" + (id == null ? "" : id.trim());
    }
}
