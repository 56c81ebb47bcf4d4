package CyvaVo;

import General.FileRW;

import java.io.IOException;

/**
 * OLDRSF ionogram records (layout in IonogramCodec).
 */
public class OldRsfFile {
    /**
     * Reads one record. mode 0 only fills the passport (time, station, dimensions) and moves fin
     * to the end of the record; mode 1 also fills the ionogram. Returns 0, or 3 for a bad record.
     */
    public static int read(Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode)
            throws IOException, BadDigisondeFileException {
        int res = IonogramCodec.read(IonogramCodec.OLDRSF, SC, II, block, fin, mode);
        if (res == 0 && mode == 1) {
            try {
                PZAD.readTable(SC.DP);
            }
            catch (BadPrefaceException ex) {
                throw new BadDigisondeFileException(ex);
            }
        }
        return res;
    }
}
