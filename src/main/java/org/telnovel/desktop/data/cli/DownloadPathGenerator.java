package org.telnovel.desktop.data.cli;

import java.io.IOException;

import org.telnovel.desktop.data.CommandLine;

/**
 * Builds the URL that downloads the newest bundle of a workflow from a repository.
 */
public class DownloadPathGenerator extends PathGenerator {

    public DownloadPathGenerator(CommandLine cli) {
        super(cli);
    }

    /**
     * Asks for what is missing, and for the id of the workflow.
     *
     * @return the download URL, e.g. "http://host/repository/download/42"
     */
    public String buildDownloadURL() throws IOException {
        String repository = getRepository();
        return repository + "download/" + cli.inputAlert("Workflow id");
    }
}
