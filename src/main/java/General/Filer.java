/*
 * Copies files between two Dir endpoints, each local or FTP. connect must come first: it opens one
 * FTPClient per remote Dir and keeps it in srcFtp or destFtp, which copy and copyFiles test to
 * choose their route. copyFiles lists the source, keeps the names the source filter accepts and
 * hands each to copy. Local-to-local copies go straight through Files.copy; every other route
 * holds the whole file in memory as a byte array. disconnect logs out and closes the sessions, and
 * moveAll is a separate static helper for local directories.
 */
package General;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/** Copies files from one Dir to another; either may be local or FTP. */
public class Filer {
    private Dir src, dest;
    /**
     * Null while the matching Dir is local or no session has been opened.
     */
    private FTPClient srcFtp = null, destFtp = null;

    public Filer(Dir src, Dir dest) {
        this.src = src;
        this.dest = dest;
    }

    /** opens FTP sessions; a local source must exist, a local destination is made if missing */
    public boolean connect() {
        try {
            if(src.isRemote()) srcFtp = open(src);
            else if(src.getPath() == null || !new File(src.getPath()).isDirectory()) {
                Util.showError("Directory " + src.getPath() + " does not exist");
                return false;
            }
            // The source is opened first; if the destination then fails, the catch below closes
            // the source session that is already open.
            if(dest.isRemote()) destFtp = open(dest);
            else ControlPar.checkLocalDir(dest.getPath());
            return true;
        } catch(IOException e) {
            Util.showError("Connection error: " + e.toString());
            disconnect();
            return false;
        }
    }

    private static FTPClient open(Dir dir) throws IOException {
        FTPClient ftp = new FTPClient();
        ftp.connect(dir.getHost(), dir.getPort());
        // A reply code that is not a 2xx completion after connecting counts as refusal.
        if(!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new IOException("FTP server " + dir.getHost() + " refused connection");
        }
        // A null or empty user logs in as "anonymous", with an empty password when none is set.
        String user = dir.getUser() == null || dir.getUser().length() == 0 ? "anonymous" : dir.getUser();
        if(!ftp.login(user, dir.getPassword() == null ? "" : dir.getPassword())) {
            ftp.disconnect();
            throw new IOException("FTP login to " + dir.getHost() + " as " + user + " failed");
        }
        // Passive mode and binary type are set before any transfer so the file bytes pass
        // unchanged.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // An empty path keeps the login directory; otherwise every later list, get and put is
        // relative to this directory.
        if(dir.getPath().length() > 0 && !ftp.changeWorkingDirectory(dir.getPath())) {
            ftp.logout();
            ftp.disconnect();
            throw new IOException("FTP directory " + dir.getPath() + " not found on " + dir.getHost());
        }
        return ftp;
    }

    public void disconnect() {
        FTPClient[] ftps = {srcFtp, destFtp};
        for(int i=0;i<ftps.length;i++) {
            if(ftps[i] == null || !ftps[i].isConnected()) continue;
            try {
                ftps[i].logout();
                ftps[i].disconnect();
            } catch(IOException e) {
                Util.printThreadStackTrace(e);
            }
        }
        // Both fields are cleared, so the sessions count as closed and a new connect opens fresh
        // ones.
        srcFtp = destFtp = null;
    }

    /** copies every file of the source that its filter accepts; true if all were copied */
    public boolean copyFiles() {
        Vector<String> names = new Vector<String>();
        FiledescFilter filter = src.getFilter();
        try {
            if(srcFtp != null) {
                // Lists the working directory that open changed to, i.e. the Dir's path.
                FTPFile[] files = srcFtp.listFiles();
                for(int i=0;i<files.length;i++)
                    if(filter == null ? files[i].isFile() : filter.accept(files[i].getName(), files[i].isFile()))
                        names.add(files[i].getName());
            } else {
                File[] files = new File(src.getPath()).listFiles();
                // listFiles returns null when the path is not a readable directory.
                if(files == null) return false;
                for(int i=0;i<files.length;i++)
                    if(filter == null ? files[i].isFile() : filter.accept(files[i].getParentFile(), files[i].getName()))
                        names.add(files[i].getName());
            }
        } catch(IOException e) {
            Util.showError(e.toString());
            return false;
        }
        boolean result = true;
        // A failed copy does not stop the loop; the result is false if any one failed.
        for(int i=0;i<names.size();i++)
            if(!copy(names.get(i))) result = false;
        return result;
    }

    /** copies one file of the source to the destination, replacing it there */
    public boolean copy(String name) {
        try {
            byte[] data;
            if(srcFtp != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if(!srcFtp.retrieveFile(name, out)) throw new IOException("FTP get " + name + ": " + srcFtp.getReplyString());
                data = out.toByteArray();
            } else {
                File from = new File(src.getPath(), name);
                // Local to local: copied by path, replacing an existing target, without loading
                // the file into memory.
                if(destFtp == null) {
                    Files.copy(from.toPath(), new File(dest.getPath(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return true;
                }
                data = Files.readAllBytes(from.toPath());
            }
            if(destFtp != null) {
                if(!destFtp.storeFile(name, new ByteArrayInputStream(data))) throw new IOException("FTP put " + name + ": " + destFtp.getReplyString());
            } else {
                // Files.write creates the file or truncates an existing one before writing.
                Files.write(new File(dest.getPath(), name).toPath(), data);
            }
            return true;
        } catch(IOException e) {
            Util.showError("Copy error of " + name + ": " + e.toString());
            return false;
        }
    }

    /** moves the local files that the filter accepts; @return number of files moved */
    public static int moveAll(String srcDir, String destDir, FilenameFilter filter) {
        int count = 0;
        // list gives null when srcDir is not a directory; then 0 is returned and destDir is not
        // created.
        String[] names = new File(srcDir).list(filter);
        if(names == null) return count;
        ControlPar.checkLocalDir(destDir);
        for(int i=0;i<names.length;i++) {
            try {
                // Each move replaces an existing target; a failed move is reported and skipped, so
                // count holds only the files actually moved.
                Files.move(new File(srcDir, names[i]).toPath(), new File(destDir, names[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
                count++;
            } catch(IOException e) {
                Util.showError("Move error of " + names[i] + ": " + e.toString());
            }
        }
        return count;
    }
}
