package org.telnovel.desktop.data.cli;

import java.io.IOException;

import org.telnovel.desktop.data.CommandLine;

/**
 * Builds a repository URL for the command line. Whatever the command line left out, the
 * repository URL and the credentials, is asked for at the prompt.
 */
public abstract class PathGenerator {

    protected final CommandLine cli;
    protected String url;
    protected String username;
    protected String password;

    protected PathGenerator(CommandLine cli) {
        this.cli = cli;
    }

    /**
     * @return the value, or when it is null the answer to the prompt
     */
    protected String ask(String value, String message) throws IOException {
        return value != null ? value : cli.inputAlert(message);
    }

    /**
     * Asks for what is missing.
     *
     * @return the repository URL, ending with a slash
     */
    protected String getRepository() throws IOException {
        url = ask(url, "Repository URL");
        username = ask(username, "User name");
        password = ask(password, "Password");
        return url.endsWith("/") ? url : url + "/";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
