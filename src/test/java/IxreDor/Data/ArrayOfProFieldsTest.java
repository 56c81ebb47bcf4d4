/*
 * Checks how ArrayOfProFields lays out and fills its elements. It covers byte padding of aligned
 * elements against packing, reading back from an offset, resizing when arrays of other primitive
 * types are put, counting set elements across clones, and the text check returns.
 */
package IxreDor.Data;

import static org.junit.jupiter.api.Assertions.*;

import General.Quantities.U_number;

import org.junit.jupiter.api.Test;

public class ArrayOfProFieldsTest {

	static final FieldDesc FIVE_BITS = new FieldDesc("Five", U_number.get(), 0, 5, false, "FIVE", "five bits");
	static final FieldDesc FIVE_BITS_ALIGNED = new FieldDesc("Five", U_number.get(), 0, 5, true, "FIVE", "five bits");
	static final FieldDesc BYTE = new ByteFieldDesc("Byte", U_number.get(), 0, 1, "BYTE", "one byte");

	@Test
	public void elementsArePaddedToBytesUnlessPacked() throws Exception {
		ArrayOfProFields<IntegerField> loose = new ArrayOfProFields<IntegerField>("L", "Loose", new IntegerField(FIVE_BITS_ALIGNED));
		loose.setArray(3, false);
		loose.put(new long[] {1, 2, 31});
		ArrayOfProFields<IntegerField> packed = new ArrayOfProFields<IntegerField>("P", "Packed", new IntegerField(FIVE_BITS), 3, true);
		packed.put(new int[] {1, 2, 31});
		// Loose elements start on byte boundaries, so three 5-bit fields span 8 + 8 + 5 = 21 bits,
		// while packed they take 3 × 5 = 15.
		assertEquals(21, loose.getLengthInBits());
		assertEquals(15, packed.getLengthInBits());
		// Loose, each value fills the top 5 bits of its own byte: 1<<3, 2<<3 and 31<<3. Packed,
		// 00001 00010 11111 plus one spare bit gives 0000 1000 1011 1110.
		assertArrayEquals(new byte[] {0x08, 0x10, (byte) 0xf8}, loose.getBytes());
		assertArrayEquals(new byte[] {0x08, (byte) 0xbe}, packed.getBytes());
		ArrayOfProFields<IntegerField> back = new ArrayOfProFields<IntegerField>("P", "Packed", new IntegerField(FIVE_BITS), 3, true);
		byte[] data = {(byte) 0xff, 0x08, (byte) 0xbe};
		// The read starts at byte 1, bit 0, past the leading 0xff, and null means no error.
		assertNull(back.extract(data, 1, 0));
		assertArrayEquals(new long[] {1, 2, 31}, back.longValues());
		assertEquals(packed, back);
	}

	@Test
	public void shortBytesAndFloatsResizeTheArray() {
		ArrayOfProFields<IntegerField> a = new ArrayOfProFields<IntegerField>("A", "A", new IntegerField(BYTE));
		a.put(new short[] {1, 2, 3});
		assertEquals(3, a.getSize());
		assertArrayEquals(new int[] {1, 2, 3}, a.intValues());
		a.put(new byte[] {4});
		assertArrayEquals(new int[] {4}, a.intValues());
		ArrayOfProFields<DoubleField> d = new ArrayOfProFields<DoubleField>("D", "D",
				new DoubleField(new ByteFieldDesc("Dbl", U_number.get(), 0, 8, "DBL", "double")));
		d.put(new float[] {0.5f, -1.25f});
		assertArrayEquals(new double[] {0.5, -1.25}, d.doubleValues());
	}

	@Test
	public void elementsPutOneByOneCountOnceAndCloneKeepsItsOwnCount() {
		ArrayOfProFields<IntegerField> a = new ArrayOfProFields<IntegerField>("A", "A", new IntegerField(BYTE), 3);
		a.put(0, 1);
		// The clone keeps its own count of set elements, so b's puts do not complete a.
		ArrayOfProFields<IntegerField> b = a.clone();
		b.put(1, 2);
		b.put(2, 3);
		assertTrue(b.isValueSet());
		// Putting element 0 again is not counted twice, so with elements 0 and 1 set, a is still
		// one short.
		a.put(0, 1);
		a.put(1, 5);
		assertFalse(a.isValueSet());
		a.put(2, 6);
		assertTrue(a.isValueSet());
		assertArrayEquals(new int[] {1, 5, 6}, a.intValues());
		assertArrayEquals(new int[] {1, 2, 3}, b.intValues());
		a.changeArraySize(2);
		assertArrayEquals(new int[] {1, 5}, a.intValues());
		// The error names the descriptor and the value, then gives the array name with the index
		// of the first bad element.
		assertEquals("Byte (BYTE): 300 is out of range 0 .. 255" + General.C.EOL + "A[1]", a.check(new double[] {1, 300}));
	}
}
