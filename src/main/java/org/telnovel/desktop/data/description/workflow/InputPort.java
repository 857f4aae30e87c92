/*
 * Wraps an input port of a task signature as a ReferableResource; both constructors pass straight
 * to the superclass, and its own behavior is only reporting the shared TELNOVEL.InputPort node.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * An input port of a task signature.
 */
public class InputPort extends ReferableResource {

    public static final Resource NODE = TELNOVEL.InputPort;

    public InputPort(String id) {
        super(id);
    }

    public InputPort(Resource r) throws TELNOVELDesktopIOException {
        super(r);
    }

    /**
     * Unlike Dependency, keeps the inherited listDetails.
     */
    @Override
    public Resource getNode() {
        return NODE;
    }
}
