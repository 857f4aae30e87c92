/*
 * Workflow engine handler that also supplies JSDL template files, keyed by string.
 */
package org.telnovel.desktop.data.transfer;

import java.io.File;
import java.util.Map;

public interface JSDLWorkflowEngineHandler extends WorkflowEngineHandler {

    public Map<String,File> getJSDLTemplates();
    
}
