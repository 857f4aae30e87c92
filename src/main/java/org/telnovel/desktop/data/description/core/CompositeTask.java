/*
 * A task made of other tasks. It reuses ConcreteTask's reading and writing and differs only in the
 * RDF type it reports.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A task made of other tasks.
 */
public class CompositeTask extends ConcreteTask {

    public static final Resource NODE = TELNOVEL.CompositeTask;


    public CompositeTask(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    /**
     * Written as the rdf:type of this task by toResource.
     */
    @Override
    public Resource getNode() {
        return NODE;
    }
}
