package CyvaVo;

import General.TimeScale;

/**
 * One record of the list: its time and station, and where its ionogram, scaling and
 * directogram are kept.
 */
public class IonoElement {
    /** Where one part of a record is kept */
    public static class Source {
        public boolean presented;
        public String fileName;
        public long offset;
        public long length;
        public String fileType;
        /** measurement id in the database, -1 for files */
        public long id = -1;
        public boolean fromDb;
        public boolean nonDigisondePreface;

        void set(String fileName, long offset, long length, String fileType, long id, boolean nonDigisondePreface) {
            presented = true;
            this.fileName = fileName;
            this.offset = offset;
            this.length = length;
            this.fileType = fileType;
            this.id = id;
            fromDb = id != -1;
            this.nonDigisondePreface = nonDigisondePreface;
        }
    }

    public TimeScale ts;
    public String ursi = "";
    public Source ionogram = new Source();
    public Source scaling = new Source();
    public Source drg = new Source();
}
