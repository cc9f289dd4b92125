// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util;

/** Joins the string forms of elements with a glue string. */
public final class JoinedStringBuilder {
    private final Iterable<?> elements;
    private String glue = "";
    private String prefix = "";
    private String suffix = "";

    public JoinedStringBuilder(Iterable<?> elements) {
        this.elements = elements;
    }

    public JoinedStringBuilder glue(String glue) {
        this.glue = glue;
        return this;
    }

    public JoinedStringBuilder glue(char glue) {
        this.glue = String.valueOf(glue);
        return this;
    }

    public JoinedStringBuilder prefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public JoinedStringBuilder suffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder(prefix);
        boolean first = true;
        for (Object o : elements) {
            if (!first) {
                sb.append(glue);
            }
            sb.append(o);
            first = false;
        }
        return sb.append(suffix).toString();
    }
}
