/*
 * Shows the records of a SourcesList one at a time as an ionogram picture, with a toolbar for
 * moving between records, playing them as a movie and editing the scaled characteristics of the
 * shown record. The navigation buttons go through move to showRecord, which reads a record into
 * the shared list and then calls recordLoaded to refresh the label, the main frame's selection and
 * the picture. The read is locked on the IonogramImage, whose painting holds the same lock. While
 * playThread is set, showRecord ignores requests and the Play button pauses instead of starting.
 * Edited values are written to a temporary SAO file and the record is then read again.
 */
package PeltaTo;

import CyvaVo.CH;
import CyvaVo.SourcesList;

import General.CommonConst;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

/**
 * The ionogram view of the main window: the current record of MF.SL drawn by an IonogramImage,
 * buttons to move between records, to play them as a movie (PlayThread) and, while the edit
 * toggle is on, to edit the scaled characteristics of the record.
 */
public class IonogramFrame extends JPanel {

    /**
     * Both icons are loaded from resources beside this class, and play() swaps the button between
     * them.
     */
    static final Icon ICON_PLAY = new ImageIcon(IonogramFrame.class.getResource("play.gif"));
    static final Icon ICON_PAUSE = new ImageIcon(IonogramFrame.class.getResource("pause.gif"));

    SAOX_Frame MF;
    IonogramImage image = new IonogramImage();
    long playOneFrameTime = 500; // ms a record while playing
    /**
     * Non-null while a movie exists: play() then pauses instead of starting, and showRecord
     * refuses to read other records.
     */
    PlayThread playThread;

    JButton btnFirst = new JButton("|<");
    JButton btnPrev = new JButton("<");
    JButton btnNext = new JButton(">");
    JButton btnLast = new JButton(">|");
    JButton btnPlay = new JButton("Play/Pause", ICON_PLAY);
    JButton btnStop = new JButton("Stop");
    /**
     * Starts selected. Its state enables btnCharacteristics and gates editCharacteristics, and
     * play() clears it.
     */
    JToggleButton tbEdit = new JToggleButton("Edit", true);
    JButton btnCharacteristics = new JButton("Characteristics...");
    JLabel lblRecord = new JLabel();

