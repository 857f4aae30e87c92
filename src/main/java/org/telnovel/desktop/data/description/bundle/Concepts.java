package org.telnovel.desktop.data.description.bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.description.workflow.Tasktype;

/**
 * The ontology concepts that a workflow is described with: languages, applications, domains,
 * tasktypes and engines.
 * <p>
 * The concepts file has one concept a line, its fields separated by tabs: the kind
 * ({@code language}, {@code application}, {@code domain}, {@code tasktype} or {@code engine}),
 * the id and the short id; a domain may add the id of its parent domain. Lines starting with #
 * are comments.
 */
public class Concepts {

    private final List<Language> languages = new ArrayList<Language>();
    private final List<Application> applications = new ArrayList<Application>();
    private final Domain domain = new Domain("domain", "All Domains");
    private final List<Tasktype> tasktypes = new ArrayList<Tasktype>();
    private final Set<String> engines = new LinkedHashSet<String>();
    private final List<String> lines = new ArrayList<String>();

    /**
     * Reads a concepts file.
     *
     * @param in the concepts file
     * @throws IOException when it cannot be read or a line is not a concept
     */
    public Concepts(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if (f.length < 3) {
                throw new IOException("Not a concept: " + line);
            }
            lines.add(line);
            if (f[0].equals("language")) {
                languages.add(new Language(f[1], f[2]));
            } else if (f[0].equals("application")) {
                applications.add(new Application(f[1], f[2]));
            } else if (f[0].equals("domain")) {
                Domain parent = f.length > 3 ? domain.returnDomain(f[3]) : null;
                (parent == null ? domain : parent).getDomains().add(new Domain(f[1], f[2]));
            } else if (f[0].equals("tasktype")) {
                tasktypes.add(new Tasktype(f[2]));
            } else if (f[0].equals("engine")) {
                engines.add(f[2]);
            } else {
                throw new IOException("Unknown concept: " + line);
            }
        }
    }

    /**
     * Writes these concepts in the concepts file format.
     */
    public void write(OutputStream out) {
        PrintWriter writer = new PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8));
        for (String line : lines) {
            writer.println(line);
        }
        writer.flush();
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public List<Application> getApplications() {
        return applications;
    }

    /**
     * @return the root of the domain tree
     */
    public Domain getDomain() {
        return domain;
    }

    public List<Tasktype> getTasktypes() {
        return tasktypes;
    }

    /**
     * @return the short ids of the languages
     */
    public Set<String> getLanguagesAsStrings() {
        Set<String> names = new LinkedHashSet<String>();
        for (Language l : languages) {
            names.add(l.getShortId());
        }
        return names;
    }

    /**
     * @return the names of the engines
     */
    public Set<String> getEnginesAsStrings() {
        return engines;
    }
}
