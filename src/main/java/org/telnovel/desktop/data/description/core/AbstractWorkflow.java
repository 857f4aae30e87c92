/*
 * Extends the abstract task with a workflow signature, access rights, an application and a domain.
 * fromResource reads them after the task's own properties, and toResource writes them after the
 * task's own statements. Signature and access rights are made on first use by their getters, so
 * both are always read and written. Application and domain are optional and are written only when
 * set.
 */
package org.telnovel.desktop.data.description.core;

import java.io.InputStream;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;

import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * The abstract workflow that implementations implement: its signature, its application and
 * domain, and the access rights it is published with.
 */
public class AbstractWorkflow extends AbstractTask {

    public static final Resource NODE = TELNOVEL.AbstractWorkflow;

    /**
     * Null until getSignature first runs; the getter is used everywhere in this class so the field
     * is never dereferenced while null.
     */
    private WorkflowSignature signature;
    private AccessRights accessRights;
    private Application application;
    private Domain domain;

    public AbstractWorkflow() {
    }

    public AbstractWorkflow(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        super(in, baseURI);
    }

    @Override
    public Resource getNode() {
        return NODE;
    }

    @Override
    protected void fromResource(Resource r) {
        super.fromResource(r);
        // fromResource declares no checked exceptions, so a signature read failure is wrapped in
        // an unchecked exception that keeps the original as its cause.
        try {
            getSignature().readFrom(r);
        } catch (TELNOVELDesktopIOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        getAccessRights().readFrom(r);
        // getPropertyResourceValue gives null when the property is absent, leaving the application
        // as it was; the same holds for the domain below.
        Resource a = r.getPropertyResourceValue(TELNOVEL.application);
        if (a != null) {
            application = new Application(string(a, DC.identifier), string(a, TELNOVEL.shortId));
        }
        Resource d = r.getPropertyResourceValue(TELNOVEL.domain);
        if (d != null) {
            domain = new Domain(string(d, DC.identifier), string(d, TELNOVEL.shortId));
        }
    }

    @Override
    public Resource toResource(Model model) {
        // The parent's statements come first on the returned resource; signature and rights
        // follow, and null application or domain adds nothing.
        Resource r = super.toResource(model);
        getSignature().addTo(r, model);
        getAccessRights().addTo(r);
        if (application != null) {
            r.addProperty(TELNOVEL.application, concept(model, application.getId(), application.getShortId()));
        }
        if (domain != null) {
            r.addProperty(TELNOVEL.domain, concept(model, domain.getId(), domain.getShortId()));
        }
        return r;
    }

    public WorkflowSignature getSignature() {
        if (signature == null) signature = new WorkflowSignature();
        return signature;
    }

    public void setSignature(WorkflowSignature signature) {
        this.signature = signature;
    }

    public AccessRights getAccessRights() {
        if (accessRights == null) accessRights = new AccessRights();
        return accessRights;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }
}
