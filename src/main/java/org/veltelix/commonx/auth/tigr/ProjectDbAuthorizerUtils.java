/*
 * Registers the shared login options on an Apache Commons CLI Options and, after parsing, turns
 * them into project database authorizers. Callers add the options in the single or the multiple
 * form, parse the arguments, then call a getter. The single-project getters build the full list
 * and return its first entry. The password is read once, from a pass file or from the console, and
 * one DefaultJCVIAuthorizer holding it is shared by every authorizer returned.
 */
package org.veltelix.commonx.auth.tigr;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.commonx.auth.DefaultJCVIAuthorizer;

/**
 * The login options of the programs that open project databases, and
 * reading them back:
 * <pre>
 * -S, --Server   server name (default: see {@link DefaultProjectDbAuthorizer})
 * -D             database (project); a comma separated list in the multiple form
 * -U, --username user name (default: the user running the program)
 * -p, --passfile file whose first line is the password; without it the
 *                password is asked on the console
 * </pre>
 */
public final class ProjectDbAuthorizerUtils {

	private ProjectDbAuthorizerUtils(){
	}

	public static void addProjectDbLoginOptionsTo(Options options, boolean required){
		addLoginOptionsTo(options, required, "name of database");
	}

	public static void addMultipleProjectDbLoginOptionsTo(Options options, boolean required){
		addLoginOptionsTo(options, required, "comma separated list of databases");
	}

	/**
	 * Both public forms add the same four options and differ only in the -D help text. Only -D can
	 * be made required; the other options are always optional.
	 */
	private static void addLoginOptionsTo(Options options, boolean required, String databaseDescription){
		options.addOption(new CommandLineOptionBuilder("S", "name of server")
				.longName("Server")
				.build());
		options.addOption(new CommandLineOptionBuilder("D", databaseDescription)
				.isRequired(required)
				.build());
		options.addOption(new CommandLineOptionBuilder("U", "name of user")
				.longName("username")
				.build());
		options.addOption(new CommandLineOptionBuilder("p", "password file")
				.longName("passfile")
				.build());
	}

	public static ProjectDbAuthorizer getProjectDbAuthorizerFrom(CommandLine commandLine) throws FileNotFoundException{
		// System.console() is null when the program has no interactive terminal, so a missing -p
		// then fails.
		return getProjectDbAuthorizerFrom(commandLine, System.console());
	}

	/**
	 * @param console where to ask for the password when no pass file is
	 * given; may be null.
	 * @throws FileNotFoundException if the pass file does not exist.
	 */
	public static ProjectDbAuthorizer getProjectDbAuthorizerFrom(CommandLine commandLine, Console console) throws FileNotFoundException{
		// With -D "a,b" this returns the authorizer for a and ignores b.
		return getMultipleProjectDbAuthorizersFrom(commandLine, console).get(0);
	}

	public static List<ProjectDbAuthorizer> getMultipleProjectDbAuthorizersFrom(CommandLine commandLine) throws FileNotFoundException{
		return getMultipleProjectDbAuthorizersFrom(commandLine, System.console());
	}

	/**
	 * One authorizer per database in the -D list, all with the same
	 * server, user and password.
	 * @param console where to ask for the password when no pass file is
	 * given; may be null.
	 * @throws FileNotFoundException if the pass file does not exist.
	 */
	public static List<ProjectDbAuthorizer> getMultipleProjectDbAuthorizersFrom(CommandLine commandLine, Console console) throws FileNotFoundException{
		// Without -U, the operating system user running the JVM is used.
		String username = commandLine.hasOption("U") ? commandLine.getOptionValue("U") : System.getProperty("user.name");
		char[] password = readPassword(commandLine, username, console);
		// Made once, before the loop, so every returned authorizer wraps this one login and
		// reports closed once it is closed.
		DefaultJCVIAuthorizer login = new DefaultJCVIAuthorizer(username, password);
		List<ProjectDbAuthorizer> authorizers = new ArrayList<ProjectDbAuthorizer>();
		// Each name is trimmed, so "a, b" gives projects a and b. The server is the -S value or
		// null, and the builder turns null into its default.
		for(String project : commandLine.getOptionValue("D").split(",")){
			authorizers.add(new DefaultProjectDbAuthorizer.Builder(login)
								.server(commandLine.getOptionValue("S"))
								.project(project.trim())
								.build());
		}
		return authorizers;
	}

	private static char[] readPassword(CommandLine commandLine, String username, Console console) throws FileNotFoundException{
		// A pass file is used even when a console is also available.
		if(commandLine.hasOption("p")){
			return readPassFile(new File(commandLine.getOptionValue("p")));
		}
		if(console == null){
			throw new IllegalStateException("no password file given (-p) and no console to ask for the password");
		}
		// The prompt shows the user name. Console.readPassword does not echo the typed characters
		// and returns null if the input ends.
		return console.readPassword("password for %s: ", username);
	}

	private static char[] readPassFile(File passFile) throws FileNotFoundException{
		// The file is read as UTF-8. A missing file surfaces here as the declared
		// FileNotFoundException from the stream constructor.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(passFile), StandardCharsets.UTF_8));
		try{
			try{
				String line = reader.readLine();
				// Only the first line counts, with surrounding whitespace trimmed. An empty file
				// gives an empty array rather than null.
				return line == null ? new char[0] : line.trim().toCharArray();
			}finally{
				reader.close();
			}
		}catch(IOException e){
			// Read and close failures are wrapped unchecked, so that the method declares only
			// FileNotFoundException.
			throw new UncheckedIOException("could not read password file " + passFile, e);
		}
	}
}
