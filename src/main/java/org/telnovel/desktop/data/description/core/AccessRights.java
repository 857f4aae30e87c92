/*
 * Holds who may use an abstract workflow: an owner id, a group id and five permission flags.
 * AbstractWorkflow copies them between the workflow's RDF description and this object through the
 * package-private readFrom and addTo. Missing ids read as 0, and a flag reads true only when the
 * boolean literal true is present. addTo writes all seven values, false flags included, so a later
 * read sees each one.
 */
package org.telnovel.desktop.data.description.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Who may use an abstract workflow in a repository: its owner and group, and what the group and
 * others may do.
 */
public class AccessRights {

    private int ownerId;
    private int groupId;
    private boolean groupRead;
    private boolean groupModify;
    private boolean groupDownload;
    private boolean othersRead;
    private boolean othersDownload;

    /**
     * Reads the rights from the description of a workflow.
     */
    void readFrom(Resource r) {
        // Example: no ownerId property gives 0; a literal 7 gives 7. A literal that is not an
        // integer makes getInt throw.
        ownerId = r.hasProperty(TELNOVEL.ownerId) ? r.getProperty(TELNOVEL.ownerId).getInt() : 0;
        groupId = r.hasProperty(TELNOVEL.groupId) ? r.getProperty(TELNOVEL.groupId).getInt() : 0;
        // hasLiteral matches only the literal true, so a missing property and a false value both
        // read as false.
        groupRead = r.hasLiteral(TELNOVEL.groupRead, true);
        groupModify = r.hasLiteral(TELNOVEL.groupModify, true);
        groupDownload = r.hasLiteral(TELNOVEL.groupDownload, true);
        othersRead = r.hasLiteral(TELNOVEL.othersRead, true);
        othersDownload = r.hasLiteral(TELNOVEL.othersDownload, true);
    }

    /**
     * Adds the rights to the description of a workflow.
     */
    void addTo(Resource r) {
        r.addLiteral(TELNOVEL.ownerId, ownerId);
        r.addLiteral(TELNOVEL.groupId, groupId);
        // flags and values are parallel arrays: index i pairs a property with its field, so both
        // must keep the same order and length; index 3 pairs othersRead with its field.
        Property[] flags = { TELNOVEL.groupRead, TELNOVEL.groupModify, TELNOVEL.groupDownload, TELNOVEL.othersRead,
                TELNOVEL.othersDownload };
        boolean[] values = { groupRead, groupModify, groupDownload, othersRead, othersDownload };
        for (int i = 0; i < flags.length; i++) {
            r.addLiteral(flags[i], values[i]);
        }
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isGroupRead() {
        return groupRead;
    }

    public void setGroupRead(boolean groupRead) {
        this.groupRead = groupRead;
    }

    public boolean isGroupModify() {
        return groupModify;
    }

    public void setGroupModify(boolean groupModify) {
        this.groupModify = groupModify;
    }

    public boolean isGroupDownload() {
        return groupDownload;
    }

    public void setGroupDownload(boolean groupDownload) {
        this.groupDownload = groupDownload;
    }

    public boolean isOthersRead() {
        return othersRead;
    }

    public void setOthersRead(boolean othersRead) {
        this.othersRead = othersRead;
    }

    public boolean isOthersDownload() {
        return othersDownload;
    }

    public void setOthersDownload(boolean othersDownload) {
        this.othersDownload = othersDownload;
    }
}
