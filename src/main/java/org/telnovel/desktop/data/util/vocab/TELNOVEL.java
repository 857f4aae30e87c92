/*
 * Defines the TELNOVEL vocabulary as fixed Jena resources and properties. Each constant is built
 * from the shared namespace plus a local name, through one of the two private factories at the
 * end. The constants are created once, when the class is initialised, and are never reassigned, so
 * any code can compare against them or use them to build and query a bundle's RDF model.
 */
package org.telnovel.desktop.data.util.vocab;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The TELNOVEL vocabulary: the types and properties of a bundle's RDF description. The lower
 * case types are the older names that bundles may still carry.
 */
public class TELNOVEL {

    public static final String NS = "http://telnovel-workflow/vocabulary#";

    public static final Resource ResourceMap = resource("ResourceMap");
    public static final Resource AbstractTask = resource("AbstractTask");
    public static final Resource AbstractWorkflow = resource("AbstractWorkflow");
    public static final Resource ConcreteTask = resource("ConcreteTask");
    public static final Resource CompositeTask = resource("CompositeTask");
    public static final Resource AtomicTask = resource("AtomicTask");
    public static final Resource WorkflowImplementation = resource("WorkflowImplementation");
    public static final Resource Mapping = resource("Mapping");
    public static final Resource DataMapping = resource("DataMapping");
    public static final Resource EnvironmentMapping = resource("EnvironmentMapping");
    public static final Resource ExecutionMapping = resource("ExecutionMapping");
    public static final Resource InputPort = resource("InputPort");
    public static final Resource OutputPort = resource("OutputPort");
    public static final Resource Dependency = resource("Dependency");

    /**
     * These are separate URIs from the capitalised types above, since their local names differ.
     * Nothing in this class links an older name to a newer one.
     */
    public static final Resource workflow = resource("workflow");
    public static final Resource implementation = resource("implementation");
    public static final Resource configuration = resource("configuration");
    public static final Resource dataconfiguration = resource("dataconfiguration");
    public static final Resource environmentconfiguration = resource("environmentconfiguration");
    public static final Resource executionconfiguration = resource("executionconfiguration");

    public static final Property describes = property("describes");
    public static final Property aggregates = property("aggregates");
    public static final Property primary = property("primary");
    public static final Property file = property("file");
    public static final Property path = property("path");
    public static final Property fileType = property("fileType");
    public static final Property author = property("author");
    public static final Property keyword = property("keyword");
    public static final Property version = property("version");
    public static final Property port = property("port");
    public static final Property tasktype = property("tasktype");
    public static final Property dependency = property("dependency");
    public static final Property dataType = property("dataType");
    public static final Property collectionDepth = property("collectionDepth");
    /**
     * Java keeps field and method names apart, so this field can share its name with the private
     * resource(String) factory. Inside this class, resource(...) still calls the method and
     * resource alone reads the field.
     */
    public static final Property resource = property("resource");
    public static final Property language = property("language");
    public static final Property application = property("application");
    public static final Property domain = property("domain");
    public static final Property shortId = property("shortId");
    public static final Property engine = property("engine");
    public static final Property engineVersion = property("engineVersion");
    public static final Property ownerId = property("ownerId");
    public static final Property groupId = property("groupId");
    public static final Property groupRead = property("groupRead");
    public static final Property groupModify = property("groupModify");
    public static final Property groupDownload = property("groupDownload");
    public static final Property othersRead = property("othersRead");
    public static final Property othersDownload = property("othersDownload");

    private static Resource resource(String name) {
        // The name is appended to the namespace as given, with no separator added, because the
        // namespace already ends in "#".
        return ResourceFactory.createResource(NS + name);
    }

    private static Property property(String name) {
        // createProperty(NS, name) joins the namespace and the local name into one URI. For
        // example, "describes" gives NS + "describes", the same form that resource() builds for
        // types.
        return ResourceFactory.createProperty(NS, name);
    }
}
