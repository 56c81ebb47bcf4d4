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
    private SourcesList sl;

    /** Size of a full (not reduced) ING record for the preface */
    public static long recordLength(UniPreface p) {
        long nf = p.getNumberOfGroups() - p.getNumberOfFineSteps(), nh = p.getNumberOfHeights();
        return SIGNATURE.length + 2 + p.toText().length() + nf * (2 + nh * IonogramCodec.sampleBytes(IonogramCodec.ING))
            + nf * p.getNumberOfAntennas() * nh;
    }

    /**
     * Reads the record at the file pointer. mode 0 fills the passport and moves fin to the end of
     * the record; mode 1 also fills the ionogram, and hands the preface and the per-antenna
     * amplitudes to sl. Returns 0, or 3 for a bad record.
     */
    public int read(SourcesList sl, PZADtoColor PZAD, byte[] block, FileRW fin, int mode) throws IOException, BadDigisondeFileException {
        this.sl = sl;
        return IonogramCodec.read(IonogramCodec.ING, sl.SC, sl.II, PZAD, block, fin, mode, this);
    }

    /** Reads the per-antenna amplitudes after the columns (counts: heights of each column) */
    void readAntennas(Preface p, int[] counts, IonogramCodec.RecordInput in, int mode) throws IOException {
        int nAnt = p.getNumberOfAntennas();
        IonoMeasurement meas = mode == 1 && nAnt > 0 ? new IonoMeasurement(nAnt, counts.length, sl.SC.DP.total_heights()) : null;
        for (int f = 0; f < counts.length && nAnt > 0; f++) {
            for (int a = 0; a < nAnt; a++) {
                for (int h = 0; h < counts[f]; h++) {
                    int v = in.read();
                    if (meas != null) meas.setAmplitude_dB(a, f, h, v);
                }
            }
        }
        if (mode == 1) {
            sl.setUniPreface(p);
            sl.setIonoMeasurement(meas);
        }
    }
}
