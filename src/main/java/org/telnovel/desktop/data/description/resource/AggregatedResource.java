/*
 * Base class for resources described in RDF that aggregate child resources and bundle files. A
 * document is parsed into a new Jena model, and the resource at the base URI is handed to
 * TELNOVELResource. fromResource then reads the shared fields, the bundle files and each child,
 * and toResource writes them all back into one model. Subclasses supply getNode and extend
 * fromResource and toResource, calling the superclass first.
 */
package org.telnovel.desktop.data.description.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.util.AggregatedResourceFactory;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A resource that aggregates other resources and bundle files: tasks, workflows and mappings.
 * It carries a title, a description, authors, keywords and the date it was modified.
 */
public abstract class AggregatedResource extends TELNOVELResource {

    protected String title;
    protected String description;
    protected List<String> authors;
    protected List<String> keywords;
    protected Date modified;
    protected boolean primary;
    protected List<AggregatedResource> aggregatedResources;
    protected Set<BundleFile> bundleFiles;

    public AggregatedResource() {
    }

    /**
     * Reads the resource from an RDF document.
     *
     * @param in the RDF/XML document
     * @param baseURI the URI of the resource to read, also the base of relative URIs
     * @throws TELNOVELDesktopIOException when the document cannot be read
     */
    public AggregatedResource(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        // read must be static, because it runs inside the call to the superclass constructor,
        // before this object exists.
        super(read(in, baseURI));
    }

    private static Resource read(InputStream in, String uri) throws TELNOVELDesktopIOException {
        // A null stream fails as a read error that names the URI, not as a NullPointerException.
        if (in == null) {
            throw new TELNOVELDesktopIOException(null, "No description to read", uri);
        }
        Model model = ModelFactory.createDefaultModel();
        try {
            // Jena parses RDF/XML by default. Its parse errors are runtime exceptions, and they
            // are rethrown as checked read errors with their message.
            model.read(in, uri);
        } catch (RuntimeException e) {
            throw new TELNOVELDesktopIOException(null, "Invalid description: " + e.getMessage(), uri);
        }
        // Jena creates the resource if the document says nothing about it, so a wrong base URI
        // gives a resource with no properties rather than an error.
        return model.getResource(uri);
    }

    /**
     * @return the RDF type of this resource
     */
    public abstract Resource getNode();

    @Override
    protected void fromResource(Resource r) {
        title = string(r, DC.title);
        description = string(r, DC.description);
        // The lists are replaced, not appended to; a property with no values gives an empty list.
        authors = strings(r, TELNOVEL.author);
        keywords = strings(r, TELNOVEL.keyword);
        if (r.hasProperty(DCTerms.modified)) {
            Object date = r.getProperty(DCTerms.modified).getLiteral().getValue();
            // Only an xsd:dateTime value sets the date; any other literal leaves modified as it
            // was.
            if (date instanceof XSDDateTime) {
                modified = ((XSDDateTime) date).asCalendar().getTime();
            }
        }
        // True only for a boolean literal true; an absent or false value leaves it false.
        primary = r.hasLiteral(TELNOVEL.primary, true);
        for (Statement s : r.listProperties(TELNOVEL.file).toList()) {
            getBundleFiles().add(new BundleFile(s.getResource()));
        }
        // Children are read from the same document, each by its own type.
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // The whole model is written once. Each child below parses its own copy and so gets a
        // separate model, and nested children repeat this in turn.
        r.getModel().write(document);
        for (Statement s : r.listProperties(TELNOVEL.aggregates).toList()) {
            Resource child = s.getResource();
            try {
                // The factory picks the class from the child's rdf:type and reads it from the copy
                // at the child's URI; a null result is skipped.
                AggregatedResource resource = new AggregatedResourceFactory().castResource(
                        child.getPropertyResourceValue(RDF.type),
                        new ByteArrayInputStream(document.toByteArray()), child.getURI());
                if (resource != null) {
                    getAggregatedResources().add(resource);
                }
            } catch (TELNOVELDesktopIOException e) {
                // fromResource cannot throw the checked error, so it is wrapped in an unchecked
                // one with the cause.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    @Override
    public Resource toResource(Model model) {
        // Creating the resource with its type adds it to the model before any child is written. So
        // a child that aggregates this resource back finds it already there, and the recursion
        // stops.
        Resource r = model.createResource(getURI(), getNode());
        if (title != null) r.addProperty(DC.title, title);
        if (description != null) r.addProperty(DC.description, description);
        for (String author : getAuthors()) r.addProperty(TELNOVEL.author, author);
        for (String keyword : getKeywords()) r.addProperty(TELNOVEL.keyword, keyword);
        if (modified != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(modified);
            // Stored as a typed dateTime literal from a Calendar in the default time zone, which
            // is the form fromResource reads back.
            r.addLiteral(DCTerms.modified, model.createTypedLiteral(calendar));
        }
        // Written only when true; fromResource reads an absent value as false.
        if (primary) r.addLiteral(TELNOVEL.primary, true);
        for (BundleFile bf : getBundleFiles()) {
            r.addProperty(TELNOVEL.file, bf.toResource(model));
        }
        // A child aggregated more than once is described once.
        for (AggregatedResource child : getAggregatedResources()) {
            if (child != null) {
                // A child whose URI already appears in the model is only linked, not written
                // again.
                if (!model.containsResource(model.createResource(child.getURI()))) {
                    child.setBaseURI(baseURI);
                    child.toResource(model);
                }
                r.addProperty(TELNOVEL.aggregates, model.createResource(child.getURI()));
            }
        }
        return r;
    }

    /**
     * @return a new description of a concept, such as a language, by its id and short id
     */
    protected static Resource concept(Model model, String id, String shortId) {
        // Creates a blank node on each call, so two calls with the same id give two nodes.
        return model.createResource().addProperty(DC.identifier, id).addProperty(TELNOVEL.shortId, shortId);
    }

    /**
     * @return the text of the property, or null when the resource has none
     */
    protected static String string(Resource r, Property p) {
        // When there are several values, Jena returns just one of them; getString requires a
        // literal.
        Statement s = r.getProperty(p);
        return s == null ? null : s.getString();
    }

    /**
     * @return the texts of every value of the property
     */
    protected static List<String> strings(Resource r, Property p) {
        List<String> values = new ArrayList<String>();
        for (Statement s : r.listProperties(p).toList()) {
            // Every value must be a literal, or getString throws.
            values.add(s.getString());
        }
        return values;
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

    public List<String> getAuthors() {
        if (authors == null) authors = new ArrayList<String>();
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public List<String> getKeywords() {
        if (keywords == null) keywords = new ArrayList<String>();
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public List<AggregatedResource> getAggregatedResources() {
        if (aggregatedResources == null) aggregatedResources = new ArrayList<AggregatedResource>();
        return aggregatedResources;
    }

    public Set<BundleFile> getBundleFiles() {
        // A LinkedHashSet keeps the order in which files were added, which getFile relies on to
        // find the first of a type. It holds each equal file only once.
        if (bundleFiles == null) bundleFiles = new LinkedHashSet<BundleFile>();
        return bundleFiles;
    }

    public void setBundleFiles(Set<BundleFile> bundleFiles) {
        this.bundleFiles = bundleFiles;
    }

    @Override
    public String toString() {
        // Null when no title is set.
        return title;
    }
}
