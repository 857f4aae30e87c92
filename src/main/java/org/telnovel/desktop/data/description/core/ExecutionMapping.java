/*
 * A Configuration that is read only from a document and always written with its own RDF type,
 * whatever data or environment type it holds.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * The values that an execution of an implementation used.
 */
public class ExecutionMapping extends Mapping {

    public static final Resource NODE = TELNOVEL.ExecutionMapping;

    public ExecutionMapping(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    /**
     * Overrides the type-based choice made in Configuration.
     */
    @Override
    public Resource getNode() {
        return NODE;
    }
}
