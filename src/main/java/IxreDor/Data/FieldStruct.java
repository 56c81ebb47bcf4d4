/*
 * Models a record of child fields packed one after another into a byte array at bit granularity,
 * and lays out, packs, extracts and validates them. Children are kept in layout order beside
 * parallel per-field arrays (positions, alignment, and links to a count, switch or condition
 * field), while a sorted copy of the mnemonics with an index map gives name lookup. Layout comes
 * from calcOffset and calcOneOffset, which walk the fields keeping three running rows for minimum,
 * maximum and actual length. A field's actual position is known only while every earlier length is
 * known; otherwise it is -1. Extracting or putting a value pushes it forward into dependent
 * variable-length arrays and branched structures before later fields are laid out, so every link
 * must point to an earlier field.
 */
package IxreDor.Data;

import General.C;
import General.IllegalDataFieldException;
import General.Search;
import General.Sort;

import java.util.Arrays;

/**
 * Children with the mnemonic "_FILL_" are padding: add() lets them repeat and keeps them out of
 * the mnemonic index, they always count their maximum length, and get, put, check, pack and
 * isValueSet skip them.
 */
public class FieldStruct extends ProFieldCollection {

	/**
	 * Marker in arrayLenRef, switchRefs and conditionRefs meaning the field has no link; slots
	 * must be reset to these because a zero default would read as a link to field 0.
	 */
	private static final int NOT_VARIABLE_ARRAY = -1;
	private static final int NOT_BRANCHED_STRUCT = -1;
	private static final int NOT_CONDITIONAL_FIELD = -1;
	
	/**
	 * Growth step for all per-field parallel arrays, used by increase() when add() finds them
	 * full.
	 */
	private static final int CAP_INC = 25;
	/**
	 * Rows of the offset work table: one running layout for minimum lengths, one for maximum
	 * lengths and one for actual lengths taken from set values.
	 */
	private static final int MIN_IND = 0;
	private static final int MAX_IND = 1;
	private static final int REAL_IND = 2;
	/**
	 * Columns of each row: start byte and bit of the current field, the absolute bit position
	 * where laid-out data ends so far, and a 1/0 flag telling whether that end position is still
	 * known.
	 */
	private static final int BYTE_OFF_IND = 0;
	private static final int BIT_OFF_IND = 1;
	private static final int LEN_IND = 2;
	private static final int LEN_CALC_IND = 3;
	
	/**
	 * Children in layout order; only the first numberOfFields slots are live, the rest is spare
	 * capacity.
	 */
	protected ProField[] allFields = new ProField[CAP_INC];
	protected int numberOfFields           = 0;
	private   boolean aligned              = true;
	/**
	 * Actual start of each field from the last layout pass; -1 means the position could not be
	 * derived because an earlier length was unknown.
	 */
	private   int[] byteOffsets                  = new int[CAP_INC];
	private   int[] bitOffsets                   = new int[CAP_INC];
	/**
	 * Alignment requested per slot through add(field, true); a field is also treated as aligned
	 * when its own getAligned() is true.
	 */
	private   boolean[] fieldAligned             = new boolean[CAP_INC];
	/**
	 * Mnemonics in sorted order for binary lookup; indexes runs parallel and gives, for each
	 * sorted entry, the field's position in allFields.
	 */
	private   String[] allMnemonics              = new String[CAP_INC];
	private   int[] indexes                      = new int[CAP_INC];
	private   int numberOfMnemonics              = 0;
	/**
	 * For a variable-length array field, the position of the earlier field that supplies its
	 * element count; NOT_VARIABLE_ARRAY otherwise.
	 */
	private   int[] arrayLenRef                  = new int[CAP_INC];
	/**
	 * Indexed by the branched field: the SwitchValue that yields its switch code, and in
	 * switchRefs the position of the field whose change re-evaluates it.
	 */
	private   SwitchValue[] switches             = new SwitchValue[CAP_INC];
	private   int[] switchRefs                   = new int[CAP_INC];
	/**
	 * conditions is indexed by the field holding the condition value, while conditionRefs is
	 * indexed by the conditional field and points at that holder, so all fields conditioned on one
	 * holder share a single CondValue.
	 */
	private   CondValue[] conditions             = new CondValue[CAP_INC];
	private   int[] conditionRefs                = new int[CAP_INC];
	/**
	 * Lengths from the last layout, each split into whole bytes plus leftover bits; a 20-bit
	 * layout gives 2 bytes and 4 extra bits.
	 */
	private   int minBytesLength             = 0;
	private   int maxBytesLength             = 0;
	private   int bytesLength                = 0;
	private   int minExtraBitsLength         = 0;
	private   int maxExtraBitsLength         = 0;
    private   int extraBitsLength            = 0;
	private   int capacity                   = allFields.length;
	/**
	 * Work table filled by initOffsets and advanced by calcOneOffset; add() continues from
	 * whatever state the previous pass left in it.
	 */
	private   int[][] offset                     = new int[3][4];
	
	/**
	 * Empty structure; per-field arrays start with CAP_INC slots and fields are appended with
	 * add().
	 */
	public FieldStruct(String mnemonic, String name) {
	    checkMnem(mnemonic);
	    checkName(name);
		this.mnemonic = mnemonic;
		this.name = name;
		initOffsets();
	}

	/**
	 * Delegates with the structure's own aligned flag set to true.
	 */
	public FieldStruct(String mnemonic, String name, ProField[] allFields) {
		this(mnemonic, name, allFields, true);
	}
	
	/**
	 * Builds the structure from a complete field array, which becomes the backing store itself, so
	 * capacity equals its length and the first add() grows every array.
	 */
	public FieldStruct(String mnemonic, String name, ProField[] allFields, boolean aligned) {
	    checkMnem(mnemonic);
	    checkName(name);
		if (allFields == null) throw new RuntimeException("allFields is null");
		this.mnemonic             = mnemonic;
		this.name                 = name;
		this.allFields            = allFields;
		this.aligned              = aligned;
		this.numberOfFields       = allFields.length;
		this.numberOfMnemonics    = allFields.length;
		this.capacity             = allFields.length;
		this.byteOffsets          = new int[capacity];
		this.bitOffsets           = new int[capacity];
		this.fieldAligned         = new boolean[capacity];
		this.allMnemonics         = new String[capacity];
		this.indexes              = new int[capacity];
		this.arrayLenRef          = new int[capacity];
		this.switches             = new SwitchValue[capacity];
		this.switchRefs           = new int[capacity];
		this.conditions           = new CondValue[capacity];
		this.conditionRefs        = new int[capacity];
		// The name table starts in field order with identity indexes; after sortMnemonics
		// duplicates sit next to each other, which lets checkMnemonicUnique compare neighbours
		// only.
		for (int i = 0; i < capacity; i++) this.allMnemonics[i] = allFields[i].getMnemonic();
		initOffsets();
		initIndexes();
		sortMnemonics();
		if (! checkMnemonicUnique()) throw new IllegalArgumentException("Mnemonic is not unique!");
		// Needed because freshly created int arrays hold 0, which would read as links to field 0;
		// every link is reset to its -1 marker.
		initArrayInfo();
		// Lays the fields out from byte 0, bit 0 so offsets and lengths are valid right after
		// construction.
		calcOffset();
	}

	/**
	 * Deep copy: each live child is cloned and the per-field arrays are copied, though the
	 * SwitchValue and CondValue objects inside them remain shared references.
	 */
	public FieldStruct clone() {
		FieldStruct fs = (FieldStruct) super.clone();
		// do real clone of sequence
		if (this.allFields != null) {
			fs.allFields = new ProField[this.allFields.length];
			for (int i = 0; i < this.numberOfFields; i++) {
				fs.allFields[i] = this.allFields[i].clone();
			}
			fs.byteOffsets          = this.byteOffsets.clone();
			fs.bitOffsets           = this.bitOffsets.clone();
			fs.fieldAligned         = this.fieldAligned.clone();
			fs.allMnemonics         = this.allMnemonics.clone();
			fs.indexes              = this.indexes.clone();
			fs.arrayLenRef          = this.arrayLenRef.clone();
			fs.switches             = this.switches.clone();
			fs.switchRefs           = this.switchRefs.clone();
			fs.conditions           = this.conditions.clone();
			fs.conditionRefs        = this.conditionRefs.clone();
			// The copy gets a zeroed work table, so its layout state is meaningful only after its
			// next calcOffset.
			fs.offset = new int[3][4];
		}
		return fs;
	}

