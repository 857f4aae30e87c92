package org.telnovel.desktop.data.util.properties;

/**
 * A remote location that bundles are published to: its URI, whether it is a TELNOVEL
 * repository servlet (which offers groups, workflows and signature validation), and the user
 * name and password sent with every request.
 */
public class TELNOVELRepository {

    private String uri;

    private boolean telnovelServlet;

    private String username;

    private String password;

    /**
     * An empty repository entry, e.g. for a new row in the repository panels.
     */
    public TELNOVELRepository() {
        this("", false, "", "");
    }

    /**
     * @param uri the repository URI
     * @param telnovelServlet whether the URI is a TELNOVEL repository servlet
     * @param username the user name
     * @param password the password
     */
    public TELNOVELRepository(String uri, boolean telnovelServlet, String username, String password) {
        this.uri = uri;
        this.telnovelServlet = telnovelServlet;
        this.username = username;
        this.password = password;
    }

    /**
     * For a servlet repository the URI ends in "/", so request paths such as "groups" can be
     * appended directly; it is added when the stored URI lacks it. Any other URI is returned as
     * stored.
     * 
     * @return the repository URI
     */
    public String getUri() {
        if (telnovelServlet && uri != null && !uri.isEmpty() && !uri.endsWith("/")) {
            return uri + "/";
        }
        return uri;
    }

    /**
     * @param uri the repository URI
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * @return whether the URI is a TELNOVEL repository servlet
     */
    public boolean isTelnovelServlet() {
        return telnovelServlet;
    }

    /**
     * @param telnovelServlet whether the URI is a TELNOVEL repository servlet
     */
    public void setTelnovelServlet(boolean telnovelServlet) {
        this.telnovelServlet = telnovelServlet;
    }

    /**
     * @return the user name
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the user name
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the credentials for HTTP Basic authentication, "user:password" (a missing part is
     *         empty)
     */
    public String getUserCredentials() {
        return (username == null ? "" : username) + ":" + (password == null ? "" : password);
    }

    /**
     * @return the URI as stored
     */
    @Override
    public String toString() {
        return uri;
    }
}
