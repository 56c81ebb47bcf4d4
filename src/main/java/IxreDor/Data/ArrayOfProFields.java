/*
 * Models a fixed-length array of bit-level data fields, each element a clone of one prototype
 * component. The array can be filled from Java arrays, decoded from a byte buffer by extract and
 * encoded into one by pack. Elements sit back to back: unless the array is packed, each element
 * but the last ends on a byte boundary, and this one stepping rule drives extract, pack,
 * calculateLength and the min/max length estimates. A value counts as set either all at once
 * (valueSet) or piece by piece: while some elements are still unset, arrayValuesSet and countSet
 * record which indices have been put, and valueSet becomes true once every index is filled. The
 * total bit length is cached and recomputed lazily after any change that clears lengthCalculated.
 */
package IxreDor.Data;

import General.C;
import General.IllegalDataFieldException;

import java.util.Arrays;
import java.util.Vector;

public class ArrayOfProFields<E extends ProField> extends ProFieldCollection {

	/**
	 * Element fields in index order; rebuilt from scratch by setArraySize and extended or
	 * truncated in place by changeArraySize.
	 */
	private Vector<E> proFields = null;
	/**
	 * One flag per index saying whether that element was put while the array as a whole is unset;
	 * null whenever the array is fully set or no element has been put yet.
	 */
	private boolean[] arrayValuesSet = null;
	/**
	 * Number of true entries in arrayValuesSet; when it reaches size the array is marked set and
	 * the flags are dropped.
	 */
	private int countSet = 0;
	/**
	 * Logical element count used by every loop here; add, delete and the resize methods change it
	 * together with proFields.
	 */
	private int size = 0;
	/**
	 * When true, elements follow each other bit by bit; when false, each element after the first
	 * starts at the next whole byte.
	 */
	private boolean arrayPacked = false;
	/**
	 * Only stored and reported through getAligned; the layout inside this array is governed by
	 * arrayPacked.
	 */
	private boolean aligned = true;
	/**
	 * Cached total bit length, valid only while lengthCalculated is true.
	 */
	private int lengthInBits = 0;
	private boolean lengthCalculated = false;

	/**
	 * Prototype field that every element is cloned from and that the check methods use to validate
	 * raw values.
	 */
	private E component;

