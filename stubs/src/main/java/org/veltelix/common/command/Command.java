// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An external command line: an executable with its options (name and
 * value) and flags, kept in the order they were given.
 */
public class Command {

    private final File executable;
    /** option or flag name to its value; a flag has none (null). */
    private final Map<String, String> arguments = new LinkedHashMap<String, String>();

    public Command(File executable) {
        this.executable = executable;
    }

    /**
     * Sets an option, name with its dash ({@code "-tuple"}); setting it again
     * replaces the value.
     */
    public void setOption(String opt, String value) {
        arguments.put(opt, value);
    }

    public void addFlag(String flag) {
        arguments.put(flag, null);
    }

    public File getExecutable() {
        return executable;
    }

    /** The arguments after the executable, as the process gets them. */
    public List<String> getArguments() {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : arguments.entrySet()) {
            list.add(entry.getKey());
            if (entry.getValue() != null) {
                list.add(entry.getValue());
            }
        }
        return list;
    }
}
