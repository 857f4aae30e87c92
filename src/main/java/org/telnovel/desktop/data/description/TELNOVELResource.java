package org.telnovel.desktop.data.description;

import java.util.UUID;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * The base of every resource described in RDF: a uuid under a base URI, read with
 * {@link #fromResource(Resource)} and written with {@link #toResource(Model)}.
 * <p>
 * Subclasses are populated from the constructor, before their own field initialisers run, so
 * fields that {@link #fromResource(Resource)} sets carry no initialiser.
 */
public abstract class TELNOVELResource {

    protected String baseURI = "http://telnovel-workflow/bundle/";

    protected String uuid = UUID.randomUUID().toString();

    public TELNOVELResource() {
    }

    /**
     * Reads the resource. A named resource gives its base URI and uuid, the part after the last
     * slash.
     *
     * @param r the RDF resource to read
     * @throws TELNOVELDesktopIOException when the description cannot be read
     */
    public TELNOVELResource(Resource r) throws TELNOVELDesktopIOException {
        if (r.isURIResource()) {
            int i = r.getURI().lastIndexOf('/') + 1;
            baseURI = r.getURI().substring(0, i);
            uuid = r.getURI().substring(i);
        }
        try {
            fromResource(r);
        } catch (RuntimeException e) {
            throw new TELNOVELDesktopIOException(null, "Invalid description: " + e, String.valueOf(r));
        }
    }

    /**
     * Populates this object from its RDF description.
     */
    protected abstract void fromResource(Resource resource);

    /**
     * Adds the RDF description of this object to the model.
     *
     * @return the resource that describes this object
     */
    public abstract Resource toResource(Model model);

    /**
     * @return the URI of this resource: the base URI followed by the uuid
     */
    public String getURI() {
        return baseURI + uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getBaseURI() {
        return baseURI;
    }

    public void setBaseURI(String baseURI) {
        this.baseURI = baseURI;
    }
}