	//**************************************************************************
	public ArrayOfProFields(
			String mnemonic,
			String name,
			E component) {
		// A size of zero yields an empty array that already counts as set.
		this(mnemonic, name, component, 0);
	}
	//**************************************************************************
	public ArrayOfProFields(
			String mnemonic,
			String name,
			E component,
			int size) {
		this(mnemonic, name, component, size, false);
	}
	//**************************************************************************
	public ArrayOfProFields(
			String mnemonic,
			String name,
			E component,
			int size,
			boolean packed) {
		this.mnemonic = mnemonic;
		this.name = name;
		this.component = component;
		// A component that is not aligned forces bit packing, whatever the caller asked for.
		this.arrayPacked = packed || (! component.getAligned());
		// Builds size cleared clones of the component, so the array starts unset unless size is
		// zero.
		this.setArraySize(size);
	}
	//**************************************************************************
	public int hashCode() {
		// Sums the hash codes of a sample of elements: the first one, then every step-th index.
		// For size 10, step is 9/3 = 3, so indices 0, 3, 6 and 9 contribute; for size 3, step
		// would be 0 and becomes 1, so all three do.
		int code = 0;
		if(size > 0) {
			code += proFields.get(0).hashCode();
			int minSize = 3;
			if(size > 1) {
				int step = (size - 1)/minSize;
				if(step == 0) step = 1;
				for(int i = step; i < size; i += step) {
					code += proFields.get(i).hashCode();
				}
			}
		}

		return code;
	}
	//**************************************************************************
	public void setAligned(boolean aligned) {
		this.aligned = aligned;
	}
	//**************************************************************************
	public ArrayOfProFields<E> clone() {

		ArrayOfProFields<E> obj = (ArrayOfProFields<E>)super.clone();
		// The per-index flags are copied, so the copy's piece-by-piece progress is tracked apart
		// from this one.
		if(arrayValuesSet != null) obj.arrayValuesSet = arrayValuesSet.clone();

		if(proFields != null) {
			// Each element is cloned in turn, so the copy holds its own element objects rather
			// than this array's.
			obj.proFields = new Vector<E>();
			for(int i = 0; i < proFields.size(); i++) {
				obj.proFields.add((E)proFields.get(i).clone());
			}
		}

		return obj;
	}
	//**************************************************************************
	public boolean equals(Object obj) {

		// isInstance on this object's class lets instances of the same class or a subclass
		// through; only the element lists are compared, not the packing or the component.
		if(obj == null || ! getClass().isInstance(obj)) {
			return false;
		}

		ArrayOfProFields fa = (ArrayOfProFields)obj;

		if(proFields.size() != fa.proFields.size()) {
			return false;
		}

		for(int i = 0; i < proFields.size(); i++) {
			if(! fa.proFields.elementAt(i).equals(proFields.elementAt(i))) {
				return false;
			}
		}

		return true;
	}
	//**************************************************************************
	public boolean getAligned() {
		return aligned;
	}
	//**************************************************************************
	public void setValueSet() {
		valueSet = true;
	}
	//**************************************************************************
	public boolean isValueSet() {
		return valueSet;
	}
	//**************************************************************************
	public void clearValue() {
		// Dropping the flags and the cached length means a later put(index, ...) starts the count
		// afresh; the elements themselves keep their values.
		valueSet = false;
		arrayValuesSet = null;
		lengthCalculated = false;
	}
	//**************************************************************************
	public Object get() {
		if(! valueSet) {
			throw new RuntimeException("Value not set!");
		}
		// Builds a new Object[] from each element's get() result, in index order.
		Object[] objValues = new Object[size];
		for(int i = 0; i < size; i++) {
			objValues[i] = proFields.elementAt(i).get();
		}
		return objValues;
	}
	//**************************************************************************
	public void put(Object obj) {

		// Null is stored as an empty array, which counts as set.
		if(obj == null) {
			setArraySize(0);
			size = 0;
			initProFields();
			valueSet = true;
			return;
		}

		// Another array field is unwrapped to the Object[] its get() returns, which requires that
		// array to be set.
		if(ArrayOfProFields.class.isInstance(obj)) {
			obj = ((ProField)obj).get();
		}

		if(! obj.getClass().isArray()) {
			throw new IllegalArgumentException("Value is not array!");
		}

		// Object arrays resize this array to their length and hand each entry to the matching
		// element's put.
		if(! obj.getClass().getComponentType().isPrimitive()) {
			Object[] array = (Object[])obj;
			setArraySize(array.length);
			for(int i = 0; i < size; i++) {
				proFields.elementAt(i).put(array[i]);
			}
		} else {
			// Primitive arrays are reduced to three storage forms: int, long and double. short and
			// byte values are widened into a new int[] and float into a new double[], and name is
			// renamed so the second stage picks the right loop; any other primitive type, such as
			// char or boolean, is rejected.
			String name = obj.getClass().getComponentType().getName();
			double doubleArray[] = null;
			int intArray[] = null;
			long longArray[] = null;
			float floatArray[] = null;
			short shortArray[] = null;
			byte byteArray[] = null;

			int len = -1;
			if(name.equals("int")) {
				intArray = (int[])obj;
				len = intArray.length;
			} else if(name.equals("double")) {
				doubleArray = (double[])obj;
				len = doubleArray.length;
			} else if(name.equals("long")) {
				longArray = (long[])obj;
				len = longArray.length;
			} else if(name.equals("short")) {
				shortArray = (short[])obj;
				len = shortArray.length;
				{
					intArray = new int[len];
					for(int i = 0; i < len; i++) {
						intArray[i] = shortArray[i];
					}
					name = "int";
				}
			} else if(name.equals("byte")) {
				byteArray = (byte[])obj;
				len = byteArray.length;
				{
					intArray = new int[len];
					for(int i = 0; i < len; i++) {
						intArray[i] = byteArray[i];
					}
					name = "int";
				}
			} else if(name.equals("float")) {
				floatArray = (float[])obj;
				len = floatArray.length;
				{
					doubleArray = new double[len];
					for(int i = 0; i < len; i++) {
						doubleArray[i] = floatArray[i];
					}
					name = "double";
				}
			} else {
				throw new RuntimeException("Illegal component type: " + name);
			}

			// Resizing rebuilds every element as a cleared clone, so values are assigned only
			// after this call.
			setArraySize(len);

			if(name.equals("int")) {
				for(int i = 0; i < size; i++) {
					proFields.elementAt(i).put(new Integer(intArray[i]));
				}
			} else if(name.equals("double")) {
				for(int i = 0; i < size; i++) {
					proFields.elementAt(i).put(new Double(doubleArray[i]));
				}
			} else {
				for(int i = 0; i < size; i++) {
					proFields.elementAt(i).put(new Long(longArray[i]));
				}
			}
		}
		// Each path that reaches here has put a value into all size elements, so the array is set
		// as a whole.
		valueSet = true;
	}
	//**************************************************************************
	void add(E field) {
		// Appending is expressed as inserting after the last index, size - 1.
		this.add(field, size - 1);
	}

