package org.telnovel.desktop.data.description.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * An application domain concept. Domains form a tree under a root domain.
 */
public class Domain {

    private final String id;

    private final String shortId;

    private final List<Domain> domains = new ArrayList<Domain>();

    public Domain(String id, String shortId) {
        this.id = id;
        this.shortId = shortId;
    }

    /**
     * Finds a domain in this tree by its short id or id, ignoring case.
     *
     * @param name the short id or id
     * @return the domain, or null when none has that name
     */
    public Domain returnDomain(String name) {
        if (shortId.equalsIgnoreCase(name) || id.equalsIgnoreCase(name)) {
            return this;
        }
        for (Domain d : domains) {
            Domain found = d.returnDomain(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return the sub-domains
     */
    public List<Domain> getDomains() {
        return domains;
    }

    public String getId() {
        return id;
    }

    public String getShortId() {
        return shortId;
    }

    @Override
    public String toString() {
        return shortId;
    }
}
