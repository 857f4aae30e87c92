package org.telnovel.desktop.data.util.commandline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The options found by one parse, keyed by their short names. An option given several times
 * keeps every occurrence.
 */
public class OptionValues {

    private final Map<String, List<OptionValue>> options = new LinkedHashMap<String, List<OptionValue>>();

    /**
     * Records one occurrence of an option.
     */
    void add(String shortOpt, OptionValue value) {
        List<OptionValue> list = options.get(shortOpt);
        if (list == null) {
            list = new ArrayList<OptionValue>();
            options.put(shortOpt, list);
        }
        list.add(value);
    }

    /**
     * @param shortOpt the option's short name, e.g. {@code Option.getShortOpt()}
     * @return whether the option was given
     */
    public boolean hasOption(String shortOpt) {
        return options.containsKey(shortOpt);
    }

    /**
     * @param shortOpt the option's short name
     * @return the first occurrence of the option, or {@code null} if it was not given
     */
    public OptionValue getOption(String shortOpt) {
        List<OptionValue> list = options.get(shortOpt);
        return list == null ? null : list.get(0);
    }

    /**
     * For options that may be repeated, such as input ports.
     * 
     * @param shortOpt the option's short name
     * @return every occurrence of the option in the order given; empty if it was not given
     */
    public List<OptionValue> getAllOptionValues(String shortOpt) {
        List<OptionValue> list = options.get(shortOpt);
        if (list == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(list);
    }
}
