/*
 * Holds the values of a configuration and its type, data or environment, and the type chooses the
 * RDF type it is written with. Reading takes the type from the resource's rdf:type and reads each
 * value. It points each file value at the bundle file with the same path. Linking values to ports
 * or dependencies is left to the ConcreteTask that aggregates the configuration.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * A configuration of an implementation: the values of its ports (a data configuration) or of its
 * dependencies (an environment configuration), with the files they refer to. It is written as a
 * {@link DataMapping} or an {@link EnvironmentMapping}, and read back as one.
 */
public class Configuration extends AggregatedResource {

    public static enum ConfigType {
        DATA_CONFIGURATION, ENVIRONMENT_CONFIGURATION
    }

    protected ConfigType type;
    protected List<ConfigurationResource> resources;

    public Configuration(ConfigType type) {
        this.type = type;
    }

    public Configuration(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    @Override
    public Resource getNode() {
        // A null type is written as a plain Mapping; the type is null after Mapping's constructor
        // or when the resource has neither type.
        return type == ConfigType.DATA_CONFIGURATION ? DataMapping.NODE
                : type == ConfigType.ENVIRONMENT_CONFIGURATION ? EnvironmentMapping.NODE : Mapping.NODE;
    }

    /**
     * Reads the configuration. Each file value is pointed at its bundle file.
     */
    @Override
    protected void fromResource(Resource r) {
        // Fills the bundle files first, because the file matching below searches them.
        super.fromResource(r);
        // A resource typed as both is taken as a data configuration, since that type is tested
        // first.
        type = r.hasProperty(RDF.type, DataMapping.NODE) ? ConfigType.DATA_CONFIGURATION
                : r.hasProperty(RDF.type, EnvironmentMapping.NODE) ? ConfigType.ENVIRONMENT_CONFIGURATION : null;
        try {
            for (Statement s : r.listProperties(org.telnovel.desktop.data.util.vocab.TELNOVEL.resource).toList()) {
                ConfigurationResource cr = new ConfigurationResource(s.getResource());
                // Only file references are matched, by comparing each bundle file's path to the
                // value. With no break, the last matching file wins, and a value with no match
                // gets no bundle file set here.
                if (cr.getRefType() == ConfigurationResource.RefTypes.FILE_REF) {
                    for (BundleFile bf : getBundleFiles()) {
                        if (bf.getFilepath().equals(cr.getValue())) {
                            cr.setBundleFile(bf);
                        }
                    }
                }
                getResources().add(cr);
            }
        } catch (TELNOVELDesktopIOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Resource toResource(Model model) {
        Resource r = super.toResource(model);
        for (ConfigurationResource cr : getResources()) {
            // Each value takes this configuration's base URI on every write, so values added after
            // reading are written with the same base.
            cr.setBaseURI(baseURI);
            r.addProperty(org.telnovel.desktop.data.util.vocab.TELNOVEL.resource, cr.toResource(model));
        }
        return r;
    }

    public ConfigType getType() {
        return type;
    }

    public List<ConfigurationResource> getResources() {
        if (resources == null) resources = new ArrayList<ConfigurationResource>();
        return resources;
    }

    public void setResources(List<ConfigurationResource> resources) {
        this.resources = resources;
    }

    public void addResourceRef(ConfigurationResource resource) {
        getResources().add(resource);
    }
}
