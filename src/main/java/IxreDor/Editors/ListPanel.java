package IxreDor.Editors;

import javax.swing.JTable;

/**
 * A list of PROGSCHED items shown in a table whose rows are compared with a baseline; the
 * implementing class is a Component (TableColorRenderer takes its colours).
 */
public interface ListPanel {
  JTable getTable();

  /** The item of the row differs from the baseline. */
  boolean isDiffWithPrev(int row);

  int getNumberOfChangedEntries();

  boolean isChanged();
}
