package IxreDor.Data.SST;

import java.io.Serializable;

/**
 * Serial form of the application-specific extension of an SST entry (none for DPS).
 */
public abstract class AbstractSSTExtPar implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
