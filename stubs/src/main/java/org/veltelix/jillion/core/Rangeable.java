package org.veltelix.jillion.core;

/** Something that covers a {@link Range}. */
public interface Rangeable {
    Range asRange();
}
