/*
 * Builds Rec, a record whose layout depends on its own values: an array sized by the count N, a
 * two-byte OPT present only when C is set and nonzero, and a branch BR holding either one byte or
 * a two-byte PAIR as K selects. The tests pack values into bytes, read them back into equal
 * records, and cover lengths, partial reads, resizing on put, error paths, cloning, text export
 * and deleting fields.
 */
package IxreDor.Data;

import static org.junit.jupiter.api.Assertions.*;

import General.C;
import General.Quantities.U_number;

import org.junit.jupiter.api.Test;

/**
 * A record with a count-sized array, an optional field and a switched branch, packed and read back
 * through FieldStruct.
 */
public class FieldStructTest {

	static ByteFieldDesc desc(String mnem, int bytes) {
		return new ByteFieldDesc(mnem, U_number.get(), 0, bytes, mnem, mnem);
	}

	static final ByteFieldDesc COUNT = desc("N", 1);
	static final ByteFieldDesc CODE = desc("K", 1);

	static {
		COUNT.setMinMax(0, 10);
		CODE.setCodesNames(new long[] {1, 2}, new String[] {"one byte", "pair"});
	}

	/** A N ARR[N] C OPT(if C) K BR(by K) B */
	static class Rec extends FieldStruct {
		Rec() {
			super("REC", "Record");
			add(new IntegerField(desc("A", 1)));
			add(new IntegerField(COUNT));
			add(new ArrayOfProFields<IntegerField>("ARR", "Array", new IntegerField(desc("EL", 1))));
			add(new IntegerField(desc("C", 1)));
			add(new IntegerField(desc("OPT", 2)));
			add(new IntegerField(CODE));
			FieldStruct pair = new FieldStruct("PAIR", "Pair");
			pair.add(new IntegerField(desc("P1", 1)));
			pair.add(new IntegerField(desc("P2", 1)));
			add(new BranchedStruct("BR", "Branch", new IntegerField(CODE),
					new ProField[] {new IntegerField(desc("ONE", 1)), pair}));
			add(new IntegerField(desc("B", 1)));
			setArrayType("ARR", "N");
			setConditioned("OPT", "C", new OptPresent());
			setBranched("BR", "K", new Code());
			calcOffset();
		}

		Rec(byte[] data) throws Exception {
			this();
			extract(data, 0);
			calcOffset();
		}

		class OptPresent implements CondValue {
			public boolean getCondition() {
				// isValueSet is tested first so that longValue is never asked for C before C holds
				// a value.
				return getProField("C").isValueSet() && longValue("C") != 0;
			}
		}

		class Code implements SwitchValue {
			public int getSwitch() {
				return (int) longValue("K");
			}
		}

		public Rec clone() {
			// OptPresent and Code read the fields of the Rec that made them, so the copy gets new
			// instances made on itself, and its condition and branch then follow its own values.
			Rec copy = (Rec) super.clone();
			copy.setConditioned("OPT", "C", copy.new OptPresent());
			copy.setBranched("BR", "K", copy.new Code());
			return copy;
		}
	}

	static Rec filled(int c) {
		Rec r = new Rec();
		r.put("A", 7);
		// N and K are put before ARR and the branch, which sizes the array to 3 and selects PAIR
		// before their values go in.
		r.put("N", 3);
		r.put("ARR", new int[] {1, 2, 3});
		r.put("C", c);
		if (c != 0) r.put("OPT", 0x1234);
		r.put("K", 2);
		((BranchedStruct) r.getProField("BR")).getBranch().put(new Object[] {Integer.valueOf(5), Integer.valueOf(6)});
		r.put("B", 9);
		return r;
	}

