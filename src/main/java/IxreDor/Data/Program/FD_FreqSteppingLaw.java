/*
 * A singleton description of the one-byte frequency stepping law code, offering linear, log, fixed
 * and Flex List as codes 0 to 3, plus code 4 for built-in frequencies when Const enables them. The
 * description text and the code and name tables are assembled in static blocks from that single
 * flag. They are then frozen into final fields that the private constructor registers on the one
 * shared desc instance.
 */
package IxreDor.Data.Program;

import General.C;
import General.Quantities.U_code;

import IxreDor.Const;
import IxreDor.Data.ByteFieldDesc;

final public class FD_FreqSteppingLaw extends ByteFieldDesc
{
    /**
     * Read once at class load, so the set of offered codes cannot change while the program runs.
     */
    private static final boolean BUILT_IN_FREQS_ENABLED = Const.getBuiltinFreqsEnabled();

    public static final String NAME = "Freq Stepping Law";
    public static final String MNEMONIC = "F_STEPLAW";
    public static final int LENGTH = 1;


    private static String tmpDesc;
    /**
     * Static blocks and field initializers run in textual order, so tmpDesc is complete before
     * DESCRIPTION copies it.
     */
    static
    {
        tmpDesc = "Frequency stepping law:"+C.EOL;
        tmpDesc += "  0 = linear" + C.EOL;
        tmpDesc += "  1 = logarithmic" + C.EOL;
        tmpDesc += "  2 = fixed" + C.EOL;
        tmpDesc += "  3 = Flex List (user-defined list of operating frequencies)";

        if (BUILT_IN_FREQS_ENABLED)
        {
            tmpDesc += C.EOL+"  4 = Built-in frequencies";
        }
    }

    public static final String  DESCRIPTION = tmpDesc;

    public static final int   LINEAR        = 0,
                              LOG           = 1,
                              FIXED         = 2,
                              FLEX_LIST     = 3,
                              BUILT_IN      = 4;

    private static long[] tmpCodes;
    private static String[] tmpNames;

    static
    {
        // The codes and names arrays are index-aligned: the name at position i labels the code at
        // position i.
        tmpCodes = new long[] {LINEAR,
                               LOG,
                               FIXED,
                               FLEX_LIST};
        tmpNames = new String[] {"linear",
                                 "log",
                                 "fixed",
                                 "FlexList"};


    // With built-in frequencies enabled, both arrays are replaced as a pair so they keep equal
    // lengths.
    if(BUILT_IN_FREQS_ENABLED)
            {
                tmpCodes = new long[] {LINEAR,
                                       LOG,
                                       FIXED,
                                       FLEX_LIST,
                                       BUILT_IN};
                tmpNames = new String[] {"linear",
                                         "log",
                                         "fixed",
                                         "FlexList",
                                         "Built-in"};
            }
    }

    private static final long[] codes =  tmpCodes;
    private static final String[] names = tmpNames;

    //-------------------------------------------------------------------------------------------------------------

    private FD_FreqSteppingLaw()
    {
        // The field starts at offset 0 and spans LENGTH bytes, here 1.
        super(NAME, U_code.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
        setCodesNames(codes,names);
        checkInit();
    }

    /**
     * Declared last so that codes, names and DESCRIPTION are already assigned when the constructor
     * runs.
     */
    public static final FD_FreqSteppingLaw desc = new FD_FreqSteppingLaw();
}
