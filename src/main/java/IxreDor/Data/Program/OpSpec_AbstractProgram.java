/*
 * A base class for operation programs built from fields. Subclasses supply their fields through
 * setFields, which the constructor calls before calcOffset. Operation-kind checks delegate to the
 * option description that AppSpecificForge returns for the operation code, passing in the
 * operation option. Measurement size and variability come from a faked preface built around a null
 * program carrying this program's code and operation. Raw figures use the smallest data
 * processing, and processed figures use either the program's own processing or the greatest one.
 * The expected size also counts text for the save flag and for channel equalizing data when the
 * Const switches read at class load call for them.
 */
package IxreDor.Data.Program;

import General.Quantities.U_s;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractScPreface;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.HkData.CEQData;
import IxreDor.Data.ScData.Preface.UniPreface;
import IxreDor.IxreDor_ControlPar;

public abstract class OpSpec_AbstractProgram extends FieldStruct implements AbstractProgram
{
    /**
     * These switches are read once at class load and feed both the variability test and the size
     * estimate below.
     */
    private static final boolean MAINTAIN_PROC_PARAMS_IN_PREFACE = Const.getMaintainProcParamsInPreface();
    private static final boolean MAINTAIN_CHANNEL_EQUALIZING = Const.getMaintainChannelEqualizing();
    private static final boolean APPEND_CEQ_DATA_TO_PREFACE = Const.getAppendCEQDataToPreface();

    //-------------------------------------------------------------------------------------------------------------

    public OpSpec_AbstractProgram(String mnemonic, String name)
    {
        // setFields runs from this constructor before any subclass constructor body or instance
        // initializer, so subclass fields that are set there are still unset when setFields runs.
        super(mnemonic, name);
        setFields();
        // Offsets are calculated only after the fields are in place.
        calcOffset();
    }
    protected abstract void setFields();

    // -------------------------------------------------------------------------------------------------------------

    public boolean isMeasurement()
    {
        // The option description is looked up again on every call, for the current operation code.
        return AppSpecificForge.getOperationOptionDesc(getOperationCode()).isMeasurement(getOperationOption());
    }

    //-------------------------------------------------------------------------------------------------------------

    public boolean isEngineering()
    {
        return AppSpecificForge.getOperationOptionDesc(getOperationCode()).isEngineering(getOperationOption());
    }

    //-------------------------------------------------------------------------------------------------------------

    public boolean isInternalLoopback()
    {
        return AppSpecificForge.getOperationOptionDesc(getOperationCode()).isInternalLoopback(getOperationOption());
    }

    //-------------------------------------------------------------------------------------------------------------

    public boolean isTestPattern()
    {
        return AppSpecificForge.getOperationOptionDesc(getOperationCode()).isTestPattern(getOperationOption());
    }

    //-------------------------------------------------------------------------------------------------------------

    public AbstractScPreface getFakedRawPreface()
    {
        // The raw preface uses the smallest data processing for the operation code.
        return getFakedPreface(DataProcessing.getOneOfTheSmallestDataProcessing(getOperationCode()));
    }

    //-------------------------------------------------------------------------------------------------------------

    public AbstractScPreface getFakedPreface()
    {
        DataProcessing dp;
        // A program-driven configuration uses this program's own data processing; otherwise the
        // greatest processing for the code is used.
        if (Const.getDataProcessingDrivenByProgram())
            dp = getAllDataProcessing();
        else
            dp = DataProcessing.getOneOfTheGreatestDataProcessing(getOperationCode(), true);

        return getFakedPreface(dp);
    }

    // --------------------------------------------------------------------------------------------------------------------

    private AbstractScPreface getFakedPreface(DataProcessing dp)
    {
        AbstractProgram nullProgram = AppSpecificForge.getNullProgram();
        // The null program takes this program's code and operation, so the preface reflects this
        // program, and only non-no-op operator idents are passed on.
        nullProgram.putOperationCode(getOperationCode());
        nullProgram.putOperation(this);
        return AppSpecificForge.getFakedPreface(nullProgram, dp.getOperatorIdentsWithoutNoOp());
    }

