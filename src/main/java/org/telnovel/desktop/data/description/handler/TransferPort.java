/*
 * A plain holder for one port's name, description and data type, its value, and how that value is
 * given.
 */
package org.telnovel.desktop.data.description.handler;

/**
 * A port of a {@link TransferSignature}: its name, description, data type and optional value.
 */
public class TransferPort {

    private String name;
    private String description;
    /**
     * The data type as text; how the value is given is kept separately in valueType.
     */
    private String type;
    private String value;
    /**
     * Defaults to an inline string, so a port whose value type is never set still reports one;
     * setValueType can still set it to null.
     */
    private TransferSignature.ValueType valueType = TransferSignature.ValueType.INLINE_STRING;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TransferSignature.ValueType getValueType() {
        return valueType;
    }

    public void setValueType(TransferSignature.ValueType valueType) {
        this.valueType = valueType;
    }
}
