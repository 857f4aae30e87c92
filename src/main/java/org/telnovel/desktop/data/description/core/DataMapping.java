/*
 * A Configuration that is a data configuration when built empty, so it is written as a
 * DataMapping. When read from a document, its type comes from the document instead.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * The values of an implementation's ports: a data configuration.
 */
public class DataMapping extends Mapping {

    public static final Resource NODE = TELNOVEL.DataMapping;

    public DataMapping() {
        type = ConfigType.DATA_CONFIGURATION;
    }


    public DataMapping(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }
}
