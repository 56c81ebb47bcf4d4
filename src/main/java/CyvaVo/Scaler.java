package CyvaVo;

/**
 * Who scaled an ionogram: a person (human) or an autoscaling program. Mirrors a row of the DIDB
 * Scaler table (Ident, LogName, FName, LName, Human, Rank).
 */
public class Scaler {
    public static final int NATURE_AUTO = 0;
    public static final int NATURE_HUMAN = 1;

    public int ident = -1;
    public String logName = "";
    public String fName = "";
    public String lName = "";
    /** rank of the scaler, used as scaling quality in DIDB */
    public double rank;
    private int nature = NATURE_AUTO;

    public boolean isHuman() {
        return nature == NATURE_HUMAN;
    }

    /** 1 for a human scaler, 0 for an autoscaler (the Human column of DIDB) */
    public int getNature() {
        return nature;
    }

    public void setNature(int nature) {
        this.nature = nature;
    }
}