	/**
	* Produces shallow clone of object with possibility to make deep
	* clones of the children given by their mnemonics
	*/
	public FieldStruct shallowClone(String[] mnemonicsOfClonedFields) {
		FieldStruct fs = (FieldStruct) super.clone();
		// do real clone of sequence
		if (this.allFields != null) {
			fs.allFields = new ProField[this.allFields.length];
			for (int i = 0; i < this.numberOfFields; i++) {
				// Children are shared with the original unless named in mnemonicsOfClonedFields.
				fs.allFields[i] = this.allFields[i];
			}
			if (mnemonicsOfClonedFields != null && mnemonicsOfClonedFields.length > 0) {
                for (int i = 0; i < mnemonicsOfClonedFields.length; i++) {
                    // Names not found are ignored; each found name gets its own clone at the same
                    // position.
                    int index = this.getIndex(mnemonicsOfClonedFields[i]);
                    if (index >= 0) {
                        fs.allFields[index] = this.allFields[index].clone();
                    }
                }
			}
			// Only the two position arrays are copied here; the other per-field arrays are
			// whatever super.clone() produced.
			fs.byteOffsets = this.byteOffsets.clone();
			fs.bitOffsets = this.bitOffsets.clone();
			fs.offset = new int[3][4];
		}
		return fs;
	}

	/**
	 * Equal when both hold the same number of fields and the children are equal position by
	 * position; the structure's own mnemonic, name, links and conditions are not compared.
	 */
	public boolean equals(Object obj) {
		boolean equaled = false;
		if (obj != null && obj instanceof FieldStruct) {
			FieldStruct fs = (FieldStruct) obj;
			if (this.numberOfFields == fs.numberOfFields) {
				equaled = true;
				for (int i = 0; i < this.numberOfFields; i++) {
					if (! fs.allFields[i].equals(this.allFields[i])) {
						equaled = false;
						break;
					}
				}
			}
		}
		return equaled;
	}

	/**
	 * Sums hashes of at most five evenly spread children: with 12 fields step is 2 and qty 10, so
	 * children 0, 2, 4, 6 and 8 contribute. Equal structures have equal children, so this agrees
	 * with equals(Object).
	 */
	public int hashCode() {
		final int MAX_REPRESENTATIVES = 5;
		// not all fields may contribute to hash code 
		int step = 1;
		int qty = this.numberOfFields;
		if (this.numberOfFields > MAX_REPRESENTATIVES) {
			step = this.numberOfFields / MAX_REPRESENTATIVES;
			qty = MAX_REPRESENTATIVES * step; 
		}
		int code = 0;
		for (int i = 0; i < qty; i += step) {
			code += this.allFields[i].hashCode();
		}
		return code;
	}

	public String textExport(int level, String indention) {
		String out = super.textExport(level, indention);
		for (int i = 0; i < this.numberOfFields; i++) {
			// Fields whose condition is currently false are left out of the export.
			if (this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition()) {
				// Levels 2 and 3 concatenate child output as is; other levels put each child on
				// its own line with the indent deepened by one space.
				if (level == 2 || level == 3) {
					out += this.allFields[i].textExport(level, indention);	
				} else {
					out += C.EOL + indention + 
						   this.allFields[i].textExport(level, indention + " ");
				}
			}
		}
		return out;
	}
	
	/**
	 * between this FieldStruct and obj, 
	 * only the fields which has not the mnemonics of 
	 * the fields specified in mnemOfExcludedFields are compared 
	 **/
	public boolean equals(Object obj, String[] mnemOfExcludedFields) {
		// Without exclusions this is the plain equals.
		if (mnemOfExcludedFields == null || mnemOfExcludedFields.length == 0) return this.equals(obj);
		//
		boolean equaled = false;
		if (obj != null && obj instanceof FieldStruct) {
			FieldStruct fs = (FieldStruct) obj;
			if (this.numberOfFields == fs.numberOfFields) {
				equaled = true;
				for (int i = 0; i < this.numberOfFields; i++) {
					// A field takes part only if it is present on this side and its mnemonic, read
					// from obj's child, is not in the exclusion list.
					if (
				       // is a field which can exist?
					   (this.conditionRefs[i] < 0 || 
					    this.conditions[this.conditionRefs[i]].getCondition()) && 
					   // is this field excluded?   
					   Search.scanStr(mnemOfExcludedFields, fs.allFields[i].getMnemonic()) < 0) {
						// only fields without condition are compared
						if (this.conditionRefs[i] < 0) {
							if (! fs.allFields[i].equals(this.allFields[i])) {
								equaled = false;
								break;
							}
						}
					}
				}
			}
		}
		return equaled;
	}
	
	/**
	 * With exclusions every non-excluded child contributes, not a sample, and conditional fields
	 * count whether present or not.
	 */
	public int hashCode(String[] mnemOfExcludedFields) {
		if (mnemOfExcludedFields == null || mnemOfExcludedFields.length == 0) return hashCode();
		int code = 0;
		for (int i = 0; i < this.numberOfFields; i++) {
			if (Search.scanStr(mnemOfExcludedFields, this.allFields[i].getMnemonic()) < 0) {
			    code += this.allFields[i].hashCode();
			}
		}
		return code;
	}

	/**
	 * A FieldStruct parent reads this through getAligned() and rounds this structure's start up to
	 * a whole byte when it is true.
	 */
	public boolean getAligned() {
		return this.aligned;
	}

	public void setAligned(boolean value) {
		this.aligned = value;
	}

	/**
	 * True when every non-fill field that is currently present has a value; an empty structure
	 * counts as set.
	 */
	public boolean isValueSet() {
		boolean set = true;
		for (int i = 0; i < this.numberOfFields; i++) {
			if (
 			    !this.allFields[i].getMnemonic().equals("_FILL_") &&
 			    ( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition()) 
			) {
			    if (!this.allFields[i].isValueSet()) {
			        set = false;
			        break;
			    }
			}
		}
		return set;
	}

	/**
	 * Whether the structure is set is derived from its children by isValueSet, so there is nothing
	 * to record here.
	 */
	public void setValueSet() {
	    // do nothing
	}

	/**
	 * Clears every child, padding and absent fields included; afterwards the actual-length row
	 * cannot place a field whose length needs a value.
	 */
	public void clearValue() {
		for (int i = 0; i < this.numberOfFields; i++) {
			this.allFields[i].clearValue();
		}
	}

	/**
	 * Returns one slot per field; slots for padding and for fields whose condition is false stay
	 * null.
	 */
	public Object get() {
		if (! isValueSet()) throw new RuntimeException("Value is not set!");
		Object[] objArray = new Object[this.numberOfFields];
		for (int i = 0; i < this.numberOfFields; i++) {
		    if (!this.allFields[i].getMnemonic().equals("_FILL_") &&				
				( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())){
				objArray[i] = this.allFields[i].get();
			}
		}
		return objArray;
	}

	public void put(Object obj) {
		if (FieldStruct.class.isInstance(obj)) {
			FieldStruct struct = (FieldStruct) obj;
		    // A source structure must have the same field count; each non-fill child receives the
		    // source child at the same position.
		    if (struct.getNumberOfFields() != this.numberOfFields)
		        throw new IllegalArgumentException("obj is a FieldStruct with different number of fields");
			ProField[] proFields = struct.getProFields();
		    for (int i = 0; i < this.numberOfFields; i++) {		        
		    	if (!this.allFields[i].getMnemonic().equals("_FILL_")) {
		    		this.allFields[i].put(proFields[i]);
	    		}
		    }
		} else if (
		    obj.getClass().isArray() &&
		    !obj.getClass().getComponentType().isPrimitive()
		) {
			Object[] objArray = (Object[]) obj;
		    if (objArray.length != this.numberOfFields) throw new IllegalArgumentException("Array of objects *objValue* has a length different to structure");
		    for (int i = 0; i < this.numberOfFields; i++) {
		    	if (!this.allFields[i].getMnemonic().equals("_FILL_")) {
		    		this.allFields[i].put(objArray[i]);		    		
		    	}
		    }
		} else {
			throw new IllegalArgumentException("obj is not an instance of array of objects");
		}
	}

