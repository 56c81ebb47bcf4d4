package IxreDor.Data;

import General.Quantities.U_number;

import IxreDor.Data.SST.AbstractSST;

/**
 * The SST queue the instrument controller executes: MAX_ITEMS slots, of which the leading
 * NSST are in use; an unused slot holds an empty SST (schedule number 0).
 */
public class AllSSTs extends FieldStruct {
  public static final String MNEMONIC = "SSTS";
  public static final String NAME = "Schedule Start Times";
  public static final int MAX_ITEMS = 256;

  public AllSSTs() {
    super(MNEMONIC, NAME);
    setFields();
    put("NSST", 0);
    for (int i = 0; i < MAX_ITEMS; i++)
      getSST(i).putFields(0, 0);
    getProField("SSTA").setValueSet();
    calcOffset();
  }

  private void setFields() {
    add(FD_Int.field("Number of SSTs", U_number.get(), 2, "NSST", 0, MAX_ITEMS));
    add(new ArrayOfProFields<AbstractSST>("SSTA", NAME, AppSpecificForge.getEmptySST(), MAX_ITEMS));
  }

  @SuppressWarnings("unchecked")
  private ArrayOfProFields<AbstractSST> getArray() {
    return (ArrayOfProFields<AbstractSST>)getProField("SSTA");
  }

  /** The live SST in slot index. */
  public AbstractSST getSST(int index) {
    return getArray().getProField(index);
  }

  public int getNumberOfSST() {
    return (int)longValue("NSST");
  }

  /** The count of leading non-empty SSTs. */
  public void calcNumberOfSST() {
    int n = 0;
    while (n < MAX_ITEMS && !getSST(n).isEmpty()) n++;
    put("NSST", n);
  }

  /** Removes slot index: later SSTs move up (the objects themselves), an empty SST goes last. */
  public void delete(int index) {
    ArrayOfProFields<AbstractSST> array = getArray();
    array.delete(index);
    array.add(AppSpecificForge.getEmptySST(), array.getSize() - 1);
    if (index < getNumberOfSST()) put("NSST", getNumberOfSST() - 1);
  }
}
