/*
 * Formats SQLException chains for display and writes file slices or streams into one parameter of
 * a PreparedStatement, then runs executeUpdate and returns its count. Binary data can first pass
 * through an InputStreamOperator and be zip-compressed into memory or, for large sizes, a
 * temporary file, so that the exact byte count is known before setBinaryStream.
 * getInputStreamFromCompressedBlob and getFileFromCompressedBlob read such compressed data back,
 * and streamToFile saves any stream to a file.
 */
package General;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DBUtil {
    /**
     * Above this length compression buffers into a temp file instead of memory, e.g. length
     * 3000000 uses a file.
     */
    private static final int MAX_STREAM_ARRAY_SIZE = 2000000;
    /**
     * Initial capacity of in-memory buffers; ByteArrayOutputStream grows beyond it as needed.
     */
    private static final int DEFAULT_BUFFER_SIZE = 200000;
    private static final short USE_FILE_FOR_BLOB = 1;
    private static final short USE_BYTE_ARRAY_FOR_BLOB = 2;

    /**
     * Follows getNextException, giving three lines per exception, e.g. six lines for two chained
     * exceptions.
     */
    public static String getAllSQLExceptions(SQLException e) {
        String str = "";

        SQLException next = e;
        while (next != null) {
            str += next.getMessage() + C.EOL;
            str += "Error Code: " + next.getErrorCode() + C.EOL;
            str += "SQL State: " + next.getSQLState() + C.EOL;
            next = next.getNextException();
        }
        return str;
    }

    public static void showSQLError(SQLException e) {
        showSQLError(e, null);
    }

    /**
     * A non-empty message is placed on its own line before the exception details.
     */
    public static void showSQLError(SQLException e, String message) {
        if (message != null && !message.equals("")) {
            message += C.EOL;
        }
        else {
            message = "";
        }
        message += e.getMessage() + C.EOL +
                "Error Code: " + e.getErrorCode() + C.EOL +
                "SQL State: " + e.getSQLState();
        Util.showError(message);
    }

    /**
     * The text is the part of the file given by offset and length, decoded with charset.
     */
    public static int writeTextFromFile(int dbFieldNumber, String fileName, long offset,
                                        int length, PreparedStatement preparedStatement, Charset charset)
            throws SQLException, IOException {
        return writeTextFromInputStream(dbFieldNumber, new PartOfFileInputStream(fileName, offset, length),
                preparedStatement, length, charset);
    }

    /**
     * The whole stream is read into a String before binding; the stream is closed whether or not
     * the update succeeds.
     */
    public static int writeTextFromInputStream(int dbFieldNumber, InputStream inputStream,
                                               PreparedStatement preparedStatement,
                                               int length, Charset charset)
            throws SQLException, IOException {
        try {
            String str = Util.streamToString(inputStream, charset);
            preparedStatement.setString(dbFieldNumber, str);
            return preparedStatement.executeUpdate();
        }
        finally {
            inputStream.close();
        }
    }

    public static int writeBlobFromFileUsingOperator(InputStreamOperator oper, int dbFieldNumber,
                                                     String fileName, long offset, int length,
                                                     PreparedStatement preparedStatement)
            throws SQLException, IOException {
        return writeBlobFromFile(oper, dbFieldNumber, fileName, offset, length, preparedStatement);
    }

    public static int writeBlobFromFile(int dbFieldNumber, String fileName, long offset, int length,
                                        PreparedStatement preparedStatement)
            throws SQLException, IOException {
        return writeBlobFromFile(null, dbFieldNumber, fileName, offset, length, preparedStatement);
    }

    /**
     * With an operator, it is given the file stream and read in its place, while length is still
     * passed to the driver as the byte count.
     */
    private static int writeBlobFromFile(InputStreamOperator oper, int dbFieldNumber,
                                         String fileName, long offset, int length,
                                         PreparedStatement preparedStatement)
            throws SQLException, IOException {
        InputStream inputStream = null;
        try {
            inputStream = new PartOfFileInputStream(fileName, offset, length);
            if (oper != null) {
                oper.setInputStream(inputStream);
                inputStream = oper;
            }
            return writeBlobFromInputStream(dbFieldNumber, inputStream, preparedStatement,
                    length);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
        }
    }

    public static int writeCompressedBlobFromFileUsingOperator(InputStreamOperator oper, int dbFieldNumber,
                                                               String fileName, long offset, int length,
                                                               PreparedStatement preparedStatement, String path)
            throws SQLException, IOException {
        return writeCompressedBlobFromFile(oper, dbFieldNumber, fileName, offset, length,
                preparedStatement, path);
    }

    public static int writeCompressedBlobFromFile(int dbFieldNumber, String fileName, long offset,
                                                  int length, PreparedStatement preparedStatement, String path)
            throws SQLException, IOException {
        return writeCompressedBlobFromFile(null, dbFieldNumber, fileName, offset, length,
                preparedStatement, path);
    }

    /**
     * Only the requested length decides between a temp file and memory for the compressed buffer.
     */
    private static int writeCompressedBlobFromFile(InputStreamOperator oper, int dbFieldNumber,
                                                   String fileName, long offset, int length,
                                                   PreparedStatement preparedStatement, String path)
            throws SQLException, IOException {
        InputStream inputStream = new PartOfFileInputStream(fileName, offset, length);
        if (oper != null) {
            oper.setInputStream(inputStream);
            inputStream = oper;
        }
        short mode;

        if (length > MAX_STREAM_ARRAY_SIZE) {
            mode = USE_FILE_FOR_BLOB;
        }
        else {
            mode = USE_BYTE_ARRAY_FOR_BLOB;
        }
        try {
            return writeCompressedBlobFromStream(dbFieldNumber, inputStream, preparedStatement,
                    mode == USE_FILE_FOR_BLOB, path);
        }
        finally {
            inputStream.close();
        }
    }

    /**
     * Compresses the input into a single zip entry at best compression, then rereads the buffer to
     * know its exact size for setBinaryStream. The temp file, if any, is deleted in every case.
     */
    public static int writeCompressedBlobFromStream(int dbFieldNumber, InputStream input,
                                                    PreparedStatement preparedStatement, boolean useFile,
                                                    String path)
            throws SQLException, IOException {
        int result = -1;
        String tempFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ZipOutputStream zOutputStream = null;
        try {
            if (useFile) {
                tempFile = UniqueFile.create(path);
                outputStream = new FileOutputStream(tempFile);
            }
            else {
                outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
            }
            zOutputStream = new ZipOutputStream(outputStream);
            zOutputStream.setLevel(Deflater.BEST_COMPRESSION);
            zOutputStream.putNextEntry(new ZipEntry("didb"));
            Util.iStream2oStream(input, zOutputStream);
            zOutputStream.closeEntry();
            // Closing writes the zip trailer; the buffer is read only after this, or the stored
            // data would be incomplete.
            zOutputStream.close();
            int size;
            if (useFile) {
                inputStream = new FileInputStream(tempFile);
                size = (int) FileRW.getLength(tempFile);
            }
            else {
                inputStream = new ByteArrayInputStream(((ByteArrayOutputStream) outputStream).
                        toByteArray());
                size = ((ByteArrayOutputStream) outputStream).size();
            }
            // Nulled so the finally block does not close it again.
            outputStream.close();
            outputStream = null;
            result = writeBlobFromInputStream(dbFieldNumber, inputStream, preparedStatement, size);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
            if (zOutputStream != null) {
                try {
                    zOutputStream.close();
                }
                catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
            if (tempFile != null) {
                new File(tempFile).delete();
            }
        }
        return result;
    }

    /**
     * Copies the stream uncompressed into memory or a temp file just to learn its size before
     * binding.
     */
    public static int writeBlobFromInputStream(int dbFieldNumber, InputStream input,
                                               PreparedStatement preparedStatement, boolean useFile,
                                               String path)
            throws SQLException, IOException {
        int result = -1;
        String tempFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            if (useFile) {
                tempFile = UniqueFile.create(path);
                outputStream = new FileOutputStream(tempFile);
            }
            else {
                outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
            }
            Util.iStream2oStream(input, outputStream);
            int size;
            if (useFile) {
                // Closed before reopening the file for reading so every byte is flushed to it.
                outputStream.close();
                inputStream = new FileInputStream(tempFile);
                size = (int) FileRW.getLength(tempFile);
            }
            else {
                inputStream = new ByteArrayInputStream(((ByteArrayOutputStream) outputStream).
                        toByteArray());
                size = ((ByteArrayOutputStream) outputStream).size();
            }
            result = writeBlobFromInputStream(dbFieldNumber, inputStream, preparedStatement, size);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
            if (tempFile != null) {
                new File(tempFile).delete();
            }
        }
        return result;
    }

    /**
     * The length must match the bytes the stream delivers; returns the update count.
     */
    public static int writeBlobFromInputStream(int dbFieldNumber, InputStream inputStream,
                                               PreparedStatement preparedStatement, int length)
            throws SQLException, IOException {
        preparedStatement.setBinaryStream(dbFieldNumber, inputStream, length);
        return preparedStatement.executeUpdate();
    }

    /**
     * Deletes any existing file first; always closes the input stream; returns fileName, or null
     * when inputStream is null.
     */
    public static String streamToFile(InputStream inputStream, String fileName) throws IOException {
        File file = new File(fileName);
        if (inputStream != null) {
            OutputStream outputStream = null;
            file.delete();
            try {
                outputStream = new FileOutputStream(file);
                Util.iStream2oStream(inputStream, outputStream);
            }
            finally {
                try {
                    inputStream.close();
                }
                catch (IOException e) {}
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch (IOException ex) {
                        Util.printThreadStackTrace(ex);
                    }
                }
            }
        }
        else {
            fileName = null;
        }
        return fileName;
    }

    public static String getFileFromCompressedBlob(String fileName, InputStream inputStream)
            throws IOException {
        return streamToFile(getInputStreamFromCompressedBlob(inputStream), fileName);
    }

    /**
     * Positions the stream at the first zip entry so reads yield its decompressed bytes; the
     * caller must close it.
     */
    public static InputStream getInputStreamFromCompressedBlob(InputStream inputStream)
            throws IOException {
        ZipInputStream zInputStream = new ZipInputStream(inputStream);
        zInputStream.getNextEntry();
        return zInputStream;
    }

}
