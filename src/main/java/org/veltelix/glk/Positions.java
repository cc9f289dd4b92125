/*
 * Serializable source of an array of short positions.
 */
package org.veltelix.glk;

import java.io.Serializable;

public interface Positions  extends Serializable{

  short[] getPositions();
  
}