	/**
	 * Validates an object array against the present non-fill fields and stops at the first error;
	 * the structure name is appended on a new line, so an error from a nested structure carries
	 * each enclosing name, innermost first.
	 */
	public String check(Object objValue) {
	    if(
	       objValue.getClass().isArray() &&
	       !objValue.getClass().getComponentType().isPrimitive()
           ) {
	    	Object[] objArray = (Object[]) objValue;
	        if (objArray.length != this.numberOfFields) throw new IllegalArgumentException("Array of objects *objValue* has a length different to structure");
	        String errMsg = null;
	        for (int i = 0; i < this.numberOfFields; i++) {
	            if (
	                !this.allFields[i].getMnemonic().equals("_FILL_") &&				
	                ( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())) {
	            	errMsg = this.allFields[i].check(objArray[i]);
	                if (errMsg != null) {
	                	errMsg += C.EOL + getName();
	                    break;
	                }
	            }
	        }
	        return errMsg;
	    } else {
	    	throw new IllegalArgumentException("objValue is not an instance of array of objects");
	    }
	}

	/**
	* Check the value set for every field
	* @return *null*, if value is correct 
	*         error message otherwise, where name of the first
	*         incorrect field concatenates with the name of structure
	*/
	public String check() {
        String errMsg = null;
        for (int i = 0; i < this.numberOfFields; i++) {
            if (
                !this.allFields[i].getMnemonic().equals("_FILL_") &&
                ( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())
            ){
	        	errMsg = this.allFields[i].check();
                if (errMsg != null) {
                	errMsg += C.EOL + getName();
                    break;
                }
            }
        }
        return errMsg;
	}
	
