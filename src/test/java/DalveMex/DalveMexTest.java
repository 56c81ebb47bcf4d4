/*
 * Runs the DalveMex_2 main program end to end against a Firebird database created for each test
 * from the didb.sql resource, and a GreenMail SMTP server on a free local port. An ini file points
 * the program at both, and at temp, output and clients directories inside one work directory.
 * Helpers insert locations with an operator and a mode command, clients with get and put
 * directories, bare measurements, and SAO scalings stored through DIDBConnect. Each test writes
 * request files, runs main one or more times, then checks the Request rows, the RCR, report and
 * archived files, and the mail delivered to each address.
 */
package DalveMex;

import static org.junit.jupiter.api.Assertions.*;

import CyvaVo.DIDBConnect;
import CyvaVo.DIDBTestDB;
import CyvaVo.DataPassport;
import CyvaVo.SaoFile;
import CyvaVo.SourcesList;
import CyvaVo.Station;
import CyvaVo.SystemSpecs;

import General.CommonConst;
import General.FileRW;
import General.TimeScale;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DalveMex passes (DalveMex_2.main) against a Firebird database made from the shipped schema and
 * filled by the project's own DIDB code, with a GreenMail SMTP server on localhost.
 */
class DalveMexTest {
    /**
     * work holds every file of a test; stationPutDir is the local put directory given to the
     * station in the mode-request test and is not created here.
     */
    private File work, stationPutDir;
    private String ini;
    private DIDBTestDB didb;
    private DIDBConnect db;
    private GreenMail mail;
    /**
     * Name stored with human scalings; the last rescaling test changes it to check that a
     * different scaler also triggers an update.
     */
    private String scaler = "Ann Scaler";

    @BeforeEach
    void setUp() throws Exception {
        // A plain temporary directory rather than @TempDir, so tearDown deletes it itself.
        work = Files.createTempDirectory("dalvemex").toFile();
        stationPutDir = new File(work, "stationPut");
        // Global state, reset to null in tearDown.
        CommonConst.setUserDir(work.getPath()); // SourcesList's temporary blob files
        didb = new DIDBTestDB(new File(getClass().getResource("/didb.sql").toURI()).getPath());
        db = new DIDBConnect(DIDBTestDB.TESTER, DIDBTestDB.TESTER_PASSWORD, DIDBConnect.ROLE_ADRES, DIDBTestDB.DRIVER, didb.url);

        // Binding port 0 yields a free port; the socket is closed so GreenMail can bind that port,
        // which also goes into the ini file.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();

        ini = new File(work, "DalveMex.ini").getPath();
        // The ini uses the TESTER account with role ADRES, the same as the test's own connection.
        write(ini, "DBURL=" + didb.url + "\nDBUser=TESTER\nDBPassword=tester\nDBRole=ADRES\n" +
            "SMTPHost=127.0.0.1:" + port + "\nMailFrom=dalvemex@localhost\nAdminEMail=admin@localhost\n" +
            "TempDir=" + work + "/temp\nOutputDir=" + work + "/output\nClientsDir=" + work + "/clients\n");
    }

    @AfterEach
    void tearDown() throws Exception {
        // The global user dir is reset before work is deleted, and the test connection is closed
        // before the database is dropped.
        CommonConst.setUserDir(null);
        if(mail != null) mail.stop();
        if(db != null) db.close();
        delete(work);
        if(didb != null) didb.drop();
    }

    private static void delete(File f) {
        // listFiles returns null for a plain file, which ends the recursion; each directory is
        // emptied before it is deleted.
        File[] files = f.listFiles();
        if(files != null) for(int i=0;i<files.length;i++) delete(files[i]);
        f.delete();
    }

    private static void write(String path, String text) throws IOException {
        FileWriter w = new FileWriter(path);
        w.write(text);
        w.close();
    }

    private static String read(File f) throws IOException {
        // Decodes with the platform charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static void passport(DataPassport dp, String ursi, String time) {
        // Every passport gets the same coordinates and a DPS-4D system; only the URSI and time
        // vary.
        dp.station = new Station(Station.SID_NOT_SET, ursi, "Test " + ursi, 42.6, -71.3);
        dp.station.setSys(new SystemSpecs("DPS-4D"));
        dp.ts = new TimeScale(time);
    }

