package org.telnovel.desktop.data.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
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
     * @throws IOException when the bundle cannot be written
     */
    public static File bundle(File target, AggregatedResource resource) throws IOException {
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
}
