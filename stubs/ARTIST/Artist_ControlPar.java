// Stand-in (stubs/): the ARTIST autoscaler's control parameters, outside code that cannot be had.
package ARTIST;

import General.ApplicationProperties;
import General.ExecStringParam;
import General.Util;

/**
 * STAND-IN for the control parameters of the ARTIST autoscaler, which is outside code that cannot
 * be had. It only reads the settings file named by -i:<ini> (user directory, then working
 * directory) so that PeltaTo can start; no autoscaling is done.
 */
public class Artist_ControlPar {

    private ApplicationProperties properties;

    /** args: -i:<ini file>; verbose: report a missing ini file */
    public Artist_ControlPar(String[] args, boolean verbose){
        String ini = new ExecStringParam(args, true).getKeyValue("i");
        if (ini == null)
            ini = "ARTIST.ini";
        properties = new ApplicationProperties(ini, "ARTIST");
        if (!properties.loadFromFile(ini, true) && verbose)
            Util.showWarn("ARTIST settings " + ini + " not found, defaults are used");
    }
}
