/*
 * Passes SBF ionogram reading and writing straight to IonogramCodec with its SBF format code,
 * adding nothing else.
 */
package CyvaVo;

import General.FileRW;

import java.io.IOException;

/** SBF ionogram records, layout and reading in IonogramCodec. */
public class SbfFile {
    public static int read(Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode)
            throws IOException, BadDigisondeFileException {
        return IonogramCodec.read(IonogramCodec.SBF, SC, II, PZAD, block, fin, mode);
    }

    public static long writeFile(Ionogram II, boolean reduce, FileRW fout, int nFreqs) {
        return IonogramCodec.writeFile(IonogramCodec.SBF, II, reduce, fout, nFreqs);
    }
}
