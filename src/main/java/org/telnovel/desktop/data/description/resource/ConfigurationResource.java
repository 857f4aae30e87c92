/*
 * Models one configuration value tied to a referable resource and converts it to and from RDF. The
 * value is stored as an rdf:value literal whose datatype encodes the reference kind: plain string
 * for inline values, the IWIR file type for bundled files, and anyURI for URI references.
 * dc:subject links the configuration to the referable resource. fromResource reads that literal
 * back into refType and value, toResource writes it, and setBundleFile keeps value equal to the
 * bundled file's path.
 */
package org.telnovel.desktop.data.description.resource;

import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDF;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.IWIRDataType;

public class ConfigurationResource extends TELNOVELResource {

    public static enum RefTypes {
        INLINE_REF, FILE_REF, URI_REF
    };

    protected ReferableResource referableResource;
    protected String value;
    protected String fileName;
    protected String id;
    protected BundleFile bundleFile;
    protected RefTypes refType;
    protected boolean attached = false;

    public ConfigurationResource(String id) {
        this.id = id;
    }

    /**
     * Takes id from the URI of the resource's dc:subject object, so the resource must carry that
     * property; Jena returns null when it is absent.
     */
    public ConfigurationResource(Resource r) throws TELNOVELDesktopIOException {
        super(r);
        id = r.getPropertyResourceValue(DC.subject).getURI();

    }

    /**
     * Starts as an empty inline value; callers switch kind and value through the setters.
     */
    public ConfigurationResource(ReferableResource referableResource) {
        this.referableResource = referableResource;
        refType = RefTypes.INLINE_REF;
        value = "";

    }

    /**
     * Copies the reference, kind, value, bundle file and base URI, but not id, fileName or
     * attached. setBundleFile runs after setValue, so with a non-null bundle file the clone's
     * value becomes that file's path.
     */
    public ConfigurationResource cloneResource() {

        ConfigurationResource clone = new ConfigurationResource(referableResource);
        clone.setRefType(refType);
        clone.setValue(value);
        clone.setBundleFile(bundleFile);
        clone.setBaseURI(baseURI);
        return clone;

    }

    @Override
    protected void fromResource(Resource resource) {

        Literal l = resource.getProperty(RDF.value).getLiteral();
        System.out.println(l.getDatatype());
        System.out.println(l.getDatatype().getURI());

        // Dispatches on the literal's datatype URI. For the file type the parsed value is a
        // BaseDatatype.TypedValue, so its lexical form is taken and also kept as fileName. A
        // datatype matching none of the three leaves refType and value unchanged.
        if (l.getDatatype().getURI().equals(XSDDatatype.XSDstring.getURI())) {
            refType = RefTypes.INLINE_REF;
            value = (String) l.getValue();
        } else if (l.getDatatype().getURI().equals(IWIRDataType.IWIRfile.getURI())) {
            refType = RefTypes.FILE_REF;


            BaseDatatype.TypedValue valueObj = (BaseDatatype.TypedValue) l.getValue();
            value = valueObj.lexicalValue;
            fileName = value;
        } else if (l.getDatatype().getURI().equals(XSDDatatype.XSDanyURI.getURI())) {
            refType = RefTypes.URI_REF;
            value = (String) l.getValue();
        }

    }

    @Override
    public Resource toResource(Model model) {

        // Registers the IWIR datatypes with Jena's global TypeMapper so literals of these types
        // are recognised by URI when the model is written and read back.
        TypeMapper.getInstance().registerDatatype(IWIRDataType.IWIRfile);
        TypeMapper.getInstance().registerDatatype(IWIRDataType.IWIRstring);

        Resource r = model.createResource();
        Literal literal;
        if (refType == RefTypes.FILE_REF) {
            // File references write the bundle file's path rather than value, so bundleFile must
            // be set for FILE_REF.
            literal = model.createTypedLiteral(bundleFile.getFilepath(), IWIRDataType.IWIRfile);
        } else if (refType == RefTypes.URI_REF) {
            literal = model.createTypedLiteral(this.value, XSDDatatype.XSDanyURI);
        } else {
            literal = model.createTypedLiteral(this.value, XSDDatatype.XSDstring);
        }

        r.addLiteral(RDF.value, literal);
        r.addProperty(DC.subject, referableResource.toReference(model));

        return r;
    }

    public ReferableResource getReferableResource() {
        return referableResource;
    }

    public void setReferableResource(ReferableResource referableResource) {
        this.referableResource = referableResource;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public BundleFile getBundleFile() {
        return bundleFile;
    }

    /**
     * Marks the file as a data file and copies its path into value; null clears the file but
     * leaves value as it was.
     */
    public void setBundleFile(BundleFile bundleFile) {
        if (bundleFile != null) {
            bundleFile.setType(BundleFile.FileType.DATA_FILE);
            this.value = bundleFile.getFilepath();
        }
        this.bundleFile = bundleFile;
    }

    public RefTypes getRefType() {
        return refType;
    }

    public void setRefType(RefTypes refType) {
        this.refType = refType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    @Override
    public String toString() {
        if (getRefType() == RefTypes.FILE_REF) {
            // Splitting with limit 2 drops only the first path segment: "data/in/x.txt" gives
            // "in/x.txt", and a value without "/" is returned whole.
            String[] values = value.split("/", 2);
            if (values.length > 1) {
                return values[1];
            }
        }

        return value;
    }
}
