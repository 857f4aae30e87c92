package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A configuration as the desktop edits it, mapping each port or dependency to its value.
 */
public class Mapping extends Configuration {

    public static final Resource NODE = TELNOVEL.Mapping;

    public Mapping() {
        super((ConfigType) null);
    }

    public Mapping(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }
}
