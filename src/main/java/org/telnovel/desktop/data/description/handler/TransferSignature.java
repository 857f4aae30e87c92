package org.telnovel.desktop.data.description.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature of a workflow as a workflow engine hands it over: its name, its input and output
 * ports and its dependencies, each with an optional value.
 */
public class TransferSignature {

    /**
     * How a value is given: a file to bundle, a URI, or an inline string.
     */
    public static enum ValueType {
        BUNDLED_FILE("Bundled File"), INLINE_URI("URI"), INLINE_STRING("String");

        private final String title;

        private ValueType(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private String name;
    private final List<TransferPort> inputs = new ArrayList<TransferPort>();
    private final List<TransferPort> outputs = new ArrayList<TransferPort>();
    private final List<TransferDependency> dependencies = new ArrayList<TransferDependency>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TransferPort> getInputs() {
        return inputs;
    }

    public List<TransferPort> getOutputs() {
        return outputs;
    }

    public List<TransferDependency> getDependencies() {
        return dependencies;
    }
}
