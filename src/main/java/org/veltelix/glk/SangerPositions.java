/*
 * Keeps a private copy of the given positions and returns clones, so outside arrays never alter
 * its state.
 */
package org.veltelix.glk;

import java.util.Arrays;

public class SangerPositions implements Positions {
	private static final long serialVersionUID = 7534375861899679776L;
	private short[] positions;

    public SangerPositions(short[] positions) {
        this.positions = Arrays.copyOf(positions, positions.length);
    }

    @Override
    public short[] getPositions() {
        return positions.clone();
    }
}
