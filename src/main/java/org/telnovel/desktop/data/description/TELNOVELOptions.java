package org.telnovel.desktop.data.description;

import org.telnovel.desktop.data.util.commandline.Option;

/**
 * The options of the TELNOVEL Desktop command line ({@code CommandLine}). Each description
 * gives the layout of the option's values, in the order they are read.
 */
public final class TELNOVELOptions {

    /** -x: leave the command line at once, ignoring every other option. */
    public static final Option EXIT_OPTION = new Option("x", "exit",
            "Close TELNOVEL Desktop at once; other options on the line are ignored", false);

    /** -h: print the usage text. */
    public static final Option HELP_OPTION = new Option("h", "help",
            "Show this list of options", false);

    /** -d url [user [password]]: download a bundle and open it. */
    public static final Option DOWNLOAD_OPTION = new Option("d", "download",
            "url [user [password]]  Download a bundle from a repository and open it", true);

    /** -r path: open a bundle file. */
    public static final Option READ_OPTION = new Option("r", "read",
            "path  Open a bundle file", true);

    /** -w title: name the workflow implementation. */
    public static final Option WORKFLOW_OPTION = new Option("w", "workflow",
            "title  Name the workflow implementation, creating it if needed", true);

    /** -i id type [value|file:path]: add an input port; may be repeated. */
    public static final Option INPUT_OPTION = new Option("i", "input",
            "id type [value|file:path]  Add an input port with an optional value;"
                    + " a file: value is packed into the bundle (repeatable)", true);

    /** -o id type [value|file:path]: add an output port; may be repeated. */
    public static final Option OUTPUT_OPTION = new Option("o", "output",
            "id type [value|file:path]  Add an output port with an optional value;"
                    + " a file: value is packed into the bundle (repeatable)", true);

    /** -e id type [value|file:path]: add a dependency (environment); may be repeated. */
    public static final Option DEPENDENCY_OPTION = new Option("e", "dependency",
            "id type [value|file:path]  Add an environment dependency with an optional value;"
                    + " a file: value is packed into the bundle (repeatable)", true);

    /** -l name: set the workflow language. */
    public static final Option LANGUAGE_OPTION = new Option("l", "language",
            "name  Set the workflow language (one of the known languages)", true);

    /** -g name [version]: set the workflow engine. */
    public static final Option ENGINE_OPTION = new Option("g", "engine",
            "name [version]  Set the workflow engine and its version", true);

    /** -f path [description]: set the workflow definition file. */
    public static final Option DEFINITION_OPTION = new Option("f", "definition",
            "path [description]  Set the workflow definition file", true);

    /** -m path [description]: set the display image. */
    public static final Option IMAGE_OPTION = new Option("m", "image",
            "path [description]  Set the workflow's display image", true);

    /** -a name: set the application of the abstract workflow. */
    public static final Option APPLICATION_OPTION = new Option("a", "application",
            "name  Set the application; an unknown name creates a new one", true);

    /** -n name: set the domain of the abstract workflow. */
    public static final Option DOMAIN_OPTION = new Option("n", "domain",
            "name  Set the domain (one of the known domains)", true);

    /** -s path: save the bundle. */
    public static final Option SAVE_OPTION = new Option("s", "save",
            "path  Save the bundle as a zip file, then exit", true);

    /** -p url [user [password]]: publish the bundle. */
    public static final Option PUBLISH_OPTION = new Option("p", "publish",
            "url [user [password]]  Publish the bundle to a repository, then exit", true);

    /** All options of the command line, in the order the usage lists them. */
    public static final Option[] TELNOVEL_OPTIONS = {
            EXIT_OPTION, HELP_OPTION, DOWNLOAD_OPTION, READ_OPTION, WORKFLOW_OPTION,
            INPUT_OPTION, OUTPUT_OPTION, DEPENDENCY_OPTION, LANGUAGE_OPTION, ENGINE_OPTION,
            DEFINITION_OPTION, IMAGE_OPTION, APPLICATION_OPTION, DOMAIN_OPTION, SAVE_OPTION,
            PUBLISH_OPTION };

    private TELNOVELOptions() {
    }
}
