package org.telnovel.desktop.data.description.core;

/**
 * The signature of a workflow, shared by an abstract workflow and its implementations.
 */
public class WorkflowSignature extends TaskSignature {
}
