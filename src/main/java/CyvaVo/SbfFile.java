package CyvaVo;

import General.FileRW;

import java.io.IOException;

/**
 * SBF ionogram records (layout in IonogramCodec).
 */
public class SbfFile {
    /**
     * Reads one record. mode 0 only fills the passport (time, station, dimensions) and moves fin
     * to the end of the record; mode 1 also fills the ionogram. Returns 0, or 3 for a bad record.
     */
    public static int read(Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode)
            throws IOException, BadDigisondeFileException {
        int res = IonogramCodec.read(IonogramCodec.SBF, SC, II, block, fin, mode);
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

    /**
     * Writes the first nFreqs frequencies of II as one SBF record; with "reduce" the empty
     * heights at the top of each frequency are left out. Returns the number of bytes written.
     */
    public static long writeFile(Ionogram II, boolean reduce, FileRW fout, int nFreqs) throws IOException {
        return IonogramCodec.write(IonogramCodec.SBF, II, reduce, fout, nFreqs);
    }
}