	@Test
	public void packsAndReadsBackWithArrayOptionalFieldAndBranch() throws Exception {
		Rec r = filled(1);
		byte[] bytes = r.getBytes();
		// The bytes are A, N, the three elements, C, OPT as 0x12 0x34, K, the pair 5 6 and B,
		// which makes 12 bytes with B at offset 11.
		assertArrayEquals(new byte[] {7, 3, 1, 2, 3, 1, 0x12, 0x34, 2, 5, 6, 9}, bytes);
		assertEquals(11, r.getByteOffset("B"));
		Rec back = new Rec(bytes);
		assertEquals(r, back);
		assertArrayEquals(new int[] {1, 2, 3}, back.intValues("ARR"));
		assertEquals(bytes.length * 8, back.getLengthInBits());
		// Five bytes stop right after the array, so the read runs out of data and throws.
		assertThrows(General.IllegalDataFieldException.class, () -> new Rec(java.util.Arrays.copyOf(bytes, 5)));
		// minimum: no array element, no optional field, the one-byte branch
		assertEquals(8 * 6, r.getMinLengthInBits());
		// The maximum adds A and N (2), ten elements at COUNT's limit of 10, C (1), OPT (2), K
		// (1), the larger PAIR (2) and B (1).
		assertEquals(8 * (2 + 10 + 1 + 2 + 1 + 2 + 1), r.getMaxLengthInBits());
		// With true the length runs up to and including the BranchedStruct field, which is every
		// byte except B, so 11.
		assertEquals(8 * 11, r.getLengthInBits(BranchedStruct.class, true));
		byte[] shifted = new byte[3 + bytes.length];
		System.arraycopy(bytes, 0, shifted, 3, bytes.length);
		Rec at3 = new Rec();
		assertNull(at3.extract(shifted, 3, 0));
		assertEquals(8 * 11, at3.getLengthInBits(BranchedStruct.class, true));
		Rec head = new Rec();
		// The read stops after BR, so BR is set and B is the first unset field, named with its
		// struct path REC.B.
		assertNull(head.extractNotBeyondOf(BranchedStruct.class, true, bytes, 0, 0));
		assertTrue(head.getProField("BR").isValueSet());
		assertEquals("REC.B", head.getMnemonicOfUnset(""));
	}

	@Test
	public void absentOptionalFieldTakesNoRoomWhenRead() throws Exception {
		byte[] bytes = filled(0).getBytes();
		// C is 0, so OPT is neither written nor read: the record takes 10 bytes and K moves from
		// offset 8 to 6.
		assertArrayEquals(new byte[] {7, 3, 1, 2, 3, 0, 2, 5, 6, 9}, bytes);
		Rec back = new Rec(bytes);
		assertEquals(9, back.longValue("B"));
		assertEquals(6, back.getByteOffset("K"));
		assertArrayEquals(bytes, back.getBytes());
	}

	@Test
	public void putOfCountOrSwitchResizesArrayAndSwitchesBranch() {
		Rec r = filled(1);
		// Putting the count resizes ARR to 2 and leaves its elements unset, so the first unset
		// field becomes ARR[0].EL.
		r.put("N", 2);
		assertEquals(2, ((ArrayOfProFields<?>) r.getProField("ARR")).getSize());
		assertFalse(r.getProField("ARR").isValueSet());
		assertEquals("REC.ARR[0].EL", r.getMnemonicOfUnset(""));
		r.put("ARR", new int[] {4, 5});
		assertArrayEquals(new int[] {4, 5}, r.intValues("ARR"));
		r.put("K", 1);
		ProField branch = ((BranchedStruct) r.getProField("BR")).getBranch();
		assertTrue(branch instanceof IntegerField);
		assertEquals("REC.BR.ONE", r.getMnemonicOfUnset(""));
		Rec copy = new Rec();
		copy.put("N", 3);
		copy.put("K", 2);
		// N and K are put first, so the array and the branch already have filled(1)'s shape when
		// its values are copied in.
		copy.put(filled(1));
		assertEquals(filled(1), copy);
	}

	@Test
	public void checkGivesFirstErrorWithStructPath() {
		Rec r = filled(1);
		assertNull(r.check());
		assertEquals("K (K): 3 is not a legal code", r.check("K", Long.valueOf(3)));
		Rec bad = filled(1);
		((ArrayOfProFields<?>) bad.getProField("ARR")).put(1, Integer.valueOf(300));
		// The message climbs one line at a time from the element, through the array name with its
		// index, to the record name.
		assertEquals("EL (EL): 300 is out of range 0 .. 255" + C.EOL + "Array[1]" + C.EOL + "Record", bad.check());
	}

