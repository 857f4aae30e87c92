package org.telnovel.desktop.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.TaskSignature;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;

/**
 * A stand-in for the bundle repository server, which this machine lacks. It is not part of
 * TELNOVEL Desktop: it serves the requests of DESIGN.md ("The bundle repository") on localhost,
 * at {@code http://localhost:<port>/repository/}, so the desktop and the command line can be tried
 * and tested.
 * <p>
 * Each workflow is a numbered folder in the storage folder, holding its title, group and
 * signature ({@value #WORKFLOW}) and its bundles, numbered from 1.zip; the newest is downloaded.
 * The concepts served are the storage folder's concepts.txt, else the program's defaults.
 * <p>
 * Usage: {@code RepositoryServer <port> <storage folder> <user:password> [group ...]}; port 0
 * takes a free port. The groups get the ids 1, 2, ... in the order given.
 */
public class RepositoryServer implements HttpHandler {

    private static final String PATH = "/repository/";

    private static final String WORKFLOW = "workflow.properties";

    private final HttpServer server;

    private final File folder;

    private final List<String> groups;

    /**
     * Starts the server.
     *
     * @param port the port, or 0 for a free one
     * @param folder the storage folder, created if needed
     * @param credentials the one user allowed in, "user:password"
     * @param groups the names of the groups
     * @throws IOException when the port cannot be opened
     */
    public RepositoryServer(int port, File folder, String credentials, List<String> groups) throws IOException {
        this.folder = folder;
        this.groups = groups;
        folder.mkdirs();
        String[] pair = credentials.split(":", 2);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this).setAuthenticator(new BasicAuthenticator("repository") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return user.equals(pair[0]) && password.equals(pair[1]);
            }
        });
        server.start();
    }

    /**
     * Starts the server and prints its URI.
     *
     * @param args the port, the storage folder, "user:password", then the groups
     */
    public static void main(String[] args) throws IOException {
        RepositoryServer repository = new RepositoryServer(Integer.parseInt(args[0]), new File(args[1]), args[2],
                Arrays.asList(args).subList(3, args.length));
        System.out.println("Repository stand-in at " + repository.getUri());
    }

    /**
     * @return the repository URI, ending with a slash
     */
    public String getUri() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers a request; a doubled slash in its path counts as one.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(PATH.length()).split("/");
        String id = path.length > 1 ? path[1] : "";
        int code = 200;
        byte[] answer;
        try {
            switch (path[0]) {
            case "groups":
                answer = listGroups().getBytes(StandardCharsets.UTF_8);
                break;
            case "workflows":
                answer = listWorkflows().getBytes(StandardCharsets.UTF_8);
                break;
            case "getconcepts":
                answer = concepts();
                break;
            case "download":
                answer = Files.readAllBytes(newestBundle(workflow(id)).toPath());
                break;
            case "uploadbundle":
                answer = upload(exchange, id).getBytes(StandardCharsets.UTF_8);
                break;
            case "validatesignature":
                answer = validate(exchange, id).getBytes(StandardCharsets.UTF_8);
                break;
            default:
                throw new Refusal(404, "Unknown request " + path[0]);
            }
        } catch (Refusal e) {
            code = e.code;
            answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String listGroups() {
        StringBuilder listing = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            listing.append(i + 1).append('\t').append(groups.get(i)).append('\n');
        }
        return listing.toString();
    }

    private String listWorkflows() throws IOException {
        TreeMap<Integer, String> workflows = new TreeMap<Integer, String>();
        for (String name : folder.list()) {
            if (new File(folder, name + "/" + WORKFLOW).isFile()) {
                workflows.put(Integer.valueOf(name), entry(name));
            }
        }
        return String.join("", workflows.values());
    }

    /**
     * @return the workflow's listing line, {@code id<TAB>title}
     */
    private String entry(String id) throws IOException {
        return id + "\t" + properties(new File(folder, id)).getProperty("title") + "\n";
    }

    private byte[] concepts() throws IOException {
        File file = new File(folder, "concepts.txt");
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DesktopConcepts.getDefaultConcepts().write(out);
        return out.toByteArray();
    }

    /**
     * Stores the posted bundle: with no id as a new workflow, titled and grouped from its abstract
     * workflow and with its signature; else under that workflow, when the signatures match or the
     * upload is forced.
     *
     * @return the workflow's listing line
     */
    private String upload(HttpExchange exchange, String id) throws IOException {
        File workflow = id.isEmpty() ? null : workflow(id);
        File file = receive(exchange);
        ConcreteBundle bundle = read(file);
        if (workflow == null) {
            if (!(bundle.getPrimaryAbstractTask() instanceof AbstractWorkflow)) {
                file.delete();
                throw new Refusal(400, "The bundle has no abstract workflow to create a workflow from");
            }
            AbstractWorkflow abstractWorkflow = (AbstractWorkflow) bundle.getPrimaryAbstractTask();
            int next = 1;
            while (new File(folder, String.valueOf(next)).exists()) {
                next++;
            }
            id = String.valueOf(next);
            workflow = new File(folder, id);
            workflow.mkdirs();
            Properties properties = new Properties();
            properties.setProperty("title", String.valueOf(abstractWorkflow.getTitle()));
            properties.setProperty("group", String.valueOf(abstractWorkflow.getAccessRights().getGroupId()));
            properties.setProperty("ports", String.join("\t", ports(bundle)));
            try (OutputStream out = new FileOutputStream(new File(workflow, WORKFLOW))) {
                properties.store(out, "A workflow of the repository stand-in");
            }
        } else if (!ports(bundle).equals(ports(workflow)) && !"force=true".equals(exchange.getRequestURI().getQuery())) {
            file.delete();
            throw new Refusal(409, "The bundle's signature does not match workflow " + id);
        }
        int number = 1;
        while (new File(workflow, number + ".zip").exists()) {
            number++;
        }
        Files.move(file.toPath(), new File(workflow, number + ".zip").toPath());
        return entry(id);
    }

    /**
     * Compares the posted bundle's signature with the workflow's.
     *
     * @return the level (2 when the ports match, else 0), then a line a port: {@code local<TAB>in:id}
     *         for the bundle's, {@code repository<TAB>out:id} for the workflow's
     */
    private String validate(HttpExchange exchange, String id) throws IOException {
        List<String> repositoryPorts = ports(workflow(id));
        File file = receive(exchange);
        List<String> localPorts = ports(read(file));
        file.delete();
        StringBuilder answer = new StringBuilder(localPorts.equals(repositoryPorts) ? "2\n" : "0\n");
        for (String port : localPorts) {
            answer.append("local\t").append(port).append('\n');
        }
        for (String port : repositoryPorts) {
            answer.append("repository\t").append(port).append('\n');
        }
        return answer.toString();
    }

    /**
     * @return the folder of the workflow
     * @throws Refusal when there is no such workflow
     */
    private File workflow(String id) throws Refusal {
        File workflow = new File(folder, id);
        if (!id.matches("[0-9]+") || !new File(workflow, WORKFLOW).isFile()) {
            throw new Refusal(404, "No workflow " + id);
        }
        return workflow;
    }

    private static File newestBundle(File workflow) {
        int number = 1;
        while (new File(workflow, (number + 1) + ".zip").exists()) {
            number++;
        }
        return new File(workflow, number + ".zip");
    }

    private static Properties properties(File workflow) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(workflow, WORKFLOW))) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * @return the workflow's signature, each port "in:id" or "out:id", sorted
     */
    private static List<String> ports(File workflow) throws IOException {
        String ports = properties(workflow).getProperty("ports");
        return ports.isEmpty() ? new ArrayList<String>() : Arrays.asList(ports.split("\t"));
    }

    /**
     * @return the signature of the bundle's primary resource, each port "in:id" or "out:id", sorted
     */
    private static List<String> ports(ConcreteBundle bundle) {
        TaskSignature signature = bundle.getAggregatedResource() instanceof AbstractWorkflow
                ? ((AbstractWorkflow) bundle.getAggregatedResource()).getSignature()
                : bundle.getPrimaryConcreteTask().getSignature();
        List<String> ports = new ArrayList<String>();
        for (ReferableResource port : signature.getPorts()) {
            ports.add((port instanceof InputPort ? "in:" : "out:") + port.getId());
        }
        ports.sort(null);
        return ports;
    }

    /**
     * @return the posted bundle, saved to a new file in the storage folder
     */
    private File receive(HttpExchange exchange) throws IOException {
        File file = File.createTempFile("upload", ".zip", folder);
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static ConcreteBundle read(File file) throws Refusal {
        try {
            return new ConcreteBundle(file);
        } catch (IOException e) {
            file.delete();
            throw new Refusal(400, "Not a bundle: " + e.getMessage());
        }
    }

    /**
     * A request the repository refuses, with the HTTP status to answer.
     */
    private static class Refusal extends IOException {

        private static final long serialVersionUID = 1L;

        private final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
