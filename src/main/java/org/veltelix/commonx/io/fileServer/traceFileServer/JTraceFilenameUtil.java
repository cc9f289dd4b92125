/*
 * Splits a trace file name, with or without a leading folder, at its last underscore: the parent
 * id lies before it and the numeric trace file id after it.
 */
package org.veltelix.commonx.io.fileServer.traceFileServer;

/**
 * Reads the parts of a file name given out by the trace file service:
 * {@code <LIMS parent id>_<trace file id>.<extension>}, for example
 * {@code JKAA01T00A01F_1234567.ztr}. The parent id (the sequence name) may
 * itself hold underscores; the trace file id is the number after the last one.
 */
public final class JTraceFilenameUtil {

	private JTraceFilenameUtil() {
	}

	public static String getLIMSParentIDFrom(String traceFileName) {
		String name = stripFolder(traceFileName);
		// For "a/JK_A01_77.ztr" this gives "JK_A01".
		return name.substring(0, name.lastIndexOf('_'));
	}

	public static long getTraceFileIDFrom(String traceFileName) {
		String name = stripFolder(traceFileName);
		int underscore = name.lastIndexOf('_');
		// The id ends at the first dot after the underscore, or at the end of the name, so
		// "X_12.ztr" and "X_12" both give 12.
		int dot = name.indexOf('.', underscore);
		return Long.parseLong(name.substring(underscore + 1, dot < 0 ? name.length() : dot));
	}

	private static String stripFolder(String traceFileName) {
		return traceFileName.substring(traceFileName.lastIndexOf('/') + 1);
	}
}
