package General;

import java.io.File;
import java.io.FilenameFilter;

/** File name filter by a DateMaskStringFilter and by the kind of entry. */
public class FiledescFilter implements FilenameFilter {
    public static final int ANY = 0;
    public static final int FILES = 1;
    public static final int DIRECTORIES = 2;

    private DateMaskStringFilter strFilter;
    private int kind;

    /** @param kind ANY, FILES or DIRECTORIES */
    public FiledescFilter(DateMaskStringFilter strFilter, int kind) {
        this.strFilter = strFilter;
        this.kind = kind;
    }

    public boolean accept(File dir, String name) {
        File f = new File(dir, name);
        return accept(name, f.isFile(), f.isDirectory());
    }

    /** for entries that are not local files, such as an FTP listing */
    public boolean accept(String name, boolean isFile, boolean isDirectory) {
        if(kind == FILES && !isFile) return false;
        if(kind == DIRECTORIES && !isDirectory) return false;
        return strFilter.accept(name);
    }
}
