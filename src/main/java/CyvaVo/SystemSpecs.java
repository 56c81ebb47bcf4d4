package CyvaVo;

import General.LocalCoordSys;

/**
 * System Specifications and Information.
 * May be completely defined or used for generic models definition.
 * In the latter case class may be not completely defined
 */
public class SystemSpecs {

    // =================   Pulse Repetition Rates   ====================
    /** Standard Pulse Repetition Rate, align with similar property in INSTI */
    public static final int[] STANDARD_PULSE_REPETITION_RATES = {50, 25, 100, 200};

    /** Multiplies all algorithm parameters */
    private static final double STANDART_PULSE_MULTIPLIER = 1.0;

    
    // =================   Model   ====================
    // ionomer codes, note: 0 means undefined
    /** Model is not defined */
    public static final int MODEL_UKNOWN = 0;
    /** First version DGS-256 */
    public static final int MODEL_DGS_256 = 1;
    /** First version Mini-Digisonde */
    public static final int MODEL_DPS_1 = 2;
    /** Firrst version DPS-4 */
    public static final int MODEL_DPS_4 = 3;
    /** Second version */
    public static final int MODEL_DPS_4S = 4;
    /** Second version with digital transceiver */
    public static final int MODEL_DPS_4D = 5; 
    
    
    /** Names of models as in the INi-plus application */
    public static final String[] SYSTEM_NAME = {"unknown", "DGS-256", "DPS-1", "DPS-4", "DPS-4S", "DPS-4D"};


    // =================   Antenna Layout   ====================
    public static final int LAYOUT_NON_STANDARD = 0;
    public static final int LAYOUT_STANDARD7 = 1;
    public static final int LAYOUT_MIRRORED7 = 2;
    public static final int LAYOUT_STANDARD4 = 3;
    public static final int LAYOUT_MIRRORED4 = 4;
    
    /** Names of antenna layouts */
    public static final String[] LAYOUT_NAME = {"Non-standard",
                                                "7-Antenna Standard DGS-256",
                                                "7-Antenna Mirror DGS-256",
                                                "4-Antenna Standard DPS",
                                                "4-Antenna Mirror DPS"};

    // =================   Antenna Pattern   ====================
    /** Named type of antenna pattern. */
    public static final int PATTERN_STANDARD = 0;
    public static final int PATTERN_ROTATED  = 1;
    public static final int PATTERN_MIRRORED = 2;
    public static final int PATTERN_OTHER    = 3;
    
    // =================   Antenna Rotation   ====================
    public static final int ROTATION_CLOCKWISE = 0;
    public static final int ROTATION_COUNTERCLOCKWISE = 1;
    
    // =================   Coordinates Standards  ====================
    // 4-ANTENNA standard layout.
    // X positive to East, Y positive to North, Z up
    public static final double[] STANDARD_4ANTENNA_X = {0.0, 30.0, -30.0, 0.0};
    /**
     * Antennas 1 to 3 all sit 34.64 from the centre: sqrt(30^2 + 17.32^2) = 34.64.
     */
    public static final double[] STANDARD_4ANTENNA_Y = {0.0, 17.32, 17.32, -34.64};
    public static final double[] STANDARD_4ANTENNA_Z = {0.0, 0.0, 0.0, 0.0};

    // X positive to East, Y positive to North, Z up
    public static final double[] STANDARD_7ANTENNA_X = {0.0, -24.25, 0.0, 24.25, -24.25, -24.25,  48.50};
    /**
     * Antennas 1 to 3 sit 28 from the centre (sqrt(24.25^2 + 14^2) = 28). Antennas 4 to 6 sit 48.5
     * from the centre (sqrt(24.25^2 + 42^2) = 48.5).
     */
    public static final double[] STANDARD_7ANTENNA_Y = {0.0, 14.00, -28.0, 14.00, 42.00, -42.00, 0.0};
    public static final double[] STANDARD_7ANTENNA_Z = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

