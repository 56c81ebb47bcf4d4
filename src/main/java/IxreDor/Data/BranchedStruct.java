/*
 * The switch field holds the current code and branch holds the current layout. putSwitchCode makes
 * a new branch only when the code changes. Value access, checking and packing go to the current
 * branch and throw when none is chosen. getLengthInBits is the current branch's length, while the
 * minimum and maximum lengths span all prototypes. Clones get their own switch field and branch.
 */
package IxreDor.Data;

import General.C;
import General.IllegalDataFieldException;

/**
 * One of several layouts (branches), chosen by a switch code. The switch field holds the code and
 * describes the codes; it is not packed here. Each code's branch is a fresh copy of the prototype
 * at the code's position in the switch descriptor's code list, or, for a Versionable, the empty
 * data of that version. When no code has been put since clearValue, extract reads the code from the
 * data at the branch's own position (the branch starts with it) and then reads that branch.
 */
public class BranchedStruct extends ProField {

	protected ProField switchField;
	/**
	 * Prototypes are only cloned by createBranch, never changed here.
	 */
	protected ProField[] branches;
	/**
	 * Null until a code is put or extracted, or a field is installed through putBranch.
	 */
	protected ProField branch = null;

	public BranchedStruct(String mnemonic, String name, ProField switchField, ProField[] branches) {
		this.mnemonic = mnemonic;
		this.name = name;
		this.switchField = switchField;
		this.branches = branches;
	}

	public void putSwitchCode(int code) {
		// Putting the same code again keeps the current branch and its values; for example
		// putSwitchCode(3) twice keeps what was put after the first call.
		if (branch != null && switchField.isValueSet() && getSwitchCode() == code) return;
		// The branch is built first, so an illegal code throws while the old code and branch stay
		// in place.
		ProField newBranch = createBranch(code);
		switchField.put(Long.valueOf(code));
		branch = newBranch;
	}

	public int getSwitchCode() {
		return (int) ((NumericField) switchField).longValue();
	}

	protected ProField createBranch(int code) {
		// A Versionable takes its branch from the version's empty data; the prototypes and
		// clearValue are not used.
		if (this instanceof Versionable) return (ProField) ((Versionable) this).getNotVersionedData(code);
		// Without a code list the code itself is the index; with a code list such as {0, 5, 7},
		// code 5 selects prototype 1.
		int index = code;
		if (switchField instanceof Field && ((Field) switchField).getDesc().getCodes() != null) {
			index = ((Field) switchField).getDesc().getIndexOfCode(code);
		}
		if (index < 0 || index >= branches.length)
			throw new IllegalArgumentException(getName() + ": illegal switch code " + code);
		ProField newBranch = branches[index].clone();
		// The new branch starts with no values set.
		newBranch.clearValue();
		return newBranch;
	}

	public ProField getBranch() {
		return branch;
	}

	/**
	 * A field is installed as the branch; any other value is put into the current branch.
	 */
	public void putBranch(Object value) {
		if (value instanceof ProField) {
			// The field replaces the branch as it is; the switch code is not touched.
			branch = (ProField) value;
		} else {
			getBranchCheck().put(value);
		}
	}

	protected ProField getBranchCheck() {
		if (branch == null) throw new RuntimeException("No branch is chosen for " + getMnemonic());
		return branch;
	}

	public boolean isValueSet() {
		// Set only when the code, a branch and all of the branch's values are set.
		return switchField.isValueSet() && branch != null && branch.isValueSet();
	}

	public void clearValue() {
		// The branch object stays but is emptied; the unset code makes the next extract read it
		// again from the data.
		switchField.clearValue();
		if (branch != null) branch.clearValue();
	}

	public Object get() {
		return getBranchCheck().get();
	}

	public void put(Object obj) {
		if (obj instanceof BranchedStruct) {
			BranchedStruct other = (BranchedStruct) obj;
			putSwitchCode(other.getSwitchCode());
			// The code is put first, which may build a fresh branch, and then that branch is
			// replaced by a clone of the other's branch.
			branch = other.getBranchCheck().clone();
		} else {
			getBranchCheck().put(obj);
		}
	}

