/*
 * Runs the desktop in plug-in mode over a StandInEngine loaded from
 * stubs/engine/example.properties with language DAX, and checks what reaches saved bundles, the
 * repository and ExecutionListeners. Listener calls are stored in received as pairs of
 * implementation and mapping. JUnit makes a new instance for each test, so the engine and that
 * list are fresh every time. BundleMonitor listeners are static, so they are cleared both before
 * and after each test.
 */
package org.telnovel.desktop.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.transfer.ExecutionController;
import org.telnovel.desktop.data.transfer.ExecutionListener;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.util.Base64;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;
import org.telnovel.desktop.stubs.RepositoryServer;
import org.telnovel.desktop.stubs.StandInEngine;

/**
 * The desktop as a plug-in of a workflow engine, with the stand-in engine's example workflow.
 */
public class PlugInModeTest {

    /**
     * A per-test rule, so saved, opened and downloaded files never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StandInEngine engine;
    private final List<Object[]> received = new ArrayList<Object[]>();
    /**
     * Each call adds the implementation and the mapping as a two-element array, so tests can count
     * calls and look at both values.
     */
    private final ExecutionListener listener = (implementation, mapping) -> received.add(new Object[] { implementation, mapping });

    public PlugInModeTest() throws Exception {
        // A relative path, resolved against the working directory of the test run.
        engine = new StandInEngine(new File("stubs/engine/example.properties"), "DAX");
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own home under its own temporary folder.
        System.setProperty("telnovel.home", tmp.newFolder("home").getPath());
        BundleMonitor.clearListeners();
    }

    @After
    public void tearDown() {
        BundleMonitor.clearListeners();
    }

    private static String value(Mapping mapping, String title) throws Exception {
        // The first value whose referable resource has the title wins. A file-backed value returns
        // its file's text, any other returns its stored value, and an unknown title returns null.
        for (ConfigurationResource value : mapping.getResources()) {
            if (value.getReferableResource().getTitle().equals(title)) {
                return value.getBundleFile() != null ? Files.readString(value.getBundleFile().getFile().toPath())
                        : value.getValue();
            }
        }
        return null;
    }

    /** Saves what the plug-in desktop shows, as its Submit does, and reads it back. */
    private ConcreteBundle desktopBundle() throws Exception {
        // A component count above zero shows the panel was built before saving.
        TELNOVELDesktop desktop = new TELNOVELDesktop(engine, null);
        assertTrue(desktop.getPanel().getComponentCount() > 0);
        // saveBundle's returned file is read back, so the checks see what was actually written.
        return new ConcreteBundle(desktop.saveBundle(tmp.newFile("saved.zip")));
    }

    @Test
    public void engineWorkflowOpensWithPortsValuesDependenciesDefinitionAndImage() throws Exception {
        ConcreteBundle bundle = desktopBundle();
        WorkflowImplementation implementation = (WorkflowImplementation) bundle.getPrimaryConcreteTask();
        assertEquals("WordCount", implementation.getTitle());
        assertEquals("DAX", implementation.getLanguage().getShortId());
        // Port titles are checked in signature order: two inputs, then the output.
        assertEquals(List.of("text", "minimum", "counts"),
                implementation.getSignature().getPorts().stream().map(p -> p.getTitle()).toList());
        assertEquals(List.of("python", "dictionary"),
                implementation.getDependencies().stream().map(d -> d.getTitle()).toList());
        // Reads the definition file's text from the bundle.
        assertTrue(Files.readString(implementation.getDefinition().getFile().toPath()).contains("<IWIR"));
        assertEquals("wordcount.png", implementation.getImage().getFilepath());
        assertTrue(implementation.getImage().getFile().length() > 0);

        List<Mapping> mappings = bundle.getPrimaryMappings();
        Mapping data = mappings.stream().filter(m -> m instanceof DataMapping).findFirst().get();
        // text is file-backed, so its file content is compared; minimum is a plain value, "2".
        assertTrue(value(data, "text").startsWith("the quick brown fox"));
        assertEquals("2", value(data, "minimum"));
        Mapping environment = mappings.stream().filter(m -> m instanceof EnvironmentMapping).findFirst().get();
        // The python dependency's value is found in the environment mapping, not the data mapping.
        assertEquals("/usr/bin/python3", value(environment, "python"));
        assertTrue(bundle.getPrimaryAbstractTask() instanceof AbstractWorkflow);
    }