    //--------------------------------------------------------------------------------------------------------
    public double getConsumedEnergy_J()
    {
        if (!Const.getEnergyAwarenessSupported())
            throw new RuntimeException("illegal call");

        throw new RuntimeException("method getEnergyConsumed_J() is not implemented");
    }

    //--------------------------------------------------------------------------------------------------------

    public double getVariablePartOfIdleConsumedEnergy_J()
    {
        if (!Const.getEnergyAwarenessSupported())
            throw new RuntimeException("illegal call");

        // Example: an overestimated idle power of 2.5 W, an idle power of 2.0 W and a 10 s
        // duration give 0.5 * 10 = 5 J.
        return (Const.getOverEstimatedIdlePower_W() - Const.getIdlePower_W())*
                getDuration(U_s.get());
    }

    //-------------------------------------------------------------------------------------------------------------
    public boolean isVariableSizeMeasurment()
    {
        return isVariableSizeMeasurment(getFakedPreface());
    }

    //-------------------------------------------------------------------------------------------------------------
    public long getExpectedSizeOfMeasurement()
    {
        return getExpectedSizeOfMeasurement(getFakedPreface());
    }

    //-------------------------------------------------------------------------------------------------------------
    public boolean isVariableSizeRawMeasurment()
    {
        return isVariableSizeMeasurment(getFakedRawPreface());
    }

    //-------------------------------------------------------------------------------------------------------------
    public long getExpectedSizeOfRawMeasurement()
    {
        return getExpectedSizeOfMeasurement(getFakedRawPreface());
    }

    //-----------------------------------------------------------------------------------------------------
    private boolean isVariableSizeMeasurment(AbstractScPreface preface)
    {
        // The last two conditions are the same switches that make getExpectedSizeOfMeasurement add
        // bytes, so either one alone marks the size as variable.
        if (preface.isVariableSizeDataGroup() ||
            MAINTAIN_PROC_PARAMS_IN_PREFACE   ||
            MAINTAIN_CHANNEL_EQUALIZING && APPEND_CEQ_DATA_TO_PREFACE)
            return true;
        else
            return false;
    }

    //--------------------------------------------------------------------------------------------------------
    private long getExpectedSizeOfMeasurement(AbstractScPreface preface)
    {
        UniPreface uniPreface = preface.getUniPreface();
        long length = preface.getExpectedSizeOfMeasurement();

        IxreDor_ControlPar cp = Const.getCP();

        if (MAINTAIN_PROC_PARAMS_IN_PREFACE)
        {
            // Saving is on when raw saving is enabled globally, or when per-program saving is
            // enabled and this program is a general reception with its own flag set.
            boolean saveESCData = (cp.getSaveRawDataEnabled() ||
                                   (cp.getSaveRawDataPerProgramEnabled() &&
                                    this instanceof OpSpec_AbstractGeneralReception &&
                                    ((OpSpec_AbstractGeneralReception)this).getSaveRawDataEnabled()));

            // Example: 1 + 11 + 1 + 4 = 17 bytes when saveESCData is true, or 18 when false, since
            // "false" has five characters.
            length += 1 + "saveESCData".length() + 1 + (""+ saveESCData).length();
        }

        if (MAINTAIN_CHANNEL_EQUALIZING && APPEND_CEQ_DATA_TO_PREFACE)
            length += CEQData.getLength(uniPreface.getNumberOfGroups());

        return length;
    }

    //-----------------------------------------------------------------------------------------------------------------

    public String[] getMnemsOfMutableFields()
    {
        // The base class returns null; hashCode passes this list to the superclass hash.
        return null;
    }

    //-----------------------------------------------------------------------------------------------------------------

    public int hashCode()
    {
        return super.hashCode(getMnemsOfMutableFields());
    }

    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Always reports that recalculation is needed.
     */
    public boolean needToRecalcUniqueFrequencyList(AbstractProgram program)
    {
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------

    public void recalcUniqueFrequencyList()
    {
    }

    //-----------------------------------------------------------------------------------------------------------------
}
