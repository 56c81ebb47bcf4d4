/*
 * A scheduling rule kept as a field structure that pairs a schedule number in "SN" with an
 * application-specific SST condition in "SST_COND", whose rule can be read or written as a string.
 * A rule can be extracted from bytes, built from a number and a condition (checked, throwing
 * IllegalArgumentException on failure), or left empty. Every constructor first calls the private
 * setFields to create the two fields. For serialization, a SchedulingRulePar holding the number
 * and the rule string is substituted, and checkNullReferences validates the schedule reference
 * against AllSchedules.
 */
package IxreDor.Data.SST;

import General.IllegalDataFieldException;

import IxreDor.Data.AllSchedules;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.F_ScheduleNumber;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.Schedule.Schedule;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class SchedulingRule extends FieldStruct implements Serializable {
    public static final String MNEMONIC = "SR";
    public static final String NAME = "Scheduling Rule";

    public static final int NUMBER_OF_CONSISTENCY_ERRORS = 0;
    public static final String[] errConsistencies = {};

    private static final long serialVersionUID = 4568225467977746601L;

    /**
     * Empty rule built when the class initialises, only for reporting the minimum and maximum byte
     * lengths.
     */
    private static SchedulingRule sr = new SchedulingRule();

    /**
     *  Create a structure extracted from the beginning of the buffer.
     *  @see  IxreDor.Data.FieldStruct
     */
    public SchedulingRule ( byte[] data ) throws IllegalDataFieldException {
        this( data, 0 );
    }

    /**
     *  Create a structure extracted from the buffer at the given offset.
     *  @see  IxreDor.Data.FieldStruct
     */
    public SchedulingRule ( byte[] data, int offset) throws IllegalDataFieldException {
        super( MNEMONIC, NAME );

        setFields();
        extract( data, offset );
        calcOffset();
    }

    public SchedulingRule ( int schedNumber, AbstractSSTCondition condition ) {
        super( MNEMONIC, NAME );

        setFields();
        // initialize 'this' structure
        putScheduleNumber( schedNumber );
        putSSTCondition( condition );
        // Check the structure consistency according to the constraint
        String errMsg = check();
        if (errMsg != null) throw new IllegalArgumentException( errMsg );
        // calculate fixed offset
        calcOffset();
    }

    public SchedulingRule() {
        super( MNEMONIC, NAME );

        setFields();
        calcOffset();
    }

    public Object writeReplace() throws ObjectStreamException {
        return (getPar() );
    }
    public Object readResolve() throws ObjectStreamException {
        return (new SchedulingRulePar() );
    }

    public SchedulingRulePar getPar() {
        SchedulingRulePar par = new SchedulingRulePar();

        par.schedNumber = getScheduleNumber();
        par.strRule = getSSTConditionAsStr();

        return (par);
    }

    public void put(SchedulingRulePar par) {
        putScheduleNumber( par.schedNumber );
        putSSTCondition( par.strRule );
    }        

    private void setFields() {
        // The condition field's concrete type comes from AppSpecificForge, so the application
        // decides which condition subclass the rule holds.
        add( new F_ScheduleNumber());
        add( AppSpecificForge.getEmptySSTCondition() );
    }

    public static int getMinLength() {
        return (sr.getMinWholeBytesLength());
    }

    public static int getMaxLength() {
        return (sr.getMaxWholeBytesLength());
    }
    // Get value methods

    public int getScheduleNumber() {
        return((int)longValue( "SN"));
    }

    public AbstractSSTCondition getSSTCondition() {
        // Throws ClassCastException if the field under "SST_COND" is not an AbstractSSTCondition.
        return( (AbstractSSTCondition)getProField( "SST_COND" ));
    }

    public String getSSTConditionAsStr() {
        return( getSSTCondition().getRuleAsStr());
    }

    public void putScheduleNumber( int value) {
        put( "SN",value);
    }

    public void putSSTCondition( AbstractSSTCondition value) {
        put( "SST_COND", value);
    }

    public void putSSTCondition( String value) {
        ((AbstractSSTCondition)getProField( "SST_COND")).setRule( value);
    }

    public boolean isEmpty() {
        // Schedule number 0 marks the rule as empty.
        if (getScheduleNumber() == 0 ) return true; else return false;
    }

    /**
     * Data consistency checking; delegates to the field structure check.
     * @return null if the structure passed the test, error message string otherwise.
     */
    public String check() {
        return( super.check() );
    }

    public String checkNullReferences( AllSchedules allSchedules ) {
        // Like the SST entry's version: FieldStruct's check first, then, for a nonzero number, an
        // error if the referenced schedule is empty; null means the rule is acceptable.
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
     * This method returns an empty rule
     *
     */
    public static SchedulingRule getEmptyRule() {
        // Built through the checking constructor, so an empty rule with number 0 must itself pass
        // check() or this throws.
        return (new SchedulingRule(0, AppSpecificForge.getEmptySSTCondition()));
    }
} // end class SchedulingRule
