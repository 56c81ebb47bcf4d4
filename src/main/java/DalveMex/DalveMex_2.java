package DalveMex;

import CyvaVo.DIDBConnect;

import General.Util;

/**
 * DalveMex: one pass over clients' data requests in the ionogram database. Usage:
 * DalveMex [-i:iniFile], by default DalveMex.ini in the working directory.
 */
public class DalveMex_2 {
    public static final String APPLICATION_NAME = "DalveMex";
    public static final String APPLICATION_VERSION = "1.0";

    public static void main(String[] args) {
        DalveMex_ControlPar cp = null;
        try {
            cp = new DalveMex_ControlPar(args);
            if (cp.getDBURL() == null) throw new IllegalArgumentException("no DBURL: the ini file is missing or incomplete");
            cp.util = new DalveMex_Util();
            cp.db = new DIDBConnect(cp.getDBUser(), cp.getDBPassword(), cp.getDBRole(), cp.getDBDriver(), cp.getDBURL());
            cp.db.appName = APPLICATION_NAME;
            cp.db.appVersion = APPLICATION_VERSION;
            cp.db.sendApplicationInfo();
            Util.showMsg("Starting " + APPLICATION_NAME + " " + APPLICATION_VERSION);
            // Load comes first so that new rows are flagged in the same pass, and Recreate last
            // so that a report made in this pass is not rebuilt.
            new LoadRequest().run(cp);
            new FlagRequest().run(cp);
            new FlagAcquired().run(cp);
            new FlagValidated().run(cp);
            new RecreateReport().run(cp);
            cp.db.disconnect();
            Util.showMsg("Finishing " + APPLICATION_NAME);
        } catch (Exception ex) {
            Util.showError(APPLICATION_NAME + ": " + ex.toString());
            Util.printThreadStackTrace(ex);
            if (cp != null && cp.db != null) cp.db.close();
            System.exit(1);
        }
    }
}
