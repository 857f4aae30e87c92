/*
 * A ConcreteTask that also carries a language, an engine and an engine version, each read and
 * written after the task's own fields. getSignature always returns a WorkflowSignature. The
 * definition and the image are bundle files told apart by their type, and each is replaced through
 * setFile. mapAggregatedResources picks out aggregated children, such as configurations, by RDF
 * type.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * An implementation of a workflow for one engine: its language, engine, definition and display
 * image, with its configurations and abstract workflow among its aggregated resources.
 */
public class WorkflowImplementation extends ConcreteTask {

    public static final Resource NODE = TELNOVEL.WorkflowImplementation;

    private Language language;
    private String engine;
    private String engineVersion;

    public WorkflowImplementation() {
    }

    public WorkflowImplementation(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    @Override
    public Resource getNode() {
        return NODE;
    }

    @Override
    protected void fromResource(Resource r) {
        // Reads the task first. Ports go through this class's getSignature, so they land in a
        // WorkflowSignature.
        super.fromResource(r);
        Resource l = r.getPropertyResourceValue(TELNOVEL.language);
        if (l != null) {
            // Without a language property, the field keeps its current value.
            language = new Language(string(l, DC.identifier), string(l, TELNOVEL.shortId));
        }
        engine = string(r, TELNOVEL.engine);
        engineVersion = string(r, TELNOVEL.engineVersion);
    }

    @Override
    public Resource toResource(Model model) {
        Resource r = super.toResource(model);
        if (language != null) {
            // Each write creates a new blank node for the language, holding its id and short id.
            r.addProperty(TELNOVEL.language, concept(model, language.getId(), language.getShortId()));
        }
        if (engine != null) r.addProperty(TELNOVEL.engine, engine);
        if (engineVersion != null) r.addProperty(TELNOVEL.engineVersion, engineVersion);
        return r;
    }

    /**
     * Maps the titles of the aggregated resources of the given type to the resources.
     *
     * @param type the RDF type, such as {@link TELNOVEL#DataMapping}
     */
    public Map<String, AggregatedResource> mapAggregatedResources(Resource type) {
        Map<String, AggregatedResource> map = new LinkedHashMap<String, AggregatedResource>();
        for (AggregatedResource ar : getAggregatedResources()) {
            // Matches on getNode, so a configuration whose type was null is listed under Mapping,
            // not under DataMapping or EnvironmentMapping.
            if (type.equals(ar.getNode())) {
                // Titles are the keys. A later child with the same title replaces the earlier one
                // but keeps its place, and a null title is a valid key.
                map.put(ar.getTitle(), ar);
            }
        }
        return map;
    }

    @Override
    public WorkflowSignature getSignature() {
        // A null or plain TaskSignature is replaced by an empty WorkflowSignature, which drops any
        // ports it held.
        if (!(signature instanceof WorkflowSignature)) signature = new WorkflowSignature();
        return (WorkflowSignature) signature;
    }

    public void setSignature(WorkflowSignature signature) {
        this.signature = signature;
    }

    public void addDependency(Dependency dependency) {
        getDependencies().add(dependency);
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    /**
     * Replaces the definition file.
     */
    public void setDefinition(BundleFile definition) {
        // The given file's own type is changed first; it then replaces the current definition,
        // which is found by that type.
        definition.setType(BundleFile.FileType.DEFINITION_FILE);
        setFile(definition);
    }

    /**
     * @return the display image, or null
     */
    public BundleFile getImage() {
        return getFile(BundleFile.FileType.IMAGE_FILE);
    }

    /**
     * Replaces the display image.
     */
    public void setImage(BundleFile image) {
        // As with the definition, the given file is retyped and then replaces the first image
        // file.
        image.setType(BundleFile.FileType.IMAGE_FILE);
        setFile(image);
    }
}
