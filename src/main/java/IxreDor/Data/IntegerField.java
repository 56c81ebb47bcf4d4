package IxreDor.Data;

/**
 * A whole-number field holding an int; get() gives an Integer.
 */
public class IntegerField extends NumericField {

	/** kept in the int range here; LongField keeps the whole long */
	protected long value;

	public IntegerField(FieldDesc desc) {
		super(desc);
	}

	public Object get() {
		checkSet();
		return Integer.valueOf((int) value);
	}

	public long longValue() {
		checkSet();
		return value;
	}

	public double doubleValue() {
		checkSet();
		return value;
	}

	public void put(long value) {
		this.value = (int) value;
		valueSet = true;
	}

	public void put(double value) {
		put(Math.round(value));
	}

	protected long getRaw() {
		return value;
	}

	protected void putRaw(long raw) {
		value = (int) raw;
	}

	protected String valueToString() {
		return Long.toString(value);
	}
}
