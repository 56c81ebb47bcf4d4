/*
 * A packed array of IntegerFields used as boolean switches, where zero reads as off and any other
 * value as on. numberOfSwitches is the usable size; every indexed read and write is checked
 * against it, and it can only shrink. Bulk getters and setters loop over the per-index methods.
 * Equality compares switch states by value, treating the extra trailing switches of a longer array
 * as matching only when all of them are off.
 */
package IxreDor.Data.Program;

import IxreDor.Data.ArrayOfProFields;
import IxreDor.Data.IntegerField;

/**
 * <p>Title: FA_Switches</p>
 * <p>Description: Array of switches, one switch per IntegerField </p>
 *
 */

public class FA_Switches extends ArrayOfProFields<IntegerField>
{
    /**
     * Passed to the superclass on every construction, so every instance is packed.
     */
    private static final boolean PACKED = true;
    private int numberOfSwitches;

//----------------------------------------------------------------------------------------------------------

    public FA_Switches(String mnemonic, String name, int numberOfSwitches, IntegerField field)
    {
        super(mnemonic, name, field , numberOfSwitches, PACKED);
        this.numberOfSwitches = numberOfSwitches;
    }

//----------------------------------------------------------------------------------------------------------

    public void changeNumberOfSwitches(int newNumberOfSwitches)
    {
        // Only shrinking is allowed: a negative or larger count throws, and an equal count changes
        // nothing. Example: 8 switches cut to 5 resizes the array to 5, after which indices 5 to 7
        // are rejected.
        if (newNumberOfSwitches < 0)
            throw new IllegalArgumentException("newNumberOfSwitches is negative");

        if (newNumberOfSwitches > numberOfSwitches)
            throw new IllegalArgumentException("newNumberOfSwitches > oldNUmberOfSwitches");

        if (newNumberOfSwitches < numberOfSwitches)
        {
            // The counter is updated before the resize, keeping it in step with the array size
            // checkIndex relies on.
            numberOfSwitches = newNumberOfSwitches;
            changeArraySize(newNumberOfSwitches);
        }
    }

//----------------------------------------------------------------------------------------------------------

    public boolean equals(Object obj)
    {
        // A null argument or one of another type yields false.
        if (obj != null)
            if (obj instanceof FA_Switches)
            {
                FA_Switches swFld = (FA_Switches)obj;
                boolean[] sw1 = getSwitches();
                boolean[] sw2 = swFld.getSwitches();
                int minSize = Math.min(sw1.length, sw2.length);

                // Example: [on, off] equals [on, off, off], but not [on, off, on], because the
                // extra third switch is on.
                if (sw1.length != sw2.length)
                {
                    boolean[] sw;
                    if (sw1.length < sw2.length)
                        sw = sw2;
                    else
                        sw = sw1;

                    for (int i = minSize; i < sw.length; i++)
                        if (sw[i] == true)
                            return false;
                }

                // Only the shared prefix is compared here; the tail was already checked above.
                for (int i = 0; i < minSize; i++)
                    if (sw1[i] != sw2[i])
                        return false;

                return true;

            }

        return false;
    }

//----------------------------------------------------------------------------------------------------------

    public boolean getSwitch(int index)
    {
        checkIndex(index);
        // Any nonzero stored value reads as on, and a write below stores only 1 or 0.
        return (intValue(index) != 0);
    }

//----------------------------------------------------------------------------------------------------------

    public void putSwitch(int index, boolean value)
    {
        checkIndex(index);
        put(index, value ? 1 : 0);
    }

//----------------------------------------------------------------------------------------------------------

    public boolean[] getSwitches()
    {
        // A new array is built on each call, so changing it does not affect the field.
        boolean[] switches = new boolean[numberOfSwitches];
        for (int i = 0; i < numberOfSwitches; i++)
                switches[i] = getSwitch(i);

        return switches;
    }

//----------------------------------------------------------------------------------
    public void putSwitches(boolean[] switches)
    {
        // A longer array is accepted and its extra entries are ignored; a null array throws
        // NullPointerException on the length check.
        if (switches.length < numberOfSwitches)
            throw new IllegalArgumentException("FA_Switches.putSwitches: length of array *switches* less than number of switches, "+switches.length);

        for (int i = 0; i < numberOfSwitches; i++)
            putSwitch(i, switches[i]);

        // The field is marked as set only after every switch has been written.
        setValueSet();
    }

//-------------------------------------------------------------------------------------------------------------

    private void checkIndex(int index)
    {
        if (index < 0 || index >= numberOfSwitches)
            throw new IllegalArgumentException("FA_Switches: index out of range, "+index);

    }
}
