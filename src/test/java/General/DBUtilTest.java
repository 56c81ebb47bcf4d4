/*
 * Writes the same bytes into a BLOB table plain, compressed, and as a compressed slice of a file,
 * then reads each back through DBUtil. The write test also checks that DBUtil's temporary
 * directory ends up empty and the source file closed. A separate test checks the text built from
 * chained SQLExceptions. The table is created once for the class and goes away with the dropped
 * database.
 */
package General;

import static org.junit.jupiter.api.Assertions.*;

import CyvaVo.DIDBTestDB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BLOBs written and read by DBUtil on the local Firebird server. */
public class DBUtilTest {
    private static DIDBTestDB testDB;
    private static DBConnect db;

    @BeforeAll
    static void create() throws Exception {
        testDB = new DIDBTestDB("src/main/resources/didb.sql");
        testDB.admin("CREATE TABLE BlobT (Id INTEGER NOT NULL PRIMARY KEY, B BLOB SUB_TYPE 0)");
        // Connects as ADMIN, the account that created BlobT.
        db = new DBConnect(DIDBTestDB.ADMIN, DIDBTestDB.ADMIN_PASSWORD, DIDBTestDB.DRIVER, testDB.url);
    }

    @AfterAll
    static void drop() throws Exception {
        db.close();
        testDB.drop();
    }

    /**
     * Binds the stream to parameter 1, compressed or plain; tmp is the temporary directory handed
     * to DBUtil, and the tests expect a result of 1.
     */
    private static int write(int id, boolean zipped, InputStream in, File tmp) throws Exception {
        PreparedStatement ps = db.prepareStatement("INSERT INTO BlobT (Id, B) VALUES (" + id + ", ?)");
        int n = zipped ? DBUtil.writeCompressedBlobFromStream(1, in, ps, true, tmp.getPath())
                : DBUtil.writeBlobFromInputStream(1, in, ps, true, tmp.getPath());
        ps.close();
        return n;
    }

    private static InputStream blob(int id) throws SQLException {
        ResultSet rs = db.createStatement().executeQuery("SELECT B FROM BlobT WHERE Id = " + id);
        assertTrue(rs.next());
        return rs.getBinaryStream(1);
    }

    private static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd links to a file this process has open, so matching canonical
        // paths shows whether the file is still open; /proc/self/fd exists only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) return true;
        }
        return false;
    }

    @Test
    void blobsPlainZippedAndFromAFileSliceReadBackTheSameBytes(@TempDir File tmp, @TempDir File out) throws Exception {
        byte[] data = new byte[300000];
        // The fixed seed makes the data repeatable; the run of 'x' from byte 1000 to 199999 gives
        // the compressor something to shrink among random bytes.
        new Random(7).nextBytes(data);
        Arrays.fill(data, 1000, 200000, (byte) 'x');
        assertEquals(1, write(1, true, new ByteArrayInputStream(data), tmp));
        assertEquals(1, write(2, false, new ByteArrayInputStream(data), tmp));
        File file = new File(out, "src.bin");
        FileOutputStream fo = new FileOutputStream(file);
        fo.write(data);
        fo.close();
        PreparedStatement ps = db.prepareStatement("INSERT INTO BlobT (Id, B) VALUES (3, ?)");
        // Offset 500 and length 1000 store bytes 500 through 1499, checked below with
        // copyOfRange(data, 500, 1500).
        assertEquals(1, DBUtil.writeCompressedBlobFromFile(1, file.getPath(), 500, 1000, ps, tmp.getPath()));
        assertFalse(isOpen(file), "the file slice is closed after the write");
        db.commit();
        // No temporary file is left in tmp after the writes and the commit.
        assertEquals(0, tmp.list().length);

        assertArrayEquals(data, DBUtil.getInputStreamFromCompressedBlob(blob(1)).readAllBytes());
        assertArrayEquals(data, blob(2).readAllBytes());
        File back = new File(out, "back.bin");
        // Decompresses blob 3 into back and returns that path.
        assertEquals(back.getPath(), DBUtil.getFileFromCompressedBlob(back.getPath(), blob(3)));
        assertArrayEquals(Arrays.copyOfRange(data, 500, 1500), Files.readAllBytes(back.toPath()));
        // A null stream yields null instead of a file.
        assertNull(DBUtil.streamToFile(null, back.getPath()));
    }

    @Test
    void allChainedSQLExceptionsAreListed() {
        SQLException e = new SQLException("first failure", "42000", 1);
        e.setNextException(new SQLException("second failure", "23000", 2));
        String text = DBUtil.getAllSQLExceptions(e);
        // The text holds both messages and the SQL state of the chained exception.
        assertTrue(text.contains("first failure") && text.contains("second failure") && text.contains("SQL State: 23000"), text);
    }
}