	/**
	 * Inserts field after position index, so index -1 puts it at the front and proFields.size() -
	 * 1 appends it. Example: with 2 elements, index 0 inserts at position 1 and index 1 appends it
	 * as position 2.
	 */
	void add(E field, int index) {
		if(proFields == null) proFields = new Vector<E>();
		if(index < -1 || index >= proFields.size()) {
			throw new IllegalArgumentException("ArrayOfProFields.add(): index is illegal, "
					+ index);
		}
		if(index + 1 == proFields.size()) {
			proFields.add(field);
		} else {
			proFields.insertElementAt(field, index + 1);
		}
		// Marks the array set when it goes from empty to one element.
		if(proFields.size() == 1) setValueSet();
		size++;
		lengthCalculated = false;
	}
	//**************************************************************************
	void delete(int index) {
		if(proFields == null) proFields = new Vector<E>();
		if(index < 0 || index >= proFields.size()) {
			throw new IllegalArgumentException("ArrayOfProFields.add(): index is illegal, "
					+ index);
		}
		// Removes the element and shifts later ones down; size is lowered with it.
		proFields.removeElementAt(index);
		size--;
		lengthCalculated = false;
	}
	//**************************************************************************
	public String check()  {

		// Stops at the first element whose check fails and appends a line with the array name and
		// that index to its message; null means every element passed.
		String errMsg = null;
		int num = -1;

		for(int i = 0; i < size; i++) {
			errMsg = proFields.elementAt(i).check();
			if(errMsg != null) {
				num = i;
				break;
			}
		}

		if(errMsg != null) {
			errMsg += C.EOL + getName() + "[" + num + "]";
		}

		return errMsg;
	}
	//**************************************************************************
	public String textExport(int level, String indention) {
		String out;
		out = super.textExport(level, indention);

		for(int i = 0; i < size; i++) {
			// For levels 2 and 3, each element's export is followed by its index in brackets; for
			// other levels, each element goes on its own line, indented, prefixed with Element[i]
			// and exported with an empty indention.
			if(level == 2 || level == 3) {
				out += proFields.elementAt(i).textExport(level, indention)
						+ "[" + i + "]";
			} else {
				out += C.EOL + indention + " Element[" + i + "]: "
						+ proFields.elementAt(i).textExport(level, "");
			}
		}

		return out;
	}
	//**************************************************************************
	public String check(Object objValue) {
		// Validates a candidate array against the component prototype without storing anything;
		// null counts as valid, and the first failing entry's message gets the array name and
		// index appended.
		String errMsg = null;

		if(objValue == null) {
			return null;
		}

		if(! objValue.getClass().isArray()) {
			throw new IllegalArgumentException("Value is not array");
		}

		Object[] array = (Object[])objValue;

		int i = 0;
		for(i = 0; i < array.length; i++) {
			errMsg = component.check(array[i]);
			if(errMsg != null) {
				errMsg += C.EOL + getName() + "[" + i + "]";
				break;
			}
		}

		return errMsg;
	}
	//**************************************************************************
	public String extract(
			byte[] data,
			int byteOffset,
			int bitOffset) throws IllegalDataFieldException  {

		String errMsg = null;
		lengthCalculated = false;

		for(int i = 0; i < size; i++) {
			errMsg = proFields.elementAt(i).extract(data, byteOffset, bitOffset);
			if(errMsg != null) {
				errMsg += C.EOL + getName() + "[" + i + "]";
				break;
			}
			int len = proFields.elementAt(i).getLengthInBits();
			// The next element's start is derived from this element's bit length. Unpacked,
			// bitOffset 3 with a 10-bit element gives 8*((3+10+7)/8) = 16, so byteOffset advances
			// by 2 and bitOffset returns to 0; packed, bitOffset becomes 13, so byteOffset
			// advances by 1 and bitOffset is 5.
			if(! arrayPacked) {
				bitOffset = 8*((bitOffset + len + 8 - 1)/8);
			} else {
				bitOffset += len;
			}

			// Carries whole bytes out of bitOffset, so bitOffset stays below 8 for the next
			// element.
			byteOffset += bitOffset/8;
			bitOffset -= 8*(bitOffset/8);
		}

		// Only a complete decode marks the array set and refreshes the cached length; on failure
		// valueSet and the flags are left as they were.
		if(errMsg == null) {
			valueSet = true;
			arrayValuesSet = null;
			calculateLength();
		}

		return errMsg;
	}
	//**************************************************************************
	public void pack(
			byte[] data,
			int byteOffset,
			int bitOffset) throws IllegalDataFieldException  {

		// Packing requires the array as a whole to be set.
		if(! valueSet) {
			throw new RuntimeException("Value not set!");
		}
		lengthCalculated = false;

		// Walks the elements with the same offset stepping as extract, so a packed buffer decodes
		// back at the same positions.
		for(int i = 0; i < size; i++) {
			proFields.elementAt(i).pack(data, byteOffset, bitOffset);
			int len = proFields.elementAt(i).getLengthInBits();
			if(! arrayPacked) {
				bitOffset = 8*((bitOffset + len + 8 - 1)/8);
			} else {
				bitOffset += len;
			}

			byteOffset += bitOffset/8;
			bitOffset -= 8*(bitOffset/8);
		}

		// The length is recomputed from the elements just written.
		calculateLength();
	}
	//**************************************************************************
	public int getLengthInBits() {

		if(! valueSet) {
			throw new RuntimeException("Value not set!");
		}

		if(! lengthCalculated) {
			calculateLength();
		}

		return lengthInBits;
	}
	//**************************************************************************
	public int getMinLengthInBits() {
		// Estimates for the current size use the component's minimum length, not the elements'
		// actual values.
		return getMinLengthInBits(size);
	}
	//**************************************************************************
	public int getMinLengthInBits(int size) {

		return getLengthInBits(size, component.getMinLengthInBits());
	}
	//**************************************************************************
	public int getMaxLengthInBits() {
		return getMaxLengthInBits(size);
	}
	//**************************************************************************
	public int getMaxLengthInBits(int size) {

		return getLengthInBits(size, component.getMaxLengthInBits());
	}
	//**************************************************************************
	public void calcOffset(
			int byteOffset,
			int bitOffset) {

		// An array that was never sized has no elements to place.
		if(proFields == null) return;
		lengthCalculated = false; // elements may have been changed in place

		// Every element receives the same byteOffset and bitOffset the array was given.
		for(int i = 0; i < size; i++) {
			ProField proField = proFields.elementAt(i);
			if(proField != null) {
				proField.calcOffset(byteOffset, bitOffset);
			}
		}
	}
	//**************************************************************************
	public String getMnemonicOfUnset(String str) {
		// Builds a dotted path to the first unset piece by extending str; returns null when the
		// whole array is set.
		if(isValueSet()) {
			return null;
		}

		int k = -1;
		for(int i = 0; i < size; i++) {
			if(! proFields.elementAt(i).isValueSet()) {
				k = i;
				break;
			}
		}

		// Example: str "msg" with the first unset element at index 2 becomes "msg." plus the
		// mnemonic and "[2]", and the search continues inside that element; if no element reports
		// unset, the path ends at the array's own mnemonic.
		if(!str.equals("")) {
			str += ".";
		}

		if(k >= 0) {
			str += getMnemonic() + "[" + k + "]";
			return proFields.elementAt(k).getMnemonicOfUnset(str);
		} else {
			return str + getMnemonic();
		}
	}
	//**************************************************************************
	public E getComponent() {
		return component;
	}
	//**************************************************************************
	public void setArray(int size, boolean packed) {
		// Unlike changeArraySize, this discards every element value and starts over with fresh
		// clones.
		this.arrayPacked = packed || (! component.getAligned());
		this.setArraySize(size);
	}
	//**************************************************************************
	public void setArraySize(int size) {
		// A size of zero counts as set, since an empty array has nothing to fill; any positive
		// size starts unset with no per-index progress.
		this.size = size;
		initProFields();

		if(size > 0) {
			valueSet = false;
		} else {
			valueSet = true;
		}

		arrayValuesSet = null;
		lengthCalculated = false;
	}
	//**************************************************************************
	public void changeArraySize(int size) {
		// Keeps existing element values while growing or shrinking; a change to or from zero falls
		// back to a full rebuild.
		if(size == 0 || this.size == 0) {
			setArraySize(size);
			return;
		}

		if(size < this.size) {
			// Truncating drops the trailing elements; if piece-by-piece progress was tracked, the
			// flags are cut to the new size and recounted. Example: flags true, false, true, true
			// shrunk to 2 leave one set of two, so the array stays unset; shrunk to 1 they leave
			// one of one, so it becomes set and the flags are dropped.
			proFields.setSize(size);
			if(arrayValuesSet != null) {
				boolean[] newArrayValuesSet
						= Arrays.copyOf(arrayValuesSet, size);
				countSet = 0;
				for(int i = 0; i < size; i++) {
					if(newArrayValuesSet[i]) {
						countSet++;
					}
				}
				if(countSet < size) {
					valueSet = false;
					arrayValuesSet = newArrayValuesSet;
				} else {
					arrayValuesSet = null;
					countSet = 0;
					valueSet = true;
				}
			}
			this.size = size;
		} else if(size > this.size) {
			// New elements are cleared clones of the prototype.
			for(int i = this.size; i < size; i++) {
				proFields.addElement((E)component.clone());
				(proFields.elementAt(i)).clearValue();
			}
			// Old flags are extended with false entries, or a fresh all-false array is made when
			// none existed; either way the array is marked unset.
			if(arrayValuesSet != null) {
				arrayValuesSet = Arrays.copyOf(arrayValuesSet, size);
			} else {
				arrayValuesSet = new boolean[size];
			}
			valueSet = false;
			this.size = size;
		}
	}
	//**************************************************************************
	public Vector<E> getProFields() {
		// Returns the live vector, so edits through it do not update size, the flags or the cached
		// length.
		return proFields;
	}
	//**************************************************************************
	public void setProFields(Vector<E> proFields) {
		// Replaces the vector without touching size, the flags or the cached length, which still
		// describe the previous state.
		this.proFields = proFields;
	}
	//**************************************************************************
	public E getProField(int index) {
		if(index < 0 || index >= proFields.size()) {
			throw new IllegalArgumentException("ArrayOfProFields.getProField: illegal index, " + index);
		}

		return proFields.elementAt(index);
	}
	//**************************************************************************
	public int getSize() {
		// Counts the elements held in the vector, returning 0 before any vector exists.
		if(proFields != null) {
			return proFields.size();
		} else {
			return 0;
		}
	}
	//**************************************************************************
	public double[] doubleValues() {
		if(! valueSet) {
			throw new RuntimeException("Value not set!");
		}

		// Converts by the component's concrete type; DoubleField, LongField and IntegerField are
		// tried in that order, and any other numeric type throws.
		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		double values[] = new double[size];

		if(DoubleField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				values[i] = (Double)proFields.elementAt(i).get();
			}
			return values;
		}

