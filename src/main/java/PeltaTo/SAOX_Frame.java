/*
 * Builds and runs the main window. The constructor reads settings, creates the shared record list
 * and the split pane, then opens any file names given on the command line while a splash window
 * shows progress. Every menu item goes through command, which picks an action from the item text.
 * Each action that closes, refills or rereads the shared SourcesList SL does so under a lock on
 * ionogramFrame.image, the same object SeriesFrame.getData locks. Loading actions then call
 * listChanged to rebuild the list model and show the first record, and the listUpdating flag keeps
 * those rebuilds from feeding back into showRecord.
 */
package PeltaTo;

import ARTIST.Artist_ControlPar;

import BRIRIRIX.BRIRIRIX_ControlPar;

import CyvaVo.DIDBConnect;
import CyvaVo.Location;
import CyvaVo.SPIDRConnect;
import CyvaVo.SourcesList;

import General.ApplicationProperties;
import General.ExecStringParam;
import General.JavaConsole;
import General.MessageWindow;
import General.TimeScale;
import General.Util;
import General.WaitWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main window of PeltaTo: the list of records read from files, directories, the ionogram database
 * (DIDB) or the SPIDR service, the ionogram view of the selected record, the series view, and the
 * commands that write the scalings to SAO / SAO-XML files or into the database. Settings are read
 * from PeltaTo.ini (SPIDRUrl, DIDBUrl, DIDBUser, DIDBRole).
 */
public class SAOX_Frame extends JFrame {

    /**
     * Assigned once in the constructor and read directly by SeriesFrame; opening or reading closes
     * it and fills it again rather than replacing it.
     */
    SourcesList SL;
    /**
     * Null until connectDIDB succeeds, and reset to null when a connection attempt fails;
     * readFromDIDB and saveScalingIntoDIDB throw without it, and saving and series drawing use its
     * scalerIdent, or -1 when it is null.
     */
    DIDBConnect db;
    BRIRIRIX_ControlPar cp;
    Artist_ControlPar ftp;
    JavaConsole console;
    ApplicationProperties properties;

    IonogramFrame ionogramFrame;
    SeriesFrame seriesFrame;
    DefaultListModel listModel = new DefaultListModel();
    JList recordList = new JList(listModel);
    /**
     * True while listChanged or recordShown change the list, so selection events caused by code do
     * not call showRecord a second time.
     */
    private boolean listUpdating;

    /**
     * The splash window is made only when a display exists, and the finally block disposes of it
     * even if reading settings or creating windows throws. An exception from opening the
     * command-line files is shown instead of thrown, so the frame still appears.
     */
    public SAOX_Frame(BRIRIRIX_ControlPar cp, Artist_ControlPar ftp, JavaConsole console, String[] args) throws Exception{
        super(SAOXConstants.APPLICATION_SHORT_NAME + " " + SAOXConstants.APPLICATION_VERSION + " - " + SAOXConstants.APPLICATION_FULL_NAME);
        this.cp = cp;
        this.ftp = ftp;
        this.console = console;
        LogoFrame logo = new LogoFrame();
        JWindow splash = null;
        if (!GraphicsEnvironment.isHeadless()){
            splash = new JWindow();
            splash.getContentPane().add(logo);
            splash.setSize(350, 210);
            splash.setLocationRelativeTo(null);
            splash.setVisible(true);
        }
        try{
            logo.nextBar("Reading settings");
            properties = new ApplicationProperties("PeltaTo.ini", SAOXConstants.APPLICATION_NAME + " " + SAOXConstants.APPLICATION_VERSION);
            properties.loadFromFile("PeltaTo.ini", true);
            // The SPIDR address comes from the settings and falls back to the URL SPIDRConnect
            // already holds.
            SPIDRConnect.setUrl(properties.getString("SPIDRUrl", SPIDRConnect.getUrl()));
            logo.nextBar("Creating record list");
            SL = new SourcesList(SAOXConstants.APPLICATION_NAME.toUpperCase());
            logo.nextBar("Creating windows");
            createWindow();
            // Only the arguments that are not key parameters count as file names; several are read
            // together as one selection, and the first one names the progress step and any error.
            String[] names = new ExecStringParam(args, false).getNotKeyParams();
            if (names.length > 0){
                logo.nextBar("Reading " + names[0]);
                try{
                    open(names);
                } catch (Exception ex){
                    showError("Open " + names[0] + ": " + ex);
                    Util.printThreadStackTrace(ex);
                }
            }
        } finally {
            if (splash != null)
                splash.dispose();
        }
        setVisible(true);
    }