    // ===================  Plain Data  ===============================================
    /** Model name code */
    private int modelCode = MODEL_UKNOWN;
    /** Named type of antenna pattern. */
    private int      ant_pattern = -1;
    /** -1 means undefined, 0 clock wise, 1 counter clockwise. */
    private int      ant_rotation = -1;

    /** Direction of the first antenna radius-vector in DEG. North declination is 0, clockwise direction */
    private double xAxisDeclination = -1;
    private boolean xAxisDeclinationIsSet = false;

    /** Antenna positions */
    private double[] ant_x;
    private double[] ant_y;
    private double[] ant_z;
    
    /** 
     * Named antenna layout code (LAYOUT_*),
     * e.g. 1 - Standard DGS-256; 4 - Mirror DPS.
     */
    private int layout = -1;
    
    private double devN = -1;
    private double maxDist = -1;
    
    /** 
     * Pulse repetition, usually 50Hz=standard.
     * Used for correct threshold settings<br>
     * Align with property PULSE_MULTIPLIER in INSTI 
     */
    private double pulseMultiplier = STANDART_PULSE_MULTIPLIER;
    
    /** INSTI option FALSE_HEIGHTS_DOUBLING */
    private boolean falseHeightsDoubling;
    
    /**
     * If completely described, layout, declination and related parameters are defined.
     */
    private boolean completelyDescribed = true;

    /**
     * Foreign system name. Used when the model name is not in SYSTEM_NAME.
     */
    private String foreignSystemName;
    
    
    // ===================== CONSTRUCTORS =============
    /**
     * @param modelCode &ensp;- one of the MODEL_* codes
     * @param layout &ensp;- one of the LAYOUT_* codes
     * @param devN &ensp;- Magnetic field declination
     * @param maxDist &ensp;- Maximum antenna distance
     * @param xAxisDeclination &ensp;- Direction of the first system radius-vector in DEG. 
     *              North declination is 0, clockwise direction
     * @param ant_x, ant_y, ant_z &ensp;Antenna coordinates
     */
    public SystemSpecs(int modelCode, int layout, double devN, double maxDist, double xAxisDeclination,
            double[] ant_x, double[] ant_y, double[] ant_z, int ant_pattern, int rotation) 
    {
        // Uses pulse multiplier 1.0 and no false heights doubling.
        this(modelCode, layout, devN, maxDist, xAxisDeclination, ant_x, ant_y, ant_z,
            ant_pattern, rotation, 1.0, false);
    }

    public SystemSpecs(int modelCode, int layout, double devN, double maxDist, double xAxisDeclination,
            double[] ant_x, double[] ant_y, double[] ant_z, int ant_pattern, int rotation, double pulseMultiplier, boolean falseHeightsDoubling) 
    {
        this.modelCode = modelCode;
        this.layout = layout;
        this.devN = devN;
        this.maxDist = maxDist;
        this.xAxisDeclination = xAxisDeclination;
        // Marks the declination as set even when the value passed is -1, so getXAxisDeclination
        // does not throw for specs built this way.
        this.xAxisDeclinationIsSet = true;
        // The arrays are stored by reference. The antenna count comes from ant_x, so ant_y and
        // ant_z must be at least as long for getAntCoords.
        this.ant_x = ant_x;
        this.ant_y = ant_y;
        this.ant_z = ant_z;
        this.ant_pattern = ant_pattern;
        this.ant_rotation = rotation;
        // -1 is the sentinel for the standard multiplier 1.0. Any other value, including 0, is
        // kept.
        if (pulseMultiplier != -1) this.pulseMultiplier = pulseMultiplier;
        else this.pulseMultiplier = STANDART_PULSE_MULTIPLIER;
        this.falseHeightsDoubling = falseHeightsDoubling;
    }
    
    
    /**
     * Does not define layout or rotation or their sense.
     */
    public SystemSpecs(int modelCode,
            double[] ant_x, double[] ant_y, double[] ant_z, int ant_pattern, int rotation, double pulseMultiplier) 
    {
        this.modelCode = modelCode;
        this.ant_x = ant_x;
        this.ant_y = ant_y;
        this.ant_z = ant_z;
        this.ant_pattern = ant_pattern;
        this.ant_rotation = rotation;
        // Layout stays -1 and the declination stays unset, so getXAxisDeclination and
        // getAntGeographicCoords throw.
        this.completelyDescribed = false;
        if (pulseMultiplier != -1) this.pulseMultiplier = pulseMultiplier;
        else this.pulseMultiplier = STANDART_PULSE_MULTIPLIER;
    }

