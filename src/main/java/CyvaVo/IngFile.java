package CyvaVo;

import BRIRIRIX.Data.ScData.Preface.Preface;

import General.FileRW;

import IxreDor.Data.ScData.IonoMeasurement;
import IxreDor.Data.ScData.Preface.UniPreface;

import java.io.IOException;

/**
 * ING (UMS ionogram) records: the signature FE FA '1' 'D' 'P' 'S', '&lt;', the UMS preface text
 * (Preface.toText), '&gt;', the frequency columns in the ING sample layout of IonogramCodec
 * (with zenith and azimuth of each echo), and then, when the preface gives NANT &gt; 0 antennas,
 * for each frequency and antenna the amplitudes (1 byte, dB) of the same n heights.
 */
public class IngFile {
    public static final byte[] SIGNATURE = {(byte) 0xfe, (byte) 0xfa, '1', 'D', 'P', 'S'};
    private static final int TYPE = -1;

    /** Size of a full (not reduced) ING record for the preface */
    public static long recordLength(UniPreface p) {
        long nf = p.getNumberOfGroups() - p.getNumberOfFineSteps(), nh = p.getNumberOfHeights();
        return SIGNATURE.length + 2 + p.toText().length() + nf * (2 + nh * IonogramCodec.sampleBytes(TYPE))
            + nf * p.getNumberOfAntennas() * nh;
    }

    /**
     * Reads the record at the file pointer. mode 0 fills the passport and moves fin to the end of
     * the record; mode 1 also fills the ionogram, and hands the preface and the per-antenna
     * amplitudes to sl. Returns 0, or 3 for a bad record.
     */
    public int read(SourcesList sl, PZADtoColor PZAD, byte[] block, FileRW fin, int mode) throws IOException, BadDigisondeFileException {
        IonogramCodec.RecordInput in = new IonogramCodec.RecordInput(fin, SIGNATURE.length);
        try {
            Preface p = IonogramCodec.readPreface(in, true);
            sl.SC.DP.unpackToLegacePreface(p);
            DataPassport dp = sl.SC.DP;
            int[] counts = IonogramCodec.readData(TYPE, dp, sl.II, in, mode);
            int nAnt = p.getNumberOfAntennas();
            IonoMeasurement meas = mode == 1 && nAnt > 0 ? new IonoMeasurement(nAnt, dp.total_freqs(), dp.total_heights()) : null;
            for (int f = 0; f < dp.total_freqs() && nAnt > 0; f++) {
                int n = counts[f];
                for (int a = 0; a < nAnt; a++) {
                    for (int h = 0; h < n; h++) {
                        int v = in.read();
                        if (meas != null) meas.setAmplitude_dB(a, f, h, v);
                    }
                }
            }
            if (mode == 1) {
                PZAD.readTable(dp);
                sl.setUniPreface(p);
                sl.setIonoMeasurement(meas);
            }
            return 0;
        }
        catch (BadPrefaceException ex) {
            return 3;
        }
        catch (BadUddException ex) {
            throw new BadDigisondeFileException(ex);
        }
        finally {
            in.finish();
        }
    }
}