    @Test
    public void submitToEngineHandsOverTheImplementationAndTheChosenConfiguration() throws Exception {
        // Built straight from the engine, with no desktop window.
        WorkflowImplementation implementation = (WorkflowImplementation) new WorkflowController(engine).getBundle()
                .getPrimaryConcreteTask();
        // The configurations that Submit offers besides "No Configuration".
        Map<String, AggregatedResource> offered = implementation.mapAggregatedResources(TELNOVEL.DataMapping);
        // Exactly one data configuration, keyed by its title.
        assertEquals(List.of("Default Data Configuration"), List.copyOf(offered.keySet()));

        ExecutionController controller = new ExecutionController();
        controller.addExecutionListener(listener);
        controller.setWorkflow(implementation);
        controller.setDataMapping((DataMapping) offered.get("Default Data Configuration"));
        // The first notification carries the chosen data mapping. Setting it to null and notifying
        // again matches choosing no configuration.
        controller.notifyOfWorkflow();
        controller.setDataMapping(null);
        controller.notifyOfWorkflow();

        assertEquals(2, received.size());
        // The listener gets the same implementation instance, not a copy.
        assertSame(implementation, received.get(0)[0]);
        assertEquals("2", value((Mapping) received.get(0)[1], "minimum"));
        assertNull(received.get(1)[1]);
    }

    @Test
    public void plugInWorkflowIsPublishedToTheRepositoryWithItsFiles() throws Exception {
        // Its own server on a free port, stopped in finally even when an assertion fails.
        RepositoryServer server = new RepositoryServer(0, tmp.newFolder("repository"), "user:secret", List.of("Astronomy"));
        try {
            WorkflowImplementation implementation = (WorkflowImplementation) new WorkflowController(engine).getBundle()
                    .getPrimaryConcreteTask();
            // An abstract workflow is added before publishing.
            implementation.getAggregatedResources().add(new AbstractWorkflow());
            String id = BundleManager.saveAndPublishWorkflow(implementation, server.getUri() + "uploadbundle/",
                    "user:secret").split("\t")[0];

            URLConnection download = new URL(server.getUri() + "download/" + id).openConnection();
            // Sends the same credentials the server was started with, in Basic form.
            download.setRequestProperty("Authorization", "Basic " + Base64.encode("user:secret".getBytes()));
            File downloaded = tmp.newFile("downloaded.zip");
            // REPLACE_EXISTING is needed because newFile has already created the target.
            Files.copy(download.getInputStream(), downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
            List<Mapping> mappings = new ConcreteBundle(downloaded).getPrimaryMappings();
            Mapping data = mappings.stream().filter(m -> m instanceof DataMapping).findFirst().get();
            // The text file's content survived both upload and download.
            assertTrue(value(data, "text").startsWith("the quick brown fox"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void openerHandsTheOpenedBundleToTheEngine() throws Exception {
        File saved = tmp.newFile("opened.zip");
        new TELNOVELDesktop(engine, null).saveBundle(saved);
        // The opener is created and given the listener before openBundle, so the opened bundle
        // reaches received.
        TELNOVELDesktopOpener opener = new TELNOVELDesktopOpener();
        opener.addExecutionListener(listener);
        BundleManager.openBundle(saved);
        opener.dispose();

        // Exactly one call, carrying the saved WordCount implementation with its three ports.
        assertEquals(1, received.size());
        WorkflowImplementation implementation = (WorkflowImplementation) received.get(0)[0];
        assertEquals("WordCount", implementation.getTitle());
        assertEquals(3, implementation.getSignature().getPorts().size());
    }

    @Test
    public void openerReportsAFileThatIsNoBundle() throws Exception {
        File notABundle = tmp.newFile("not.zip");
        // The file has a zip name but text content.
        Files.writeString(notABundle.toPath(), "no zip");
        TELNOVELDesktopOpener opener = new TELNOVELDesktopOpener();
        opener.addExecutionListener(listener);
        // The opener's open shows this failure in a dialog.
        assertThrows(ExecutionException.class, () -> BundleManager.openBundle(notABundle));
        assertTrue(received.isEmpty());
    }
}
