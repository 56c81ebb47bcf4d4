/*
 * Shows the main window's records as a rows-by-cols grid of small ionograms, one page at a time
 * from startRecord. To fill the cells, getData borrows the shared SourcesList under the ionogram
 * view's image lock, reads each record of the page in turn, and then restores the main window's
 * current record. Printing and the picture-file fallback reuse the same SeriesImage: they switch
 * it to print painting at the page size, then restore the screen size and redraw.
 */
package PeltaTo;

import CyvaVo.SourcesList;

import General.CommonConst;
import General.Util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Window with a grid of small ionograms of consecutive records (SeriesImage), starting at the
 * record shown in the main window. It prints the same grid, or paints it into a picture file when
 * there is no printer.
 */
public class SeriesFrame extends JFrame {

    /**
     * The main window, which provides the record list, the database connection and the lock
     * object.
     */
    SAOX_Frame MF;
    JCheckBoxMenuItem miCkbPrinterColor = new JCheckBoxMenuItem("Printer colours");
    SeriesImage image;
    /**
     * 3 by 4 gives 12 cells per page, and paging moves startRecord by that many records.
     */
    int rows = 3, cols = 4;
    int startRecord;

    public SeriesFrame(SAOX_Frame mf){
        super("Series of ionograms");
        MF = mf;
        // A negative current record (none shown) starts the grid at 0.
        startRecord = Math.max(0, mf.SL.currentRecord);
        image = new SeriesImage(this);
        image.setNumberOfIonogramRows(rows);
        image.setNumberOfIonogramCols(cols);
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu("Series");
        menu.add(miCkbPrinterColor);
        miCkbPrinterColor.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                redraw();
            }
        });
        String[] names = {"Previous page", "Next page", "Print..."};
        for (int i=0; i<names.length; i++){
            final int cmd = i;
            JMenuItem mi = new JMenuItem(names[i]);
            mi.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Items are told apart by their position: 0 is previous page, 1 is next page,
                    // 2 is print.
                    if (cmd == 2)
                        print();
                    else
                        page(cmd == 0 ? -1 : 1);
                }
            });
            menu.add(mi);
        }
        bar.add(menu);
        setJMenuBar(bar);
        getContentPane().add(image);
        // Redraws after each resize so the grid fits the new size.
        image.addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent e){
                redraw();
            }
        });
        setSize(1000, 750);
        setLocationRelativeTo(mf);
    }

    /** draws the grid again, on the event thread */
    void redraw(){
        // May be called from other threads; off the event thread it queues itself. A component not
        // yet laid out (zero width or height) is not drawn, and the resize listener draws it once
        // it has a size.
        if (!SwingUtilities.isEventDispatchThread()){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    redraw();
                }
            });
        } else if (image.getWidth() > 0 && image.getHeight() > 0){
            image.setScreenPaint();
        }
    }

    void page(int direction){
        // Moves by a whole page and refuses a start before 0 or past the last record. With 30
        // records and startRecord 24, next gives 36 and does nothing, while previous gives 12.
        int n = rows*cols;
        int s = startRecord + direction*n;
        if (s >= 0 && s < MF.SL.totalRecords()){
            startRecord = s;
            redraw();
        }
    }

    /**
     * Draws one cell a record, from startRecord on, then reads the main window's record again.
     * Called back by SeriesImage.draw.
     */
    void getData(boolean showMsg){
        SourcesList sl = MF.SL;
        int scaler = MF.db == null ? -1 : MF.db.scalerIdent;
        synchronized (MF.ionogramFrame.image){
            int current = sl.currentRecord;
            try{
                // Stops at the end of the page or of the list, so the last page may leave cells
                // empty. Cell k goes to column k % cols and row k / cols; with 4 columns, k 5 is
                // column 1, row 1.
                for (int k=0; k<rows*cols && startRecord + k < sl.totalRecords(); k++){
                    sl.readRecord(startRecord + k, SourcesList.READ_ALL, scaler, false);
                    // The frequency array is filled again after every read, so each cell is drawn
                    // from the record just read.
                    image.fillFrequencyArray();
                    image.drawOneIonogram(k % cols, k / cols, sl.getRecordTime(startRecord + k));
                }
                // Reads the remembered record again so that the list's current record matches the
                // main window.
                if (current >= 0 && current < sl.totalRecords())
                    sl.readRecord(current, SourcesList.READ_ALL, scaler, false);
            } catch (Exception ex){
                // The error is shown only when the caller asks for it; otherwise only the stack
                // trace is printed.
                if (showMsg)
                    MF.showError("can not draw the series: " + ex);
                else
                    Util.printThreadStackTrace(ex);
            }
        }
    }

    private class SeriesPrintable implements Printable {
        public int print(Graphics g, PageFormat pf, int page){
            // The whole grid fits on one page, so any page index after 0 ends the job.
            if (page > 0)
                return NO_SUCH_PAGE;
            // Moves the origin to the imageable area so the grid stays inside the margins.
            g.translate((int)pf.getImageableX(), (int)pf.getImageableY());
            paintForPrint(g, new Dimension((int)pf.getImageableWidth(), (int)pf.getImageableHeight()));
            return PAGE_EXISTS;
        }
    }

    /** the grid as printed, into g of the page size */
    void paintForPrint(Graphics g, Dimension size){
        // The screen size is kept so the finally block can restore it, along with normal image use
        // and a screen redraw, even if printing throws.
        Dimension screen = image.getSize();
        image.printSize = size;
        image.setPrintPaint();
        image.setForeignImage(true);
        try{
            image.setSize(size);
            image.print(g);
        } finally {
            image.setForeignImage(false);
            image.setSize(screen);
            redraw();
        }
    }

    /** prints the grid; with no printer it is painted into a PNG file in the user directory */
    void print(){
        try{
            // With no print service, the grid is written as a PNG named by the current time in
            // milliseconds, so repeated prints do not overwrite each other.
            if (PrinterJob.lookupPrintServices().length == 0){
                File f = printToFile(new File(CommonConst.getUserDir(), "series_" + System.currentTimeMillis() + ".png"));
                Util.showMsg("no printer: the series is printed to " + f.getPath());
                return;
            }
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintable(new SeriesPrintable());
            // Prints only if the user confirms the dialog.
            if (job.printDialog())
                job.print();
        } catch (PrinterException ex){
            MF.showError("print error: " + ex);
        } catch (IOException ex){
            MF.showError("print error: " + ex);
        }
    }

    /** the printed grid on a page of 1100x850 pixels, written to f */
    File printToFile(File f) throws IOException{
        Dimension size = new Dimension(1100, 850);
        // A new RGB image starts black, so it is filled white before the grid is painted.
        BufferedImage im = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(java.awt.Color.white); // the paper
        g.fillRect(0, 0, size.width, size.height);
        paintForPrint(g, size);
        g.dispose();
        javax.imageio.ImageIO.write(im, "png", f);
        return f;
    }
}