    public SystemSpecs(String modelName) {
        setModel(modelName);
    }
    
    
    // ===================  Get-Set  ===============================================
    public boolean getCompletelyDescribed() {
        return completelyDescribed;
    }
    public void setCompletelyDescribed(boolean value) {
        completelyDescribed = value;
    }        
    
    public int getModelCode() { return modelCode; }
    /** Returns SYSTEM_NAME for the model code, or the foreign system name if set */
    public String getModelName() {
        
        int code = getModelCode();
        
        // Codes outside 0..5 give "unknown". A foreign name is only returned when the code is 0.
        if (code < SYSTEM_NAME.length && code >= 0) {
            if (code == MODEL_UKNOWN && foreignSystemName != null) {
                return foreignSystemName;
            } else {
                return SYSTEM_NAME[code];
            }
        }
        return SYSTEM_NAME[MODEL_UKNOWN];
    }

    public static int getModelCode(String modelName) {
        for (int i = 0; i < SYSTEM_NAME.length; i++) {
            // The match is exact and case-sensitive. "unknown" and unmatched names both give 0.
            if (SYSTEM_NAME[i].equals(modelName)) return i;
        }
        return 0;
    }
    
    /** 
     * True if the name is not one of the known model names
     */
    public static boolean isForeignName(String modelName) {
        // The search starts at 1, so "unknown" itself and null both count as foreign.
        for (int i = 1; i < SYSTEM_NAME.length; i++) {
            if (SYSTEM_NAME[i].equals(modelName)) return false;
        }
        return true;
    }
    
    public void setModel(String modelName) {
        for (int i = 1; i < SYSTEM_NAME.length; i++) {
            if (SYSTEM_NAME[i].equals(modelName)) {
                modelCode = i;
                return;
            }
        }
        // An unmatched name, including "unknown", is remembered as the foreign name. A later match
        // does not clear an earlier foreign name.
        modelCode = MODEL_UKNOWN;
        foreignSystemName = modelName;
    }
    
    public void setModel(int m) {
        // foreignSystemName is left unchanged.
        modelCode = m;     
    }    
    
    /** Number of Reception Antennas */
    public int getAntQty() { 
        // The count comes from ant_x alone.
        if (ant_x != null) return ant_x.length;
        return 0;
    }
    
    /** Antenna Layout Code */
    public int getLayout() { 
        return layout; 
    }
    
    /** Get antenna layout name */
    public String getLayoutDescription() {
        
        int l = getLayout();
        
        // An unset layout (-1) gives null.
        if (l < LAYOUT_NAME.length && l >= 0) {
            return LAYOUT_NAME[l];
        }
    
        return null;
    }

    /** Magnetic field declination */
    public double getDevN() { return devN; }
    
    /** Maximum antenna distance */
    public double getMaxDist() { return maxDist; }
    
