/*
 * Base of the per-request data reports. The constructor loads the request's client and location,
 * and createInstance picks the subclass by the client's report format. getFilename builds the file
 * name from the station's URSI code, the request period and the subclass's extension. email sends
 * one notice that lists a client's reports.
 */
package DalveMex;

import CyvaVo.Location;
import CyvaVo.SourcesList;

import General.EMail;
import General.Util;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.mail.MessagingException;

/** Data report of one request, built from the ionogram database into the client's directories. */
public abstract class Report {
    /**
     * These codes are compared with Client.reportFormat.
     */
    public static final int FORMAT_SAO = 1;
    public static final int FORMAT_SAO_XML = 2;
    public static final int FORMAT_TXT = 3;

    protected DalveMex_ControlPar cp;
    protected Request request;
    protected Client client;
    protected Location location;
    protected SourcesList sl;

    protected Report(DalveMex_ControlPar cp, Request request) throws SQLException {
        this.cp = cp;
        this.request = request;
        // The statement serves only these two reads and is closed even if one of them throws.
        Statement stmt = cp.db.createStatement();
        try {
            client = Client.read(stmt, request.clientID);
            location = Location.read(stmt, request.locationID);
        } finally {
            stmt.close();
        }
        // A missing client fails construction, so client is never null in a built report.
        if(client == null) throw new SQLException("client " + request.clientID + " not found");
        // The sources list is named after the application in upper case and uses the run's
        // database connection.
        sl = new SourcesList(DalveMex_2.APPLICATION_NAME.toUpperCase());
        sl.setDIDBConnect(cp.db);
    }

    /** @return SaoReport or TxtReport by the client's report format */
    public static Report createInstance(DalveMex_ControlPar cp, Request request) throws SQLException {
        Statement stmt = cp.db.createStatement();
        Client client;
        try {
            client = Client.read(stmt, request.clientID);
        } finally {
            stmt.close();
        }
        // Every format other than FORMAT_TXT gives SaoReport, and so does a missing client. In
        // that case the SaoReport constructor then throws the client-not-found error.
        if(client != null && client.reportFormat == FORMAT_TXT) return new TxtReport(cp, request);
        return new SaoReport(cp, request);
    }

    public abstract boolean createReport();

    public abstract String getFileExtension();

    /** URSI_<start yyyyDDDHHmmss>_<end yyyyDDDHHmmss> and the extension of the format */
    public String getFilename() {
        // Start and end are each written in UT as year, day of year, hour, minute and second.
        return location.ursiCode + "_" + request.startUT.toFormatUT("yyyyDDDHHmmss") + "_" +
            request.endUT.toFormatUT("yyyyDDDHHmmss") + getFileExtension();
    }

    /** tells the client of the reports (all of one client) in one e-mail */
    public static void email(DalveMex_ControlPar cp, Vector<Report> reports, boolean updated) {
        // The vector must not be empty, and every report in it is taken to belong to the first
        // report's client.
        Client client = reports.get(0).client;
        // Clients whose address is null or at most three characters long get no mail.
        if(client.eMail == null || client.eMail.length() <= 3) return;
        StringBuffer list = new StringBuffer();
        for(int i=0;i<reports.size();i++) {
            Report rep = reports.get(i);
            list.append(" " + rep.location.name + " (URSI - " + rep.location.ursiCode + ")" +
                " from " + rep.request.startUT.toShortUT() + " to " + rep.request.endUT.toShortUT() +
                ": " + rep.getFilename() + "\n");
        }
        String message = "Dear " + client.contactPerson + ",\n" +
            "this is automatically generated notice on your data requests. Please do not reply.\n\n" +
            "The following data reports have been " + (updated ? "updated after rescaling" : "created") +
            " in your reports folder:\n\n" +
            list.toString() + "\n" +
            "Thank you,\n" +
            "DalveMex Data Availability Monitor\n" +
            "UMLCAR\n";
        EMail emailSMTP = new EMail(cp.getAutoResponseSMTP(), cp.getAutoResponseFrom(), cp.getAutoResponseEMail(), cp.getAutoResponsePassword(), false);
        emailSMTP.setCC(new String[] { cp.getAdminEMail(), cp.getPIEMail() });
        try {
            // A sending failure is only logged, so the caller goes on either way.
            emailSMTP.post(message, client.eMail, updated ? "Updated data reports" : "Data reports");
            Util.showMsg("Reports notice emailed to " + client.eMail);
        } catch(MessagingException e) {
            Util.showError(e.toString());
            Util.printThreadStackTrace(e);
        }
    }
}