	public String check() {
		// Without a code or branch, the switch field's own check message is reported with this
		// name added.
		if (!switchField.isValueSet() || branch == null) return switchField.check() + C.EOL + getName();
		String errMsg = branch.check();
		if (errMsg != null) errMsg += C.EOL + getName();
		return errMsg;
	}

	public String check(Object value) {
		if (value instanceof BranchedStruct) return ((BranchedStruct) value).check();
		String errMsg = getBranchCheck().check(value);
		if (errMsg != null) errMsg += C.EOL + getName();
		return errMsg;
	}

	public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		if (!switchField.isValueSet()) {
			// Dropping the branch first means putSwitchCode below always builds a new one, and a
			// failed read leaves no stale branch.
			branch = null;
			String errMsg = switchField.extract(data, byteOffset, bitOffset);
			if (errMsg != null) return errMsg + C.EOL + getName();
			// The code is read at the same offsets as the branch, since the branch begins with it.
			putSwitchCode((int) ((NumericField) switchField).longValue());
		}
		String errMsg = getBranchCheck().extract(data, byteOffset, bitOffset);
		if (errMsg != null) errMsg += C.EOL + getName();
		return errMsg;
	}

	public void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		// Only the branch is packed; the switch code reaches the data as the branch's first field.
		getBranchCheck().pack(data, byteOffset, bitOffset);
	}

	public int getLengthInBits() {
		if (branch == null) throw new RuntimeException("Value not set!");
		return branch.getLengthInBits();
	}

	public int getMinLengthInBits() {
		int len = 0;
		// Index 0 seeds the minimum; for prototype lengths 16, 8 and 24 the result is 8, and an
		// empty array gives 0.
		for (int i = 0; i < branches.length; i++) {
			if (i == 0 || branches[i].getMinLengthInBits() < len) len = branches[i].getMinLengthInBits();
		}
		return len;
	}

	public int getMaxLengthInBits() {
		int len = 0;
		for (int i = 0; i < branches.length; i++) {
			len = Math.max(len, branches[i].getMaxLengthInBits());
		}
		return len;
	}

	public boolean getAligned() {
		if (branch != null) return branch.getAligned();
		// With no branch chosen, the first prototype decides; with no prototypes the result is
		// true.
		return branches.length == 0 || branches[0].getAligned();
	}

	public void calcOffset(int byteOffset, int bitOffset) {
		if (branch != null) branch.calcOffset(byteOffset, bitOffset);
	}

	public String getMnemonicOfUnset(String mnemSoFar) {
		if (isValueSet()) return null;
		String soFar = (mnemSoFar.equals("") ? "" : mnemSoFar + ".") + getMnemonic();
		// With the code unset the path ends at the switch field, e.g. "OUTER.THIS.SW".
		if (!switchField.isValueSet() || branch == null) return soFar + "." + switchField.getMnemonic();
		return branch.getMnemonicOfUnset(soFar);
	}

	public String textExport(int level, String indention) {
		if (branch == null) return super.textExport(level, indention);
		// Levels 2 and 3 export the branch alone; the other levels add this field's line and the
		// branch indented by one space.
		if (level == 2 || level == 3) return branch.textExport(level, indention);
		return super.textExport(level, indention) + C.EOL + indention + branch.textExport(level, indention + " ");
	}

	public BranchedStruct clone() {
		BranchedStruct copy = (BranchedStruct) super.clone();
		// The copy gets its own switch field and branch, so putting into it does not change the
		// original.
		copy.switchField = switchField.clone();
		if (branch != null) copy.branch = branch.clone();
		return copy;
	}

	public boolean equals(Object obj) {
		// Only objects of exactly the same class can be equal.
		if (obj == null || obj.getClass() != getClass()) return false;
		BranchedStruct other = (BranchedStruct) obj;
		if (!other.switchField.equals(switchField)) return false;
		return branch == null ? other.branch == null : branch.equals(other.branch);
	}

	public int hashCode() {
		return getMnemonic().hashCode() + (branch != null ? branch.hashCode() : 0);
	}
}
