/*
 * Describes a task by what it does, apart from any implementation, as an aggregated resource that
 * can be built empty or read from a stream under a base URI.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A task described by what it does, apart from any implementation of it.
 */
public class AbstractTask extends AggregatedResource {

    public static final Resource NODE = TELNOVEL.AbstractTask;

    public AbstractTask() {
    }

    public AbstractTask(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    /**
     * Subclasses override this with their own node, as AbstractWorkflow does, so each class
     * reports its own TELNOVEL vocabulary node.
     */
    @Override
    public Resource getNode() {
        return NODE;
    }
}