    private void createWindow(){
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        ionogramFrame = new IonogramFrame(this);
        recordList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recordList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                // Ignores changes made while listUpdating is set, intermediate events of a drag,
                // and a cleared selection (index -1).
                if (!listUpdating && !e.getValueIsAdjusting() && recordList.getSelectedIndex() >= 0)
                    ionogramFrame.showRecord(recordList.getSelectedIndex());
            }
        });
        JScrollPane listPane = new JScrollPane(recordList);
        listPane.setPreferredSize(new Dimension(190, 400));
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPane, ionogramFrame), BorderLayout.CENTER);
        JMenuBar bar = new JMenuBar();
        // A null entry becomes a separator. Each other text is both the item label and the command
        // string, so renaming an item changes which branch of command it reaches.
        bar.add(menu("File", new String[]{"Open files...", "Open directory...", "Open from database...", "Open from SPIDR...",
            null, "Save as SAO...", "Save as SAO-XML...", "Save scaling into database", null, "Exit"}));
        bar.add(menu("View", new String[]{"Series...", "Console"}));
        setJMenuBar(bar);
        setSize(1100, 760);
        setLocationRelativeTo(null);
    }

    private JMenu menu(String name, String[] items){
        JMenu m = new JMenu(name);
        for (int i=0; i<items.length; i++){
            if (items[i] == null){
                m.addSeparator();
                continue;
            }
            // Copied into a final local so each anonymous listener captures its own item text.
            final String cmd = items[i];
            JMenuItem mi = new JMenuItem(cmd);
            mi.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    command(cmd);
                }
            });
            m.add(mi);
        }
        return m;
    }

    /**
     * Chooses the action by the prefix of the menu text. "Save as SAO..." and "Save as SAO-XML..."
     * share one branch and are told apart by the "XML" test below. Any exception is shown and its
     * stack trace printed, so a failed action leaves the window running.
     */
    private void command(String cmd){
        try{
            if (cmd.startsWith("Open files") || cmd.startsWith("Open directory")){
                // The chooser starts in the directory last used, which is kept in the properties
                // under LastDir.
                JFileChooser fc = new JFileChooser(properties.getString("LastDir", "."));
                boolean dirs = cmd.startsWith("Open directory");
                fc.setFileSelectionMode(dirs ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
                // A directory is picked alone, while several files may be picked at once.
                fc.setMultiSelectionEnabled(!dirs);
                if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                    return;
                File[] files = dirs ? new File[]{fc.getSelectedFile()} : fc.getSelectedFiles();
                String[] names = new String[files.length];
                for (int i=0; i<files.length; i++)
                    names[i] = files[i].getPath();
                // Remembers the parent of the first pick; a path with no parent part stores ".".
                properties.setProperty("LastDir", files[0].getParent() == null ? "." : files[0].getParent());
                open(names);
            } else if (cmd.startsWith("Open from database")){
                // The answers are read back by index: v[0] URL, v[1] user, v[2] password, v[3]
                // role, v[4] station, and v[5] and v[6] the time range. The password field always
                // starts empty.
                String[] v = ask("Open from database", new String[]{"Database URL", "User", "Password", "Role", "Station URSI", "From (UT)", "To (UT)"},
                    new String[]{properties.getString("DIDBUrl", "jdbc:firebirdsql://localhost:3050/didb"), properties.getString("DIDBUser", ""), "",
                        properties.getString("DIDBRole", DIDBConnect.ROLE_COMMON), "", "2024.01.01 00:00:00", "2024.01.02 00:00:00"});
                if (v != null){
                    // Connects first, so a failed connection throws before the list is closed.
                    connectDIDB(v[0], v[1], v[2], v[3]);
                    readFromDIDB(v[4], new TimeScale(v[5]), new TimeScale(v[6]));
                }
            } else if (cmd.startsWith("Open from SPIDR")){
                String[] v = ask("Open from SPIDR", new String[]{"Station URSI", "From (UT)", "To (UT)"},
                    new String[]{"", "2024.01.01 00:00:00", "2024.01.02 00:00:00"});
                if (v != null)
                    readFromSPIDR(v[0], new TimeScale(v[1]), new TimeScale(v[2]));
            } else if (cmd.startsWith("Save as SAO")){
                JFileChooser fc = new JFileChooser(properties.getString("LastDir", "."));
                if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                    saveScalings(fc.getSelectedFile().getPath(), cmd.indexOf("XML") > 0 ? 50 : 43);
            } else if (cmd.startsWith("Save scaling into")){
                saveScalingIntoDIDB();
            } else if (cmd.equals("Exit")){
                System.exit(0);
            } else if (cmd.startsWith("Series")){
                showSeries();
            } else if (cmd.equals("Console")){
                console.setVisible(true);
            }
        } catch (Exception ex){
            showError(cmd + ": " + ex);
            Util.printThreadStackTrace(ex);
        }
    }

    /** a dialog of text fields; null when cancelled */
    private String[] ask(String title, String[] labels, String[] values){
        // One row per label and two columns (label, then field), with 4 pixel gaps.
        JPanel p = new JPanel(new GridLayout(labels.length, 2, 4, 4));
        JTextField[] f = new JTextField[labels.length];
        for (int i=0; i<labels.length; i++){
            // Only a label of exactly "Password" gets a masked field; values must be at least as
            // long as labels.
            f[i] = labels[i].equals("Password") ? new JPasswordField(values[i], 24) : new JTextField(values[i], 24);
            p.add(new JLabel(labels[i]));
            p.add(f[i]);
        }
        // Cancel and closing the dialog both return null.
        if (JOptionPane.showConfirmDialog(this, p, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return null;
        String[] r = new String[labels.length];
        for (int i=0; i<r.length; i++)
            r[i] = f[i].getText().trim();
        return r;
    }

    /** shows the message without waiting for it to be closed */
    void showError(final String msg){
        // Logged through Util first, so headless runs still record the message; the window is
        // queued with invokeLater, so it is built on the event thread whatever thread calls.
        Util.showError(msg);
        if (!GraphicsEnvironment.isHeadless())
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    new MessageWindow(msg).setVisible(true);
                }
            });
    }

    /** reads files, or one directory, of ionograms and scalings into a new list */
    void open(String[] names) throws Exception{
        // names must hold at least one entry, because names[0] is read here and below.
        WaitWindow ww = GraphicsEnvironment.isHeadless() ? null : new WaitWindow(SAOXConstants.APPLICATION_NAME, "Reading " + names[0]);
        if (ww != null)
            ww.setVisible(true);
        try{
            // The image lock is held while the list is closed and refilled, so
            // SeriesFrame.getData, which takes the same lock, waits for the read to finish.
            synchronized (ionogramFrame.image){
                SL.Close();
                // A single name that is a directory is read whole. Otherwise only base names are
                // passed, all looked up in the first name's directory: "/a/X.rsf" and "/b/Y.sao"
                // become X.rsf and Y.sao in "/a".
                if (names.length == 1 && new File(names[0]).isDirectory()){
                    SL.readDir(names[0], ww, true);
                } else {
                    String dir = new File(names[0]).getAbsoluteFile().getParent();
                    String[] files = new String[names.length];
                    for (int i=0; i<names.length; i++)
                        files[i] = new File(names[i]).getName();
                    SL.readDir(dir, files, ww, true);
                }
            }
        } finally {
            if (ww != null)
                ww.dispose();
            // Runs in finally, so the list shows what was read even when reading fails part way.
            listChanged();
        }
    }

    /** fills the record list and shows the first record */
    void listChanged(){
        listUpdating = true;
        listModel.clear();
        // Each row is the record time, plus "  I" when an ionogram exists and "  S" when any
        // scaling does; a record with both reads "<time>  I  S".
        for (int i=0; i<SL.totalRecords(); i++)
            listModel.addElement(SL.getTimeString(i) + (SL.isIonogram(i) ? "  I" : "") + (SL.isAnyScaling(i) ? "  S" : ""));
        listUpdating = false;
        setTitle(SAOXConstants.APPLICATION_SHORT_NAME + " " + SAOXConstants.APPLICATION_VERSION + " - " + SL.getUrsiCode() + ", " + SL.totalRecords() + " records");
        // With no records there is nothing to show, so only the record label is refreshed.
        if (SL.totalRecords() > 0)
            ionogramFrame.showRecord(0);
        else
            ionogramFrame.updateRecordLabel();
    }

    /** selects the shown record in the list */
    void recordShown(int i){
        listUpdating = true;
        // An index outside the list is ignored and the selection stays as it was.
        if (i >= 0 && i < listModel.size()){
            recordList.setSelectedIndex(i);
            recordList.ensureIndexIsVisible(i);
        }
        listUpdating = false;
    }

    void connectDIDB(String url, String user, String password, String role) throws Exception{
        // Closes any earlier connection first, so at most one is held.
        if (db != null)
            db.close();
        db = new DIDBConnect(user, password, role, DIDBConnect.JAYBIRD_DRIVER, url);
        // Failure is read from isConnected instead of from an exception. By this point the earlier
        // connection is already closed, so db is cleared and the error is raised here.
        if (!db.isConnected()){
            db = null;
            throw new Exception("can not connect to " + url);
        }
        // Name and version are set before sendApplicationInfo so that it has them to send.
        db.appName = SAOXConstants.APPLICATION_NAME;
        db.appVersion = SAOXConstants.APPLICATION_VERSION;
        db.sendApplicationInfo();
        // The list receives the connection before any database read; the reads below query through
        // SL.statement.
        SL.setDIDBConnect(db);
    }

    /** the measurements of a station in a time range, from the database */
    void readFromDIDB(String ursi, TimeScale from, TimeScale to) throws Exception{
        if (db == null)
            throw new Exception("no database connected");
        // The station code is trimmed and upper-cased, so " tst01" matches TST01; a negative ID
        // means the station was not found.
        int locationID = Location.seekLocationIdent(SL.statement, ursi.trim().toUpperCase());
        if (locationID < 0)
            throw new Exception("station " + ursi + " is not in the database");
        // The location ID and the two times, as quoted timestamp literals, are written straight
        // into the query text.
        String query = "SELECT MeasID, TimeUT, StrTimeUT, SCount, IExists FROM MeasListInfo(" + locationID
            + ", '" + from.toTimestamp() + "', '" + to.toTimestamp() + "')";
        synchronized (ionogramFrame.image){
            SL.Close();
            SL.readFromDIDB(SL.statement, query, null, ursi.trim().toUpperCase());
        }
        listChanged();
    }

    /**
     * The scalings of a station in a time range, from the SPIDR service. Each scaling is fetched
     * into the list's SPIDR blob file, one after another, and its entry pointed at it.
     */
    void readFromSPIDR(String ursi, TimeScale from, TimeScale to) throws Exception{
        ursi = ursi.trim().toUpperCase();
        // Both times are formatted in UT as 14 digits, yyyyMMddHHmmss.
        String query = "station=" + ursi + "&from=" + from.toFormatUT("yyyyMMddHHmmss") + "&to=" + to.toFormatUT("yyyyMMddHHmmss");
        synchronized (ionogramFrame.image){
            SL.Close();
            try{
                SL.readFromSPIDR(query, null, ursi);
                // All scalings are written into one file, the scaling file name of record 0, in
                // record order; each record keeps its own offset and length inside that file.
                OutputStream out = new FileOutputStream(SL.getScalingFileName(0));
                try{
                    long offset = 0;
                    for (int i=0; i<SL.totalRecords(); i++){
                        // Each fetch appends to out and returns the number of bytes written. The
                        // running sum becomes the next offset: lengths 1200 and 900 give offsets
                        // 0, 1200 and then 2100.
                        long len = SPIDRConnect.fetchScaling(ursi, SL.getRecordTime(i), out);
                        SL.setScalingOffset(i, offset);
                        SL.setScalingLength(i, len);
                        SL.setScalingFileType(i, "SAO");
                        offset += len;
                    }
                } finally {
                    out.close();
                }
            } finally {
                // Unlike readFromDIDB, listChanged runs here while the image lock is still held.
                listChanged();
            }
        }
    }

    /** writes the scalings of all records to one SAO (43) or SAO-XML (50) file */
    void saveScalings(String fileName, int format) throws Exception{
        // -1 when no database is connected.
        int scaler = db == null ? -1 : db.scalerIdent;
        synchronized (ionogramFrame.image){
            // Reading records for output moves the list's current record, so that record is
            // remembered here and read again afterwards.
            int current = SL.currentRecord;
            SL.createOutFile(fileName, format);
            try{
                for (int i=0; i<SL.totalRecords(); i++){
                    // Records without any scaling are skipped; the rest are read whole and
                    // appended in list order.
                    if (!SL.isAnyScaling(i))
                        continue;
                    SL.readRecord(i, SourcesList.READ_ALL, scaler, false);
                    SL.addInOutFile(i);
                }
                SL.finishOutFile();
            } finally {
                // Runs even when writing fails, so the output file is closed in every case.
                SL.closeFiles();
            }
            // The saved record is read again only if it is still in range; a current record of -1
            // (none) is left alone.
            if (current >= 0 && current < SL.totalRecords())
                SL.readRecord(current, SourcesList.READ_ALL, scaler, false);
        }
        Util.showMsg("scalings written to " + fileName);
        // Math.max shows record 0 when no record was current.
        ionogramFrame.showRecord(Math.max(0, SL.currentRecord));
    }

    /** saves the scaling of the shown record into the database, as the connected scaler */
    void saveScalingIntoDIDB() throws Exception{
        if (db == null)
            throw new Exception("no database connected");
        synchronized (ionogramFrame.image){
            // Writes the current record's scaling under its measurement ID. A false result means
            // the record is not a database measurement, and then nothing is committed.
            if (!SL.saveScalingIntoDIDB(SL.statement, SL.getMeasurementID(), 0))
                throw new Exception("the record is not a measurement of the database");
            db.commit();
        }
        Util.showMsg("scaling of " + SL.getTimeString(SL.currentRecord) + " saved into the database");
    }

    void showSeries(){
        // The series window is made once and reused. Each time it opens, it starts from the
        // current record (0 if none) and draws again.
        if (seriesFrame == null)
            seriesFrame = new SeriesFrame(this);
        seriesFrame.startRecord = Math.max(0, SL.currentRecord);
        seriesFrame.setVisible(true);
        seriesFrame.redraw();
    }
}