	@Test
	public void cloneIsDeepAndEqualsCanLeaveFieldsOut() {
		Rec r = filled(1);
		Rec copy = r.clone();
		assertEquals(r, copy);
		assertEquals(r.hashCode(), copy.hashCode());
		copy.put("B", 10);
		// Changing K in the copy swaps only the copy's branch, and r keeps PAIR, so the branch
		// object is not shared.
		copy.put("K", 1);
		assertEquals(9, r.longValue("B"));
		assertTrue(((BranchedStruct) r.getProField("BR")).getBranch() instanceof FieldStruct);
		assertNotEquals(r, copy);
		copy.put("K", 2);
		// With K back to 2 and r's branch put in, only B differs, and both equals and hashCode can
		// be told to skip B.
		copy.put("BR", r.getProField("BR"));
		assertTrue(r.equals(copy, new String[] {"B"}));
		assertEquals(r.hashCode(new String[] {"B"}), copy.hashCode(new String[] {"B"}));
		FieldStruct shallow = r.shallowClone(new String[] {"B"});
		assertSame(r.getProField("A"), shallow.getProField("A"));
		assertNotSame(r.getProField("B"), shallow.getProField("B"));
	}

	@Test
	public void textExportOneLinePerFieldOrOneLine() {
		Rec r = filled(1);
		String text = r.textExport(0, "");
		assertTrue(text.startsWith("Record (REC)" + C.EOL + "A (A) = 7" + C.EOL + "N (N) = 3"));
		assertTrue(text.contains(C.EOL + "K (K) = 2 (pair)" + C.EOL));
		// With 2 as the first argument the whole record goes on one line, with tabs and indexed
		// element names such as EL[2].
		String line = r.textExport(2, "");
		assertFalse(line.contains(C.EOL));
		assertTrue(line.contains("\tEL[2]"));
	}

	@Test
	public void arrayElementsAndFieldsAreAddedAndDeleted() throws Exception {
		Rec r = filled(1);
		IntegerField el = new IntegerField(desc("EL", 1));
		el.put(4L);
		r.addElementToArray("ARR", el);
		assertEquals(4, r.longValue("N"));
		assertArrayEquals(new int[] {1, 2, 3, 4}, r.intValues("ARR"));
		r.deleteElementFromArray("ARR", 0);
		assertEquals(3, r.longValue("N"));
		assertArrayEquals(new int[] {2, 3, 4}, r.intValues("ARR"));
		r.deleteField("A");
		assertEquals(9, r.longValue("B"));
		r.put("B", 8);
		assertArrayEquals(new byte[] {3, 2, 3, 4, 1, 0x12, 0x34, 2, 5, 6, 8}, r.getBytes());
		r.deleteFieldsAfter("OPT");
		assertEquals(-1, r.getIndex("B"));
		assertEquals(4, r.getNumberOfFields());
		FieldStruct s = new FieldStruct("S", "S");
		s.add(new IntegerField(desc("W", 1)));
		s.add(new IntegerField(desc("X", 1)));
		s.add(new IntegerField(desc("_FILL_", 1)));
		s.add(new IntegerField(desc("Y", 1)));
		s.deleteField("W");
		assertEquals("Y", s.getProField("Y").getMnemonic());
		// After W is deleted, only X is left once the fields after it, _FILL_ and Y, are removed.
		s.deleteFieldsAfter("X");
		assertEquals(1, s.getNumberOfFields());
		assertEquals(-1, s.getIndex("Y"));
	}

	@Test
	public void fieldsGivenAsArrayAreFoundByName() {
		ProField[] many = new ProField[26];
		for (int i = 0; i < many.length; i++) many[i] = new IntegerField(desc("M" + (char) ('z' - i), 1));
		// The mnemonics run from Mz down to Ma, and getIndex returns Ma's place in the struct, 25,
		// not its place in sorted order, 0.
		assertEquals(25, new FieldStruct("M", "Many", many).getIndex("Ma"));
	}
}
