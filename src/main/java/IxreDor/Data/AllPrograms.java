package IxreDor.Data;

import IxreDor.Data.Program.VProgram;

/**
 * The program slots of a progsched, numbered 1..MAX_ITEMS (index = number - 1). A slot whose
 * program has no operation is empty.
 */
public class AllPrograms extends AllSlots {
  public static final String MNEMONIC = "PROGS";
  public static final String NAME = "Programs";
  /** Three decimal digits: the schedule editor shows program numbers as Pnnn. */
  public static final int MAX_ITEMS = 100;

  public AllPrograms() {
    super(MNEMONIC, NAME,
          new ArrayOfProFields<ProField>("PRGS", NAME, (ProField)AppSpecificForge.getNullProgram(), MAX_ITEMS), MAX_ITEMS);
    for (int i = 0; i < MAX_ITEMS; i++)
      ((FieldStruct)getProgram(i)).put("OP_CODE", VProgram.NO_OPERATION);
    getProField("PRGS").setValueSet();
    calcOffset();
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
