/*
 * Drives a CommandLine through parse with option arrays, capturing what it prints, and then checks
 * its implementation, workflow, data configuration and environment configuration; two tests
 * instead launch main in a child JVM with lines piped to it and check the exit status and output.
 * Each test gets a new temporary folder, a telnovel.home folder inside it, a new CommandLine and
 * an in.txt file holding "input data". Tests that save a bundle and read it back build a new
 * CommandLine before the read, so only the bundle carries state across.
 */
package org.telnovel.desktop.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.desktop.data.description.TELNOVELOptions;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.util.commandline.ArgumentParsingException;
import org.telnovel.desktop.data.util.commandline.OptionsHandler;

/**
 * The command line's jobs, each driven through parse as main drives it.
 */
public class CommandLineTest {

    /**
     * A new folder is made for each test and deleted after it, so bundles, home folders and input
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CommandLine cli;

    private File in;

    @Before
    public void setUp() throws Exception {
        // The property is set in this JVM on every setUp; the child JVM started by main gets the
        // same path through -D.
        System.setProperty("telnovel.home", tmp.newFolder("home").getPath());
        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        in = tmp.newFile("in.txt");
        // savedBundleReadsBackWhole compares every file value read back from a bundle against
        // exactly this text.
        Files.writeString(in.toPath(), "input data");
    }

    /** Parses one command line and returns what it printed. */
    private String run(String... args) throws ArgumentParsingException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is decoded with the platform's default charset when it is turned back into a
        // String.
        System.setOut(new PrintStream(printed));
        try {
            cli.parse(args);
        } finally {
            // Restored in finally, so when parse throws ArgumentParsingException the real stream
            // is back before the exception reaches the test.
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Only builds the path and creates nothing, so tests can name targets that must not exist yet,
     * such as "missing/b.zip", whose folder is absent.
     */
    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /**
     * Runs main in its own JVM with the lines piped to it at once, then the end of input, and
     * returns its exit status and output.
     */
    private List<Object> main(List<String> lines, String... args) throws Exception {
        // The child runs CommandLine as its main class on this JVM's class path, with the given
        // args after the class name.
        List<String> command = new ArrayList<String>(List.of("java", "-Dtelnovel.home=" + path("home"), "-cp",
                System.getProperty("java.class.path"), CommandLine.class.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout puts any stack trace into the text the tests search for
        // "Exception".
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        for (String line : lines) {
            p.getOutputStream().write((line + "\n").getBytes());
        }
        // Closing stdin is the end of input; all output is read before waitFor, so the child
        // cannot block on a full pipe while the test waits for it.
        p.getOutputStream().close();
        String output = new String(p.getInputStream().readAllBytes());
        // Index 0 is the exit status as an Integer, and index 1 is the combined output.
        return List.of(p.waitFor(), output);
    }

    @Test
    public void helpPrintsUsageAndExitEndsTheProgram() throws Exception {
        // No arguments are passed; "-h" and "-x" arrive as input lines, and exit status 0 is
        // expected.
        List<Object> result = main(List.of("-h", "-x"));
        assertEquals(0, result.get(0));
        assertTrue((String) result.get(1), ((String) result.get(1)).contains("-w, --workflow"));
        assertTrue(((String) result.get(1)).contains("Closing TELNOVELDesktop"));
    }

    @Test
    public void mainEndsAfterASaveOrAtTheEndOfInput() throws Exception {
        // The input port comes from the launch arguments and the workflow and save come from the
        // piped lines; status 1 is expected after the save, and again when input just ends without
        // one.
        List<Object> result = main(List.of("-w Saved", "-s " + path("main.zip")), "-i", "in1", "string", "v");
        assertEquals(1, result.get(0));
        assertTrue(new File(path("main.zip")).length() > 0);
        result = main(List.of("-w Unsaved"));
        assertEquals(1, result.get(0));
        assertFalse((String) result.get(1), ((String) result.get(1)).contains("Exception"));
    }

    @Test
    public void aFailedSaveKeepsTheSessionGoing() throws Exception {
        // The save fails because the folder "missing" does not exist; the error is printed and the
        // session is not marked to exit.
        assertTrue(run("-w", "Flow", "-s", path("missing/b.zip")).contains("Saving Bundle File error"));
        assertFalse(cli.isExit());
    }

    @Test(expected = ArgumentParsingException.class)
    public void unknownOptionIsRefused() throws Exception {
        // Any option the handler does not know makes parse throw rather than print.
        run("-q");
    }

    @Test
    public void workflowOptionMakesANamedImplementation() throws Exception {
        run("-w", "My Flow");
        // A second -w renames the implementation, and -w alone leaves the workflow field null.
        run("-w", "Renamed");
        assertEquals("Renamed", cli.getImplementation().getTitle());
        assertNull(cli.workflow);
    }

    @Test
    public void portsAndDependenciesWithInlineAndFileValues() throws Exception {
        // Three ports (in1, in2, out1) and two dependencies; "FILE" is stored as "file". in1 and
        // in2 give two data values, and out1 gives none. The file value is copied under the data
        // configuration's uuid, and dep2 has no value, so the environment configuration holds only
        // dep1's.
        String out = run("-i", "in1", "FILE", "file:" + in.getPath(), "-i", "in2", "string", "hello", "-o", "out1",
                "file", "-e", "dep1", "file", "file:" + in.getPath(), "-e", "dep2", "string");
        List<ReferableResource> ports = cli.getImplementation().getSignature().getPorts();
        assertEquals(3, ports.size());
        assertEquals("file", ports.get(0).getDataType());
        assertEquals(2, cli.getImplementation().getDependencies().size());
        assertEquals(2, cli.dataConfiguration.getResources().size());
        ConfigurationResource file = cli.dataConfiguration.getResources().get(0);
        assertEquals(ConfigurationResource.RefTypes.FILE_REF, file.getRefType());
        assertEquals(cli.dataConfiguration.getUuid() + "/in.txt", file.getBundleFile().getFilepath());
        assertEquals("hello", cli.dataConfiguration.getResources().get(1).getValue());
        assertEquals(cli.environmentConfiguration.getUuid() + "/in.txt",
                cli.environmentConfiguration.getBundleFiles().iterator().next().getFilepath());
        assertEquals(1, cli.environmentConfiguration.getResources().size());
        assertTrue(out.contains("Added Dependency: dep2"));
    }

    @Test
    public void missingValueFileIsReportedAndNoValueAdded() throws Exception {
        // The port is still added when its value file is missing, but no configuration resource is
        // made for it.
        run("-i", "in1", "file", "file:" + path("missing.txt"));
        assertEquals(1, cli.getImplementation().getSignature().getPorts().size());
        assertTrue(cli.dataConfiguration.getResources().isEmpty());
    }

    @Test
    public void knownLanguageIsSetAndUnknownListsTheChoices() throws Exception {
        // "iwir" matches the short id "IWIR"; an unknown language prints the choices and keeps the
        // previous one.
        run("-l", "iwir");
        assertEquals("IWIR", cli.getImplementation().getLanguage().getShortId());
        String out = run("-l", "cobol");
        assertTrue(out.contains("Language cobol not found! Options are:"));
        assertTrue(out.contains("\t- bpel"));
        assertEquals("IWIR", cli.getImplementation().getLanguage().getShortId());
    }

    @Test
    public void engineDefinitionAndImage() throws Exception {
        File def = tmp.newFile("flow.xml");
        // -g takes engine and version, -f takes a file and a description, -m marks an image. The
        // definition keeps only the file name as its path.
        run("-g", "Pegasus", "4.1", "-f", def.getPath(), "main", "-m", in.getPath());
        assertEquals("Pegasus", cli.getImplementation().getEngine());
        assertEquals("4.1", cli.getImplementation().getEngineVersion());
        BundleFile definition = cli.getImplementation().getDefinition();
        assertEquals("flow.xml", definition.getFilepath());
        assertEquals("main", definition.getDescription());
        assertEquals(BundleFile.FileType.IMAGE_FILE, cli.getImplementation().getImage().getType());
        // A failed -f prints an error and leaves the earlier definition in place.
        assertTrue(run("-f", path("none.xml")).contains("Definition File creation error"));
        assertEquals(definition, cli.getImplementation().getDefinition());
    }

    @Test
    public void applicationAndDomain() throws Exception {
        // Lower-case names match the short ids; setting them puts the workflow into the
        // implementation's aggregated resources.
        run("-a", "simulation", "-n", "astronomy");
        assertEquals("Simulation", cli.getWorkflow().getApplication().getShortId());
        assertEquals("Astronomy", cli.getWorkflow().getDomain().getShortId());
        assertTrue(cli.getImplementation().getAggregatedResources().contains(cli.workflow));
        // An unknown application is created with the given id, while an unknown domain is refused
        // and the earlier domain is kept.
        assertTrue(run("-a", "Weather").contains("Creating new Application"));
        assertEquals("Weather", cli.getWorkflow().getApplication().getId());
        assertTrue(run("-n", "Cooking").contains("Domain Cooking not found!"));
        assertEquals("Astronomy", cli.getWorkflow().getDomain().getShortId());
    }

    @Test
    public void savedBundleReadsBackWhole() throws Exception {
        File def = tmp.newFile("flow.xml");
        // Saving before any -w prints a message instead of writing a bundle.
        assertTrue(run("-s", path("none.zip")).contains("No Workflow exists"));
        run("-w", "Flow", "-i", "in1", "file", "file:" + in.getPath(), "-i", "in2", "string", "hello", "-o", "out1",
                "file", "-e", "dep1", "file", "file:" + in.getPath(), "-e", "dep2", "string", "v2", "-l", "bpel", "-g",
                "Kepler", "2", "-f", def.getPath(), "-m", in.getPath(), "-a", "Simulation", "-n", "Biology", "-s",
                path("b1.zip"));
        assertTrue(run("-r", path("absent.zip")).contains("Failed to open Bundle: File Not Found"));

        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        // A new session reads b1, adds in3 and saves b2; a third session reads b2, so the checks
        // cover two save and read cycles.
        run("-r", path("b1.zip"), "-i", "in3", "string", "more", "-s", path("b2.zip"));
        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        run("-r", path("b2.zip"));

        assertEquals("Flow", cli.implementation.getTitle());
        // in1, in2, out1 and in3 give four ports; in1, in2 and in3 give three data values, and
        // dep1 and dep2 give two environment values.
        assertEquals(4, cli.implementation.getSignature().getPorts().size());
        assertEquals(2, cli.implementation.getDependencies().size());
        assertEquals("BPEL", cli.implementation.getLanguage().getShortId());
        assertEquals("Kepler", cli.implementation.getEngine());
        assertEquals("2", cli.implementation.getEngineVersion());
        assertEquals("flow.xml", cli.implementation.getDefinition().getFilepath());
        assertTrue(cli.implementation.getImage().hasSystemPath());
        assertEquals("Simulation", cli.workflow.getApplication().getShortId());
        assertEquals("Biology", cli.workflow.getDomain().getShortId());
        assertEquals(Configuration.ConfigType.DATA_CONFIGURATION, cli.dataConfiguration.getType());
        assertEquals(3, cli.dataConfiguration.getResources().size());
        for (Configuration c : List.of(cli.dataConfiguration, cli.environmentConfiguration)) {
            for (ConfigurationResource cr : c.getResources()) {
                assertNotNull(cr.getReferableResource());
                if (cr.getRefType() == ConfigurationResource.RefTypes.FILE_REF) {
                    // in.txt is the only file used for values, so each file value read back must
                    // hold its text.
                    assertEquals("input data", Files.readString(cr.getBundleFile().getFile().toPath()));
                }
            }
        }
        assertEquals(2, cli.environmentConfiguration.getResources().size());
        assertFalse(cli.environmentConfiguration.getBundleFiles().isEmpty());
    }

    @Test
    public void configurationKeptOverAReadIsSaved() throws Exception {
        run("-w", "Base", "-s", path("base.zip"));
        File in2 = tmp.newFile("in2.txt");
        Files.writeString(in2.toPath(), "second");
        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        // in1 is added before the read, so it belongs to the implementation that the read of
        // base.zip replaces.
        run("-i", "in1", "file", "file:" + in.getPath());
        run("-r", path("base.zip"));
        // in2 is added after the read, to the implementation read from base.zip, and the session
        // is then saved to kept.zip.
        run("-i", "in2", "file", "file:" + in2.getPath(), "-s", path("kept.zip"));

        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        run("-r", path("kept.zip"));
        // in1 went with the implementation that the read replaced; its value is dropped on read.
        ConfigurationResource value = cli.dataConfiguration.getResources().get(0);
        assertEquals("in2", value.getReferableResource().getId());
        assertEquals("second", Files.readString(value.getBundleFile().getFile().toPath()));
    }

    @Test
    public void aValueWhosePortWasRemovedIsDroppedOnRead() throws Exception {
        run("-w", "Demo", "-i", "in1", "file", "file:" + in.getPath(), "-i", "in2", "string", "hello", "-s", path("demo.zip"));
        // What removing in2 in the desktop's Signature tab does: its value stays in the configuration.
        cli.getImplementation().getSignature().getPorts().remove(1);
        run("-s", path("saved1.zip"));

        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        // Reading saved1.zip, saving again and reading that copy leaves one data value, for in1.
        run("-r", path("saved1.zip"), "-s", path("out.zip"));
        cli = new CommandLine(new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS));
        run("-r", path("out.zip"));
        assertEquals(1, cli.dataConfiguration.getResources().size());
        assertEquals("in1", cli.dataConfiguration.getResources().get(0).getReferableResource().getId());
    }
}
