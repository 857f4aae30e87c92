/*
 * Tests publishing, downloading, listing, signature validation and concept lookup against one
 * RepositoryServer that runs for the whole class, with fixed credentials and two groups. start
 * sets up a shared home folder, a concepts file and an input file before any test runs, and stop
 * shuts the server down after the last one. All tests share the server's storage, so workflows
 * published by one test stay there for later ones. Tests that need a workflow publish their own
 * and look it up by the returned id instead of assuming an empty store. run swaps System.out
 * around a single CommandLine.parse so the printed output can be matched.
 */
package org.telnovel.desktop.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.desktop.data.description.TELNOVELOptions;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.data.util.commandline.OptionsHandler;
import org.telnovel.desktop.data.util.monitors.BundleListener;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.stubs.RepositoryServer;

/**
 * The command line's download and publish, and the repository calls of the desktop, against the
 * repository stand-in.
 */
public class RepositoryTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static RepositoryServer server;

    /**
     * Base address that every request path below is appended to, read once after the server
     * starts.
     */
    private static String uri;

    /**
     * Used both as the value of the file input port and as the definition file passed with -f.
     */
    private static File in;

    @BeforeClass
    public static void start() throws Exception {
        // Set before any desktop code runs, so its home files go under the temporary folder.
        System.setProperty("telnovel.home", tmp.newFolder("home").getPath());
        File storage = tmp.newFolder("repository");
        // One tab-separated line; updateConceptsReadsTheRepositorysConcepts expects the language
        // list built from it to be [Tiny].
        Files.writeString(new File(storage, "concepts.txt").toPath(), "language\thttp://x/Tiny\tTiny\n");
        // Port 0 lets the server pick a free port; tests must pass exactly "user:secret", and the
        // groups are listed with ids 1 and 2 in this order.
        server = new RepositoryServer(0, storage, "user:secret", List.of("Astronomy", "Biology"));
        uri = server.getUri();
        in = tmp.newFile("in.txt");
        Files.writeString(in.toPath(), "input data");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @After
    public void clearListeners() {
        // BundleMonitor listeners are static, so a listener added by one test would keep
        // collecting events in later tests unless it is cleared here.
        BundleMonitor.clearListeners();
    }

    /** Parses one command line, answering a prompt with the line given, and returns what it printed. */
    private static String run(CommandLine cli, String answer, String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The trailing newline makes the answer one full line for a prompt; an empty answer gives
        // an empty line.
        cli.input = new BufferedReader(new StringReader(answer + "\n"));
        System.setOut(new PrintStream(printed));
        try {
            // Restoring System.out in finally keeps a failing parse from leaving output captured
            // for the rest of the run.
            cli.parse(args);
        } finally {
            System.setOut(stdout);
        }
        return printed.toString();
    }

    private static CommandLine cli() throws Exception {
        // A fresh CommandLine each time, so fields such as implementation and workflow do not
        // carry over from an earlier parse.
        return new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
    }

    /** Publishes a new workflow from the command line and returns its id. */
    private static String publishNew(CommandLine cli) throws Exception {
        // The empty prompt answer leads to output naming "New Workflow"; answering with an
        // existing id instead, as publishCreatesAWorkflowThenAddsToIt does, publishes into that
        // workflow.
        String out = run(cli, "", "-w", "Flow", "-a", "Simulation", "-i", "in1", "file", "file:" + in.getPath(), "-o",
                "out1", "string", "-f", in.getPath(), "-p", uri, "user", "secret");
        // find allows other output around the match; for example "Published 1234 bytes: 7\tNew
        // Workflow" gives the id "7".
        Matcher m = Pattern.compile("Published \\d+ bytes: (\\d+)\tNew Workflow").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    /** An implementation with the given ports, "in:id" or "out:id", and an abstract workflow. */
    private static WorkflowImplementation implementation(String... ports) {
        WorkflowImplementation implementation = new WorkflowImplementation();
        for (String port : ports) {
            // The id is the text after the first colon; without a colon indexOf gives -1, so the
            // whole string becomes the id.
            String id = port.substring(port.indexOf(':') + 1);
            // Only "in:" makes an InputPort, so "out:b" and any other prefix become an OutputPort.
            implementation.getSignature().addPort(port.startsWith("in:") ? new InputPort(id) : new OutputPort(id));
        }
        AbstractWorkflow workflow = new AbstractWorkflow();
        workflow.setTitle("Api");
        implementation.getAggregatedResources().add(workflow);
        return implementation;
    }

    @Test
    public void standInAnswersListingsOnlyWithTheCredentials() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(uri + "groups").openConnection();
        // The first request carries the preset Authorization header and gets the listing as
        // id-tab-name lines. The second connection sends no header and gets 401.
        c.setRequestProperty("Authorization", "Basic dXNlcjpzZWNyZXQ=");
        assertEquals("1\tAstronomy\n2\tBiology\n", new String(c.getInputStream().readAllBytes()));
        assertEquals(401, ((HttpURLConnection) new URL(uri + "groups").openConnection()).getResponseCode());
    }

    @Test
    public void publishCreatesAWorkflowThenAddsToIt() throws Exception {
        CommandLine cli = cli();
        String id = publishNew(cli);
        // The second run passes only -p, and the same cli still holds the workflow from
        // publishNew; answering the prompt with id makes the output name that same id.
        assertTrue(run(cli, id, "-p", uri, "user", "secret").contains("bytes: " + id + "\tNew Workflow"));
        boolean listed = false;
        for (RepositoryEntry entry : DataUtils.readDir(uri + "workflows/modify", "user:secret")) {
            // |= keeps the flag set once any entry matches, so other workflows in the shared
            // storage do not matter.
            listed |= entry.getHead().equals(id) && entry.toString().equals("New Workflow");
        }
        assertTrue(listed);
    }

    @Test
    public void downloadOpensTheNewestBundle() throws Exception {
        // Publishes with one CommandLine and downloads with a fresh one, so the fields checked
        // below can only come from the download.
        String id = publishNew(cli());
        CommandLine cli = cli();
        // The prompt answer selects which workflow to download.
        run(cli, id, "-d", uri, "user", "secret");
        List<String> ports = new ArrayList<String>();
        for (ReferableResource port : cli.implementation.getSignature().getPorts()) {
            ports.add(port.getId());
        }
        assertEquals(List.of("in1", "out1"), ports);
        assertEquals("in.txt", cli.implementation.getDefinition().getFilepath());
        assertEquals("Simulation", cli.workflow.getApplication().getShortId());
        ConfigurationResource value = cli.dataConfiguration.getResources().get(0);
        // The first data configuration value is backed by a bundle file whose content is the
        // "input data" written in start.
        assertEquals("input data", Files.readString(value.getBundleFile().getFile().toPath()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String out = run(cli(), "", "-w", "Flow", "-p", uri, "user", "wrong");
        // A refused publish is printed as an error, and parse returns without throwing.
        assertTrue(out, out.contains("Saving Bundle File error: Server returned HTTP response code: 401"));
        try {
            // The wrong password makes readDir throw an IOException whose message carries the 401
            // code.
            DataUtils.readDir(uri + "groups", "user:wrong");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("401"));
        }
    }

    @Test
    public void readDirListsTheGroups() throws Exception {
        List<RepositoryEntry> groups = DataUtils.readDir(uri + "groups", "user:secret");
        // Index 1 is the second group, so its head is "2" and its name "Biology".
        assertEquals("2", groups.get(1).getHead());
        assertEquals("Biology", groups.get(1).toString());
    }

    @Test
    public void validateComparesThePorts() throws Exception {
        // Uploading to uploadbundle/ with no id creates a workflow; the answer is tab-separated
        // with the new id first.
        String answer = BundleManager.saveAndPublishWorkflow(implementation("in:a", "out:b"), uri + "uploadbundle/",
                "user:secret");
        String validate = uri + "validatesignature/" + answer.split("\t")[0];
        AbstractWorkflow same = new AbstractWorkflow();
        // The same ports in the opposite order still reach level 2, so port order does not count.
        same.setSignature(implementation("out:b", "in:a").getSignature());
        assertEquals(2, DataUtils.validate(DataUtils.bundle(tmp.newFile(), same), validate, "user:secret").getLevel());

        AbstractWorkflow other = new AbstractWorkflow();
        other.setSignature(implementation("in:a", "in:b").getSignature());
        SignatureResult result = DataUtils.validate(DataUtils.bundle(tmp.newFile(), other), validate, "user:secret");
        assertTrue(result.getLevel() < 2);
        // Both port lists come back as "in:" or "out:" plus the port id.
        assertEquals(List.of("in:a", "in:b"), result.getLocalPorts());
        assertEquals(List.of("in:a", "out:b"), result.getRepositoryPorts());
    }

    @Test
    public void mismatchedUploadIsRefusedUnlessForced() throws Exception {
        String id = BundleManager.saveAndPublishWorkflow(implementation("in:a"), uri + "uploadbundle/", "user:secret")
                .split("\t")[0];
        try {
            // Re-uploading to the existing id with port a turned from input to output is refused
            // with 409.
            BundleManager.saveAndPublishWorkflow(implementation("out:a"), uri + "uploadbundle/" + id, "user:secret");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("409"));
        }
        // With force=true the same upload is accepted; the test fails only if this throws.
        BundleManager.saveAndPublishWorkflow(implementation("out:a"), uri + "uploadbundle/" + id + "?force=true",
                "user:secret");
    }

    @Test
    public void updateConceptsReadsTheRepositorysConcepts() throws Exception {
        assertEquals("[Tiny]", DataUtils.updateConcepts(uri + "/getconcepts", "user:secret").getLanguagesAsStrings()
                .toString());
    }

    @Test
    public void publishingReportsToBundleListeners() throws Exception {
        List<String> events = new ArrayList<String>();
        // Each event is recorded as propertyName=newValue, in the order the monitor fires them.
        BundleMonitor.addListener((BundleListener) e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        assertNotNull(BundleManager.saveAndPublishWorkflow(implementation(), uri + "uploadbundle/", "user:secret"));
        // The first event is init with a null value, progress reaches 100 at some point, and the
        // last event is finish=Published.
        assertEquals("init=null", events.get(0));
        assertTrue(events.toString(), events.contains("progress=100"));
        assertEquals("finish=Published", events.get(events.size() - 1));
    }
}
