package IxreDor.Data;

/**
 * Numbered slots of a progsched (AllPrograms, AllSchedules), 1..n with index = number - 1, and
 * the title, author and date of each slot.
 */
public abstract class AllSlots extends FieldStruct {

  protected AllSlots(String mnemonic, String name, ProField slots, int n) {
    super(mnemonic, name);
    add(slots);
    add(new FA_AuthorTags(n));
  }

  public AuthorTag getAuthorTag(int index) {
    return ((FA_AuthorTags)getProField("TAGS")).getTag(index);
  }

  /** Copies the tag into slot index. */
  public void setAuthorTag(AuthorTag tag, int index) {
    getAuthorTag(index).fill(tag);
  }

  public static int numberToIndex(int number) {
    return number - 1;
  }

  public static int indexToNumber(int index) {
    return index + 1;
  }
}
