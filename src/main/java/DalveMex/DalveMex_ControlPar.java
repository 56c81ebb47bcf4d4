package DalveMex;

import CyvaVo.DIDBConnect;

import General.ControlPar;
import General.Dir;
import General.Filer;

import java.io.File;

/**
 * Settings of DalveMex, read from its ini file (command line "-i:file", by default DalveMex.ini),
 * and the shared objects of one run.
 */
public class DalveMex_ControlPar extends ControlPar {
    public DIDBConnect db;
    public DalveMex_Util util;

    public DalveMex_ControlPar(String[] args) {
        super(args, DalveMex_2.APPLICATION_NAME + ".ini");
        ControlPar.checkLocalDir(getTempDir());
        ControlPar.checkLocalDir(getOutputDir());
    }

    private String get(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
    }

// database:
    public String getDBDriver() {return get("DBDriver", DIDBConnect.JAYBIRD_DRIVER);}
    public String getDBURL() {return get("DBURL", null);}
    public String getDBUser() {return get("DBUser", null);}
    public String getDBPassword() {return get("DBPassword", null);}
    public String getDBRole() {return get("DBRole", DIDBConnect.ROLE_COMMON);}

// e-mail:
    /** host or host:port */
    public String getAutoResponseSMTP() {return get("SMTPHost", "localhost");}
    public String getAutoResponseFrom() {return get("MailFrom", null);}
    /** SMTP login [can be null: none] */
    public String getAutoResponseEMail() {return get("MailAccount", null);}
    public String getAutoResponsePassword() {return get("MailPassword", null);}
    public String getAdminEMail() {return get("AdminEMail", null);}
    public String getPIEMail() {return get("PIEMail", null);}

// directories:
    /** where request files are fetched to before loading */
    public String getTempDir() {return get("TempDir", "temp");}
    /** campaign requests (.RCR) to stations and the list of not validated requests */
    public String getOutputDir() {return get("OutputDir", "output");}

    private String checkLocalClientDir(Client client, String sub) {
        String path = new File(new File(get("ClientsDir", "clients"), client.shortName), sub).getPath();
        ControlPar.checkLocalDir(path);
        return path;
    }

    /** archive of the client's loaded request files, made if missing */
    public String checkLocalInputDir(Client client) {return checkLocalClientDir(client, "input");}

    /** the client's reports, made if missing */
    public String checkLocalOutputDir(Client client) {return checkLocalClientDir(client, "output");}

// reports:
    /** SimpleDateFormat pattern of times in text reports */
    public String getTimeFormat() {return get("TimeFormat", "yyyy.MM.dd HH:mm:ss");}
    public boolean getShowQDLettersEnabled() {return Boolean.valueOf(get("ShowQDLetters", "false")).booleanValue();}

    private static boolean isEmpty(String path) {return path == null || path.trim().length() == 0;}

    private boolean copyToClientRemoteDir(Dir localDir, String fileName, Client client) {
        Dir remoteDir = new Dir(client.putPath);
        remoteDir.setUser(client.putUserName, client.putPassword);
        Filer filer = new Filer(localDir, remoteDir);
        if(!filer.connect()) return false;
        boolean result = filer.copy(fileName);
        filer.disconnect();
        return result;
    }

    /** writes the text as file fileName into the client's local reports dir and its put dir */
    public boolean putStrToClientDirs(String text, String fileName, Client client) {
        Dir localDir = new Dir(checkLocalOutputDir(client));
        if(!localDir.putStrToLocalDir(text, fileName)) return false;
        return isEmpty(client.putPath) || copyToClientRemoteDir(localDir, fileName, client);
    }

    /** moves file fileName from the client's local reports dir to its put dir, if it has one */
    public boolean moveFileToClientRemoteDir(String fileName, Client client) {
        if(isEmpty(client.putPath)) return true;
        Dir localDir = new Dir(checkLocalOutputDir(client));
        if(!copyToClientRemoteDir(localDir, fileName, client)) return false;
        new File(localDir.getPath(), fileName).delete();
        return true;
    }
}