    /** station with an operator and the command "3" for mode 2 */
    private int station(String ursi, String putPath) throws Exception {
        // Gets the location ident through the project's Location code, then gives it a PutPath
        // (null means none), an operator address and the command "3", which ends each RCR line for
        // mode 2 requests.
        DataPassport dp = new DataPassport();
        passport(dp, ursi, "2024.01.01 00:00:00");
        int loc = CyvaVo.Location.getLocationIdent(db.createStatement(), dp);
        sql("INSERT INTO LocProperty (LocationID, PutPath, OperatorName, OperatorEMail) VALUES (?, ?, ?, ?)",
            loc, putPath, "Operator", "operator@localhost");
        sql("INSERT INTO LocCommand (LocationID, SysInstrID, Command) VALUES (?, ?, ?)", loc, 2, "3");
        db.commit();
        return loc;
    }

    /** client with local directories <shortName>Get and <shortName>Put; @return the get directory */
    private File client(int ident, String shortName, int sysInstr, int reportFormat) throws Exception {
        // As the tests use it, SysInstrID 1 is the standard mode and 2 the mode that asks the
        // station; the put directory is only named here, not created.
        File getDir = new File(work, shortName + "Get");
        getDir.mkdirs();
        sql("INSERT INTO Client (Ident, ShortName, FullName, ContactPerson, EMail, GetPath, PutPath, Campaign, SysInstrID, ReportFormat)" +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ident, shortName, "Client " + shortName, "Contact", shortName.toLowerCase() + "@localhost",
            getDir.getPath(), new File(work, shortName + "Put").getPath(), "TEST", sysInstr, reportFormat);
        db.commit();
        return getDir;
    }

    /** a measurement stored by the project's own DIDB code */
    private void measurement(String ursi, String time) throws Exception {
        DataPassport dp = new DataPassport();
        passport(dp, ursi, time);
        // Stores a measurement without a scaling, enough for the acquired flag but not for
        // validation.
        db.getMeasurementIdent(db.createStatement(), dp);
        db.commit();
    }

    /** a measurement with a SAO scaling, written by SaoFile and stored by DIDBConnect.saveScaling */
    private void scaling(String ursi, String time, boolean human, double foF2) throws Exception {
        // The record lives in sl.SC; set(0, foF2, 0) stores the value that SC.get(0) returns when
        // a delivered SAO file is read back.
        SourcesList sl = new SourcesList("TEST");
        passport(sl.SC.DP, ursi, time);
        sl.SC.scalerName = human ? scaler : "";
        sl.SC.scalerManual = human;
        sl.SC.set(0, foF2, 0);
        String sao = new File(work, "scaling.sao").getPath();
        // Deleting the previous file makes each scaling start from an empty file before FileRW
        // opens it with "rw".
        new File(sao).delete();
        FileRW fout = new FileRW(sao, "rw");
        new SaoFile().saveOneRecord(sl.SC, fout, 43);
        fout.close();
        // The SAO file's bytes are stored as the scaling of the record's measurement.
        db.saveScaling(db.createStatement(), Files.readAllBytes(new File(sao).toPath()), "SAO", sl.SC, true, null, null, work.getPath());
        db.commit();
    }

    private void sql(String text, Object... values) throws Exception {
        PreparedStatement ps = db.prepareStatement(text);
        // Parameters are bound in order from index 1; committing is left to the caller.
        for(int i=0;i<values.length;i++) ps.setObject(i+1, values[i]);
        ps.executeUpdate();
        ps.close();
    }

    private Requests requests() throws Exception {
        // Commits first so the read runs in a new transaction that starts after the DalveMex run.
        db.commit();
        Requests r = new Requests();
        r.fill(db.createStatement(), null);
        return r;
    }

