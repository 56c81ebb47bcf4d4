/*
 * Holds an ordered list of scheduling rules in a field structure, a count field RCNT plus a rule
 * array SRS, and checks that range rules lead, start rules follow and a default rule comes only
 * last. buildSSTs turns the rules into a list of SSTs for a time interval. It expands each rule's
 * condition into concrete ranges or start points, places relative rules after their parents, and
 * drops superseded start points. It then walks the time line, choosing at each point a covering
 * campaign or range, else a start point, else the default. The snap settings are set by buildSSTs
 * and read by the snapping helpers, so those helpers only make sense during a build.
 */
package IxreDor.Data.SST;

import General.C;
import General.ExtMath;
import General.IllegalDataFieldException;
import General.Search;
import General.Sort;
import General.TimeScale;

import IxreDor.Const;
import IxreDor.Control.SSTBuildOptions;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.AllSSTs;
import IxreDor.Data.AllSchedules;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.IxreDor_ControlPar;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/** The class contains array of scheduling rules. Each rule contains a condition and number of schedule to be used when the condition is satisfied.<br>
 * In this array the rules with range conditions go first if any exist, then all rules with start conditions and
 * the last one may be with default condition.
 *  */
public class SchedulingRules extends FieldStruct implements Serializable  {

	/**
	 * The shortest inter-pulse period, converted from microseconds to milliseconds by integer
	 * division.
	 */
	private static final int SHORTEST_INTER_PULSE_PERIOD_MS =  Const.getShortestInterpulsePeriod_us() / 1000;
	public static final String MNEMONIC = "SCH_RULES";
	public static final String NAME =     "Scheduling Rules";

	/**
	 * Number of shortest pulses in one hour of 3600000 ms; for a 20 ms period it would be 180000.
	 */
	private static final int PULSES_PER_HOUR = 3600000 / SHORTEST_INTER_PULSE_PERIOD_MS;
	/**
	 * Every divisor of the hourly pulse count. A schedule whose length in pulses is found here
	 * fits a whole number of times into an hour, which getSnappedTime requires before it snaps to
	 * the time grid.
	 */
	private static final int[] DIVIDERS = ExtMath.getAllDivisors( PULSES_PER_HOUR );

	private static final long serialVersionUID = -8985762488921646601L;

	/**
	 * Prototype instance that lets the static length getters ask the field layout for its byte
	 * lengths without real data.
	 */
	private static SchedulingRules schRules = new SchedulingRules(); // used only for length calculation
	
	/**
	 * Control parameters, fetched by setConst only when buildSSTs runs; until then this is null.
	 */
	private IxreDor_ControlPar cp;
	
	/**
	 * Snap settings copied from the control parameters for the build options on every buildSSTs
	 * call; getSnappedTime and getSnappedToGrid read them.
	 */
	private boolean snapToTimeGrid;
	private boolean snapCampaignsToTimeGrid;
	private int snapOffsetFromHour_ms;
	
	/**
	 * Cached rule counts that, within this class, only countRuleTypes changes; editing the rules
	 * leaves them stale until it is called again.
	 */
	private boolean isDefaultRulePresent = false;
	private int numberOfStartRules = 0;
	private int numberOfRangeRules = 0;
	
	/** Holds the object created on resolving during deserialization. */
	private transient SchedulingRulesPar schedulingRulesPar;
		
	/** Creates an empty instance. */
	public SchedulingRules() {
		// The field layout must exist before calcOffset, and in the other constructor before
		// extract reads bytes into it.
		super( MNEMONIC, NAME );
		setFields();
		calcOffset();
	}
	
	/** Creates instance with specified content in byte array. */
	public SchedulingRules( byte[] data ) throws IllegalDataFieldException {
		this( data, 0 );
	}
		
	/** Creates instance with specified content in byte array starting at specified offset. */
	public SchedulingRules( byte[] data, int offset ) throws IllegalDataFieldException {
		// Order matters: fields first, then the bytes are parsed into them, then the offsets are
		// calculated.
		super( MNEMONIC, NAME );
		setFields();
		extract( data, offset );
		calcOffset();
	}	
	
	/** Creates instance with specified scheduling rules.
	 * @param rules SchedulingRule[] - scheduling rules
	 * @throws IllegalDataFieldException if illegal data */
	public SchedulingRules( SchedulingRule[] rules ) throws IllegalDataFieldException {
		// The rules are stored before check so the check sees them; an illegal order raises
		// IllegalArgumentException carrying the message built by check.
		super( MNEMONIC, NAME );
		setFields();
		putSchedulingRules( rules );
		String errMsg = check();
		if ( errMsg != null ) throw new IllegalArgumentException( errMsg );
		calcOffset();
	}

	private void setConst() {
		// Reads the control parameters that buildSSTs needs for its snap settings.
		cp = Const.getCP();	 
	}
	
	// Serialization support: the instance is replaced by its parameters object
	public Object writeReplace() throws ObjectStreamException {
		// Serialization writes the parameters object built by getPar in place of this field
		// structure.
		return getPar();
	}
	
	public Object readResolve() throws ObjectStreamException {
		schedulingRulesPar = new SchedulingRulesPar();
		return  schedulingRulesPar;
	}

	/**
	 * After the default fields are read, the rules are loaded from schedulingRulesPar through put.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		put( schedulingRulesPar );
	}

	/**
	 * Copies each rule into its parameter form, keeping the rule order, so put can rebuild the
	 * same list.
	 */
	public SchedulingRulesPar getPar() {
		SchedulingRulesPar par = new SchedulingRulesPar();
		SchedulingRule[] schedulingRules = getSchedulingRules();  		
        par.entries = new SchedulingRulePar[schedulingRules.length];  	
        for (int i=0; i<schedulingRules.length; i++)       
        	par.entries[ i ] = schedulingRules[ i ].getPar();
        return par;
	}
		
	/**
	 * Inverse of getPar: a new SchedulingRule is created for each entry, and the count comes from
	 * par.getNumberOfRules.
	 */
	public void put( SchedulingRulesPar par ) {
		SchedulingRule[] schedulingRules = new SchedulingRule[par.getNumberOfRules()];
		for (int i=0; i<schedulingRules.length; i++) {
			schedulingRules[ i ] = new SchedulingRule();
			schedulingRules[ i ].put( par.entries[ i ] );
		}
		putSchedulingRules( schedulingRules );
	}
		
    /** Compose fields. */    
    private void setFields() {
		// The count field is added before the array field; setArrayType then pairs the array SRS
		// with the count field RCNT.
		add( new F_SchedulingRulesCount() ); 
		add( new FA_SchedulingRules() );
	    setArrayType( "SRS", "RCNT" );
	}

	/** Returns minimum length in bytes. */	    
    public static int getMinLength() { return schRules.getMinWholeBytesLength(); }
    
    /** Returns maximum length in bytes. */
    public static int getMaxLength() { return schRules.getMaxWholeBytesLength(); }
    
    /** Returns number of rules. */
    public int getNumberOfRules() {
    	// RCNT is stored as a long and narrowed to int here; every loop over the rules in this
    	// class takes its bound from this value.
    	return (int)longValue( "RCNT" ); 
    }
    
    /** Returns array of scheduling rules. */
	public SchedulingRule[] getSchedulingRules() {
		// Builds a new array of exactly RCNT entries, reading each rule through getRule.
		int numberOfRules = getNumberOfRules();
		SchedulingRule[] rules = new SchedulingRule[ numberOfRules ];  	
        for (int i=0; i<numberOfRules; i++)       
        	rules[ i ] = getRule(i);
        return rules;
	}
    
    /** Tells if array of rules is empty. */
	public boolean isEmpty() {
		if ( getNumberOfRules() == 0 ) return true;
		else return false;
	}
	
