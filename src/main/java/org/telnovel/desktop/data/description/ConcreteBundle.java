package org.telnovel.desktop.data.description;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.AbstractTask;
import org.telnovel.desktop.data.description.core.ConcreteTask;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.util.AggregatedResourceFactory;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A bundle read from its zip: the primary resource with all it aggregates. The bundle's files
 * are unpacked into the temp folder, and each bundle file points at its unpacked bytes.
 */
public class ConcreteBundle {

    private final AggregatedResource aggregatedResource;

    /**
     * @param file the zip of the bundle
     * @throws TELNOVELDesktopIOException when the bundle cannot be read
     */
    public ConcreteBundle(File file) throws TELNOVELDesktopIOException {
        try {
            File folder = Locations.getTempFile("bundle");
            folder.delete();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(folder, entry.getName());
                    if (!entry.isDirectory()) {
                        target.getParentFile().mkdirs();
                        Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            File map = new File(folder, DataUtils.RESOURCE_MAP);
            if (!map.isFile()) {
                throw new TELNOVELDesktopIOException(null, "Not a bundle", file.getName());
            }
            Model model = ModelFactory.createDefaultModel();
            try (InputStream in = new FileInputStream(map)) {
                model.read(in, null);
            }
            Resource primary = model.listSubjectsWithProperty(RDF.type, TELNOVEL.ResourceMap).next()
                    .getPropertyResourceValue(TELNOVEL.describes);
            try (InputStream in = new FileInputStream(new File(folder, DataUtils.METADATA))) {
                aggregatedResource = new AggregatedResourceFactory().castResource(
                        primary.getPropertyResourceValue(RDF.type), in, primary.getURI());
            }
            attach(aggregatedResource, folder);
        } catch (TELNOVELDesktopIOException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new TELNOVELDesktopIOException(null, "Could not read bundle: " + e.getMessage(), file.getName());
        }
    }

    /**
     * Points the bundle files of the resource, and of all it aggregates, at their unpacked bytes.
     */
    private static void attach(AggregatedResource resource, File folder) {
        if (resource != null) {
            for (BundleFile bf : resource.getBundleFiles()) {
                bf.setFile(new File(folder, bf.getFilepath()));
            }
            for (AggregatedResource child : resource.getAggregatedResources()) {
                attach(child, folder);
            }
        }
    }

    /**
     * @return the primary resource of the bundle
     */
    public AggregatedResource getAggregatedResource() {
        return aggregatedResource;
    }

    /**
     * @return the primary resource when it is a concrete task, else the first concrete task it
     *         aggregates, or null
     */
    public ConcreteTask getPrimaryConcreteTask() {
        return (ConcreteTask) find(ConcreteTask.class);
    }

    /**
     * @return the primary resource when it is an abstract task, else the first abstract task it
     *         aggregates, or null
     */
    public AbstractTask getPrimaryAbstractTask() {
        return (AbstractTask) find(AbstractTask.class);
    }

    private AggregatedResource find(Class<? extends AggregatedResource> type) {
        if (type.isInstance(aggregatedResource)) {
            return aggregatedResource;
        }
        for (AggregatedResource ar : aggregatedResource.getAggregatedResources()) {
            if (type.isInstance(ar)) {
                return ar;
            }
        }
        return null;
    }

    /**
     * @return the mappings that the primary concrete task aggregates
     */
    public List<Mapping> getPrimaryMappings() {
        List<Mapping> mappings = new ArrayList<Mapping>();
        ConcreteTask task = getPrimaryConcreteTask();
        if (task != null) {
            for (AggregatedResource ar : task.getAggregatedResources()) {
                if (ar instanceof Mapping) {
                    mappings.add((Mapping) ar);
                }
            }
        }
        return mappings;
    }
}
