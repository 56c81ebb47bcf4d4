package CyvaVo;

import General.FileRW;

import java.io.IOException;

/** MMM ionogram records, layout and reading in IonogramCodec. */
public class MmmFile {
    public static int read(Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode)
            throws IOException, BadDigisondeFileException {
        return IonogramCodec.read(IonogramCodec.MMM, SC, II, PZAD, block, fin, mode);
    }
}