    /** subject and body of each mail in the mailbox of address to */
    private Vector<String> mails(String to) throws Exception {
        Vector<String> bodies = new Vector<String>();
        GreenMailUser user = mail.getManagers().getUserManager().getUserByEmail(to);
        // An address that never received mail has no GreenMail user, which yields an empty list.
        if(user == null) return bodies;
        List<StoredMessage> msgs = mail.getManagers().getImapHostManager().getInbox(user).getMessages();
        for(int i=0;i<msgs.size();i++) {
            MimeMessage msg = msgs.get(i).getMimeMessage();
            // Subject, newline, then body, so tests can match the subject with startsWith.
            bodies.add(msg.getSubject() + "\n" + GreenMailUtil.getBody(msg));
        }
        return bodies;
    }

    private void runDalveMex() {
        // Each call is one whole pass with the ini written in setUp.
        DalveMex_2.main(new String[] {"-i:" + ini});
    }

    @Test
    void loadsRequestFilesAndMailsReceipt() throws Exception {
        station("AB123", null);
        File getDir = client(1, "ST1", 1, 3);
        // This interval spans a full day, which rejects the file.
        write(getDir + "/20240101110000.req", "ADD\nAB123, 2030.01.01 00:00:00, 2030.01.02 00:00:00\n");
        // A lower-case keyword and URSI are accepted and the blank line is skipped, giving two
        // requests.
        write(getDir + "/20240101120000.REQ", "add\nab123, 2030.01.01 00:00:00, 2030.01.01 06:00:00\n\nAB123, 2030.02.01 00:00:00, 2030.02.01 06:00:00\n");
        // The unknown URSI rejects the whole file, including its valid AB123 line.
        write(getDir + "/20240101130000.REQ", "ADD\nAB123, 2030.03.01 00:00:00, 2030.03.01 06:00:00\nZZ999, 2030.01.01 00:00:00, 2030.01.01 06:00:00\n");
        // Removes the February request added by the 12:00 file, so the files are applied in the
        // order of their time names.
        write(getDir + "/20240101140000.REQ", "REM\nAB123, 2030.02.01 00:00:00, 2030.02.01 06:00:00\n");
        write(getDir + "/20241301120000.REQ", "ADD\n"); // no such date: not a request file
        // The name does not end in .REQ, so the file is not read.
        write(getDir + "/20240101150000.REQ.txt", "ADD\n");
        runDalveMex();

        Requests r = requests();
        // Files one and three add nothing, file two adds two and file four removes one, leaving
        // the January 1 request that ends at 06:00.
        assertEquals(1, r.size()); // a bad line rejects its whole file; REM deletes
        assertEquals("2030.01.01 06:00:00", r.get(0).endUT.toShortUT());
        assertEquals(0, r.get(0).requested);
        assertNotNull(r.get(0).timestampLT);
        // The client's last request file date is the time in the name of the latest file read,
        // 14:00.
        assertEquals("2024.01.01 14:00:00", Client.read(db.createStatement(), 1).lastReqFileDate.toShortUT());
        assertTrue(new File(work, "clients/ST1/input/20240101110000.req").isFile());
        // The four files with valid names are copied into the client's input archive, rejected
        // ones included; the month-13 and .txt files are not.
        assertEquals(4, new File(work, "clients/ST1/input").list().length);
        Vector<String> receipts = mails("st1@localhost");
        // One receipt covers all four files.
        assertEquals(1, receipts.size());
        String receipt = receipts.get(0);
        assertTrue(receipt.startsWith("Receipt\n"));
        assertTrue(receipt.contains("***ER: Request file is rejected - 20240101110000.req"));
        assertTrue(receipt.contains("requested interval should be less than 1 day"));
        assertTrue(receipt.contains("!!!OK: Request file is accepted - 20240101120000.REQ"));
        assertTrue(receipt.contains("***ER: Request file is rejected - 20240101130000.REQ"));
        assertTrue(receipt.contains("URSI code ZZ999 is unknown"));
        assertTrue(receipt.contains("!!!OK: Request file is accepted - 20240101140000.REQ"));
        assertEquals(1, mails("admin@localhost").size());
        // The run registers DalveMex with its version in USERREG when it connects.
        ResultSet rs = db.createStatement().executeQuery("SELECT APP_VERSION FROM USERREG WHERE APP_NAME = 'DalveMex'");
        assertTrue(rs.next()); // registered at connection
        assertEquals(DalveMex_2.APPLICATION_VERSION, rs.getString(1));

        // A second pass over the same files adds no request and sends no receipt.
        runDalveMex(); // nothing new: nothing changes
        assertEquals(1, requests().size());
        assertEquals(1, mails("st1@localhost").size());
    }

