package org.telnovel.desktop.data.description.bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A file held in a bundle. Its path inside the bundle is its prefix (a folder such as the uuid of
 * the resource it belongs to, followed by a slash) and its name. Its bytes are in a file on this
 * machine. A folder holds the files under it.
 */
public class BundleFile {

    public static enum FileType {
        DEFINITION_FILE, IMAGE_FILE, DATA_FILE, BUNDLE_FILE
    }

    private String name;
    private String prefix;
    private File file;
    private FileType type;
    private String description;
    private final Set<BundleFile> bundleFiles = new LinkedHashSet<BundleFile>();

    /**
     * A file or folder on this machine, placed in the bundle under the prefix.
     *
     * @param file the file or folder
     * @param prefix the folder inside the bundle, ending with a slash, or empty for the root
     * @throws TELNOVELDesktopIOException when the file does not exist
     */
    public BundleFile(File file, String prefix) throws TELNOVELDesktopIOException {
        if (!file.exists()) {
            throw new TELNOVELDesktopIOException(null, "File Not Found", file.getPath());
        }
        this.file = file;
        this.prefix = prefix;
        this.name = file.getName();
        addFiles(file, getFilepath() + "/");
    }

    private void addFiles(File folder, String folderPrefix) throws TELNOVELDesktopIOException {
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    addFiles(f, folderPrefix + f.getName() + "/");
                } else {
                    BundleFile bf = new BundleFile(f, folderPrefix);
                    bf.setType(FileType.BUNDLE_FILE);
                    bundleFiles.add(bf);
                }
            }
        }
    }

    /**
     * A file at the bundle root whose bytes are read from the stream.
     *
     * @param in the bytes of the file
     * @param name the name of the file
     * @throws IOException when the stream cannot be copied
     */
    public BundleFile(InputStream in, String name) throws IOException {
        File folder = Locations.getTempFile("stream");
        folder.delete();
        folder.mkdirs();
        this.file = new File(folder, name);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        this.prefix = "";
        this.name = name;
    }

    /**
     * A file described in a bundle's RDF. Its bytes are found with {@link #setFile(File)}.
     *
     * @param r the description
     */
    public BundleFile(Resource r) {
        String path = r.getProperty(TELNOVEL.path).getString();
        prefix = path.substring(0, path.lastIndexOf('/') + 1);
        name = path.substring(prefix.length());
        if (r.hasProperty(TELNOVEL.fileType)) {
            type = FileType.valueOf(r.getProperty(TELNOVEL.fileType).getString());
        }
        if (r.hasProperty(DC.description)) {
            description = r.getProperty(DC.description).getString();
        }
    }

    /**
     * @return the description of this file, added to the model
     */
    public Resource toResource(Model model) {
        Resource r = model.createResource();
        r.addProperty(TELNOVEL.path, getFilepath());
        if (type != null) r.addProperty(TELNOVEL.fileType, type.name());
        if (description != null) r.addProperty(DC.description, description);
        return r;
    }

    /**
     * Copies the bytes of the file to the stream.
     */
    public void writeTo(OutputStream out) throws IOException {
        Files.copy(file.toPath(), out);
    }

    /**
     * @return the path of the file inside the bundle
     */
    public String getFilepath() {
        return prefix + name;
    }

    /**
     * @return the path of the file inside the bundle, under which it is zipped
     */
    public String getFilename() {
        return getFilepath();
    }

    /**
     * @return whether the bytes of this file are on this machine
     */
    public boolean hasSystemPath() {
        return file != null && file.isFile();
    }

    /**
     * @return whether the bytes of this file are on this machine
     */
    public boolean hasMachinePath() {
        return hasSystemPath();
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the files under this folder, empty for a file
     */
    public Set<BundleFile> getBundleFiles() {
        return bundleFiles;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BundleFile && ((BundleFile) o).getFilepath().equals(getFilepath());
    }

    @Override
    public int hashCode() {
        return getFilepath().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
