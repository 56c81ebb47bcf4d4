package IxreDor.Data.Program;

import General.Quantities.Units;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.BranchedStruct;
import IxreDor.Data.FieldDesc;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.IntegerField;
import IxreDor.Data.ProField;
import IxreDor.Data.SwitchValue;

/**
 * A program: the operation code "OP_CODE" (0 = no operation, an empty slot) and the
 * operation-specific part "OPER" (an OpSpec_ structure) that the code selects.
 */
public class VProgram extends FieldStruct implements AbstractProgram {
  public static final String MNEMONIC = "PROG";
  public static final String NAME = "Program";
  public static final int NO_OPERATION = 0;

  public VProgram() {
    super(MNEMONIC, NAME);
    setFields();
    put("OP_CODE", NO_OPERATION);
    calcOffset();
  }

  private void setFields() {
    FieldDesc codeDesc = AppSpecificForge.getOperationCodeDesc();
    add(new IntegerField(codeDesc));
    long[] codes = codeDesc.getCodes();
    ProField[] branches = new ProField[codes.length];
    for (int i = 0; i < codes.length; i++) {
      if (codes[i] == NO_OPERATION)
        branches[i] = new FieldStruct("NO_OP", "No Operation");
      else
        branches[i] = (ProField)AppSpecificForge.getEmptyOperation((int)codes[i]);
    }
    add(new BranchedStruct("OPER", "Operation", new IntegerField(codeDesc), branches));
    setBranched("OPER", "OP_CODE", new OpCodeSwitch());
  }

  /** The switch reads this program's own code, so a clone gets a switch of its own. */
  private class OpCodeSwitch implements SwitchValue {
    public int getSwitch() {
      return getOperationCode();
    }
  }

  public VProgram clone() {
    VProgram copy = (VProgram)super.clone();
    copy.setBranched("OPER", "OP_CODE", copy.new OpCodeSwitch());
    return copy;
  }

  public boolean isEmpty() {
    return getOperationCode() == NO_OPERATION;
  }

  public int getOperationCode() {
    return (int)longValue("OP_CODE");
  }

  public AbstractProgram getOperation() {
    if (isEmpty()) return null;
    return (AbstractProgram)((BranchedStruct)getProField("OPER")).getBranch();
  }

  public int getOperationOption() {
    return isEmpty() ? 0 : getOperation().getOperationOption();
  }

  public DataProcessing getAllDataProcessing() {
    return isEmpty() ? DataProcessing.getOneOfTheSmallestDataProcessing(NO_OPERATION) : getOperation().getAllDataProcessing();
  }

  public double getDuration(Units<?> units) {
    return isEmpty() ? 0 : getOperation().getDuration(units);
  }

  /** Switches the operation part; a new code gives an empty part of that operation. */
  public void putOperationCode(int operationCode) {
    put("OP_CODE", operationCode);
    calcOffset();
  }

  /** Copies the operation part, switching the code to its operation. */
  public void putOperation(AbstractProgram operation) {
    putOperationCode(operation.getOperationCode());
    ((ProField)getOperation()).put(operation);
    calcOffset();
  }
}