    /** Returns specified scheduling rule. */
    public SchedulingRule getRule( int index ) {
    	// Indexes into the SRS array field; the index must be below getNumberOfRules.
    	return ((FA_SchedulingRules)getProField("SRS")).getProField( index );    
    }
    
    /** Returns schedule number of specified scheduling rule. */
    public int getScheduleNumber( int index ) {    	
    	return getRule( index ).getScheduleNumber();    
    }

    /** Fills rule array.
     *  @param rules SchedulingRule[] - scheduling rules */
    public void putSchedulingRules( SchedulingRule[] rules ) {
    	// The count is written before the array so that RCNT and SRS agree; neither check nor
    	// countRuleTypes runs here.
    	put( "RCNT", rules.length );
	   	put( "SRS", rules );
    }

    /** Puts specified scheduling rule. */
    public void putRule( int index, SchedulingRule rule ) {
    	((FA_SchedulingRules)getProField("SRS")).put( index, rule ); 
    }

    /** Overrides parent method. */
	@Override
	public String check() {
		// The sequence is checked only when the parent's field check passes, and the structure
		// name is appended on a new line so the message tells which structure failed.
		String errMsg = super.check();
		if ( errMsg == null ) {
			errMsg = checkSequence();
			if ( errMsg != null )
				errMsg = errMsg + C.EOL + getName();
		}
		return errMsg;
	}
	
	/**
	 * Returns the number of range rules.
	 * @return the number of range rules.
	 */
	public int getNumberOfRangeRules() {
		// Valid only as of the last countRuleTypes call, like the other two cached counts.
		return numberOfRangeRules;
	}

	/**
	 * Returns the number of start rules.
	 * @return the number of start rules.
	 */
	public int getNumberOfStartRules() {
		return numberOfStartRules;
	}

	public boolean isDefaultRulePresent() {
		return isDefaultRulePresent;
	}

	/** Counts the number of different types of rules. */
	public void countRuleTypes() {
		// On an illegal sequence the cached counts keep their previous values instead of being
		// reset.
		if ( checkSequence() != null ) return;
		numberOfRangeRules = 0;
		numberOfStartRules = 0;
		isDefaultRulePresent = false;
		int totalRules = getNumberOfRules();
		// A leading block exists only if the first rule is a range rule; inside it, relative rules
		// of either kind are counted as range rules.
		boolean rangeConditionStillPossible = totalRules > 0 && getRule( 0 ).getSSTCondition().isRangeCondition();
		for ( int i = 0 ; i < totalRules  ; i++ ) {
			AbstractSSTCondition condition = getRule( i ).getSSTCondition();
			if ( rangeConditionStillPossible ) {
				// Example: range, relative start, range, start, default gives three range rules
				// from the first three positions, then one start rule, and sets the default flag.
				if ( condition.isRangeCondition() || condition.isRelative() ) {
					numberOfRangeRules ++;
					continue;
				}
				rangeConditionStillPossible = false;
			}
			if ( condition.isDefaultCondition() ) isDefaultRulePresent = true;
			else numberOfStartRules ++;
		}
	}

	/** Checks sequence of rules for to have legal order of them. */
	public String checkSequence() {
		String errMsg = null;
		int totalRules = getNumberOfRules();
		// The same leading block of range and relative rules as in countRuleTypes is accepted
		// first; an empty list yields null.
		boolean rangeConditionStillPossible = totalRules > 0 && getRule( 0 ).getSSTCondition().isRangeCondition();
		for ( int i = 0 ; i < totalRules  ; i++ ) {
			AbstractSSTCondition condition = getRule( i ).getSSTCondition();
			if ( rangeConditionStillPossible ) {
				if ( condition.isRangeCondition() || condition.isRelative() ) continue;
				rangeConditionStillPossible = false;
			}
			// After the block, a non-relative range rule, or a default rule anywhere but last,
			// makes the order illegal; for example start then range, or default then start.
			// Relative rules may appear anywhere after the block.
			if ( !condition.isRelative() && condition.isRangeCondition() ||
					condition.isDefaultCondition() && i < totalRules - 1 ) {
				errMsg = "Illegal sequence of rules";
				break;
			}
		}
		return errMsg;
	}
	
	/** Returns the index of the first non-relative range rule that follows a leading relative start rule, 0 if none. */
	public int getNumberToDeleteAtHead() {
		// Applies only with at least two rules and a relative start rule in first place; for
		// relative start, start, range the result is 2.
		int nDelete = 0;
		int totalRules = getNumberOfRules();
		// Both tests read the condition of rule 0; the loop then starts at index 1.
		if ( totalRules > 1 && getRule( 0 ).getSSTCondition().isStartCondition() 
									&& getRule( 0 ).getSSTCondition().isRelative() ) {
			for ( int i = 1 ; i < totalRules  ; i++ ) {
				AbstractSSTCondition condition = getRule( i ).getSSTCondition();
				if ( !condition.isRelative() && condition.isRangeCondition() ) {
					nDelete = i;
					break;
				}
			}
		}
		return nDelete;
	}

	/**
	 * Returns index of last range condition.
	 * @return int  -1 if there is no non-relative range condition.
	 */
	public int getIndexOfLastRangeCondition() {
		int index = -1;
		int totalRules = getNumberOfRules();
		// Scans backwards so the first match is the last one; relative range rules are passed
		// over.
		for ( int i = totalRules - 1 ; i >= 0 ; i--  ) {
			AbstractSSTCondition condition = getRule( i ).getSSTCondition();
			if ( condition.isRangeCondition() && !condition.isRelative() ) {
				index = i;
				break;
			}
			
		}
		return index;
	}
		
    /** Adds a rule to the end of rules array of this instance. */
    public void addRule( SchedulingRule rule ) { 
    	addRule( rule, getNumberOfRules() - 1 ); 
    }

    /** Adds a rule to the specified position in array. */
    public void addRule( SchedulingRule rule, int pos ) { 
    	// Insertion into the SRS array field is handled by the parent structure.
    	addElementToArray( "SRS", rule, pos );
    }
    
    /** Updates a rule to new value. */
    public void updateRule( int index, SchedulingRule rule ) { 
    	putRule( index, rule );
    }

   /** Deletes a rule at specified position in array. */
    public void deleteRule( int pos ){ 
    	deleteElementFromArray( "SRS", pos );
    }
    
    /** Updates rules by checking them against a list of schedules.
     *  @param allSchedules AllSchedules - list of schedules to be used for rules' check
     * */
	public void update( AllSchedules allSchedules ) {
		// Removes rules whose schedule is empty while keeping the order of the rest. Runs of
		// consecutive kept rules are shifted up by the number of empty rules seen so far, and the
		// now-unused tail is deleted. Example: A empty, B, C, D empty, E gives B, C, E. B and C
		// move up one place when D is met, E moves up two places at the end, and positions 3 and 4
		// are deleted.
		int emptyCount = 0;
		int lastNotEmptyPieceCount = 0;
		int numberOfRules = getNumberOfRules();
        for ( int i = 0 ; i < numberOfRules ; i++ ) {
        	SchedulingRule rule = getRule( i );
        	// Rules hold schedule numbers, which numberToIndex converts to positions in
        	// allSchedules.
        	int index = AllSchedules.numberToIndex( rule.getScheduleNumber() );
        	if ( allSchedules.getSchedule( index ).isEmpty() ) {
        		// An empty rule closes the current run of kept rules, which is moved before the
        		// empty count grows.
        		if ( lastNotEmptyPieceCount > 0 ) {
        			movePieceUp( i - lastNotEmptyPieceCount, lastNotEmptyPieceCount, emptyCount );
        			lastNotEmptyPieceCount = 0;
        		}
        		emptyCount ++;
        	} else
        		lastNotEmptyPieceCount ++;
        }
        // The run that reaches the end of the list has no empty rule after it, so it is moved
        // here.
        if ( lastNotEmptyPieceCount > 0 )
        	movePieceUp( numberOfRules - lastNotEmptyPieceCount, 
        			     lastNotEmptyPieceCount, 
        			     emptyCount );
	    // After all moves, the last emptyCount positions hold leftover copies.
	    if ( emptyCount > 0 )
    		delete( numberOfRules - emptyCount, emptyCount );
	    // The cached counts are refreshed because rules may have been removed.
	    countRuleTypes();
	}
	
