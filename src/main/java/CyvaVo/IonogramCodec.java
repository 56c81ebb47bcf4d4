package CyvaVo;

import BRIRIRIX.Data.ScData.Preface.Preface;

import General.FileRW;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Layout shared by the ionogram files (MMM, SBF, RSF, OLDRSF and the data part of ING).
 * A record is: a signature, '&lt;', the preface text (Preface.toText), '&gt;', then for each
 * frequency a 2-byte (big-endian) count n of height samples followed by n samples from the
 * first height; heights above n are empty (with reduction, empty heights at the top are not
 * written). Sample layouts:
 * <pre>
 *  RSF    3 bytes: amplitude dB, direction&lt;&lt;4 | (Doppler+8), PGH adjustment (signed, km)
 *  OLDRSF 2 bytes: amplitude dB, direction&lt;&lt;4 | (Doppler+8)
 *  SBF    1 byte : (amplitude/3)&lt;&lt;3 | (Doppler+4)      (3 dB steps, Doppler -4..3)
 *  MMM    1 byte : (amplitude/3)&lt;&lt;3 | direction         (3 dB steps, direction 0..6)
 *  ING    5 bytes: amplitude dB, Doppler+8, zenith deg, azimuth/2 deg, PGH adjustment (signed)
 * </pre>
 * MMM, SBF and RSF records are blocked: whole 4096-byte blocks, each starting with the type
 * byte and '&lt;' (first block) or '&gt;' (next blocks), the last block padded with zeros.
 * OLDRSF and ING records are not blocked and end right after their last sample.
 */
class IonogramCodec {
    static final int BLOCK = 4096;
    static final int RSF = 0x07, OLDRSF = 0x0b, SBF = 0x03, MMM = 0x09, ING = -1;

    /** Reads bytes of one record: from a first block already read and further blocks, or straight from the file */
    static class RecordInput {
        private FileRW fin;
        private byte[] buf;
        private int pos, len;
        private boolean blocked;
        private long start, consumed;

        /** blocked record whose first block is "first" (fin stands after it) */
        RecordInput(FileRW fin, byte[] first) {
            this.fin = fin;
            this.blocked = true;
            buf = first;
            pos = 2;
            len = BLOCK;
        }

        /** record that starts at the file pointer, after "skip" signature bytes */
        RecordInput(FileRW fin, int skip) throws IOException {
            this.fin = fin;
            start = fin.getFilePointer();
            buf = new byte[BLOCK];
            consumed = skip;
            fin.seek(start + skip);
        }

        int read() throws IOException {
            if (pos >= len) {
                if (blocked) {
                    if (fin.read(buf, 0, BLOCK) < BLOCK) throw new IOException("record is cut");
                    pos = 2;
                }
                else {
                    len = fin.read(buf, 0, BLOCK);
                    pos = 0;
                    if (len <= 0) throw new IOException("record is cut");
                }
            }
            consumed++;
            return buf[pos++] & 0xff;
        }

        void skip(int n) throws IOException {
            for (int i = 0; i < n; i++) read();
        }

        /** Leaves the file pointer at the end of the record */
        void finish() throws IOException {
            if (!blocked) fin.seek(start + consumed);
        }
    }

