package IxreDor.Data;

/**
 * A whole-number field holding a long; get() gives a Long.
 */
public class LongField extends NumericField {

	private long value;

	public LongField(FieldDesc desc) {
		super(desc);
	}

	public Object get() {
		checkSet();
		return Long.valueOf(value);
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
		this.value = value;
		valueSet = true;
	}

	public void put(double value) {
		put(Math.round(value));
	}

	protected long getRaw() {
		return value;
	}

	protected void putRaw(long raw) {
		value = raw;
	}

	protected String valueToString() {
		return Long.toString(value);
	}
}
