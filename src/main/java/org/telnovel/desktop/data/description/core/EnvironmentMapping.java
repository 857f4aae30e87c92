/*
 * A Configuration that is an environment configuration when built empty, optionally with a title,
 * so it is written as an EnvironmentMapping.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * The values of dependencies: an environment configuration.
 */
public class EnvironmentMapping extends Mapping {

    public static final Resource NODE = TELNOVEL.EnvironmentMapping;

    public EnvironmentMapping() {
        // Set here because Mapping's constructor has left the type null.
        type = ConfigType.ENVIRONMENT_CONFIGURATION;
    }

    public EnvironmentMapping(String title) {
        this();
        setTitle(title);
    }

    /**
     * Here the type comes from the document's rdf:type, not from this class.
     */
    public EnvironmentMapping(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }
}
