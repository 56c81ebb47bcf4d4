package IxreDor.Data;

/**
 * A field made of other fields (a structure or an array).
 */
public abstract class ProFieldCollection extends ProField {

	public abstract int getSize();

	public abstract ProField getProField(int index);
}