    @Test
    void asksStationForRequestsMode() throws Exception {
        int loc = station("AB123", stationPutDir.getPath());
        File getDir = client(1, "ST1", 2, 3);
        // One interval in 2030 and one already past, in 2020.
        write(getDir + "/20240101120000.REQ", "ADD\nAB123, 2030.01.01 00:00:00, 2030.01.01 06:00:00\nAB123, 2020.01.01 00:00:00, 2020.01.01 06:00:00\n");
        runDalveMex();
        Requests r = requests();
        assertEquals(2, r.size());
        assertEquals(1, r.get(0).requested);
        assertEquals(1, r.get(1).requested);
        // RCR text is a version line, CRLF, then start, end and the station's mode 2 command; the
        // name is the URSI plus the start as year, day of year and hhmmss, 2030001000000 for
        // January 1 2030 00:00:00.
        String rcr = "v01\r\n2030.01.01 00:00:00, 2030.01.01 06:00:00, 3";
        assertEquals(rcr, read(new File(work, "output/AB123_2030001000000.RCR")));
        assertEquals(rcr, read(new File(stationPutDir, "AB123_2030001000000.RCR")));
        // Only the 2030 request leaves a file here, though both rows are flagged requested.
        assertEquals(1, stationPutDir.list().length);

        // the client is now in the standard mode; its request made in mode 2 is still asked in mode 2
        sql("UPDATE Client SET SysInstrID = 1 WHERE Ident = 1");
        // This request carries SysInstrID 2 itself, so its RCR still ends with the mode 2 command
        // "3".
        Request.insert(db.createStatement(), 1, loc, new TimeScale("2031.01.01 00:00:00"), new TimeScale("2031.01.01 01:00:00"), 2);
        db.commit();
        runDalveMex();
        assertTrue(read(new File(stationPutDir, "AB123_2031001000000.RCR")).endsWith(", 3"));

        // station's put dir unreachable: no file left, asked again next run
        sql("UPDATE LocProperty SET PutPath = 'ftp://127.0.0.1:1/put'");
        Request.insert(db.createStatement(), 1, loc, new TimeScale("2032.01.01 00:00:00"), new TimeScale("2032.01.01 01:00:00"), 2);
        db.commit();
        runDalveMex();
        // The fourth request, index 3, stays unrequested and its RCR is not kept in output.
        assertEquals(0, requests().get(3).requested);
        assertFalse(new File(work, "output/AB123_2032001000000.RCR").exists());
    }

    @Test
    void mailsOperatorOfStationWithoutPutDir() throws Exception {
        station("AB123", null);
        File getDir = client(1, "ST1", 2, 3);
        // Start and end both fall two days from now.
        TimeScale soon = new TimeScale();
        soon.add(java.util.Calendar.DAY_OF_YEAR, 2);
        write(getDir + "/20240101120000.REQ", "ADD\nAB123, 2030.01.01 00:00:00, 2030.01.01 06:00:00\nAB123, " +
            soon.toShortUT() + ", " + soon.toShortUT() + "\n");
        runDalveMex();
        assertEquals(0, requests().get(0).requested); // starts within 3 days: too late to ask
        assertEquals(1, requests().get(1).requested);
        // With no put path, the station is asked through one mail to its operator.
        Vector<String> m = mails("operator@localhost");
        assertEquals(1, m.size());
        assertTrue(m.get(0).startsWith("Digisonde mode request\n"));
        assertTrue(m.get(0).contains("5-minute ionogram mode"));
        assertTrue(m.get(0).contains(" From: 2030.01.01 00:00:00"));
    }

