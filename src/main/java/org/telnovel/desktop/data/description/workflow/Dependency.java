package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A dependency of a task on its environment, valued by an environment mapping.
 */
public class Dependency extends ReferableResource {

    public static final Resource NODE = TELNOVEL.Dependency;

    public Dependency(String id) {
        super(id);
    }

    public Dependency(Resource r) throws TELNOVELDesktopIOException {
        super(r);
    }

    @Override
    public Resource getNode() {
        return NODE;
    }

    /**
     * @return a table row of Strings: ID, Title, Data Type, Description
     */
    @Override
    public Object[] listDetails() {
        return new Object[] { id, title, dataType, description };
    }
}