	private void movePieceUp( int startOfPiece, int sizeOfPiece, int numberOfPositionsToMove ) {
        // Copying in ascending order works because every target index is below its source, so no
        // rule still to be moved is overwritten.
        int endOfPiece = startOfPiece + sizeOfPiece - 1;  
        for ( int i = startOfPiece  ; i <= endOfPiece  ; i++ )  	   
           putRule( i - numberOfPositionsToMove, getRule( i ) );    
	}

	private void delete( int startOfPiece, int sizeOfPiece ) {
        // Deletes from the highest position down, so each deletion leaves the positions still to
        // be deleted unchanged.
        for ( int i = sizeOfPiece - 1  ; i >= 0 ; i-- )  	   
           deleteRule( startOfPiece + i );    
	}
	
	/** Builds a set of SST in time range specified by <i>startTime</i> and <i>endTime</i> for given set of rules, campaigns, programs and schedules.
	 *  In case of any inconsistency or illegality in input data an exception is thrown.
	 *  @param startTime TimeScale - start time of the time range for which S.S. Sequences are built
	 *  @param endTime TimeScale - end time of the time range for which S.S. Sequences are built
	 *  @param allPrograms AllPrograms - information about all available programs
	 *  @param allSchedules AllSchedules - information about all available schedules
	 *  @return Object[] with 2 items: AllSSTs and int[] with types of each built SST: 0 - default, 1 - start, 2 - range, 3 - campaign.
	 *  */
	public Object[] buildSSTs( TimeScale startTime, TimeScale endTime, AllPrograms allPrograms, AllSchedules allSchedules,
			ConditionTimeRange[] campaigns, SSTBuildOptions sstBuildOptions ) {
		
		// An illegal order is raised as an unchecked exception before any work is done.
		String errMsg = checkSequence();
		if ( errMsg != null ) throw new RuntimeException( errMsg );
		// The snap fields must be set here, because the snapping helpers called at the end of the
		// build read them.
		setConst();
		snapToTimeGrid = cp.getSnapToTimeGridEnabled( sstBuildOptions );
		snapCampaignsToTimeGrid = cp.getSnapCampaignsToTimeGridEnabled( sstBuildOptions );
		snapOffsetFromHour_ms = cp.getSnapOffsetFromHour_ms( sstBuildOptions );
				
		// vTimeRanges holds one array per campaign first, then one merged array per range rule,
		// with relative range arrays inserted later; vStartConditions is a flat list of all start
		// points.
		Vector<ConditionTimeRange[]> vTimeRanges = new Vector<ConditionTimeRange[]>();
		// Initial capacity and growth step of 100 start points each.
		Vector<ConditionTimeRange> vStartConditions = new Vector<ConditionTimeRange>( 100, 100 );
		ConditionTimeRange defaultCond = null;
		ConditionTimeRange[] condTimeRanges = null;
		int nRules = getNumberOfRules();
		// each next start rule gets its priority increased by 10
		final int START_COND_BASE_PRIORITY = 10; 
		// All occurrences of one start rule share a priority: the first start rule gets 10, the
		// next 20, and so on.
		int startCondNextPriority = START_COND_BASE_PRIORITY;
		Vector<Integer> indexesOfRelatives = new Vector<Integer>();
		Vector<Integer> indexesOfRanges = new Vector<Integer>();
		Vector<Integer> indexesOfStarts = new Vector<Integer>();
		// Each campaign becomes its own single-entry array, so the first campaigns.length arrays
		// are campaigns, which the private buildSSTs uses to tag SST types.
		for ( int i = 0; i < campaigns.length; i++) vTimeRanges.add( new ConditionTimeRange[]{ campaigns[ i ] } ); 
		// Marks that the previous rule was a queued relative rule, so only the first rule of a run
		// tags the parent.
		boolean wasRelativeBefore = false;
		for ( int i = 0; i < nRules; i++) {
			SchedulingRule sr = getRule( i );
			AbstractSSTCondition sstCond = sr.getSSTCondition();
			if ( sstCond.isRelative() ) {
				// A relative rule is queued when some start or range rule has already produced
				// occurrences. The first rule of a run tags the parent's occurrences, the last
				// condTimeRanges, with its own index, and addRelativeRules later uses that tag to
				// find the parent.
				if ( indexesOfStarts.size() > 0 || indexesOfRanges.size() > 0 ) {
					indexesOfRelatives.add( i );
					// condTimeRanges is the same array that was stored in vTimeRanges or whose
					// entries were added to vStartConditions, so the tag reaches the stored
					// parent.
					if ( !wasRelativeBefore ) 
						for ( int j = 0; j < condTimeRanges.length; j++ ) 
							condTimeRanges[ j ].index = i;
					wasRelativeBefore = true;
					continue;
				} else {
					// relative rule without a parent: the period is moved to start at current time
					double periodLength_min = endTime.diffIn( Calendar.MINUTE, startTime ); 
					startTime = new TimeScale();
					endTime = new TimeScale( startTime.getTimeInMinutes() );
					endTime.add( Calendar.MINUTE, (int)periodLength_min );
					// The rule then falls through and is treated as a relative rule anchored at
					// the new startTime.
					endTime.add( Calendar.MILLISECOND, (int)( 60000 * ( periodLength_min - (int)periodLength_min ) ) );
				}
			}
			wasRelativeBefore = false;
			int scheduleNumber = sr.getScheduleNumber();
			// A default condition produces no occurrences here; it is handled in the else branch
			// below.
			if ( !sstCond.isDefaultCondition() ) {  
		 		if ( !sstCond.isRelative() ) {
					condTimeRanges = sstCond.getRanges( startTime, endTime, sstBuildOptions );
					// A non-relative rule with no occurrences in the interval is skipped and
					// recorded in no index list, so a following relative rule has no parent from
					// it.
					if ( condTimeRanges.length == 0 ) continue;
				}
				else {
					// A relative rule without a parent yields one occurrence at startTime shifted
					// by its own offset; a range also gets the length of its own schedule added to
					// that offset.
					if ( sstCond.isStartCondition() ) 
						condTimeRanges = new ConditionTimeRange[]{ new ConditionTimeRange( startTime, 
	    				 sstCond.getStartOffset_ms( null, null ) ) };
					else
			 			condTimeRanges = new ConditionTimeRange[]{ new ConditionTimeRange( startTime, 
								sstCond.getStartOffset_ms( null, null ),
								sstCond.getStartOffset_ms( null, null ) + sstCond.getLength_ms( 
										allSchedules.getSchedule( AllSchedules.numberToIndex( scheduleNumber ) ),
										allPrograms ) ) };
				}
		 		// Every occurrence carries the rule's schedule number, which later becomes the
		 		// SST's schedule.
		 		for ( int j = 0; j < condTimeRanges.length; j++ )
		 			condTimeRanges[ j ].scheduleNumber = scheduleNumber;
		 		// Start rules add each occurrence as a separate start point; range rules add their
		 		// occurrences as one array.
		 		if ( sstCond.isStartCondition() ) {
		 			int priority = startCondNextPriority; 
		 			for ( int j = 0; j < condTimeRanges.length; j++ ) {
		 				condTimeRanges[ j ].priority = priority;
		 				vStartConditions.addElement( condTimeRanges[ j ] );
				
		 			}
		 			// Priorities rise only per start rule that produced occurrences, since rules
		 			// with none were skipped above.
		 			startCondNextPriority += 10;
		 			indexesOfStarts.add( i );
		 		}
		 		else {
		 			// Touching or overlapping occurrences of one range rule are merged before the
		 			// array is stored.
		 			condTimeRanges = uniteOverlapped( condTimeRanges );
					vTimeRanges.add( condTimeRanges );
					indexesOfRanges.add( i );
		 		}
			}
			else {
				// The default covers the whole, possibly moved, interval; since the sequence check
				// allows it only last, it is set at most once.
				defaultCond = new ConditionTimeRange( startTime, endTime );		
				defaultCond.scheduleNumber = scheduleNumber;
			}
		}
		// Start points are sorted by Sort and written back in that order before relative rules are
		// inserted. addGroupOfRelativeRulesToStart scans forward from a parent position for the
		// next start point.
		ConditionTimeRange[] timeStarts = new ConditionTimeRange[ vStartConditions.size() ];
		vStartConditions.copyInto( timeStarts );
		new Sort( timeStarts );
		for ( int i = 0; i < timeStarts.length; i++ )
			vStartConditions.set( i, timeStarts[ i ] );
		// Inserts relative rules, as start points or extra range arrays, next to their parents.
		addRelativeRules( allSchedules, allPrograms, vTimeRanges, vStartConditions, campaigns, indexesOfRelatives );
		timeStarts = new ConditionTimeRange[ vStartConditions.size() ];
		vStartConditions.copyInto( timeStarts );
		// Drops start points superseded by a later-placed one at the same or earlier time, and
		// those at or after endTime.
		timeStarts = removeUnusedTimeStarts( timeStarts, startTime, endTime ); 
		ConditionTimeRange[][] timeRanges = new ConditionTimeRange[ vTimeRanges.size() ][];
		vTimeRanges.copyInto( timeRanges );
 		// The campaign count tells the builder how many leading arrays in timeRanges are
 		// campaigns.
 		return buildSSTs( allPrograms, allSchedules, startTime, endTime, timeRanges, campaigns.length, 
 				  timeStarts, defaultCond ); 
	}
	
