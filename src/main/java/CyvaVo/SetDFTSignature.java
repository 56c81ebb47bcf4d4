package CyvaVo;

import java.io.IOException;

import General.InputStreamOperator;

/**
 * Operator the DFT bytes pass through on their way into the drift database. The stored drift
 * records keep their own signature, so the bytes are handed on unchanged and read back equal.
 */
public class SetDFTSignature extends InputStreamOperator {
    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }
}
