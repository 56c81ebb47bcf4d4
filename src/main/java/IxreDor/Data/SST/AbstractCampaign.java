package IxreDor.Data.SST;

import General.IllegalDataFieldException;
import General.Quantities.U_ms;
import General.Quantities.Units;
import General.TimeScale;

import IxreDor.Data.AllSchedules;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.Schedule.Schedule;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 *  Abstract Class defining the Campaign Entry Element:
 *  a schedule number with start and end times.
 *  Subclasses define the fields in setFields().
 *
 *  @see  IxreDor.Data.FieldStruct
 */
public abstract class AbstractCampaign extends FieldStruct implements Serializable {
    public static final String MNEMONIC = "CAMP";
    public static final String NAME = "Campaign";

    private static final long serialVersionUID = 4578225734676746601L;

    /**
     * Built once when the class loads. The min and max lengths below are read from it, so the
     * subclass's setFields() decides them.
     */
    private static AbstractCampaign stub = AppSpecificForge.getEmptyCampaign();

    /**
     *  Create a structure extracted from the beginning of the buffer.
     *  @see  IxreDor.Data.FieldStruct
     */
    public AbstractCampaign ( byte[] data ) throws IllegalDataFieldException {
        this( data, 0 );
    }

    /**
     *  Create a structure extracted from the buffer at the given offset.
     *  @see  IxreDor.Data.FieldStruct
     */
    public AbstractCampaign ( byte[] data, int offset) throws IllegalDataFieldException {
        // The fields must exist before extract() can decode the bytes into them. calcOffset() then
        // runs on the filled structure.
        super( MNEMONIC, NAME );
        setFields();
        extract( data, offset );
        calcOffset();
    }

    public AbstractCampaign ( int schedNumber,
                              long startTime_ms,
                              long endTime_ms) throws IllegalDataFieldException, IllegalArgumentException  {
                            // IllegalDataFieldException - field's problem (name, type.., duplication)
                            // IllegalArgumentException - min max problem
        super( MNEMONIC, NAME );

        setFields();
        // initialize 'this' structure
        putScheduleNumber( schedNumber );
        putStartTime_ms( startTime_ms );
        putEndTime_ms( endTime_ms );
        // The check runs only after all three values are set, so a min/max violation in any field
        // surfaces as an IllegalArgumentException.
        String errMsg = check();
        if (errMsg != null) throw new IllegalArgumentException( errMsg );
        // calculate fixed offset
        calcOffset();
    }

    /**
     * Field values keep their defaults here, and no check() is run.
     */
    public AbstractCampaign () {
        super( MNEMONIC, NAME );

        setFields();
        calcOffset();
    }

    /**
     * Creates the fields of the structure.
     */
    public abstract void setFields();

    /**
     * On serialization the object is written as a CampaignPar holding the schedule number and the
     * two times, not as the field structure.
     */
    public Object writeReplace() throws ObjectStreamException
    {
      return (getPar() );
    }
    public Object readResolve() throws ObjectStreamException
    {
      return (new CampaignPar() );
    }

    public CampaignPar getPar() {
        CampaignPar par = new CampaignPar();
        par.scheduleNumber = getScheduleNumber();
        par.startTime_ms = getStartTime_ms();
        par.endTime_ms = getEndTime_ms();
        return (par);
      }

    public void put(CampaignPar par) {
        putScheduleNumber( par.scheduleNumber );
        putStartTime_ms( par.startTime_ms );
        putEndTime_ms( par.endTime_ms );
        }

    /**
     * This method checks is the structure empty or not.
     * @return true if the schedule number is 0, otherwise return false.
     */
    public boolean isEmpty() {
        // Schedule number 0 marks an unused entry; checkNullReferences() also skips the schedule
        // lookup for 0.
        if (getScheduleNumber() == 0 ) return true; else return false;
    }

    public static int getMinLength() {
        return (stub.getMinWholeBytesLength());
    }

    public static int getMaxLength() {
        return (stub.getMaxWholeBytesLength());
    }
    // Get value methods

    public int getScheduleNumber() {
        // The field is read as a long and narrowed to int.
        return( (int)longValue("SN"));
    }

    public abstract long getStartTime_ms( );

    public double getStartTime( Units<?> units ) {
        return ( U_ms.get().qy(getStartTime_ms()).get(units));
    }

    public abstract TimeScale getStartTime( );

    public abstract long getEndTime_ms( );

    public double getEndTime( Units<?> units ) {
        return ( U_ms.get().qy(getEndTime_ms()).get(units));
    }

    public abstract TimeScale getEndTime( );

    public void putFields( int scheduleNumber,
                           long startTime_ms,
                           long endTime_ms)
    {
        putScheduleNumber( scheduleNumber );
        putStartTime_ms( startTime_ms );
        putEndTime_ms( endTime_ms );
    }

    public void putScheduleNumber( int value)
    {
        put("SN",value);
    }

    public abstract  void putStartTime_ms( long value );

    public abstract  void putEndTime_ms( long value );

    /**
     * Returns the structure check's message if there is one. Otherwise, for a nonzero schedule
     * number, it reports a reference to an empty schedule. Returns null when both pass.
     */
    public String checkNullReferences( AllSchedules allSchedules ) {
        String errMsg = super.check();
        if (errMsg == null) {
            // check existence of reference
            int schedNumber =  getScheduleNumber();
            if (schedNumber != 0) {
                // check for reference to empty Schedule
                Schedule schedule = allSchedules.getSchedule(AllSchedules.numberToIndex(schedNumber));
                if (schedule.isEmpty())
                    errMsg =  "Reference to Empty Schedule# " + schedNumber;
            }
        }
        return ( errMsg );
    }

    /**
     * Two campaigns are equal when the schedule number, start time and end time all match; the
     * concrete subclass does not matter.
     */
    public boolean equals( Object obj ) {
        boolean equal = false;
        if (obj != null && obj instanceof AbstractCampaign) {
            AbstractCampaign campaign = (AbstractCampaign)obj;
            equal = campaign.getScheduleNumber() == this.getScheduleNumber()
                    && campaign.getStartTime_ms() == this.getStartTime_ms()
                    && campaign.getEndTime_ms() == this.getEndTime_ms();
        }
        return(equal);
    }

} // end class AbstractCampaign