    public IonogramFrame(SAOX_Frame mf){
        super(new BorderLayout());
        MF = mf;
        // The image shares the frame's SourcesList, so it paints whichever record the list last
        // read. The frame is kept as a fallback source for createImage.
        image.setupSourcesList(mf.SL);
        image.setupTmpFrame(mf);
        // Each record is drawn over its own frequency and height range rather than a fixed one.
        image.fitToRecord = true;
        image.setupIconLogo(new ImageIcon(IonogramFrame.class.getResource("/Images/digiLogo.gif")));
        image.setupMainProgramNameVersion(SAOXConstants.APPLICATION_NAME + " " + SAOXConstants.APPLICATION_VERSION);
        JToolBar tb = new JToolBar();
        JButton[] nav = {btnFirst, btnPrev, btnNext, btnLast};
        for (int i=0; i<nav.length; i++){
            // The loop index is copied to a final so that each listener passes its own step. The
            // array order matches the target table in move: first, previous, next, last.
            final int step = i;
            nav[i].addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    move(step);
                }
            });
            tb.add(nav[i]);
        }
        tb.addSeparator();
        btnPlay.setToolTipText("Play movie");
        btnPlay.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                play();
            }
        });
        // Stop stays disabled until play() starts a movie.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                stop();
            }
        });
        // Keeps the Characteristics button in step with the toggle, including when play()
        // deselects it.
        tbEdit.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                btnCharacteristics.setEnabled(tbEdit.isSelected());
            }
        });
        btnCharacteristics.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                editCharacteristics();
            }
        });
        tb.add(btnPlay);
        tb.add(btnStop);
        tb.addSeparator();
        tb.add(tbEdit);
        tb.add(btnCharacteristics);
        tb.addSeparator();
        tb.add(lblRecord);
        add(tb, BorderLayout.NORTH);
        add(image, BorderLayout.CENTER);
    }

    /** 0 first, 1 previous, 2 next, 3 last record */
    void move(int step){
        SourcesList sl = MF.SL;
        // For example, with currentRecord 4 of 10 records this gives {0, 3, 5, 9}. The
        // out-of-range targets, -1 on the first record and 10 past the last, are dropped by
        // showRecord.
        int[] target = {0, sl.currentRecord - 1, sl.currentRecord + 1, sl.totalRecords() - 1};
        showRecord(target[step]);
    }

    /** reads record i of the list and shows it */
    void showRecord(int i){
        SourcesList sl = MF.SL;
        // Reading is refused while a movie plays and for indices outside 0..totalRecords-1, so
        // move needs no checks of its own.
        if (playThread != null || i < 0 || i >= sl.totalRecords())
            return;
        try{
            // IonogramImage.paintComponent locks on itself, the same monitor, so a repaint never
            // draws a half-read record.
            synchronized (image){
                // When there is no db, -1 is passed as the scaler ident.
                sl.readRecord(i, SourcesList.READ_ALL, MF.db == null ? -1 : MF.db.scalerIdent, false);
            }
            if (sl.warningString.length() > 0)
                General.Util.showWarn(sl.warningString);
        } catch (Exception ex){
            // The record number in the message is 1-based, matching the label.
            MF.showError("can not read record " + (i + 1) + ": " + ex);
        }
        // This also runs after a failed read, so the label and the picture show whatever the list
        // now holds.
        recordLoaded();
    }

    /** shows the loaded record: picture, record label and its selection in the list */
    void recordLoaded(){
        updateRecordLabel();
        MF.recordShown(MF.SL.currentRecord);
        image.repaint();
    }

    void updateRecordLabel(){
        SourcesList sl = MF.SL;
        // For example, index 4 of 10 with an edited scaling gives "record 5 of 10, edited".
        lblRecord.setText(sl.totalRecords() == 0 ? "no records" :
            "record " + (sl.currentRecord + 1) + " of " + sl.totalRecords() + (sl.isEdited() ? ", edited" : ""));
    }

    /** starts the movie, or pauses it while it plays */
    void play(){
        // A press while a movie exists is forwarded as pause or resume, and no second thread is
        // made.
        if (playThread != null){
            playThread.pausePlay();
            return;
        }
        if (MF.SL.totalRecords() == 0)
            return;
        btnPlay.setIcon(ICON_PAUSE);
        btnPlay.setToolTipText("Pause movie");
        btnStop.setEnabled(true);
        // Deselecting the toggle also disables the Characteristics button through its item
        // listener, so nothing can be edited while playing.
        tbEdit.setSelected(false);
        playThread = new PlayThread(this);
    }

    void stop(){
        // The field is read once, so the null test and the call use the same thread.
        PlayThread t = playThread;
        if (t != null)
            t.stopPlay();
    }

    /**
     * Table of the 49 characteristics of the shown record. Changed values are kept as an edited
     * temporary record of the list, which readRecord then takes instead of the original.
     */
    void editCharacteristics(){
        SourcesList sl = MF.SL;
        if (sl.totalRecords() == 0 || !tbEdit.isSelected())
            return;
        // Only the Value column can be edited; names and units are fixed.
        DefaultTableModel model = new DefaultTableModel(new String[]{"Characteristic", "Value", "Units"}, 0){
            public boolean isCellEditable(int row, int col){
                return col == 1;
            }
        };
        for (int i=0; i<CH.COUNT; i++)
            model.addRow(new Object[]{CH.NAME[i], Double.toString(sl.SC.get(i)), CH.UNITS[i]});
        JTable table = new JTable(model);
        int answer = JOptionPane.showConfirmDialog(this, new JScrollPane(table), "Characteristics of " + sl.getTimeString(sl.currentRecord),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // A cell still being edited when OK is pressed would otherwise keep its text out of the
        // model and be lost.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        if (answer != JOptionPane.OK_OPTION)
            return;
        // Every cell is parsed before anything changes. One bad number aborts the whole edit and
        // leaves the scaling untouched.
        double[] values = new double[CH.COUNT];
        try{
            for (int i=0; i<CH.COUNT; i++)
                values[i] = Double.parseDouble(model.getValueAt(i, 1).toString().trim());
        } catch (NumberFormatException ex){
            MF.showError("not a number: " + ex.getMessage());
            return;
        }
        setCharacteristics(values);
    }

    /** keeps the changed characteristics of the shown record as its edited scaling */
    void setCharacteristics(double[] values){
        SourcesList sl = MF.SL;
        // Only values that differ from the current ones are set, and each keeps its existing
        // status flag.
        for (int i=0; i<values.length; i++)
            if (values[i] != sl.SC.get(i)){
                sl.SC.set(i, values[i], sl.SC.status_flag[i]);
                sl.SC.isChanged = true;
            }
        if (!sl.SC.isChanged)
            return;
        // The name is built from the 0-based record index, for example APPLICATION_NAME +
        // "_EDIT_4.sao" in the user directory for the fifth record.
        String temp = new File(CommonConst.getUserDir(), SAOXConstants.APPLICATION_NAME + "_EDIT_" + sl.currentRecord + ".sao").getPath();
        try{
            // The file name is registered and the record marked edited only after the write
            // succeeds.
            sl.writeTemporarySAORecord(temp);
            sl.setScalingTempFileName(temp);
            sl.setEditedInfo(true);
        } catch (Exception ex){
            MF.showError("can not keep the edited scaling: " + ex);
        }
        // The record is read again so the list picks up the temporary edited record and the label
        // shows "edited".
        showRecord(sl.currentRecord);
    }
}
