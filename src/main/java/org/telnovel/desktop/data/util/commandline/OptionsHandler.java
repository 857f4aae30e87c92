package org.telnovel.desktop.data.util.commandline;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses command line arguments against a fixed set of {@link Option}s.
 * <p>
 * A token "-x" or "--name" that names a known option (by its short or long name) starts that
 * option; the tokens after it, up to the next option, are its values. For example
 * {@code -w title -i in1 file file:/tmp/a.txt -i in2 string hello -s out.zip}. Empty tokens, as
 * left by splitting "a  b" on single spaces, are skipped. Any other token starting with '-' is
 * an unknown option, except a lone "-" and negative numbers such as "-5", which are values.
 */
public class OptionsHandler {

    private static final Pattern NUMBER = Pattern.compile("-\\d+(\\.\\d+)?");

    private final Option[] options;

    private OptionValues optionValues = new OptionValues();

    /**
     * @param options the known options
     */
    public OptionsHandler(Option[] options) {
        this.options = options.clone();
    }

    /**
     * Parses the arguments. On success the result replaces that of the previous parse.
     * 
     * @param args the arguments, e.g. a typed line split on single spaces
     * @throws ArgumentParsingException for an unknown option, a value given before any option,
     *             or a value given to an option that takes none
     */
    public void parse(String[] args) throws ArgumentParsingException {
        OptionValues result = new OptionValues();
        Option current = null;
        List<String> values = new ArrayList<String>();
        for (String arg : args) {
            if (arg == null || arg.isEmpty()) {
                continue;
            }
            if (isOptionToken(arg)) {
                Option option = find(arg);
                if (option == null) {
                    throw new ArgumentParsingException("Unknown option: " + arg
                            + ". Use -h for the list of options.");
                }
                if (current != null) {
                    result.add(current.getShortOpt(), new OptionValue(values));
                }
                current = option;
                values.clear();
            } else {
                if (current == null) {
                    throw new ArgumentParsingException("Value \"" + arg
                            + "\" does not follow an option. Use -h for the list of options.");
                }
                if (!current.hasValues()) {
                    throw new ArgumentParsingException("Option -" + current.getShortOpt()
                            + " takes no values, but was given \"" + arg + "\".");
                }
                values.add(arg);
            }
        }
        if (current != null) {
            result.add(current.getShortOpt(), new OptionValue(values));
        }
        optionValues = result;
    }

    /**
     * @return the options found by the last successful parse; empty before the first
     */
    public OptionValues getOptionValues() {
        return optionValues;
    }

    /**
     * @return the usage text, one line per option with its names and description
     */
    public String usage() {
        StringBuilder sb = new StringBuilder("Options:");
        int width = 0;
        for (Option option : options) {
            width = Math.max(width, names(option).length());
        }
        for (Option option : options) {
            String names = names(option);
            sb.append(System.lineSeparator()).append("  ").append(names);
            for (int i = names.length(); i < width + 2; i++) {
                sb.append(' ');
            }
            sb.append(option.getDescription());
        }
        return sb.toString();
    }

    private static String names(Option option) {
        return "-" + option.getShortOpt() + ", --" + option.getLongOpt();
    }

    private static boolean isOptionToken(String arg) {
        return arg.startsWith("-") && arg.length() > 1 && !NUMBER.matcher(arg).matches();
    }

    /**
     * @return the option named by "-name" or "--name" (short or long name), or null
     */
    private Option find(String arg) {
        String name = arg.startsWith("--") ? arg.substring(2) : arg.substring(1);
        for (Option option : options) {
            if (name.equals(option.getShortOpt()) || name.equals(option.getLongOpt())) {
                return option;
            }
        }
        return null;
    }
}