	/**
	 * Reads every present field from data starting at the given byte and bit, including padding
	 * fields.
	 */
	public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		String errMsg = null;
		clearValue();
		// All positions become -1 and the work rows restart at the base, so the first pass through
		// the loop triggers a full layout.
		initOffsets(byteOffset, bitOffset);
		for(int i = 0; i < this.numberOfFields; i++) {
		    // Layout is recomputed whenever the next position is unknown; because values were
		    // cleared, an actual length is known only for padding and fields already read, so
		    // positions are typically resolved one field at a time from what was extracted before.
		    if (this.byteOffsets[i] == -1) calcOffset(byteOffset, bitOffset);
			if (this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())  {
				errMsg = this.allFields[i].extract(data, this.byteOffsets[i], this.bitOffsets[i]);
				if (errMsg != null) {
					errMsg += C.EOL + getName();
					break;
				}
				// A count or switch just read is pushed into later arrays and branched structures
				// before they are laid out, so their lengths become known.
				setArraySizeIfNeeded(i);
				setSwitchValueIfNeeded(i);
			}
		}
		// The final pass stores offsets and total lengths with all read values in place; it also
		// runs after an error, reflecting only the fields read so far.
		calcOffset(byteOffset, bitOffset);
		return errMsg;
	}

	/**
	 * Extract like extract(), but stops after fields of specified type passed
	 */
	public String extractNotBeyondOf(
            Class<?> _class, boolean abortIfFieldNotFound,
            byte[] data, int byteOffset, int bitOffset
    ) throws IllegalDataFieldException {
		// The existence check looks at types only; the loop below does not stop at such a field
		// while its condition is false.
		if (abortIfFieldNotFound) {
			boolean found = false;
			for (int i = 0; i < this.numberOfFields; i++) {
				if (_class.isInstance(this.allFields[i])) {
					found = true;
					break;
				}
			}
			if (! found) {
			    throw new RuntimeException("filed " + _class.getName() + " is not found");
			}
		}
		String errMsg = null;
		clearValue();
		initOffsets(byteOffset, bitOffset);
		for(int i = 0; i < this.numberOfFields; i++) {
		    if (this.byteOffsets[i] == -1) calcOffset(byteOffset, bitOffset);
			if (this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())  {
				errMsg = this.allFields[i].extract(data, this.byteOffsets[i], this.bitOffsets[i]);
				if (errMsg != null) {
					errMsg += C.EOL + getName();
					break;
				}
				setArraySizeIfNeeded(i);
				setSwitchValueIfNeeded(i);
				// Stops after the first present field of the class, leaving later fields cleared
				// and unread.
				if (_class.isInstance(this.allFields[i])) break;
			}
		}
		calcOffset(byteOffset, bitOffset);
		return errMsg;
	}

	/**
	 * Calculate length up to first field of specified type included
	 */
	public int getLengthInBits(Class<?> _class, boolean abortIfFieldNotFound) {
		// Relies on positions from the last layout pass, which are -1 where they could not be
		// derived.
		int k = -1;
		for (int i = 0; i < this.numberOfFields; i++) {
			if (_class.isInstance(this.allFields[i])) {
				k = i;
				break;
			}
		}
		if (k == -1) {
			if (abortIfFieldNotFound) throw new RuntimeException("filed " + _class.getName() + " is not found");
			// Without a match and without abort, the length runs to the end of the last field.
			k = this.numberOfFields - 1;
		}
		int length = 0;
		// For the first field, only its own length is counted. Offsets are taken from the first
		// field's start, so a structure laid out at a nonzero offset gives the same length.
		if (k > 0) length = (this.byteOffsets[k] - this.byteOffsets[0]) * 8 + this.bitOffsets[k] - this.bitOffsets[0];
		// Example: field 0 at byte 0 bit 0 and the match at byte 3 bit 2 with 5 bits give 3*8+2+5
		// = 31.
		length += this.allFields[k].getLengthInBits();
		return length;
	}
	
	public void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		if (! isValueSet()) {
		    throw new RuntimeException("Value not set");
		}
		// Since we cannot be sure that positions of all fields is correct
		// in sense that they are calculate during full calcOffsets chain.
		// So we have to make calcOffset taking into account values of previous fields
		calcOffset(byteOffset, bitOffset);
		// Padding fields are not written, so data keeps whatever bytes it already held under them.
		for(int i = 0; i < this.numberOfFields; i++) {
			if(!this.allFields[i].getMnemonic().equals("_FILL_") &&
				( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())
			) {
				this.allFields[i].pack(data, this.byteOffsets[i], this.bitOffsets[i]);
			}
		}
	}
	
	/**
	 * Pack like pack(), but stops after fields of specified type passed
	 */
	public void packNotBeyondOf(
	    Class<?> _class, boolean abortIfFieldNotFound,
	    byte[] data, int byteOffset, int bitOffset
	    ) throws IllegalDataFieldException {
		if (! isValueSet()) {
		    throw new RuntimeException("Value not set");
		}
		if (abortIfFieldNotFound) {
			boolean found = false;
			for (int i = 0; i < this.numberOfFields; i++) {
				if (_class.isInstance(this.allFields[i])) {
					found = true;
					break;
				}
			}
			if (! found) throw new RuntimeException("filed " + _class.getName() + " is not found");
		}
		// Since we cannot be sure that positions of all fields is correct
		// in sense that they are calculate during full calcOffsets chain.
		// So we have to make calcOffset taking into account values of previous fields
		calcOffset(byteOffset, bitOffset);
		for(int i = 0; i < this.numberOfFields; i++) {
			if (!this.allFields[i].getMnemonic().equals("_FILL_") &&
				( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition())
				) {
					this.allFields[i].pack(data, this.byteOffsets[i], this.bitOffsets[i]);
					// Writing stops after the first present non-fill field of the class; later
					// fields leave their bytes untouched.
					if (_class.isInstance(this.allFields[i])) break;
			}
		}
	}
	
    /**
     * @return *real* length of packed field in bits
     */
    public int getLengthInBits() {
        if (! isValueSet()) {
            throw new RuntimeException("Value not set!");
        }
        // Taken from the last layout pass or add(); not recomputed here.
        return this.bytesLength * 8 + this.extraBitsLength;
    }

    /**
     * @return *minimum* length of packed field in bits
     */
    public int getMinLengthInBits() {
        return this.minBytesLength * 8 + this.minExtraBitsLength;
    }
    
    /**
     * @return *maximum* length of packed field in bits
     */
    public int getMaxLengthInBits() {
        return this.maxBytesLength * 8 + this.maxExtraBitsLength;
    }
    
    /**
     * Recalculates packed length and offsets of children
     * 
     * If by some reason this object keep 'dirty' value of length and offsets,
     * this function tries to correct it according to length of children
     * and it's values set. 
     * 
     * If all children have their lengths correct and all lengths of children
     * are determined by given values this method also repairs broken length
     * of this object
     * 
     * if total length remains negative all 'minimum' values and offsets
     * are either 'dirty' or left correct unchanged
     * 
     * @param byteOff value used as a basis for offset calculation 
     * @param bitOff value used as a basis for offset calculation
     */
    public void calcOffset(int byteOff, int bitOff) {
    	// Children lay themselves out first, each from this structure's base, so the lengths they
    	// report below are current.
    	for (int i = 0; i < this.numberOfFields; i++) {
    		this.allFields[i].calcOffset(byteOff, bitOff);
    	}
    	// Reset the work rows to the base and mark every position unknown before walking the
    	// fields in order.
    	initOffsets(byteOff, bitOff);
    	for (int i = 0; i < this.numberOfFields; i++) {
    	    calcOneOffset(i);
	    	// Only the actual-length row feeds stored positions; the min and max rows only produce
	    	// the length bounds.
	    	this.byteOffsets[i] = this.offset[REAL_IND][BYTE_OFF_IND];
	    	this.bitOffsets[i]  = this.offset[REAL_IND][BIT_OFF_IND];
    	}
    	//
    	int startOff = byteOff * 8 + bitOff;
    	this.minBytesLength = getLengthInWholeBytes(this.offset[MIN_IND][LEN_IND] - startOff);
    	this.maxBytesLength = getLengthInWholeBytes(this.offset[MAX_IND][LEN_IND] - startOff);
    	this.bytesLength    = getLengthInWholeBytes(this.offset[REAL_IND][LEN_IND] - startOff);
    	this.minExtraBitsLength = this.offset[MIN_IND][LEN_IND] - startOff - this.minBytesLength * 8;
    	this.maxExtraBitsLength = this.offset[MAX_IND][LEN_IND] - startOff - this.maxBytesLength * 8;
    	this.extraBitsLength    = this.offset[REAL_IND][LEN_IND] - startOff - this.bytesLength * 8;
    }
    
	/**
	 * Builds a dotted path to the first present non-fill field without a value: a non-empty prefix
	 * gets a dot, then this mnemonic, and the child appends the rest; prefix "A" with mnemonic S
	 * reaches the child as "A.S". Returns null when no such field exists.
	 */
	public String getMnemonicOfUnset(String mnemSoFar) {
		int k = -1;
		for(int i = 0; i < this.numberOfFields; i++) {
			if (
				!this.allFields[i].getMnemonic().equals("_FILL_") &&
				( this.conditionRefs[i] < 0 || this.conditions[this.conditionRefs[i]].getCondition()) &&
                !this.allFields[i].isValueSet()
                ) {
                    k = i;
                    break;
             }
        }
        if (!mnemSoFar.equals("")) {
            mnemSoFar += ".";
        }
        if (k >= 0) {
            mnemSoFar += getMnemonic();
            mnemSoFar = this.allFields[k].getMnemonicOfUnset(mnemSoFar);
        } else {
            mnemSoFar = null;
        }
	    return mnemSoFar;
	}
	
	/**
	 * Upper bound in bytes up to and including the first field of the class, summing maximum
	 * lengths of all fields regardless of conditions; only the fieldAligned flag rounds. A 3-bit
	 * field then an aligned 8-bit field gives 3, rounded to 8, plus 8 = 16 bits, 2 bytes.
	 */
	public int getMaxLengthNotBeyondOf(final Class<?> _class, boolean abortIfFieldNotFound) {
		long lengthInBits = 0;
		boolean found = false;
		for (int i = 0; i < this.numberOfFields; i++) {
	 		if (this.fieldAligned[i]) lengthInBits = 8*((lengthInBits + 8 - 1) / 8);
			lengthInBits += this.allFields[i].getMaxLengthInBits();
			if (_class.isInstance(this.allFields[i])) {
				found = true;
				break;
			}
		}
		if (!found && abortIfFieldNotFound) {
		    throw new RuntimeException("filed " + _class.getName() + " is not found");
		}
		return (int)((lengthInBits + 8 - 1)/8);	
	}


    /**
     * @return all children of FieldStruct
     */
    public ProField[] getProFields() {
        // Returns the backing array itself, whose length is the capacity; entries from
        // getNumberOfFields() onward are not live fields.
        return this.allFields;
    }

    /**
     * Alias for getNumberOfFields()
     */
    public int getSize() {
        return getNumberOfFields();
    }
    
	/**
	 * @return - new allocated array of bytes of required length
	 *           packed FieldStruct
	 * @throws IllegalDataFieldException
	 */
	public byte[] getBytes() throws IllegalDataFieldException {
        if (! isValueSet()) {
            throw new RuntimeException("Value not set!");
        }		
	    // Layout from byte 0, bit 0 first so the stored lengths are current before the buffer is
	    // sized and packed.
	    calcOffset(0, 0);
        byte[] data = new byte[getRoundUpBytesLength()];
        pack(data, 0, 0);
        return data;
	}
	
	public String extract(String mnemonic, byte[] data) throws IllegalDataFieldException {
		int index = getIndex(mnemonic);
		if (index == -1) {
		    throw new IllegalArgumentException("Illegal mnemonic: " + mnemonic);
		}
		return extract(index, data);
	}
	
	public String extract(int index, byte[] data) throws IllegalDataFieldException {
		return extract(index, data, 0);
	}
	
	/**
	 * Extracts one field at its stored position shifted by byteOffset; stored positions are
	 * relative to the base of the last layout pass, and other fields are neither cleared nor
	 * re-read.
	 */
	public String extract(int index, byte[] data, int byteOffset) throws IllegalDataFieldException {
        // An unknown position triggers the no-argument calcOffset() before reading.
        if (this.byteOffsets[index] == -1) calcOffset();
		String errMsg =  this.allFields[index].extract(
				data, byteOffset + this.byteOffsets[index], this.bitOffsets[index]);
		// Dependent arrays and branched structures are updated only when the read succeeded.
		if (errMsg == null) {
			setArraySizeIfNeeded(index);
			setSwitchValueIfNeeded(index);
		}
		return errMsg;
	}
	
	public int getNumberOfFields() {
		return this.numberOfFields;
	}

	/**
	* Byte offset, calculate with bit offset, of the field for its packed value
	* obtained from the *data* array. Field is found by its *mnemonic*
	* 
	* @param mnemonic - mnemonic of the field in this structure 
	* @return byte offset of the field or -1 if offsets of fields
	*         has not been recalculated
	* @throws IllegalArgumentException - when no field with given mnemonic found
	*/
	public int getByteOffset(String mnemonic) {
		int index = getIndex(mnemonic);
		if (index == -1) {
		    throw new IllegalArgumentException("Illegal mnemonic: " + mnemonic);
		}
		return getByteOffset(index);
	}
	
	/**
	* Byte offset, calculate with bit offset, of the field for its packed value
	* obtained from the *data* array. Field is found by its index
	* 
	* @param index - index of the field in this structure 
	* @return byte offset of the field or -1 if offsets of fields
	*         has not been recalculated
	* @throws IllegalArgumentException - when no field with given *index* found
	*/
	public int getByteOffset(int index) {
		if (index >= 0 && index < this.numberOfFields) {
			return this.byteOffsets[index];
		}    
		throw new IllegalArgumentException("Illegal field index: " + index);
	}
 
	/**
	* Bit offset, calculate with bit offset, of the field for its packed value
	* obtained from the *data* array. Field is found by its *mnemonic*
	* 
	* @param mnemonic - mnemonic of the field in this structure 
	* @return bit offset of the field or -1 if offsets of fields
	*         has not been recalculated
	* @throws IllegalArgumentException - when no field with given mnemonic found
	*/
	public int getBitOffset(String mnemonic) {
		int index = getIndex(mnemonic);
		if (index == -1) {
		    throw new IllegalArgumentException("Illegal mnemonic: " + mnemonic);
		}
		return getBitOffset(index);
	}
	
	/**
	* Bit offset, calculate with bit offset, of the field for its packed value
	* obtained from the *data* array. Field is found by its index
	* 
	* @param index - index of the field in this structure 
	* @return bit offset of the field or -1 if offsets of fields
	*         has not been recalculated
	* @throws IllegalArgumentException - when no field with given *index* found
	*/
	public int getBitOffset(int index) {
		if (index >= 0 && index < this.numberOfFields) {
			return this.bitOffsets[index];
		}
		throw new IllegalArgumentException("Illegal field index: " + index);
	}

	protected void add(ProField field) {
		add(field, false);
	}
	
	/**
	 * Appends a field and extends the layout incrementally from the work table's state after the
	 * previous field, instead of laying out every field again.
	 */
	protected void add(ProField field, boolean aligned) {
		if (this.numberOfFields == this.capacity) increase();
		// Padding may repeat and gets no name entry; any other duplicate mnemonic is rejected.
		if (!field.getMnemonic().equals("_FILL_")) {
            if(getIndex(field.getMnemonic()) >= 0) {
                throw new IllegalArgumentException("Field with mnemonic "
                    + field.getMnemonic() + " already exists!");
            }
            // Runs before numberOfFields is incremented, because addMnemonic records the current
            // count as the new field's position.
            addMnemonic(field.getMnemonic());
		}
		// Sets all three links to their -1 markers, since fresh slots hold 0 and slots freed by
		// deletion still hold old links.
		initArrayInfoElement(this.numberOfFields);
		this.fieldAligned[this.numberOfFields] = aligned;
		this.allFields[this.numberOfFields++] = field;
		calcOneOffset(this.numberOfFields - 1);
		this.byteOffsets[this.numberOfFields - 1] =
			this.offset[REAL_IND][BYTE_OFF_IND];
		this.bitOffsets[this.numberOfFields - 1] =
			this.offset[REAL_IND][BIT_OFF_IND];
		// Lengths here are measured from field 0's start rather than from a given base.
		int startOff = this.byteOffsets[0] * 8 + this.bitOffsets[0];
    	this.minBytesLength =
    		getLengthInWholeBytes(this.offset[MIN_IND][LEN_IND] - startOff);
    	this.maxBytesLength =
    		getLengthInWholeBytes(this.offset[MAX_IND][LEN_IND] - startOff);
    	this.bytesLength =
    		getLengthInWholeBytes(this.offset[REAL_IND][LEN_IND] - startOff);
    	this.minExtraBitsLength =
    		this.offset[MIN_IND][LEN_IND] - startOff - this.minBytesLength * 8;
    	this.maxExtraBitsLength =
    		this.offset[MAX_IND][LEN_IND] - startOff - this.maxBytesLength * 8;
        this.extraBitsLength =
        	this.offset[REAL_IND][LEN_IND] - startOff - this.bytesLength * 8;
	}
	
	/**
	 * Links an ArrayOfProFields to an earlier count field, numeric or AttachedArraySupport. The
	 * min and max rows use the link at once; the actual size is pushed to the array the next time
	 * the count field is put or extracted.
	 */
	public void setArrayType(String mnemonic, String lenMnemonic) {
		int index = getIndexCheck(mnemonic);
		int lenIndex = getIndexCheck(lenMnemonic);
		if (!(this.allFields[index] instanceof ArrayOfProFields)) {
                throw new IllegalArgumentException("Field \"" + mnemonic + 
                    "\"should be instance of ArrayOfProFields class");
                }
		if (!(
			(this.allFields[lenIndex] instanceof NumericField) 
			|| (this.allFields[lenIndex] instanceof AttachedArraySupport)
            )) {
		        throw new IllegalArgumentException("Field \"" + lenMnemonic + 
                        "\"should be instance of NumericField class");
		}
		if(lenIndex >= index) {
			throw new IllegalArgumentException("Length field \"" 
				+ lenMnemonic + "\" should be before array field \""
				+ mnemonic + "\" it describes");
		}
		this.arrayLenRef[index] = lenIndex;
	}
	
	/**
	 * The SwitchValue is stored on the branched field's slot and evaluated each time the switch
	 * field is put or extracted, its result becoming that structure's switch code.
	 */
	public void setBranched(String mnemonic, String switchMnemonic, SwitchValue switchValue) {
		if (switchValue == null) throw new IllegalArgumentException("switchValue is null");
		int index = getIndexCheck(mnemonic);
		int switchIndex = getIndexCheck(switchMnemonic);
		if (!(this.allFields[index] instanceof BranchedStruct)) {
                throw new IllegalArgumentException("Field \"" + mnemonic + 
                    "\"should be instance of BranchedStruct class");
                }
		if(switchIndex >= index) {
			throw new IllegalArgumentException("Switch field \"" 
				+ switchMnemonic + "\" should be before BranchedStruct field \"" 
				+ mnemonic + "\" it describes");
		}
		this.switches[index] = switchValue;
		this.switchRefs[index] = switchIndex;
	}
	
	/**
	 * The CondValue is stored on the holder's slot, so a later call naming the same holder
	 * replaces it for every field already conditioned on it. A conditioned field counts 0 in the
	 * minimum length, and 0 in the actual length while its condition is false.
	 */
	public void setConditioned(String mnemonic, String condMnemonic, CondValue condValue) {
		if (condValue == null) throw new IllegalArgumentException("condValue is null");
		int index = getIndexCheck(mnemonic);
		int condIndex = getIndexCheck(condMnemonic);
		if (condIndex >= index) {
			throw new IllegalArgumentException("Condition value field \"" 
				+ condMnemonic + "\" should be before conditional field \""
				+ mnemonic + "\" it describes");
		}
		this.conditions[condIndex] = condValue;
		this.conditionRefs[index] = condIndex;
	}

	/**
     * Value is obtained from desired field of *this* FieldStruct.   
     * @param mnemonic - identifier of the desired field withing *this*     
     * 		  FieldStruct
     */
	public long longValue(String mnemonic) {
		// An unknown mnemonic gives a negative index, which checkIndex rejects.
		return longValue(getIndex(mnemonic));
	}

	/**
     * Value is obtained from desired field of *this* FieldStruct.   
     * @param mnemonic - identifier of the desired fields withing *this*     
     * 		  FieldStruct
     */
	public long[] longValues(String mnemonic) {
		return longValues(getIndex(mnemonic));
	}

	public int[] intValues(String mnemonic) {
		return intValues(getIndex(mnemonic));
	}

	public long longValue(int index) {
		checkIndex(index);
	    // Padding reads as 0 instead of failing the numeric-type check.
	    if (this.allFields[index].getMnemonic().equals("_FILL_")) {
	    	return 0;
	    }
		checkForNumericField(this.allFields[index]);
		return ((NumericField) this.allFields[index]).longValue();
	}

	public long[] longValues(int index) {
		checkIndex(index);
		checkForArrayOfNumericFields(this.allFields[index]);
		return ((ArrayOfProFields) this.allFields[index]).longValues();
	}

	public int[] intValues(int index) {
		checkIndex(index);
		checkForArrayOfNumericFields(this.allFields[index]);
		return ((ArrayOfProFields) this.allFields[index]).intValues();
	}

	public double doubleValue(String mnemonic) {
		return doubleValue(getIndex(mnemonic));
	}

	public double[] doubleValues(String mnemonic) {
		return doubleValues(getIndex(mnemonic));
	}

	public double doubleValue(int index) {
    	checkIndex(index);
    	checkForNumericField(this.allFields[index]);
    	return ((NumericField) this.allFields[index]).doubleValue();
    }

    public double[] doubleValues(int index) {
    	checkIndex(index);
    	checkForArrayOfNumericFields(this.allFields[index]);
    	return ((ArrayOfProFields) this.allFields[index]).doubleValues();
    }
    
	public Object get(String mnemonic){
		return get(getIndex(mnemonic));
	}

	public Object get(int index) {
        if(!this.allFields[index].isValueSet()) throw new RuntimeException(
				"Value is not set for " + this.allFields[index].getMnemonic() + "!");
		return this.allFields[index].get();
	}
    
	public void put(String mnemonic, long value) {
		put(getIndex(mnemonic), value);
	}

	public void put(String mnemonic, double value) {
		put(getIndex(mnemonic), value);
	}
	
	public void put(String mnemonic, Object objValue) {
		put(getIndex(mnemonic), objValue);
	}
	
	public void put(int index, long value) {
		checkIndex(index);
		checkForNumericField(this.allFields[index]);
		((NumericField) this.allFields[index]).put(value);
		// The new value may be an array count or a switch, so dependents after this field are
		// updated.
		setArraySizeIfNeeded(index);
		setSwitchValueIfNeeded(index);
	}

	public void put(int index, double value) {
    	checkIndex(index);
    	checkForNumericField(this.allFields[index]);
    	((NumericField) this.allFields[index]).put(value);
    	setArraySizeIfNeeded(index);
    	setSwitchValueIfNeeded(index);
    }
	

	public void put(int index, Object objValue) {
		checkIndex(index);
		this.allFields[index].put(objValue);
		setArraySizeIfNeeded(index);
		setSwitchValueIfNeeded(index);
	}
	
	public void put(String mnemonic, double[] values) {
		put(getIndex(mnemonic), values);
	}
	
	public void put(int index, double[] values) {
		checkIndex(index);
		checkForArrayOfNumericFields(this.allFields[index]);
		((ArrayOfProFields) this.allFields[index]).put(values);
	}
	
	public void put(String mnemonic, long[] values) {
		put(getIndex(mnemonic), values);
	}

	public void put(int index, long[] values) {
		checkIndex(index);
		checkForArrayOfNumericFields(this.allFields[index]);
		((ArrayOfProFields) this.allFields[index]).put(values);
	}
	
	public void put(String mnemonic, int[] values) {
		put(getIndex(mnemonic), values);
	}
	
	public void put(int index, int[] values) {
		checkIndex(index);
		checkForArrayOfNumericFields(this.allFields[index]);
		((ArrayOfProFields) this.allFields[index]).put(values);
	}

	/**
	 * Inserts at the current count minus one; the three-argument overload then raises the count by
	 * one.
	 */
	public void addElementToArray(String mnemonic, ProField field) {
		int index = getIndex(mnemonic);
		checkForResizableArray(index);
		addElementToArray(mnemonic, field, (int)longValue(this.arrayLenRef[index]) -1);
	}

	public void addElementToArray(String mnem, ProField field, int pos) {
		int index = getIndex(mnem);
		checkForResizableArray(index);
		ArrayOfProFields<ProField> array = (ArrayOfProFields<ProField>) this.allFields[index]; 
		array.add(field, pos);
		// The count is read before the change and written straight to the NumericField, so
		// setArraySizeIfNeeded does not run for it.
		int size = 1 + (int)longValue(this.arrayLenRef[index]);
		((NumericField) this.allFields[this.arrayLenRef[index]]).put(size);
	}

	/**
	 * Removes the element at pos and lowers the count by one, e.g. from 4 to 3.
	 */
	public void deleteElementFromArray(String mnemonic, int pos) {
		int index = getIndex(mnemonic);
		checkForResizableArray(index);
		((ArrayOfProFields<ProField>) this.allFields[index]).delete(pos);
		int size = -1 + (int)longValue(this.arrayLenRef[index]);
		((NumericField) this.allFields[this.arrayLenRef[index]]).put(size);
	}

	/**
	 * Element count from the field at index: a NumericField's value or an AttachedArraySupport's
	 * attached length; the Min and Max variants below use the numeric descriptor's limits or the
	 * attached-array limits.
	 */
	private int getLengthOfVariableArray(int index) {
		ProField proField = this.allFields[index];
		if (proField instanceof NumericField) {
			return (int) ((NumericField) proField).longValue();
		}
		if (proField instanceof AttachedArraySupport) {
		    return ((AttachedArraySupport) proField).getLengthOfAttachedArray();
		}
		throw new IllegalArgumentException(
	    "argument is neither Numeric field nor AttachedArraySupport instance"
        );
	}

	private int getMaxLengthOfVariableArray(int index) {
		ProField proField = this.allFields[index];
		if (proField instanceof NumericField) {
			return (int) ((Field) proField).getDesc().getMaxValue();
		}
		if (proField instanceof AttachedArraySupport) {
		    return ((AttachedArraySupport) proField).getMaxLengthOfAttachedArray();
		}
    	throw new IllegalArgumentException(
    "argument is neither Numeric field nor AttachedArraySupport instance"
 		);
	}
	
	private int getMinLengthOfVariableArray(int index) {
		ProField proField = this.allFields[index];
		if (proField instanceof NumericField) {
			return (int) ((Field) proField).getDesc().getMinValue();
		}
		if (proField instanceof AttachedArraySupport) {
		    return ((AttachedArraySupport) proField).getMinLengthOfAttachedArray();
		}
		throw new IllegalArgumentException(
	    "argument is neither Numeric field nor AttachedArraySupport instance"
		);
	}

	private void checkForVariableArray(int index) {
		ProField array = this.allFields[index];
		if (!(array instanceof ArrayOfProFields)) {
		    throw new RuntimeException("ProField \"" + this.allFields[index].getMnemonic() + 
				"\" is not an instance of class ArrayOfProFields");
		}
		if (this.arrayLenRef[index] < 0) {
		    throw new RuntimeException("ProField \"" + this.allFields[index].getMnemonic() + 
				"\" is not is not variable array");
		}
	}

	/**
	 * Resizing must write the count back, so only a NumericField count qualifies, not an
	 * AttachedArraySupport.
	 */
	private void checkForResizableArray(int index) {
		checkForVariableArray(index);
		//
		if (!(this.allFields[this.arrayLenRef[index]] instanceof NumericField)) {
    		throw new RuntimeException("ProField \"" + this.allFields[index].getMnemonic() + 
				"\" is not resizable array");
		}
	}

	private static void checkForNumericField(ProField proField) {
		if (!(proField instanceof NumericField)) {
		    throw new RuntimeException("ProField \"" + proField.getMnemonic() + 
				"\" is not an instance of class NumericField");
		}
	}

	/**
	 * Accepts only an ArrayOfProFields whose component is a NumericField, as the numeric array
	 * accessors cast to that.
	 */
	private static void checkForArrayOfNumericFields(ProField proField) {
		if (!(
			proField instanceof ArrayOfProFields
			&& NumericField.class.isInstance(
			((ArrayOfProFields<?>) proField).getComponent()
			)
			)) {
		    throw new RuntimeException("ProField \"" + proField.getMnemonic() + 
				"\" is not an instance of class ArrayOfProFields with "
				+ "NumericField component");
		}
	}

	/**
	 * Only numeric and AttachedArraySupport fields can be counts. Links point backwards, so only
	 * later fields are scanned, and one count may size several arrays.
	 */
	private void setArraySizeIfNeeded(int fieldIndex) {
		if (  !(this.allFields[fieldIndex] instanceof NumericField) &&
				!(this.allFields[fieldIndex] instanceof AttachedArraySupport)
                ) {
                return ;
		}
		for (int i = fieldIndex + 1;i < this.numberOfFields; i++) {
			if(this.arrayLenRef[i] == fieldIndex) {
				int len = getLengthOfVariableArray(fieldIndex);
				((ArrayOfProFields<?>) this.allFields[i]).setArraySize(len);
			}
		}
	}

	private void setSwitchValueIfNeeded(int fieldIndex) {
		// Runs for any field type; every later branched structure linked to fieldIndex gets a
		// freshly evaluated switch code.
		for (int i = fieldIndex + 1;i < this.numberOfFields; i++) {
			if(this.switchRefs[i] == fieldIndex) {
				((BranchedStruct) this.allFields[i]).putSwitchCode(
					this.switches[i].getSwitch());
			}
		}
	}

	public String check(String mnemonic, Object objValue) {
		int index = getIndex(mnemonic);
		if (index == -1) {
		    throw new RuntimeException("Illegal mnemonic, " + mnemonic + 
				", for structure " + getName());
		}
		return check(index, objValue);
	}
	
	public String check(int index, Object objValue) {
		checkIndex(index);
		return this.allFields[index].check(objValue);
	}

	public String check(String mnemonic, long value) {
		int ind = getIndex(mnemonic);
		if (ind == -1) {
		    throw new RuntimeException("Illegal mnemonic, " + mnemonic + 
				", for structure " + getName());
		}
		if (!(this.allFields[ind] instanceof Field)) {
		    throw new RuntimeException("ProField \"" + mnemonic + "\" is not " +
				"an instance of class Field");
		}
		return ((NumericField) this.allFields[ind]).check(value);
	}

	public String check(String mnemonic, double value) {
		int ind = getIndex(mnemonic);
		if (ind == -1) {
		    throw new RuntimeException("Illegal mnemonic, " + mnemonic + 
				", for structure " + getName());
		}
		if (!(this.allFields[ind] instanceof Field)) {
		    throw new RuntimeException("ProField \"" + mnemonic + "\" is not " +
				"an instance of class Field");
		}
		return ((NumericField) this.allFields[ind]).check(value);
	}

	public String check(String mnemonic, double[] values) {
		int ind = getIndex(mnemonic);
		if (ind == -1) {
		    throw new RuntimeException("Illegal mnemonic, " + mnemonic + 
				", for structure " + getName());
		}
		return ((ArrayOfProFields<?>) this.allFields[ind]).check(values);
	}
	
	public ProField getProField(String mnemonic) {
        int ind = getIndex(mnemonic);
        if (ind == -1) throw new IllegalArgumentException("Illegal mnemonic: " + mnemonic);
		return this.allFields[ind];
	}
	
	public ProField getProField(int index) {
		checkIndex(index);
		return this.allFields[index];
	}
	
	public boolean isFillingField(int index) {
		checkIndex(index);
		return this.allFields[index].getMnemonic().equals("_FILL_");
	}
	
    /**
     * Advances each work row by one field. While the row's position and end are known, the field
     * starts at the end, rounded up to the next byte if present and aligned, and its length
     * extends the end; an unknown length clears the flag. The next field then gets position -1,
     * and afterwards the row only adds known lengths, so positions stay -1 for the rest of the
     * pass.
     */
    private void calcOneOffset(int index) {
        checkIndex(index);
        ProField proField = this.allFields[index];
        boolean absentField =
            this.conditionRefs[index] >= 0 &&
            !this.conditions[this.conditionRefs[index]].getCondition();
        for (int mode = 0; mode < 3; mode++) {
            if (this.offset[mode][BYTE_OFF_IND] >= 0) {  
                if (this.offset[mode][LEN_CALC_IND] == 1) {
                    // Example: an end at bit 11 gives start byte 1 bit 3; a present aligned field
                    // moves to byte 2 bit 0, and a 4-bit length makes the end bit 20.
                    int wholeBytes = this.offset[mode][LEN_IND] / 8;
                    this.offset[mode][BYTE_OFF_IND] = wholeBytes;
                    this.offset[mode][BIT_OFF_IND]= this.offset[mode][LEN_IND] - wholeBytes * 8;
                    // An absent field is never rounded, so it adds no alignment padding.
                    if (!absentField) if (proField.getAligned() || this.fieldAligned[index]) {
                        if (this.offset[mode][BIT_OFF_IND] > 0) {
                            this.offset[mode][BYTE_OFF_IND]++;
                            this.offset[mode][BIT_OFF_IND] = 0;
                        }
                    }
                    int len = getLength(index, mode);
                    if (len >= 0) {
                        this.offset[mode][LEN_IND] =
                            this.offset[mode][BYTE_OFF_IND] * 8 +
                            this.offset[mode][BIT_OFF_IND] + len;
                    } else {
                        // some field has not set valued length by it
                        this.offset[mode][LEN_CALC_IND] = 0;
                    }
                } else {
                    // The end became unknown at the previous field, so this field's start cannot
                    // be placed.
                    this.offset[mode][BYTE_OFF_IND] = -1;
                    this.offset[mode][BIT_OFF_IND]  = -1;
                }
            } else {
                // Position already lost: only the running end is kept, skipping fields whose
                // length is unknown.
                int len = getLength(index, mode);
                if (len >= 0) {
                    if (proField.getAligned() || this.fieldAligned[index]) {
                        // A zero-length aligned field does not force rounding here.
                        if (len > 0) this.offset[mode][LEN_IND] = 8 * ((this.offset[mode][LEN_IND] + 8 - 1) / 8) + len;
                    } else {
                        this.offset[mode][LEN_IND] += len;
                    }
                    this.offset[mode][LEN_CALC_IND] = 1;
                } else {
                    // some field has not set valued length by it
                    this.offset[mode][LEN_CALC_IND] = 0;
                }
            }
        }

    }
    
	/**
	 * Length of one field in bits for a work row, or -1 when the actual length needs a value not
	 * yet set. Padding counts its maximum in every row, and a variable array's bounds use the
	 * lowest or highest count its count field allows.
	 */
	private int getLength(int index, int mode) {
		int len = -1;
		ProField proField = this.allFields[index];
		boolean absentField =
			this.conditionRefs[index] >= 0 &&
			!this.conditions[this.conditionRefs[index]].getCondition();
		if (proField.getMnemonic().equals("_FILL_")) {
	    	return proField.getMaxLengthInBits();
		}
		if (absentField && mode == REAL_IND) return 0;
  		// The min and max rows never depend on values, so they are always computed.
  		if (mode != REAL_IND || proField.isValueSet()) {
			if(mode == MIN_IND) {
				if (this.conditionRefs[index] >= 0) len = 0;
				else if(this.arrayLenRef[index] == NOT_VARIABLE_ARRAY) {
					len = proField.getMinLengthInBits();
				} else {
					len = ((ArrayOfProFields<?>) proField).getMinLengthInBits(
					    getMinLengthOfVariableArray(this.arrayLenRef[index]));
				}
	    	} else if(mode == MAX_IND) {
	    		if(this.arrayLenRef[index] == NOT_VARIABLE_ARRAY) {
	    			len = proField.getMaxLengthInBits();
	    		} else {
            		len = ((ArrayOfProFields<?>)proField).getMaxLengthInBits(
            		    getMaxLengthOfVariableArray(this.arrayLenRef[index]));
	    		}
	    	} else {
		    	if (!absentField) {
		    		len = proField.getLengthInBits();
		    	} else {
		    		len = 0;
		    	}
		    }
	    }
		return len;
	}
	
	/**
	 * Relies on sorted order, where duplicates are neighbours; repeated padding mnemonics are
	 * allowed.
	 */
	private boolean checkMnemonicUnique() {
		boolean unique = true;
		for(int i = 1; i < this.numberOfMnemonics; i++){
		    if (this.allMnemonics[i].equals(this.allMnemonics[i - 1]) &&
		        !this.allMnemonics[i].equals("_FILL_")) {
		        unique = false;
		        break;
		    }
		}			
		return unique;
	}
	
    /**
     * Grows every per-field array by CAP_INC together so a position means the same slot in all of
     * them; the work table is unaffected.
     */
    private void increase() {
    	this.allFields    =
    		Arrays.copyOf(this.allFields, this.capacity + CAP_INC);
    	this.byteOffsets  =
    		Arrays.copyOf(this.byteOffsets, this.capacity + CAP_INC);
    	this.bitOffsets   =
    		Arrays.copyOf(this.bitOffsets, this.capacity + CAP_INC);
    	this.fieldAligned =
    		Arrays.copyOf(this.fieldAligned, this.capacity + CAP_INC);
    	this.allMnemonics =
    		Arrays.copyOf(this.allMnemonics, this.capacity + CAP_INC);
    	this.indexes      =
    		Arrays.copyOf(this.indexes, this.capacity + CAP_INC);
    	this.arrayLenRef  =
    		Arrays.copyOf(this.arrayLenRef, this.capacity + CAP_INC);
    	this.switches     =
    		Arrays.copyOf(this.switches, this.capacity + CAP_INC);
    	this.switchRefs   =
    		Arrays.copyOf(this.switchRefs, this.capacity + CAP_INC);
    	this.conditions   =
    		Arrays.copyOf(this.conditions, this.capacity + CAP_INC);
    	this.conditionRefs   =
    		Arrays.copyOf(this.conditionRefs, this.capacity + CAP_INC);
        this.capacity += CAP_INC;
    }

	private void checkIndex(int index) {
		if (index < 0 || index >= this.numberOfFields) {
		    throw new IllegalArgumentException("Field index out of range!");
		}
	}
	
	public int getIndex(String mnemonic) {
		return getIndex(mnemonic, this.numberOfMnemonics);
	}

	private int getIndexCheck(String mnemonic) {
		return getIndexCheck(mnemonic, this.numberOfMnemonics);
	}

	private int getIndexCheck(String mnemonic, int upper) {
		int index = getIndex(mnemonic, upper);
		if (index < 0) {
		    throw new IllegalArgumentException("Unknown mnemonic: " + mnemonic);
		}
		return index;
	}
	
	/**
	 * Binary lookup among the first upper sorted names, then mapped to the field position; a
	 * negative result passes through unchanged, so callers test for a negative index.
	 */
	private int getIndex(String mnemonic, int upper) {
		int index = Search.scanOrdered(this.allMnemonics, mnemonic, 0, upper - 1);
		if (index >= 0) index = this.indexes[index];
		return index;
	}

	/**
	 * Inserts the name just after the position Search.leftNearest reports within the live sorted
	 * range, shifting the tail right so the table stays sorted, and maps it to position
	 * numberOfFields.
	 */
	private void addMnemonic(String mnemonic) {
		int index =
			Search.leftNearest(this.allMnemonics, mnemonic,
				0, this.numberOfMnemonics - 1) + 1;
		for (int i = this.numberOfMnemonics; i > index; i--) {
			this.allMnemonics[i] = this.allMnemonics[i - 1];
			this.indexes[i] = this.indexes[i - 1];
		}
		this.allMnemonics[index] = mnemonic;
		this.indexes[index] = this.numberOfFields;
		this.numberOfMnemonics++;
	}

	/**
	 * Truncates the structure after the named field, walking backwards from the last field and
	 * lowering the counts; each removed named field also has its sorted entry taken out. Per-field
	 * arrays keep old contents beyond the new count.
	 */
	public void deleteFieldsAfter(String mnemonic) {
		int index =
			Search.scanOrdered(this.allMnemonics, mnemonic, 0, this.numberOfMnemonics - 1);
		if (index < 0) {
			throw new RuntimeException("field " + mnemonic + " is not found");
		}
		int lastIndex = this.indexes[index];
		for (int indexToDelete = this.numberOfFields - 1; indexToDelete > lastIndex; indexToDelete--) {
			String mnem = this.allFields[indexToDelete].getMnemonic();
			// Padding fields are dropped without touching the sorted table.
			if (mnem.equals("_FILL_")) { this.numberOfFields--; continue; }
			int indexOfMnem =
				Search.scanOrdered(this.allMnemonics, mnem, 0, this.numberOfMnemonics - 1);
			if (indexOfMnem < 0) {
				throw new RuntimeException("field " + mnem + " is not found");
			}
			for(int i = indexOfMnem; i < this.numberOfMnemonics - 1; i++) {
				this.allMnemonics[i] = this.allMnemonics[i + 1];
				this.indexes[i] = this.indexes[i + 1];
				if(this.indexes[i] > lastIndex) this.indexes[i]--;
			}
			this.numberOfFields--;
			this.numberOfMnemonics--;
		}
	}
	
	/**
	 * Removes one named field: its sorted entry goes, higher positions are renumbered down, and
	 * the field and its link arrays shift left with links above it decremented. A field using the
	 * deleted one as count, switch or condition raises an exception when its slot is shifted.
	 */
	public void deleteField(String mnemonic) {
		int index =
			Search.scanOrdered(this.allMnemonics, mnemonic, 0, this.numberOfMnemonics - 1);
		if (index < 0) {
			throw new RuntimeException("field " + mnemonic + " is not found");
		}
		int indexOfDeleted = this.indexes[index];
		for(int i = index; i < this.numberOfMnemonics - 1; i++) {
			this.allMnemonics[i] = this.allMnemonics[i + 1];
			this.indexes[i] = this.indexes[i + 1];
		}
		for(int i = 0; i < this.numberOfMnemonics - 1; i++) if (this.indexes[i] > indexOfDeleted) this.indexes[i]--;
		// byteOffsets and bitOffsets are not shifted here, so they describe the old layout until
		// the next calcOffset.
		for(int i = indexOfDeleted; i < this.numberOfFields - 1; i++) {
			this.allFields[i] = this.allFields[i + 1];
			this.fieldAligned[i] = this.fieldAligned[i + 1];
			this.arrayLenRef[i] = this.arrayLenRef[i + 1];
			if(this.arrayLenRef[i] >= 0) {
				if(this.arrayLenRef[i] > indexOfDeleted) {
					this.arrayLenRef[i]--;
				} else if(this.arrayLenRef[i] == indexOfDeleted) {
					throw new RuntimeException(
						"\"variable length array\" field should be before "
						+ "\"length\" field");
				}
			} 
			this.switches[i] = this.switches[i + 1];
			this.switchRefs[i] = this.switchRefs[i + 1];
			if(this.switchRefs[i] >= 0) {
				if(this.switchRefs[i] > indexOfDeleted) {
					this.switchRefs[i]--;
				} else if(this.switchRefs[i] == indexOfDeleted) {
					throw new RuntimeException(
						"\"Branched structure\" field should be deleted before "
						+ "\"switch value\" field");
				}
			}
			this.conditions[i] = this.conditions[i + 1];
			this.conditionRefs[i] = this.conditionRefs[i + 1];
			if(this.conditionRefs[i] >= 0) {
				if(this.conditionRefs[i] > indexOfDeleted) {
					this.conditionRefs[i]--;
				} else if(this.conditionRefs[i] == indexOfDeleted) {
					throw new RuntimeException(
						"\"Conditional\" field should be deleted before "
						+ "\"condition value\" field");
				}
			}
		}
		this.numberOfFields--;
		this.numberOfMnemonics--;
	}

	protected void initOffsets() {
		initOffsets(0);
	}
	
	private void initOffsets(int byteOff) {
		initOffsets(byteOff, 0);
	}
	
	/**
	 * Marks every position unknown and starts the three work rows at the base with the end known;
	 * the end is an absolute bit number, so byte 2 bit 3 gives 19.
	 */
	private void initOffsets(int byteOff, int bitOff) {
		for(int i = 0; i < this.numberOfFields; i++) {
			this.byteOffsets[i] = -1;
			this.bitOffsets[i] = -1;
		}
		for(int i = 0; i < 3; i++) {
			this.offset[i][BYTE_OFF_IND] = byteOff;
			this.offset[i][BIT_OFF_IND] = bitOff;
			this.offset[i][LEN_IND] = byteOff * 8 + bitOff;
			this.offset[i][LEN_CALC_IND] = 1;
		}
	}

	private void initIndexes() {
		for(int i = 0; i < this.numberOfFields; i++) {
			indexes[i] = i;
		}
	}

	private void initArrayInfo() {
		for(int i = 0; i < this.numberOfFields; i++) {
			initArrayInfoElement(i);
		}
	}

	private void initArrayInfoElement(int ind) {
		this.arrayLenRef[ind] = NOT_VARIABLE_ARRAY;
		this.switches[ind]    = null;
		this.switchRefs[ind]  = NOT_BRANCHED_STRUCT;
		this.conditions[ind]  = null;
		this.conditionRefs[ind] = NOT_CONDITIONAL_FIELD;
	}
	
	/**
	 * getIndex depends on indexes being reordered together with the names by this sort.
	 */
	private void sortMnemonics() {
        Sort sort = new Sort(this.allMnemonics);
        sort.doSort(this.indexes);
	}
	
	/**
	 * Truncates, leaving the remainder to the extra-bits fields; 20 bits gives 2 bytes.
	 */
	private static int getLengthInWholeBytes(int lenInBits) {
		return lenInBits / 8;
	}

	private static void checkMnem(String mnemonic) {
        checkStrNotEmpty(mnemonic, "mnemonic");		
	}

	private static void checkName(String name) {
        checkStrNotEmpty(name, "name");		
	}

	/**
	 * Rejects null and whitespace-only strings.
	 */
	private static void checkStrNotEmpty(String str, String strName) {
		if (str == null) {
		    throw new IllegalArgumentException("*" + strName + "* is null"); 
		}
		if (str.trim().length() == 0) {
		    throw new IllegalArgumentException("*" + strName + "* is empty"); 		    
		}		
	}
}
