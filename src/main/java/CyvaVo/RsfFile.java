/*
 * Passes reading and writing of RSF ionogram records to the shared codec, with the record type
 * fixed to RSF.
 */
package CyvaVo;

import General.FileRW;

import java.io.IOException;

/** RSF ionogram records, layout and reading in IonogramCodec. */
public class RsfFile {
    public static int read(Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode)
            throws IOException, BadDigisondeFileException {
        return IonogramCodec.read(IonogramCodec.RSF, SC, II, PZAD, block, fin, mode);
    }

    /**
     * Returns the bytes written, always whole 4096-byte blocks; a write error surfaces as
     * UncheckedIOException.
     */
    public static long writeFile(Ionogram II, boolean reduce, FileRW fout, int nFreqs) {
        return IonogramCodec.writeFile(IonogramCodec.RSF, II, reduce, fout, nFreqs);
    }
}
