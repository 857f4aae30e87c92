package org.telnovel.desktop.data.util.vocab;

import com.hp.hpl.jena.datatypes.BaseDatatype;

/**
 * The IWIR data types that a port or dependency value may have. The text of a type, its
 * {@link #toString()}, is the data type text of ports and dependencies.
 */
public class IWIRDataType extends BaseDatatype {

    public static final String NS = "http://telnovel-workflow/iwir#";

    public static final IWIRDataType IWIRfile = new IWIRDataType("file");

    public static final IWIRDataType IWIRstring = new IWIRDataType("string");

    private final String name;

    private IWIRDataType(String name) {
        super(NS + name);
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
