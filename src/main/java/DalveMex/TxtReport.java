/*
 * Builds a plain-text report of measured characteristics for one request's station and UT span and
 * delivers it to the client's folders. It first lists the measurements through the MeasListInfo
 * query, then reads each record in turn and turns its characteristics into one fixed-width line
 * under a header naming the client, the station and the columns. The whole text is assembled in
 * memory and written only once every record has been read, so a failure part way through delivers
 * nothing.
 */
package DalveMex;

import CyvaVo.BadDigisondeFileException;
import CyvaVo.CH;
import CyvaVo.Scalings;
import CyvaVo.SourcesList;

import General.C;
import General.FC;
import General.Util;

import java.io.IOException;
import java.sql.SQLException;

public class TxtReport extends Report {

    /**
     * Rejects a request whose client is not set to the text format, by throwing a
     * RuntimeException.
     */
    protected TxtReport(DalveMex_ControlPar cp, Request request) throws SQLException {
        super(cp, request);
        if(client.reportFormat != FORMAT_TXT) throw new RuntimeException("client.reportFormat == " + client.reportFormat);
    }

    @Override
    public String getFileExtension() {return ".rep";}

/** @return true if success */
    @Override
    public boolean createReport() {
        boolean result = false;
        StringBuffer text = new StringBuffer();

    // get list of records in specified time period:

        String queryStr=
            "SELECT MeasID, TimeUT, StrTimeUT, SCount, IExists" +
            " FROM MeasListInfo(" + request.locationID +
            ", '" + request.startUT.toTimestamp() + "'" +
            ", '" + request.endUT.toTimestamp() + "'" +
            ")";
        // First phase only fills the record list; sl stays open on success because the second
        // phase reads from it.
        try {
            sl.readFromDIDB(sl.statement, queryStr, null, location.ursiCode);
            result = true;
        } catch (SQLException ex) {
            Util.printThreadStackTrace(ex);
        } finally {
            sl.closeFiles(); // close stream for DIDB if was open
            // On failure sl is closed here, since the early return below skips the finally block
            // of the second phase.
            if(!result) sl.Close();
        }
        if(!result) return false;

    // process all records in specified time period:

        Exception exception = null;
        result = false;
        try {
            int countSAO= sl.totalRecords();
            text.append("Example Lab Ionospheric Report\n");
            text.append("FOR: " + client.fullName +"\n");
            text.append("STATION URSI: "+ location.ursiCode +
                    " LAT: " + FC.DoubleToString(location.lat,7,2).trim() +
                    " LON: " + FC.DoubleToString(location.lon,7,2).trim() +
                    " NAME: " + location.name + "\n");
            text.append("Auto scaled - A, Validated - V, TEC units - [10^16 m^-2]\n");
            text.append("\n");

            // The header starts with the time format pattern itself plus " A/V ", and unitsLine is
            // padded to the same width (pattern length plus 5) so units sit under their names.
            String line=cp.getTimeFormat()+" A/V ";
            String unitsLine=FC.padRight("",cp.getTimeFormat().length()+5);

            for(int chIndex=0; chIndex<DalveMexConstants.CHARACTERISTICS_LIST.length; chIndex++){
                int iParam = DalveMexConstants.CHARACTERISTICS_LIST[chIndex];
                // Each column is the format width plus 3 when quality letters are shown (a space
                // and two letters) or plus 1 otherwise; for example, width 5 gives a column of 8
                // or 6 characters.
                line += FC.padLeft(CH.NAME[iParam], CH.FORMAT[iParam][0]+(cp.getShowQDLettersEnabled()?3:1));
                unitsLine += FC.padLeft(CH.unitsNameInBrackets(iParam), CH.FORMAT[iParam][0]+(cp.getShowQDLettersEnabled()?3:1));
            }
            text.append(line + "\n");
            text.append(unitsLine + "\n");

            for(int currentRecord = 0; currentRecord<countSAO; currentRecord++) {
                sl.readRecord( currentRecord, SourcesList.READ_CHARACTERISTICS_ONLY);
            // add line with record time and characteristics to report text:

                line = sl.getRecordTime( currentRecord).toFormatUT( cp.getTimeFormat());
                // Every data row is marked V in the A/V column.
                line += "  V  ";
                line += createReportLine();
                text.append(line + "\n");
            }
            // result is true only when putStrToClientDirs reports success.
            result = cp.putStrToClientDirs( text.toString(), getFilename(), client);
        } catch (SQLException ex) {
            exception = ex;
        } catch (IOException ex) {
            exception = ex;
        } catch (BadDigisondeFileException ex) {
            exception = ex;
        } finally {
            if(exception != null) Util.printThreadStackTrace(exception);
            sl.Close();
        }
        if(result) Util.showMsg("Client " + client.shortName + ", report for station " + location.ursiCode + C.EOL +
            "time interval UT " + request.startUT.toShortUT() + " - " + request.endUT.toShortUT() + C.EOL +
            " was created in client's reports folder, file name: " + getFilename()
        );
        return result;
    }

    private String createReportLine() {
        String line="";

        for(int chIndex=0; chIndex<DalveMexConstants.CHARACTERISTICS_LIST.length; chIndex++){
            int iParam = DalveMexConstants.CHARACTERISTICS_LIST[chIndex];
            // Reads from sl the values of the record last loaded by readRecord.
            double paramValue = sl.SC.get(iParam);
            // characteristic 31 below 50 is treated as missing
            if(iParam == 31 && paramValue < 50.0) {
                    paramValue = 9999.0;
            }
            String s;
            // Values at or above the no-value level for the characteristic are printed as "---",
            // plus " --" when letters are shown, so the gap fills the same three extra columns as
            // real letters.
            if(paramValue >= Scalings.no_value(iParam)) {
                s = "---";
                if(cp.getShowQDLettersEnabled()) s += " --";
            } else {
                // Width and decimal places come from the characteristic's format entry, the same
                // width the header used.
                s = FC.DoubleToString(paramValue,CH.FORMAT[iParam][0],CH.FORMAT[iParam][1]);
                if(cp.getShowQDLettersEnabled()) s += " "+
                    sl.SC.qual_letter.charAt(iParam) +
                    sl.SC.desc_letter.charAt(iParam);
            }
            line += FC.padLeft(s,CH.FORMAT[iParam][0]+(cp.getShowQDLettersEnabled()?3:1));
        }
        return line;
    }

}
