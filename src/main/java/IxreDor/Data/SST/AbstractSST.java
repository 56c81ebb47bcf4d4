/*
 * A schedule-start-time entry kept as a field structure: the schedule number lives in field "SN",
 * while subclasses decide how the start time is stored by supplying setFields, getStartTime_ms,
 * putStartTime_ms and getStartTime. An entry can be extracted from a byte buffer, built from a
 * number and a time, or left empty. Every constructor calls setFields before touching any field,
 * so the subclass fields exist first. Through Ordered, entries are ordered by start time alone,
 * while equals also compares the schedule number and the extension parameters. For serialization,
 * writeReplace substitutes an SSTPar snapshot for the entry.
 */
package IxreDor.Data.SST;

import General.IllegalDataFieldException;
import General.Ordered;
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
 *  Abstract Class defining the Schedule Start Time Entry Element:
 *  a schedule number with a start time, ordered by start time.
 *  Subclasses define the fields in setFields().
 *
 *  @see  IxreDor.Data.FieldStruct
 */
public abstract class AbstractSST extends FieldStruct implements Ordered, Serializable {
    public static final String MNEMONIC = "SST";
    public static final String NAME = "Schedule Start Time Entry";

    private static final long serialVersionUID = 4568225467977746601L;

    /**
     * An empty entry obtained from AppSpecificForge when the class initialises; getMinLength and
     * getMaxLength read their byte lengths from it, so no caller-supplied instance is needed.
     */
    private static AbstractSST sst = AppSpecificForge.getEmptySST();

    /**
     *  Create a structure extracted from the beginning of the buffer.
     *  @see  IxreDor.Data.FieldStruct
     */
    public AbstractSST ( byte[] data ) throws IllegalDataFieldException {
        this( data, 0 );
    }

    /**
     *  Create a structure extracted from the buffer at the given offset.
     *  @see  IxreDor.Data.FieldStruct
     */
    public AbstractSST ( byte[] data, int offset) throws IllegalDataFieldException {
        super( MNEMONIC, NAME );

        // setFields must run before extract so the fields exist to receive the buffer's bytes;
        // calcOffset then runs on the filled structure.
        setFields();
        extract( data, offset );
        calcOffset();
    }

    /**
     * Sets the two values directly; unlike the other constructors, it runs neither check() nor
     * calcOffset().
     */
    protected AbstractSST ( int schedNumber,
                            long startTime_ms) {
        super( MNEMONIC, NAME );

        setFields();
        // initialize 'this' structure
        putScheduleNumber( schedNumber );
        putStartTime_ms( startTime_ms );
    }

    public AbstractSST () {
        super( MNEMONIC, NAME );

        setFields();
        calcOffset();
    }

    /**
     * Creates the fields of the structure.
     */
    public abstract void setFields();

    public Object writeReplace() throws ObjectStreamException
    {
      return (getPar() );
    }
    public Object readResolve() throws ObjectStreamException
    {
      return (new SSTPar() );
    }

    /**
     * Snapshot of the entry's values; extPar stays null unless a subclass overrides getExtPar.
     */
    public SSTPar getPar() {
        SSTPar par = new SSTPar();
        par.scheduleNumber = getScheduleNumber();
        par.startTime_ms = getStartTime_ms();
        par.extPar = getExtPar();
        return (par);
      }

    /**
     * Writes a snapshot back in the same field order; in this base class putExtPar ignores the
     * extension.
     */
    public void put(SSTPar par) {
        putScheduleNumber( par.scheduleNumber );
        putStartTime_ms( par.startTime_ms );
        putExtPar( par.extPar );
        }

    /**
     * Default hook for subclasses with extra parameters; the null it returns makes equals treat
     * two plain entries' extensions as equal.
     */
    public AbstractSSTExtPar getExtPar() { return(null); }

    public void putExtPar( AbstractSSTExtPar extPar ) { }

    /**
     * This method checks is the structure empty or not.
     * @return true if the schedule number is 0, otherwise return false.
     */
    public boolean isEmpty() {
        // Only the schedule number decides emptiness, so an entry with number 0 counts as empty
        // whatever its start time.
        if (getScheduleNumber() == 0 ) return true; else return false;
    }

    /**
     * Compares start times only, so entries for different schedules at the same time are equiv yet
     * not equals; null or a non-SST gives false.
     */
    public boolean equiv( Object object ) {
        if (object != null && object instanceof AbstractSST ) {
            return( getStartTime().equals((( AbstractSST)object).getStartTime() ));
        } else return(false);
    }

    /**
     * True only for a strictly earlier start time; together with equiv, this gives the ordering by
     * start time.
     */
    public boolean before( Object object )
    {
        if (object != null && object instanceof AbstractSST ) {
            return( getStartTime().before((( AbstractSST)object).getStartTime() ));
        } else return(false);
    }

    public static int getMinLength() {
        return (sst.getMinWholeBytesLength());
    }

    public static int getMaxLength() {
        return (sst.getMaxWholeBytesLength());
    }
    // Get value methods

    public int getScheduleNumber() {
        return( (int)longValue("SN"));
    }

    public abstract long getStartTime_ms( );

    public double getStartTime( Units<?> units ) {
        return ( U_ms.get().qy(getStartTime_ms()).get(units));
    }

    public abstract TimeScale getStartTime( );

    public void putFields( int scheduleNumber,
                           long startTime_ms
                          )
    {
        putScheduleNumber( scheduleNumber );
        putStartTime_ms( startTime_ms );
    }

    public void putScheduleNumber( int value)
    {
        put("SN",value);
    }

    public abstract  void putStartTime_ms( long value );

    /**
     * super.check() runs FieldStruct's check directly. If that passes and the number is not 0, the
     * schedule is looked up through numberToIndex, and a reference to an empty schedule is
     * reported. Number 0 means no reference. Null means the entry is acceptable.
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

    public boolean equals( Object obj ) {
        boolean equal = false;
        if (obj != null && obj instanceof AbstractSST) {
            AbstractSST sst = (AbstractSST)obj;
            AbstractSSTExtPar extPar = this.getExtPar();
            AbstractSSTExtPar sstExtPar = sst.getExtPar();
            // Extensions match when both are null, or when this entry's non-null extension equals
            // the other's.
            equal = sst.getScheduleNumber() == this.getScheduleNumber()
                    && sst.getStartTime_ms() == this.getStartTime_ms()
                    && (extPar == null && sstExtPar == null || extPar != null && extPar.equals(sstExtPar));
        }
        return(equal);
    }
} // end class AbstractSST
