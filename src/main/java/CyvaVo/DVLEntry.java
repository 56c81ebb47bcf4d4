package CyvaVo;

import General.LocalCoordSys;
import General.PersistentEntry;

/**
 * Drift velocity (DVL): velocity components, their errors and the limits they were found in.
 */
public interface DVLEntry extends PersistentEntry {
    int getVersion();
    double getVX();
    double getVY();
    double getVZ();
    double getVH();
    double getAZ();
    double getVX_err();
    double getVY_err();
    double getVZ_err();
    double getVH_err();
    double getAZ_err();
    LocalCoordSys getCoord();
    double getLowHgt();
    double getUpperHgt();
    double getLowFreq();
    double getUpperFreq();
}
