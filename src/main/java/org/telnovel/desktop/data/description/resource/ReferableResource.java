package org.telnovel.desktop.data.description.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A resource that a configuration can refer to: a port or a dependency. A reference carries its
 * id, so a fresh object with the same id stands for the same port.
 */
public abstract class ReferableResource extends TELNOVELResource {

    protected String id;
    protected String title;
    protected String description;
    protected String dataType;
    protected int collectionDepth;

    public ReferableResource(String id) {
        this.id = id;
    }

    public ReferableResource(Resource r) throws TELNOVELDesktopIOException {
        super(r);
    }

    /**
     * @return the RDF type of this resource
     */
    public abstract Resource getNode();

    @Override
    protected void fromResource(Resource r) {
        id = AggregatedResource.string(r, DC.identifier);
        title = AggregatedResource.string(r, DC.title);
        description = AggregatedResource.string(r, DC.description);
        dataType = AggregatedResource.string(r, TELNOVEL.dataType);
        if (r.hasProperty(TELNOVEL.collectionDepth)) {
            collectionDepth = r.getProperty(TELNOVEL.collectionDepth).getInt();
        }
    }

    @Override
    public Resource toResource(Model model) {
        Resource r = toReference(model);
        r.addProperty(com.hp.hpl.jena.vocabulary.RDF.type, getNode());
        if (title != null) r.addProperty(DC.title, title);
        if (description != null) r.addProperty(DC.description, description);
        if (dataType != null) r.addProperty(TELNOVEL.dataType, dataType);
        r.addLiteral(TELNOVEL.collectionDepth, collectionDepth);
        return r;
    }

    /**
     * @return the resource that stands for this one in a reference, with its id
     */
    public Resource toReference(Model model) {
        return model.createResource(getURI()).addProperty(DC.identifier, id);
    }

    /**
     * @return a table row: ID, In/Out (true for an input), the resource itself, Title, Description
     */
    public Object[] listDetails() {
        return new Object[] { id, this instanceof org.telnovel.desktop.data.description.workflow.InputPort, this,
                title, description };
    }

    /**
     * @return a data table row: the resource itself and a new, empty value for it
     */
    public Object[] listDataDetails() {
        return new Object[] { this, new ConfigurationResource(this) };
    }

    /**
     * @return a task dependency row: ID, Title, Data Type and a new, empty value for it
     */
    public Object[] listFGIDataDetails() {
        return new Object[] { id, title, dataType, new ConfigurationResource(this) };
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getCollectionDepth() {
        return collectionDepth;
    }

    public void setCollectionDepth(int collectionDepth) {
        this.collectionDepth = collectionDepth;
    }

    @Override
    public String toString() {
        return title != null ? title : id;
    }
}
