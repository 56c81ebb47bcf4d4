/*
 * A singleton description of the one-byte receiver gain code. Codes run from 0 to the Const code
 * count minus one, and each step lowers gain by a fixed dB increment from the code-0 gain. Display
 * names are built by Util.getNames from the attenuation of each code and the non-programmable gain
 * of the configured receiver card. Static initialization fails if no receiver card is configured.
 */
package IxreDor.Data.Program;

import General.C;
import General.Quantities.U_code;
import General.Util;

import IxreDor.Const;
import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.HkData.ESCConfigConst;

final public class FD_RxGain extends ByteFieldDesc
{
    public static final String NAME = "Rx Gain";
    public static final int NUMBER_OF_RECEIVER_GAIN_CODES= Const.getNumberOfReceiverGainCodes();
    public static final int ZERO_CODE_RECEIVER_GAIN_DB = Const.getZeroCodeReceiverGain_dB();
    public static final int INCREMENT_RECEIVER_GAIN_DB = Const.getIncrementReceiverGain_dB();

    public static final String MNEMONIC = "RX_A";
    public static final int LENGTH = 1;
    public static final String  DESCRIPTION = "Rx gain:"+C.EOL+
                                              "  0 - "+ (NUMBER_OF_RECEIVER_GAIN_CODES-1) + ", in "+INCREMENT_RECEIVER_GAIN_DB+"dB units, starting from maximum gain, "+
                                              ZERO_CODE_RECEIVER_GAIN_DB+"dB";
    /**
     * Filled in the static block with the identity mapping 0 to N-1.
     */
    public static final int[]  codes = new int[NUMBER_OF_RECEIVER_GAIN_CODES];
    private static String[] attenNames;
    public static final FD_RxGain desc;

    //-------------------------------------------------------------------------------------------------------------

    static
    {
        for (int i = 0; i < NUMBER_OF_RECEIVER_GAIN_CODES; ++i)
            codes[i] = i;

        ESCConfigConst.Card receiver = Const.getCP().getReceiverCard();
        // Throwing here aborts class initialization, so any later use of this class fails as well.
        if (receiver == null)
            throw new RuntimeException("illegal call");

        // The card's own version selects its non-programmable gain.
        int cardVersion = receiver.getVersion();
        int nonProgGain_dB = receiver.getNonProgrammablePartGain_dB(cardVersion);

        attenNames = createAttenNames(nonProgGain_dB);
        // Created in the static block after attenNames, because the constructor registers those
        // names.
        desc = new FD_RxGain();
    }
    private FD_RxGain()
    {
        super(NAME, U_code.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
        setCodesNames(codes, attenNames);
        checkInit();
    }


    public static int getGain_dB(int code, boolean withoutNonProgrammablePart)
    {
        // The receiver card is looked up on every call, so the current card and its version are
        // used, not the ones seen at class load.
        ESCConfigConst.Card receiver = Const.getCP().getReceiverCard();
        if (receiver == null)
            throw new RuntimeException("illegal call");

        // Example: with a code-0 gain of 30 dB and a 2 dB increment, code 5 gives 30 - 10 = 20 dB,
        // and the card's non-programmable gain is added unless withoutNonProgrammablePart is true.
        int gain_dB = ZERO_CODE_RECEIVER_GAIN_DB - code*INCREMENT_RECEIVER_GAIN_DB;

        if (!withoutNonProgrammablePart)
            gain_dB += receiver.getNonProgrammablePartGain_dB(receiver.getVersion());


        return gain_dB;
    }

    public static int getAtten_dB(int code)
    {
        // The attenuation is measured from code 0; with a 2 dB increment, code 5 gives 10 dB.
        return code*INCREMENT_RECEIVER_GAIN_DB;
    }


    private static String[] createAttenNames(int nonProgGain_dB)
    {
        // The same attenuation values as getAtten_dB, one per code.
        int[] atten_val_dB = new int[codes.length];
        for (int i = 0; i < codes.length; ++i)
            atten_val_dB[i] = i*INCREMENT_RECEIVER_GAIN_DB;

        String[] names = Util.getNames(new String[codes.length],
                                       atten_val_dB,
                                       false,
                                       nonProgGain_dB);
        return names;
    }
}