    @Test
    void flagsAcquiredAndListsNotValidated() throws Exception {
        station("AB123", null);
        File getDir = client(1, "ST1", 1, 3);
        // A measurement at 10:00 falls inside the first interval only.
        measurement("AB123", "2024.01.01 10:00:00");
        write(getDir + "/20240101120000.REQ", "ADD\nAB123, 2024.01.01 09:00:00, 2024.01.01 12:00:00\nAB123, 2024.01.02 09:00:00, 2024.01.02 12:00:00\n");
        runDalveMex();
        Requests r = requests();
        // The first request is marked acquired with a local time; the second interval has no
        // measurement.
        assertEquals(1, r.get(0).acquired);
        assertNotNull(r.get(0).acqTimeLT);
        assertEquals(0, r.get(1).acquired);
        // A measurement without a scaling leaves the request unvalidated; the file lists the
        // acquired request with client, station name and URSI, and holds no line for the
        // unacquired one.
        assertEquals(0, r.get(0).validated);
        assertEquals("ST1, Test AB123 (URSI - AB123) from 2024.01.01 09:00:00 to 2024.01.01 12:00:00 not validated" + General.C.EOL,
            read(new File(work, "output/NotValidatedRequests.TXT")));
    }

    @Test
    void validatesHumanScaledRequestsAndRecreatesAfterRescaling() throws Exception {
        station("AB123", null);
        File getDir = client(1, "ST1", 1, 3);
        // Two human scalings inside the first interval and one automatic scaling in the second.
        scaling("AB123", "2024.01.01 10:00:00", true, 5.5);
        scaling("AB123", "2024.01.01 10:15:00", true, 6.25);
        scaling("AB123", "2024.01.02 10:00:00", false, 4.0);
        write(getDir + "/20240101120000.REQ", "ADD\nAB123, 2024.01.01 09:00:00, 2024.01.01 12:00:00\nAB123, 2024.01.02 09:00:00, 2024.01.02 12:00:00\n");
        runDalveMex();
        Requests r = requests();
        // Only the interval with human scalings is validated.
        assertEquals(1, r.get(0).validated);
        assertEquals(0, r.get(1).validated);
        // The report name is URSI, start and end as year, day of year and time, with .rep for
        // report format 3.
        File rep = new File(work, "ST1Put/AB123_2024001090000_2024001120000.rep");
        String text = read(rep);
        // The same text is archived under clients/ST1/output.
        assertEquals(text, read(new File(work, "clients/ST1/output/" + rep.getName())));
        assertTrue(text.contains("STATION URSI: AB123"));
        // Each scaled record gets a line with its time and a V mark, and the foF2 values are
        // printed with two decimals.
        assertTrue(text.contains("2024.01.01 10:00:00  V  "));
        assertTrue(text.contains("2024.01.01 10:15:00  V  "));
        assertTrue(text.contains("5.50") && text.contains("6.25"));
        Vector<String> m = mails("st1@localhost");
        assertEquals(2, m.size()); // receipt and reports
        assertTrue(m.get(1).startsWith("Data reports\n"));
        assertTrue(m.get(1).contains(rep.getName()));
        // The automatically scaled second interval stays on the not-validated list.
        assertTrue(read(new File(work, "output/NotValidatedRequests.TXT")).contains("from 2024.01.02 09:00:00 to 2024.01.02 12:00:00 not validated"));

        runDalveMex(); // nothing new
        assertEquals(2, mails("st1@localhost").size());

        // the same request sent again is validated and reported again
        write(getDir + "/20240101130000.REQ", "ADD\nAB123, 2024.01.01 09:00:00, 2024.01.01 12:00:00\n");
        runDalveMex();
        m = mails("st1@localhost");
        assertEquals(4, m.size());
        assertTrue(m.get(3).startsWith("Data reports\n"));

        // Waits so the rescaling is stored at a later moment than the reports already sent.
        Thread.sleep(50);
        scaling("AB123", "2024.01.01 10:00:00", true, 7.75);
        // The report is rewritten with the new value and the client gets a single "Updated data
        // reports" mail, with no receipt.
        runDalveMex();
        assertTrue(read(rep).contains("7.75"));
        m = mails("st1@localhost");
        assertEquals(5, m.size());
        assertTrue(m.get(4).startsWith("Updated data reports\n"));
        // With no new scaling, the next run sends nothing.
        runDalveMex();
        assertEquals(5, mails("st1@localhost").size());

        Thread.sleep(50);
        scaler = "Bob Scaler"; // another person rescales at the same quality
        scaling("AB123", "2024.01.01 10:00:00", true, 8.5);
        runDalveMex();
        assertTrue(mails("st1@localhost").get(5).startsWith("Updated data reports\n"));
    }