    /** Reads '&lt;' preface '&gt;' and returns the preface */
    static Preface readPreface(RecordInput in, boolean withOpening) throws IOException, BadPrefaceException {
        if (withOpening && in.read() != '<') throw new BadPrefaceException("no preface");
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != '>') {
            if (sb.length() > 2000) throw new BadPrefaceException("preface too long");
            sb.append((char) c);
        }
        Preface p = new Preface();
        p.fromText(sb.toString());
        return p;
    }

    static int sampleBytes(int type) {
        return type == RSF ? 3 : type == OLDRSF ? 2 : type == ING ? 5 : 1;
    }

    /**
     * Reads the record with the given type code (first block in "block" for blocked types, fin at
     * the record start otherwise): mode 0 fills only SC.DP (time, station, dimensions) and moves
     * fin to the end of the record, mode 1 also II and the colour table. Returns 0, or 3 for a bad record.
     */
    static int read(int type, Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode)
            throws IOException, BadDigisondeFileException {
        return read(type, SC, II, PZAD, block, fin, mode, null);
    }

    /** As read, for ING records too: "ing" then reads the antenna part that follows the columns */
    static int read(int type, Scalings SC, Ionogram II, PZADtoColor PZAD, byte[] block, FileRW fin, int mode, IngFile ing)
            throws IOException, BadDigisondeFileException {
        RecordInput in = type == ING ? new RecordInput(fin, IngFile.SIGNATURE.length)
            : type == OLDRSF ? new RecordInput(fin, 2) : new RecordInput(fin, block);
        try {
            Preface p = readPreface(in, type == ING);
            SC.DP.unpackToLegacePreface(p);
            int[] counts = readData(type, SC.DP, II, in, mode);
            if (mode == 1) PZAD.readTable(SC.DP);
            if (ing != null) ing.readAntennas(p, counts, in, mode);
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

    /** Reads the frequency columns (in mode 0 they are only skipped); returns the count of heights of each */
    static int[] readData(int type, DataPassport dp, Ionogram II, RecordInput in, int mode) throws IOException {
        int nf = dp.total_freqs(), nh = dp.total_heights();
        int sb = sampleBytes(type);
        if (mode == 1) II.allocate_memory(dp);
        int[] counts = new int[nf];
        for (int f = 0; f < nf; f++) {
            int n = (in.read() << 8) | in.read();
            counts[f] = n;
            if (n > nh) throw new IOException("frequency " + f + " has " + n + " heights of " + nh);
            if (mode != 1) {
                in.skip(n * sb);
                continue;
            }
            for (int h = 0; h < n; h++) {
                int b0 = in.read();
                if (type == RSF || type == OLDRSF) {
                    int st = in.read();
                    II.amplitude[0][f][h] = b0;
                    II.direction[0][f][h] = st >> 4;
                    II.doppler[0][f][h] = (st & 0x0f) - 8;
                    if (type == RSF) II.pghAdjustment[0][f][h] = (byte) in.read();
                }
                else if (type == SBF) {
                    II.amplitude[0][f][h] = (b0 >> 3) * 3;
                    II.doppler[0][f][h] = (b0 & 7) - 4;
                }
                else if (type == MMM) {
                    II.amplitude[0][f][h] = (b0 >> 3) * 3;
                    II.direction[0][f][h] = b0 & 7;
                }
                else {
                    II.amplitude[0][f][h] = b0;
                    II.doppler[0][f][h] = in.read() - 8;
                    int zenith = in.read(), azimuth = in.read() * 2;
                    II.direction[0][f][h] = II.directionCode(zenith, azimuth);
                    II.pghAdjustment[0][f][h] = (byte) in.read();
                }
            }
        }
        if (mode == 1) II.good = true;
        return counts;
    }

    /** Preface describing the first nFreqs frequencies of II */
    static Preface preface(Ionogram II, int nFreqs) {
        DataPassport dp = II.getDataPassport();
        Preface p = new Preface();
        p.setSID(dp.station.getSID());
        p.setUrsi(dp.station.getLoc().ursi);
        p.setStartTime(dp.ts);
        p.setNumberOfGroups(nFreqs);
        p.setStartFrequency_MHz(dp.dim.sFreq);
        p.setFrequencyStep_MHz(dp.dim.iFreq);
        p.setStartHeight_km(dp.dim.sHeight);
        p.setHeightStep_km(dp.dim.iHeight);
        p.setNumberOfHeights(II.numberOfHeights());
        p.setEmptyHeights_km(dp.dim.emptyHeights);
        p.setRestrictedFreqs(dp.restrictedFreqs);
        p.setPulseRate(dp.sp.pulse_rate);
        p.setSamplingFrequency_MHz(dp.sp.ffs);
        p.setPulseWidth_km(dp.sp.pulse_width);
        p.setNumberOfDopplers(dp.sp.n_dopplers);
        p.setPghAvailable(dp.sp.pgh_available);
        return p;
    }

    private static int clip(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /** The frequency columns of II (first nFreqs) in the sample layout of "type" */
    static byte[] data(int type, Ionogram II, boolean reduce, int nFreqs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int nh = II.numberOfHeights();
        for (int f = 0; f < nFreqs; f++) {
            int n = nh;
            if (reduce) {
                while (n > 0 && II.amplitude[0][f][n - 1] == 0) n--;
            }
            out.write(n >> 8);
            out.write(n & 0xff);
            for (int h = 0; h < n; h++) {
                int a = clip(II.amplitude[0][f][h], 0, 255), d = II.doppler[0][f][h], dir = II.direction[0][f][h];
                if (type == RSF || type == OLDRSF) {
                    out.write(a);
                    out.write((clip(dir, 0, 15) << 4) | clip(d + 8, 0, 15));
                    if (type == RSF) out.write(clip(II.pghAdjustment[0][f][h], -128, 127) & 0xff);
                }
                else if (type == SBF) out.write((clip(a / 3, 0, 31) << 3) | clip(d + 4, 0, 7));
                else out.write((clip(a / 3, 0, 31) << 3) | clip(dir, 0, 7));
            }
        }
        return out.toByteArray();
    }

    /**
     * Writes the first nFreqs frequencies of II as one record of "type" (with "reduce" the empty
     * heights at the top of each frequency are left out); returns the number of bytes written.
     * A write error is thrown as UncheckedIOException.
     */
    static long writeFile(int type, Ionogram II, boolean reduce, FileRW fout, int nFreqs) {
        try {
            return write(type, II, reduce, fout, nFreqs);
        }
        catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    /** Writes II (first nFreqs frequencies) as one record of "type"; returns the bytes written */
    static long write(int type, Ionogram II, boolean reduce, FileRW fout, int nFreqs) throws IOException {
        nFreqs = Math.min(nFreqs, II.numberOfFrequencies());
        byte[] pre = ("<" + preface(II, nFreqs).toText() + ">").getBytes("ISO-8859-1");
        byte[] dat = data(type, II, reduce, nFreqs);
        byte[] stream = new byte[pre.length - 1 + dat.length];
        System.arraycopy(pre, 1, stream, 0, pre.length - 1);
        System.arraycopy(dat, 0, stream, pre.length - 1, dat.length);
        if (type == OLDRSF) {
            fout.write(type);
            fout.write('<');
            fout.write(stream);
            return 2 + stream.length;
        }
        int payload = BLOCK - 2, nBlocks = (stream.length + payload - 1) / payload;
        byte[] b = new byte[BLOCK];
        for (int k = 0; k < nBlocks; k++) {
            java.util.Arrays.fill(b, (byte) 0);
            b[0] = (byte) type;
            b[1] = (byte) (k == 0 ? '<' : '>');
            System.arraycopy(stream, k * payload, b, 2, Math.min(payload, stream.length - k * payload));
            fout.write(b);
        }
        return (long) nBlocks * BLOCK;
    }
}