	private void addRelativeRules( AllSchedules allSchedules, AllPrograms allPrograms, 
			Vector<ConditionTimeRange[]> vTimeRanges, Vector<ConditionTimeRange> vStartConditions, 
			ConditionTimeRange[] campaigns, Vector<Integer> indexesOfRelatives ) {

		// Splits the queued relative rule indexes into groups of consecutive rule positions. For
		// example, 2, 3, 6 forms the group 2, 3 and the group 6.
		int next = 0;
		int firstInGroup = 0; 
		int qtyInGroup = 1;
		while ( next < indexesOfRelatives.size() ) { // there is at least one relative rule
			// The first index of a group is consumed here; the inner loop extends the group while
			// the next rule position follows directly.
			next ++;
			// a group consists of relative rules following each other
			while ( next < indexesOfRelatives.size() && 
					indexesOfRelatives.get( next ).intValue() == indexesOfRelatives.get( next - 1 ).intValue() + 1 ) 
				{
				qtyInGroup ++;
				next ++;
			}
			int indexOfParent = -1;
			int firstIndex = indexesOfRelatives.get( firstInGroup ).intValue();
			// The parent is searched among rule range arrays only, past the campaigns, by the tag
			// set on its first entry.
			for ( int i = campaigns.length; i < vTimeRanges.size(); i++ )
				if ( vTimeRanges.get( i )[ 0 ].index == firstIndex ) {
					indexOfParent = i;
					break;
				}
			// A group whose parent is not a range array is treated as following a start rule.
			if ( indexOfParent >= 0 ) 
				addGroupOfRelativeRulesToRange(	allSchedules, allPrograms, firstInGroup, qtyInGroup, vTimeRanges, 
						campaigns, indexesOfRelatives );
			else
				addGroupOfRelativeRulesToStart( allSchedules, allPrograms, firstInGroup, qtyInGroup, vTimeRanges,
						vStartConditions, indexesOfRelatives );
			firstInGroup = next;
			qtyInGroup = 1;
		}
	}
	
	private void addGroupOfRelativeRulesToRange( AllSchedules allSchedules, AllPrograms allPrograms, 
			int firstInGroup, int qtyInGroup, Vector<ConditionTimeRange[]> vTimeRanges,
			ConditionTimeRange[] campaigns, Vector<Integer> indexesOfRelatives
			) {		
		// startOff_ms accumulates each later rule's offset relative to the previous rule's
		// schedule; the first rule's offset is added per parent range.
		long startOff_ms = 0;
		int firstIndex = indexesOfRelatives.get( firstInGroup ).intValue(); 
		int indexOfParent = -1;
		for ( int i = campaigns.length; i < vTimeRanges.size(); i++ )
			if ( vTimeRanges.get( i )[ 0 ].index == firstIndex ) {
				indexOfParent = i;
				break;
			}
		if ( indexOfParent < 0 ) throw new Error( "internal error");

		// The parent is looked up again by tag; addRelativeRules calls this only after finding it,
		// so the Error branch above is not reached from there.
		ConditionTimeRange[] parentRanges = vTimeRanges.get( indexOfParent );
		Schedule prevSchedule = null;
		AbstractSSTCondition firstSSTCond = getRule( indexesOfRelatives.get( firstInGroup ).intValue() ).getSSTCondition();
		long j_startOff_ms = 0;
		for ( int i = 0; i < qtyInGroup; i++ ) {
			SchedulingRule rule = getRule( indexesOfRelatives.get( firstInGroup + i ).intValue() );
			Schedule thisSchedule = allSchedules.getSchedule( AllSchedules.numberToIndex( rule.getScheduleNumber() ) );
			AbstractSSTCondition sstCond = rule.getSSTCondition();
			// For the first rule the cumulative offset stays 0; its own offset depends on each
			// parent range's schedule and is added inside the loop.
			if ( i > 0 ) startOff_ms += sstCond.getStartOffset_ms( prevSchedule, allPrograms );
			Vector<ConditionTimeRange> vOffsetRanges = new Vector<ConditionTimeRange>();
			for ( int j = 0; j < parentRanges.length; j++ ) {
				Schedule parentSchedule = allSchedules.getSchedule( AllSchedules.numberToIndex( parentRanges[ j ].scheduleNumber ) );
				// Example: parent 10:00 to 11:00 with a first offset of 5 minutes starts the first
				// rule at 10:05; a second rule with a 25 minute offset starts at 10:30.
				j_startOff_ms = startOff_ms + firstSSTCond.getStartOffset_ms( parentSchedule, allPrograms );
				// A parent range shorter than or equal to the offset gets no occurrence of this
				// rule.
				if ( parentRanges[ j ].adjustedEndUT.diffIn( Calendar.MILLISECOND, parentRanges[ j ].adjustedStartUT ) > j_startOff_ms ) {
					TimeScale st = new TimeScale( parentRanges[ j ].adjustedStartUT.getTimeInMinutes() );
					st.addMillis( j_startOff_ms );
					TimeScale et;
					ConditionTimeRange condTimeRange;
					// A relative start runs to the parent's end; a relative range runs for its
					// schedule's length but is cut at the parent's end.
					if ( sstCond.isStartCondition() ) // start condition
						condTimeRange = new ConditionTimeRange( st, parentRanges[ j ].adjustedEndUT );
					else {
						if ( parentRanges[ j ].adjustedEndUT.diffIn( Calendar.MILLISECOND, st ) > 
							sstCond.getLength_ms( thisSchedule, allPrograms ) ) {
							et = new TimeScale( st.getTimeInMinutes() );
							et.addMillis( sstCond.getLength_ms( thisSchedule, allPrograms ) );
						} else 
							et = parentRanges[ j ].adjustedEndUT;
						condTimeRange = new ConditionTimeRange( st, et ); 
					}
					// firstIndex is at least 1 here, because a relative rule is only queued after
					// a start or range rule. The negated index is therefore negative and never
					// matches a parent tag; addGroupOfRelativeRulesToStart takes index >= 0 as a non-relative start.
					condTimeRange.index = -firstIndex;
					condTimeRange.scheduleNumber = rule.getScheduleNumber();
					vOffsetRanges.add( condTimeRange );
				}
			}
			// If no parent range could hold this rule, the rest of the group is dropped too, since
			// later rules sit even further from the start.
			if ( vOffsetRanges.size() <= 0 ) break; // parent's length for this rule is not enough
			prevSchedule = thisSchedule;
			ConditionTimeRange[] offsetRanges = new ConditionTimeRange[ vOffsetRanges.size() ];
			vOffsetRanges.copyInto( offsetRanges );
			// Inserted at the parent's position, pushing the parent back. The builder scans arrays
			// in order, so the relative range takes over its slice, and later rules of the group
			// land ahead of earlier ones.
			vTimeRanges.insertElementAt( offsetRanges, indexOfParent );
		}
	}
	
