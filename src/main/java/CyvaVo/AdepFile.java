package CyvaVo;

import General.FileRW;
import General.StrDecoder;

import java.io.IOException;

/**
 * ADP records of the ADEP scaling editor: a 4-byte big-endian record length (all bytes of the
 * record), the bytes 0x88 0x88, then an SAO text record (see SaoFile).
 */
public class AdepFile {
    /**
     * Reads the record at the file pointer (mode 0 the passport only, mode 1 everything) and
     * leaves fin at the end of the record. Returns 0, or 3 for a bad record.
     */
    public static int read(Scalings SC, FileRW fin, int mode) throws IOException, BadPrefaceException, BadUddException {
        long start = fin.getFilePointer();
        byte[] head = new byte[6];
        if (fin.read(head, 0, 6) < 6 || head[4] != (byte) 0x88 || head[5] != (byte) 0x88) return 3;
        long len = ((head[0] & 0xffL) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        if (len < 6 || start + len > fin.length()) return 3;
        byte[] text = new byte[(int) len - 6];
        fin.readFully(text);
        int res = SaoFile.parse(SC, StrDecoder.runISO_8859_1(text, 0, text.length), mode);
        if (res == 0) {
            SC.scalerManual = true;
            if (SC.scalerName.length() == 0) SC.scalerName = AutoScaler.ADEP_NAME;
        }
        return res;
    }
}
