package DalveMex;

import General.TimeScale;

import java.util.Hashtable;
import java.util.Vector;

public class DalveMex_Util {
    public static final String REQ_FILE_DATE_PATTERN = "yyyyMMddHHmmss";

    /** extensions of the stripped names, by the name without extension */
    private Hashtable<String, Vector<String>> extensions = new Hashtable<String, Vector<String>>();

    /** removes the extensions (.REQ, .req) in place, remembering each for appendReqFilesExtension */
    public void stripReqFilesExtension(String[] names) {
        extensions.clear();
        for(int i=0;i<names.length;i++) {
            int pos = names[i].lastIndexOf('.');
            String ext = pos < 0 ? "" : names[i].substring(pos);
            if(pos >= 0) names[i] = names[i].substring(0, pos);
            Vector<String> exts = extensions.get(names[i]);
            if(exts == null) extensions.put(names[i], exts = new Vector<String>());
            exts.add(ext);
        }
    }

    /** puts back in place the extension each name had before stripReqFilesExtension */
    public void appendReqFilesExtension(String[] names) {
        for(int i=0;i<names.length;i++) {
            Vector<String> exts = extensions.get(names[i]);
            if(exts != null && exts.size() > 0) names[i] += exts.remove(0);
        }
    }

    /** @return UT time of the leading yyyyMMddHHmmss of a request file name */
    public TimeScale reqFileNameToDate(String fileNameWithExt) {
        return new TimeScale(fileNameWithExt.substring(0, REQ_FILE_DATE_PATTERN.length()), REQ_FILE_DATE_PATTERN);
    }
}
