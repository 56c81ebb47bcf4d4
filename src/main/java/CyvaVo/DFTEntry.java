package CyvaVo;

import General.PersistentEntry;

/**
 * Raw drift spectra (DFT) kept as a slice of a file.
 */
public interface DFTEntry extends PersistentEntry {
    String getFileName();
    long getOffset();
    long getLength();
}
