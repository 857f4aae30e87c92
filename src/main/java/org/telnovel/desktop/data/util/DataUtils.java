package org.telnovel.desktop.data.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.IWIRDataType;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Reads and writes bundles. A bundle is a zip holding, at its root, the resource map
 * ({@value #RESOURCE_MAP}), which names the primary resource, and the metadata
 * ({@value #METADATA}), the RDF of the primary resource and all it aggregates; each bundle file
 * is held at its path.
 */
public class DataUtils {

    public static final String RESOURCE_MAP = "resourcemap.rdf";

    public static final String METADATA = "metadata.rdf";

    /**
     * @param file a file or folder
     * @param prefix the folder inside the bundle, ending with a slash, or empty for the root
     * @return the bundle file
     * @throws TELNOVELDesktopIOException when the file does not exist
     */
    public static BundleFile createBundleFile(File file, String prefix) throws TELNOVELDesktopIOException {
        return new BundleFile(file, prefix);
    }

    /**
     * Sets the data type text of a port or dependency to the IWIR type it names, in any letter
     * case; an empty data type becomes string, any other text is kept.
     */
    public static void setDataType(ReferableResource r) {
        String type = r.getDataType();
        if (type == null || type.trim().isEmpty()) {
            r.setDataType(IWIRDataType.IWIRstring.toString());
        } else if (type.trim().equalsIgnoreCase(IWIRDataType.IWIRfile.toString())) {
            r.setDataType(IWIRDataType.IWIRfile.toString());
        } else if (type.trim().equalsIgnoreCase(IWIRDataType.IWIRstring.toString())) {
            r.setDataType(IWIRDataType.IWIRstring.toString());
        }
    }

    /**
     * Writes the resource map, which names the primary resource and its type.
     */
    public static void writeResourceMap(ZipOutputStream zos, AggregatedResource resource) throws IOException {
        Model model = ModelFactory.createDefaultModel();
        model.createResource(resource.getBaseURI() + "resourcemap", TELNOVEL.ResourceMap)
                .addProperty(TELNOVEL.describes, model.createResource(resource.getURI(), resource.getNode()));
        write(zos, RESOURCE_MAP, model);
    }

    /**
     * Writes the RDF of the resource and all it aggregates.
     */
    public static void writeMetadata(ZipOutputStream zos, AggregatedResource resource) throws IOException {
        Model model = ModelFactory.createDefaultModel();
        resource.toResource(model);
        write(zos, METADATA, model);
    }

    private static void write(ZipOutputStream zos, String name, Model model) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.write(out);
        zos.putNextEntry(new ZipEntry(name));
        zos.write(out.toByteArray());
    }

    /**
     * Writes a bundle with the resource as its primary resource, holding the files of the
     * resource and of all it aggregates.
     *
     * @param target the zip to write
     * @param resource the primary resource
     * @return the target
     * @throws TELNOVELDesktopIOException when the bundle cannot be written
     */
    public static File bundle(File target, AggregatedResource resource) throws TELNOVELDesktopIOException {
        resource.setPrimary(true);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target))) {
            writeResourceMap(zos, resource);
            writeMetadata(zos, resource);
            writeFiles(zos, resource, new HashSet<String>(), new HashSet<AggregatedResource>());
        } catch (TELNOVELDesktopIOException e) {
            throw e;
        } catch (IOException e) {
            throw new TELNOVELDesktopIOException(e, "Could Not Create ZIP", target.getName());
        }
        return target;
    }

    private static void writeFiles(ZipOutputStream zos, AggregatedResource resource, Set<String> written,
            Set<AggregatedResource> visited) throws IOException {
        if (resource == null || !visited.add(resource)) {
            return;
        }
        for (BundleFile f : resource.getBundleFiles()) {
            if (f.hasMachinePath() && written.add(f.getFilename())) {
                zos.putNextEntry(new ZipEntry(f.getFilename()));
                f.writeTo(zos);
            }
        }
        for (AggregatedResource child : resource.getAggregatedResources()) {
            writeFiles(zos, child, written, visited);
        }
    }

    /**
     * Reads a repository listing, one entry a line: {@code id<TAB>title}.
     *
     * @param url the listing, e.g. the repository URI followed by "groups" or "workflows/modify"
     * @param credentials "user:password"
     * @return the entries, or null when there are none
     * @throws IOException when the repository cannot be reached or refuses
     */
    public static List<RepositoryEntry> readDir(String url, String credentials) throws IOException {
        List<RepositoryEntry> entries = new ArrayList<RepositoryEntry>();
        for (String line : send(url, credentials, null, null).split("\n")) {
            String[] fields = line.split("\t", 2);
            if (fields.length == 2) {
                entries.add(new RepositoryEntry(fields[0], fields[1]));
            }
        }
        return entries.isEmpty() ? null : entries;
    }

    /**
     * Asks the repository to compare the bundle's signature with a workflow's.
     *
     * @param bundle the bundle whose signature is compared
     * @param validateURI e.g. the repository URI followed by "validatesignature/42"
     * @param credentials "user:password"
     * @return the comparison
     * @throws IOException when the repository cannot be reached, refuses, or answers no comparison
     */
    public static SignatureResult validate(File bundle, String validateURI, String credentials) throws IOException {
        String answer = send(validateURI, credentials, bundle, null);
        try {
            return new SignatureResult(answer);
        } catch (RuntimeException e) {
            throw new TELNOVELDesktopIOException(null, "Not a signature comparison", validateURI);
        }
    }

    /**
     * Reads the repository's concepts.
     *
     * @param url the repository URI followed by "getconcepts" (a doubled slash before it is fine)
     * @param credentials "user:password"
     * @return the concepts
     * @throws IOException when the repository cannot be reached, refuses, or answers no concepts
     */
    public static Concepts updateConcepts(String url, String credentials) throws IOException {
        byte[] answer = send(url, credentials, null, null).getBytes(StandardCharsets.UTF_8);
        return new Concepts(new ByteArrayInputStream(answer));
    }

    /**
     * Sends a request to a repository, with the credentials as HTTP Basic authentication: a GET,
     * or, given a bundle, a POST of it.
     *
     * @param url the request URL
     * @param credentials "user:password"
     * @param bundle the bundle to post, or null
     * @param progress told the percentage of the bundle sent so far, or null
     * @return the answer
     * @throws TELNOVELDesktopIOException when the repository cannot be reached or refuses
     */
    static String send(String url, String credentials, File bundle, IntConsumer progress) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encode(credentials.getBytes(StandardCharsets.UTF_8)));
            if (bundle != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bundle.length());
                try (InputStream in = new FileInputStream(bundle); OutputStream out = connection.getOutputStream()) {
                    byte[] bytes = new byte[16384];
                    long sent = 0;
                    int c;
                    while ((c = in.read(bytes)) != -1) {
                        out.write(bytes, 0, c);
                        sent += c;
                        if (progress != null) {
                            progress.accept((int) (100 * sent / bundle.length()));
                        }
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                InputStream error = connection.getErrorStream();
                String text = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8).trim();
                throw new TELNOVELDesktopIOException(null, "The repository refused: " + code + " "
                        + (text.isEmpty() ? connection.getResponseMessage() : text), url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (TELNOVELDesktopIOException e) {
            throw e;
        } catch (IOException e) {
            throw new TELNOVELDesktopIOException(e, "Could not reach the repository: " + e.getMessage(), url);
        }
    }
}
