package org.telnovel.desktop.data.util.commandline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One occurrence of an option on the command line, with the values that followed it.
 */
public class OptionValue {

    private final List<String> values;

    /**
     * @param values the values that followed the option, in order
     */
    OptionValue(List<String> values) {
        this.values = Collections.unmodifiableList(new ArrayList<String>(values));
    }

    /**
     * @return the first value, or {@code null} if none was given
     */
    public String getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * @return all values in the order given; empty if none was given
     */
    public List<String> getValues() {
        return values;
    }
}