    /**  
     * Rotation Code (component number) To be applied to change 4 or 7 Axes to the current coord. system.
     * For non-standard layout: -1 GM, -2 COM, -3 GEO
     */
    public int getRotata(LocalCoordSys coordSys) {
        
        int rotata = 0;
        // An unset layout (-1) is not LAYOUT_NON_STANDARD, so it takes this branch with base 0.
        if (layout != LAYOUT_NON_STANDARD) {
            
            switch(layout) {
                case LAYOUT_STANDARD7: rotata = 9; break;
                case LAYOUT_MIRRORED7: rotata = 0; break;
                case LAYOUT_STANDARD4: rotata = 10; break;
                case LAYOUT_MIRRORED4: rotata = 1; break;
            }
            switch (coordSys){
                // GM adds nothing. Results by layout: STANDARD7 gives 9/12/15, MIRRORED7 0/3/6,
                // STANDARD4 10/13/16, MIRRORED4 1/4/7 for GM/COM/GEO.
                case GEO: rotata += 6; break;
                case COM: rotata += 3; break;
            }
        } else { // non-standard layout: code depends only on the coord system
            switch (coordSys){
                case GEO: rotata = -3; break;
                case COM: rotata = -2; break;
                case GM:  rotata = -1; break;
            }
        }
        return rotata;
    }   

    /** 
     * Direction of the first system radius-vector in DEG. 
     * North declination is 0, clockwise direction.
     * Throws if it was not set.
     */
    public double getXAxisDeclination() {
        // Throws instead of returning the -1 default.
        if (!xAxisDeclinationIsSet) throw new RuntimeException("*xAxisDeclination* was not set");
        return xAxisDeclination;
    }

    /** Antenna Positions, ANT X for EACH antenna defined.  */
    public double[] getAntX() { return ant_x; }
    /** Antenna Positions, ANT Y for EACH antenna defined. */
    public double[] getAntY() { return ant_y; }
    /** Antenna Positions, ANT Z for EACH antenna defined. */
    public double[] getAntZ() { return ant_z; }
    
    /**
     * Antenna coordinates in local System
     */
    public double[][] getAntCoords() {
        int numberOfAntennas = getAntQty();
        // One row per antenna of {x, y, z}, e.g. 4 antennas give a 4x3 array.
        double[][] antsCoord = new double[numberOfAntennas][3];
        
        for (int i = 0; i < numberOfAntennas; i++) {
            antsCoord[i][0] = ant_x[i];
            antsCoord[i][1] = ant_y[i];
            antsCoord[i][2] = ant_z[i];
        }
        return antsCoord;
    }  
    
    /**
     * @return antsCoord[numberOfAntennas][3]
     */
    public double[][] getAntGeographicCoords() {
        if (!xAxisDeclinationIsSet) {
            throw new RuntimeException("xAxisDeclination was not set");
        }
        LocalCoord localCoord = new LocalCoord(xAxisDeclination);
        // getAntCoords builds a new array, so transforming it in place leaves ant_x, ant_y and
        // ant_z unchanged.
        double[][] antsCoords = getAntCoords();
        localCoord.transform(antsCoords, LocalCoordSys.GEO);
        return antsCoords;
    }

    /**
     * Named antenna pattern: <br>
     *            Standard Ant.Pattern - 0  <br>
     *            Rotated Ant.Pattern - 1 <br>
     *            Mirrored Ant.Pattern - 2 <br>
     */
    public int getAntPattern() { return ant_pattern; }

    /** Antenna Rotation Direction – 0 - clockwise, 1 – counterclockwise */
    public int getAntRotation() { return ant_rotation; }

    
    /**
     * Pulse repetition, usually 50Hz=standard.
     * Used for correct threshold settings
     * Align with property PULSE_MULTIPLIER in INSTI 
     */
    public double getPulseMultiplier() { return pulseMultiplier; }

    /**
     * False heights doubling
     * Align with property FALSE_HEIGHTS_DOUBLING in INSTI 
     */
    public boolean getFalseHeightsDoubling() { return falseHeightsDoubling; }

    public boolean getDigitalTransceiverEnabled() {
        // The digital transceiver is decided by the model code alone: only DPS-4D has it.
        if (modelCode == MODEL_DPS_4D) {
            return true;
        }
        return false;
    }
}
