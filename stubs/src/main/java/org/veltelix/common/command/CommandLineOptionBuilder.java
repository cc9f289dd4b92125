// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command;

import org.apache.commons.cli.Option;

/**
 * Builds a commons-cli {@link Option}. By default the option takes one
 * argument; {@link #isFlag(boolean) isFlag(true)} makes it take none.
 */
public class CommandLineOptionBuilder {

    private final String opt;
    private final String description;
    private String longName;
    private boolean required = false;
    private boolean flag = false;

    public CommandLineOptionBuilder(String opt, String description) {
        this(opt, null, description);
    }

    public CommandLineOptionBuilder(String opt, String longName, String description) {
        this.opt = opt;
        this.longName = longName;
        this.description = description;
    }

    public CommandLineOptionBuilder longName(String longName) {
        this.longName = longName;
        return this;
    }

    public CommandLineOptionBuilder isRequired(boolean required) {
        this.required = required;
        return this;
    }

    public CommandLineOptionBuilder isFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public Option build() {
        Option option = new Option(opt, longName, !flag, description);
        option.setRequired(required);
        return option;
    }
}
