package IxreDor.Editors;

import IxreDor.Data.AuthorTag;

/**
 * A list of numbered PROGSCHED slots (programs, schedules) with a hot (edited) slot.
 */
public interface SlotListPanel extends ListPanel {
  int getHotIndex();

  AuthorTag getHotAuthorTag();

  /** Re-compares the hot slot with the baseline and updates its change flag. */
  void checkForDiffWithPrevious();

  /** Shows the tag in the row of slot index. */
  void updateTableRow(AuthorTag tag, int index);
}