    @Test
    void deliversSaoAndSaoXmlReports() throws Exception {
        station("AB123", null);
        // Both clients ask for the same interval, one in SAO format and one in SAO XML.
        File get1 = client(1, "ST1", 1, Report.FORMAT_SAO);
        File get2 = client(2, "ST2", 1, Report.FORMAT_SAO_XML);
        scaling("AB123", "2024.01.01 10:00:00", true, 5.5);
        scaling("AB123", "2024.01.01 10:15:00", true, 6.25);
        String req = "ADD\nAB123, 2024.01.01 09:00:00, 2024.01.01 12:00:00\n";
        write(get1 + "/20240101120000.REQ", req);
        write(get2 + "/20240101120000.REQ", req);
        runDalveMex();
        // The names differ only in the format suffix, .sao or _sao.xml.
        String[] names = {"ST1Put/AB123_2024001090000_2024001120000.sao", "ST2Put/AB123_2024001090000_2024001120000_sao.xml"};
        for(int i=0;i<names.length;i++) {
            SourcesList back = new SourcesList("TEST");
            // Each delivered file is read back through SourcesList: two records, where record 1 is
            // the 10:15 scaling with foF2 6.25.
            back.readFile(new File(work, names[i]).getPath(), null, false);
            assertEquals(2, back.totalRecords(), names[i]);
            back.readRecord(1, 3);
            assertEquals(6.25, back.SC.get(0), 1e-6);
            back.Close();
        }
        // No archive copy is kept for the SAO format, unlike the .rep report.
        assertFalse(new File(work, "clients/ST1/output/AB123_2024001090000_2024001120000.sao").exists());
        assertEquals(2, mails("st1@localhost").size());
        assertEquals(2, mails("st2@localhost").size());
        // One request row per client, and the second client's row is validated too.
        assertEquals(2, requests().size());
        assertEquals(1, requests().get(1).validated);
    }

    @Test
    void exchangesFilesWithFtpDirectories() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 lets the server choose one, which is read back after start.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("user", "secret", "/"));
        FileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/get"));
        fs.add(new DirectoryEntry("/put"));
        fs.add(new DirectoryEntry("/station"));
        fs.add(new FileEntry("/get/20240101120000.REQ", "ADD\nAB123, 2024.01.01 09:00:00, 2024.01.01 12:00:00\nAB123, 2030.01.01 00:00:00, 2030.01.01 06:00:00\n"));
        ftp.setFileSystem(fs);
        ftp.start();
        try {
            while(!ftp.isStarted()) Thread.sleep(10);
            String url = "ftp://127.0.0.1:" + ftp.getServerControlPort();
            station("AB123", url + "/station");
            // The station put path and the client get and put paths all use the fake server and
            // the same account.
            sql("UPDATE LocProperty SET PutUserName = 'user', PutPassword = 'secret'");
            // Mode 2, so the 2030 request yields an RCR on the station path.
            client(1, "ST1", 2, 3);
            sql("UPDATE Client SET GetPath = ?, GetUserName = 'user', GetPassword = 'secret', PutPath = ?, PutUserName = 'user', PutPassword = 'secret'",
                url + "/get", url + "/put");
            db.commit();
            scaling("AB123", "2024.01.01 10:00:00", true, 5.5);
            runDalveMex();
            assertEquals(2, requests().size());
            assertTrue(fs.exists("/station/AB123_2030001000000.RCR"));
            assertTrue(fs.exists("/put/AB123_2024001090000_2024001120000.rep"));
            // The request file stays on the server, and a copy goes to the local input archive.
            assertTrue(fs.exists("/get/20240101120000.REQ"));
            assertTrue(new File(work, "clients/ST1/input/20240101120000.REQ").isFile());
            // A second pass mails nothing new, so the file left on the server is not read again.
            runDalveMex();
            assertEquals(2, mails("st1@localhost").size()); // one receipt, one report notice
        } finally {
            ftp.stop();
        }
    }
}
