package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A single task of a workflow, run from its definition (such as a JSDL template) with its binaries.
 */
public class AtomicTask extends ConcreteTask {

    public static final Resource NODE = TELNOVEL.AtomicTask;

    public AtomicTask() {
    }

    public AtomicTask(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    @Override
    public Resource getNode() {
        return NODE;
    }
}
