/*
 * Tests WorkflowController in both ways it is built. From a WorkflowEngineHandler, the transfer
 * signature becomes an implementation with numbered ports and dependencies, plus data and
 * environment configurations. From a TELNOVELBundle written by DataUtils.bundle, it gives the
 * saved implementation back. Each test gets a fresh temporary folder with telnovel.home pointed
 * into it, and a small file holding "data" that is later read back through bundle files.
 */
package org.telnovel.desktop.data.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferPort;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.handler.TransferSignature.ValueType;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource.RefTypes;
import org.telnovel.desktop.data.util.AggregatedResourceFactory;
import org.telnovel.desktop.data.util.DataUtils;

/**
 * The workflow controller built from an engine's handler and from a saved bundle.
 */
public class WorkflowControllerTest {

    /**
     * A per-test rule, so every test starts with an empty folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;

    @Before
    public void setUp() throws Exception {
        System.setProperty("telnovel.home", tmp.newFolder("home").getPath());
        data = tmp.newFile("data.txt");
        Files.writeString(data.toPath(), "data");
    }

    /**
     * Generic, so it returns a TransferDependency or a TransferPort unchanged in type. The type is
     * always "file", and null name, value or value type pass straight through so tests can check
     * how the controller treats them.
     */
    private static <T extends TransferPort> T port(T port, String name, String value, ValueType type) {
        port.setName(name);
        port.setType("file");
        port.setValue(value);
        port.setValueType(type);
        return port;
    }

    private WorkflowEngineHandler handler(TransferSignature signature) {
        // Fixed answers that ignore the known engine and language sets. The display image is an
        // empty stream, and the test then expects no image on the implementation.
        return new WorkflowEngineHandler() {
            public TransferSignature getSignature() { return signature; }
            public String getDescription() { return "An engine's workflow"; }
            public List<String> getAuthors() { return List.of("Ada"); }
            public String getEngineName(Set<String> knownEngines) { return "Triana"; }
            public String getEngineVersion() { return "4"; }
            public String getWorkflowLanguage(Set<String> knownLanguages) { return "iwir"; }
            public InputStream getWorkflowDefinition() { return new ByteArrayInputStream("<iwir/>".getBytes()); }
            public String getWorkflowDefinitionName() { return "flow.iwir"; }
            public String getImplementationVersion() { return null; }
            public InputStream getDisplayImage() { return new ByteArrayInputStream(new byte[0]); }
            public String getDisplayImageName() { return "flow.png"; }
        };
    }

