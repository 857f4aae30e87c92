package org.telnovel.desktop.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferPort;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.transfer.ExecutionListener;
import org.telnovel.desktop.data.transfer.JSDLWorkflowEngineHandler;
import org.telnovel.desktop.gui.TELNOVELDesktop;
import org.telnovel.desktop.gui.TELNOVELDesktopOpener;

/**
 * A stand-in for a workflow engine that hosts the desktop as a plug-in, which this machine lacks.
 * It is not part of TELNOVEL Desktop and runs nothing: it describes its current workflow from a
 * small properties file (see stubs/engine/example.properties) and prints the workflows submitted
 * to it.
 * <p>
 * {@code desktop <description> [language]} shows the plug-in desktop for the described workflow,
 * optionally with another language (any but IWIR skips the FGI wizard).
 * {@code opener [description]} lets the user pick a bundle with a {@link TELNOVELDesktopOpener}.
 */
public class StandInEngine implements JSDLWorkflowEngineHandler, ExecutionListener {

    private final Properties description = new Properties();
    private final File folder;

    /**
     * @param file the workflow's description
     * @param language the workflow's language, or null for the one in the description
     * @throws IOException when the description cannot be read
     */
    public StandInEngine(File file, String language) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            description.load(in);
        }
        folder = file.getAbsoluteFile().getParentFile();
        if (language != null) {
            description.setProperty("language", language);
        }
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "desktop";
        File file = new File(args.length > 1 ? args[1] : "stubs/engine/example.properties");
        StandInEngine engine = new StandInEngine(file, args.length > 2 ? args[2] : null);
        if (mode.equals("opener")) {
            TELNOVELDesktopOpener opener = new TELNOVELDesktopOpener();
            opener.addExecutionListener(engine);
            opener.open(null);
            opener.dispose();
            System.exit(0);
        }
        SwingUtilities.invokeAndWait(() -> {
            TELNOVELDesktop desktop = new TELNOVELDesktop(engine, null);
            desktop.addExecutionListener(engine);
            JFrame frame = new JFrame("Stand-in engine: " + engine.description.getProperty("name"));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(desktop.getPanel());
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Prints the workflow and the values of the data configuration.
     */
    @Override
    public void executeWorkflow(WorkflowImplementation implementation, DataMapping dataMapping) {
        System.out.println("Engine received: " + implementation.getTitle() + " (" + implementation.getUuid() + ")");
        for (ReferableResource port : implementation.getSignature().getPorts()) {
            System.out.println("  port " + port.getId() + " " + port.getTitle());
        }
        System.out.println("  configuration: " + (dataMapping == null ? "none" : dataMapping.getTitle()));
        if (dataMapping != null) {
            for (ConfigurationResource value : dataMapping.getResources()) {
                System.out.println("    " + value.getReferableResource() + " = " + value.getValue());
            }
        }
    }

    /**
     * @return the workflow's name, ports and dependencies, from the numbered input, output and
     *         dependency lines
     */
    @Override
    public TransferSignature getSignature() {
        TransferSignature signature = new TransferSignature();
        signature.setName(description.getProperty("name"));
        for (int i = 1; description.containsKey("input." + i); i++) {
            signature.getInputs().add(port(new TransferPort(), "input." + i));
        }
        for (int i = 1; description.containsKey("output." + i); i++) {
            signature.getOutputs().add(port(new TransferPort(), "output." + i));
        }
        for (int i = 1; description.containsKey("dependency." + i); i++) {
            signature.getDependencies().add(port(new TransferDependency(), "dependency." + i));
        }
        return signature;
    }

    /**
     * Reads a "name|data type|value type|value" line. A file value is made absolute.
     */
    private <T extends TransferPort> T port(T port, String key) {
        String[] parts = description.getProperty(key).split("\\|", 4);
        port.setName(parts[0]);
        port.setType(parts.length > 1 ? parts[1] : null);
        if (parts.length > 3) {
            String value = parts[3];
            if (parts[2].equals("file")) {
                port.setValueType(TransferSignature.ValueType.BUNDLED_FILE);
                value = new File(folder, value).getAbsolutePath();
            } else if (parts[2].equals("uri")) {
                port.setValueType(TransferSignature.ValueType.INLINE_URI);
            } else {
                port.setValueType(TransferSignature.ValueType.INLINE_STRING);
            }
            port.setValue(value);
        }
        return port;
    }

    @Override
    public String getDescription() {
        return description.getProperty("description");
    }

    @Override
    public List<String> getAuthors() {
        String authors = description.getProperty("authors");
        return authors == null ? null : new ArrayList<String>(Arrays.asList(authors.split("\\s*,\\s*")));
    }

    @Override
    public String getEngineName(Set<String> knownEngines) {
        return description.getProperty("engine");
    }

    @Override
    public String getEngineVersion() {
        return description.getProperty("engine.version");
    }

    @Override
    public String getWorkflowLanguage(Set<String> knownLanguages) {
        return description.getProperty("language");
    }

    @Override
    public InputStream getWorkflowDefinition() {
        return open("definition");
    }

    @Override
    public String getWorkflowDefinitionName() {
        return description.getProperty("definition");
    }

    @Override
    public String getImplementationVersion() {
        return description.getProperty("version");
    }

    @Override
    public InputStream getDisplayImage() {
        return open("image");
    }

    @Override
    public String getDisplayImageName() {
        return description.getProperty("image");
    }

    /**
     * @return the templates by task name, in the order of the numbered jsdl lines
     */
    @Override
    public Map<String, File> getJSDLTemplates() {
        Map<String, File> templates = new LinkedHashMap<String, File>();
        for (int i = 1; description.containsKey("jsdl." + i); i++) {
            String[] parts = description.getProperty("jsdl." + i).split("\\|", 2);
            templates.put(parts[0], new File(folder, parts[1]));
        }
        return templates;
    }

    /**
     * @return the file named by the property, or null when there is none
     */
    private InputStream open(String key) {
        try {
            return description.containsKey(key) ? new FileInputStream(new File(folder, description.getProperty(key))) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
