// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Helpers for the command-line programs: the help option, parsing and line lists.
 */
public final class CommandLineUtils {

    private CommandLineUtils() {
    }

    /**
     * The help option: {@code -h} or {@code -help}, no argument.
     */
    public static Option createHelpOption() {
        return new Option("h", "help", false, "show this help message");
    }

    /**
     * Is help asked for ({@code -h}, {@code -help} or {@code --help}) anywhere
     * in the raw arguments? Checked before parsing, so required options
     * don't get in the way.
     */
    public static boolean helpRequested(String[] args) {
        for (String arg : args) {
            if ("-h".equals(arg) || "-help".equals(arg) || "--help".equals(arg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the arguments; options with names longer than one letter are
     * written with a single dash ({@code -project_code}).
     */
    public static CommandLine parseCommandLine(Options options, String[] args) throws ParseException {
        return new GnuParser().parse(options, args);
    }

    /**
     * Every line of the file, in order, as written (not trimmed).
     */
    public static List<String> getLinesFromFile(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
