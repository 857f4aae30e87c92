/*
 * Adds a version, a signature of ports and a list of dependencies to an aggregated resource, and
 * reads and writes them as RDF. Reading does the base fields and children first, then the ports
 * and dependencies. Last, it links each value of every child Configuration to the port or
 * dependency whose identifier it names, and drops the values that match none. Bundle files are
 * picked out by type, and setFile replaces the first file of a type.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DC;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A task that can be run: its signature, its dependencies on the environment, its version and
 * its definition file.
 */
public class ConcreteTask extends AggregatedResource {

    public static final Resource NODE = TELNOVEL.ConcreteTask;

    protected TaskSignature signature;
    protected List<Dependency> dependencies;
    protected String version;

    public ConcreteTask() {
    }

    public ConcreteTask(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    @Override
    public Resource getNode() {
        return NODE;
    }

    /**
     * Reads the task. The values of its configurations are then pointed at the ports and
     * dependencies they refer to, by id; a value whose port or dependency is gone is dropped.
     */
    @Override
    protected void fromResource(Resource r) {
        // Must run first, because it fills the aggregated resources that the linking loop below
        // walks through.
        super.fromResource(r);
        version = string(r, TELNOVEL.version);
        try {
            getSignature().readFrom(r);
            for (Statement s : r.listProperties(TELNOVEL.dependency).toList()) {
                getDependencies().add(new Dependency(s.getResource()));
            }
        } catch (TELNOVELDesktopIOException e) {
            // fromResource cannot throw the checked read error, so the error leaves as an
            // unchecked exception that carries the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Sorted by id, so each dependency needs a non-null id or the comparator throws a
        // NullPointerException.
        getDependencies().sort(Comparator.comparing(Dependency::getId));
        // This is a copy, so adding the dependencies does not grow the signature's own port list;
        // ports come first and dependencies after.
        List<ReferableResource> referables = new ArrayList<ReferableResource>(getSignature().getPorts());
        referables.addAll(getDependencies());
        for (AggregatedResource child : getAggregatedResources()) {
            if (child instanceof Configuration) {
                for (ConfigurationResource cr : ((Configuration) child).getResources()) {
                    // The value's id names a resource in the same model, and that resource's
                    // dc:identifier is what gets matched. A missing identifier gives null, which
                    // matches nothing.
                    String id = string(r.getModel().getResource(cr.getId()), DC.identifier);
                    for (ReferableResource referable : referables) {
                        if (referable.getId().equals(id)) {
                            // There is no break, so when a port and a dependency share an id, the
                            // dependency wins because it comes later.
                            cr.setReferableResource(referable);
                        }
                    }
                }
                ((Configuration) child).getResources().removeIf(cr -> cr.getReferableResource() == null);
            }
        }
    }

    @Override
    public Resource toResource(Model model) {
        Resource r = super.toResource(model);
        if (version != null) r.addProperty(TELNOVEL.version, version);
        getSignature().addTo(r, model);
        for (Dependency dependency : getDependencies()) {
            r.addProperty(TELNOVEL.dependency, dependency.toResource(model));
        }
        return r;
    }

    /**
     * @return the first bundle file of the type, or null
     */
    protected BundleFile getFile(BundleFile.FileType type) {
        // Bundle files keep insertion order, so "first" means the earliest one added of that type.
        for (BundleFile bf : getBundleFiles()) {
            if (bf.getType() == type) {
                return bf;
            }
        }
        return null;
    }

    /**
     * Replaces the bundle file of the file's type with the file.
     */
    protected void setFile(BundleFile file) {
        // If there is no file of that type, remove gets null and changes nothing; the new file
        // always goes to the end of the order.
        getBundleFiles().remove(getFile(file.getType()));
        getBundleFiles().add(file);
    }

    public TaskSignature getSignature() {
        if (signature == null) signature = new TaskSignature();
        return signature;
    }

    public List<Dependency> getDependencies() {
        if (dependencies == null) dependencies = new ArrayList<Dependency>();
        return dependencies;
    }

    public void setDependencies(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the definition file, or null
     */
    public BundleFile getDefinition() {
        return getFile(BundleFile.FileType.DEFINITION_FILE);
    }
}
