package CyvaVo;

import General.PersistentEntry;

/**
 * Skymap (SKY) kept as a slice of a file.
 */
public interface SKYEntry extends PersistentEntry {
    /** @return {major, minor} version of the skymap format */
    int[] getVersion();
    String getFileName();
    long getOffset();
    long getLength();
}
