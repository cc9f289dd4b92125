/*
 * Single-method contract for objects that can be torn down through dispose.
 */
package org.veltelix.glk.elvira.report.ui;

public interface Disposable {
    void dispose();
}