		if(LongField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				values[i] = (Long)proFields.elementAt(i).get();
			}
			return values;
		}

		if(IntegerField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				values[i] = (Integer)proFields.elementAt(i).get();
			}
			return values;
		}

		throw new RuntimeException("Unknown NumericField type: " + component.getClass().getName());
	}
	//**************************************************************************
	public long[] longValues() {
		if(! valueSet) {
			throw new RuntimeException("Value not set!");
		}

		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		long values[] = new long[size];

		if(DoubleField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				// Doubles are narrowed with a Java cast, which truncates toward zero: 2.9 gives 2
				// and -2.9 gives -2.
				values[i] = (long)((Double)proFields.elementAt(i).get()).doubleValue();
			}
			return values;
		}

		if(LongField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				values[i] = (Long)proFields.elementAt(i).get();
			}
			return values;
		}

		if(IntegerField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				values[i] = (Integer)proFields.elementAt(i).get();
			}
			return values;
		}

		throw new RuntimeException("Unknown NumericField type: " + component.getClass().getName());
	}
	//**************************************************************************
	public int[] intValues() {
		if(! valueSet) {
			throw new RuntimeException("Value not set!");
		}

		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		int values[] = new int[size];

		if(DoubleField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				// The cast truncates toward zero, and doubles beyond int range clamp to
				// Integer.MIN_VALUE or Integer.MAX_VALUE.
				values[i] = (int)((Double)proFields.elementAt(i).get()).doubleValue();
			}
			return values;
		}

		if(LongField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				// Narrowing a long to int keeps only its low 32 bits.
				values[i] = (int)((Long)proFields.elementAt(i).get()).longValue();
			}
			return values;
		}

		if(IntegerField.class.isInstance(component)) {
			for(int i = 0; i < size; i++) {
				values[i] = (Integer)proFields.elementAt(i).get();
			}
			return values;
		}

		throw new RuntimeException("Unknown NumericField type: " + component.getClass().getName());
	}
	//**************************************************************************
	public void put(int index, Object value) {
		if(index < 0 || index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		lengthCalculated = false;

		((proFields.elementAt(index))).put(value);
		// While the array is unset, the first put to each index raises countSet, and repeated puts
		// to one index count once. For size 3, putting indices 0, 0, 1, 2 gives counts 1, 1, 2, 3,
		// and the last put marks the array set and drops the flags.
		if(!valueSet) {
			if(arrayValuesSet == null) {
				arrayValuesSet = new boolean[size];
				countSet = 0;
			}
			if(!arrayValuesSet[index]) {
				arrayValuesSet[index] = true;
				countSet++;
				if(countSet == size) {
					valueSet = true;
					arrayValuesSet = null;
				}
			}
		}
	}
	//**************************************************************************
	public void put(int ind, int value) {
		if(ind < 0 || ind >= size) {
			throw new ArrayIndexOutOfBoundsException(ind);
		}

		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		lengthCalculated = false;

		((NumericField)(proFields.elementAt(ind))).put(value);
		// Same piece-by-piece tracking as put(int, Object).
		if(!valueSet) {
			if(arrayValuesSet == null) {
				arrayValuesSet = new boolean[size];
				countSet = 0;
			}
			if(!arrayValuesSet[ind]) {
				arrayValuesSet[ind] = true;
				countSet++;
				if(countSet == size) {
					valueSet = true;
					arrayValuesSet = null;
				}
			}
		}
	}
	//**************************************************************************
	public void put(double[] values) {
		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		// A null array is treated as length 0, so it is accepted only when size is 0.
		int len = values != null ? values.length : 0;
		if(size != len) {
			throw new IllegalArgumentException("Different lengths of arrays");
		}

		for(int i = 0; i < size; i++) {
			((NumericField)(proFields.elementAt(i))).put(values[i]);
		}
		// Filling all elements at once marks the array set and discards any piece-by-piece
		// progress.
		valueSet = true;
		arrayValuesSet = null;
		lengthCalculated = false;
	}
	//**************************************************************************
	public void put(long[] values) {
		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		int len = values != null ? values.length : 0;
		if(size != len) {
			throw new IllegalArgumentException("Different lengths of arrays");
		}

		for(int i = 0; i < size; i++) {
			((NumericField)(proFields.elementAt(i))).put(values[i]);
		}
		valueSet = true;
		arrayValuesSet = null;
		lengthCalculated = false;
	}
	//**************************************************************************
	public void put(int[] values) {
		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		int len = values != null ? values.length : 0;
		if(size != len) {
			throw new IllegalArgumentException("Different lengths of arrays");
		}

		for(int i = 0; i < size; i++) {
			((NumericField)(proFields.elementAt(i))).put(values[i]);
		}
		valueSet = true;
		arrayValuesSet = null;
		lengthCalculated = false;
	}
	//**************************************************************************
	public long longValue(int ind) {
		if(ind < 0 || ind >= size) {
			throw new ArrayIndexOutOfBoundsException(ind);
		}

		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		return ((NumericField)(proFields.elementAt(ind))).longValue();
	}
	//**************************************************************************
	public int intValue(int ind) {
		if(ind < 0 || ind >= size) {
			throw new ArrayIndexOutOfBoundsException(ind);
		}

		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		// The long value is narrowed to its low 32 bits.
		return (int)((NumericField)(proFields.elementAt(ind))).longValue();
	}
	//**************************************************************************
	public String check(double[] values) {
		// Validates raw values against the prototype only; null counts as valid.
		if(values == null) return null;

		if(! NumericField.class.isInstance(component)) {
			throw new RuntimeException(
					"Component type is not an instance of class NumericField");
		}

		String errMsg = null;
		int  i = 0;

		for(i = 0; i < values.length; i++) {
			errMsg = ((NumericField)component).check(values[i]);
			if(errMsg != null) {
				errMsg += C.EOL + getName() + "[" + i + "]";
				break;
			}
		}

		return errMsg;
	}
	//**************************************************************************
	private void calculateLength() {

		// Sums element lengths with the same stepping as extract and pack, but adds no padding
		// after the last element. Example: three 10-bit elements, unpacked, run 0, 16, 32 and end
		// at 42; packed, they give 30.
		int bitOffset = 0;

		for(int i = 0; i < size - 1; i++) {
			int len = proFields.elementAt(i).getLengthInBits();
			if(! arrayPacked) {
				bitOffset = 8*((bitOffset + len + 8 - 1)/8);
			} else {
				bitOffset += len;
			}
		}
		if(size > 0) {
			bitOffset += proFields.elementAt(size - 1).getLengthInBits();
		}
		lengthInBits = bitOffset;

		lengthCalculated = true;
	}
	//**************************************************************************
	// Unless packed, every element but the last is padded to a whole byte.
	private int getLengthInBits(int size, int len) {
		// Example: size 3 with len 10, unpacked, pads len to 16 and returns 2*16 + 10 = 42.
		int lenLast = len;
		if(! arrayPacked) {
			len = 8*((len + 8 - 1)/8);
		}

		if(size > 1) {
			return((size - 1)*len + lenLast);
		} else if(size == 1) {
			return lenLast;
		} else {
			return 0;
		}
	}
	//**************************************************************************
	private void initProFields() {
		// Each element is a fresh clone of the prototype with its value cleared.
		proFields = new Vector<E>();
		for(int i = 0; i < size; i++) {
			proFields.addElement((E)component.clone());
			(proFields.elementAt(i)).clearValue();
		}
	}
	//**************************************************************************
}
