package CyvaVo;

import General.FileRW;
import General.TimeScale;

import java.io.IOException;

/**
 * DRG (directogram) text records: a header line
 * "DRG V1 SID URSI yyyy.MM.dd HH:mm:ss.SSS n" followed by n data lines.
 */
public class Directogram {
    /**
     * Reads the header of the record at the file pointer into dp (time, station) and moves fin
     * past the record. Returns false for a bad record.
     */
    public static boolean scanFile(FileRW fin, DataPassport dp) throws IOException {
        String head = fin.readLine();
        if (head == null) return false;
        String[] t = head.trim().split("\\s+");
        int n;
        try {
            if (t.length < 7 || !t[0].equals("DRG")) return false;
            n = Integer.parseInt(t[6]);
            dp.ts = new TimeScale(t[4] + " " + t[5]);
            dp.setStation(Integer.parseInt(t[2]), t[3]);
        }
        catch (IllegalArgumentException ex) {
            return false;
        }
        catch (BadUddException ex) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (fin.readLine() == null) return false;
        }
        return true;
    }
}