	private void addGroupOfRelativeRulesToStart( AllSchedules allSchedules, AllPrograms allPrograms, 
			int firstInGroup, int qtyInGroup, Vector<ConditionTimeRange[]> vTimeRanges,
			Vector<ConditionTimeRange> vStartConditions, Vector<Integer> indexesOfRelatives
			) {
		// Range arrays from this group are inserted at the size vTimeRanges had on entry, so later
		// rules of the group land ahead of earlier ones.
		int positionForRangeCondition = vTimeRanges.size();
		int firstIndex = indexesOfRelatives.get( firstInGroup ).intValue(); 
		Schedule prevSchedule = null;
		long startOff_ms = 0;
		AbstractSSTCondition firstSSTCond = getRule( indexesOfRelatives.get( firstInGroup ).intValue() ).getSSTCondition();
		for ( int i = 0; i < qtyInGroup; i++ ) {
			SchedulingRule rule = getRule( indexesOfRelatives.get( firstInGroup + i ).intValue() );
			Schedule thisSchedule = allSchedules.getSchedule( AllSchedules.numberToIndex( rule.getScheduleNumber() ) );
			AbstractSSTCondition sstCond = rule.getSSTCondition();
			if ( i > 0 ) startOff_ms += sstCond.getStartOffset_ms( prevSchedule, allPrograms );
			Vector<ConditionTimeRange> vOffsetRanges = new Vector<ConditionTimeRange>();
			boolean added = false;
			// The list grows while it is scanned, since relative start points are inserted into
			// it, so the bound is re-read each pass.
			for ( int j = 0; j < vStartConditions.size(); j++ ) {
				if ( vStartConditions.get( j ).index == firstIndex ) {
					ConditionTimeRange parentStart = vStartConditions.get( j );
					Schedule parentSchedule = allSchedules.getSchedule( AllSchedules.numberToIndex( parentStart.scheduleNumber ) );
					// The offset of the group's first rule is taken relative to this parent
					// start's schedule, then the cumulative offset of the later rules is added.
					long j_startOff_ms = startOff_ms + firstSSTCond.getStartOffset_ms( parentSchedule, allPrograms );
					TimeScale st = new TimeScale( parentStart.adjustedStartUT.getTimeInMinutes() );
					st.addMillis( j_startOff_ms ); 
					// Relative start points carry a negative index, so this finds the next start
					// point that came from a non-relative rule.
					int nextNotRelativeIndex = -1;
					for ( int k = j+1; k < vStartConditions.size(); k++ ) // detect the next non-relative start condition 
						if ( vStartConditions.get( k ).index >= 0 ) {
							nextNotRelativeIndex = k;
							break;
						}
					// A relative occurrence that would begin at or after the next non-relative
					// start is dropped, because that start takes over first.
					if ( nextNotRelativeIndex != -1 && !st.before( vStartConditions.get( nextNotRelativeIndex ).adjustedStartUT ) ) 
						continue;
					TimeScale et;
					ConditionTimeRange condTimeRange;
					if ( sstCond.isStartCondition() ) { // start condition
						condTimeRange = new ConditionTimeRange( st, 0 );
						condTimeRange.index = -firstIndex;
						condTimeRange.scheduleNumber = rule.getScheduleNumber();
						if ( nextNotRelativeIndex >= 0 ) {
							// Inserting at the next non-relative position places the new start
							// between its parent and that start; setting j to that position makes
							// the loop resume just after the inserted point.
							vStartConditions.insertElementAt( condTimeRange, nextNotRelativeIndex );
							j = nextNotRelativeIndex; // continue to search a suitable place for rules of a group
						} else {
							vStartConditions.add( condTimeRange );
							j = vStartConditions.size(); // no other suitable place for rules of a group
						}
					} else { // range condition
						// The range lasts its schedule's length, but ends at the next non-relative
						// start if that comes sooner.
						if ( nextNotRelativeIndex == -1 || vStartConditions.get( nextNotRelativeIndex ).adjustedStartUT.diffIn( Calendar.MILLISECOND, st ) > 
							sstCond.getLength_ms( thisSchedule, allPrograms ) ) {
							et = new TimeScale( st.getTimeInMinutes() );
							et.addMillis( sstCond.getLength_ms( thisSchedule, allPrograms ) );
						} else 
							et = vStartConditions.get( nextNotRelativeIndex ).adjustedStartUT;
						condTimeRange = new ConditionTimeRange( st, et ); 
						condTimeRange.index = -firstIndex;
						condTimeRange.scheduleNumber = rule.getScheduleNumber();
						vOffsetRanges.add( condTimeRange );
						// j is set one before the next non-relative start so the loop's increment
						// lands on it and the search for further tagged parents continues from
						// there.
						if ( nextNotRelativeIndex >= 0 )
							j = nextNotRelativeIndex - 1; // continue to search a suitable place for this rule
						else
							j = vStartConditions.size(); // no other suitable place for this rule
					}
					added = true;
				}
			}
			// If no parent start point exists, the remaining rules of the group are skipped.
			if ( !added ) break; // start condition was not found, rule in group is not relevant
			prevSchedule = thisSchedule;
			if ( vOffsetRanges.size() > 0 ) {
				ConditionTimeRange[] offsetRanges = new ConditionTimeRange[ vOffsetRanges.size() ];
				vOffsetRanges.copyInto( offsetRanges );
				// Only range rules fill vOffsetRanges; relative start rules were already inserted
				// into vStartConditions.
				vTimeRanges.insertElementAt( offsetRanges, positionForRangeCondition );
			}
		}

	}

