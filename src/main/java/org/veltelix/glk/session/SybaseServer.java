/*
 * Known database servers, each holding either its own host and port or an alias to another
 * constant. The getters follow the alias until they reach a constant that holds real values, so
 * aliases always report their target's values.
 */
package org.veltelix.glk.session;

public enum SybaseServer {
    SYBPROD         ("dbhost1.example"),
    SYBTIGR         (SYBPROD),
    SYBIL           ("dbhost2.example"),
    SYBANNOT        ("dbhost3.example"),
    TEST            (SYBIL);

    /**
     * Used by the single-argument host constructor; alias constants do not use it directly.
     */
    private static final int DEFAULT_PORT = 2025;

    private final String hostname;
    private final int port;
    private final SybaseServer alias;

    /**
     * The name must match a constant exactly, including case, or Enum.valueOf throws
     * IllegalArgumentException.
     */
    public static final SybaseServer getServerByName(String name) {
        return Enum.valueOf(SybaseServer.class, name);
    }

    private SybaseServer(final String hostname, final int port) {
        this.hostname = hostname;
        this.port = port;
        this.alias = null;
    }

    private SybaseServer(final String hostname) {
        this(hostname, DEFAULT_PORT);
    }

    /**
     * The null host and port -1 are placeholders that the getters never return, because they
     * delegate to alias whenever it is set.
     */
    private SybaseServer(final SybaseServer alias) {
        this.hostname = null;
        this.port = -1;
        this.alias = alias;
    }

    public String getHostname() {
        return alias == null ? hostname : alias.getHostname();
    }

    /**
     * For example, TEST aliases SYBIL, which was built with only a host, so TEST.getPort() returns
     * DEFAULT_PORT.
     */
    public int getPort() {
        return alias == null ? port : alias.getPort();
    }
}
