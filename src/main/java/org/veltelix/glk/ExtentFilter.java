/*
 * Single-method test that decides whether an extent is kept.
 */
package org.veltelix.glk;

public interface ExtentFilter
{
    boolean pass(Extent extent);
}
