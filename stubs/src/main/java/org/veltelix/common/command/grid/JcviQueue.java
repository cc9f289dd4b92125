// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

/**
 * The Grid Engine queues a job can ask for, by the names users give them.
 */
public enum JcviQueue {
    DEFAULT("default.q"),
    FAST("fast.q"),
    HIMEM("himem.q");

    private final String queueName;

    JcviQueue(String queueName) {
        this.queueName = queueName;
    }

    /** The queue's name in Grid Engine. */
    public String getQueueName() {
        return queueName;
    }

    /**
     * The queue for a user's name of it: 'default', 'fast' or 'himem' (any
     * case).
     *
     * @throws IllegalArgumentException for any other name.
     */
    public static JcviQueue getQueueFor(String name) {
        for (JcviQueue queue : values()) {
            if (queue.name().equalsIgnoreCase(name)) {
                return queue;
            }
        }
        throw new IllegalArgumentException("unknown grid queue '" + name + "'; use 'default', 'fast' or 'himem'");
    }
}
