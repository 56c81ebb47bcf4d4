package IxreDor.Data;

/**
 * Gives the branch code of a BranchedStruct from an earlier field of the structure.
 */
public interface SwitchValue {

	int getSwitch();
}
