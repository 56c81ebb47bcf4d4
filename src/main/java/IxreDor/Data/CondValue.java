package IxreDor.Data;

/**
 * Tells from an earlier field of the structure whether an optional field is present.
 */
public interface CondValue {

	boolean getCondition();
}