	private ConditionTimeRange[] uniteOverlapped( ConditionTimeRange[] condTimeRanges ) 
	{
		// Expects time-ordered ranges; a pair counts as overlapping when the earlier end is not
		// before the next start, so touching ranges merge too.
		ConditionTimeRange[] resultedTimeRanges = null;
		int nIntervals = condTimeRanges.length;
		int resultQty = nIntervals;
		// Each overlapping adjacent pair reduces the result by one; for example 1 to 3, 3 to 5 and
		// 7 to 8 give two ranges.
		for ( int i = 1; i < nIntervals; i ++ ) {
			if ( !condTimeRanges[ i - 1 ].adjustedEndUT.before( condTimeRanges[ i ].adjustedStartUT ) ) 
				resultQty --;
		}
		// With no overlaps, or with an empty input, the input array itself is returned.
		if ( resultQty < nIntervals ) {
			int next = 0;
			resultedTimeRanges = new ConditionTimeRange[ resultQty ];
			ConditionTimeRange start = condTimeRanges[ 0 ];
			ConditionTimeRange end = condTimeRanges[ 0 ];
			for ( int i = 1; i < nIntervals; i ++ ) {
				if ( condTimeRanges[ i - 1 ].adjustedEndUT.before( condTimeRanges[ i ].adjustedStartUT ) ) {
					if ( start == end )
						resultedTimeRanges[ next ++ ] = start;
					else {
						// A merged run spans from its first range's start to its last range's end
						// and keeps the first range's schedule number; a run of one keeps its
						// original object.
						resultedTimeRanges[ next ] = new ConditionTimeRange( start.adjustedStartUT, end.adjustedEndUT );
						resultedTimeRanges[ next ].scheduleNumber = start.scheduleNumber;
						next ++;
					}
					start = condTimeRanges[ i ];
					end = condTimeRanges[ i ];
				} else {
					end = condTimeRanges[ i ];
				}
			}
			if ( start == end )
				resultedTimeRanges[ next ] = start;
			else {
				resultedTimeRanges[ next ] = new ConditionTimeRange( start.adjustedStartUT, end.adjustedEndUT );
				resultedTimeRanges[ next ].scheduleNumber = start.scheduleNumber;
			}
		} else
			resultedTimeRanges = condTimeRanges;
		return resultedTimeRanges;
	}

	private ConditionTimeRange[] removeUnusedTimeStarts( ConditionTimeRange[] timeStarts, TimeScale startTime,
			TimeScale endTime ) 
	{
		ConditionTimeRange[] cleanTimeStarts = null;
		// Works in place on the given array, compacting it; only a shortened result is copied into
		// a new array.
		int startQty = timeStarts.length;
		int resultQty = timeStarts.length;
		int next = 1;
		// resultQty shrinks as entries are removed, so the bound tracks the live length.
		while ( next < resultQty ) {		
			int overlappedQty = 0;
			// Counts the entries right before position next whose start is the same as or later
			// than this entry's start; those are overridden by this later-placed entry.
			while ( next - 1 - overlappedQty >= 0 && 
					!timeStarts[ next - 1 - overlappedQty ].adjustedStartUT.before( timeStarts[ next ].adjustedStartUT ) )
				overlappedQty ++;
			if ( overlappedQty > 0 ) {
				// Shifts the tail down over the overridden entries, then steps next back so the
				// new neighbours are compared again. Example: 10:00, 10:30, 10:30, 11:00 loses the
				// first 10:30.
				System.arraycopy( timeStarts, next, timeStarts, next - overlappedQty, resultQty - next );
				resultQty -= overlappedQty;
				next -= ( overlappedQty + 1 );
			} else
				next ++;
		}
		// The list is in time order after the compaction, so the first start at or after endTime
		// cuts off it and all later ones.
		for ( next = 0; next < resultQty; next ++ ) {
			if ( !timeStarts[ next ].adjustedStartUT.before( endTime ) ) {
				resultQty = next;
				break;
			}
		}
		if ( resultQty < startQty ) 
			cleanTimeStarts = Arrays.copyOf( timeStarts, resultQty );
		else
			cleanTimeStarts = timeStarts;
		return cleanTimeStarts;
	}
	
