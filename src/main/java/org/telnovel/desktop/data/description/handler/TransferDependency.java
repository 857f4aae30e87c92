package org.telnovel.desktop.data.description.handler;

/**
 * A dependency of a {@link TransferSignature} on its environment, with an optional value.
 */
public class TransferDependency extends TransferPort {

    /**
     * @return a table row: name, data type, value and the title of the value type
     */
    public Object[] listDetails() {
        return new Object[] { getName(), getType(), getValue(),
                getValueType() == null ? null : getValueType().getTitle() };
    }
}
