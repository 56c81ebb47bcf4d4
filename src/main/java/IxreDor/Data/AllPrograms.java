package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * The program slots of a progsched, numbered 1..MAX_ITEMS (index = number - 1). A slot whose
 * program has no operation is empty.
 */
public class AllPrograms extends FieldStruct {
  public static final String MNEMONIC = "PROGS";
  public static final String NAME = "Programs";
  /** Three decimal digits: the schedule editor shows program numbers as Pnnn. */
  public static final int MAX_ITEMS = 100;

  public AllPrograms() {
    super(MNEMONIC, NAME);
    setFields();
    for (int i = 0; i < MAX_ITEMS; i++)
      ((FieldStruct)getProgram(i)).put("OP_CODE", 0);
    getProField("PRGS").setValueSet();
    calcOffset();
  }

  public AllPrograms(byte[] data, int offset) throws IllegalDataFieldException {
    super(MNEMONIC, NAME);
    setFields();
    extract(data, offset);
    calcOffset();
  }

  private void setFields() {
    add(new ArrayOfProFields<ProField>("PRGS", NAME, (ProField)AppSpecificForge.getNullProgram(), MAX_ITEMS));
    add(new FA_AuthorTags(MAX_ITEMS));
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

  @SuppressWarnings("unchecked")
  public AbstractProgram getProgram(int index) {
    return (AbstractProgram)((ArrayOfProFields<ProField>)getProField("PRGS")).getProField(index);
  }

  public boolean isEmpty(int index) {
    return getProgram(index).getOperation() == null;
  }

  /** Copies the program into slot index. */
  public void setProgram(AbstractProgram program, int index) {
    ((ProField)getProgram(index)).put(program);
    calcOffset();
  }

  public AllPrograms clone() {
    return (AllPrograms)super.clone();
  }
}