	/** Builds S.S. Sequences for specified combinations of time ranges and start times.
     *  Total number of S.S. Sequences is limited by <code>AllSSTs.MAX_ITEMS</code>.
     *  At every step the earliest range (campaign or range rule) covering the current time is chosen first;
     *  if there is none, start conditions are examined, and the gaps are filled by the default rule if it is present.
     *  SST types: 0 - default, 1 - start, 2 - range, 3 - campaign.
     * */
	private Object[] buildSSTs( AllPrograms allPrograms, AllSchedules allSchedules,
			TimeScale startTime, TimeScale endTime, ConditionTimeRange[][] timeRanges, int numberOfCampaigns, 
			ConditionTimeRange[] timeStarts, ConditionTimeRange defaultCond )
	{
		final TimeScale BIG_TIME = new TimeScale("3000.01.01"); // later than any real start
		AllSSTs allSSTs = new AllSSTs();
		int numberOfTimeRanges = timeRanges.length;
		int numberOfTimeStarts = timeStarts.length;
		int sstNextIndex = 0;
		// Per range array, the position of the first occurrence not yet known to have ended at the
		// current time; it only moves forward.
		int[] rangeIndexes = new int[ numberOfTimeRanges ];
		Vector<Integer> vSSTTypes = new Vector<Integer>( AllSSTs.MAX_ITEMS );
		int startIndex = 0;
		// The current time point of the walk; each chosen SST ends at the next value.
		TimeScale startInterval = startTime;
		int scheduleNumber = 0;
		boolean nextFound = false;
		TimeScale rangeSelectedStart = null;
		int condType = 0;

		// Finds the earliest start of any range or start point, or keeps startInterval when there
		// is none.
		TimeScale minStart = BIG_TIME;
		for ( int i = 0; i < numberOfTimeRanges; i++ )
			if ( timeRanges[ i ].length > 0 && timeRanges[ i ][ 0 ].adjustedStartUT.before( minStart ) )
				minStart = timeRanges[ i ][ 0 ].adjustedStartUT;
		for ( int i = 0; i < numberOfTimeStarts; i++ )
			if ( timeStarts[ i ].adjustedStartUT.before( minStart ) )
				minStart = timeStarts[ i ].adjustedStartUT;
		// Comparison by reference works because minStart is either BIG_TIME itself or an actual
		// start.
		if ( minStart == BIG_TIME ) minStart = startInterval;
		// If nothing begins at the interval start, the default rule covers the time before the
		// first range or start point.
		if ( startInterval.before( minStart ) && defaultCond != null ) {
			vSSTTypes.add( AbstractSSTCondition.COND_TYPE_DEFAULT ); // default
			AbstractSST sst = allSSTs.getSST( sstNextIndex );
			sst.putScheduleNumber( defaultCond.scheduleNumber );
			sst.putStartTime_ms( startInterval.getTimeInMilliSeconds() );
			sstNextIndex ++;
		}
		startInterval = minStart;

		while ( sstNextIndex < AllSSTs.MAX_ITEMS ) { 
			// search for the earliest start for a range interval
			TimeScale start = null;
			TimeScale end = null;
			nextFound = false;
			rangeSelectedStart = null;
			// For each array, only its first occurrence still running at startInterval is
			// considered.
			next_range: for ( int i = 0; i < numberOfTimeRanges; i++ ) {
				for ( int j = rangeIndexes[ i ]; j < timeRanges[ i ].length; j++ ) {
					// An occurrence that ended at or before the current time is passed for good by
					// advancing the cursor.
					if ( !startInterval.before( timeRanges[ i ][ j ].adjustedEndUT ) ) { 
						rangeIndexes[ i ] ++;	
						continue;
					}
					// The first candidate is taken as is. If it already covers the current time it
					// wins at once, so among arrays covering the current time the lowest index
					// wins: campaigns, then range rules in rule order.
					if ( start == null ) {
						scheduleNumber = timeRanges[ i ][ j ].scheduleNumber;
						start = timeRanges[ i ][ j ].adjustedStartUT;
						end = timeRanges[ i ][ j ].adjustedEndUT;
						if ( i < numberOfCampaigns ) condType = AbstractSSTCondition.COND_TYPE_CAMPAIGN; // campaign
						else condType = AbstractSSTCondition.COND_TYPE_RANGE; // range
						// The chosen occurrence starts at the current time and runs to its own
						// end, so the cursor moves past it.
						if ( !startInterval.before( start ) ) {
							nextFound = true;
							start = startInterval;
							rangeIndexes[ i ] ++;
						}
					}
					else if ( timeRanges[ i ][ j ].adjustedStartUT.before( start ) ) {
						// A later array with an earlier start replaces the candidate but ends
						// where the earlier candidate starts, if that lies inside it.
						scheduleNumber = timeRanges[ i ][ j ].scheduleNumber;
						// When its own end comes first it simply ends there; the cursor is
						// advanced below only in that case.
						if ( start.before( timeRanges[ i ][ j ].adjustedEndUT ) ) 
							end = start;
						else
							end = timeRanges[ i ][ j ].adjustedEndUT;
						start = timeRanges[ i ][ j ].adjustedStartUT;
						if ( i < numberOfCampaigns ) condType = AbstractSSTCondition.COND_TYPE_CAMPAIGN; // campaign
						else condType = AbstractSSTCondition.COND_TYPE_RANGE; // range
						// If even this earlier start is in the future, the scan goes on looking
						// for arrays that start earlier still.
						if ( startInterval.before( start ) ) continue;
						nextFound = true;
						start = startInterval;
						if ( end == timeRanges[ i ][ j ].adjustedEndUT ) 
							rangeIndexes[ i ] ++;
					}
					break;
				}
				if ( nextFound ) break next_range;
			}

			// search for the earliest start for a start interval or not earlier than already chosen for a range  
			if ( !nextFound ) {
				// No range covers the current time. rangeSelectedStart keeps the start of the
				// earliest upcoming range, or null, and start points are examined next.
				rangeSelectedStart = start;
				for ( int i = startIndex; i < numberOfTimeStarts; i++ ) {
					// Without a pending range, the first start point becomes the candidate, moved
					// up to the current time if it already passed.
					if ( start == null ) {
						scheduleNumber = timeStarts[ i ].scheduleNumber;
						start = timeStarts[ i ].adjustedStartUT;
						end = null;
						if ( start.before( startInterval ) ) start = startInterval;
						condType = AbstractSSTCondition.COND_TYPE_START; // start
					}
					else if ( rangeSelectedStart == null ) {
						// A following start point ends the candidate. If it has already begun by
						// the current time, it replaces the candidate instead, so the latest start
						// point that has already begun wins.
						end = timeStarts[ i ].adjustedStartUT;
						// The replaced candidate is passed over by advancing startIndex.
						if ( !startInterval.before( timeStarts[ i ].adjustedStartUT ) ) {
							scheduleNumber = timeStarts[ i ].scheduleNumber;
							start = timeStarts[ i ].adjustedStartUT;
							end = null;
							if ( start.before( startInterval ) ) start = startInterval;
							condType = AbstractSSTCondition.COND_TYPE_START; // start
							startIndex ++;
							continue;
						}
						condType = AbstractSSTCondition.COND_TYPE_START; // start
						nextFound = true;
						startIndex ++;
						break;
					}
					else if ( timeStarts[ i ].adjustedStartUT.before( rangeSelectedStart ) ) {
						// A start point before the upcoming range runs until the next start point
						// or until the range begins, whichever comes first.
						if ( timeStarts[ i ].adjustedStartUT.before( end ) ) {
							condType = AbstractSSTCondition.COND_TYPE_START; // start
							if ( start.before( timeStarts[ i ].adjustedStartUT ) ) {
								end = timeStarts[ i ].adjustedStartUT;
								nextFound = true;
								startIndex ++;
								break;
							}
							end = rangeSelectedStart;
							scheduleNumber = timeStarts[ i ].scheduleNumber;
							start = timeStarts[ i ].adjustedStartUT;
							if ( start.before( startInterval ) ) start = startInterval;
							continue;
						} else {
							continue;
						}
					}
					else {
						// The first start point at or after the upcoming range's start ends the
						// scan; the range candidate stays.
						break;
					}
				}
				boolean startsAtInterval = false;
				// A candidate with no end, a start point with nothing after it, runs to the end of
				// the interval.
				if ( start != null ) {
					if ( end == null ) end = endTime;
					nextFound = true;
					startsAtInterval = start.equals( startInterval );
				}
				// the gap before the chosen start is filled by the default rule
				if ( !startsAtInterval && defaultCond != null ) {
					scheduleNumber = defaultCond.scheduleNumber;
					if ( start != null ) 
						end = start;
					else 
						end = endTime;
					start = startInterval;
					nextFound = true;
					condType = AbstractSSTCondition.COND_TYPE_DEFAULT; // default
				}
			}

			// With no candidate and no default, nothing more can be built and the walk stops.
			if ( !nextFound ) break; 
			else {
				// A new SST is written when it is the first, when the schedule changes, or when
				// the type changes to or from campaign; otherwise the previous SST simply
				// continues.
				if ( sstNextIndex == 0 ||
					 allSSTs.getSST( sstNextIndex - 1 ).getScheduleNumber() != scheduleNumber || 
					 vSSTTypes.elementAt( sstNextIndex - 1 ) != condType &&
					 ( vSSTTypes.elementAt( sstNextIndex - 1 ) == AbstractSSTCondition.COND_TYPE_CAMPAIGN || condType == AbstractSSTCondition.COND_TYPE_CAMPAIGN ) 
				   ) {
					vSSTTypes.add( condType );
					AbstractSST sst = allSSTs.getSST( sstNextIndex );
					sst.putScheduleNumber( scheduleNumber );
					sst.putStartTime_ms( start.getTimeInMilliSeconds() );
					sstNextIndex ++;
				} 
				// Reaching the interval end stops the walk; the loop also stops once
				// AllSSTs.MAX_ITEMS SSTs exist.
				if ( end.equals( endTime ) ) 
					break;
				else
					startInterval = end;
			}
		}
		
		// The SST count is recalculated before snapping, which reads it.
		allSSTs.calcNumberOfSST();
		
		snapAllSSTs( allPrograms, allSchedules, allSSTs, vSSTTypes );
		
		// Leading SSTs whose successor starts at or before startTime are removed, since they would
		// end before the interval begins.
		int numberOfSST = allSSTs.getNumberOfSST();
		int k = 0;
		while ( k < numberOfSST - 1 ) {
			// Stops at the first SST whose successor starts after startTime.
			if ( !startTime.before( allSSTs.getSST( k + 1 ).getStartTime() ) ) {
				allSSTs.delete( k );
				vSSTTypes.remove( k );
				numberOfSST --;
			} else 
				break;
		}
		
		int sstTypes[] = new int[ vSSTTypes.size() ];
		for ( int i = 0; i < sstTypes.length; i++ ) sstTypes[ i ] = vSSTTypes.elementAt( i );
	  		
 		return new Object[]{ allSSTs, sstTypes };
	}
	