    @Test
    public void handlerGivesTheImplementationItDescribes() throws Exception {
        TransferSignature signature = new TransferSignature();
        signature.setName("Engine Flow");
        signature.getInputs().add(port(new TransferPort(), "a", "file://" + data.getPath(), ValueType.BUNDLED_FILE));
        // A nameless input; it is left out, so the named ports a, b and c take the ids port0001 to
        // port0003.
        signature.getInputs().add(port(new TransferPort(), null, "skipped", ValueType.INLINE_STRING));
        signature.getInputs().add(port(new TransferPort(), "b", "http://x/y", ValueType.INLINE_URI));
        signature.getOutputs().add(port(new TransferPort(), "c", null, null));
        signature.getDependencies().add(port(new TransferDependency(), "lib", "1.2", ValueType.INLINE_STRING));
        // A bundled file path that does not exist; the second environment value is checked below
        // to be a URI_REF.
        signature.getDependencies().add(port(new TransferDependency(), "gone", data.getPath() + ".none",
                ValueType.BUNDLED_FILE));
        // Dependencies are kept even when nameless, so with three added the entry at index 2 has
        // the id dep0003.
        signature.getDependencies().add(port(new TransferDependency(), null, null, null));

        WorkflowController controller = new WorkflowController(handler(signature));
        WorkflowImplementation implementation = controller.getWorkflowImplementation();
        // A handler alone gives no abstract workflow.
        assertNull(controller.getAbstractWorkflow());
        assertEquals("Engine Flow", implementation.getTitle());
        // The handler's "iwir" comes out as the short id "IWIR".
        assertEquals("IWIR", implementation.getLanguage().getShortId());
        assertEquals("Triana", implementation.getEngine());
        assertEquals("flow.iwir", implementation.getDefinition().getFilepath());
        assertNull(implementation.getImage());
        assertEquals(List.of("port0001", "port0002", "port0003"),
                implementation.getSignature().getPorts().stream().map(p -> p.getId()).toList());
        assertEquals("dep0003", implementation.getDependencies().get(2).getId());

        List<Configuration> configurations = controller.getConfigurations();
        // Two configurations: data values from the inputs first, then environment values from the
        // dependencies.
        assertEquals(2, configurations.size());
        List<ConfigurationResource> values = configurations.get(0).getResources();
        assertEquals(RefTypes.FILE_REF, values.get(0).getRefType());
        // A bundled input's value is the configuration's uuid, a slash and the file name, as in
        // "<uuid>/data.txt".
        assertEquals(configurations.get(0).getUuid() + "/data.txt", values.get(0).getValue());
        // The INLINE_URI input b becomes the second value; output c adds none because it has no
        // value.
        assertEquals(RefTypes.URI_REF, values.get(1).getRefType());
        List<ConfigurationResource> environment = configurations.get(1).getResources();
        // The inline string dependency gives INLINE_REF, and the missing bundled file gives
        // URI_REF.
        assertEquals(RefTypes.INLINE_REF, environment.get(0).getRefType());
        assertEquals(RefTypes.URI_REF, environment.get(1).getRefType());
    }

    @Test
    public void configurationsOnlyWhenTheyHoldValues() throws Exception {
        TransferSignature signature = new TransferSignature();
        signature.getInputs().add(port(new TransferPort(), "a", null, null));
        WorkflowController controller = new WorkflowController(handler(signature));
        // An input without a value gives no configuration, and nothing is aggregated into the
        // implementation.
        assertEquals(0, controller.getConfigurations().size());
        assertEquals(0, controller.getWorkflowImplementation().getAggregatedResources().size());
    }

    @Test
    public void bundleGivesImplementationWorkflowAndConfigurations() throws Exception {
        TransferSignature signature = new TransferSignature();
        signature.getInputs().add(port(new TransferPort(), "a", "file://" + data.getPath(), ValueType.BUNDLED_FILE));
        signature.getDependencies().add(port(new TransferDependency(), "lib", "1.2", ValueType.INLINE_STRING));
        // The implementation is built from a handler first, so the bundle holds real ports, values
        // and a dependency.
        WorkflowImplementation implementation = new WorkflowController(handler(signature)).getWorkflowImplementation();
        AbstractWorkflow workflow = new AbstractWorkflow();
        workflow.setTitle("Abstract");
        // Added so that reading the bundle back has an abstract workflow to return.
        implementation.getAggregatedResources().add(workflow);
        File bundle = DataUtils.bundle(tmp.newFile("b.zip"), implementation);

        WorkflowController controller = new WorkflowController(new TELNOVELBundle(bundle));
        // The uuid survives writing and reading the bundle.
        assertEquals(implementation.getUuid(), controller.getWorkflowImplementation().getUuid());
        assertEquals("Abstract", controller.getAbstractWorkflow().getTitle());
        assertEquals(2, controller.getConfigurations().size());
        // Picks the data configuration by type instead of by position in the list.
        ConfigurationResource value = controller.getConfigurations().stream()
                .filter(c -> c.getType() == Configuration.ConfigType.DATA_CONFIGURATION).findFirst().get()
                .getResources().get(0);
        // The file's content was copied into the bundle, and the value is linked again to its
        // referable resource.
        assertEquals("data", Files.readString(value.getBundleFile().getFile().toPath()));
        assertNotNull(value.getReferableResource());
    }

    @Test
    public void factoryMainEndsWithoutAnUncaughtException() {
        // Passes as long as main returns without throwing.
        AggregatedResourceFactory.main(new String[0]);
    }
}
