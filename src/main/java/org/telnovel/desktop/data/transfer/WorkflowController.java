/*
 * Builds a workflow implementation model and its configurations, either from a
 * WorkflowEngineHandler or by picking them out of an existing bundle's resource tree, and can
 * write the result back out as a bundle. On the handler path, the signature's named inputs and
 * outputs become numbered ports. Port values go into a data configuration and dependency values
 * into an environment configuration. Engine, language, text metadata, definition file and display
 * image are copied alongside. getBundle needs one of the initialiseController methods to have run
 * first, since it reads both the implementation and the configuration list.
 */
package org.telnovel.desktop.data.transfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.ConcreteTask;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.core.WorkflowSignature;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferPort;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.Locations;

/**
 * Holds the workflow implementation, the optional abstract workflow and the configurations, built
 * either from a WorkflowEngineHandler or read from an existing TELNOVELBundle. The handler path never
 * sets the abstract workflow, so it stays null there.
 */
public class WorkflowController implements Serializable {

    /**
     * Loaded when the instance is created; it supplies the known engines and languages that the
     * handler is asked to match against.
     */
    private Concepts concepts = DesktopConcepts.getConcepts();
    private AbstractWorkflow abstractWorkflow;
    private WorkflowImplementation workflowImplementation;
    private List<Configuration> configurations;

    public WorkflowController() {
    }

    public WorkflowController(WorkflowEngineHandler handler) throws TELNOVELDesktopIOException {
        this();
        initialiseController(handler);
    }

    public WorkflowController(TELNOVELBundle bundle) throws TELNOVELDesktopIOException {
        this();
        initialiseController(bundle);
    }