    private void snapAllSSTs( AllPrograms allPrograms, AllSchedules allSchedules, AllSSTs allSSTs, 
    		Vector<Integer> vSSTTypes ) {
    	AbstractSST sst, prevSST = null;
    	TimeScale snappedTime;
		int numberOfSST = allSSTs.getNumberOfSST();
		int sstType;
		int prevSstType = 0;
		int next = 0;
		// numberOfSST drops as SSTs are deleted, and next does not advance after a deletion, so
		// every remaining SST is visited.
		while ( next < numberOfSST ) {
			sst = allSSTs.getSST( next );
			sstType = vSSTTypes.elementAt( next ).intValue();
			// The first SST is snapped with firstSST set, which rounds down on the grid, and with
			// no previous schedule.
			if ( next == 0 ) {
				snapSST( allPrograms, allSchedules, sst, sstType, true );
				prevSST = sst;
				prevSstType = sstType;
				next ++;
				continue;
			}
			TimeScale prevTime =  prevSST.getStartTime();
			int prevSchedNumber =  prevSST.getScheduleNumber();
			// After a campaign, no previous schedule is passed, so the grid step is not combined
			// with the campaign's schedule.
			if ( prevSstType == AbstractSSTCondition.COND_TYPE_CAMPAIGN ) prevSchedNumber = -1; // campaign
			snappedTime = getSnappedTime( allPrograms, allSchedules, sst.getStartTime(), sst.getScheduleNumber(), 
					prevSchedNumber, sstType, false );
			// If snapping moves this SST to or before the previous one's start, the previous SST
			// is deleted and this one takes its place.
			if ( prevTime.before( snappedTime ) ) next ++;
			else {
				allSSTs.delete( next - 1 );
				numberOfSST --;
				vSSTTypes.remove( next - 1 );
			}
			sst.putStartTime_ms( snappedTime.getTimeInMilliSeconds() );
			prevSST = sst;
			prevSstType = sstType;
			// After snapping, this SST sits at next - 1; if the SST before it has the same
			// schedule and type, this one is deleted and the earlier one continues.
			if ( numberOfSST <= 1 ) continue;
			int condType = vSSTTypes.elementAt( next - 1 ).intValue();
			// The type compared is the one of the SST just snapped.
			if ( next > 1 &&
				sst.getScheduleNumber() == allSSTs.getSST( next - 2 ).getScheduleNumber() &&
				( vSSTTypes.elementAt( next - 2 ).intValue() == condType ) ) {
				next --;
				allSSTs.delete( next );
				numberOfSST --;
				vSSTTypes.remove( next );
				prevSST = allSSTs.getSST( next - 1 );
				prevSstType = vSSTTypes.elementAt( next - 1 ).intValue();
			}			 
		}
	}
	
    private void snapSST( AllPrograms allPrograms, AllSchedules allSchedules, AbstractSST sst, int sstType,
    		boolean firstSST ) {
		sst.putStartTime_ms( getSnappedTime( allPrograms, allSchedules, sst.getStartTime(), sst.getScheduleNumber(), -1, sstType, firstSST ).getTimeInMilliSeconds() );
	} 
    
    private TimeScale getSnappedTime( AllPrograms allPrograms, AllSchedules allSchedules, TimeScale time, 
			int scheduleNumber, int prevScheduleNumber, int sstType, boolean firstSST ) {
		// The schedule's length in shortest pulses decides whether the grid can be used at all.
		Schedule schedule = allSchedules.getSchedule( AllSchedules.numberToIndex( scheduleNumber ) );
		int scheduleLength_ps = getAdjustedSchedDuration_ps( schedule, allPrograms );
		// Falls back to pulse rounding when snapping is off, when the SST is a campaign and
		// campaign snapping is off, or when the schedule length does not divide the pulses of an
		// hour.
		if ( !snapToTimeGrid
				|| ( sstType == AbstractSSTCondition.COND_TYPE_CAMPAIGN && !snapCampaignsToTimeGrid ) // campaign
				|| Search.scanOrdered( DIVIDERS, scheduleLength_ps ) < 0
		  ) {
			return getSnappedToPulse( time, scheduleNumber );
		} else {
			return getSnappedToGrid( allPrograms, allSchedules, time, scheduleNumber, scheduleLength_ps, 
					prevScheduleNumber, firstSST );
		}
	}

	private TimeScale getSnappedToGrid( AllPrograms allPrograms, AllSchedules allSchedules, 
			TimeScale time, int scheduleNumber, int scheduleLength_ps, int prevScheduleNumber, boolean firstSST ) {
		TimeScale snappedTime = new TimeScale( time.getTimeInMinutes() );
		// prevScheduleNumber is -1 for the first SST and after a campaign; otherwise, when the
		// previous length also divides the hour, the step becomes the LCM of both lengths so the
		// grid fits both schedules.
		if ( prevScheduleNumber > 0 ) {
			Schedule prevSchedule = allSchedules.getSchedule( AllSchedules.numberToIndex( prevScheduleNumber ) );
			int prevScheduleLength_ps = getAdjustedSchedDuration_ps( prevSchedule, allPrograms );
			if ( Search.scanOrdered( DIVIDERS, prevScheduleLength_ps ) >= 0 )
				scheduleLength_ps = (int)ExtMath.getLCM( scheduleLength_ps, prevScheduleLength_ps );
		}
		// Converts the grid step from pulses to milliseconds.
		int scheduleLength_ms = scheduleLength_ps * SHORTEST_INTER_PULSE_PERIOD_MS;  
		int min = time.get( Calendar.MINUTE ),
		    sec = time.get( Calendar.SECOND ),
		     ms = time.get( Calendar.MILLISECOND );
		// Milliseconds since the full hour, from the minute, second and millisecond fields.
		int msSinceHour = 1000 * ( 60 * min + sec ) + ms;
		// The grid origin is the hour plus snapOffsetFromHour_ms. Before that offset the previous
		// hour's origin applies: with a 900000 ms offset, 600000 ms past the hour becomes 3300000
		// ms past the origin.
		if ( snapOffsetFromHour_ms <= msSinceHour ) msSinceHour -= snapOffsetFromHour_ms; 
		else msSinceHour += 3600000 - snapOffsetFromHour_ms;
		snappedTime.add( Calendar.MILLISECOND, -msSinceHour );
		int msec;
		// Later SSTs round up to the next grid point and the first rounds down. With a 60000 ms
		// step, 125000 ms becomes 180000 or 120000.
		if ( !firstSST ) 
			msec = (msSinceHour + scheduleLength_ms - 1) / scheduleLength_ms * scheduleLength_ms;
		else
			msec = msSinceHour / scheduleLength_ms * scheduleLength_ms;
		snappedTime.add( Calendar.MILLISECOND, msec );
		return snappedTime;
	}
	
	private int getAdjustedSchedDuration_ps( Schedule schedule, AllPrograms programs ) {
		// The duration is rounded up to whole milliseconds and then divided down into whole
		// pulses; an idle schedule counts as one pulse.
		if ( !schedule.isIdle() ) 
			return (int)Math.ceil( schedule.getDuration_ms( programs ) ) / SHORTEST_INTER_PULSE_PERIOD_MS; 
		else
			return 1;
	}

	private TimeScale getSnappedToPulse( TimeScale time, int scheduleNumber ) {
		TimeScale snappedTime = new TimeScale( time.getTimeInMinutes() );
		int milliseconds = time.get( Calendar.MILLISECOND );
		// Rounds the millisecond field up to a multiple of the pulse period; with a 20 ms period,
		// 503 becomes 520.
		snappedTime.set( Calendar.MILLISECOND, 
				(milliseconds + SHORTEST_INTER_PULSE_PERIOD_MS - 1) 
					/ SHORTEST_INTER_PULSE_PERIOD_MS
						* SHORTEST_INTER_PULSE_PERIOD_MS );
		return snappedTime;
	}

	/** Finds out if the array has this rule. */
	public int findRule( SchedulingRule rule ) {
		// Uses the rules' equals and returns the first matching position, or -1.
		int numberOfRules = getNumberOfRules();
        for ( int i = 0 ; i < numberOfRules ; i++ ) {
        	if ( getRule( i ).equals( rule ) ) return i;
        }
        return -1;
	}

	/** Fills instance with content of another array. */
	public SchedulingRules fill( SchedulingRules from ) {
		// Clears the rule list first, then appends the source rules one at a time through addRule.
		putSchedulingRules( new SchedulingRule[]{} );
		int numberOfRules = from.getNumberOfRules();
        for ( int i = 0 ; i < numberOfRules ; i++ )
        	addRule( from.getRule( i ) );
        return this;
	}

	/** Create empty rules array. */
	public static SchedulingRules createEmptySchedulingRules() {
		SchedulingRules rules = null;
		// The checked exception is rethrown unchecked, so callers need no handler.
		try {
			rules = new SchedulingRules( new SchedulingRule[]{} );			
		} catch ( IllegalDataFieldException e ) {
			throw new RuntimeException( "Campaigns.createEmptySchedulingRules: " + e.toString() );
		}
		return rules;
	}
}
