/*
 * Packs, extracts and sizes a switched structure whose code field sits in the data right before
 * the chosen branch. Each method places the branch with getBranchPos: the switch's bit position
 * plus its length, rounded up to a byte boundary when the branch is aligned. extract reads the
 * switch first, because the code it holds picks the branch and so fixes the branch's alignment and
 * layout.
 */
package IxreDor.Data;

import General.C;
import General.IllegalDataFieldException;

/**
 * A BranchedStruct whose switch is embedded: the switch field is packed first, then the branch
 * (moved to the next byte when the branch is aligned).
 */
public class SEBranchedStruct extends BranchedStruct {

	public SEBranchedStruct(String mnemonic, String name, ProField switchField, ProField[] branches) {
		super(mnemonic, name, switchField, branches);
	}

	/**
	 * @return bit position of the branch, given the bit position of the switch
	 */
	private int getBranchPos(int switchPos, int switchLen, boolean branchAligned) {
		// Example: a switch at byte 1 bit 3 (pos 11) with 8 bits gives 19; an aligned branch
		// rounds this to 24, which is byte 3 bit 0.
		int pos = switchPos + switchLen;
		if (branchAligned) pos = 8 * ((pos + 7) / 8);
		return pos;
	}

	public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		clearValue();
		branch = null;
		String errMsg = switchField.extract(data, byteOffset, bitOffset);
		if (errMsg != null) return errMsg + C.EOL + getName();
		// putSwitchCode has to set branch from the code just read, because the next line uses it.
		putSwitchCode((int) ((NumericField) switchField).longValue());
		int pos = getBranchPos(byteOffset * 8 + bitOffset, switchField.getLengthInBits(), branch.getAligned());
		errMsg = branch.extract(data, pos / 8, pos % 8);
		if (errMsg != null) errMsg += C.EOL + getName();
		return errMsg;
	}

	public void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		getBranchCheck();
		switchField.pack(data, byteOffset, bitOffset);
		int pos = getBranchPos(byteOffset * 8 + bitOffset, switchField.getLengthInBits(), branch.getAligned());
		branch.pack(data, pos / 8, pos % 8);
	}

	public void calcOffset(int byteOffset, int bitOffset) {
		if (branch == null) return;
		int pos = getBranchPos(byteOffset * 8 + bitOffset, switchField.getLengthInBits(), branch.getAligned());
		branch.calcOffset(pos / 8, pos % 8);
	}

	public int getLengthInBits() {
		return getBranchPos(0, switchField.getLengthInBits(), getBranchCheck().getAligned()) + super.getLengthInBits();
	}

	public int getMinLengthInBits() {
		// No branch may be chosen here, so the minimum and maximum use BranchedStruct's alignment
		// flag instead of a branch's.
		return getBranchPos(0, switchField.getMinLengthInBits(), super.getAligned()) + super.getMinLengthInBits();
	}

	public int getMaxLengthInBits() {
		return getBranchPos(0, switchField.getMaxLengthInBits(), super.getAligned()) + super.getMaxLengthInBits();
	}

	public boolean getAligned() {
		return switchField.getAligned();
	}

	public String textExport(int level, String indention) {
		// Without a branch or a set code, the export falls back to BranchedStruct; levels 2 and 3
		// join the two parts without a heading.
		if (branch == null || !switchField.isValueSet()) return super.textExport(level, indention);
		if (level == 2 || level == 3) return switchField.textExport(level, indention) + branch.textExport(level, indention);
		return getName() + " (" + getMnemonic() + ")" + C.EOL + indention + switchField.textExport(level, indention + " ")
				+ C.EOL + indention + branch.textExport(level, indention + " ");
	}
}