    public void initialiseController(WorkflowEngineHandler handler) throws TELNOVELDesktopIOException {
        workflowImplementation = new WorkflowImplementation();
        workflowImplementation.setModified(new Date());

        // A fresh list on each call, so configurations from an earlier initialisation are dropped.
        configurations = new ArrayList<Configuration>();
        TransferSignature transferSignature = handler.getSignature();
        if (transferSignature != null) {
            if (transferSignature.getName() != null) {
                workflowImplementation.setTitle(transferSignature.getName());
            }
            //All inputs to be part of a Data Parameters configuration
            Configuration configuration = new Configuration(Configuration.ConfigType.DATA_CONFIGURATION);
            configuration.setTitle("Default Data Configuration");
            // Ports are added to the implementation's signature even when they carry no value;
            // only ports with values come back as references.
            List<ConfigurationResource> refs = processPorts(workflowImplementation, configuration, transferSignature);
            //Only add the data parameters configuration if there are parameters
            if (refs.size() > 0) {
                configuration.setResources(refs);
                // The configuration is both aggregated here and kept in configurations;
                // getBundle's contains check stops it being aggregated twice later.
                workflowImplementation.getAggregatedResources().add(configuration);
                configurations.add(configuration);
            }

            //All dependencies to be part of an Environment configuration
            configuration = new Configuration(Configuration.ConfigType.ENVIRONMENT_CONFIGURATION);
            configuration.setTitle("Default Environment Configuration");
            // The same configuration variable is reused for the environment configuration, after
            // the data one has been stored.
            refs = processConstraints(workflowImplementation, configuration, transferSignature);
            if (refs.size() > 0) {
                configuration.setResources(refs);
                workflowImplementation.getAggregatedResources().add(configuration);
                configurations.add(configuration);
            }
        }


        workflowImplementation.setDescription(handler.getDescription());
        // Null authors and a null implementation version leave whatever defaults
        // WorkflowImplementation has, rather than overwriting them with null.
        if (handler.getAuthors() != null) {
            workflowImplementation.setAuthors(handler.getAuthors());
        }

        workflowImplementation.setEngine(handler.getEngineName(concepts.getEnginesAsStrings()));
        workflowImplementation.setEngineVersion(handler.getEngineVersion());
        // May be null when none of the known languages matches what the handler reports.
        workflowImplementation.setLanguage(getLanguage(handler));

        InputStream defStream = handler.getWorkflowDefinition();
        if (handler.getImplementationVersion() != null) {
            workflowImplementation.setVersion(handler.getImplementationVersion());
        }
        try {
            // A stream reporting zero available bytes is treated as absent, so no definition is
            // attached.
            if (defStream != null && defStream.available() > 0) {
                BundleFile definition = new BundleFile(defStream, handler.getWorkflowDefinitionName());
                workflowImplementation.setDefinition(definition);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream imageStream = handler.getDisplayImage();
        try {
            if (imageStream != null && imageStream.available() > 0) {
                BundleFile image = new BundleFile(imageStream, handler.getDisplayImageName());
                workflowImplementation.setImage(image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initialiseController(TELNOVELBundle bundle) throws TELNOVELDesktopIOException {

        // The bundle path does not create a new implementation; it reuses the objects already in
        // the bundle.
        configurations = new ArrayList<Configuration>();

        AggregatedResource aggregatedResource = bundle.getAggregatedResource();

        // The top-level resource takes priority, and the loop below only fills a field that is
        // still null.
        if (aggregatedResource instanceof AbstractWorkflow) {
            abstractWorkflow = (AbstractWorkflow) aggregatedResource;
        } else if (aggregatedResource instanceof WorkflowImplementation) {
            workflowImplementation = (WorkflowImplementation) aggregatedResource;
        }

        // Only direct children are examined, and the first AbstractWorkflow or
        // WorkflowImplementation found wins. Each Configuration child is collected, in bundle
        // order.
        for (AggregatedResource resource : aggregatedResource.getAggregatedResources()) {
            if ((resource instanceof AbstractWorkflow) && abstractWorkflow == null) {
                abstractWorkflow = (AbstractWorkflow) resource;
            } else if ((resource instanceof WorkflowImplementation) && workflowImplementation == null) {
                workflowImplementation = (WorkflowImplementation) resource;
            } else if (resource instanceof Configuration) {
                configurations.add((Configuration) resource);
            }
        }
    }

    public List<Configuration> getConfigurations() {
        return configurations;
    }

    public WorkflowImplementation getWorkflowImplementation() {
        return workflowImplementation;
    }

    public AbstractWorkflow getAbstractWorkflow() {
        return abstractWorkflow;
    }

    /**
     * Writes the implementation, with its configurations and all else it aggregates, to a bundle
     * in the temp folder and reads it back, so the configurations come back as mappings.
     *
     * @return the implementation as a bundle
     * @throws TELNOVELDesktopIOException when the bundle cannot be written or read
     */
    public ConcreteBundle getBundle() throws TELNOVELDesktopIOException {
        File file = null;
        try {
            for (Configuration configuration : configurations) {
                // Configurations already aggregated, as on the handler path, are skipped; others,
                // such as ones added to the list later, are attached before bundling.
                if (!workflowImplementation.getAggregatedResources().contains(configuration)) {
                    workflowImplementation.getAggregatedResources().add(configuration);
                }
            }
            file = DataUtils.bundle(Locations.getTempFile("controller"), workflowImplementation);
            return new ConcreteBundle(file);
        } catch (TELNOVELDesktopIOException e) {
            // Passed through unchanged so the IOException branch below never wraps it.
            throw e;
        } catch (IOException e) {
            // If bundling failed before a file was produced, the fixed name "controller" stands in
            // for the file name in the error.
            throw new TELNOVELDesktopIOException(e, "Could not bundle the workflow", file == null ? "controller" : file.getName());
        }
    }

    /**
     * Compares each known language's short id, ignoring case, with the handler's answer; the
     * handler is asked again on each pass. The first match is returned, or null if none match.
     */
    private Language getLanguage(WorkflowEngineHandler handler) {
        for (Language l : concepts.getLanguages()) {
            if (l.getShortId().equalsIgnoreCase(handler.getWorkflowLanguage(concepts.getLanguagesAsStrings()))) {
                return l;
            }
        }
        return null;
    }

    /**
     * Returns references only for ports that have a value; every named port is still added to the
     * implementation's signature as a side effect.
     */
    private List<ConfigurationResource> processPorts(WorkflowImplementation implementation, Configuration configuration, TransferSignature transferSignature) throws TELNOVELDesktopIOException {

        // One counter is shared by inputs and outputs. With two inputs and one output the ids are
        // port0001, port0002 and port0003, so output numbers continue after the inputs. Four
        // digits are padded; from 10000 on the id simply grows longer.
        int portNumber = 1;
        List<ConfigurationResource> refs = new ArrayList<ConfigurationResource>();
        WorkflowSignature workflowSignature = implementation.getSignature();

        for (TransferPort port : transferSignature.getInputs()) {
            // Unnamed ports are skipped entirely and do not use up a number.
            if (port.getName() != null) {
                String id = "port" + String.format("%04d", portNumber++);
                InputPort in = new InputPort(id);
                in.setTitle(port.getName());
                // Both null and empty descriptions fall back to the generated text.
                if (port.getDescription() != null && !port.getDescription().equals("")) {
                    in.setDescription(port.getDescription());
                } else {
                    in.setDescription("Auto generated port.");
                }
                in.setDataType(port.getType());
                // Runs after the raw type is set, because it derives the port's data type from
                // that value.
                DataUtils.setDataType(in);

                if (port.getValue() != null) {
                    ConfigurationResource pref = new ConfigurationResource(in);
                    pref.setValue(port.getValue());

                    if (port.getValueType() == TransferSignature.ValueType.BUNDLED_FILE) {
                        File file = new File(port.getValue().replace("file://", ""));

                        // Only an existing regular file is bundled, under a folder named after the
                        // configuration's uuid. Anything else, such as a missing file or a
                        // directory, is kept as a URI reference to the raw value.
                        if (file.isFile()) {
                            BundleFile bf = new BundleFile(file, configuration.getUuid() + "/");
                            pref.setBundleFile(bf);
                            configuration.getBundleFiles().add(bf);
                            pref.setRefType(ConfigurationResource.RefTypes.FILE_REF);
                        } else {
                            pref.setRefType(ConfigurationResource.RefTypes.URI_REF);
                        }
                    } else if (port.getValueType() == TransferSignature.ValueType.INLINE_URI) {
                        pref.setRefType(ConfigurationResource.RefTypes.URI_REF);
                    } else {
                        // Any other value type, including a null one, is stored inline.
                        pref.setRefType(ConfigurationResource.RefTypes.INLINE_REF);
                    }

                    refs.add(pref);
                }
                workflowSignature.addPort(in);
            }
        }
        // Outputs follow the same rules as inputs, including value references; their numbering
        // continues from where the inputs stopped.
        for (TransferPort port : transferSignature.getOutputs()) {
            if (port.getName() != null) {
                String id = "port" + String.format("%04d", portNumber++);
                OutputPort out = new OutputPort(id);
                out.setTitle(port.getName());

                if (port.getDescription() != null && !port.getDescription().equals("")) {
                    out.setDescription(port.getDescription());
                } else {
                    out.setDescription("Auto generated port.");
                }
                out.setDataType(port.getType());
                DataUtils.setDataType(out);

                if (port.getValue() != null) {
                    ConfigurationResource pref = new ConfigurationResource(out);
                    pref.setValue(port.getValue());

                    if (port.getValueType() == TransferSignature.ValueType.BUNDLED_FILE) {
                        File file = new File(port.getValue().replace("file://", ""));

                        if (file.isFile()) {
                            BundleFile bf = new BundleFile(file, configuration.getUuid() + "/");
                            pref.setBundleFile(bf);
                            configuration.getBundleFiles().add(bf);
                            pref.setRefType(ConfigurationResource.RefTypes.FILE_REF);
                        } else {
                            pref.setRefType(ConfigurationResource.RefTypes.URI_REF);
                        }
                    } else if (port.getValueType() == TransferSignature.ValueType.INLINE_URI) {
                        pref.setRefType(ConfigurationResource.RefTypes.URI_REF);
                    } else {
                        pref.setRefType(ConfigurationResource.RefTypes.INLINE_REF);
                    }

                    refs.add(pref);
                }

                workflowSignature.addPort(out);
            }
        }
        return refs;
    }

    /**
     * Every dependency is added to the implementation and numbered dep0001, dep0002 and so on,
     * whether or not it has a name or a value. Only dependencies with a value become configuration
     * resources. The FGI wizard uses it for each of its tasks too.
     */
    public static List<ConfigurationResource> processConstraints(ConcreteTask implementation, Configuration configuration, TransferSignature transferSignature) throws TELNOVELDesktopIOException {

        // Dependencies have their own counter, independent of port numbers, starting at dep0001
        // for each call.
        int depNumber = 1;
        List<ConfigurationResource> refs = new ArrayList<ConfigurationResource>();
        for (TransferDependency dependency : transferSignature.getDependencies()) {
            String id = "dep" + String.format("%04d", depNumber++);
            Dependency dep = new Dependency(id);

            // The title may be null here, since unnamed dependencies are not skipped.
            dep.setTitle(dependency.getName());
            // Only null triggers the generated description; an empty string is kept as is, unlike
            // for ports.
            if (dependency.getDescription() != null) {
                dep.setDescription(dependency.getDescription());
            } else {
                dep.setDescription("Auto generated dependency.");
            }
            dep.setDataType(dependency.getType());
            DataUtils.setDataType(dep);

            // Added to the task before its value is inspected, so dependencies without a value
            // still appear on the task.
            implementation.getDependencies().add(dep);

            if (dependency.getValue() != null) {
                ConfigurationResource ref = new ConfigurationResource(dep);
                //Bundle existing files, otherwise refer by URI or inline value
                if (dependency.getValueType() == TransferSignature.ValueType.BUNDLED_FILE) {
                    File file = new File(dependency.getValue());

                    // As with ports, an existing regular file is bundled under the configuration's
                    // uuid folder and recorded on the configuration; otherwise it falls back to a
                    // URI reference.
                    if (file.isFile()) {
                        BundleFile bf = new BundleFile(file, configuration.getUuid() + "/");
                        ref.setBundleFile(bf);
                        configuration.getBundleFiles().add(bf);
                        ref.setRefType(ConfigurationResource.RefTypes.FILE_REF);
                    } else {
                        ref.setRefType(ConfigurationResource.RefTypes.URI_REF);
                    }
                } else if (dependency.getValueType() == TransferSignature.ValueType.INLINE_URI) {
                    ref.setRefType(ConfigurationResource.RefTypes.URI_REF);
                } else {
                    ref.setRefType(ConfigurationResource.RefTypes.INLINE_REF);
                }

                // The raw value is stored for every reference type, including bundled files.
                ref.setValue(dependency.getValue());
                refs.add(ref);
            }
        }
        return refs;
    }
}
