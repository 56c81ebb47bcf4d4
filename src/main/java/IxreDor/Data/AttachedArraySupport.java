package IxreDor.Data;

/**
 * A non-numeric field that gives the element count of a later variable array of its structure.
 */
public interface AttachedArraySupport {

	int getLengthOfAttachedArray();

	int getMinLengthOfAttachedArray();

	int getMaxLengthOfAttachedArray();
}
