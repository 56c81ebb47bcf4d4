package General;

import java.io.File;
import java.io.FilenameFilter;

/** File name filter by a DateMaskStringFilter and by the kind of entry. */
public class FiledescFilter implements FilenameFilter {
    /** kind: plain files only; any other kind accepts every entry */
    public static final int FILES = 1;

    private DateMaskStringFilter strFilter;
    private int kind;

    public FiledescFilter(DateMaskStringFilter strFilter, int kind) {
        this.strFilter = strFilter;
        this.kind = kind;
    }

    public boolean accept(File dir, String name) {
        return accept(name, new File(dir, name).isFile());
    }

    /** for entries that are not local files, such as an FTP listing */
    public boolean accept(String name, boolean isFile) {
        if(kind == FILES && !isFile) return false;
        return strFilter.accept(name);
    }
}
