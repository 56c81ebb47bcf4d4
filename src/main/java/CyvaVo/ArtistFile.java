package CyvaVo;

import General.StrDecoder;

import java.io.IOException;

/**
 * ART records of the ARTIST autoscaler: one 4096-byte block, the byte 0x0F followed by an SAO
 * text record (see SaoFile), padded with zero bytes.
 */
public class ArtistFile {
    public static final int SIGNATURE = 0x0f;

    /**
     * Reads the scaling from the block: mode 0 the passport only, mode 1 everything. The
     * ionogram is not touched. Returns 0, or 3 for a bad record.
     */
    public static int read(Scalings SC, Ionogram II, byte[] block, int mode) throws IOException, BadPrefaceException, BadUddException {
        if (block[0] != SIGNATURE) return 3;
        int end = 1;
        while (end < block.length && block[end] != 0) end++;
        int res = SaoFile.parse(SC, StrDecoder.runISO_8859_1(block, 1, end - 1), mode);
        if (res == 0 && SC.scalerName.length() == 0) {
            SC.scalerName = AutoScaler.ARTIST_NAME;
            SC.scalerManual = false;
        }
        return res;
    }
}
