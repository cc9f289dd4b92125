package org.veltelix.glk.elvira.plate;

import java.io.Closeable;

import org.veltelix.glk.Well;

/**
 * For each plate the call order is beginNewPlate, then exportWell for each well, then endPlate.
 * Close is called once after all plates.
 */
public interface PlateExporter extends Closeable {
    /**
     * Let exporters know to reset
     * any state and handle a new plate.
     * @param plateName
     */
    public void beginNewPlate(String plateName);
    /**
     * Export the given well. Called in
     * the order the wells appear in the plate
     * (May not always be the same as well positional order)
     * @param well
     */
    public void exportWell(Well well);
    /**
     * Notify exporters that this plate is done
     * called once all wells have been exported
     * for a particular plate.
     */
    public void endPlate();
}
