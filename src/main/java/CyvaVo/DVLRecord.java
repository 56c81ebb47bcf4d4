/*
 * Holds one drift-velocity result in plain fields behind the DVLEntry getters, each with a
 * matching put setter. Nothing is checked or derived: every number stays 0 until it is put, and
 * the caller keeps the values consistent.
 */
package CyvaVo;

import General.LocalCoordSys;
import General.TimeScale;

/**
 * Drift velocity of one measurement by one expert.
 */
public class DVLRecord implements DVLEntry {
    /**
     * Null until setTime is called.
     */
    private TimeScale time;
    private DVLEntryLocation location;
    private int version;
    /**
     * vH and az are stored on their own; nothing here computes them from vX and vY.
     */
    private double vX, vY, vZ, vH, az;
    private double vX_err, vY_err, vZ_err, vH_err, az_err;
    /**
     * GEO until putCoord replaces it.
     */
    private LocalCoordSys coord = LocalCoordSys.GEO;
    private double lowHgt, upperHgt, lowFreq, upperFreq;

    /** @param withLocation true to give the record an empty location to fill */
    public DVLRecord(boolean withLocation) {
        // Without this, getLocation returns null; a new location starts with expertID -1.
        if (withLocation) location = new DVLEntryLocation();
    }

    public TimeScale getTime() { return time; }
    /**
     * The time is given as a count of minutes and passed to TimeScale's double constructor.
     */
    public void setTime(double timeInMinutes) { time = new TimeScale(timeInMinutes); }
    public DVLEntryLocation getLocation() { return location; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public double getVX() { return vX; }
    public double getVY() { return vY; }
    public double getVZ() { return vZ; }
    public double getVH() { return vH; }
    public double getAZ() { return az; }
    public void putVX(double value) { vX = value; }
    public void putVY(double value) { vY = value; }
    public void putVZ(double value) { vZ = value; }
    public void putVH(double value) { vH = value; }
    public void putAZ(double value) { az = value; }

    public double getVX_err() { return vX_err; }
    public double getVY_err() { return vY_err; }
    public double getVZ_err() { return vZ_err; }
    public double getVH_err() { return vH_err; }
    public double getAZ_err() { return az_err; }
    public void putVX_err(double value) { vX_err = value; }
    public void putVY_err(double value) { vY_err = value; }
    public void putVZ_err(double value) { vZ_err = value; }
    public void putVH_err(double value) { vH_err = value; }
    public void putAZ_err(double value) { az_err = value; }

    public LocalCoordSys getCoord() { return coord; }
    public void putCoord(LocalCoordSys coord) { this.coord = coord; }
    public double getLowHgt() { return lowHgt; }
    public double getUpperHgt() { return upperHgt; }
    public double getLowFreq() { return lowFreq; }
    public double getUpperFreq() { return upperFreq; }
    /**
     * The order of the limits is not checked; a low value above the upper one is kept as given.
     */
    public void putLowHgt(double value) { lowHgt = value; }
    public void putUpperHgt(double value) { upperHgt = value; }
    public void putLowFreq(double value) { lowFreq = value; }
    public void putUpperFreq(double value) { upperFreq = value; }
}
