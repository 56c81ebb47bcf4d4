package IxreDor.Data;

/**
 * A whole-number field holding a long; get() gives a Long.
 */
public class LongField extends IntegerField {

	public LongField(FieldDesc desc) {
		super(desc);
	}

	public Object get() {
		checkSet();
		return Long.valueOf(value);
	}

	public void put(long value) {
		this.value = value;
		valueSet = true;
	}

	protected void putRaw(long raw) {
		value = raw;
	}
}
