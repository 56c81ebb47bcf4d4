package DalveMex;

import CyvaVo.BadDigisondeFileException;
import CyvaVo.SourcesList;

import General.C;
import General.IllegalDataFieldException;
import General.Util;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class SaoReport extends Report {

    protected SaoReport(DalveMex_ControlPar cp, Request request) throws SQLException {
        super(cp, request);
        // Only formats 1 (SAO) and 2 (SAO-XML) are handled; any other value fails construction.
        if(client.reportFormat != FORMAT_SAO &&
            client.reportFormat != FORMAT_SAO_XML) throw new RuntimeException("client.reportFormat == " + client.reportFormat);
    }

    @Override
    public String getFileExtension() {
        return client.reportFormat == FORMAT_SAO? ".sao" : "_sao.xml";
    }

/** @return true if success */
    @Override
    public boolean createReport() {
        boolean result = false;

    // get list of records in specified time period:

        String queryStr=
            "SELECT MeasID, TimeUT, StrTimeUT, SCount, IExists" +
            " FROM MeasListInfo(" + request.locationID +
            ", '" + request.startUT.toTimestamp() + "'" +
            ", '" + request.endUT.toTimestamp() + "'" +
            ")";
        // Phase one loads the record list. On success sl stays open for phase two; it is closed
        // here only on failure.
        try {
            sl.readFromDIDB(sl.statement, queryStr, null, location.ursiCode);
            result = true;
        } catch (SQLException ex) {
            Util.printThreadStackTrace(ex);
        } finally {
            sl.closeFiles(); // close stream for DIDB if was open
            if(!result) sl.Close();
        }
        if(!result) return false;
    // process all SAO or SAO-XML records in specified time period:

        Exception exception = null;
        result = false;

        // output format code: 43 for SAO, 50 for SAO-XML
        int format = client.reportFormat==FORMAT_SAO? 43 : 50;
        String localFilename = new File(cp.checkLocalOutputDir(client) , getFilename()).getPath();

        try {
            int countSAO= sl.totalRecords();
            sl.createOutFile(localFilename, format);
            // Records are written in list order, and each must be read before it is added.
            for(int currentRecord = 0; currentRecord<countSAO; currentRecord++) {
                sl.readRecord( currentRecord, SourcesList.READ_CHARACTERISTICS_ONLY);
            // add record to output file:
                sl.addInOutFile(currentRecord);
            }
            sl.finishOutFile();
            // Closed before the move so the output file is complete. The finally block closes
            // again, so closeFiles must accept a second call.
            sl.closeFiles(); // close output file and stream for DIDB if was open
            result = cp.moveFileToClientRemoteDir( getFilename(), client);
        } catch (IOException ex) {
            exception = ex;
        } catch (SQLException ex) {
            exception = ex;
        } catch (BadDigisondeFileException ex) {
            exception = ex;
        } catch(IllegalDataFieldException ex) {
            exception = ex;
        } finally {
            // Checked exceptions are printed once here. Others propagate, but sl is still closed.
            if(exception != null) Util.printThreadStackTrace(exception);
            sl.closeFiles(); // close output file and stream for DIDB if was open
            sl.Close();
        }

        // On any failure, including a failed move, the local file is deleted so no partial report
        // remains.
        if(result) Util.showMsg("Client " + client.shortName + ", report for station " + location.ursiCode + C.EOL +
            "time interval UT " + request.startUT.toShortUT() + " - " + request.endUT.toShortUT() + C.EOL +
            " was created in client's reports folder, file name: " + getFilename()
        );
        else new File(localFilename).delete();
        return result;
    }

}
