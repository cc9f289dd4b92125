/*
 * Copies qualities on construction and clones on read, so callers cannot change the stored bytes.
 */
package org.veltelix.glk;

import java.util.Arrays;

public class SangerQualities implements Qualities {

  private byte[] qualities;

  public SangerQualities(byte[] qualities) {
    this.qualities = Arrays.copyOf(qualities, qualities.length);
  }

  @Override
  public byte[] getQualities() {
    return qualities.clone();
  }
}
