/*
 * Maps an output type name to a reporter.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

public class QueueReporterFactory {
    public enum Type{
        CSV,
        CONSOLE;
    }

    public static QueueReporter getQueueReporter(Type type){
        if(type == Type.CSV){
            return new CSVQueueReporter();
        }
        // Every value other than CSV, including null, gives the console reporter.
        return new ConsoleQueueReporter();
    }
}
