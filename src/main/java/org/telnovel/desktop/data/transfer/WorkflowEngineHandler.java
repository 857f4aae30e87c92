package org.telnovel.desktop.data.transfer;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.telnovel.desktop.data.description.handler.TransferSignature;

/**
 * Adapts the workflow engine that hosts the desktop: it describes the engine's current workflow.
 */
public interface WorkflowEngineHandler {

    /**
     * @return the workflow's signature, or null
     */
    TransferSignature getSignature();

    String getDescription();

    /**
     * @return the workflow's authors, or null
     */
    List<String> getAuthors();

    /**
     * @param knownEngines the names of the engines the concepts know
     * @return the name of the engine
     */
    String getEngineName(Set<String> knownEngines);

    String getEngineVersion();

    /**
     * @param knownLanguages the short ids of the languages the concepts know
     * @return the short id of the workflow's language
     */
    String getWorkflowLanguage(Set<String> knownLanguages);

    /**
     * @return the workflow definition, or null
     */
    InputStream getWorkflowDefinition();

    String getWorkflowDefinitionName();

    /**
     * @return the implementation's version, or null
     */
    String getImplementationVersion();

    /**
     * @return the workflow's display image, or null
     */
    InputStream getDisplayImage();

    String getDisplayImageName();
}
